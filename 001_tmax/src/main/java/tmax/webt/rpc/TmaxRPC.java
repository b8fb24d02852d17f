package tmax.webt.rpc;

/**
 * Marks the classes of the TmaxRPC stub layer.
 */
public interface TmaxRPC {
}

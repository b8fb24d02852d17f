package bea.jolt;

/**
 * The handle of an asynchronous reply, as Session.onReply receives it.
 */
public interface JoltReply {
}

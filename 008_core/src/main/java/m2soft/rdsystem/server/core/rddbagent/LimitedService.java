package m2soft.rdsystem.server.core.rddbagent;

/**
 * A service that counts against the licensed number of concurrent report users.
 */
public interface LimitedService extends RDService {
}

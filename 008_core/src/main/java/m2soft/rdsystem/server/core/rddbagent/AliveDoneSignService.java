package m2soft.rdsystem.server.core.rddbagent;

/**
 * A service that renews or ends a report session (alive and logout) without counting against the
 * user limit.
 */
public interface AliveDoneSignService extends RDService {
}

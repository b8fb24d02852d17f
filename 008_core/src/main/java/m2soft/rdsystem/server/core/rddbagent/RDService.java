package m2soft.rdsystem.server.core.rddbagent;

/**
 * One opcode's job for one request.
 */
public interface RDService {

	void process() throws Exception;
}

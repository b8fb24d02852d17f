package m2soft.rdsystem.server;

/**
 * The agent's view of a client session (the servlet session in servlet mode).
 */
public interface RDHttpSession {

	String getId();

	Object getValue(String key);

	void putValue(String key, Object value);
}

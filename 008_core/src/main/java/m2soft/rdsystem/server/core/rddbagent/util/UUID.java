package m2soft.rdsystem.server.core.rddbagent.util;

/**
 * A random id; toString32() is its 32 hex digits without dashes (the id of a TR packet).
 */
public class UUID {

	private java.util.UUID uuid;

	private UUID(java.util.UUID uuid) {
		this.uuid = uuid;
	}

	public static UUID randomUUID() {
		return new UUID(java.util.UUID.randomUUID());
	}

	public String toString32() {
		return uuid.toString().replace("-", "");
	}

	public String toString() {
		return uuid.toString();
	}
}

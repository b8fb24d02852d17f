package m2soft.rdsystem.server.master.manager;

/**
 * Whether the server's scheduler is in use.
 */
public interface UsescheduleManager {
	public boolean getIsUseschedule();
}

/*
 * Gets one callback when a schedule starts and another when it stops.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface ScheduleStatusListener extends EventListener {
	public void scheduleStarted(ScheduleStatusEvent e);
	public void scheduleStopped(ScheduleStatusEvent e);
}

package m2soft.rdsystem.manager4.menu.submenu.schedule;

/**
 * Told when a task's Stop is chosen on the schedule canvas.
 */
public interface TaskListener
{
	public void stop(ScheduleTask task);
}

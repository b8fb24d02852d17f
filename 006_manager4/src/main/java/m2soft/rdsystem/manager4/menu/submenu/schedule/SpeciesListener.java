package m2soft.rdsystem.manager4.menu.submenu.schedule;

/**
 * Told when Delete, Stop or Restart is chosen for a whole schedule on the schedule canvas.
 */
public interface SpeciesListener
{
	public void delete(ScheduleSpecies species);

	public void stop(ScheduleSpecies species);

	public void restart(ScheduleSpecies species);
}

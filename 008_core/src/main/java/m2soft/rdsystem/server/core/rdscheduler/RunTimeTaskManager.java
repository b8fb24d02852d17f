package m2soft.rdsystem.server.core.rdscheduler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import m2soft.rdsystem.server.master.properties.ScheduleStatus;

/**
 * The schedule runs under way: each run (task) of a schedule is a thread kept under its scid and
 * task id until it ends or is aborted.
 */
public class RunTimeTaskManager {

	public static final int RUNNING = 1;

	private Hashtable tasks = new Hashtable();	// "scid/taskid" -> Thread

	/** The runs of a schedule still alive. */
	public synchronized ScheduleStatus[] getTaskes(String scid) {
		Vector v = new Vector();
		for (Enumeration e = tasks.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith(scid + "/") && ((Thread) tasks.get(key)).isAlive())
				v.add(new ScheduleStatus(key.substring(scid.length() + 1), RUNNING));
		}
		return (ScheduleStatus[]) v.toArray(new ScheduleStatus[v.size()]);
	}

	public synchronized String abortTask(String scid, String taskid) {
		Thread t = (Thread) tasks.remove(scid + "/" + taskid);
		if (t == null) return "Task " + taskid + " of schedule " + scid + " is not running";
		t.interrupt();
		return "Task " + taskid + " of schedule " + scid + " aborted";
	}

	public synchronized String abortSchdule(String scid) {
		int n = 0;
		for (Enumeration e = tasks.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith(scid + "/")) {
				((Thread) tasks.remove(key)).interrupt();
				n++;
			}
		}
		return n + " task(s) of schedule " + scid + " aborted";
	}
}

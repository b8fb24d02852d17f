package m2soft.rdsystem.server.core.rdscheduler;

import java.util.Hashtable;
import java.util.Vector;

import m2soft.rdsystem.server.master.properties.ScheduleStatus;

/**
 * The runs (tasks) of each schedule: the recent ones of a schedule, in every state, kept under its
 * scid. A task's id is its start time in epoch milliseconds.
 */
public class RunTimeTaskManager {

	public static final int READY = 0;
	public static final int RUNNING = 1;
	public static final int COMPLETE = 2;
	public static final int STOP = 3;

	/** How many runs of a schedule are kept. */
	static final int KEEP = 20;

	private Hashtable tasks = new Hashtable();	// scid -> Vector of RdScheduleTask, oldest first

	/** Keeps a new run of a schedule, dropping its oldest past KEEP. */
	synchronized void add(RdScheduleTask task) {
		Vector v = (Vector) tasks.get(task.scid);
		if (v == null) tasks.put(task.scid, v = new Vector());
		v.add(task);
		if (v.size() > KEEP) v.remove(0);
	}

	synchronized void remove(String scid) {
		tasks.remove(scid);
	}

	synchronized void clear() {
		tasks.clear();
	}

	/** The recent runs of a schedule and their states. */
	public synchronized ScheduleStatus[] getTaskes(String scid) {
		Vector v = (Vector) tasks.get(scid);
		if (v == null) return new ScheduleStatus[0];
		ScheduleStatus[] ret = new ScheduleStatus[v.size()];
		for (int i = 0; i < ret.length; i++) {
			RdScheduleTask t = (RdScheduleTask) v.get(i);
			ret[i] = new ScheduleStatus(t.taskid, t.status);
		}
		return ret;
	}

	/** "(taskid:&lt;id&gt;) cancel ok" when the run was stopped, "... complete" when it had ended. */
	public synchronized String abortTask(String scid, String taskid) {
		Vector v = (Vector) tasks.get(scid);
		for (int i = 0; v != null && i < v.size(); i++) {
			RdScheduleTask t = (RdScheduleTask) v.get(i);
			if (t.taskid.equals(taskid)) return abort(t);
		}
		return "(taskid:" + taskid + ") not found";
	}

	/** One line per run of the schedule, as abortTask answers. */
	public synchronized String abortSchdule(String scid) {
		Vector v = (Vector) tasks.get(scid);
		StringBuffer ret = new StringBuffer();
		for (int i = 0; v != null && i < v.size(); i++) ret.append(abort((RdScheduleTask) v.get(i))).append('\n');
		return ret.toString();
	}

	private String abort(RdScheduleTask t) {
		if (t.status == COMPLETE) return "(taskid:" + t.taskid + ") complete";
		t.stop();
		return "(taskid:" + t.taskid + ") cancel ok";
	}
}

package m2soft.rdsystem.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rdscheduler.RDScheduleMan;
import m2soft.rdsystem.server.core.rdscheduler.RdMail;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.JobManager;
import m2soft.rdsystem.server.master.properties.EjbJobInfo;
import m2soft.rdsystem.server.master.properties.JobInfo;
import m2soft.rdsystem.server.master.properties.MrdJobInfo;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;

/**
 * The server's batch jobs, kept in jobs.ser of the settings folder (the list of JobInfo, in the
 * order they were added). A report job (MrdJobInfo) runs as a schedule run does
 * (RDScheduleMan.runNow): its page under the invoking manager user's folder, mailed to its mail
 * list when its flag is set (mail method 101 the page's link, else the page). An EJB job
 * (EjbJobInfo) calls its bean's method through EJBMiddleWare. Then the job named as its nextJob
 * runs, once per invoke; each run and failure goes into the schedule log. SMS receivers are kept,
 * not texted.
 */
public class JobManagerImpl implements JobManager {

	static final String DUPLICATION = "DUPLICATION";

	static File store() {
		return new File(RDUtil.getPropDir(), "jobs.ser");
	}

	public ArrayList getJobList() throws Exception {
		synchronized (JobManagerImpl.class) {
			if (!store().isFile()) return new ArrayList();
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(store()));
			try {
				return (ArrayList) in.readObject();
			} finally {
				in.close();
			}
		}
	}

	/** Written whole, as MasterManagerImpl.store writes the settings: a temporary file, then a move. */
	static void save(ArrayList jobs) throws Exception {
		File tmp = new File(store().getPath() + ".tmp");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
		try {
			out.writeObject(jobs);
		} finally {
			out.close();
		}
		Files.move(tmp.toPath(), store().toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	static int indexOf(ArrayList jobs, String name) {
		for (int i = 0; i < jobs.size(); i++)
			if (((JobInfo) jobs.get(i)).getName().equals(name)) return i;
		return -1;
	}

	public JobInfo getJob(String name) throws Exception {
		ArrayList jobs = getJobList();
		int i = indexOf(jobs, name);
		return i == -1 ? null : (JobInfo) jobs.get(i);
	}

	public SyncResult addJob(JobInfo job) throws Exception {
		synchronized (JobManagerImpl.class) {
			ArrayList jobs = getJobList();
			if (indexOf(jobs, job.getName()) != -1) return new SyncResult(false, DUPLICATION);
			jobs.add(job);
			save(jobs);
			return new SyncResult(true, job.getName());
		}
	}

	public void updateJob(JobInfo job) throws Exception {
		synchronized (JobManagerImpl.class) {
			ArrayList jobs = getJobList();
			int i = indexOf(jobs, job.getName());
			if (i == -1) throw new Exception("Job " + job.getName() + " not found");
			jobs.set(i, job);
			save(jobs);
		}
	}

	public void deleteJob(String name) throws Exception {
		synchronized (JobManagerImpl.class) {
			ArrayList jobs = getJobList();
			int i = indexOf(jobs, name);
			if (i == -1) throw new Exception("Job " + name + " not found");
			jobs.remove(i);
			save(jobs);
		}
	}

	/** Runs the job, then its nextJob and so on (a job already run in this invoke ends the chain). */
	public SyncResult invokeJob(String name) throws Exception {
		StringBuffer ran = new StringBuffer();
		Set done = new HashSet();
		while (name != null && !name.equals("") && done.add(name)) {
			JobInfo job = getJob(name);
			try {
				if (job == null) throw new Exception("Job " + name + " not found");
				String result = job instanceof EjbJobInfo ? runEjb((EjbJobInfo) job) : runMrd((MrdJobInfo) job);
				ran.append(ran.length() == 0 ? "" : "\n").append(name).append(": ").append(result);
				log("Job " + name + " ran: " + result);
			} catch (Throwable t) {
				if (t instanceof InvocationTargetException) t = t.getCause();
				String why = "Job " + name + " failed: " + t;
				log(why);
				return new SyncResult(false, ran.length() == 0 ? why : ran + "\n" + why);
			}
			name = job.getNextJob();
		}
		return new SyncResult(true, ran.toString());
	}

	static void log(String msg) {
		RdFileLogger log = RdLogManager.getInstance().getScheduleLog();
		if (log != null) log.log(msg);
	}

	/** The report job as a schedule of the invoking user; its file from the screen's &lt;webpath&gt;/&lt;mrdpath&gt;/mrd&lt;name&gt;. */
	static String runMrd(MrdJobInfo job) throws Throwable {
		RdPropertyManager rp = RdPropertyManager.getInstance();
		String file = job.getMrdPath();
		String prefix = rp.getProperty("server.webpath", ".") + "/" + rp.getProperty("server.mrdpath", "") + "/mrd";
		if (file.startsWith(prefix)) file = file.substring(prefix.length());
		String user = MasterServer.currentUser() == null ? "" : MasterServer.currentUser();
		String n = job.getName();
		ScheduleInfo info = new ScheduleInfo(n, n, file, n, null, job.getRdParam(), null, null, null, null, "job", null, null,
				null, null, null, null, null, null, null, null, null, null, null, null, null, null,
				String.valueOf(job.isSendMail()), job.getMailList(), null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, user);
		RDScheduleMan man = AgentProcess.getScheduleServer() == null ? new RDScheduleMan() : AgentProcess.getScheduleServer();
		return man.runNow(info, job.getMailMethod() == 101 ? RdMail.DOCTEXT : RdMail.DOCHTML);
	}

	static String runEjb(EjbJobInfo job) throws Exception {
		Object result = EjbManagerImpl.middleWare().call(job.getJndiName(), job.getMethodName(), job.getRdMethodName(), job.getParam());
		return job.getJndiName() + "." + job.getRdMethodName() + " = "
				+ (result instanceof Object[] ? java.util.Arrays.asList((Object[]) result).toString() : String.valueOf(result));
	}
}

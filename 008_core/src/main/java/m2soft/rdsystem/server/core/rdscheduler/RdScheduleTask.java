package m2soft.rdsystem.server.core.rdscheduler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.event.ScheduleStatusEvent;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;

/**
 * One run of a schedule: the output page &lt;webpath&gt;/&lt;ocxhtmpath&gt;/&lt;owner&gt;/&lt;stem&gt;_&lt;run&gt;.html
 * (GenOcxTemplete), the report beside its data under &lt;webpath&gt;/&lt;datapath&gt;/&lt;owner&gt;/&lt;stem&gt;.mrd,
 * then, when the schedule says so, the page's link by mail. Its id is its start time in epoch
 * milliseconds; the schedule log and the schedule-status listeners hear its start and end.
 */
public class RdScheduleTask implements Runnable {

	String scid;
	String taskid;
	volatile int status = RunTimeTaskManager.READY;
	ScheduleInfo info;
	RDScheduleMan man;
	Thread thread;
	/** The mail's form: RdMail.DOCTEXT the page's link, DOCHTML the page itself (a batch job's mail method). */
	String mailForm = RdMail.DOCTEXT;
	/** The page written (under server.webpath), and what failed the run, if anything. */
	String page;
	Throwable error;

	RdScheduleTask(RDScheduleMan man, ScheduleInfo info, long start) {
		this.man = man;
		this.info = info;
		this.scid = info.getScid();
		this.taskid = String.valueOf(start);
	}

	void start() {
		thread = new Thread(this, "RDServer Schedule " + scid + " " + taskid);
		thread.setDaemon(true);
		thread.start();
	}

	/** Stops the run: what is left of it is not done, and it ends as STOP. */
	void stop() {
		status = RunTimeTaskManager.STOP;
		if (thread != null) thread.interrupt();
	}

	public void run() {
		if (status == RunTimeTaskManager.STOP) return;
		status = RunTimeTaskManager.RUNNING;
		ScheduleStatusEvent event = new ScheduleStatusEvent(man, scid, info.getScname(), info.getReportfilename(),
				info.getOwner(), info.getLaunchType());
		man.log("RdScheduleTask start: scid=" + scid + " name=" + info.getScname() + " task=" + taskid);
		man.fireScheduleStatus(event, true);
		try {
			RdProperties rp = RdPropertyManager.getInstance();
			String webpath = rp.getProperty("server.webpath", ".");
			String ocxhtmpath = rp.getProperty("server.ocxhtmpath", "");
			String owner = info.getOwner() == null ? "" : info.getOwner();
			String stem = info.getOcxhtmname() == null || info.getOcxhtmname().trim().equals("") ? "schedule" + scid : info.getOcxhtmname().trim();
			if (stem.toLowerCase().endsWith(".html")) stem = stem.substring(0, stem.length() - 5);
			else if (stem.toLowerCase().endsWith(".htm")) stem = stem.substring(0, stem.length() - 4);
			page = ocxhtmpath + "/" + owner + "/" + stem + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Long.parseLong(taskid))) + ".html";

			// the report goes beside the run's data, where the page's download link finds it
			File mrd = new File(webpath + "/" + rp.getProperty("server.datapath", "") + "/" + owner + "/" + stem + ".mrd");
			mrd.getParentFile().mkdirs();
			File source = new File(webpath + "/" + rp.getProperty("server.mrdpath", "") + "/" + info.getReportfilename());
			if (source.isFile()) Files.copy(source.toPath(), mrd.toPath(), StandardCopyOption.REPLACE_EXISTING);
			else {
				error = new java.io.FileNotFoundException("report file not found: " + source);
				man.log("RdScheduleTask: scid=" + scid + " report file not found: " + source);
				return;
			}

			ScheduleParam p = new ScheduleParam();
			p.scname = info.getScname();
			p.reportfilename = mrd.getName();
			p.abstmpocxhtmname = webpath + "/" + page;
			p.webmrdPath = webpath + "/" + rp.getProperty("server.mrdpath", "");
			p.webmrdDataPath = mrd.getParent().replace('\\', '/');
			p.webabspath = webpath;
			p.schedule_disabletoolbar = rp.getProperty("schedule.disabletoolbar", "");
			new GenOcxTemplete(p, new StringBuffer(info.getParameters() == null ? "" : info.getParameters())).execute();

			if (status != RunTimeTaskManager.STOP && isOn(info.getSendmail())) {
				String url = "http://" + rp.getProperty("server.serverip", "localhost") + "/" + rp.getProperty("server.contextpath", "/") + "/" + page;
				try {
					sendMail(rp, url);
				} catch (Throwable e) {
					error = e;
					man.log(Message.get("RdScheduleTask_run_07") + url + Message.get("GenMrdData_sendMail_03") + e);
				}
			}
		} catch (Throwable e) {
			error = e;
			man.writeLog("RdScheduleTask: scid=" + scid + " task=" + taskid, e);
		} finally {
			if (status != RunTimeTaskManager.STOP) status = RunTimeTaskManager.COMPLETE;
			man.log("RdScheduleTask end: scid=" + scid + " task=" + taskid + " " + (status == RunTimeTaskManager.STOP ? "stopped" : "complete") + (page == null ? "" : " " + page));
			man.fireScheduleStatus(event, false);
		}
	}

	static boolean isOn(String flag) {
		return flag != null && (flag.trim().equalsIgnoreCase("true") || flag.trim().equals("1") || flag.trim().equalsIgnoreCase("y"));
	}

	/** The link mail, as the batch mail sends it: from server.adminemail to mailto, copy to refto. */
	void sendMail(RdProperties rp, String url) throws Throwable {
		RdMail mail = new RdMail();
		mail.setSMTP(rp.getProperty("mailer.dns", "").trim(), null, null);
		mail.setFrom(rp.getProperty("server.adminemail", ""));
		mail.setTo(addresses(info.getMaillist()));
		if (!addresses(info.getRefmaillist()).isEmpty()) mail.setCC(addresses(info.getRefmaillist()));
		mail.setSubject(info.getScname());
		String template = rp.getProperty("server.mailtemplete", "");
		if (mailForm.equals(RdMail.DOCHTML)) mail.setsendingFile(rp.getProperty("server.webpath", ".") + "/" + page, RdMail.DOCHTML);
		else if (!template.equals("")) mail.setsendingFile(template, url, RdMail.DOCTEXT);
		else mail.setsendingFile(url, RdMail.DOCTEXT);
		mail.send();
		man.log("RdScheduleTask: scid=" + scid + " mail sent to " + info.getMaillist() + " " + url);
	}

	public static Vector addresses(String list) {
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(list == null ? "" : list, ";");
		while (st.hasMoreTokens()) {
			String a = st.nextToken().trim();
			if (!a.equals("")) v.add(a);
		}
		return v;
	}
}

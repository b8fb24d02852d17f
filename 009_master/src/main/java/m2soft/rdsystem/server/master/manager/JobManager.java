package m2soft.rdsystem.server.master.manager;

import java.util.ArrayList;

import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.JobInfo;

/**
 * The server's batch jobs (report file jobs and EJB jobs): register, change, remove, run.
 */
public interface JobManager {
	public ArrayList getJobList() throws Exception;
	public JobInfo getJob(String name) throws Exception;
	public SyncResult addJob(JobInfo job) throws Exception;
	public void updateJob(JobInfo job) throws Exception;
	public void deleteJob(String name) throws Exception;
	public SyncResult invokeJob(String name) throws Exception;
}

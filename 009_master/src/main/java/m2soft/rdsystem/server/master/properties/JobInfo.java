package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A batch job: its name and the job that runs after it.
 */
public class JobInfo implements Serializable {

	static final long serialVersionUID = 1L;

	String name = "";
	String nextJob = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNextJob() {
		return nextJob;
	}

	public void setNextJob(String nextJob) {
		this.nextJob = nextJob;
	}
}

package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * One cached query of the server's result cache: its type, the query, how it is refreshed (option and
 * cycle) and until when.
 */
public class CacheTable implements Serializable {

	static final long serialVersionUID = 1L;

	int type = 0;
	String query;
	String updateOption;
	String updateCycle;
	String endDate;

	public CacheTable(int type, String query, String updateOption, String updateCycle, String endDate) {
		this.type = type;
		this.query = query;
		this.updateOption = updateOption;
		this.updateCycle = updateCycle;
		this.endDate = endDate;
	}

	public int getType() {
		return type;
	}

	public String getQuery() {
		return query;
	}

	public String getUpdateOption() {
		return updateOption;
	}

	public void setUpdateOption(String updateOption) {
		this.updateOption = updateOption;
	}

	public String getUpdateCycle() {
		return updateCycle;
	}

	public void setUpdateCycle(String updateCycle) {
		this.updateCycle = updateCycle;
	}

	public String getEndDate() {
		return endDate;
	}
}

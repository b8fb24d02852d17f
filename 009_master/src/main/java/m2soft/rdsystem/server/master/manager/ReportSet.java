package m2soft.rdsystem.server.master.manager;

import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * One page of a report log search. Dates are yyyyMMdd: where the next page starts, the search's
 * end and the last logged day. It travels by value from the server, so it is Serializable.
 */
public interface ReportSet extends Serializable {
	public String nextDate();
	public String endDate();
	public String finalDate();
	public Properties[] select() throws IOException, ClassNotFoundException;
}

package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * Element type of the scheduler's report file list (getMrdList); no caller reads a member of it.
 */
public class MrdInfo implements Serializable {

	static final long serialVersionUID = 1L;
}

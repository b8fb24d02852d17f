package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * The server's mobile settings (mobile.properties); the manager only reads it.
 */
public class MobileProperties implements Serializable {

	static final long serialVersionUID = 1L;

}

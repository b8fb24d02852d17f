/*
 * Shared constants for the remote report classes: result prefixes, request opcodes, charset and
 * encoding codes, tray names, and the keys stored in RemoteInfo. Implementing classes use them
 * without qualification. RDRemoteAgent builds a failure result as FAIL + SEPARATOR + message, and
 * RDRemoteRepeater treats a reply that starts with "1", the SUCCESS value, as delivered.
 */
package m2soft.rdsystem.server.rdon;

public interface RDRemoteProtocol {

	public static final String SUCCESS = "1";
	public static final String FAIL = "0";
	public static final String SEPARATOR = "|";

	public static final byte VALIDATION_VALUE = 0x53;
	public static final byte VERSION_VALUE = 0x01;
	public static final byte RESERVATION_VALUE = 0x00;

	public static final short OPCODE_REMOTE_PRINT = 0x01;
	public static final short OPCODE_REMOTE_SAVE = 0x02;
	public static final short OPCODE_DRIVER_INFO = 0x03;
	public static final short OPCODE_SF_FAX = 0x04;
	public static final short OPCODE_SF_MAIL = 0x05;
	public static final short OPCODE_DB = 0x06;
	public static final short OPCODE_IMAGE = 0x07;
	public static final short OPCODE_MOBILEJPG = 0x08;

	/**
	 * CHARSET and CHARSET_CODE are the same length and in the same order, so one index picks a
	 * name and its code together.
	 */
	public static final String[] CHARSET = { "ASCII", "euc-kr", "shift-jis", "utf-8" };
	public static final byte[] CHARSET_CODE = { 0x01, 0x02, 0x03, 0x04};

	public static final String TRAY_1 = "tray1";
	public static final String TRAY_2 = "tray2";
	public static final String TRAY_3 = "tray3";
	public static final String TRAY_4 = "tray4";

	public static final byte ENCODING_NONE = 0x01;
	public static final byte ENCODING_URL = 0x02;
	public static final byte CRYPTO_ENCODING = 0x03;
	
	/**
	 * The KEY_ constants are keys into RemoteInfo. KEY_MRD is also reported as the "f" (file) entry to
	 * UserStatusManager.
	 */
	public static final String KEY_RDONIP = "rdonip";
	
	public static final String KEY_RDONPORT = "rdonport";
	
	public static final String KEY_OPCODE = "opcode";
	
	/**
	 * KEY_RDONIP, KEY_MRD and KEY_MRDPARAM match the default remote.log.tablefield columns, so
	 * their values are copied into the DB log row. Any key named in that property is logged the
	 * same way.
	 */
	public static final String KEY_MRD = "mrd";
	
	public static final String KEY_MRDPARAM = "mrdparams";
	
	public static final String KEY_MRDRDATA = "mrdrdata";
	
	public static final String KEY_RUNCODE = "runcode";
	
	public static final String KEY_RUNCODEPARAM = "runcodeparam";
	
	public static final String KEY_TRAY = "tray";
	
	public static final String KEY_RPDRV = "prnname";

	public static final String KEY_EXPORTTYPE = "exporttype";

	public static final String KEY_EXPORTNAME = "exportname";
	
	public static final String KEY_USERNAME = "user";
	
	public static final String TPS_PARAM = "taskparams";
}

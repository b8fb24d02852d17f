package m2soft.rdsystem.server.master.tool;

public class Converter {

	/**
	 * 
	 * @param str
	 * @return int
	 */
	public static int toInt(String str) {
		int i;
		try {
			// Null or non-numeric text gives 0, so a parsed 0 cannot be told apart from a failure.
			i = new Integer(str).intValue();
		} catch (NumberFormatException nfe) {
			i = 0;
		}
		return i;
	}

	/**
	 * 
	 * @param str
	 * @return long
	 */
	public static long toLong(String str) {
		long i;
		try {
			i = new Long(str).longValue();
		} catch (NumberFormatException nfe) {
			i = 0;
		}
		return i;
	}

	/**
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean toBoolean(String str) {
		// String Boolean Converter start
		try {		
			// The match ignores case. Null returns false silently; any other non-boolean text also
			// returns false but prints a notice.
			String s = str.toLowerCase();
			if(s.equals("true")) {
				return true;
			}else if (s.equals("false")) {
				return false;
			} else {
				System.out.println("Unable to convert a given string to boolean.");
				return false;
			}
		} catch (NullPointerException nfe) {
			return false;
		}
		// String Boolean Converter end
	}
}

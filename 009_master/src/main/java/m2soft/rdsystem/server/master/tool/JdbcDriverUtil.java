/*
 * Static helpers for the JDBC settings of a DBProperties. They split its driver names into an
 * array, add or look up names without regard to case, pick the driver that matches a JDBC URL,
 * check charset names, and push edited settings to the MasterManager. The array helpers return a
 * new array rather than changing the input.
 */
package m2soft.rdsystem.server.master.tool;

import java.util.StringTokenizer;

import m2soft.rdsystem.server.master.manager.MasterManager;
import m2soft.rdsystem.server.master.properties.DBProperties;
import m2soft.rdsystem.server.master.properties.DBUnitProperties;

public class JdbcDriverUtil {
	public static boolean debug = false;

	/**
	 * 
	 * @param dbp
	 * @return
	 */
	public static String[] getDriverList(DBProperties dbp) 
	{
		String drivers = dbp.getDriverNames();
		// Names are separated by whitespace, so an empty string gives a zero-length array.
		StringTokenizer tokens = new StringTokenizer(drivers);
		String[] driverList = new String[tokens.countTokens()];
		int i = 0;
		while(tokens.hasMoreElements()) 
		{
			driverList[i++] = tokens.nextToken();
		}
		return driverList;
	}


	/**
	 * 
	 * @param drivers
	 * @param str
	 * @return
	 */
	public static String[] addToDriverList(String[] drivers, String str) 
	{
		// A null array stays null, and a name already present (ignoring case) returns the same
		// array; otherwise a copy one element longer ends with str.
		if(drivers != null && !containedInDriverList(drivers, str)) 
		{
			String[] temp = new String[drivers.length + 1];
			for(int i = 0; i < drivers.length; i++) {
				temp[i] = drivers[i];
			}
			temp[drivers.length] = str;
			drivers = temp;
		}
		return drivers;
	}

	/**
	 * 
	 * @param drivers
	 * @param str
	 * @return
	 */
	public static boolean containedInDriverList(String[] drivers, String str) 
	{
		// Only the searched name is trimmed, while entries are lower-cased but keep their own
		// spaces; a null str throws NullPointerException before the array is checked.
		String test = str.toLowerCase().trim();
		if(drivers != null) 
		{
			for(int i = 0; i < drivers.length; i++) 
			{
				if(drivers[i].toLowerCase().equals(test)) 
				{
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param url
	 * @param drivers
	 * @return
	 */
	public static String getDriverClassName(String url, String[] drivers) 
	{
		String dbKind = "";
		if(url == null) {
			url = "";
		}
		// The database kind is the text between "jdbc:" and the next colon, so
		// "jdbc:oracle:thin:@h" gives "oracle" and the first driver whose name contains it is
		// returned. Without that colon the kind stays empty, which every name contains, so the
		// first driver is chosen; an empty array gives "".
		int inx = url.indexOf("jdbc:");
		if(inx != -1) 
		{
			int subinx = url.indexOf(":", inx + 5);
			if(subinx != -1) 
			{
				dbKind = url.substring(inx + 5, subinx);
			}
		}
		for(int i = 0; i < drivers.length; i++) 
		{
			String driverName = drivers[i];
			if(driverName.indexOf(dbKind) != -1) 
			{
				return driverName;
			}
		}
		return "";
	}

	/**
	 *
	 * @param charsets
	 * @param charset
	 * @return
	 */
	public static boolean containedInCharSet(String[] charsets, String charset) 
	{
		for(int i = 0; i < charsets.length; i++) 
		{
			// Both sides are upper-cased and only the wanted charset is trimmed, so "utf-8 "
			// matches "UTF-8".
			if(charsets[i].toUpperCase().equals(charset.toUpperCase().trim())) 
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param master
	 * @param dbp
	 * @param dNum
	 * @param updated
	 * @param errorOccured
	 * @param encrypt
	 * @param reloadProperty
	 * @return
	 */
	public static boolean updateToServer(MasterManager master, DBProperties dbp, int dNum, 
			boolean updated, boolean errorOccured, boolean encrypt, boolean reloadProperty) 
	{
		boolean success = true;

		try 
		{
			// A negative dNum skips the connection check, and a unit that is not connected forces
			// an update even if the caller passed false. A NullPointerException here marks
			// failure, but the update below still runs.
			if(dNum >= 0) 
			{
				DBUnitProperties dbup = dbp.getDBUnitProperties(dNum);
				if(!dbup.isConnected()) 
				{
					updated = true;
				}
			}
		} catch (NullPointerException ne) {
			ne.printStackTrace();
			success = false;
		}

		try 
		{
			// Settings are sent only when there is an update and no earlier error; the reload and
			// cipher flags are set on dbp first so they travel with it.
			if ((updated) && (!errorOccured)) 
			{				
				dbp.setImmediatelyReloading(reloadProperty);
				dbp.setCipheredSaveMode(encrypt);
				master.updateDBProperties(dbp);
				updated = false;
			} else {
				errorOccured = false;
				updated = false;
			}
		} catch (Exception e) {
			updated = false;
			success = false;
			e.printStackTrace();
		}

		// The debug dump masks the password and prints the same encrypt flag for every unit.
		if (debug)
		{
			System.out.println("=======Current dbUnitProperties (Client)=========");
			for (int i=0; i<dbp.getDBUnitCount(); i++) 
			{
				DBUnitProperties dbunitp = dbp.getDBUnits()[i];
				String serviceName = dbunitp.getDBServiceName();
				String url = dbunitp.getConnectionUrl();
				String user = dbunitp.getUser();
				int max = dbunitp.getMaxConnection();
				String characset = dbunitp.getCharacterEncoding();

				System.out.println();
				System.out.println("index: " + i);
				System.out.println("serviceName: " + serviceName);
				System.out.println("connectionUrl: " + url);
				System.out.println("userName: " + user);
				System.out.println("password: ****");
				System.out.println("maxconn: " + max);
				System.out.println("charset: " + characset);
				System.out.println("encrypt: " + encrypt);
				System.out.println();				
			}
			System.out.println("-------------------------------------------------");
		}

		return success;
	}

} // close class JdbcDriverUtil

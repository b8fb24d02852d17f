/*
 * Holds the JDBC settings as one serializable object: a list of DB units kept in the order they
 * were added, plus driver and WAS pool names, JNDI test results and flags. Callers fill the list
 * with addDBUnitProperties and read it back by index, by service name or as an array. The getters
 * hand out the objects this one holds, so the Properties and the supportedDrivers array a caller
 * gets are the ones kept here.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

/**
 * The server's JDBC settings (db.properties): the driver list, the RDServer pool's DB units, or the
 * WAS (JNDI) pools. Pool type 0 is the RDServer pool, 1 the WAS pool. A unit removed in the manager
 * reaches the server through the deleted-service name.
 */
public class DBProperties implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Kept in add order, which index lookups and the array from getDBUnits follow; a second unit
	 * with the same service name is stored too.
	 */
	Vector<DBUnitProperties> units = new Vector<DBUnitProperties>();
	String driverNames = "";
	String[] supportedDrivers = new String[0];
	int currentPoolType = 0;
	String wasPoolNames = "";
	String wasPoolServiceNames = "";
	Properties jndiTestingResultSet = new Properties();
	String deletedServiceName;
	boolean cipheredSaveMode = false;
	boolean immediatelyReloading = false;

	public String getDriverNames() {
		return driverNames;
	}

	public String[] getSupportedDrivers() {
		return supportedDrivers;
	}

	public void setSupportedDrivers(String[] supportedDrivers) {
		this.supportedDrivers = supportedDrivers;
	}

	public int getCurrentPoolType() {
		return currentPoolType;
	}

	public String getWasPoolNames() {
		return wasPoolNames;
	}

	public String getWasPoolServiceNames() {
		return wasPoolServiceNames;
	}

	public Properties getJNDITestingResultSet() {
		return jndiTestingResultSet;
	}

	public String getDeletedServiceName() {
		return deletedServiceName;
	}

	public void setDeletedServiceName(String deletedServiceName) {
		this.deletedServiceName = deletedServiceName;
	}

	public boolean isCipheredSaveMode() {
		return cipheredSaveMode;
	}

	public void setCipheredSaveMode(boolean cipheredSaveMode) {
		this.cipheredSaveMode = cipheredSaveMode;
	}

	public boolean isImmediatelyReloading() {
		return immediatelyReloading;
	}

	public void setImmediatelyReloading(boolean immediatelyReloading) {
		this.immediatelyReloading = immediatelyReloading;
	}

	public void setDriverName(String driverNames) {
		this.driverNames = driverNames;
	}

	public void setWaspoolNames(String wasPoolNames) {
		this.wasPoolNames = wasPoolNames;
	}

	public void addDBUnitProperties(DBUnitProperties unit) {
		units.add(unit);
	}

	public int getDBUnitCount() {
		return units.size();
	}

	/**
	 * index runs from 0 to getDBUnitCount() - 1; Vector.get throws ArrayIndexOutOfBoundsException
	 * outside that range.
	 */
	public DBUnitProperties getDBUnitProperties(int index) {
		return units.get(index);
	}

	/**
	 * The unit of that service name, or null.
	 */
	public DBUnitProperties getDBUnitProperties(String serviceName) {
		// Linear scan with equals, so names match case-sensitively and, if two units share a name,
		// the one added first is returned.
		for (DBUnitProperties unit : units) {
			if (unit.getDBServiceName().equals(serviceName)) {
				return unit;
			}
		}
		return null;
	}

	public DBUnitProperties[] getDBUnits() {
		// Each call builds a new array, so reordering it leaves units untouched, but its elements
		// are the same unit objects.
		return units.toArray(new DBUnitProperties[units.size()]);
	}
}

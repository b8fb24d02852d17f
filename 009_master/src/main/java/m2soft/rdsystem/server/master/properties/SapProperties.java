/*
 * Holds the SAP connection units in add order plus the deleted name and save flag; units are
 * added, removed, counted and read back by index or as a new array.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;
import java.util.Vector;

/**
 * The server's SAP settings: its SAP connections. A connection removed in the manager reaches the
 * server through the deleted SAP name.
 */
public class SapProperties implements Serializable {

	static final long serialVersionUID = 1L;

	Vector<SapUnitProperties> units = new Vector<SapUnitProperties>();
	String deletedSapName;
	boolean cipheredSaveMode = false;

	public String getDeletedSapName() {
		return deletedSapName;
	}

	public void setDeletedSapName(String deletedSapName) {
		this.deletedSapName = deletedSapName;
	}

	public boolean isCipheredSaveMode() {
		return cipheredSaveMode;
	}

	public void setCipheredSaveMode(boolean cipheredSaveMode) {
		this.cipheredSaveMode = cipheredSaveMode;
	}

	public void addSapUnitProperties(SapUnitProperties unit) {
		units.add(unit);
	}

	public void removeSapUnitProperties(SapUnitProperties unit) {
		// Vector.remove uses equals, which SapUnitProperties does not override, so only that same
		// object is removed, first occurrence only; a unit not in the list is ignored.
		units.remove(unit);
	}

	public int getSapUnitCount() {
		return units.size();
	}

	public SapUnitProperties getSapUnitProperties(int index) {
		return units.get(index);
	}

	public SapUnitProperties[] getSapUnits() {
		return units.toArray(new SapUnitProperties[units.size()]);
	}
}

/*
 * Holds one connection sample for a graph: the user count, a position within a unit, a connected
 * flag, a sequence id, a changed flag and an event time. Every field has a setter, so a sample can
 * be updated after it is built; eventTime is the only value the constructor does not take.
 */
package m2soft.rdsystem.manager4.menu.submenu.monitoring.graph;

class ConnectionInfo {
	private int number;
	private int posInUnit;
	private boolean connected;
	private long infoID;
	private boolean changed;
	private int eventTime;



	public ConnectionInfo(int number, int posInUnit, boolean connected, long infoID, boolean changed){
		// eventTime starts at zero; DiscreteConnectionGraph.setData sets it right after
		// construction.
		eventTime = 0;

		this.number = number;
		this.posInUnit = posInUnit;
		this.connected = connected;
		this.infoID = infoID;
		this.changed = changed;
	}

	public long getInfoID(){
		return infoID;
	}


	public void setInfoID(int infoID){
		this.infoID = infoID;
	}


	public int getNumberOfUsers(){
		return this.number;
	}

	public void setNumberOfUsers(int number){
		this.number = number;
	}

	public int getPosTransformedInUnit(){
		return this.posInUnit;
	}

	public void setPosInUnit(int posInUnit){
		this.posInUnit = posInUnit;
	}

	public boolean isConnected(){
		return connected;
	}

	public void setConnected(boolean connected){
		this.connected = connected;
	}

	public boolean isChanged(){
		return changed;
	}

	public void setChanged(boolean changed){
		this.changed = changed;
	}

	public int getEventTime(){
		return eventTime;
	}

	public void setEventTime(int eventTime){
		this.eventTime = eventTime;
	}
}

package tmax.webt;

/**
 * The mask values match the EVENT_* bits of WebtEventConnection.
 */
public interface WebtEvent {
	
	/**
	 * receive a event message
	 * @param data the message data
	 * @param id event id
	 * @param mask type of eventPOST(1)/BROADCAST(2)/NOTIFY(4)
	 */
	public void handleEvent(WebtBuffer data, int id, int mask) ;
	
	/**
	 * when receieved an error
	 * @param e error object
	 */
	public void handleError(WebtException e) ;

}

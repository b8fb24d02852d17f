package tmax.webt;

/**
 * Receives the unsolicited messages of an event connection: post, broadcast, notify, sendtocli
 * and acall replies. Classes named in webt.properties (eventHandler) need a public no-arg
 * constructor.
 */
public interface WebtEventHandler {

	/**
	 * @param type message type without its reply offset (12 post, 13 broadcast, 14 notify, 19 sendtocli, 4 acall reply)
	 * @param buffer the received buffer
	 * @param len length of the data
	 * @param flags the message's flags
	 */
	public void handleEvent(int type, WebtBuffer buffer, int len, int flags);

	/**
	 * Called once when the receiver stops on an error.
	 */
	public void handleError(WebtException e);
}

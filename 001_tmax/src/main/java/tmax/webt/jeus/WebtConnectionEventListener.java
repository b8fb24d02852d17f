/*
 * Callback for a pooled connection's close and error events.
 */
package tmax.webt.jeus;

public interface WebtConnectionEventListener 
{  
	public void connectionClosed();

	public void connectionErrorOccurred();
}

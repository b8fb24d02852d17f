package m2soft.rdsystem.manager4.menu.submenu.monitoring;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import m2soft.rdsystem.manager4.menu.MonitoringMenu;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * Listener for monitoring frame windows, to hide when it is closed.
 */
class RDFrameListener implements InternalFrameListener {

	//ResourceMessages
	ResourceMessages resource = ResourceMessages.getInstance();

	//The panel of monitoring
	private MonitoringMenu control = null;

	/**
	 * Creates a listener for frame.
	 * @param control The monitoring menu control panel object. Set when the frame is closing for that menu, to recognize it is operating.
	 */
	public RDFrameListener(MonitoringMenu control){
		// Must be non-null, because a closing frame with a matching name calls into it.
		this.control = control;
	}

	public void internalFrameOpened(InternalFrameEvent e){}
	/**
	 * Frames are recognised only by a name equal to one of these resource strings. A frame with
	 * any other name clears no monitoring state.
	 */
	public void internalFrameClosing(InternalFrameEvent e){
		Object obj = e.getSource();
		String name = null;

		if(obj instanceof JInternalFrame)
			name = ((JInternalFrame)obj).getName();

		// Keeps equals from being called on null when the source is not a JInternalFrame or has no
		// name.
		if(name == null)
			name = "";

		if(name.equals(resource.getString("MoniteringMenuPanel_01_memory")))
			control.setMemoryMonitoringState(false);
		else if(name.equals(resource.getString("MoniteringMenuPanel_02_conuser")))
			control.setUserMonitoringState(false);
		else if(name.equals(resource.getString("MoniteringMenuPanel_03_conn")))
			control.setConMonitoringState(false);
		else if(name.equals(resource.getString("MoniteringMenuPanel_04_servicefile")))
			control.setReportMonitoringState(false);
	}

	public void internalFrameClosed(InternalFrameEvent e){}
	public void internalFrameIconified(InternalFrameEvent e){}
	public void internalFrameDeiconified(InternalFrameEvent e){}
	public void internalFrameActivated(InternalFrameEvent e){}
	public void internalFrameDeactivated(InternalFrameEvent e){}
}

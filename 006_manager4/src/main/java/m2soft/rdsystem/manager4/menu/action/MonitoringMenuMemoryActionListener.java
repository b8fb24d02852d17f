package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.MonitoringMenu;
import m2soft.rdsystem.manager4.menu.submenu.monitoring.MonitoringMenuPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * Description:  The monitoring menu action listener. It has a monitoring panel
 * within to add to the Frame.
 */
public final class MonitoringMenuMemoryActionListener implements ItemListener {
    /**
     * For System Debug purpose
     */
    public static boolean debug = false;

    /**
     * The main GUI frame.
     */
    RDMainFrame frame;
    /**
     * The resource instance.
     */
    ResourceMessages resource = ResourceMessages.getInstance();
    /**
     * The system monitoring panel.
     */
    MonitoringMenuPanel monitoringPanel;
    /**
     * The management and monitoring menu.
     */
    MonitoringMenu mMenu;

    /**
     * The constructor.
     *
     * @param rootframe     The main GUI frame.
     * @param mMenu The management and monitoring menu.
     */
    public MonitoringMenuMemoryActionListener(RDMainFrame rootframe, MonitoringMenu mMenu) {
        // The frame is kept for registering and showing the monitoring card; mMenu must be
        // non-null for the panel to be created.
        frame = rootframe;
        this.mMenu = mMenu;
    }

    /**
     * Create the monitoring panel and connect to the proxy if not connected yet.
     */
    public void createAndConnect() {
        // The panel is built once and reused on later calls. setProxy(null) clears it, so the next
        // call builds and connects a fresh one.
        if (monitoringPanel == null && mMenu != null) {
            monitoringPanel = new MonitoringMenuPanel(frame, mMenu);
            monitoringPanel.setVisible(true);
        }
        // The card name must match the one showJobCard uses below.
        frame.setJobCard("monitoringPanel", monitoringPanel);
        showJobCard();
        // Connects only once, so later checkbox toggles reuse the existing connection.
        if (!monitoringPanel.isConnected()) {
            monitoringPanel.connectToProxy();
        }
    }

    /**
     * Get the inner monitoring panel.
     *
     * @return The monitoring panel.
     */
    public MonitoringMenuPanel getMonitoringPanel() {
        return monitoringPanel;
    }

    /**
     * Set the master server proxy.
     *
     * @param proxy The master server proxy.
     */
    public void setProxy(MasterProxy proxy) {
        // A null proxy stops the panel's thread before the proxy is dropped, then discards the
        // panel.
        if (proxy == null) {
            if (monitoringPanel != null) {
                monitoringPanel.stopThread();
                monitoringPanel.setProxy(null);
                setMonitoringPanel(null);
            }
        } else if (monitoringPanel != null) {
            monitoringPanel.setProxy(proxy);
        }
    }

    /**
     * set Monitoring Panel
     *
     * @param panel The monitoring panel to be used.
     */

    public void setMonitoringPanel(MonitoringMenuPanel panel) {
        monitoringPanel = panel;
    }

    /**
     * show Job card
     */
    public void showJobCard() {
        frame.showJobCard("monitoringPanel");
    }


    /**
     * createAndConnect must have run first so the panel exists.
     */
    public void maximizeMemoryMonitoring() {
        monitoringPanel.maximizeMemoryMonitoring();
    }

    public void itemStateChanged(ItemEvent e) {
        frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        // Runs first so the panel exists before its monitor names are read.
        createAndConnect();
        String
                command = ((JCheckBoxMenuItem) e.getSource()).getActionCommand();

        // Entries 0 to 4 map in order to memory, user status, connection pool, ser file and
        // schedule status monitoring.
        String[] commands = monitoringPanel.getMonNames();

        if (debug) {
            System.out.println("command=" + command);
            for (int i = 0; i < commands.length; i++) System.out.println("commands[" + i + "]=" + commands[i]);
        }

        if (command.equals(commands[0])) {
            // Checking an item starts its monitor and unchecking stops it.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                monitoringPanel.startMemoryMonitoring();
            } else {
                monitoringPanel.stopMemoryMonitoring();
            }
        } else if (command.equals(commands[1])) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                monitoringPanel.startUserStatusMonitoring();
            } else {
                monitoringPanel.stopUserStatusMonitoring();
            }
        } else if (command.equals(commands[2])) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                monitoringPanel.startConnectionPoolMonitoring();
            } else {
                monitoringPanel.stopConnectionPoolMonitoring();
            }
        } else if (command.equals(commands[3])) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                monitoringPanel.startSerFileMonitoring();
            } else {
                monitoringPanel.stopSerFileMonitoring();
            }
        } else if (command.equals(commands[4])) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                monitoringPanel.startScheduleStatusMonitoring();
            } else {
                monitoringPanel.stopScheduleStatusMonitoring();
            }
        }
        // When no monitoring item is left selected, the menu falls back to showFish.
        if (!mMenu.isAnyMenuSelected())
            mMenu.showFish();

        frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));

    }

}

/*
 * Context menu for the monitoring area with two window-arrangement items. The popup listens to
 * both items itself and forwards each click to the owning MonitoringMenuPanel, choosing the panel
 * method by comparing the event's action command with the localized labels.
 */
package m2soft.rdsystem.manager4.menu.popup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import m2soft.rdsystem.manager4.menu.submenu.monitoring.MonitoringMenuPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public final class MonitoringCanvasPopup extends JPopupMenu implements ActionListener {

	private static final long serialVersionUID = -7885350008756705861L;
	ResourceMessages  resource     = ResourceMessages.getInstance();
	MonitoringMenuPanel mPanel;

  	private JMenuItem cascade;
  	private JMenuItem tile;
  	/**
  	 * These arrays are indexed in parallel: the label at index 0 pairs with the tooltip at index
  	 * 0. The labels double as the action commands that actionPerformed matches on.
  	 */
  	private String[] arrangeCommands = {resource.getString("MonitoringCanvasPopup_01_tile"),
	  								    resource.getString("MonitoringCanvasPopup_03_cascade")};
  	private String[] toolTips = {resource.getString("MonitoringCanvasPopup_02_tileToolTip"),
  			                     resource.getString("MonitoringCanvasPopup_04_cascadeToolTip")};

  	public MonitoringCanvasPopup(MonitoringMenuPanel mPanel)  {

  	    super();
  	    this.mPanel = mPanel;

  	    ResourceMessages  resource = ResourceMessages.getInstance();

  	    // The item built from index 0 has no explicit action command, so Swing reports its label
  	    // as the command. That label matches arrangeCommands[0] below and leads to
  	    // cascadeInternalFrames.
  	    cascade = new JMenuItem(arrangeCommands[0]);
  	    cascade.setFont(resource.getFont());
        cascade.setToolTipText(toolTips[0]);
        cascade.addActionListener(this);
        add(cascade);

        tile = new JMenuItem(arrangeCommands[1]);
        tile.setFont(resource.getFont());
        tile.setToolTipText(toolTips[1]);
        tile.addActionListener(this);
        add(tile);

  	}

  	public void actionPerformed(ActionEvent event) {

  		// Commands are compared by label text. If both resource strings were equal, only the first
  		// branch could ever run. An unmatched command does nothing.
  		if (event.getActionCommand().equals(arrangeCommands[0])) {
  			mPanel.cascadeInternalFrames();

  		} else if (event.getActionCommand().equals(arrangeCommands[1])) {
  			mPanel.tileInternalFrames();
  		}
  	}

}

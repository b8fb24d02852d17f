/*
 * Builds the main window's toolbar in one of two layouts and routes button clicks to their
 * actions. The toolbar is created empty and filled by either the full build, with six buttons, or
 * the lite build, with the last three. Each button's action command is its entry in toolbarLabels,
 * and actionPerformed compares the command against that same array, so labels and commands must
 * stay in step. setEnable checks the frame's lite flag so that it only touches buttons the chosen
 * build created.
 */
package m2soft.rdsystem.manager4;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JToolBar;

import m2soft.rdsystem.manager4.menu.action.AboutClassNewActionListener;
import m2soft.rdsystem.manager4.menu.action.LogViewActionListener;
import m2soft.rdsystem.manager4.menu.action.ScheduleListActionListener;
import m2soft.rdsystem.manager4.menu.action.SystemGroupMNGTNewActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * Provides the toolbar for the application.
 */
final class RDToolBar extends JToolBar implements ActionListener
{

	static final long serialVersionUID = -6587255383158097602L;
	
	//Last part of the image files
	String[] imageFiles = { "scheduling/view.gif",
							"monitoring/memorymonitoring.gif",
							"log/report.gif",
							"security/sgroup.gif",
							"server_info.gif",
							"disconnect.gif"};
	
	
	/**
	 * Filled per build; index i gives a button's command and tooltip while imageFiles[i] gives its
	 * icon. Only indexes 0 to 5 are set, and index 6 stays null.
	 */
	String[] toolbarLabels;
	
	RDMainFrame parent;
	
	RDToolBarButton button0 ;
	RDToolBarButton button1 ;
	RDToolBarButton button2 ;
	RDToolBarButton button3 ;
	RDToolBarButton information;
	RDToolBarButton disconnect;
	
	ResourceMessages resource; 

	
	public RDToolBar(RDMainFrame parent)
	{
		this.parent = parent;
	}
	
	public void addRDToolBar() 
	{
		setName("RDToolBar");
		
		resource = ResourceMessages.getInstance();
		toolbarLabels = new String[7];
		
		toolbarLabels[0] = resource.getString("rdtoolbar_01");
		toolbarLabels[1] = resource.getString("rdtoolbar_02");
		// A fixed string rather than a resource, so the report button's command stays "viewreport"
		// whatever the language, while its tooltip comes from rdtoolbar_06.
		toolbarLabels[2] = "viewreport";
		toolbarLabels[3] = resource.getString("rdtoolbar_03");
		toolbarLabels[4] = resource.getString("rdtoolbar_05");
		toolbarLabels[5] = resource.getString("rdtoolbar_07");
		
		Insets margins = new Insets(1, 1, 1, 1);

		// i walks imageFiles and toolbarLabels together; button0 uses index 0, up to disconnect at
		// index 5.
		int i = 0;
		button0 = new RDToolBarButton(resource.getIcon(imageFiles[i]));
		button0.addActionListener(this);
		button0.setActionCommand(toolbarLabels[i]);
		button0.setToolTipText(toolbarLabels[i]);
		button0.setMargin(margins);
		add(button0);

		i++;
		button1 = new RDToolBarButton(resource.getIcon(imageFiles[i]));
		button1.addActionListener(this);
		button1.setActionCommand(toolbarLabels[i]);
		button1.setToolTipText(toolbarLabels[i]);
		button1.setMargin(margins);
		add(button1);
		
		i++;
		button2 = new RDToolBarButton(resource.getIcon(imageFiles[i]));
		button2.addActionListener(this);
		button2.setActionCommand(toolbarLabels[i]);
		button2.setToolTipText(resource.getString("rdtoolbar_06"));
		button2.setMargin(margins);
		add(button2);		

		i++;
		// A 2 by 2 pixel gap sits between the report button and button3.
		add(Box.createRigidArea(new Dimension(2, 2)));
		
		button3 = new RDToolBarButton(resource.getIcon(imageFiles[i]));
		button3.addActionListener(this);
		button3.setActionCommand(toolbarLabels[i]);
		button3.setToolTipText(toolbarLabels[i]);
		button3.setMargin(margins);
		add(button3);
		
		i++;
		addSeparator();
		
		information = new RDToolBarButton(resource.getIcon(imageFiles[i]));
		// This button has its own listener, so its command "Server Information" never reaches
		// actionPerformed, and label 4 serves only as its tooltip.
		information.addActionListener(new AboutClassNewActionListener(parent));
		information.setActionCommand("Server Information");
		information.setToolTipText(toolbarLabels[i]);
		information.setMargin(margins);
		add(information);		

		i++;
		addSeparator();
		
		disconnect = new RDToolBarButton(resource.getIcon(imageFiles[i]));
		disconnect.addActionListener(this);
		disconnect.setActionCommand(toolbarLabels[i]);
		disconnect.setToolTipText(toolbarLabels[i]);
		disconnect.setMargin(margins);
		add(disconnect);
		i++;
		
		repaint();
		updateUI();
	}
	
	public void addLiteVersionRDToolBar() 
	{
		setName("RDToolBar");
		
		
		resource = ResourceMessages.getInstance();
		toolbarLabels = new String[7];
		
		toolbarLabels[0] = resource.getString("rdtoolbar_01");
		toolbarLabels[1] = resource.getString("rdtoolbar_02");
		toolbarLabels[2] = "viewreport";
		toolbarLabels[3] = resource.getString("rdtoolbar_03");
		toolbarLabels[4] = resource.getString("rdtoolbar_05");
		toolbarLabels[5] = resource.getString("rdtoolbar_07");
		
		Insets margins = new Insets(1, 1, 1, 1);

		// Starting at 3 gives the same icons and labels as the full build's last three buttons; no
		// separators are added here.
		int i = 3;
		button3 = new RDToolBarButton(resource.getIcon(imageFiles[i]));
		button3.addActionListener(this);
		button3.setActionCommand(toolbarLabels[i]);
		button3.setToolTipText(toolbarLabels[i]);
		button3.setMargin(margins);
		add(button3);
		
		i++;
		information = new RDToolBarButton(resource.getIcon(imageFiles[i]));
		information.addActionListener(new AboutClassNewActionListener(parent));
		information.setActionCommand("Server Information");
		information.setToolTipText(toolbarLabels[i]);
		information.setMargin(margins);
		add(information);		

		i++;
		disconnect = new RDToolBarButton(resource.getIcon(imageFiles[i]));
		disconnect.addActionListener(this);
		disconnect.setActionCommand(toolbarLabels[i]);
		disconnect.setToolTipText(toolbarLabels[i]);
		disconnect.setMargin(margins);
		add(disconnect);
		
		repaint();
		updateUI();
	}
	
	public void setEnable(boolean enable)
	{
		// In the lite build button0 to button2 are never created, so only the three lite buttons
		// are touched.
		if(parent.getIsLiteVersion())
		{
			button3.setEnabled(enable);
			information.setEnabled(enable);
			disconnect.setEnabled(enable);
		}
		else
		{
			button0.setEnabled(enable);
			button1.setEnabled(enable);
			button2.setEnabled(enable);
			button3.setEnabled(enable);
			information.setEnabled(enable);
			disconnect.setEnabled(enable);
		}
		// Runs after the loop above, so the schedule setting decides button0's state, except once the
		// login's menus are turned off (a server shutdown). Any exception, including a missing login,
		// is swallowed and leaves the earlier state.
		try
		{
			if(!parent.getCurrentLogin().isDisableMenu && parent.getCurrentLogin().getMasterProxy().getUsescheduleInformation().getIsUseschedule())
				button0.setEnabled(true);
			else
				button0.setEnabled(false);
		}
		catch(Exception ex){}
	}
	
	/**
	 * Re-enables only the disconnect button, for example after setEnable(false), so the logOut
	 * action stays reachable.
	 */
	public void setEnableDisconnect()
	{
		disconnect.setEnabled(true);
	}

	
	public void setTextLabels(boolean labelsAreEnabled) 
	{
		Component c;
		int i = 0;
		// getComponentAtIndex returns null once the index passes the last component, which ends
		// the loop.
		while ((c = getComponentAtIndex(i++)) != null) 
		{
			// separators and spacers are not buttons
			if (!(c instanceof RDToolBarButton))
			{
				continue;
			}
			RDToolBarButton button = (RDToolBarButton) c;
			if (labelsAreEnabled) 
			{
				// The label reuses the tooltip, so the report button shows the rdtoolbar_06 text,
				// not its "viewreport" command.
				button.setText(button.getToolTipText());
			} else 
			{
				// Null text leaves an icon-only button.
				button.setText(null);
			}
		}
	}

	public void actionPerformed(ActionEvent e) 
	{
		String command = e.getActionCommand();
		
		// Checked in order, so if two labels resolve to the same text, the earlier branch wins;
		// for example, if labels 0 and 3 were equal, button3 would open the schedule list.
		if(command.equals(toolbarLabels[0]))
		{
			// A new listener is built on each click and handed the same event.
			ScheduleListActionListener listen = new ScheduleListActionListener(parent);
			listen.actionPerformed(e);
		}
		else if(command.equals(toolbarLabels[1]))
		{
			parent.showMemoryMonitoring();
		}
		else if(command.equals(toolbarLabels[2]))
		{
			LogViewActionListener listen = new LogViewActionListener(parent);
			listen.actionPerformed(e);
		}
		else if(command.equals(toolbarLabels[3]))
		{
			SystemGroupMNGTNewActionListener listen = new SystemGroupMNGTNewActionListener(parent);
			listen.actionPerformed(e);
		}
		else if(command.equals(toolbarLabels[5]))
		{
			parent.logOut();
		}
		
	}
}

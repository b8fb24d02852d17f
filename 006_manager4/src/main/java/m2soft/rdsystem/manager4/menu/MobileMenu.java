/*
 * Builds the Mobile top-level menu from localized resources with four items: SMS, gate server,
 * page making and user viewing. Each item gets its own ScheduleNewActionListener bound to the main
 * frame and starts disabled. The items are kept in static fields so the static showMenuItemList
 * can switch them on later. A MobileMenu must therefore be constructed before that method runs,
 * and a later construction replaces the items it toggles.
 */
package m2soft.rdsystem.manager4.menu;

import java.awt.Insets;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.action.ScheduleNewActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

//===================================================================
public final class MobileMenu extends JMenu {
	static final long serialVersionUID = 5252432234205912344L;
	/**
	 * Static so showMenuItemList can reach the items without an instance; they stay null until the
	 * constructor runs.
	 */
	static JMenuItem menuSms;
	static JMenuItem menuGateServer;
	static JMenuItem menuMakePage;
	static JMenuItem menuUserViewer;

	public MobileMenu(RDMainFrame rootframe) {
		ResourceMessages resource = ResourceMessages.getInstance();
		/**
		 * Mobile 메뉴
		 */
		this.setText(resource.getString("menumobile.label"));
		// charAt(0) takes the first character of the localized mnemonic, so an empty resource
		// string would throw StringIndexOutOfBoundsException here and at each item below.
		this.setMnemonic(resource.getString("menumobile.mnemonic").charAt(0));
		this.setMargin(new Insets(2, 2, 2, 40));
		this.setFont(resource.getFont());

		menuSms = new JMenuItem(resource.getString("mmobile.sms.label"));
		menuSms.setFont(resource.getFont());
		menuSms.setMnemonic(resource.getString("mmobile.sms.mnemonic").charAt(
				0));
		menuSms.setToolTipText(resource.getString("mmobile.sms.tooltip"));
		menuSms.addActionListener(new ScheduleNewActionListener(rootframe));
		// Every item starts disabled; only showMenuItemList turns them on.
		menuSms.setEnabled(false);
		this.add(menuSms);

		menuGateServer = new JMenuItem(resource.getString("mmobile.gate.label"));
		menuGateServer.setFont(resource.getFont());
		menuGateServer.setMnemonic(resource.getString("mmobile.gate.mnemonic")
				.charAt(0));
		menuGateServer.setToolTipText(resource.getString("mmobile.gate.tooltip"));
		menuGateServer.addActionListener(new ScheduleNewActionListener(rootframe));
		menuGateServer.setEnabled(false);
		this.add(menuGateServer);

		
		menuMakePage = new JMenuItem(resource.getString("mmobile.phone.label"));
		menuMakePage.setFont(resource.getFont());
		menuMakePage.setMnemonic(resource.getString("mmobile.phone.mnemonic").charAt(
				0));
		menuMakePage.setToolTipText(resource.getString("mmobile.phone.tooltip"));
		// Only this item gets a keyboard accelerator; KeyStroke.getKeyStroke returns null for text
		// it cannot parse, which leaves the item without one.
		menuMakePage.setAccelerator(KeyStroke.getKeyStroke(resource
				.getString("mmobile.phone.accelerator")));
		menuMakePage.addActionListener(new ScheduleNewActionListener(rootframe));
		menuMakePage.setEnabled(false);
		this.add(menuMakePage);

		menuUserViewer = new JMenuItem(resource.getString("mmobile.user.label"));
		menuUserViewer.setFont(resource.getFont());
		menuUserViewer.setMnemonic(resource.getString("mmobile.user.mnemonic").charAt(
				0));
		menuUserViewer.setToolTipText(resource.getString("mmobile.user.tooltip"));
		menuUserViewer.addActionListener(new ScheduleNewActionListener(rootframe));
		menuUserViewer.setEnabled(false);
		this.add(menuUserViewer);
	}

	//----------------------------------------------------------------------------
	// 관리자 계정일 때만 메뉴 항목을 활성화한다.
	public static void showMenuItemList(String user) {
		boolean isAdmin = false;

		// Exact, case-sensitive match: "Administrator" enables all four items, while
		// "administrator" or any other name disables them, and a null user throws
		// NullPointerException.
		if (user.equals("Administrator"))
			isAdmin = true;

		menuSms.setEnabled(isAdmin);
		menuGateServer.setEnabled(isAdmin);
		menuMakePage.setEnabled(isAdmin);
		menuUserViewer.setEnabled(isAdmin);
	}
}

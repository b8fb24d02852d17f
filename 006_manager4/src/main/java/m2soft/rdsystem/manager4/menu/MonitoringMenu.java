/*
 * Builds the Monitoring top-level menu: five checkbox items for memory, connected users,
 * connection count, report files fetched from the server and server printer status, plus a
 * display-all item. All five checkboxes share one MonitoringMenuMemoryActionListener as
 * ItemListener, so checking or unchecking them, by hand or through the setState-based methods
 * here, is what drives monitoring. The items are static so the static showMenuItemList can enable
 * them after a MonitoringMenu has been built. The instance methods group state changes, pass calls
 * through to the listener, or place a splash panel in the main frame's job card area.
 */
package m2soft.rdsystem.manager4.menu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.action.MonitoringMenuMemoryActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

//===================================================================
/**
 * 모니터링 메뉴 클래스
 */
public final class MonitoringMenu extends JMenu {
	static final long serialVersionUID = 319534032035341969L;

	/**
	 * Field initializers run in declaration order, so this must stay above displayAll and
	 * displayAllToolTip, which read from it.
	 */
	ResourceMessages resource = ResourceMessages.getInstance();

	private RDMainFrame parent;

	/**
	 * The checkbox items are static and reassigned by each construction, so showMenuItemList
	 * toggles those of the most recent menu.
	 */
	static JCheckBoxMenuItem menuItemMemory; // 메모리 모니터링

	static JCheckBoxMenuItem menuItemReportConUser; // 리포트 모니터링

	static JCheckBoxMenuItem menuItemReportConnNum; // 커넥션 갯수 보기

	static JCheckBoxMenuItem menuItemReportFileInServ; // _report 파일을 서버에서 가져오는 것 보기

	static JCheckBoxMenuItem menuItemSerPrinterStat; // 서버에 접속된 프린터 상태 가져오기

	/**
	 * A single listener instance is registered on all five checkboxes, so any state change,
	 * whether from the user or from setState, reaches the same handler.
	 */
	MonitoringMenuMemoryActionListener listener;

	static JMenuItem menuItemDisplayAll = null;

	private String displayAll = resource
			.getString("MoniteringMenu_01_displayAllLabel");

	private String displayAllToolTip = resource
			.getString("MoniteringMenu_02_displayAllToolTip");

    /**
     * Set as the display-all item's action command so its events can be told apart by command
     * string.
     */
    public static String DISPLAY_ALL_COMMAND = "displayAll";	

	//----------------------------------------------------------------------------
	/** 생성자 */ 
	public MonitoringMenu(RDMainFrame rootframe) {
		parent = rootframe;

		// Created before the items because each checkbox below registers it as its ItemListener.
		listener = new MonitoringMenuMemoryActionListener(rootframe, this);
		/**
		 * Moniteoring 메뉴
		 */
		this.setText(resource.getString("menumonitering.label"));
		this.setMnemonic(resource.getString("menumonitering.mnemonic")
				.charAt(0));
		this.setMargin(new Insets(2, 2, 2, 40));
		this.setFont(resource.getFont());

		menuItemMemory = new JCheckBoxMenuItem(resource
				.getString("mmonitering.m.label"));
		menuItemMemory.setFont(resource.getFont());
		menuItemMemory.setIcon(resource.getIcon("monitoring/memorymonitoring.gif"));
		menuItemMemory.setMnemonic(resource.getString(
				"mmonitering.m.mnemonic").charAt(0));
		menuItemMemory.setToolTipText(resource
				.getString("mmonitering.m.tooltip"));
		menuItemMemory.setAccelerator(KeyStroke.getKeyStroke(resource
				.getString("mmonitering.m.accelerator")));
		menuItemMemory.addItemListener(listener);
		menuItemMemory.setEnabled(false);
		this.add(menuItemMemory);

		menuItemReportConUser = new JCheckBoxMenuItem(resource
				.getString("mmonitering.r.user.label"));
		menuItemReportConUser.setFont(resource.getFont());
		menuItemReportConUser.setIcon(resource.getIcon("monitoring/conuser.gif"));
		menuItemReportConUser.setMnemonic(resource.getString(
				"mmonitering.r.user.mnemonic").charAt(0));
		menuItemReportConUser.setToolTipText(resource
				.getString("mmonitering.r.user.tooltip"));
		menuItemReportConUser.setAccelerator(KeyStroke.getKeyStroke(resource
				.getString("mmonitering.r.user.accelerator")));
		menuItemReportConUser.addItemListener(listener);
		menuItemReportConUser.setEnabled(false);
		this.add(menuItemReportConUser);

		menuItemReportConnNum = new JCheckBoxMenuItem(resource
				.getString("mmonitering.r.con.label"));
		menuItemReportConnNum.setFont(resource.getFont());
		menuItemReportConnNum.setIcon(resource.getIcon("monitoring/connection.gif"));
		menuItemReportConnNum.setMnemonic(resource.getString(
				"mmonitering.r.con.mnemonic").charAt(0));
		menuItemReportConnNum.setToolTipText(resource
				.getString("mmonitering.r.con.tooltip"));
		menuItemReportConnNum.setAccelerator(KeyStroke.getKeyStroke(resource
				.getString("mmonitering.r.con.accelerator")));
		menuItemReportConnNum.addItemListener(listener);
		menuItemReportConnNum.setEnabled(false);
		this.add(menuItemReportConnNum);

		menuItemReportFileInServ = new JCheckBoxMenuItem(resource
				.getString("mmonitering.r.file.label"));
		menuItemReportFileInServ.setFont(resource.getFont());
		menuItemReportFileInServ.setIcon(resource.getIcon("monitoring/servicefile.gif"));
		menuItemReportFileInServ.setMnemonic(resource.getString(
				"mmonitering.r.file.mnemonic").charAt(0));
		menuItemReportFileInServ.setToolTipText(resource
				.getString("mmonitering.r.file.tooltip"));
		menuItemReportFileInServ.addItemListener(listener);
		menuItemReportFileInServ.setEnabled(false);
		this.add(menuItemReportFileInServ);

		menuItemSerPrinterStat = new JCheckBoxMenuItem(resource
				.getString("mmonitering.p.label"));
		menuItemSerPrinterStat.setFont(resource.getFont());
		menuItemSerPrinterStat.setMnemonic(resource.getString(
				"mmonitering.p.mnemonic").charAt(0));
		menuItemSerPrinterStat.setToolTipText(resource
				.getString("mmonitering.p.tooltip"));
		menuItemSerPrinterStat.addItemListener(listener);
		menuItemSerPrinterStat.setEnabled(false);
		menuItemSerPrinterStat.setIcon(resource.getIcon("blank.gif"));
		this.add(menuItemSerPrinterStat);

		menuItemDisplayAll = new JMenuItem(displayAll);
		menuItemDisplayAll.setFont(resource.getFont());
		menuItemDisplayAll.setToolTipText(displayAllToolTip);
		// Display all starts nothing directly: it checks four boxes, and the item events from
		// those state changes reach the shared listener.
		menuItemDisplayAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startAllMonitorings();
			}
		});
		menuItemDisplayAll.setActionCommand(DISPLAY_ALL_COMMAND);
		menuItemDisplayAll.setEnabled(false);
		menuItemDisplayAll.setIcon(resource.getIcon("monitoring/showall.gif"));

		this.add(menuItemDisplayAll);
	}

	//----------------------------------------------------------------------------
	// Lite 버전이 아니고 관리자 계정일 때만 메뉴 항목을 활성화한다.
	public static void showMenuItemList(String user, RDMainFrame root) {
		boolean isAdmin = false;

        // The else binds to the inner if: a null root or a Lite version leaves isAdmin false, and
        // only a full version with user exactly "Administrator" sets it true. With a non-null root
        // and a full version, a null user throws NullPointerException.
        if (root != null)
            if (root.getIsLiteVersion())
                isAdmin = false;
            else if (user.equals("Administrator"))
                isAdmin = true;

		menuItemMemory.setEnabled(isAdmin);
		menuItemReportConUser.setEnabled(isAdmin);
		menuItemReportConnNum.setEnabled(isAdmin);
		menuItemReportFileInServ.setEnabled(isAdmin);
		menuItemDisplayAll.setEnabled(isAdmin);		
	}

	//----------------------------------------------------------------------------
	public void startAllMonitorings() {
		// setState fires an ItemEvent only when the state actually changes, so an item that is
		// already checked sends nothing new to the listener.
		menuItemMemory.setState(true);
		menuItemReportConUser.setState(true);
		menuItemReportConnNum.setState(true);
		menuItemReportFileInServ.setState(true);
	}

	//----------------------------------------------------------------------------
	public void stopAllMonitorings() {
		menuItemMemory.setState(false);
		menuItemReportConUser.setState(false);
		menuItemReportConnNum.setState(false);
		menuItemReportFileInServ.setState(false);
		// The listener's proxy is cleared only after the four items have been unchecked.
		listener.setProxy(null);
	}

	//----------------------------------------------------------------------------
	public void startMemoryMonitoring() {
		// Leaves only the memory item checked; each other item that was checked sends a
		// deselection event as it is cleared.
		menuItemMemory.setState(true);
		menuItemReportConUser.setState(false);
		menuItemReportConnNum.setState(false);
		menuItemReportFileInServ.setState(false);
	}

	//----------------------------------------------------------------------------
	public void maximizeMemoryMonitoring() {
		listener.maximizeMemoryMonitoring();
	}

	//----------------------------------------------------------------------------
	public boolean isAnyMenuSelected() {
		// Checks the memory, connected-user, connection-count and report-file items. For example,
		// with only the connection-count item checked the result is true; with none of the four
		// checked it is false.
		boolean selected = false;
		if (menuItemMemory.getState())
			selected = true;
		if (menuItemReportConUser.getState())
			selected = true;
		if (menuItemReportConnNum.getState())
			selected = true;
		if (menuItemReportFileInServ.getState())
			selected = true;

		return selected;
	}

	//----------------------------------------------------------------------------
	public void showJobCard() {
		listener.showJobCard();
	}

	/**
	 * These setters go through setState, so, like a menu click, they notify the shared listener
	 * whenever the value changes.
	 */
	public void setMemoryMonitoringState(boolean b) {
		menuItemMemory.setState(b);
	}

	public void setUserMonitoringState(boolean b) {
		menuItemReportConUser.setState(b);
	}

	public void setConMonitoringState(boolean b) {
		menuItemReportConnNum.setState(b);
	}

	public void setReportMonitoringState(boolean b) {
		menuItemReportFileInServ.setState(b);
	}
	
	//----------------------------------------------------------------------------
    public void showFish() {
        // Builds a panel with the rdserver40.jpg image centered on a light blue background, RGB
        // 225, 243, 253.
        JPanel panel = new JPanel(new BorderLayout());
        ImageIcon icon = resource.getIcon("rdserver40.jpg");
        JLabel l = new JLabel(icon);
        panel.add(l, BorderLayout.CENTER);
        panel.setBackground(new Color(225, 243, 253));

        // The panel is registered under the name "showFish" before showJobCard is called with that
        // same name to display it.
        parent.setJobCard("showFish", panel);
        parent.showJobCard("showFish");

    }	
}

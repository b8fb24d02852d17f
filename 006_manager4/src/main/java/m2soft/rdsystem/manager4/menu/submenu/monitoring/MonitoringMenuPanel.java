/*
 * Builds and runs the server monitoring screen: five internal frames (memory, connected users,
 * connection pool, files in service, schedules) sit on one desktop pane inside a scroll pane. Each
 * start/stop pair registers this panel with the MasterProxy as a listener, flips that monitor's
 * active flag and then calls updateTabbedPane, which shows or hides the frame and adds or removes
 * its tab. Only one tab at a time carries the shared desktop panel; the others have a null
 * component. Proxy callbacks (memory, connected/disconnected, leased/released, scheduleStarted)
 * are routed to the canvases and graphs owned here. connectToProxy or setProxy must run before any
 * start call.
 */
package m2soft.rdsystem.manager4.menu.submenu.monitoring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.MonitoringMenu;
import m2soft.rdsystem.manager4.menu.popup.MonitoringCanvasPopup;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleMonPanel;
import m2soft.rdsystem.manager4.menu.submenu.monitoring.graph.DiscreteGraph;
import m2soft.rdsystem.manager4.resources.DebugPrint;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.ConnectionPoolEvent;
import m2soft.rdsystem.server.master.event.ConnectionPoolListener;
import m2soft.rdsystem.server.master.event.MemoryEvent;
import m2soft.rdsystem.server.master.event.MemoryListener;
import m2soft.rdsystem.server.master.event.ScheduleStatusEvent;
import m2soft.rdsystem.server.master.event.ScheduleStatusListener;
import m2soft.rdsystem.server.master.event.UserStatusEvent;
import m2soft.rdsystem.server.master.event.UserStatusListener;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class MonitoringMenuPanel extends JPanel implements ActionListener, MemoryListener, UserStatusListener, ConnectionPoolListener, ScheduleStatusListener, ChangeListener, MouseListener {

	private static final long serialVersionUID = -2051226616528598308L;
	
	/**
	 * Shared message and icon source; the arrays below read from it during field initialisation,
	 * so it must be declared first.
	 */
	ResourceMessages resource = ResourceMessages.getInstance();
	
	/**
	 * Static, so switching it affects every instance; it only gates console tracing.
	 */
	public static boolean debug = false;
	
	private JDesktopPane screen;
	private JScrollPane js;
	
	private JInternalFrame memMonProp;
	private JInternalFrame conUserMonProp;
	private ConMonitoringFrame conMonitoring;
	private JInternalFrame filesInServiceMonProp;
	private JInternalFrame scheduleMonProp;
	
	private JPanel cPanel;
	private MemoryMonCanvas mCanvas;
	private DiscreteGraph userGraph;
	private FilesInServiceMonPanel fsPanel;
	private ScheduleMonPanel schedulePanel;
	
	private int x;
	private int y;
	/**
	 * Normal frame size; tiling, the resize checks and double-click maximize all compare against
	 * these two values.
	 */
	private int winWidth = 400;
	private int winHeight = 240;
	private int hGap = 25;
	private int vGap = 25;
	
	/**
	 * IDs of currently connected users; its size is the count plotted on the user graph.
	 */
	private Vector userIDList;
	private boolean isUserConnected = false;
	/**
	 * Shared by all three resize listeners and maximizeMemoryMonitoring, so it holds whichever
	 * factor was computed last.
	 */
	private int eFactor;
	
	/**
	 * Stays null until connectToProxy or setProxy succeeds; every start/stop method checks it
	 * first.
	 */
	MasterProxy proxy;
	
	RDMainFrame rootframe;
	
	/**
	 * Tab titles, indexed 0 memory, 1 connected users, 2 connection pool, 3 files in service, 4
	 * scheduling; propNames and imgNames use the same indices, and each frame's name is set from
	 * this array.
	 */
	private String monNames[] = {
			resource.getString("MoniteringMenuPanel_01_memory"),
			resource.getString("MoniteringMenuPanel_02_conuser"),
			resource.getString("MoniteringMenuPanel_03_conn"),
			resource.getString("MoniteringMenuPanel_04_servicefile"),
			resource.getString("MoniteringMenuPanel_05_scheduling"),
	};
	
	/**
	 * Internal frame titles, parallel to monNames; equals(String, String) pairs entry i here with
	 * entry i there.
	 */
	private String propNames[] = {
			resource.getString("MoniteringMenuPanel_06_memory"),
			resource.getString("MoniteringMenuPanel_07_conuser"),
			resource.getString("MoniteringMenuPanel_08_conn"),
			resource.getString("MoniteringMenuPanel_09_servicefile"),
			resource.getString("MoniteringMenuPanel_10_scheduling")
	};

	private String imgNames[] = {
			"monitoring/memorymonitoring.gif", 
			"monitoring/conuser.gif",
			"monitoring/connection.gif",
			"monitoring/servicefile.gif",
			"monitoring/report.gif" }; 

	
	private JTabbedPane tabbedPane;
	/**
	 * Graph updater for the connected-user graph; null whenever that monitoring is not running,
	 * which is how startUserStatusMonitoring decides whether to create one.
	 */
	GraphThread data;
	/**
	 * Graph updater for the connection pool frame; handled like data above.
	 */
	ConGraphThread conData;
	private MonitoringCanvasPopup popup;
	/**
	 * Holds the scroll pane with the desktop; it is the single component moved between tabs.
	 */
	private JPanel dbPanel;
	
	/**
	 * Active flags for the five monitors; updateTabbedPane and the tile/cascade methods read them
	 * to decide which tabs and frames to show.
	 */
	private boolean memoryMonActive = false;
	private boolean userMonActive = false;
	private boolean conMonActive = false;
	private boolean serFileMonActive = false;
	private boolean scheMonActive = false;
	
	/**
	 * Construction options shared by all five frames: they cannot be dragged to a new size, so
	 * size changes come only from maximize and restore.
	 */
	private boolean resizable = false;	
	private boolean closable = true;
	private boolean maximizable = true;	
	private boolean iconifiable = true;
	
	private RDFrameListener internalFrameListener = null;
	
	
	/**
	 * Order matters: frames and their canvases must exist before setTabbedPane adds them to the
	 * desktop, and tileInternalFrames then places them. All active flags are false here, so no
	 * frame is made visible yet.
	 */
	public MonitoringMenuPanel(RDMainFrame rootframe, MonitoringMenu mMenu) {
		this.rootframe = rootframe;
		setLayout(new BorderLayout());		
		userIDList = new Vector();
		
		internalFrameListener = new RDFrameListener(mMenu);
		
		memMonProp = new JInternalFrame(
				propNames[0], 
				resizable,
				closable,
				maximizable,
				iconifiable); 		
		memMonProp.setFrameIcon(resource.getIcon(imgNames[0]));
		memMonProp.setName(monNames[0]);
		
		conUserMonProp = new JInternalFrame(
				propNames[1], 
				resizable,
				closable,
				maximizable,
				iconifiable);		
		conUserMonProp.setFrameIcon(resource.getIcon(imgNames[1]));
		conUserMonProp.setFont(resource.getFont());
		conUserMonProp.setName(monNames[1]);
		
		conMonitoring = new ConMonitoringFrame(
				propNames[2], 
				resizable,
				closable,
				maximizable,
				iconifiable,
				monNames[2],
				resource.getString("ConnectionMonCanvas_01_labelNoOfCurUser"),
				resource.getString("ConnectionMonCanvas_03_person"),
				resource.getString("ConnectionMonCanvas_04_ones"),
				resource.getString("ConnectionMonCanvas_05_tens"));				
		conMonitoring.setFrameIcon(resource.getIcon(imgNames[2]));
		conMonitoring.setFont(resource.getFont());		
		conMonitoring.setName(monNames[2]);
		
		filesInServiceMonProp = new JInternalFrame(
				propNames[3],
				resizable,
				closable,
				maximizable,
				iconifiable); 		
		filesInServiceMonProp.setFrameIcon(resource.getIcon(imgNames[3]));
		filesInServiceMonProp.setFont(resource.getFont());
		filesInServiceMonProp.setName(monNames[3]);
		
		scheduleMonProp = new JInternalFrame(
				propNames[4], 
				resizable,
				closable,
				maximizable,
				iconifiable); 			
		scheduleMonProp.setFrameIcon(resource.getIcon(imgNames[4]));
		scheduleMonProp.setFont(resource.getFont());
		scheduleMonProp.setName(monNames[4]);
		
		mCanvas = new MemoryMonCanvas();	
		
		// Must run before cPanel adds userGraph, which would otherwise be null.
		setUserGraph();
		
		cPanel = new JPanel(new BorderLayout());
		cPanel.setBorder(BorderFactory.createEtchedBorder());

		cPanel.add(userGraph, BorderLayout.CENTER);		
		
		fsPanel = new FilesInServiceMonPanel(monNames[3]);
		schedulePanel = new ScheduleMonPanel(monNames[4]);	
		
		
		//================================================================================
		// Component Resized				
		memMonProp.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// At the normal height the factor resets to 1; any other height, such as after
				// maximizing, is scaled by getEnlargementFactor.
				if (memMonProp.getHeight() == winHeight) {
					eFactor = 1;
					mCanvas.setEnlargeFactor(eFactor);					
				} else {
					eFactor = getEnlargementFactor(winHeight,memMonProp.getWidth(),memMonProp.getHeight());					
					mCanvas.setEnlargeFactor(eFactor);					
				}
			}			
		});
		
		conMonitoring.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (conMonitoring.getHeight() == winHeight) {
					eFactor = 1;
					conMonitoring.setEnlargementFactor(eFactor);					
				} else {
					eFactor = getEnlargementFactor(winHeight,conMonitoring.getWidth(),conMonitoring.getHeight());
					conMonitoring.setEnlargementFactor(eFactor);					
				}
			}			
		});
		
		
		conUserMonProp.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (conUserMonProp.getHeight() == winHeight) {
					eFactor = 1;
					userGraph.setEnlargementFactor(eFactor);					
				} else {
					eFactor = getEnlargementFactor(winHeight,conUserMonProp.getWidth(),conUserMonProp.getHeight());					
					userGraph.setEnlargementFactor(eFactor);					
				}
			}			
		});
		//================================================================================
		
		
		//================================================================================
		// Internal Frame Listener
		memMonProp.addInternalFrameListener(internalFrameListener);
		conUserMonProp.addInternalFrameListener(internalFrameListener);
		conMonitoring.addInternalFrameListener(internalFrameListener);
		filesInServiceMonProp.addInternalFrameListener(internalFrameListener);
		//================================================================================
		
		memMonProp.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		conUserMonProp.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		conMonitoring.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		filesInServiceMonProp.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		
		memMonProp.getContentPane().add(mCanvas);
		conUserMonProp.getContentPane().add(cPanel);
		filesInServiceMonProp.getContentPane().add(fsPanel);
		scheduleMonProp.getContentPane().add(schedulePanel);
		
		tabbedPane = new JTabbedPane();
		
		ImprovedTabbedPaneUI ui = new ImprovedTabbedPaneUI();
		tabbedPane.setUI(ui);
                
		// Builds the desktop and dbPanel; the tabbed pane starts empty and tabs are added only by
		// addTab.
		setTabbedPane(tabbedPane, monNames[0]);
		
		add(tabbedPane, BorderLayout.CENTER);
		
		tileInternalFrames();
		
		if (debug) System.out.println("=> m2soft.rdsystem.manager4.menu.submenu.MonitoringMenuPanel loaded..");
	}
	
	/**
	 * Integer division of height by the normal height, plus one when the quotient is positive.
	 * Example with winHeight 240: height 480 gives 2 and returns 3; height 300 gives 1 and returns
	 * 2; height 200 gives 0 and returns 1. Width is only printed.
	 */
	public int getEnlargementFactor(int winHeight, int width, int height) {
		if (debug) {
			System.out.println("MonitoringMenuPanel: Component Resized: getEnlargeFactor()");
			System.out.println("MonitoringMenuPanel: Component Resized: Width; "+width);		
			System.out.println("MonitoringMenuPanel: Component Resized: Height; "+height);
			System.out.println();
		}
		
		int factor = height / winHeight;
		
		if (factor > 0) {
			return factor + 1;
		}
		return 1;		
	}
	
	public void setUserGraph() {
		userGraph = new DiscreteGraph(monNames[1], resource.getString("ConUserMonCanvas_01_labelNoOfCurUser"),
				resource.getString("ConUserMonCanvas_02_person"), resource.getString("ConUserMonCanvas_03_ones"), resource.getString("ConUserMonCanvas_04_tens"));
	}
	
    /**
     * Takes the proxy from the current login only when a login exists and reports success;
     * otherwise the previous proxy is left as it was.
     */
    public void connectToProxy() {
    	
    	try {
    		Login current = rootframe.getCurrentLogin();
    		if (current != null && current.isLoginOk()) {			
    			this.proxy = current.getMasterProxy();
    		}
    		
    	} catch (NullPointerException ne) {
    		ne.printStackTrace();
    		DebugPrint.print("Unable to addMemoryListener()...");
    		DebugPrint.print("Error reported: "+ne.toString());    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    
	public void setProxy(MasterProxy proxy) {		
		this.proxy = proxy;		
	}
	
	/**
	 * Ends both graph threads but leaves proxy listeners and active flags unchanged.
	 */
	public void stopThread() {
		stopConUserMonThread();
		stopConnectionPoolMonThread();
	}
	
	public MasterProxy getProxy() {
		return this.proxy;
	}
	
	/**
	 * True as soon as a proxy is held; it does not check whether that proxy still reaches the
	 * server.
	 */
	public boolean isConnected() {
		if (proxy != null) {
			return true;
		} else {
			return false;
		}		
	}
		
	/**
	 * True only when the tab title and the frame title belong to the same monitor, that is
	 * monNames[i] and propNames[i] for one index i; any mixed pair or unknown title gives false.
	 */
	public boolean equals(String tab, String internalFrameTitle) {
		if (tab.equals(resource.getString("MoniteringMenuPanel_01_memory")) 
				&& internalFrameTitle.equals(resource.getString("MoniteringMenuPanel_06_memory")))
			return true;
		else if (tab.equals(resource.getString("MoniteringMenuPanel_02_conuser")) 
				&& internalFrameTitle.equals(resource.getString("MoniteringMenuPanel_07_conuser")))
			return true;		
		else if (tab.equals(resource.getString("MoniteringMenuPanel_03_conn"))
				&& internalFrameTitle.equals(resource.getString("MoniteringMenuPanel_08_conn")))
			return true;		
		else if (tab.equals(resource.getString("MoniteringMenuPanel_04_servicefile"))
				&& internalFrameTitle.equals(resource.getString("MoniteringMenuPanel_09_servicefile")))
			return true;		
		else if (tab.equals(resource.getString("MoniteringMenuPanel_05_scheduling")) 
				&& internalFrameTitle.equals(resource.getString("MoniteringMenuPanel_10_scheduling")))
			return true;		
		else 
			return false;
	}
	
	/**
	 * A null proxy is turned into an exception so the flag and tab stay unchanged; the flag is set
	 * only after both proxy calls return.
	 */
	public void startMemoryMonitoring() {
		try {
			
			if (proxy == null) throw new Exception();
			
			proxy.addMemoryListener(this);
			proxy.startMemoryMonitoring();
			memoryMonActive = true;
			
			updateTabbedPane(monNames[0]);			
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: startMemoryMonitoring():");
			e.printStackTrace();
		}		
	}
	
	/**
	 * Recomputes the canvas factor from the frame's current size before maximizing it; the catch
	 * reports a missing proxy as a call made before startMemoryMonitoring.
	 */
	public void maximizeMemoryMonitoring() {
		try {
			if (proxy == null) throw new Exception();
			
			eFactor = getEnlargementFactor(winHeight,memMonProp.getWidth(),memMonProp.getHeight());			
			mCanvas.setEnlargeFactor(eFactor);
			memMonProp.setMaximum(true);
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: maximizeMemoryMonitoring(): " +
					"startMemoryMonitoring method has to be called before calling this method.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Without a proxy it returns silently, so the active flag and the tab stay as they were.
	 */
	public void stopMemoryMonitoring() {
		try {			
			if (proxy == null) return;
			
			proxy.removeMemoryListener(this);
			proxy.stopMemoryMonitoring();
			memoryMonActive = false;
			
			updateTabbedPane(monNames[0]);
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: stopMemoryMonitoring():");
			e.printStackTrace();
		}
	}
	
	/**
	 * The graph thread is created before the proxy check, so it starts even when the proxy is null
	 * and the method then fails.
	 */
	public void startUserStatusMonitoring() {
		try {
			
			if (data == null) {
				startConUserMonThread();
			}
			
			if (proxy == null) throw new Exception();
			
			
			proxy.addUserStatusListener(this);
			proxy.startUserStatusMonitoring();
			userMonActive = true;		
			
			updateTabbedPane(monNames[1]);
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: startUserStatusMonitoring():");
			e.printStackTrace();
		}
	}
	
	public void stopUserStatusMonitoring() {
		try {
			
			// Stops the graph thread before touching the proxy, so the thread ends even without a
			// proxy.
			if (data != null  &&  data.isRunning()) {
				stopConUserMonThread();
			}
			
			if (proxy == null) return;
			
			proxy.removeUserStatusListener(this);
			proxy.stopUserStatusMonitoring();
			userMonActive = false;
			
			updateTabbedPane(monNames[1]);
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: stopUserStatusMonitoring():");
			e.printStackTrace();
		}
	}	
	
	/**
	 * Same order as startUserStatusMonitoring: the pool graph thread starts first, then the proxy
	 * registration. Failures here are printed without a stack trace.
	 */
	public void startConnectionPoolMonitoring() {
		try {
			
			if (conData == null) {
				startConnectionPoolMonThread();
			}
			
			if (proxy == null) throw new Exception();
			
			proxy.addConnectionPoolListener(this);
			proxy.startConnectionPoolMonitoring();
			conMonActive = true;		
			
			updateTabbedPane(monNames[2]);
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: startConnectionPoolMonitoring():");			
		}
	}
	
	public void stopConnectionPoolMonitoring() {
		try {
			
			if (conData != null  &&  conData.isRunning()) {
				stopConnectionPoolMonThread();
			}
			
			if (proxy == null) return;
			
			proxy.removeConnectionPoolListener(this);
			proxy.stopConnectionPoolMonitoring();
			conMonActive = false;
			
			updateTabbedPane(monNames[2]);
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: stopConnectionPoolMonitoring():");
			e.printStackTrace();
		}
	}
	
	/**
	 * Files-in-service uses the same user status events as the connected-user monitor; connected
	 * and disconnected use the two active flags to decide which display gets each event.
	 */
	public void startSerFileMonitoring() {
		try {
			if (proxy == null) throw new Exception();
			
			proxy.addUserStatusListener(this);
			proxy.startUserStatusMonitoring();
			serFileMonActive = true;
			
			updateTabbedPane(monNames[3]);
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: startSerFileMonitoring():");			
		}
	}
	
	public void stopSerFileMonitoring() {
		try {
			if (proxy == null) return;
			
			proxy.removeUserStatusListener(this);
			proxy.stopUserStatusMonitoring();
			serFileMonActive = false;
			
			updateTabbedPane(monNames[3]);
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: stopSerFileMonitoring(): Error reported: connectToProxy() hasn't benn called yet.");			
			e.printStackTrace();
		}
	}

	/**
	 * Registers for schedule events; the catch message reports a null proxy as connectToProxy not
	 * having been called.
	 */
	public void startScheduleStatusMonitoring() {
		try {
			if (proxy == null) throw new Exception();
			
			proxy.addScheduleStatusListener(this);
			proxy.startScheduleStatusMonitoring();
			scheMonActive = true;
			
			updateTabbedPane(monNames[4]);			
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: startScheduleStatusMonitoring(): Error reported: connectToProxy() hasn't benn called yet.");			
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops the server-side schedule monitoring and hides the tab; the listener registration is
	 * left in place.
	 */
	public void stopScheduleStatusMonitoring() {
		try {
			
			if (proxy == null) return;	
		
			proxy.stopScheduleStatusMonitoring();
			scheMonActive = false;
			
			updateTabbedPane(monNames[4]);
			
		} catch (Exception e) {
			System.out.println("MonitoringMenuPanel: stopScheduleStatusMonitoring(): Error reported: connectToProxy() hasn't benn called yet.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call creates and starts a new thread bound to userGraph, replacing any reference held
	 * in data.
	 */
	public void startConUserMonThread() {
		try {
			data = new GraphThread(userGraph);
			data.start();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Signals the thread to stop and drops the reference, so the next start creates a fresh
	 * thread.
	 */
	public void stopConUserMonThread() {
		try {
			if (data != null) {
				data.setRunning(false);
				data = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startConnectionPoolMonThread() {
		try {
			conData = new ConGraphThread(conMonitoring);
			conData.start();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Same stop-and-forget pattern as stopConUserMonThread, for the connection pool thread.
	 */
	public void stopConnectionPoolMonThread() {
		try {
			if (conData != null) {
				conData.setRunning(false);
				conData = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		
		if (src == null) {
			return;
		}
		
		String command = null;
		if (src instanceof JButton) {			
			command = ((JButton)src).getActionCommand();
		}
		if (command == null) {
			command = "";
		}		
	}

	/**
	 * Creates the desktop with all five frames, the right-click popup and a background image,
	 * wraps it in dbPanel, and attaches the change and double-click listeners to the tabbed pane.
	 */
	public void setTabbedPane(JTabbedPane tabbedPane, String name) {
		
		screen = new JDesktopPane();		
		screen.setBackground(new Color(225,243,253));				
		
		screen.add(conUserMonProp);
		screen.add(memMonProp);
		screen.add(conMonitoring);
		screen.add(filesInServiceMonProp);	
		screen.add(scheduleMonProp);
		
		popup = new MonitoringCanvasPopup(this);
		screen.addMouseListener(this);		
		screen.add(popup);
		ImageIcon icon = resource.getIcon("rdserver40.jpg");
		JLabel l = new JLabel(icon);
		l.setBounds(0,0, icon.getIconWidth(), icon.getIconHeight());
		// The image label goes on the lowest possible layer, so every internal frame is drawn
		// above it.
		screen.add(l, new Integer(Integer.MIN_VALUE));
		
		try {
			tabbedPane.addChangeListener(this);
			
			dbPanel = new JPanel(new BorderLayout());
			dbPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			
			js = new JScrollPane(screen);
			JViewport viewport = new JViewport();
			viewport.setView(screen);
			js.setViewport(viewport);
			// Preferred size of the desktop; the scroll pane shows scrollbars when the visible
			// area is smaller.
			screen.setPreferredSize(new Dimension(800, 460));
			
			dbPanel.add(js, BorderLayout.CENTER);
			
		} catch (Exception e) {
			System.out.println("Error reported: ");
			e.printStackTrace();
		}
		
		tabbedPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					// A double click on a tab toggles maximize on the matching frame; the user
					// graph and connection frame also receive the returned factor.
					if (e.getClickCount() ==2) {
						JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
						String SelectedTab;
						if(tabbedPane.getSelectedIndex()>=0){
							SelectedTab = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
						} else {
							SelectedTab = "";
						}
						
						int factor = 0;
						if (SelectedTab.equals(monNames[0])) {
							factor =setMaximum(memMonProp);
						} else if (SelectedTab.equals(monNames[1])) {
							factor = setMaximum(conUserMonProp);
							userGraph.setEnlargementFactor(factor);
						} else if (SelectedTab.equals(monNames[2])) {
							factor = setMaximum(conMonitoring);
							conMonitoring.setEnlargementFactor(factor);
						} else if (SelectedTab.equals(monNames[3])) {
							factor =setMaximum(filesInServiceMonProp);
						} else if (SelectedTab.equals(monNames[4])) {
							factor = setMaximum(scheduleMonProp);							
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			// Uses the width to tell normal from maximized: at the normal width it maximizes and
			// returns 1, otherwise it restores and returns 2; a vetoed change is printed and 0 is
			// returned.
			public int setMaximum(JInternalFrame frame) {
				try {
					int enlargeFactor = 0;
					if (frame.getWidth() == winWidth) {
						frame.setMaximum(true);
						enlargeFactor = 1;
					} else {
						frame.setMaximum(false);
						enlargeFactor = 2;
					}
					return enlargeFactor;
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return 0;
			}
		});
	}
	
	/**
	 * Reads the active flag of the named monitor and adds or removes its tab to match; an unknown
	 * target changes nothing.
	 */
	public void updateTabbedPane(String target) {
		if (debug) {
			System.out.println("---------------------------------------------------");
			System.out.println("Before The Update.");				
			System.out.println("Target: <"+target+">");
			for (int i = 0; i < tabbedPane.getTabCount(); i++) {			
				System.out.println(i+": Title: "+tabbedPane.getTitleAt(i)+": Cmp: "+tabbedPane.getComponentAt(i));
			}
			System.out.println("---------------------------------------------------");
		}
		if (target.equals(monNames[0])) {
			if (memoryMonActive) {
				addTab(monNames[0],imgNames[0]);
			} else {				
				removeTab(monNames[0]);
			}			
		} else if (target.equals(monNames[1])) {
			if (userMonActive) {
				addTab(monNames[1],imgNames[1]);
			} else {
				removeTab(monNames[1]);
			}
		} else if (target.equals(monNames[2])) {
			if (conMonActive) {
				addTab(monNames[2],imgNames[2]);
			} else {			
				removeTab(monNames[2]);
			}
		} else if (target.equals(monNames[3])) {
			if (serFileMonActive) {
				addTab(monNames[3],imgNames[3]);
			} else {
				removeTab(monNames[3]);
			}
		} else if (target.equals(monNames[4])) {
			if (scheMonActive) {
				addTab(monNames[4],imgNames[4]);
			} else {
				removeTab(monNames[4]);
			}
		}
		if (debug) {
			System.out.println("---------------------------------------------------");
			System.out.println("After The Update.");				
			System.out.println("Target: <"+target+">");
			for (int i = 0; i < tabbedPane.getTabCount(); i++) {			
				System.out.println(i+": Title: "+tabbedPane.getTitleAt(i)+": Cmp: "+tabbedPane.getComponentAt(i));
			}
			System.out.println("---------------------------------------------------");
		}
	}
	
	/**
	 * The first tab added gets dbPanel; later tabs are added with a null component, because
	 * dbPanel can sit in only one tab. An existing title is never added twice, though its frame is
	 * still made visible.
	 */
	public synchronized void addTab(String tab, String image) {
		try {
			if (debug) System.out.println(">> add tab: "+tab);			
			
			setVisible(tab, true);

			if (!isContained(tab) && getComponent() != null) {
				tabbedPane.addTab(tab, resource.getIcon(image), null);
			} else if (!isContained(tab) && getComponent() == null) {
				tabbedPane.addTab(tab, resource.getIcon(image), dbPanel);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * If the tab being removed holds dbPanel and another tab follows it, dbPanel is handed to the
	 * next tab instead of calling removeTabAt; otherwise the tab is removed directly. Example:
	 * tabs [Memory(dbPanel), Users(null)], removing Memory gives i 0 and pIndex 0, so dbPanel goes
	 * to tab 1.
	 */
	public void removeTab(String tab) {
		try {
			if (debug) System.out.println("<< remove tab: "+tab);
			 
			setVisible(tab, false);
			
			JPanel p = getComponent();
			
			int pIndex = getComponentTabIndex();
			for (int i = 0; i < tabbedPane.getTabCount(); i++) {				
				if (tabbedPane.getTitleAt(i).equals(tab)) {
					if (i < tabbedPane.getTabCount() - 1 && (i == pIndex)) { 					
							tabbedPane.setComponentAt(i + 1, p);						
							break;
					} else {
						tabbedPane.removeTabAt(i);	
						break;
					}					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the frame through equals(tab, frameTitle) and shows or hides it; a tab name with no
	 * match changes nothing.
	 */
	public void setVisible(String tab, boolean b) {
		try {
			if (equals(tab, memMonProp.getTitle())) { 				
				memMonProp.setVisible(b);
			} else if (equals(tab, conUserMonProp.getTitle())) {
				conUserMonProp.setVisible(b);
			} else if (equals(tab, conMonitoring.getTitle())) {				
				conMonitoring.setVisible(b);						
			} else if (equals(tab, filesInServiceMonProp.getTitle())) {
				filesInServiceMonProp.setVisible(b);
			} else if (equals(tab, scheduleMonProp.getTitle())) {
				scheduleMonProp.setVisible(b);
			}
			
		} catch (ClassCastException ce) {
			if (debug) ce.printStackTrace();
		}
	}
		
	/**
	 * Scans all tabs and returns true if any title matches exactly.
	 */
	public boolean isContained(String str) {
		boolean isContained = false;
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getTitleAt(i).equals(str)) {
				isContained = true;
			} 
		}
		return isContained;
	}
	
	/**
	 * Returns the first tab component that is not null, which is dbPanel when a tab holds it, or
	 * null when no tab does.
	 */
	public JPanel getComponent() {
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getComponentAt(i) != null) {
				JPanel p = (JPanel) tabbedPane.getComponentAt(i);					
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Index of the tab holding dbPanel, or -1 when there is none; removeTab compares this with the
	 * tab being removed.
	 */
	public int getComponentTabIndex() {
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getComponentAt(i) != null) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Keeps the desktop in step with the tabs: selecting a tab selects the matching internal
	 * frame. A vetoed selection is caught and printed.
	 */
	public void stateChanged(ChangeEvent event) {		
		try {			
			
			String SelectedTab;
			if(tabbedPane.getSelectedIndex()>=0){
				SelectedTab = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());		
			} else {
				SelectedTab = "";
			}			
			if (SelectedTab.equals(monNames[0])) {
				memMonProp.setSelected(true);
			} else if (SelectedTab.equals(monNames[1])) {
				conUserMonProp.setSelected(true);
			} else if (SelectedTab.equals(monNames[2])) {
				conMonitoring.setSelected(true);
			} else if (SelectedTab.equals(monNames[3])) {
				filesInServiceMonProp.setSelected(true);
			} else if (SelectedTab.equals(monNames[4])) {
				scheduleMonProp.setSelected(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards each memory sample straight to the memory canvas.
	 */
	public void memory(MemoryEvent event) {
		mCanvas.setEventList(event);
	}  
	
	public void connected(UserStatusEvent event) {		
		
		// With only user monitoring on, an event with an empty id is ignored. With file monitoring
		// on, an empty id clears the files panel, and any other id updates the active displays.
		// When neither flag is set the event changes nothing.
		if (userMonActive && serFileMonActive == false) {
			if (event.getProperties().getProperty("id").equals("")) {
				
			} else {
				addUser(event, System.currentTimeMillis());					
			}
			
		} else if (serFileMonActive && userMonActive == false) {
			
			if (event.getProperties().getProperty("id").equals("")) {
				fsPanel.initData();				
			} else {
				fsPanel.setData(
						event.getProperties().getProperty("id"), 
						event.getProperties().getProperty("file"),
						event.getProperties().getProperty("ip"), 
						event.getProperties().getProperty("now"));
			}
			
		} else if (serFileMonActive && userMonActive) {
			if (event.getProperties().getProperty("id").equals("")) {
				fsPanel.initData();								
			} else {
				addUser(event, System.currentTimeMillis());				
				fsPanel.setData(
						event.getProperties().getProperty("id"), 
						event.getProperties().getProperty("file"),
						event.getProperties().getProperty("ip"), 
						event.getProperties().getProperty("now"));
			}			
		}
		
		if (debug) {
			Properties prop = event.getProperties();			
			System.out.println("/******************* connected *******************");
			
			System.out.println("time="+event.getTimeStamp());
			Enumeration e = prop.propertyNames();
			while(e.hasMoreElements()) {
				String cur = e.nextElement().toString();
				System.out.println(cur+"="+prop.getProperty(cur));
			}
			System.out.println("/*************************************************");
		}
	}
	
	public void disconnected(UserStatusEvent event) {

		// Follows the same flag cases as connected, but with no special handling for an empty id.
		if (userMonActive && serFileMonActive == false) {
			removeUser(event, System.currentTimeMillis());
			
		} else if (serFileMonActive && userMonActive == false) {
			fsPanel.removeData(
					event.getProperties().getProperty("id"), 
					event.getProperties().getProperty("file"),
					event.getProperties().getProperty("ip"));
			
		} else if (serFileMonActive && userMonActive) {
			removeUser(event, System.currentTimeMillis());
			fsPanel.removeData(
					event.getProperties().getProperty("id"), 
					event.getProperties().getProperty("file"),
					event.getProperties().getProperty("ip"));			 
		}

		if (debug) {
			Properties prop = event.getProperties();			
			System.out.println("/***************** disconnected ******************");
			
			System.out.println("time="+event.getTimeStamp());
			Enumeration e = prop.propertyNames();
			while(e.hasMoreElements()) {
				String cur = e.nextElement().toString();
				System.out.println(cur+"="+prop.getProperty(cur));
			}
			System.out.println("/*************************************************");
		}		
	}
		
	/**
	 * Adds the id only if it is not listed yet, so repeated connect events for one id do not raise
	 * the count. Example: with [a, b] listed, adding c plots 3. Events whose file property is
	 * ServerSideExport are plotted in yellow.
	 */
	public void addUser(UserStatusEvent event, long current) {		
		
		String userID = event.getProperties().getProperty("id");
		String userOption = event.getProperties().getProperty("file");
		
		if (isIncluded(userID) == false) {
			userIDList.addElement(userID);
			
			int numOfUsers = userIDList.size();
			isUserConnected = true;
			
			if (userOption != null && userOption.equals("ServerSideExport")) {
				userGraph.setData(
						numOfUsers, current, 
						isUserConnected, Color.yellow);
			} else { 
				userGraph.setData(numOfUsers, current, isUserConnected);
			}
			
			userGraph.updateGraph();
		}
	}
	
	/**
	 * Only an id already in the list is removed and replotted; unknown ids are ignored. The new,
	 * lower count is plotted with isUserConnected false.
	 */
	public void removeUser(UserStatusEvent event, long current) {
		
		String userID = event.getProperties().getProperty("id");
		String userOption = event.getProperties().getProperty("file");		
		
		if (isIncluded(userID) == true) {
			userIDList.removeElement(userID);
			
			int numOfUsers = userIDList.size();
			isUserConnected = false;
			
			if (userOption != null && userOption.equals("ServerSideExport")) {
				userGraph.setData(
						numOfUsers, current, 
						isUserConnected, Color.yellow);
			} else { 
				userGraph.setData(numOfUsers, current, isUserConnected);
			}
			
			userGraph.updateGraph();	
		}		
	}
	
	/**
	 * Linear scan using equals on each stored id.
	 */
	public boolean isIncluded(String id) {		
		for (int i = 0; i < userIDList.size(); i++) {
			if (userIDList.elementAt(i).equals(id))
				return true;
		}		
		return false;
	}
	
	/**
	 * Every lease is recorded with the local receive time, not the event's own timestamp.
	 */
	public void leased(ConnectionPoolEvent event) {		
		increaseConnections(event, System.currentTimeMillis());
		if (debug) {
			System.out.println("-----------------------------------");
			System.out.println(">>leased(ConnectionPoolEvent event)");
			System.out.println("-----------------------------------");
			System.out.println(">>Max Connections: "+event.getMaxConnections());
			System.out.println(">>Connections In Use: "+event.getConnectionsInUse());
			System.out.println("-----------------------------------");
		}
	}
	
	public void released(ConnectionPoolEvent event) {
		decreaseConnections(event, System.currentTimeMillis());
		if (debug) {
			System.out.println("-----------------------------------");
			System.out.println(">>released(ConnectionPoolEvent event)");
			System.out.println("-----------------------------------");
			System.out.println(">>Max Connections: "+event.getMaxConnections());
			System.out.println(">>Connections In Use: "+event.getConnectionsInUse());
			System.out.println("-----------------------------------");
		}
	}
	
	/**
	 * Records a leased pool connection in the connection graph and
	 * updates the label showing the pool's maximum connections.
	 */
	public void increaseConnections(ConnectionPoolEvent event, long eventTime) {
		
		int connsInUse = event.getConnectionsInUse();
		int maxConns = event.getMaxConnections();
		String serviceName = event.getServiceName();
		
		conMonitoring.setData(serviceName, connsInUse, eventTime, true);	
		// A maximum of -1 leaves the label empty and passes false as the last argument; an empty
		// service name then becomes the WAS pool label.
		if (maxConns == -1) {			
			if (serviceName == null || serviceName.equals("")) {
				serviceName = "WAS Conn. Pool";							
			}
			conMonitoring.setExtraInfo(serviceName, "maxConns", "", 220, 27, false);
		} else {
			// With a real maximum the label reads the resource text plus the count, for example
			// "<label> (20)"; an unnamed service gets the RD pool name and a different resource
			// key.
			String maxConStr = "";
			if (serviceName == null || serviceName.equals("")) {
				maxConStr = resource.getString("ConnectionMonCanvas_021_labelMaxConns");
				serviceName = "RD Conn. Pool";				
			} else {
				maxConStr = resource.getString("ConnectionMonCanvas_02_labelMaxConns");
			}
			conMonitoring.setExtraInfo(serviceName, "maxConns", maxConStr+" ("+maxConns+")", 220, 27, true);
		}
	}
	
	/**
	 * Records a released pool connection in the connection graph
	 * and redraws the graph of that service.
	 */
	public void decreaseConnections(ConnectionPoolEvent event, long eventTime) {
		
		int connsInUse = event.getConnectionsInUse();
		String serviceName = event.getServiceName();		
		conMonitoring.setData(serviceName, connsInUse, eventTime, false);
		// A release also redraws the graph of that service.
		conMonitoring.updateGraph(serviceName);
	}

	public void scheduleStarted(ScheduleStatusEvent event) {
		
		if (debug) {
			System.out.println("---------------------------");
			System.out.println(">>Schedule started: "+event);
			System.out.println("---------------------------");
		}
		
		try {
			// The schedule panel handles the event; any failure there is printed rather than
			// passed back to the caller.
			schedulePanel.scheduleStarted(event);
		} catch (Exception e) {
			System.out.println("Error reported: MonitoringMenuPanel: 390");
			e.printStackTrace();		
		}	
	}
	
	
	/**
	 * Stop events are only printed; the schedule panel is not told.
	 */
	public void scheduleStopped(ScheduleStatusEvent event) {
		System.out.println(">>Schedule stopped: "+event);
	}
		
	/**
	 * Places the frames diagonally from (5,5), stepping 25 in both directions: schedule at (5,5)
	 * with double height 480, files (30,30), memory (55,55), connection (80,80), users (105,105).
	 * Only active frames are shown; inactive ones keep their current visibility.
	 */
	public void cascadeInternalFrames() {
		try {
			// Cascade
			x = 5;
			y = 5;
			
			scheduleMonProp.setBounds(x, y, winWidth, winHeight*2);
			if (scheMonActive) scheduleMonProp.setVisible(true);

			x += hGap;
			y += vGap;
			filesInServiceMonProp.setBounds(x, y, winWidth, winHeight);
			if (serFileMonActive) filesInServiceMonProp.setVisible(true);
			
			x += hGap;
			y += vGap; 
			memMonProp.setBounds(x, y, winWidth, winHeight);
			if (memoryMonActive) memMonProp.setVisible(true);			
			
			x += hGap;
			y += vGap;
			conMonitoring.setBounds(x, y, winWidth, winHeight);
			if (conMonActive) conMonitoring.setVisible(true);			
			
			x += hGap;
			y += vGap;
			conUserMonProp.setBounds(x, y, winWidth, winHeight);
			if (userMonActive) conUserMonProp.setVisible(true);
			
			// Selecting in this order leaves the connected-user frame, the last one placed, as the
			// selected frame.
			scheduleMonProp.setSelected(true);
			filesInServiceMonProp.setSelected(true);
			memMonProp.setSelected(true);
			conMonitoring.setSelected(true);
			conUserMonProp.setSelected(true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lays the frames out in a two-column grid of 400 by 240: users (0,0), memory (400,0),
	 * connection (0,240), files (400,240), and schedule at (0,480) with double height. Only active
	 * frames are made visible.
	 */
	public void tileInternalFrames() {
		
		try {			
			// Tile
			x = 0;
			y = 0;			
			conUserMonProp.setBounds(x, y, winWidth, winHeight);
			if (userMonActive) conUserMonProp.setVisible(true);
			
			x = winWidth;
			y = 0;	
			memMonProp.setBounds(x, y, winWidth, winHeight);
			if (memoryMonActive) memMonProp.setVisible(true);
			
			x = 0;
			y = winHeight;
			conMonitoring.setBounds(x, y, winWidth, winHeight);
			if (conMonActive) conMonitoring.setVisible(true);
			
			x = winWidth;
			y = winHeight;
			filesInServiceMonProp.setBounds(x, y, winWidth, winHeight);
			if (serFileMonActive) filesInServiceMonProp.setVisible(true);
			
			x = 0;
			y = winHeight*2;
			scheduleMonProp.setBounds(x, y, winWidth, winHeight*2);
			if (scheMonActive) scheduleMonProp.setVisible(true);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the array itself, so callers share it with this panel.
	 */
	public String[] getMonNames() {
		if (monNames != null) {
			return monNames;
		}
		return null;
	}
	
	public void printDebugInfo() {
		System.out.println("---------------------------------------------------");
		System.out.println("printDebugInfo()");					
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {			
			System.out.println(i+": Title: "+tabbedPane.getTitleAt(i)+": Cmp: "+tabbedPane.getComponentAt(i));
		}		
		System.out.println("---------------------------------------------------");
	}
	
	public void mouseClicked(MouseEvent event) {		
		// A right click anywhere on the desktop opens the popup at the pointer position.
		if (SwingUtilities.isRightMouseButton(event)) {	
			popup.setVisible(true);
			popup.show(screen, event.getX(), event.getY());
		}
	}
	
	public void mousePressed(MouseEvent e) {}	
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}	
}

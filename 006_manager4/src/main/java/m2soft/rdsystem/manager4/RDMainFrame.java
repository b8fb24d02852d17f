/*
 * Builds the RDServer Manager main window. It has a toolbar, a server tree on the left, a
 * card-layout workspace on the right and a timestamped status area below, and it holds a
 * HostManager for the registered servers. main configures the language, fonts and look-and-feel,
 * then init() creates and centres a titled frame. Selecting a server goes through setCurrentLogin,
 * which stops the previous login's monitoring and clears the workspace. Other panels place their
 * views with setJobCard and showJobCard. Menu and toolbar contents switch between standard and
 * lite sets, using beforeVersion to track which set is built.
 */
package m2soft.rdsystem.manager4;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.tree.DefaultTreeModel;

import m2soft.rdsystem.manager4.menu.LogMenu;
import m2soft.rdsystem.manager4.menu.MonitoringMenu;
import m2soft.rdsystem.manager4.resources.DebugPrint;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.manager4.utilcomp.SplashWindow;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * RDServer의 Manager Frame을 생성하는 메인 클래스.
 */
public class RDMainFrame extends JFrame {

    static final long serialVersionUID = 5619414425206939732L;

    ResourceMessages resource = ResourceMessages.getInstance();

    //main panel
    private JPanel        contentPane;
    //menu 메뉴 바
    private RDMenuBar     menubar;
    //tool bar
    private RDToolBar     toolbar;
    //register된 host를 관리한다.
    private HostManager   hostman;
    //메인 화면의 상태 정보를 보여준다.
    public static RDStatus       status;

    //left side tree panel
    private JPanel        treePanel;
    //right side main panel
    private JPanel        mainPanel;

    CardLayout        mainPanelCardLayout;

    JSplitPane        splitPane;
    JSplitPane        splitVPane;

    Component mycom;

    DefaultTreeModel model;

    //main workspace of manager.
    //it is changed according to selection of tree object.
    Login currentLoginServer = null;

    /**
     * When true, errors caught while stopping monitoring are printed. Otherwise they are silently
     * dropped.
     */
    public static boolean debug = false;
    
    private boolean isLiteVersion = false;
    /**
     * Holds "standard" or "lite" once initComponents has run, and is "" before that. setRDToolBar
     * updates it, but setJMenuBar does not. When switching versions, call setJMenuBar before
     * setRDToolBar, or the menu bar will see the version as already switched.
     */
    private String beforeVersion = "";

    /**
     * RDMainFrame 생성자.
     *
     */
    public RDMainFrame() {
    }

    /**
     * Builds a second, fully initialised titled frame. The instance this is called on stays empty.
     * It sizes that frame to 900x700 and centres it. On a 1280x800 screen it is placed at (190,
     * 50).
     */
    public void init() {
        System.out.println("Starting RDManager...");
        SplashWindow.writeMessage("Initializing RDManager...");
        SplashWindow.writeMessage("Initializing RDManager components...");
        RDMainFrame mainFrame = new RDMainFrame("RDServer Manager");

        //main frame의 크기를 조정
        mainFrame.setSize(900, 700);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize  = mainFrame.getSize();

        // getSize returns a copy, so this clamping only affects the position below. On an 800x600
        // screen the frame still measures 900x700 but is placed at (0, 0).
        if ( frameSize.height > screenSize.height ) {
            frameSize.height = screenSize.height;
        }

        if ( frameSize.width > screenSize.width ) {
            frameSize.width = screenSize.width;
        }

        SplashWindow.writeMessage("Setting the location of RDManager...");
        //main frame의 시작 위치를 결정하기 위한 코드
        mainFrame.setLocation( ( screenSize.width - frameSize.width ) / 2,
                ( screenSize.height - frameSize.height ) / 2 );

        mainFrame.setVisible( true );
        SplashWindow.writeMessage("Initializing RDManager completed...");
    }

    public RDMainFrame(String title) {
        init(title);
        // Closing the window stops monitoring and closes the server connection for the current
        // login before the process exits.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
                stopMonitoring(getCurrentLogin());
                System.exit(0);
            }
        });
    }

    private void init(String title) {
    	
        contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        // The relative resource path is resolved against Login's package. loadClass turns a
        // missing class into a NoClassDefFoundError.
        this.setIconImage(Toolkit.getDefaultToolkit ().getImage(loadClass("m2soft.rdsystem.manager4.Login").getResource("resources/images/rwicon.gif")));

        SplashWindow.writeMessage("Setting the rdmanager title...");
        //set the title of managger
        this.setTitle(title);

        //initialize all components
        initComponents();

        // The packed size is later replaced by setSize in init().
        pack();

    }

    public void setEnableToolBarButton(boolean enable) {
        if ( null != toolbar ) {
            toolbar.setEnable(enable);
        }
    }

    public void setEnableDisconnectToolBar() {
        if ( null != toolbar ) {
            toolbar.setEnableDisconnect();
        }
    }
    
    /**
     * While beforeVersion is still "" (during initComponents), only the else branch can run, and
     * it attaches the menu bar to the frame. Later, if the lite flag differs from beforeVersion,
     * the existing bar is emptied and refilled in place. For example, with lite set to true and
     * beforeVersion "standard", the lite menus are added.
     */
    public void setJMenuBar() {
    	if (getIsLiteVersion() == true && !beforeVersion.equals("") && !beforeVersion.equals("lite")) {
    		menubar.removeAll();
    		menubar.addLiteVersionRDMenuBar();
    	} else if (getIsLiteVersion() == false && !beforeVersion.equals("") && !beforeVersion.equals("standard")) {
    		menubar.removeAll();
    		menubar.addRDMenuBar();
    	} else {
    		setJMenuBar(menubar);
    	}
    	menubar.setEnabled(true);
    }

    /**
     * Rebuilds the toolbar only when the lite flag differs from beforeVersion. It always enables
     * the toolbar buttons, even when nothing is rebuilt.
     */
    public void setRDToolBar() {
    	if (getIsLiteVersion() == true && !beforeVersion.equals("") && !beforeVersion.equals("lite")) {
    		toolbar.removeAll();
    		toolbar.addLiteVersionRDToolBar();
    		beforeVersion = "lite";
    	} else if (getIsLiteVersion() == false && !beforeVersion.equals("") && !beforeVersion.equals("standard")){
    		toolbar.removeAll();
    		toolbar.addRDToolBar();
    		beforeVersion = "standard";
    	}
    	setEnableToolBarButton(true);
    }
    
    private void initComponents() {
        //initialize manager for Hosts
		SplashWindow.writeMessage("Loading the list of registered servers...");
		// The host list is loaded from the "hosts" file here, before any UI is built.
		hostman = new HostManager();

		//initialize menu bar
		SplashWindow.writeMessage("Loading menu bar...");
		menubar = new RDMenuBar(this);
		menubar.addRDMenuBar();
		
		// beforeVersion is still "" here, so this call attaches the standard menu bar to the
		// frame.
		setJMenuBar();

		//initialize tool bar
		SplashWindow.writeMessage("Loading tool bar...");
		toolbar = new RDToolBar(this);
		toolbar.addRDToolBar();
		// Toolbar buttons stay disabled until setRDToolBar or setEnableToolBarButton(true) turns
		// them on.
		setEnableToolBarButton(false);
		// This is set only after both the menu bar and the toolbar exist, so later version
		// switches rebuild them instead of attaching them again.
		beforeVersion = "standard";

		//initialize status bar
		SplashWindow.writeMessage("Loading status bar...");
		status = new RDStatus(this);
		status.append("Start RDServer... \n");

		//tool bar를 추가한다.
		contentPane.add(toolbar, BorderLayout.NORTH);

		mainPanelCardLayout = new CardLayout();
		SplashWindow.writeMessage("Setting the layout...");
		mainPanel = new JPanel(mainPanelCardLayout);
		treePanel = new RDServerTree(this);

		//workspace와 tree panel을 추가한다.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, mainPanel);
		
		//status를 스크롤 패널에 추가한다.
		JPanel   scrollStatus = new JPanel(null);
		scrollStatus.setLayout(new BorderLayout());
		JScrollPane jsPanelStatus = new JScrollPane(status);

		jsPanelStatus.setPreferredSize(new Dimension(900,80));
		scrollStatus.add(jsPanelStatus);

		splitVPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPane,
				scrollStatus);

		splitVPane.setOneTouchExpandable(true);
		// A resize weight of 1.0 gives all extra height to the tree and workspace, so the status
		// area keeps its preferred 80-pixel height.
		splitVPane.setResizeWeight(1.0);

		contentPane.add(splitVPane, BorderLayout.CENTER);
	}

    public void setIsLiteVersion(boolean liteversion) {
        this.isLiteVersion = liteversion;
    }
    
    public boolean getIsLiteVersion() {
        return isLiteVersion;
    }
    
    public void addHost(String name, Host host) {
        if (hostman != null)
            hostman.addServer(name, host);
    }
    
    public void deleteHost(String name) {
        if (hostman != null)
            hostman.deleteServer(name);
    }
    
    public void setCurrnetHost(String name) {
        if (hostman != null)
            hostman.setActiveHost(name);
    }
    
    /**
     * Returns null only when hostman does not exist yet. Otherwise it returns a new, name-sorted
     * array, which may be empty.
     */
    public Host[] getHosts() {
        if (hostman != null)
            return hostman.getHosts();
        return null;
    }
    
    public Host getHost(String hostname) {
        if (hostman != null)
            return hostman.getHost(hostname);
        return null;
    }
    
    /*
     * 기능 : tree를 생성하기 위해 Default Tree Model을 설정하고 리턴한다.
     */
    public void setDefaultTreeModel(DefaultTreeModel model) {
        this.model = model;
    }
    
    public DefaultTreeModel getDefaultTreeModel() {
        return model;
    }
    
    /*
     * 기능 : tree에서 선택된 host에 대한 각각의 alive socket을 나타내기 위한 값을 설정한다.
     */
    public void setCurrentLogin(Login currentLogin) {
        // stop monitoring threads....
        stopMonitoring(this.getCurrentLogin());
        
        //mainpanel의 level로 선언된 모든 jobcard panels를 삭제한다.
        Component[] comps = this.mainPanel.getComponents();
        // getComponents returns an array snapshot, so removing children inside this loop does not
        // skip any of them.
        for ( int i = 0; i < comps.length; i++ ) {
            mainPanel.remove(comps[i]);
        }
        mainPanel.updateUI();

        currentLoginServer = currentLogin;
    }
    
    public Login getCurrentLogin() {
        return currentLoginServer;
    }
    
    /*
     * 기능 : monitoring 및 각종 manager가 필요할 때 현재 관리 할 panel의 control을
     *       설정한다. 각각의 manager는 JPanel로 추상화가 되어야 한다.
     */
    public void setJobCard(String jobcardname, Component component) {
        // "monitoringPanel" and "showFish" cards are added next to the existing cards. Any other
        // name first clears the workspace, so it holds only that card.
        if ( !jobcardname.equals("monitoringPanel") && !jobcardname.equals("showFish")) {
            Component[] comps = mainPanel.getComponents();
            for ( int i = 0; i < comps.length; i++ ) {
                mainPanel.remove(comps[i]);
            }
        }
        mainPanel.add(jobcardname,component);
    }
    
    /*
     * 기능 : monitoring 및 각종 manager가 필요할 때 현재 panel을 보여주기 위한 컨트롤
     */
    public void showJobCard(String jobcardname) {
        // Showing any card other than the monitoring panel stops all monitoring. CardLayout.show
        // does nothing if no card has this name.
        if ( !jobcardname.equals("monitoringPanel") ) {
            disableMonitoring();
        }
        
        mainPanelCardLayout.show(mainPanel, jobcardname);
        mainPanel.updateUI();
    }

    /*
     * 기능 : dialog box를 통해 message를 출력한다.
     */
    public void showDlgMessage(String message) {
        // Every message is shown with the error icon.
        JOptionPane.showMessageDialog(
                this, message, "Message", JOptionPane.ERROR_MESSAGE);
    }
    
    /*
     * 기능 : monitoring menu의 memory monitoring을 실행시킨다.
     */
    public void showMemoryMonitoring() {
        if ( null != menubar ) {
            MonitoringMenu monitoring = menubar.getMoniteringMenu();
            
            if ( null != monitoring ) {
                // The memory monitor is started and maximised before its card is shown.
                monitoring.startMemoryMonitoring();
                monitoring.maximizeMemoryMonitoring();
                monitoring.showJobCard();
            }
        }
    }
    
    /*
     * 기능 : monitoring menu의 모든 monitoring을 실행시킨다.
     */
    public void showAllMonitoring() {
        if ( null != menubar ) {
            MonitoringMenu monitoring = menubar.getMoniteringMenu();
            
            if ( null != monitoring ) {
                monitoring.startAllMonitorings();
            }
        }
    }
    
    /*
     * 기능 : inquiry 시작시 전체 report에 대한 information을 filter
     */
    public void setReportInquiryEnabled( boolean b ) {
        LogMenu.setReportInquiryEnabled( b );
    }
    
    /**
     * 기능 : manager 종료시 alive socket을 종료시킨다.
     * 
     * @param prevLogin 
     */
    public void stopMonitoring(Login prevLogin) {
        // Only a login that has succeeded is stopped. Errors from disabling menus or stopping
        // monitors are caught, so closeMasterProxy still runs.
        if ( prevLogin != null &&
             prevLogin.isLoginOk()) {
            try {
                if ( null != menubar ) {
                    
                    prevLogin.disableMenu();
                    
                    MonitoringMenu monitoring = menubar.getMoniteringMenu();
                    if ( null != monitoring ) {
                        monitoring.stopAllMonitorings();
                    }
                    
                }
            } catch ( Exception e ) {
                if ( debug ) {
                    e.printStackTrace();
                }
            }
            
            prevLogin.closeMasterProxy();
        }
    }
    
    /*
     * 기능 : monitoring 객체에 대해 모두 monitoring을 false로 변경한다.
     */
    public void disableMonitoring() {
        try {
            if ( null != menubar ) {
                MonitoringMenu monitoring = menubar.getMoniteringMenu();
                if ( null != monitoring ) {
                    monitoring.stopAllMonitorings();
                }
            }
        } catch ( Exception e ) {
            if ( debug ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A time prefix is added, but no newline, so callers supply their own line breaks. setStatus
     * below replaces the whole text instead of appending.
     */
    public void addStatus(String msg) {
        if ( status != null ) {
            status.append(DebugPrint.getCurTimeStr() + " " + msg);
        }
    }

    public void setStatus( String msg ) {
        if ( status != null ) {
            status.setText(DebugPrint.getCurTimeStr() + " " + msg);
        }
    }

    /*
     * 기능 : status view에 stack trace를 string으로 변환해서 출력한다.
     */
    public void addStatus(Throwable e) {
        if ( status != null ) {
            status.append(DebugPrint.getCurTimeStr() + " " + getStackTraceAsString( e ) );
        }
    }
    
    /**
     * returns the detailed stack trace as a string
     **/
    public static String getStackTraceAsString( Throwable e ) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        StringBuffer error        = stringWriter.getBuffer();
        return error.toString();
    }
    
    /*
     * 기능 : tool bar를 직접 접근하기 위해 get한다.
     */
    public RDToolBar getRDToolBar() {
        return this.toolbar;
    }

    /*
     * 기능 : 메뉴를 비활성화하고 현재 login을 해제한다.
     */
    public void logOut() {
        //logout 후 모든 menu를 setting한다.
        
        getCurrentLogin().disableMenu();
        setCurrentLogin(null);
        setEnableToolBarButton(false);
    }

    public static void main( String[] argv ) {
        // This instance only serves to call init(), which creates the visible frame.
        RDMainFrame rdMainFrame = new RDMainFrame();
        SplashWindow.writeMessage("Loading debug.conf...");
        try {
            // A missing or bad debug.conf only prints a stack trace, and startup continues.
            MasterProxy.config(new File("debug.conf"));
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        SplashWindow.writeMessage("Analyzing parameters...");
        String language = null;
        if ( argv.length != 0 ) {
            // Arguments are lowercased before matching, and the last "language=" argument wins.
            // For example, "Language=KO" gives "ko" after substring(9). An empty value keeps the
            // default language.
            for ( int i = 0, len = argv.length; i < len; i++ ) {
                String s = argv[i];
                s = s.toLowerCase();
                if ( s.startsWith( "language=" ) ) {
                    language = s.substring(9);
                }
            }
        }

        SplashWindow.writeMessage("Setting the language type...");
        if ( language != null && !language.equals( "" ) ) {
            ResourceMessages.getInstance().setLanguage( language );
        }

        SplashWindow.writeMessage("Setting the UI manager...");
        // ui manager에 font 설정
        FontUIResource res = new FontUIResource(
                ResourceMessages.getInstance().getFont());
        // Fonts and the look-and-feel are set before any frame is built, so every component picks
        // them up. A look-and-feel failure is ignored.
        UIManager.put("Label.font", res);
        UIManager.put("Button.font", res);
        UIManager.put("FileChooser.font", res);
        UIManager.put("RadioButton.font", res);
        UIManager.put("TabbedPane.font",ResourceMessages.getInstance().getFont(11));

        try {
            // set cross platform lookandfeel
            String ui = UIManager.getCrossPlatformLookAndFeelClassName();
            UIManager.setLookAndFeel(ui);
        } catch (Exception e) {
        }

        rdMainFrame.init();
    }
    
	static Class loadClass( String className ) {
		try {
			return Class.forName( className );
		}
		catch( ClassNotFoundException e ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
		}
	}
    
}

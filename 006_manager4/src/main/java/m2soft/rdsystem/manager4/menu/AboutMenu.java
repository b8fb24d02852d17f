/*
 * Builds the Help menu: the constructor first adds the help item through initJavaHelp and then the
 * about item, and keeps both in static fields so the static showMenuItemList can reach them.
 * Choosing the help item runs actionPerformed, which looks for a manager_help folder in the
 * working directory and then under ../doc, and passes a file: URL for ServerManager.htm to
 * ScheduleComplete.invokeExplore. getHelpPath does the same lookup for help.hs. setupJavaHelp
 * loads that path as a JavaHelp HelpSet and shows its broker near the main frame, and
 * managerHelpExists reports whether the path forms a URL.
 */
package m2soft.rdsystem.manager4.menu;

import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.action.AboutServerNewActionListener;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleComplete;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * ヘルプ - m2rdrdmanager 設定を扱うクラス
 */
public final class AboutMenu extends JMenu implements ActionListener
{
	static final long serialVersionUID = -7875308824749525021L;

	/**
	 * Static, so each new AboutMenu replaces the items that showMenuItemList enables.
	 */
	static JMenuItem		menuItemList_1;
	static JMenuItem	 	helpItem;
	private ResourceMessages resource;

	private HelpSet 		hs;
	private HelpBroker 		hb;

	private String managerHelpFolderName = "manager_help";
	private static boolean debug = false;
	private RDMainFrame parent;
	/**
	 * Pixel offset added to both coordinates of the main frame's location; a frame at (100,80)
	 * puts the help window at (150,130).
	 */
	private int helpDialogMargin = 50;

	/**
	 * コンストラクター
	 */
	public AboutMenu(RDMainFrame rootframe)
	{
		super();
		parent = rootframe;
		// リソースー　プロパティファイルの国際化対応
		resource = ResourceMessages.getInstance();

		// ヘルプメニューの作成
		helpItem = initJavaHelp();
		
		this.setText(resource.getString("menuabout.label"));
		// Takes the first character of the resource string, so an empty value would throw
		// StringIndexOutOfBoundsException.
		this.setMnemonic(resource.getString("menuabout.mnemonic").charAt(0));
		this.setMargin(new Insets(2,2,2,40));
		this.setFont(resource.getFont());

		// このソフトウェアについて
		menuItemList_1 = new JMenuItem(resource.getString("mabout.s.label"));
		menuItemList_1.setFont 		(resource.getFont());
		menuItemList_1.setMnemonic 	(resource.getString("mabout.s.mnemonic").charAt(0));
		menuItemList_1.setToolTipText(resource.getString("mabout.s.tooltip"));
		menuItemList_1.addActionListener 	(new AboutServerNewActionListener(rootframe));
		menuItemList_1.setEnabled			(true);
		this.add(menuItemList_1);

	}
	/**
	 * Creates the help item, registers this menu as its listener so that selecting it reaches
	 * actionPerformed, adds it to the menu and returns it; no HelpSet is loaded here.
	 */
	private JMenuItem initJavaHelp() {
		JMenuItem item 	= null;

		// ヘルプ
		item = new JMenuItem(resource.getString("help.label"));
		item.setMnemonic		(resource.getString("help.mnemonic").charAt(0));
		item.setFont 			(resource.getFont());
		item.setToolTipText		(resource.getString("help.tooltip"));
		// KeyStroke.getKeyStroke returns null for a string it cannot parse, and the item then has
		// no accelerator.
		item.setAccelerator		(KeyStroke.getKeyStroke(resource.getString("help.accelerator")));
		item.setEnabled			(true);
		item.addActionListener	(this);
		this.add(item);

		return item;
	}

	public boolean managerHelpExistsInCurrentDir(){
		// Resolved against the JVM working directory, not the location of the class files.
		File test = new File(managerHelpFolderName);
		return test.exists();
	}

	public boolean managerHelpExistsInDoc(){
		File test = new File("../doc/" + managerHelpFolderName);
		return test.exists();
	}

	/**
	 * Returns true only when getHelpPath yields a string the URL constructor accepts; a null path
	 * makes the constructor throw, and the catch turns that into false.
	 */
	public boolean managerHelpExists(){
		try{
	        String helpPath = getHelpPath();
			URL helpURL = new URL(helpPath);
	        if(helpURL == null)return false;

		}catch(Exception e){
			if(debug) e.printStackTrace();
			return false;
		}
        return true;
	}

	public String getHelpPath(){
        String helpPath = null;
		File parentDir 	= new File("..");
		File currentDir = new File(".");
		try{
			// The working directory wins over ../doc; if neither folder exists, or
			// getCanonicalPath throws, the method returns null.
			if(managerHelpExistsInCurrentDir()){
		        helpPath = "file:" + currentDir.getCanonicalPath() + "/manager_help/help.hs";
			}else if(managerHelpExistsInDoc()){
		        helpPath = "file:" + parentDir.getCanonicalPath()  + "/doc/manager_help/help.hs";
			}
		}catch(Exception e){
			if(debug) e.printStackTrace();
		}
		return helpPath;
	}


	/**
	 * JavaHelpの設定
	 */
	public JMenuItem setupJavaHelp(){

		try {
			//ヘルプデータへのURLにHelpSetオブジェクトをインスタンス化
	        String helpPath = getHelpPath();
	        // A missing path becomes "", which the URL constructor rejects, so control drops into
	        // the generic catch and no help window appears.
	        if( helpPath == null )helpPath = "";

			URL url = new URL(helpPath);
			hs = new HelpSet(null, url);

			// ヘルプブローカーの生成
			hb = hs.createHelpBroker();

			// レンダラーの位置の修正。（メインフレームの左上からの一定間隔とする。）
			Point p = parent.getLocation();
			// The offset is measured from the frame's top-left corner in screen coordinates.
			int x = (int)p.getX();
			int y = (int)p.getY();
			x += helpDialogMargin;
			y += helpDialogMargin;
			hb.setLocation(new Point(x,y));

			// レンダラーのフォントサイズの設定。
			hb.setFont(resource.getFont(11));

			// Failures are only printed when debug is set; in every case the method returns the
			// existing help item.
			hb.setDisplayed(true);

		} catch (HelpSetException ie) {
			if(debug)	{
				System.out.println("Info: AboutMenu > initJavaHelp()");
				ie.printStackTrace();
			}

		} catch (Exception e) {
			if(debug) e.printStackTrace();
		}
		return helpItem;
	}

	//ヘルプページを開く
    public void actionPerformed(ActionEvent e) {
    	String requestURL = null;
		File parentDir 	= new File("..");
		File currentDir = new File(".");
		try{
			// Same lookup order as getHelpPath, but it targets the HTML page; when neither folder
			// exists, requestURL stays null and is still passed on.
			if(managerHelpExistsInCurrentDir()){
				requestURL = "file:" + currentDir.getCanonicalPath() + "/manager_help/ServerManager.htm";
			}else if(managerHelpExistsInDoc()){
				requestURL = "file:" + parentDir.getCanonicalPath()  + "/doc/manager_help/ServerManager.htm";
			}
		}catch(Exception ex){
			if(debug) ex.printStackTrace();
		}
		ScheduleComplete.invokeExplore(requestURL);
    }

	/**
	 * メニューの表示を行う
	 */
	public static void showMenuItemList(String user){
		// Both items are enabled whatever user is passed.
		menuItemList_1.setEnabled(true);
		helpItem.setEnabled(true);
	}
}

/*
 * Builds the configuration menu: a report submenu (JDBC, scheduling, document), then log, system
 * cache, SAP and InnoRules items, each with its own listener. In the Lite edition the document,
 * cache, SAP and InnoRules items are created but not added, yet they stay in static fields. The
 * static showMenuItemList later enables items by user name and edition.
 */
package m2soft.rdsystem.manager4.menu;

import java.awt.Insets;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.action.EnvSetupInnoRulesActionListener;
import m2soft.rdsystem.manager4.menu.action.EnvSetupLogActionListener;
import m2soft.rdsystem.manager4.menu.action.EnvSetupReportDocumentActionListener;
import m2soft.rdsystem.manager4.menu.action.EnvSetupReportJDBCActionListener;
import m2soft.rdsystem.manager4.menu.action.EnvSetupReportSchedulingActionListener;
import m2soft.rdsystem.manager4.menu.action.EnvSetupSAPActionListener;
import m2soft.rdsystem.manager4.menu.action.EnvSetupSysCacheActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * コンフィグ - m2rdrdmanager 設定を扱うクラス
 */
public final class EnvSetupMenu extends JMenu
{
	static final long serialVersionUID = -3409929906911724298L;

	/**
	 * Instance field, unlike the items, because only the constructor uses the submenu.
	 */
	private JMenu		 	menuReport;
	/**
	 * Static so showMenuItemList can toggle items without an instance, including ones never added
	 * to the menu.
	 */
	static JMenuItem	 	menuItemReportJDBC;
	static JMenuItem		menuItemReportScheduling;
	static JMenuItem		menuItemReportDocument;
	static JMenuItem		menuItemLog;
	static JMenuItem	 	menuItemSAP;
	static JMenuItem	 	menuItemSysCache;
	static JMenuItem	 	menuItemInnoRules;

	/**
	 * コンストラクター
	 * @param rootframe RDMainFrameのインスタンス
	 */
	public EnvSetupMenu(RDMainFrame rootframe)
	{
		super();

		// リソースー　プロパティファイルの国際化対応
		ResourceMessages resource = ResourceMessages.getInstance();

		this.setText(resource.getString("menuconfig.label"));
		this.setMnemonic(resource.getString("menuconfig.mnemonic").charAt(0));
		this.setMargin(new Insets(2,2,2,40));
		this.setFont(resource.getFont());

		// サーバレポートパラメータの設定
		menuReport = new JMenu(resource.getString("menv.r.label"));
		menuReport.setFont(resource.getFont());
		menuReport.setMnemonic(resource.getString("menv.r.mnemonic").charAt(0));
		menuReport.setIcon(resource.getIcon("blank.gif"));

		menuItemReportJDBC = new JMenuItem(resource.getString("menv.r.jdbc.label"));
		menuItemReportJDBC.setIcon(resource.getIcon("setenv/jdbc/JDBC.gif"));
		menuItemReportJDBC.setFont (resource.getFont());
		menuItemReportJDBC.setMnemonic(resource.getString("menv.r.jdbc.mnemonic").charAt(0));
		menuItemReportJDBC.setToolTipText(resource.getString("menv.r.jdbc.tooltip"));
		menuItemReportJDBC.addActionListener 	(new EnvSetupReportJDBCActionListener(rootframe));
		menuItemReportJDBC.setAccelerator(KeyStroke.getKeyStroke(resource.getString("menv.r.jdbc.accelerator")));
		menuItemReportJDBC.setEnabled(false);
		menuReport.add(menuItemReportJDBC);

		menuItemReportScheduling = new JMenuItem(resource.getString("menv.r.shedule.label"));
		menuItemReportScheduling.setIcon(resource.getIcon("setenv/scheduling/scheduling.gif"));
		menuItemReportScheduling.setFont(resource.getFont());
		menuItemReportScheduling.setMnemonic(resource.getString("menv.r.shedule.mnemonic").charAt(0));
		menuItemReportScheduling.setToolTipText(resource.getString("menv.r.shedule.tooltip"));
		menuItemReportScheduling.addActionListener 	(new EnvSetupReportSchedulingActionListener(rootframe));
		menuItemReportScheduling.setEnabled(false);
		menuReport.add(menuItemReportScheduling);

		menuItemReportDocument = new JMenuItem(resource.getString("menv.r.document.label"));
		// The icon file name itself is read from the resources under msystem.d.image.
		menuItemReportDocument.setIcon(resource.getIcon(resource.getString("msystem.d.image")));
		menuItemReportDocument.setFont(resource.getFont());
		menuItemReportDocument.setToolTipText(resource.getString("menv.r.document.tooltip"));
		menuItemReportDocument.addActionListener 	(new EnvSetupReportDocumentActionListener(rootframe));
		menuItemReportDocument.setEnabled(false);
		// In Lite the item exists but is not shown; showMenuItemList may still change its enabled
		// state.
		if( !rootframe.getIsLiteVersion() ){
			menuReport.add(menuItemReportDocument);    //バージョン is Lite の場合、メニューアイテムを表示しない。

		}


		this.add(menuReport);

		// ログフォルダーの設定（拡張対応）
		menuItemLog = new JMenuItem(resource.getString("menv.l.label"));
		menuItemLog.setIcon(resource.getIcon("setenv/log/general.gif"));
		menuItemLog.setFont(resource.getFont());
		menuItemLog.setMnemonic(resource.getString("menv.l.mnemonic").charAt(0));
		menuItemLog.setToolTipText(resource.getString("menv.l.tooltip"));
		menuItemLog.addActionListener 	(new EnvSetupLogActionListener(rootframe));
		menuItemLog.setEnabled(false);
		this.add(menuItemLog);

		// システムキャッシュメニュー
		menuItemSysCache = new JMenuItem(resource.getString("menv.c.label"));
		menuItemSysCache.setFont(resource.getFont());
		menuItemSysCache.setMnemonic(resource.getString("menv.c.mnemonic").charAt(0));
		menuItemSysCache.setIcon(resource.getIcon("blank.gif"));
		menuItemSysCache.setToolTipText(resource.getString("menv.c.tooltip"));
		menuItemSysCache.addActionListener 	(new EnvSetupSysCacheActionListener(rootframe));
		menuItemSysCache.setEnabled(false);
		// Same Lite rule as the document item: created and wired, but not added.
		if( !rootframe.getIsLiteVersion() ){
			this.add(menuItemSysCache);    //バージョン is Lite の場合、メニューアイテムを表示しない。

		}

		// SAP 設定
		menuItemSAP = new JMenuItem(resource.getString("menv.s.label"));
		menuItemSAP.setFont(resource.getFont());
		menuItemSAP.setMnemonic(resource.getString("menv.s.mnemonic").charAt(0));
		menuItemSAP.setToolTipText(resource.getString("menv.s.tooltip"));
		menuItemSAP.addActionListener 	(new EnvSetupSAPActionListener(rootframe));
		menuItemSAP.setIcon(resource.getIcon("blank.gif"));
		menuItemSAP.setEnabled(false);
		if( !rootframe.getIsLiteVersion() ){
			this.add(menuItemSAP);    //バージョン is Lite の場合、メニューアイテムを表示しない。

		}

		// InnoRules 設定
		menuItemInnoRules = new JMenuItem(resource.getString("menv.i.label"));
		menuItemInnoRules.setFont(resource.getFont());
		menuItemInnoRules.setMnemonic(resource.getString("menv.i.mnemonic").charAt(0));
		menuItemInnoRules.setToolTipText(resource.getString("menv.i.tooltip"));
		menuItemInnoRules.addActionListener 	(new EnvSetupInnoRulesActionListener(rootframe));
		menuItemInnoRules.setIcon(resource.getIcon("blank.gif"));
		menuItemInnoRules.setEnabled(false);
		// InnoRules follows the same Lite rule as the cache and SAP items.
		if( !rootframe.getIsLiteVersion() ){
			this.add(menuItemInnoRules);
		}
		

		
	}

	/**
	 * コンフィグメニューの表示を行う<br>
	 * ユーザ＝"PropertiesException"でも、メニューを表示する
	 * 
	 * @param user ユーザ名
	 * @param root RDMainFrameのインスタンス
	 */
	public static void showMenuItemList(String user, RDMainFrame root){

		boolean isAdmin = false;

		// The first branch covers an empty user, a null frame, or the Pro edition. A non-null user
		// is required because user.equals runs first. Pro with "Administrator" enables all seven
		// items. Lite with "Administrator" takes the else branch: four items are enabled and three
		// forced off.
		if( user.equals("") || root == null || ( ! root.getIsLiteVersion() )){ //バージョン Lite/Pro チェック
			// 1-1. 管理者がログイン中の場合
			// 1-2. ユーザがログイン中の場合もしくはシンセティックユーザがログイン中の場合
			// 1-3. ログインしていない場合(再接続を含む)
			// 1-4. プロパティーが読み込み失敗の場合

			if (user.equals("Administrator"))isAdmin = true;
			// "PropertiesException" counts as administrator only in this branch; under Lite it
			// falls to the else branch and every item stays disabled.
			if (user.equals("PropertiesException"))isAdmin = true;

			menuItemReportJDBC.setEnabled(isAdmin);
			menuItemReportScheduling.setEnabled(isAdmin);
			menuItemReportDocument.setEnabled(isAdmin);
			menuItemLog.setEnabled(isAdmin);

			menuItemSysCache.setEnabled(isAdmin);
			menuItemSAP.setEnabled(isAdmin);
			menuItemInnoRules.setEnabled(isAdmin);
    	}else{
    		if (user.equals("Administrator"))isAdmin = true;

    		menuItemReportJDBC.setEnabled(isAdmin);
    		menuItemReportScheduling.setEnabled(isAdmin);
    		menuItemReportDocument.setEnabled(isAdmin);
    		menuItemLog.setEnabled(isAdmin);

    		// These three items are disabled in Lite whatever the user.
    		menuItemSysCache.setEnabled(false);
    		menuItemSAP.setEnabled(false);
    		menuItemInnoRules.setEnabled(false);
    	}
	}
}

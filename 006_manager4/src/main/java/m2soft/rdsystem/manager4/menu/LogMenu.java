/*
 * Builds the log menu with report, schedule, error and DB pool log viewers, a log manager item and
 * a database statistics item. The four viewers share one listener and are told apart by RDMenuBar
 * action command constants. All items start disabled in static fields. showMenuItemList enables
 * them for "Administrator" or "PropertiesException" and keeps the last two off in Lite;
 * setReportInquiryEnabled switches those two directly.
 */
package m2soft.rdsystem.manager4.menu;

import java.awt.Insets;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.RDMenuBar;
import m2soft.rdsystem.manager4.menu.action.LogManagerActionListener;
import m2soft.rdsystem.manager4.menu.action.LogViewActionListener;
import m2soft.rdsystem.manager4.menu.action.ReportStatsActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * ログ情報 - m2rdrdmanager 設定を扱うクラス
 */
public final class LogMenu extends JMenu
{
	static final long serialVersionUID = 3547257873000909345L;

	/**
	 * Static fields, so the static methods act on the most recently constructed menu's items.
	 */
	static JMenuItem	 	menuLog;
	static JMenuItem	 	menuSchedule;
	static JMenuItem	 	menuError;
	static JMenuItem	 	menuDBPool;

	static JMenuItem	 	menuLogManager;
	static JMenuItem	 	menuReportStats;
	
	/**
	 * コンストラクター
	 */
	public LogMenu(RDMainFrame rootframe)
	{
		super();
		// One listener instance serves all four viewer items, so each item must carry a distinct
		// action command.
		LogViewActionListener loglistener = new LogViewActionListener(rootframe);

		// リソースー　プロパティファイルの国際化対応
		ResourceMessages resource = ResourceMessages.getInstance();

		this.setText(resource.getString("menulog.label"));
		this.setMnemonic(resource.getString("menulog.mnemonic").charAt(0));
		this.setMargin(new Insets(2,2,2,40));
		this.setFont(resource.getFont());

		// レポートログの表示
		menuLog = new JMenuItem(resource.getString("mlogview.r.label"));
		// The action command is what the shared listener uses to pick the report log.
		menuLog.setActionCommand(RDMenuBar.VIEW_REPORT_LOG);
		menuLog.setFont(resource.getFont());
		menuLog.setMnemonic(resource.getString("mlogview.r.mnemonic").charAt(0));
		menuLog.setToolTipText(resource.getString("mlogview.r.tooltip"));
		menuLog.setAccelerator(KeyStroke.getKeyStroke(resource.getString("mlogview.r.accelerator")));
		menuLog.setIcon(resource.getIcon("log/report.gif"));
		menuLog.addActionListener(loglistener);
		menuLog.setEnabled(false);
		this.add(menuLog);

		// スケジュールログの表示
		menuSchedule = new JMenuItem(resource.getString("mlogview.s.label"));
		menuSchedule.setActionCommand(RDMenuBar.VIEW_SCHEDULE_LOG);
		menuSchedule.setFont(resource.getFont());
		menuSchedule.setMnemonic(resource.getString("mlogview.s.mnemonic").charAt(0));
		menuSchedule.setToolTipText(resource.getString("mlogview.s.tooltip"));
		menuSchedule.addActionListener(loglistener);
		menuSchedule.setEnabled(false);
		menuSchedule.setIcon(resource.getIcon("log/scheduling.gif"));
		// In Lite the schedule, log manager and statistics items are created but not added, yet
		// remain reachable through the static fields.
		if( !rootframe.getIsLiteVersion() ){
			this.add(menuSchedule);    //バージョン is Lite の場合、メニューアイテムを表示しない。

		}

		
		// エラーログの表示
		menuError = new JMenuItem(resource.getString("mlogview.e.label"));
		menuError.setActionCommand(RDMenuBar.VIEW_ERROR_LOG);
		menuError.setFont(resource.getFont());
		menuError.setMnemonic(resource.getString("mlogview.e.mnemonic").charAt(0));
		menuError.setToolTipText(resource.getString("mlogview.e.tooltip"));
		menuError.setAccelerator(KeyStroke.getKeyStroke(resource.getString("mlogview.e.accelerator")));
		menuError.addActionListener(loglistener);
		menuError.setEnabled(false);
		menuError.setIcon(resource.getIcon("log/error.gif"));
		this.add(menuError);

		// DBPoolログの表示
		menuDBPool = new JMenuItem(resource.getString("mlogview.d.label"));
		menuDBPool.setActionCommand(RDMenuBar.VIEW_DBPOOL_LOG);
		menuDBPool.setFont(resource.getFont());
		menuDBPool.setMnemonic(resource.getString("mlogview.d.mnemonic").charAt(0));
		menuDBPool.setToolTipText(resource.getString("mlogview.d.tooltip"));
		menuDBPool.setAccelerator(KeyStroke.getKeyStroke(resource.getString("mlogview.d.accelerator")));
		menuDBPool.addActionListener(loglistener);
		menuDBPool.setEnabled(false);
		menuDBPool.setIcon(resource.getIcon("log/db.gif"));
		this.add(menuDBPool);

		// log manager menu
		menuLogManager = new JMenuItem(resource.getString("msystem.lm.label"));
		menuLogManager.setFont(resource.getFont());
		menuLogManager.setMnemonic(resource.getString("msystem.lm.mnemonic").charAt(0));
		menuLogManager.setToolTipText(resource.getString("msystem.lm.tooltip"));
		// The icon file name is itself a resource value.
		menuLogManager.setIcon(resource.getIcon(resource.getString("msystem.lm.image")));
		menuLogManager.addActionListener(new LogManagerActionListener(rootframe));
		menuLogManager.setEnabled(false);
		if( !rootframe.getIsLiteVersion() ){
			this.add(menuLogManager);    //バージョン is Lite の場合、メニューアイテムを表示しない。

		}
		
		//ログをデータベースから読み出す（参照）
		menuReportStats = new JMenuItem(resource.getString("msystem.stats.label"));
		menuReportStats.setFont(resource.getFont());
		menuReportStats.setMnemonic(resource.getString("msystem.stats.mnemonic").charAt(0));
		menuReportStats.setToolTipText(resource.getString("msystem.stats.tooltip"));
		menuReportStats.setIcon(resource.getIcon(resource.getString("msystem.stats.image")));
		menuReportStats.addActionListener(new ReportStatsActionListener(rootframe));
		menuReportStats.setEnabled(false);
		if( !rootframe.getIsLiteVersion() ){
			this.add(menuReportStats);    //バージョン is Lite の場合、メニューアイテムを表示しない。

		}


	}

	/**
	 * メニューの表示を行う
	 * @param user     ユーザ/管理者
	 * @param root RDMainFrameのインスタンス
	 */
	public static void showMenuItemList(String user, RDMainFrame root){
		//管理者ユーザの場合のみ表示する。
		boolean isAdmin = false;

		// A null user throws here, so callers must pass a non-empty or empty string.
		if (user.equals("Administrator"))isAdmin = true;
		if (user.equals("PropertiesException"))isAdmin = true;

		// The four viewers follow only the user check, regardless of edition.
		menuLog.setEnabled(isAdmin); //[レポートログの表示]

		menuSchedule.setEnabled(isAdmin); //[スケジュールログの表示]
		menuError.setEnabled(isAdmin);    //[エラーログの表示]
		menuDBPool.setEnabled(isAdmin);   //[DBプールログの表示]

		// Lite with "Administrator" disables both items. Pro with "Administrator", or any call
		// with an empty user or a null frame, falls to the else branch and uses isAdmin; an empty
		// user therefore gives false.
		if (!user.equals("") && root != null && root.getIsLiteVersion() ){   //バージョン is Lite の場合
			menuLogManager.setEnabled(false);  //[ログ管理]
			menuReportStats.setEnabled(false); //[ログ情報（データベース）]			
		}else{
			menuLogManager.setEnabled(isAdmin);  //[ログ管理]
			menuReportStats.setEnabled(isAdmin); //[ログ情報（データベース）]
		}

	}

	/**
	 * ログ管理、ログ情報（データベース）のメニュー制御
	 * @param show
	 */
	public static void setReportInquiryEnabled(boolean show){
		// Ignores the user and the edition, so whichever of this method and showMenuItemList runs
		// last decides these two items.
		menuLogManager.setEnabled(show);
		menuReportStats.setEnabled(show);
	}
	
}

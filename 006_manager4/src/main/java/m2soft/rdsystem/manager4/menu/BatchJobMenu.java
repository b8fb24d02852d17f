/*
 * Builds the batch job menu. It holds a job list item, a submenu of MRD and EJB job registration
 * items, and an MRD file registration item, each wired to its own listener built with the main
 * frame. Every item starts disabled and is kept in a static field, so the static showMenuItemList
 * can switch all five on or off together.
 */
package m2soft.rdsystem.manager4.menu;

import java.awt.Insets;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.action.batchjob.EjbJobRegisterActionListener;
import m2soft.rdsystem.manager4.menu.action.batchjob.JobListActionListener;
import m2soft.rdsystem.manager4.menu.action.batchjob.JobMrdFileActionListener;
import m2soft.rdsystem.manager4.menu.action.batchjob.MrdJobRegisterActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * バッチジョブ - m2rdrdmanager 設定を扱うクラス
 */
public final class BatchJobMenu extends JMenu
{
	static final long serialVersionUID = 4650837927631629623L;

	/**
	 * Static fields, so showMenuItemList acts on the items of the most recently constructed menu.
	 */
	static JMenuItem	 	menuItemList;
	static JMenu	 	menuItemNew;
	static JMenuItem	 	menuItemFile;
	static JMenuItem	 	menuItemMrd;
	static JMenuItem	 	menuItemEjb;

	/**
	 * コンストラクター
	 */
	public BatchJobMenu(RDMainFrame rootframe)
	{
		super();

		// リソースー　プロパティファイルの国際化対応
		ResourceMessages resource = ResourceMessages.getInstance();

		this.setText(resource.getString("batchjob.m.batchjob"));
		// The mnemonic is fixed to 'B' rather than read from the resources like the other menus.
		this.setMnemonic('B');
		this.setMargin(new Insets(2,2,4,40));
		this.setFont(resource.getFont());

		// バッチジョブスケジュール設定
		menuItemList = new JMenuItem(resource.getString("batchjob.m.joblist"));
		menuItemList.setFont(resource.getFont());
        menuItemList.addActionListener (new JobListActionListener(rootframe));
        menuItemList.setIcon(resource.getIcon("batchjob/view_list.gif"));
		menuItemList.setEnabled(false);
		this.add(menuItemList);

		// バッチジョブスケジュール登録（MRD）
        menuItemNew = new JMenu(resource.getString("batchjob.m.jobadd"));
        menuItemNew.setFont(resource.getFont());
        menuItemNew.setIcon(resource.getIcon("batchjob/register_job.gif"));
        // While the submenu is disabled its two child items cannot be reached, even if they are
        // enabled.
        menuItemNew.setEnabled(false);

        menuItemMrd = new JMenuItem(resource.getString("batchjob.m.mrdjob"));
        menuItemMrd.setFont(resource.getFont());
        menuItemMrd.addActionListener (new MrdJobRegisterActionListener(rootframe));
        menuItemMrd.setIcon(resource.getIcon("batchjob/report_job.gif"));
        menuItemMrd.setEnabled(false);
        menuItemNew.add(menuItemMrd);

        menuItemEjb = new JMenuItem(resource.getString("batchjob.m.ejbjob"));
        menuItemEjb.setFont(resource.getFont());
        menuItemEjb.addActionListener (new EjbJobRegisterActionListener(rootframe));
        menuItemEjb.setIcon(resource.getIcon("batchjob/ejb_job.gif"));
        menuItemEjb.setEnabled(false);
        menuItemNew.add(menuItemEjb);

        this.add(menuItemNew);

        // バッチジョブスケジュール登録（MRDファイル）
        menuItemFile = new JMenuItem(resource.getString("batchjob.m.mrdadd"));
        menuItemFile.setFont(resource.getFont());
        menuItemFile.addActionListener (new JobMrdFileActionListener(rootframe));
        menuItemFile.setIcon(resource.getIcon("batchjob/register_report.gif"));
		menuItemFile.setEnabled(false);
		this.add(menuItemFile);

	}

	/**
	 * メニューの表示を行う
	 * @param user ユーザ名
	 * @param root RDMainFrameのインスタンス
	 */
	public static void showMenuItemList(String user, RDMainFrame root){
		boolean isAdmin = true ;
		// Any non-empty user name with a non-null frame enables everything: "Guest" enables, ""
		// disables. When root is null, user is never read, so a null user is tolerated only in
		// that case.
		if( root == null || user.equals("")) isAdmin = false;

		menuItemList.setEnabled(isAdmin);
		menuItemNew.setEnabled(isAdmin);
		menuItemFile.setEnabled(isAdmin);
		menuItemMrd.setEnabled(isAdmin);
		menuItemEjb.setEnabled(isAdmin);
	}

}

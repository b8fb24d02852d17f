/*
 * Builds the Schedule top-level menu from localized resources in three groups: schedule list, new
 * schedule, completed schedules and file upload; after a separator, the schedule table and service
 * settings; after another separator, mail sending. Each item gets its own action listener bound to
 * the main frame and starts disabled. The items live in static fields so the static
 * showMenuItemList can enable them once a user is known. That method needs a constructed
 * ScheduleMenu and affects the items of the most recent one.
 */
package m2soft.rdsystem.manager4.menu;

import java.awt.Insets;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.action.ScheduleCompleteActionListener;
import m2soft.rdsystem.manager4.menu.action.ScheduleListActionListener;
import m2soft.rdsystem.manager4.menu.action.ScheduleMrdFileActionListener;
import m2soft.rdsystem.manager4.menu.action.ScheduleNewActionListener;
import m2soft.rdsystem.manager4.menu.action.ScheduleSendMailActionListener;
import m2soft.rdsystem.manager4.menu.action.ScheduleServiceActionListener;
import m2soft.rdsystem.manager4.menu.action.SystemScheduleTableNewActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

//===================================================================
public final class ScheduleMenu extends JMenu {
    static final long serialVersionUID = 3703927146342258369L;
    static JMenuItem menuItemList;          // 스케줄 보기 대화창
    static JMenuItem menuItemNew;           // 새로운 스케줄 보내기
    static JMenuItem menuItemComplete;      // 보내진 스케줄
    static JSeparator separator1, separator2, separator3;

    static JMenuItem menuItemAddFile;       // 파일을 매니저에 추가한다.
    static JMenuItem menuItemService;       // 서비스 설정
    static JMenuItem menuItemListScheduleTable;
    static JMenuItem menuItemSendMail;

    //----------------------------------------------------------------------------
    public ScheduleMenu(RDMainFrame rootframe) {
        ResourceMessages resource = ResourceMessages.getInstance();
        /**
         * Schedule 메뉴
         */
        this.setText(resource.getString("menuschedule.label"));
        this.setMnemonic(resource.getString("menuschedule.mnemonic").charAt(0));
        this.setMargin(new Insets(2, 2, 4, 40));
        this.setFont(resource.getFont());

        separator1 = new JSeparator();
        separator2 = new JSeparator();
        separator3 = new JSeparator();

        // Each item reads its label, mnemonic and tooltip from keys with a shared prefix. The
        // mnemonic is the first character of its string, so an empty value throws
        // StringIndexOutOfBoundsException.
        menuItemList = new JMenuItem(resource.getString("mschedule.l.label"));
        menuItemList.setFont(resource.getFont());
        menuItemList.setMnemonic(resource.getString("mschedule.l.mnemonic")
                .charAt(0));
        menuItemList.setToolTipText(resource.getString("mschedule.l.tooltip"));
        menuItemList.addActionListener(new ScheduleListActionListener(
                rootframe));
        menuItemList.setIcon(resource.getIcon("scheduling/view.gif"));
        menuItemList.setEnabled(false);
        this.add(menuItemList);

        menuItemNew = new JMenuItem(resource.getString("mschedule.n.label"));
        menuItemNew.setFont(resource.getFont());
        menuItemNew
                .setMnemonic(resource.getString("mschedule.n.mnemonic").charAt(
                        0));
        menuItemNew.setToolTipText(resource.getString("mschedule.n.tooltip"));
        menuItemNew.addActionListener(new ScheduleNewActionListener(rootframe));
        // Accelerator parsed from the resource string; KeyStroke.getKeyStroke returns null if the
        // text is not a valid key stroke, leaving the item without a shortcut.
        menuItemNew.setAccelerator(KeyStroke.getKeyStroke(resource
                .getString("mschedule.n.accelerator")));
        menuItemNew.setIcon(resource.getIcon("scheduling/new.gif"));
        menuItemNew.setEnabled(false);
        this.add(menuItemNew);

        menuItemComplete = new JMenuItem(
                resource.getString("mschedule.c.label"));
        menuItemComplete.setFont(resource.getFont());
        menuItemComplete.setMnemonic(resource.getString(
                "mschedule.c.mnemonic").charAt(0));
        menuItemComplete
                .setToolTipText(resource.getString("mschedule.c.tooltip"));
        menuItemComplete
                .addActionListener(new ScheduleCompleteActionListener(rootframe));
        menuItemComplete.setIcon(resource.getIcon("scheduling/completed.gif"));
        menuItemComplete.setEnabled(false);
        this.add(menuItemComplete);

        //----------------------------------------------------------------------
        menuItemAddFile = new JMenuItem(resource.getString("mschedule.a.label"));
        menuItemAddFile.setFont(resource.getFont());
        menuItemAddFile.setMnemonic(resource.getString("mschedule.a.mnemonic")
                .charAt(0));
        menuItemAddFile.setToolTipText(resource.getString("mschedule.a.tooltip"));
        menuItemAddFile
                .addActionListener(new ScheduleMrdFileActionListener(rootframe));
        menuItemAddFile.setIcon(resource.getIcon("scheduling/upload.gif"));
        menuItemAddFile.setEnabled(false);
        this.add(menuItemAddFile);
        
        //----------------------------------------------------------------------
        this.add(separator1);

        //----------------------------------------------------------------------
        menuItemListScheduleTable = new JMenuItem(
        		resource.getString("msystem.t.label"));
        menuItemListScheduleTable.setFont(resource.getFont());
        menuItemListScheduleTable.setMnemonic(resource.getString(
                "msystem.t.mnemonic").charAt(0));
        menuItemListScheduleTable.setToolTipText(resource
                .getString("msystem.t.tooltip"));
        menuItemListScheduleTable.setAccelerator(KeyStroke
                .getKeyStroke(resource.getString("msystem.t.accelerator")));
        menuItemListScheduleTable
                .addActionListener(new SystemScheduleTableNewActionListener(
                        rootframe));
        menuItemListScheduleTable.setIcon(resource.getIcon("blank.gif"));
        menuItemListScheduleTable.setEnabled(false);
        this.add(menuItemListScheduleTable);

        menuItemService = new JMenuItem(resource.getString("mschedule.s.label"));
        menuItemService.setFont(resource.getFont());
        menuItemService.setMnemonic(resource.getString("mschedule.s.mnemonic")
                .charAt(0));
        menuItemService.setToolTipText(resource.getString("mschedule.s.tooltip"));
        menuItemService
                .addActionListener(new ScheduleServiceActionListener(rootframe));
        menuItemService.setIcon(resource.getIcon("blank.gif"));
        menuItemService.setEnabled(false);
        this.add(menuItemService);        

        //------------------------------------------------------------------------
		menuItemSendMail = new JMenuItem(
				resource.getString("mschedule.m.label"));
		menuItemSendMail.setFont(resource.getFont());
		menuItemSendMail.setMnemonic(resource
				.getString("mschedule.m.mnemonic").charAt(0));
		menuItemSendMail.setToolTipText(resource
				.getString("mschedule.m.tooltip"));
		menuItemSendMail.addActionListener(new ScheduleSendMailActionListener(
				rootframe));
		menuItemSendMail.setIcon(resource.getIcon("scheduling/email.gif"));
		menuItemSendMail.setEnabled(false);
		// separator3 is added just before the mail item, so mail sending forms its own group at
		// the bottom of the menu.
		this.add(separator3);
		this.add(menuItemSendMail);

    }

    //----------------------------------------------------------------------------
    public static void showMenuItemList(String user, RDMainFrame root) {
        // Starts true and is cleared only for a null root or an empty user name, so any logged-in
        // user, not only an administrator, enables the items. For example, user "guest" with a
        // frame enables all seven; user "" disables them.
        boolean isAdmin = true;

        // The || short-circuits: with a null root the user is never read, so a null user is
        // tolerated there. A null user with a non-null root throws NullPointerException.
        if (root == null || user.equals(""))
            isAdmin = false;
        
        menuItemList.setEnabled(isAdmin);
        menuItemNew.setEnabled(isAdmin);
        menuItemComplete.setEnabled(isAdmin);

        menuItemAddFile.setEnabled(isAdmin);
        menuItemListScheduleTable.setEnabled(isAdmin);

        menuItemService.setEnabled(isAdmin);
        menuItemSendMail.setEnabled(isAdmin);
    }
}

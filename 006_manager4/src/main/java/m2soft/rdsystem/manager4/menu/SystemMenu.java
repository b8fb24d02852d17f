/*
 * Builds the System menu of the manager's main frame and lets the rest of the program switch its
 * items on by login. The constructor creates every item disabled. Each item takes its label,
 * mnemonic, tooltip, accelerator and icon from ResourceMessages, gets one action listener bound to
 * the root frame, and is stored in a static field. In the lite version the cache, document
 * management and session cluster items are built but left out of the menu. The static
 * showMenuItemList and setEnableClusterMenu later enable or disable those stored items, so they
 * must run only after a SystemMenu has been constructed.
 */
package m2soft.rdsystem.manager4.menu;

import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.action.EnvSetupSessionClusterActionListener;
import m2soft.rdsystem.manager4.menu.action.SystemCacheActionListener;
import m2soft.rdsystem.manager4.menu.action.SystemDocumentActionListener;
import m2soft.rdsystem.manager4.menu.action.SystemGroupMNGTNewActionListener;
import m2soft.rdsystem.manager4.menu.action.SystemManagerMNGTNewActionListener;
import m2soft.rdsystem.manager4.menu.action.SystemUserMNGTNewActionListener;
import m2soft.rdsystem.manager4.menu.action.system.BackupActionListener;
import m2soft.rdsystem.manager4.menu.action.system.UpdateActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public final class SystemMenu extends JMenu
{
	static final long serialVersionUID = -7875308824749525020L;

        //TOOL Menu
        private JMenu menuItemListRoot;

        //CACHE
        static JMenuItem menuItemList_Cache;

        //GROUP
        static JMenuItem menuItemList_User;
        static JMenuItem menuItemList_ReportSecurityGroup;
        static JMenuItem menuItemList_ReportSecurityUser;

        //Session Cluster Menu Item
         static JMenuItem menuItemList_SessionCluster;

        //Document Management Menu Item
        static JMenuItem menuItemList_DocManagement;

        //Manager self-update, backup/rollback
        static JMenuItem menuItemList_Update;
        static JMenuItem menuItemList_Backup;

        /**
         * Nothing here enables an item, so the menu stays inert until showMenuItemList is called;
         * rootframe is handed to each listener and queried for getIsLiteVersion, so it must not be
         * null.
         */
        public SystemMenu(final RDMainFrame rootframe)
        {
           ResourceMessages resource = ResourceMessages.getInstance();

           setText(resource.getString("menusystem.label"));
           // charAt(0) keeps only the first character of the resource text, and an empty mnemonic
           // string would throw StringIndexOutOfBoundsException; the same holds for every resource
           // mnemonic below.
           setMnemonic((resource.getString("menusystem.mnemonic").charAt(0)));
           setMargin(new Insets(2, 2, 2, 40));
           setFont(resource.getFont());

           //CACHE
           menuItemList_Cache = new JMenuItem(resource.getString("msystem.c.label"));
           menuItemList_Cache.setFont(resource.getFont());
           menuItemList_Cache.setMnemonic((resource.getString("msystem.c.mnemonic").charAt(0)));
           menuItemList_Cache.setToolTipText(resource.getString("msystem.c.tooltip"));
           // KeyStroke.getKeyStroke returns null for text it cannot parse, and the item then
           // simply has no accelerator.
           menuItemList_Cache.setAccelerator(KeyStroke.getKeyStroke(resource.getString("msystem.c.accelerator")));
           menuItemList_Cache.addActionListener(new SystemCacheActionListener(rootframe));
           menuItemList_Cache.setIcon(resource.getIcon("system/cache.gif"));
           menuItemList_Cache.setEnabled(false);
           // In the lite version the item is still built and stored with its listener, only not
           // added, so showMenuItemList can still change its enabled state even though it is not
           // shown.
           if(rootframe.getIsLiteVersion()==false){
            add(menuItemList_Cache);
           }

           //TOOL 처리
          menuItemListRoot = new JMenu(resource.getString("msystem.s.label"));
          menuItemListRoot.setFont(resource.getFont());
          menuItemListRoot.setMnemonic((resource.getString("msystem.s.mnemonic").charAt(0)));
          menuItemListRoot.setToolTipText(resource.getString("msystem.s.tooltip"));
          menuItemListRoot.setIcon(resource.getIcon("security/sreport.gif"));

           String[] subMenuList =
           {

             resource.getString("msystem.s.g.label"),
             resource.getString("msystem.s.u.label")
           };

          // This fixed 'C' replaces the resource mnemonic set on the submenu just above.
          menuItemListRoot.setMnemonic('C');
          // Both security items join one ButtonGroup, which lets at most one of them be in the
          // selected state at a time.
          ButtonGroup menuGroup = new ButtonGroup();

          // The array holds exactly two labels, so index 0 builds the group security item and
          // index 1 the user security item; a label added to the array without a matching branch
          // would be skipped.
          for (int i = 0; i < subMenuList.length; i++)
          {
            if (i == 0)
            {//Group Security
                 menuItemList_ReportSecurityGroup = new JMenuItem(subMenuList[i]);
                 menuItemList_ReportSecurityGroup.setFont(resource.getFont());
                 menuItemList_ReportSecurityGroup.setMnemonic((resource.getString("msystem.s.g.mnemonic").charAt(0)));
                 menuItemList_ReportSecurityGroup.setAccelerator(KeyStroke.getKeyStroke(resource.getString("msystem.s.g.accelerator")));
                 menuItemList_ReportSecurityGroup.setToolTipText(resource.getString("msystem.s.g.tooltip"));
                 menuItemList_ReportSecurityGroup.setEnabled(false);
                 menuItemList_ReportSecurityGroup.setIcon(resource.getIcon("security/sgroup.gif"));
                 menuItemListRoot.add(menuItemList_ReportSecurityGroup);
                 menuGroup.add(menuItemList_ReportSecurityGroup);
                 menuItemList_ReportSecurityGroup.addActionListener(new SystemGroupMNGTNewActionListener(rootframe));
            }
            else if (i == 1)
            {//USER Security
                 menuItemList_ReportSecurityUser = new JMenuItem(subMenuList[i]);
                 menuItemList_ReportSecurityUser.setFont(resource.getFont());
                 menuItemList_ReportSecurityUser.setIcon(resource.getIcon("security/suser.gif"));
                 menuItemList_ReportSecurityUser.setMnemonic((resource.getString("msystem.s.u.mnemonic").charAt(0)));
                 menuItemList_ReportSecurityUser.setAccelerator(KeyStroke.getKeyStroke(resource.getString("msystem.s.u.accelerator")));
                 menuItemList_ReportSecurityUser.setToolTipText(resource.getString("msystem.s.u.tooltip"));
                 menuItemList_ReportSecurityUser.setEnabled(false);
                 menuItemListRoot.add(menuItemList_ReportSecurityUser);
                 menuGroup.add(menuItemList_ReportSecurityUser);
                 menuItemList_ReportSecurityUser.addActionListener(new SystemUserMNGTNewActionListener(rootframe));
            }
           }

           // The security submenu is added in both versions, so its two items are reachable
           // whenever they are enabled.
           add(menuItemListRoot);

           //Manager users (the manager user table, administrators only)
           menuItemList_User = new JMenuItem(resource.getString("SysManagerMNGT_21"));
           menuItemList_User.setFont(resource.getFont());
           menuItemList_User.setToolTipText(resource.getString("SysManagerMNGT_23"));
           menuItemList_User.setIcon(resource.getIcon("security/suser.gif"));
           menuItemList_User.addActionListener(new SystemManagerMNGTNewActionListener(rootframe));
           menuItemList_User.setEnabled(false);
           add(menuItemList_User);

          //Document Management Menu Item
           menuItemList_DocManagement = new JMenuItem(resource.getString("msystem.d.label"));
           menuItemList_DocManagement.setFont(resource.getFont());
           // A fixed 'D' is used here, and the icon path on the next lines is itself read from
           // resources, unlike the cache item whose icon path is written in code.
           menuItemList_DocManagement.setMnemonic('D');
           menuItemList_DocManagement.setToolTipText( resource.getString("msystem.d.tooltip"));
           menuItemList_DocManagement.setIcon(resource.getIcon(resource.getString("msystem.d.image")));
           menuItemList_DocManagement.addActionListener(new SystemDocumentActionListener(rootframe));
           menuItemList_DocManagement.setEnabled(false);
           if(rootframe.getIsLiteVersion()==false){
              add(menuItemList_DocManagement);
           }
         //Session Cluster Menu Item
          menuItemList_SessionCluster = new JMenuItem(resource.getString("msystem.s.sc.label"));
          menuItemList_SessionCluster.setFont(resource.getFont());
          menuItemList_SessionCluster.setMnemonic((resource.getString("msystem.s.sc.mnemonic").charAt(0)));
          menuItemList_SessionCluster.setToolTipText( resource.getString("msystem.s.sc.tooltip"));
          menuItemList_SessionCluster.setIcon(resource.getIcon(resource.getString("msystem.s.sc.image")));
          menuItemList_SessionCluster.addActionListener(new EnvSetupSessionClusterActionListener(rootframe));
          menuItemList_SessionCluster.setEnabled(false);
          if(rootframe.getIsLiteVersion()==false){
            add(menuItemList_SessionCluster);
          }
          //Manager self-update, backup/rollback (administrators)
          addSeparator();
          menuItemList_Update = new JMenuItem(resource.getString("msystem.up.label"));
          menuItemList_Update.setFont(resource.getFont());
          menuItemList_Update.setToolTipText(resource.getString("msystem.up.tooltip"));
          menuItemList_Update.setIcon(resource.getIcon("blank.gif"));
          menuItemList_Update.addActionListener(new UpdateActionListener(rootframe));
          menuItemList_Update.setEnabled(false);
          add(menuItemList_Update);
          menuItemList_Backup = new JMenuItem(resource.getString("msystem.b.label"));
          menuItemList_Backup.setFont(resource.getFont());
          menuItemList_Backup.setToolTipText(resource.getString("msystem.b.tooltip"));
          menuItemList_Backup.setIcon(resource.getIcon("blank.gif"));
          menuItemList_Backup.addActionListener(new BackupActionListener(rootframe));
          menuItemList_Backup.setEnabled(false);
          add(menuItemList_Backup);
      }


      /**
       * Enables the system menu items according to the logged-in user.
       */
      public static void showMenuItemList(String user, RDMainFrame root)
      {
         // isAdmin starts false, so a user that matches none of the literal names below gets the
         // items disabled.
         boolean isAdmin = false;

        // user must not be null, since equals is called on it first; the lite branch needs a
        // non-empty user, a non-null root and a lite root, so an empty user or a null root falls
        // to the normal branch even for a lite frame.
        if(!(user.equals("")) && root != null && root.getIsLiteVersion() == true)
        {//Light Version

          isAdmin = false;

          // Only the exact, case-sensitive name "Administrator" counts; for example
          // "administrator" leaves isAdmin false.
          if (user.equals("Administrator"))
          {
            isAdmin = true;
          }

          menuItemList_ReportSecurityGroup.setEnabled(isAdmin);
          menuItemList_ReportSecurityUser.setEnabled(isAdmin);
          // These two are forced off here, but the shared lines after the if/else set them again
          // from isAdmin, and that later value is the one they keep.
          menuItemList_SessionCluster.setEnabled(false);
          menuItemList_DocManagement.setEnabled(false);
        }
        else
        {//Normal Version
          if (user.equals("Administrator"))
          {
            isAdmin = true;
          }

          // In this branch the literal name "PropertiesException" is treated like "Administrator"
          // and enables the items.
          if (user.equals("PropertiesException"))
          {
            isAdmin = true;
          }

          menuItemList_ReportSecurityGroup.setEnabled(isAdmin);
          menuItemList_ReportSecurityUser.setEnabled(isAdmin);
          menuItemList_DocManagement.setEnabled(isAdmin);
        }

          // Runs after either branch and sets all six listed items to isAdmin; for example an
          // "Administrator" login enables cache, manager users, session cluster, document
          // management, update and backup, while any other name disables them.
          menuItemList_Cache.setEnabled(isAdmin);
          menuItemList_User.setEnabled(isAdmin);
          menuItemList_SessionCluster.setEnabled(isAdmin);
          menuItemList_DocManagement.setEnabled(isAdmin);
          menuItemList_Update.setEnabled(isAdmin);
          menuItemList_Backup.setEnabled(isAdmin);
      }

      public static void setEnableClusterMenu(boolean enable)
      {
          // Changes only the session cluster item and leaves the rest as showMenuItemList set
          // them; like that method, it needs a constructed SystemMenu first.
          menuItemList_SessionCluster.setEnabled(enable);
      }
}

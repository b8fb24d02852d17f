/*
 * Context menu for a server leaf in the server tree, with delete, modify and cancel auto-login
 * items. All three items share one ServerPopupActionListener created for the given tree and frame,
 * and each is identified by an entry of ServerPopupActionListener.serverTreecommand (indices 3, 4
 * and 6). The constructor adds only delete and modify. The four-argument show decides, from the
 * tree's selected Host, whether the cancel item is present. It then displays the menu and passes
 * the click position to the listener.
 */
package m2soft.rdsystem.manager4.menu.popup;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import m2soft.rdsystem.manager4.Host;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.popup.action.ServerPopupActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public final class ServerLeafPopup extends JPopupMenu {

    private static final long serialVersionUID = -7755277251248501313L;
    private JMenuItem           menuDeleteServer;
    private JMenuItem           menuModifyServer;
    private JMenuItem           menuCancelAutoLogin;
    JTree                       parent;
    RDMainFrame                 rootframe;
    ServerPopupActionListener   actionlistener;

    public ServerLeafPopup(JTree tree, RDMainFrame rootframe)   {
        ResourceMessages resource = ResourceMessages.getInstance();
        parent = tree;

        menuDeleteServer = new JMenuItem(resource.getString("server.leaftree.del"));
        menuDeleteServer.setFont(resource.getFont());
        // The mnemonic is the first character of a resource string. An empty string throws
        // StringIndexOutOfBoundsException.
        menuDeleteServer.setMnemonic((resource.getString("server.leaftree.del.mnemonic")).charAt(0));
        menuDeleteServer.setToolTipText(resource.getString("server.leaftree.del.tooltip"));
        // The command strings come from the listener's shared array, so reordering that array
        // changes which action each item triggers.
        menuDeleteServer.setActionCommand(ServerPopupActionListener.serverTreecommand[3]);


        menuModifyServer = new JMenuItem(resource.getString("server.leaftree.mod"));
        menuModifyServer.setFont(resource.getFont());
        menuModifyServer.setMnemonic((resource.getString("server.leaftree.mod.mnemonic")).charAt(0));
        menuModifyServer.setToolTipText(resource.getString("server.leaftree.mod.tooltip"));
        menuModifyServer.setActionCommand(ServerPopupActionListener.serverTreecommand[4]);

        menuCancelAutoLogin = new JMenuItem(resource.getString("server.leaftree.cancel"));
        menuCancelAutoLogin.setFont(resource.getFont());
        menuCancelAutoLogin.setMnemonic((resource.getString("server.leaftree.cancel.mnemonic")).charAt(0));
        menuCancelAutoLogin.setToolTipText(resource.getString("server.leaftree.cancel.tooltip"));
        menuCancelAutoLogin.setActionCommand(ServerPopupActionListener.serverTreecommand[6]);

        actionlistener = new ServerPopupActionListener(tree, rootframe);
        menuDeleteServer.addActionListener(actionlistener);
        menuModifyServer.addActionListener(actionlistener);
        menuCancelAutoLogin.addActionListener(actionlistener);

        // menuCancelAutoLogin is deliberately not added here. Its presence is decided per
        // selection in show.
        add(menuDeleteServer);
        add(menuModifyServer);
    }

    /**
     * This overload takes an extra JTree and so does not override JPopupMenu.show. A caller using
     * the three-argument form skips the auto-login check and the position recording.
     */
    public void show(Component invoker, int x, int y, JTree tree)  {

        // the cancel auto-login item is only offered for hosts that log in automatically
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        // With no selection, or a selected node whose user object is not a Host, the menu keeps
        // whatever items the previous call left. Re-adding an item already present moves it to the
        // end instead of duplicating it, and removing an absent item has no effect.
        if (node != null) {
            Object obj = node.getUserObject();
            if (obj != null && obj instanceof Host) {
                Host host = (Host)obj;
                if (host.isAutoLogin())
                    add(menuCancelAutoLogin);
                else
                    remove(menuCancelAutoLogin);
            }
        }
        super.show(invoker, x, y);

        // The position is stored after the menu is shown so the shared listener can use where the
        // popup opened when an item is chosen.
        actionlistener.setLastXPos(x);
        actionlistener.setLastYPos(y);

    }
}

/*
 * Displays a one-item popup on the server tree. The item's command is serverTreecommand[0], and it
 * is handled by a ServerPopupActionListener built for the same tree and frame. Showing the popup
 * also hands the click coordinates to that listener.
 */
package m2soft.rdsystem.manager4.menu.popup;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.popup.action.ServerPopupActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

// this serverpopup class is to be added to the server tree ONLY for adding a host
public final class ServerPopup extends JPopupMenu
{
    private static final long serialVersionUID = -8406353107278573319L;
    private JMenuItem menuItemList;
    JTree parent;
    RDMainFrame rootframe;
    ServerPopupActionListener actionlistener;

    public ServerPopup(JTree tree, RDMainFrame rootframe)   {
        ResourceMessages resource = ResourceMessages.getInstance();
        parent = tree;

        menuItemList = new JMenuItem(resource.getString("server.tree.add"));
        menuItemList.setFont(resource.getFont());
        // The mnemonic takes the first character of the resource value. An empty value makes
        // charAt(0) throw.
        menuItemList.setMnemonic((resource.getString("server.tree..mnemonic")).charAt(0));
        menuItemList.setToolTipText(resource.getString("server.tree.tooltip"));
        menuItemList.setActionCommand(ServerPopupActionListener.serverTreecommand[0]);
        // A new listener per popup means each ServerPopup keeps its own recorded position.
        actionlistener = new ServerPopupActionListener(tree, rootframe);
        menuItemList.addActionListener(actionlistener);
        add(menuItemList);
    }

    /**
     * Overrides JPopupMenu.show, so every normal show call also records x and y for the listener
     * after the menu appears.
     */
    public void show(Component invoker, int x, int y)  {
        super.show(invoker, x, y);
        actionlistener.setLastXPos(x);
        actionlistener.setLastYPos(y);
    }
}

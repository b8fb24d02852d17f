/*
 * Context menu for the schedule file list, offering an upload item and a delete item. Callers
 * attach one listener to both items through addActionListener and tell the two items apart by the
 * fixed English action commands "Add New File" and "Delete File". The localized labels play no
 * part in that check.
 */
package m2soft.rdsystem.manager4.menu.popup;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public final class ScheduleFilePopup extends JPopupMenu {

    private static final long serialVersionUID = 1681554350816306660L;
    private JMenuItem        menuAddFile;
    private JMenuItem        menuDelFile;
    RDMainFrame              rootframe;
    ActionListener           actionlistener;

    public ScheduleFilePopup()   {
        super();

        ResourceMessages rd = ResourceMessages.getInstance();
        menuAddFile = new JMenuItem(rd.getString("mschedule.file.uploadmsg"));
        // The action command is set explicitly, so listener logic stays the same whatever language
        // the label text is in.
        menuAddFile.setActionCommand("Add New File");
        menuAddFile.setIcon(rd.getIcon("schedule/upload/upload.gif"));
        menuAddFile.setFont(rd.getFont());
        menuAddFile.setMnemonic('A');

        menuDelFile = new JMenuItem(rd.getString("mschedule.file.filedelmsg"));
        menuDelFile.setActionCommand("Delete File");
        menuDelFile.setIcon(rd.getIcon("schedule/list/delete.gif"));
        menuDelFile.setFont(rd.getFont());
        menuDelFile.setMnemonic('D');

        add(menuAddFile);
        add(menuDelFile);
    }

    /**
     * Each call attaches the listener to both items. Calling it twice with the same listener
     * delivers every click twice, and the actionlistener field keeps only the most recent one.
     */
    public void addActionListener(ActionListener listener) {
        actionlistener = listener;
        if (menuAddFile != null)
            menuAddFile.addActionListener(listener);
        if (menuDelFile != null)
            menuDelFile.addActionListener(listener);
    }

    /**
     * Delegates directly to JPopupMenu with no extra work.
     */
    public void show(Component invoker, int x, int y) {
        super.show(invoker, x, y);
    }

}

/*
 * Modal dialog that chooses which user groups may execute one or more document files. Both
 * constructors store the calling parent in their own field and then call init, which builds a
 * read-only text field of the chosen groups and a vertical column of checkboxes, one per server
 * group. A left click on a checkbox rebuilds the shared accessGroupText from every checked box and
 * shows it in the field. OK sends that single text for every file through setEnabledGroups, hides
 * the dialog, and asks the stored parent to refresh its file information.
 */
package m2soft.rdsystem.manager4.menu.submenu.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.SysDocumentFile;
import m2soft.rdsystem.manager4.menu.submenu.SysDocumentManager;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.DocumentCommandInfo;
import m2soft.rdsystem.server.master.properties.DocumentFileInfo;

/**
* Performs file access authentication setting dialog.
*/

public class DocumentFileAuthenticationDlg extends JDialog implements MouseListener, ActionListener{

	static final long serialVersionUID = -4941639205895603332L;

	RDMainFrame rootframe;
	ResourceMessages resource = ResourceMessages.getInstance();
	public static boolean debug = false;
	JTextField listPermitted;
	Box groupList;

	JButton btnOK;

	String[] filePath;
	String[] userGroup = null;
	/**
	 * Comma-separated group names. It is kept in step with the checkboxes and sent unchanged for
	 * every file on OK.
	 */
	String accessGroupText = "";
	DocumentFileInfo[] doc_info = null;
	JLabel    l_filename = null;
	String    treepath = null;
	/**
	 * Only one of the two parents is set, depending on which constructor ran. actionPerformed uses
	 * it to refresh the caller after saving.
	 */
	SysDocumentManager parent1 = null;
	SysDocumentFile parent2 = null;

	public DocumentFileAuthenticationDlg(RDMainFrame rootframe, String title, String treepath,
                                         DocumentFileInfo []doc_info,
                                         SysDocumentManager parent){
		super(rootframe, title, true);
		super.setResizable(false);
		parent1=parent;
		init(rootframe, title, treepath, doc_info);
	}

	public DocumentFileAuthenticationDlg(RDMainFrame rootframe, String title, String treepath,
                                         DocumentFileInfo []doc_info,
                                         SysDocumentFile  parent){
		super(rootframe, title, true);
		super.setResizable(false);
		parent2=parent;
		init(rootframe, title, treepath, doc_info);
	}

	public void init(RDMainFrame rootframe, String title, String treepath,
                     DocumentFileInfo []doc_info) {

        this.doc_info = doc_info;
        this.treepath = treepath;

        // Only a single file starts with its current execute groups. With several files the text
        // stays empty, so every box starts unchecked, and the label shows the first name followed
        // by "...".
        if (doc_info != null) {
            if (doc_info.length == 1) {
                accessGroupText = doc_info[0].getExecuteGroup();
                l_filename = new JLabel(" " + doc_info[0].getName());
            }
            else if (doc_info.length > 1) {
                l_filename = new JLabel(" " + doc_info[0].getName() + "...");
            }
        }

        //ウィンドウの設定
        setSize(400, 300);

        //終了の際の動作
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        //ダイアログの出現位置を設定
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize=rootframe.getSize();
        if(frameSize.height>screenSize.height){
            frameSize.height=screenSize.height;
        }
        if(frameSize.width>screenSize.width){
            frameSize.width=screenSize.width;
        }
        // The same clamp-and-offset placement as the directory dialog, with offsets of 80 and 50.
        setLocation(screenSize.width-frameSize.width+80, screenSize.height-frameSize.height+50);

        this.rootframe = rootframe;

        //ペインのレイアウトを設定
        Container c = getContentPane();
        c.setLayout(new BorderLayout());

        //各種コンポーネントの作成
        JLabel lab1 = new JLabel(resource.getString("DocumentFileAuthenticationDlg_01"));
        JLabel lab2 = new JLabel(resource.getString("DocumentFileAuthenticationDlg_03"));

        // An empty array keeps the checkbox loop valid when the group names cannot be fetched.
        userGroup = new String[0];
        try{
            userGroup = rootframe.getCurrentLogin().getMasterProxy().getGroupNames();
        }catch(Exception e){
            if(debug){e.printStackTrace();}
            rootframe.showDlgMessage(e.toString());
        }

        //Allowed group display field
        if (accessGroupText == null) {
            accessGroupText="";
        }
        listPermitted = new JTextField(accessGroupText,26);
        listPermitted.setEditable(false);

        //Group selection check boxes
        groupList = Box.createVerticalBox();
        // The box also gets the mouse listener, but mouseClicked acts only when the source is a
        // checkbox.
        groupList.addMouseListener(this);
        JCheckBox check_gname = null;
        for (int i=0; i < userGroup.length; i++) {
            // A group is pre-checked when its name occurs in the group text as a whole
            // comma-separated entry.
            if (("," + accessGroupText + ",").indexOf("," + userGroup[i] + ",") != -1) {
                check_gname = new JCheckBox(userGroup[i], true);
            }
            else{
                check_gname = new JCheckBox(userGroup[i], false);
            }
            check_gname.addMouseListener(this);
            groupList.add(check_gname);
        }
        JScrollPane scrollPane2 = new JScrollPane(groupList);

        //Quit button
        btnOK = new JButton(resource.getString("mschedule.dlg.ok"),
                resource.getIcon("common/ok.gif"));
        btnOK.addActionListener(this);

        //Creating a container
        JPanel pan = new JPanel(new GridLayout(2, 1));
        // Fixes the height of the two-row header that holds the group field and the file name.
        pan.setPreferredSize(new Dimension(100,60));
        pan.setBorder(BorderFactory.createEtchedBorder());

        JPanel pan1 = new JPanel(new FlowLayout(FlowLayout.LEADING));
        pan1.add(lab1);
        pan1.add(listPermitted);
        pan.add(pan1);
        
        //File name is shown below the allowed groups
        if (l_filename != null) {
            pan.add(l_filename);
        }

        JPanel pan2 = new MyPanel();
        pan2.setBorder(BorderFactory.createEtchedBorder());
        pan2.setLayout(new BorderLayout());
        pan2.add(lab2, BorderLayout.NORTH);
        pan2.add(scrollPane2, BorderLayout.CENTER);

        JPanel pan5 = new JPanel();
        pan5.setBorder(BorderFactory.createEtchedBorder());
        pan5.add(btnOK);

        //設定
        c.add(pan, BorderLayout.NORTH);
        c.add(pan2, BorderLayout.CENTER);
        c.add(pan5, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent e){

        try{
            if(e.getSource() == btnOK){

                // Every file gets its own command with its directory and name, and all of them get
                // the same group text. With several files selected, each one's earlier groups are
                // replaced by one common set, sent in a single call.
                DocumentCommandInfo[] infos = new DocumentCommandInfo[doc_info.length];
                for (int i=0; i < doc_info.length; i++) {
                    DocumentCommandInfo perinfo = new DocumentCommandInfo(doc_info[i].getDir());
                    perinfo.setCurrentDir(doc_info[i].getDir());
                    perinfo.setFileName(doc_info[i].getName());
                    perinfo.setGroup(accessGroupText);
                    infos[i] = perinfo;
                }

                rootframe.getCurrentLogin().getMasterProxy().getDocumentManager().setEnabledGroups(infos);

                // The dialog is hidden only after the server call returns. If that call throws,
                // the catch below shows the error and the dialog stays open.
                setVisible(false);

                // The manager parent takes priority, and the file parent is refreshed only when no
                // manager parent was given.
                if (parent1 != null){
                    parent1.refreshFileInfo();
                } else {
                    parent2.refreshFileInfo();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            rootframe.showDlgMessage(ex.toString());
            rootframe.addStatus(ex);
        }
    }

    //Select check box
    public void mouseClicked(MouseEvent e) {
        //Check whether check box were clicked
        if (e.getSource() instanceof JCheckBox) {
            try {
                //Left button only
                if(e.getModifiers() == InputEvent.BUTTON1_MASK){
                    //if the checked, added authentication
                    int count = groupList.getComponentCount();
                    JCheckBox list = null;
                    // Rebuilds the text from scratch out of every checked box in display order.
                    // With A and C checked, "A,C," becomes "A,C". With none checked it stays
                    // empty.
                    accessGroupText = "";
                    for (int i=0; i < count; i++) {
                        list = (JCheckBox) groupList.getComponent(i);
                        if (list.isSelected()) {
                            accessGroupText += list.getText() + ",";
                        }
                    }
                    if (accessGroupText.length() > 1) {
                        accessGroupText = accessGroupText.substring(0, accessGroupText.length() - 1);
                    }
                    listPermitted.setText(accessGroupText);
                }
            }catch( Exception ex ){
                ex.printStackTrace();
                rootframe.addStatus(ex);
            }
        }
    }

    //Do nothing Begin
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    //Do nothing End

    class MyPanel extends JPanel{

        static final long serialVersionUID = -4941639205895603333L;

        /**
         * Fixed 10-pixel insets on every side pad the checkbox area inside its etched border.
         */
        public Insets getInsets(){
            return new Insets(10, 10, 10, 10);
        }
}
}

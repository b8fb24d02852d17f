/*
 * Modal dialog that edits which user groups may access one server-side document directory. The
 * constructor asks the master proxy for every group name and for the directory's current access
 * groups, sorts both, and shows the access groups in the left list and all groups in the right
 * list. Add and delete each build a comma-joined group string, send it through setAccessGroup,
 * then re-read and re-sort the access groups so the left list mirrors what the server holds. Enter
 * or Escape typed in either list or on OK acts as a click on OK, which hides the dialog.
 */
package m2soft.rdsystem.manager4.menu.submenu.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.tool.StringArrayUtil;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.DocumentCommandInfo;

/**
 * Subfolder for performing access authentication setting dialog.
 */

public class DocumentDirAuthenticationDlg extends JDialog implements ActionListener,KeyListener{

	private static final long serialVersionUID = 7889557160986901016L;
	RDMainFrame rootframe;
	/**
	 * Shared resource bundle that supplies labels, the list font and the OK icon.
	 */
	ResourceMessages resource = ResourceMessages.getInstance();
	public static boolean debug = false;

	JList listPermitted;
	JList listNoPermitted;
	JButton btnAdd, btnDel, btnOK;

	String dirPath;
	/**
	 * Both arrays start empty in the constructor, so a failed server call still leaves valid,
	 * empty lists.
	 */
	String[] userGroup=null;
	String[] accessGroup=null;

	public DocumentDirAuthenticationDlg(RDMainFrame rootframe, String title, String dirPath){

		super(rootframe, title, true);
		setSize(400, 300);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// The frame size is clamped to the screen before the offset is taken. With a 1920x1080
		// screen and a 1600x900 frame the dialog lands at (375, 250).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize=rootframe.getSize();
		if(frameSize.height>screenSize.height){
			frameSize.height=screenSize.height;
		}
		if(frameSize.width>screenSize.width){
			frameSize.width=screenSize.width;
		}
		setLocation(screenSize.width-frameSize.width+55, screenSize.height-frameSize.height+70);

		this.rootframe = rootframe;
		this.dirPath = dirPath;

		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		JLabel lab1 = new JLabel(resource.getString("mschedule.dlg.permitted2"));
		JLabel lab2 = new JLabel(resource.getString("mschedule.dlg.nopermitted2"));

		// These empty defaults stay in place when either proxy call below throws, so the sort and
		// the JList constructors still get arrays.
		userGroup = new String[0];
		accessGroup = new String[0];
		try{
			DocumentCommandInfo info =new DocumentCommandInfo();
			info.setCurrentDir(dirPath);

			userGroup = rootframe.getCurrentLogin().getMasterProxy().getGroupNames();
			accessGroup = rootframe.getCurrentLogin().getMasterProxy().getDocumentManager().getAccessGroups(info);

		}catch(Exception e){
			if(debug){e.printStackTrace();}
			rootframe.showDlgMessage(e.toString());
		}
		userGroup = StringArrayUtil.sort(userGroup);
		accessGroup = StringArrayUtil.sort(accessGroup);

		//List Allowed
		listPermitted = new JList<String>(accessGroup);
		listPermitted.setFont(resource.getFont());
		// Key listeners on both lists and on OK route Enter and Escape to keyTyped.
		listPermitted.addKeyListener(this);
		JScrollPane scrollPane1 = new JScrollPane(listPermitted);

		//List Not Allowed
		listNoPermitted = new JList<String>(userGroup);
		listNoPermitted.setFont(resource.getFont());
		listNoPermitted.addKeyListener(this);
		JScrollPane scrollPane2 = new JScrollPane(listNoPermitted);

		btnAdd = new JButton("\u25c1\u25c1");
		btnAdd.addActionListener(this);
		btnDel = new JButton("\u25b7\u25b7");
		btnDel.addActionListener(this);

		btnOK = new JButton(resource.getString("mschedule.dlg.ok"), resource.getIcon("common/ok.gif"));
		btnOK.addActionListener(this);
		btnOK.addKeyListener(this);

		JPanel pan1 = new JPanel();
		pan1.setLayout(new BorderLayout());
		pan1.add(lab1, BorderLayout.NORTH);
		pan1.add(scrollPane1, BorderLayout.CENTER);

		JPanel pan2 = new JPanel();
		pan2.setLayout(new BorderLayout());
		pan2.add(lab2, BorderLayout.NORTH);
		pan2.add(scrollPane2, BorderLayout.CENTER);

		JPanel pan3 = new JPanel();
		pan3.setLayout(new BoxLayout(pan3, BoxLayout.Y_AXIS));
		btnAdd.setAlignmentX(0.5f);
		btnDel.setAlignmentX(0.5f);
		// The empty panel sits above the two buttons in the vertical box and takes up space there.
		JPanel dummypan1 = new JPanel();
		pan3.add(dummypan1);
		pan3.add(btnAdd);
		pan3.add(btnDel);

		JPanel pan4 = new MyPanel();
		// A single row of three equal cells holds the permitted list, the buttons and the full
		// group list, in that order.
		pan4.setLayout(new GridLayout(1, 3, 0, 0));
		pan4.add(pan1);
		pan4.add(pan3);
		pan4.add(pan2);

		JPanel pan5 = new JPanel();
		pan5.add(btnOK);

		c.add(pan4, BorderLayout.CENTER);
		c.add(pan5, BorderLayout.SOUTH);

		btnOK.requestFocus();
	}

	/**
	 * Appends the group to the permitted list only when no entry equals it, and rebuilds the list
	 * data from a copy of the current model.
	 */
	public void addlistPermitted(String group){
		int size=listPermitted.getModel().getSize();
		Vector<String> v=new Vector<String>();
		String g;
		boolean exist=false;
		for(int i=0; i<size; i++){
			g=(String)listPermitted.getModel().getElementAt(i);
			if(group.equals(g)){
				exist=true;
			}
			v.add(g);
		}
		if(!exist){
			v.add(group);
			listPermitted.setListData(v.toArray());
		}
	}

	public void actionPerformed(ActionEvent e){
		try{
			//Insert Folder Access Authentication
			if(e.getSource()==btnAdd){
				// With nothing selected on the right, nothing is sent to the server.
				if(listNoPermitted.getSelectedIndex()==-1){ return; }
				Object[] arrUsers=listNoPermitted.getSelectedValues();
				String strUsers="";
				Vector<Object> v=new Vector<Object>();
				for(int i=0; i<listPermitted.getModel().getSize(); i++){
					v.add(listPermitted.getModel().getElementAt(i));
				}

				boolean exist=false;
				// Merges the selected groups into the current permitted entries and skips names
				// already there. Left [A, B] with B and C selected gives [A, B, C].
				for(int i=0; i<arrUsers.length; i++){
					exist=false;
					for(int j=0; j<v.size(); j++){
						if(v.get(j).toString().equals(arrUsers[i].toString())){
							exist=true;
							break;
						}
					}
					if(!exist){
						v.add(arrUsers[i].toString());
					}
				}

				for(int i=0; i<v.size(); i++){
					strUsers+=v.get(i)+",";
				}
				// At least one selected group is in the vector here, so the string is never empty
				// and cutting the trailing comma is safe. [A, B, C] gives "A,B,C".
				strUsers=strUsers.substring(0, strUsers.length()-1);

				Login currentProxy = rootframe.getCurrentLogin();
				if(currentProxy != null){
					DocumentCommandInfo param=new DocumentCommandInfo();
					param.setCurrentDir(dirPath);
					param.setGroup(strUsers);

					SyncResult result = null;
					try{
						result = rootframe.getCurrentLogin().getMasterProxy().getDocumentManager().setAccessGroup(param);
						if( !result.isOK() ){
							rootframe.showDlgMessage("Insert Failed!! >> "+result.getObject());
						}
					}catch(Exception ex){
						if(debug){ex.printStackTrace();}
						rootframe.showDlgMessage(ex.toString());
					}
					// The list is re-read even after a failed or throwing update, so it shows the
					// server's state and not the merged guess.
					try{
						accessGroup = rootframe.getCurrentLogin().getMasterProxy().getDocumentManager().getAccessGroups(param);
					}catch(Exception ex){
						if(debug){ex.printStackTrace();}
						rootframe.showDlgMessage(ex.toString());
					}

					// If the re-read threw, accessGroup keeps its previous value and the list is
					// reset to it.
					if(accessGroup!=null){
						accessGroup = StringArrayUtil.sort(accessGroup);
						listPermitted.setListData(accessGroup);
					}
				}
			}
			//Delete Folder Access Authentication
			else if(e.getSource() == btnDel){
				// Refuses any delete while the list holds one or fewer entries, so the last
				// permitted group is never removed.
				if(listPermitted.getModel().getSize() <= 1){ return; }
				if(listPermitted.getSelectedIndex()==-1){ return; }
				String strUsers = "";
				// Builds the new list from the unselected entries. With [Administrator, Sales] and
				// Sales selected, strUsers becomes "Administrator".
				for(int i=0; i<listPermitted.getModel().getSize(); i++){
					if(!listPermitted.isSelectedIndex(i)){
						String tmpGroup=(String)listPermitted.getModel().getElementAt(i);
						strUsers+=tmpGroup+",";
					}
				}
				if(strUsers.length()>0){
					strUsers=strUsers.substring(0, strUsers.length()-1);
				}
				// The new list is sent only when it still holds an entry named exactly
				// "Administrator". Otherwise the delete is
				// refused with a message and nothing is sent.
				if((","+strUsers+",").indexOf(",Administrator,")!=-1){
					Login currentProxy = rootframe.getCurrentLogin();
					if(currentProxy != null){
						DocumentCommandInfo param=new DocumentCommandInfo();
						param.setCurrentDir(dirPath);
						param.setGroup(strUsers);

						SyncResult result = null;
						try{
							result = rootframe.getCurrentLogin().getMasterProxy().getDocumentManager().setAccessGroup(param);
							if( !result.isOK() ){
								rootframe.showDlgMessage("Delete Failed!! >> "+result.getObject());
							}
						}catch(Exception ex){
							if(debug){ex.printStackTrace();}
							rootframe.showDlgMessage(ex.toString());
						}
						try{
							accessGroup = rootframe.getCurrentLogin().getMasterProxy().getDocumentManager().getAccessGroups(param);
						}catch(Exception ex){
							if(debug){ex.printStackTrace();}
							rootframe.showDlgMessage(ex.toString());
						}
						accessGroup = StringArrayUtil.sort(accessGroup);
						listPermitted.setListData(accessGroup);
					}
				}else{
					rootframe.showDlgMessage(resource.getString("mysystem.s.g.delgroupmsg3"));
				}
			}
			else if(e.getSource() == btnOK){
				// The dialog is only hidden here. Disposal happens through DISPOSE_ON_CLOSE when
				// the window is closed.
				setVisible(false);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reports fixed 10-pixel insets on every side, which leaves a margin around the three-column
	 * grid.
	 */
	class MyPanel extends JPanel{

		private static final long serialVersionUID = -2605825606883804096L;

		public Insets getInsets(){
			return new Insets(10, 10, 10, 10);
		}
	}

	public void keyTyped(KeyEvent e) {
		// Character 10 is a line feed (Enter) and 27 is Escape, so either key closes the dialog
		// the same way OK does.
		if(e.getKeyChar() == 10 || e.getKeyChar() == 27){
			btnOK.doClick();
		}
	}
	
	public void keyPressed(KeyEvent e) {
		//Don't Cording.
	}

	public void keyReleased(KeyEvent e) {
		//Don't Cording.
	}
}

/*
 * Panel that lists the schedule files uploaded for the logged-in user, with upload and delete
 * buttons and a button that switches to the ScheduleMrdFile view. displayCurrentDocuments fetches
 * ScheduleFileInfo records through the master proxy's ScheduleFileManager and builds a new table
 * and scroll pane each time it runs. It runs at construction, after the modal upload dialog
 * closes, and after a successful delete. Column 4 holds Boolean check flags; tableChanged clears
 * every flag except the one on the selected row, and deleteFile acts only when the selected row is
 * checked. The inner SelectFileDlg reads a local file into memory and uploads it under a server
 * path built from the directory field.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.popup.ScheduleFilePopup;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.ScheduleFileManager;
import m2soft.rdsystem.server.master.properties.ScheduleFileInfo;
import m2soft.rdsystem.server.master.properties.ScheduleFileParams;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * Report > Mrd File Handler
 * 
 */
public class ScheduleFile extends JPanel implements ActionListener, TableModelListener, MouseListener {
	/* Serial Version UID */
	private static final long serialVersionUID = 8450885569687328301L;
	
	/* Resource Message */
	ResourceMessages resource = ResourceMessages.getInstance();

	
	/**
	 * When set, errors and missing-proxy notices are printed and appended to the main frame's
	 * status output; otherwise most failures pass silently.
	 */
	public static boolean debug = false;
	JButton go;
	String choosertitle;
	RDMainFrame rootframe;
	MasterProxy proxy = null;
	Login currentLogin;
	JTable table;
	JLabel title = new JLabel(resource.getString("ScheduleFile_01"));
  JButton switchBtn = new JButton(resource.getString("mschedule.file.switch_part"));
  JPanel labelPanel;
	ScheduleFile f;
	
	/** 사용자가 지정한 디렉토리위치를 계속 유지할때 사용 */
	static File currentDir = new File("/");

	/**
	 * Kept so that a rebuild can hide the previous scroll pane before adding the new one.
	 */
	JScrollPane scrollp = null;

	public ScheduleFile(RDMainFrame rootframe) {
		this.rootframe = rootframe;
		setLayout(new BorderLayout());
		
		switchBtn.addActionListener(this);
    switchBtn.setActionCommand("Switch Display");

    labelPanel = new JPanel();
    labelPanel.setLayout(new BorderLayout());
    labelPanel.add(title, BorderLayout.WEST);
    labelPanel.add(switchBtn, BorderLayout.EAST);
    add(labelPanel, BorderLayout.PAGE_START);
    
		// The table scroll pane goes into the default center region and the buttons into the south
		// region, under the title row added above.
		displayCurrentDocuments();
		addTempButtons();
		f = this;
	}
	

	/**
	 * 업로드된 파일을 테이블에 조회함
	 */
	public void displayCurrentDocuments() {
		// Without a frame there is no login to query, so no table is built.
		if (rootframe == null)
			return;
		try {
			currentLogin = rootframe.getCurrentLogin();
			// The proxy field is set only when the login reports success; otherwise it keeps
			// whatever value it already had.
			if (currentLogin != null && currentLogin.isLoginOk()) {
				proxy = currentLogin.getMasterProxy();
			}
		} catch (Exception ne) {
			ne.printStackTrace();
			if (debug) {
				RDMainFrame.status.append("ScheduleFile >>  connectToProxy()..."
						+ ne.toString());
			}
		}

		// The table stays empty when there is no proxy or the fetch fails.
		ScheduleFileTableModel mfileTable = new ScheduleFileTableModel(null);
		try {
			if (proxy != null) {
				ScheduleFileInfo[] infos = proxy.getScheduleFileManager()
						.getScheduleFiles(currentLogin.getCurrentLoginUser());
				mfileTable = new ScheduleFileTableModel(infos);
			} else {
				if (debug) {
					RDMainFrame.status
							.append("ScheduleFile >> current proxy is null \n");
				}
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
				RDMainFrame.status
						.append("ScheduleFile - getScheduleFileManager  >> " + e.toString() + "\n");
			}
		}// end catch

		table = new JTable(mfileTable);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Column 3 keeps its default width; column 4 is the narrow checkbox column read by
		// tableChanged and deleteFile.
		table.getColumnModel().getColumn(0).setPreferredWidth(5);
		table.getColumnModel().getColumn(1).setPreferredWidth(220);
		table.getColumnModel().getColumn(2).setPreferredWidth(100);
		table.getColumnModel().getColumn(4).setPreferredWidth(40);

		// Each rebuild creates a new model, so the listener must be registered again on that
		// model.
		table.getModel().addTableModelListener(this);
		table.addMouseListener(this);

		// The earlier scroll pane is hidden rather than removed, so only the newly added one
		// shows.
		if (scrollp != null)
			scrollp.setVisible(false);
		scrollp = new JScrollPane(table);
		scrollp.setPreferredSize(new Dimension(200, 200));
		scrollp.addMouseListener(this);

		add(scrollp);
		// Forces the panel to repaint with the rebuilt table.
		updateUI();
	}

	/**
	 * 업로드, 삭제 버튼 추가
	 */
	public void addTempButtons() {
		JPanel operation_panel = new JPanel();

		JButton delBtn = new JButton(resource.getString("mschedule.file.filedelmsg"), resource
		    .getIcon("scheduling/delete.gif"));
		delBtn.setActionCommand("Delete File");
		delBtn.addActionListener(this);
		delBtn.setFont(resource.getFont());

		JButton uploadBtn = new JButton(resource.getString("mschedule.file.uploadmsg"), resource
		    .getIcon("scheduling/upload.gif"));
		uploadBtn.setFont(resource.getFont());
		uploadBtn.setActionCommand("Add New File");
		uploadBtn.addActionListener(this);

		operation_panel.add(uploadBtn);
		operation_panel.add(delBtn);
		add(operation_panel, BorderLayout.SOUTH);
	}

	/**
	 * 테이블의 컬럼에홤랑된 체크박스중에 하나만 체크되도록함
	 */
	public void tableChanged(TableModelEvent e) {
		// Column 4 values are cast to Boolean. Each setValueAt fires another event that re-enters
		// this method, and that loop only clears flags, so it ends. For example, with row 1
		// selected and row 0 checked, row 0 is set to false. With no selection the row is -1, so
		// every row is cleared.
		TableModel model = (TableModel) e.getSource();
		int count = table.getRowCount();
		int row = table.getSelectedRow();
		for (int i = 0; i < count; i++) {
			if ((i != row)) {
				if (((Boolean) model.getValueAt(i, 4)).booleanValue()) {
					model.setValueAt(new Boolean(false), i, 4);
				}
			}
		}
	}

	/** overwritting getInset for panel properties */
	public Insets getInsets() {
		// Gives the panel a 5-pixel margin on all sides.
		return new Insets(5, 5, 5, 5);
	}

	/**
	 * Add New File, Delete File, Switch Display 각각을 처리함
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Add New File")) {
			SelectFileDlg fdlg = new SelectFileDlg(this.rootframe);
			// The dialog is modal, so setVisible blocks until it is disposed; the refresh on the
			// following lines therefore runs after the upload attempt.
			fdlg.setModal(true);
			fdlg.setSize(new Dimension(430, 130));

			// Center the window
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = fdlg.getSize();
			// The size is clamped to the screen so the centering math never yields a negative
			// position. For example, 430x130 on a 1920x1080 screen is placed at (745, 475).
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}
			fdlg.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
			fdlg.setVisible(true);
			displayCurrentDocuments();
		} else if (e.getActionCommand().equals("Delete File")) {
			deleteFile(e);
		} else if(e.getActionCommand().equals("Switch Display")) {
		  // Each switch builds a fresh ScheduleMrdFile and registers it as a job card before
		  // showing it.
		  ScheduleMrdFile sf = new ScheduleMrdFile(rootframe);
		  rootframe.setJobCard("ScheduleMrdFile", sf);
		  rootframe.showJobCard("ScheduleMrdFile");
		}
	}

	/**
	 * 파일을 삭제함
	 */
	public void deleteFile(ActionEvent e) {
		int row = table.getSelectedRow();
		if (row == -1) {
			rootframe.showDlgMessage(resource.getString("mschedule.file.noselectionfile"));
			return;
		}
		
		// Selecting a row is not enough: its column 4 flag must also be true, otherwise the same
		// no-selection message is shown.
		Object value = table.getModel().getValueAt(row, 4);

		if (((Boolean) value).booleanValue()) {
			if (JOptionPane.showConfirmDialog(this,
			    resource.getString("mschedule.file.filedelconfirmmsg"),
			    resource.getString("mschedule.file.filedelmsg1"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;

			Login currentProxy = rootframe.getCurrentLogin();
			if (currentProxy != null) {
				ScheduleFileManager scFileMan = rootframe.getCurrentLogin()
						.getMasterProxy().getScheduleFileManager();
				ScheduleFileParams params = new ScheduleFileParams();
				params.setSessionUser(currentProxy.getCurrentLoginUser());
				// The server file name is taken from the text in column 1 of the selected row.
				params.setFileName((table.getModel().getValueAt(row,
						1)).toString());
				SyncResult result = null;
				try {
					// A failed result shows its payload, and a thrown exception shows its text.
					// The table is reloaded only when a result came back OK.
					result = scFileMan.deleteFile(params);
					if (!result.isOK()) {
						rootframe.showDlgMessage(new StringBuffer("Delete Failed!! >> ").append(result.getObject()).toString());
					}
				} catch (Exception ee) {
					if (debug)
						ee.printStackTrace();
					rootframe.showDlgMessage(ee.toString());
				}
				if (result != null && result.isOK())
					displayCurrentDocuments();
			}
		} else {
			rootframe.showDlgMessage(resource.getString("mschedule.file.noselectionfile"));
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * 선택한 파일에 대한 확장 팝업을 출력함
	 */
	public void mousePressed(MouseEvent e) {
		// The equality test matches the right button only when no other modifier is held. The
		// popup reports its actions back through this panel's actionPerformed.
		if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
			ScheduleFilePopup popupMenu = new ScheduleFilePopup();
			popupMenu.addActionListener(this);
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public Dimension getPreferredSize() {
		// Returns a fixed preferred size that matches the scroll pane's preferred size.
		return new Dimension(200, 200);
	}

	/**
	 * 파일을 선택하는 화면을 구성함
	 */
	class SelectFileDlg extends JDialog implements ActionListener, KeyListener {
		/**
		 * Dialog with three rows: local path with a find button, server directory with an OK
		 * button, and a description.
		 */
		private static final long serialVersionUID = 8723545411724939976L;
		JFileChooser chooser = new JFileChooser();
		byte[] data;
		String description;
		Font f = resource.getFont();
		JLabel linfo = new JLabel(resource.getString("mschedule.file.path"));
		JLabel ldesc = new JLabel(resource.getString("mschedule.file.desc"));
		JLabel ldirectory = new JLabel(resource.getString("mschedule.file.dir"));
		JLabel ldirpath = new JLabel("Server directory path");
		JTextField input_filename = new JTextField("", 22);
		JTextField input_desc = new JTextField("", 22);
		JTextField dirpath = new JTextField("", 22);
		JButton findbtn = new JButton(resource.getString("mschedule.file.findmsg"));
		JButton okbtn = new JButton(resource.getString("mschedule.file.ok"));

		/**
		 * MAXLENGTH1 caps the description field; MAXLENGTH2 caps the path and directory fields.
		 * keyTyped enforces both.
		 */
		private final int MAXLENGTH1 = 20;
		private final int MAXLENGTH2 = 200;

		public SelectFileDlg(JFrame parent) {
			super(parent);
			setTitle(resource.getString("mschedule.file.dlgtitle"));
			Container content = getContentPane();
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));

			chooser.addChoosableFileFilter(new FileFilter() {

				String description = "Report Designer Documents Files (*.mrd)";

				String extension = "mrd";

				public String getDescription() {
					return description;
				}

				// Directories are always accepted so the user can browse into them; files are
				// matched on the lower-cased name's ending.
				public boolean accept(File f) {
					if (f == null) {
						return false;
					}
					if (f.isDirectory()) {
						return true;
					}
					return f.getName().toLowerCase().endsWith(extension);
				}
			});

			linfo.setPreferredSize(new Dimension(80, 15));
			ldesc.setPreferredSize(new Dimension(80, 15));
			ldirectory.setPreferredSize(new Dimension(80, 15));
			ldirpath.setPreferredSize(new Dimension(80, 15));

			chooser.setFont(f);
			linfo.setFont(f);
			ldesc.setFont(f);
			findbtn.setFont(f);
			okbtn.setFont(f);

			findbtn.setActionCommand("find");
			okbtn.setActionCommand("ok");

			findbtn.addActionListener(this);
			okbtn.addActionListener(this);
			input_desc.addKeyListener(this);
			input_filename.addKeyListener(this);
			dirpath.addKeyListener(this);

			p1.add(linfo);
			p1.add(input_filename);
			p1.add(findbtn);
			p2.add(ldirectory);
			p2.add(dirpath);
			p2.add(okbtn);
			p3.add(ldesc);
			p3.add(input_desc);

			content.add(p1, BorderLayout.NORTH);
			content.add(p2, BorderLayout.CENTER);
			content.add(p3, BorderLayout.SOUTH);
			setResizable(false);
		}

		public void setFiletoByte(File f) {
		}

		public byte[] getFileBytes() {
			return data;
		}

		public void setDescription(String desc) {
			description = desc;
		}

		public String getDescription() {
			return description;
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("find")) {
				// The directory from the last approved choice is written to the static currentDir,
				// so later dialogs open where the user left off.
				chooser.setCurrentDirectory(currentDir);
				int returnVal = chooser.showOpenDialog(table);
				File file = null;
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					currentDir = chooser.getCurrentDirectory();
					file = chooser.getSelectedFile();
					input_filename.setText(file.getAbsolutePath());
					setFiletoByte(file);
				}
			} else if (e.getActionCommand().equals("ok")) {
				String showmsg = "";

				// Paths of four characters or fewer are rejected before the existence check; for
				// example, "a.mr" fails, while "/a.mrd" goes on to be checked.
				if (input_filename.getText() == null
						|| input_filename.getText().length() <= 4) {
					showmsg = resource.getString("mschedule.file.worngmsg");
				} else if (!(new File(input_filename.getText()).exists())) {
					showmsg = resource.getString("mschedule.file.notfoundmsg");
				}// end if

				// On a validation message the dialog stays open so the user can correct the input.
				if (showmsg.length() > 0) {
					((RDMainFrame) getParent()).showDlgMessage(showmsg);
					return;
				}// end if
				File f = new File(input_filename.getText());
				String filename = f.getName();
				FileInputStream fin = null;
				byte[] fdatas = null;
				try {
					fin = new FileInputStream(f);
					// The buffer is sized from available() and filled with a single read call. If
					// opening or reading throws, fdatas may remain null and the upload below is
					// skipped.
					int fsize = fin.available();
					fdatas = new byte[fsize];

					fin.read(fdatas, 0, fsize);
					showmsg = "";
				} catch (Exception ee) {
					showmsg = ee.toString();
				} finally {
					if (fin != null) {
						try {
							fin.close();
						} catch (Exception ee) {
						}
					}
				}

				Login currentProxy = ((RDMainFrame) getParent())
						.getCurrentLogin();
				if (currentProxy != null) {
					if (fdatas != null) {
						ScheduleFileManager scFileMan = rootframe
								.getCurrentLogin().getMasterProxy()
								.getScheduleFileManager();
						ScheduleFileParams params = new ScheduleFileParams();
						params.setDescription(input_desc.getText());
						params.setFileData(fdatas);
						// Builds the server name as "/" + directory + "/" + file name; for
						// example, directory "reports" and file "a.mrd" give "/reports/a.mrd".
						params.setFileName(new StringBuffer("/")
								.append(dirpath.getText()).append("/")
								.append(filename).toString());
						params.setSessionUser(currentProxy.getCurrentLoginUser());
						SyncResult result = null;
						try {
							result = scFileMan.uploadFile(params);
							if (!result.isOK()) {
								((RDMainFrame) getParent()).showDlgMessage(result.getObject().toString());
							}
						} catch (Exception ee) {
							if (debug)
								ee.printStackTrace();
							((RDMainFrame) getParent()).showDlgMessage(ee.toString());
						}// end catch
					}// end if
				}// end if
				// The dialog closes whether or not the upload succeeded, which returns control to
				// the outer actionPerformed for the table refresh.
				dispose();
			}
		}

		public void keyTyped(KeyEvent e) {
			if (!(e.getSource() == input_desc)
					&& !(e.getSource() == input_filename)
					&& !(e.getSource() == dirpath))
				return;

			// Only typed keys are checked here. Once a field already holds its limit, further
			// characters are consumed, while backspace, delete, enter, tab and action keys pass
			// through. For example, a description of 19 characters accepts one more, and at 20
			// characters the next letter is dropped.
			char c = e.getKeyChar();

			int len = 0;
			if (e.getSource() instanceof JTextField) {
				len = ((JTextField) (e.getSource())).getText().length();

			}
			if ((e.getSource() == input_filename) || (e.getSource() == dirpath)) {
				if (len < MAXLENGTH2)
					return;
				if (c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE
						|| c == KeyEvent.VK_ENTER || c == KeyEvent.VK_TAB
						|| e.isActionKey())
					return;
			} else if ((e.getSource() == input_desc)) {
				if (len < MAXLENGTH1)
					return;
				if (c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE
						|| c == KeyEvent.VK_ENTER || c == KeyEvent.VK_TAB
						|| e.isActionKey())
					return;
			}
			e.consume();
		}

		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}
	}// end SelectFileDlg

}// end class

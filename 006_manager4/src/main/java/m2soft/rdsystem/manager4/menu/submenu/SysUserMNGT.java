/*
 * A Swing panel for managing system users through the master proxy of the current login. The left
 * half is a form that adds or updates one user from a name, a password typed twice and a group, or
 * that adds users in bulk from a URL when chk_url is checked. The right half shows a user id list
 * next to one checkbox per group; clicking a checkbox reloads the list with only the users of the
 * checked groups. Selecting a user copies its name and group into the form. Key typing caps the
 * text fields' length, and when useInzent is set a renew button reloads groups and users after a
 * server-side renewal.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.dialog.ModalDialog;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.tool.StringArrayUtil;

public class SysUserMNGT
	extends JPanel
	implements ActionListener, ListSelectionListener, KeyListener, MouseListener {

	private static final long serialVersionUID = 6844189105141309319L;

	/**
	 * Shared message source that supplies every label string, font and icon used by the panel.
	 */
	ResourceMessages resource = ResourceMessages.getInstance();

	JButton addUser;
	JButton delUser;
	JButton renewUser;
	JList listUser;

	String[] arrGroup = null;
	String[] arrUser = null;
	JTextField txtName;
	JTextField txtPassword;
	JTextField txtVerify;
	JComboBox cboGroup;
	JCheckBox chk_url;
	JTextField url;
	RDMainFrame rootframe;

	/**
	 * Holds only JCheckBox children, one per group; refreshUserList casts each child and reads its
	 * text and checked state, so nothing else may be added here.
	 */
	Box chk_groupList;
	JLabel lab6;

	/**
	 * Set on the event thread when a URL add starts and cleared to null by the worker thread; the
	 * event thread polls it to know when to stop waiting.
	 */
	ModalDialog waitingModalDialog = null;

	/**
	 * Limit applied by keyTyped to the name, password and verify fields.
	 */
	private final int MAXLENGTH = 20;
	
	/**
	 * Read once in the constructor; it decides whether renewUser is built and placed, so when
	 * false renewUser stays null.
	 */
	private boolean useInzent = false;
	
	public SysUserMNGT(RDMainFrame rootframe) {
		this.rootframe = rootframe;
		
		// Any failure while reading the server information leaves useInzent false and hides the
		// renew feature.
		try {
			useInzent = rootframe.getCurrentLogin().getMasterProxy().getServerInformation().isUseInzent();
		} catch(Exception e) {
			
		}
		
		// Two equal columns: the entry form on the left and the user and group lists on the right.
		setLayout(new GridLayout(1, 2, 20, 20));

		JPanel pn1 = new JPanel();
		JPanel pn2 = new JPanel();
		MyPanel pn3 = new MyPanel();
		JPanel pn4 = new JPanel();
		MyPanel pn5 = new MyPanel();
		JPanel pn6 = new JPanel();
		JPanel pn7 = new JPanel();
		JPanel pn8 = new JPanel();
		JPanel pn9 = new JPanel();
		JPanel pn10 = new JPanel();
		JPanel pn11 = new JPanel();
		JPanel pn12 = new JPanel();
		JPanel pn13 = new JPanel();
		JPanel pn14 = new JPanel();

		pn1.setLayout(new BorderLayout());
		pn2.setLayout(new BorderLayout());
		// The ten-by-two grid is filled with exactly twenty cells: eight label or field panels,
		// chk_url, url, lab9, renewUser or lab10, and the eight blank labels lab11 to lab18 that
		// pad the rest.
		pn3.setLayout(new GridLayout(10, 2, 5, 5));
		pn5.setLayout(new GridLayout(1, 2, 5, 5));
		pn7.setLayout(new BorderLayout());
		pn8.setLayout(new BorderLayout());
		pn9.setLayout(new BorderLayout());
		pn10.setLayout(new BorderLayout());
		pn11.setLayout(new BorderLayout());
		pn12.setLayout(new BorderLayout());
		pn13.setLayout(new BorderLayout());
		pn14.setLayout(new BorderLayout());

		Border border1 = BorderFactory.createEtchedBorder();
		pn3.setBorder(border1);
		pn5.setBorder(border1);

		JLabel lab1 = new JLabel("New User", SwingConstants.LEFT);
		JLabel lab2 = new JLabel("Name", SwingConstants.CENTER);
		JLabel lab3 = new JLabel("Password", SwingConstants.CENTER);
		JLabel lab4 = new JLabel("Verify", SwingConstants.CENTER);
		JLabel lab5 = new JLabel("Group", SwingConstants.CENTER);
		lab6 = new JLabel("User ID(s) : Group name", SwingConstants.LEFT);
		chk_url = new JCheckBox(resource.getString("msystem.s.g.msg7"));
		// The URL field starts read-only and becomes editable only while chk_url is checked.
		url = new JTextField(20);
		url.setEditable(false);
		url.addKeyListener(this);
		JLabel lab9 = new JLabel("", SwingConstants.LEFT);
		JLabel lab10 = new JLabel("", SwingConstants.LEFT);
		JLabel lab11 = new JLabel("", SwingConstants.LEFT);
		JLabel lab12 = new JLabel("", SwingConstants.LEFT);
		JLabel lab13 = new JLabel("", SwingConstants.LEFT);
		JLabel lab14 = new JLabel("", SwingConstants.LEFT);
		JLabel lab15 = new JLabel("", SwingConstants.LEFT);
		JLabel lab16 = new JLabel("", SwingConstants.LEFT);
		JLabel lab17 = new JLabel("", SwingConstants.LEFT);
		JLabel lab18 = new JLabel("", SwingConstants.LEFT);

		txtName = new JTextField(10);
		txtName.addKeyListener(this);
		txtPassword = new JPasswordField(10);
		txtPassword.addKeyListener(this);
		txtVerify = new JPasswordField(10);
		txtVerify.addKeyListener(this);

		chk_url.setFont(resource.getFont());
		chk_url.setToolTipText(resource.getString("msystem.s.g.msg6"));
		// Switches between single-user entry and URL entry: checking clears and locks the three
		// name fields and unlocks url, and unchecking reverses this and clears url.
		chk_url.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox box = (JCheckBox) e.getSource();

				if (box.isSelected()) {
					txtName.setText("");
					txtPassword.setText("");
					txtVerify.setText("");

					txtName.setEditable(false);
					txtPassword.setEditable(false);
					// The grey background and the name field's border make the locked password
					// fields look like plain labels.
					txtPassword.setBackground(UIManager.getColor("Label.background"));
					txtPassword.setBorder(txtName.getBorder());

					txtVerify.setEditable(false);
					txtVerify.setBorder(txtName.getBorder());
					txtVerify.setBackground(UIManager.getColor("Label.background"));

					url.setEditable(true);

				} else {
					txtName.setEditable(true);
					txtPassword.setEditable(true);
					txtPassword.setBackground(Color.white);
					txtVerify.setEditable(true);
					txtVerify.setBackground(Color.white);
					url.setEditable(false);
					url.setText("");
				}
			}
		});

		// On failure the group array is empty, so the combo box and the group checkboxes start
		// empty.
		try {
			arrGroup = rootframe.getCurrentLogin().getMasterProxy().getGroupNames();
			arrGroup = StringArrayUtil.sort(arrGroup);

		} catch (Exception e) {
			e.printStackTrace();
			arrGroup = new String[0];
		}
		cboGroup = new JComboBox(arrGroup);
		cboGroup.setFont(resource.getFont());
		cboGroup.setEditable(false);

		// Both the box and each checkbox get this listener, but mouseClicked acts only on
		// JCheckBox sources.
		chk_groupList = Box.createVerticalBox();
		chk_groupList.addMouseListener(this);
		chk_url.setFont(resource.getFont());
		JCheckBox check_gname = null;
		for (int i = 0; i < arrGroup.length; i++) {
			// Every group starts checked, which matches the unfiltered user list loaded below.
			check_gname = new JCheckBox(arrGroup[i], true);
			check_gname.setFont(resource.getFont());
			check_gname.addMouseListener(this);
			chk_groupList.add(check_gname);
		}
		JScrollPane groupScrollPane = new JScrollPane(chk_groupList);

		addUser = new JButton(resource.getString("mysystem.s.g.add.update"));
		addUser.setIcon(resource.getIcon("common/add.gif"));
		addUser.addActionListener(this);

		delUser = new JButton(resource.getString("mysystem.s.g.del"));
		delUser.setIcon(resource.getIcon("common/remove.gif"));
		delUser.addActionListener(this);
		
		if(useInzent) {
			renewUser = new JButton(resource.getString("mysystem.s.g.renew"));
			renewUser.addActionListener(this);
		}

		// The initial list shows every user id, sorted; on failure it starts empty.
		try {
			arrUser = rootframe.getCurrentLogin().getMasterProxy().getUserIds();
			arrUser = StringArrayUtil.sort(arrUser);
			
		} catch (Exception e) {
			e.printStackTrace();
			arrUser = new String[0];
		}
		listUser = new JList(arrUser);
		listUser.setFont(resource.getFont());
		listUser.addListSelectionListener(this);
		JScrollPane scrollPane1 = new JScrollPane(listUser);

		pn7.add(lab2, BorderLayout.NORTH);
		pn8.add(txtName, BorderLayout.NORTH);
		pn9.add(lab3, BorderLayout.NORTH);
		pn10.add(txtPassword, BorderLayout.NORTH);
		pn11.add(lab4, BorderLayout.NORTH);
		pn12.add(txtVerify, BorderLayout.NORTH);
		pn13.add(lab5, BorderLayout.NORTH);
		pn14.add(cboGroup, BorderLayout.NORTH);

		pn3.add(pn7);
		pn3.add(pn8);
		pn3.add(pn9);
		pn3.add(pn10);
		pn3.add(pn11);
		pn3.add(pn12);
		pn3.add(pn13);
		pn3.add(pn14);
		pn3.add(chk_url);
		pn3.add(url);
		pn3.add(lab9);
		
		// Either the renew button or a blank label takes this cell, so the grid keeps the same
		// shape in both modes.
		if(useInzent) {
			pn3.add(renewUser);
		} else {
			pn3.add(lab10);
		}
		
		pn3.add(lab11);
		pn3.add(lab12);
		pn3.add(lab13);
		pn3.add(lab14);
		pn3.add(lab15);
		pn3.add(lab16);
		pn3.add(lab17);
		pn3.add(lab18);

		pn4.add(addUser);

		pn5.add(scrollPane1);
		pn5.add(groupScrollPane);

		pn6.add(delUser);

		pn1.add(lab1, BorderLayout.NORTH);
		pn1.add(pn3, BorderLayout.CENTER);
		pn1.add(pn4, BorderLayout.SOUTH);
		pn2.add(lab6, BorderLayout.NORTH);
		pn2.add(pn5, BorderLayout.CENTER);
		pn2.add(pn6, BorderLayout.SOUTH);

		add(pn1);
		add(pn2);
	}

	/**
	 * Reloads the group names and rebuilds both the combo items and the checkboxes, all checked
	 * again. If the fetch fails the previous arrGroup is reused, so the widgets are rebuilt from
	 * the old names.
	 */
	public void refreshGroup() {
		try {
			arrGroup = rootframe.getCurrentLogin().getMasterProxy().getGroupNames();
			arrGroup = StringArrayUtil.sort(arrGroup);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		int count = arrGroup.length;
		cboGroup.removeAllItems();
		
		chk_groupList.removeAll();
		for (int i = 0; i < count; i++) {
			cboGroup.addItem(arrGroup[i]);

			JCheckBox check_gname = new JCheckBox(arrGroup[i], true);
			check_gname.setFont(resource.getFont());
			check_gname.addMouseListener(this);
			chk_groupList.add(check_gname);
		}
	}

	/**
	 * Collects the text of each checked group box and asks the server for the users of those
	 * groups. For example, with groups A, B and C and only B unchecked, it calls getUserIds with A
	 * and C. With no box checked the list is emptied without a server call; when the sorted result
	 * is null the list keeps its previous contents. Errors go to the main frame's status.
	 */
	public void refreshUserList() {
		try {
			int count = chk_groupList.getComponentCount();
			Vector v = new Vector();
			JCheckBox list = null;
			for (int i = 0; i < count; i++) {
				list = (JCheckBox) chk_groupList.getComponent(i);
				if (list.isSelected()) {
					v.add(list.getText());
				}
			}
			String[] selectGroup = new String[v.size()];
			for (int i = 0; i < v.size(); i++) {
				selectGroup[i] = (String) v.get(i);
			}
			if (selectGroup.length > 0) {
				String[] ids = rootframe.getCurrentLogin().getMasterProxy().getUserIds(selectGroup);
				ids = StringArrayUtil.sort(ids);
				if (ids != null) {
					listUser.setListData(ids);
				}
			} else {
				listUser.setListData(new Vector());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			rootframe.addStatus(ex);
		}
	}

	/**
	 * Same reload as refreshGroup but rebuilds only the checkboxes, leaving the combo box as it
	 * is.
	 */
	public void refreshCheckList() {
		try {
			arrGroup = rootframe.getCurrentLogin().getMasterProxy().getGroupNames();
			arrGroup = StringArrayUtil.sort(arrGroup);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		int count = arrGroup.length;
		chk_groupList.removeAll();

		JCheckBox check_gname = null;
		for (int i = 0; i < count; i++) {
			check_gname = new JCheckBox(arrGroup[i], true);
			check_gname.setFont(resource.getFont());
			check_gname.addMouseListener(this);
			chk_groupList.add(check_gname);
		}
	}

	/**
	 * Gives the panel a fixed twenty-pixel margin on every side.
	 */
	public Insets getInsets() {
		return new Insets(20, 20, 20, 20);
	}

	/**
	 * Dispatches on the event source: the add button, the delete button, or the renew button when
	 * it exists.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addUser) {
			// Single-user branch: name, password and verify are checked for emptiness in that
			// order and only the first missing one is reported, before the two passwords are
			// compared.
			if (!chk_url.isSelected()) {
				if (txtName.getText().equals("")) {
					JOptionPane.showMessageDialog(this, resource.getString("msystem.s.u.msg1"));

				} else if (txtPassword.getText().equals("")) {
					JOptionPane.showMessageDialog(this, resource.getString("msystem.s.u.msg2"));

				} else if (txtVerify.getText().equals("")) {
					JOptionPane.showMessageDialog(this, resource.getString("msystem.s.u.msg2"));

				} else {
					if (txtPassword.getText().equals(txtVerify.getText())) {
						try {
							// The name admin may only be added or updated in the group
							// Administrator; any other name may go to any selected group.
							if (txtName.getText().equals("admin")
								&& !cboGroup.getSelectedItem().equals("Administrator")) {

								JOptionPane.showMessageDialog(this, resource.getString("msystem.s.g.msg5"));
							} else {
								// On success the list is reloaded through the group filter and the
								// three fields are cleared. On failure the fields keep their text
								// and the error goes to the status.
								rootframe.getCurrentLogin().getMasterProxy().addUser(
									txtName.getText(),
									txtPassword.getText(),
									(String) cboGroup.getSelectedItem(),"");
								refreshUserList();
								txtName.setText("");
								txtPassword.setText("");
								txtVerify.setText("");
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							rootframe.addStatus(ex);
						}

					} else {
						JOptionPane.showMessageDialog(this, resource.getString("msystem.s.u.msg3"));
					}
				}
			} else {
				// A URL shorter than eight characters, including the empty one, is refused and
				// focus returns to the field.
				if (url.getText().equals("") || url.getText().length() < 8) {
					JOptionPane.showMessageDialog(this, resource.getString("msystem.s.g.msg8"));
					url.requestFocus();
					return;
				}

				waitingModalDialog =
					new ModalDialog(
						rootframe,
						resource.getString("msystem.s.g.msg7"),
						resource.getString("SysManagerMNGT_22"));
				final ModalDialog dialog = waitingModalDialog;

				// The waiting dialog is shown from its own thread so this handler is not held by
				// the setVisible call and can start the worker below.
				Thread waitingThread = new Thread() {
					public void run() {
						dialog.setVisible(true);
						dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}
				};
				waitingThread.start();

				// The worker makes the server call, reports a malformed URL separately from other
				// errors, then hides the waiting dialog and clears waitingModalDialog to end the
				// event thread's wait.
				Thread t_ext = new Thread() {
					public void run() {
						try {
							rootframe.getCurrentLogin().getMasterProxy().addUserForUrl(
								url.getText(),
								cboGroup.getSelectedItem().toString());
							// the list below may be read before the users are in
							refreshUserList();

						} catch (Exception ex) {
							if (ex instanceof MalformedURLException) {
								JOptionPane.showMessageDialog(
									rootframe,
									resource.getString("msystem.s.g.msg8") + " - a malformed URL has occurred");
								url.requestFocus();

							} else {
								rootframe.showDlgMessage(ex.toString());
							}
							rootframe.addStatus(ex);
						}

						// Spins until the dialog has actually been shown, so hiding it cannot
						// happen before the separate thread makes it visible and leave it open.
						while (!dialog.isVisible()) {
							Thread.yield();
						}
						dialog.setVisible(false);
						dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						waitingModalDialog = null;
					}
				};
				t_ext.start();

				// wait until the waiting dialog is shown or has been released
				while (waitingModalDialog != null && dialog.isVisible() != true) {
					try {
						Thread.sleep(1000);

					} catch (Exception ex) {
					}
				}

				// After the wait the list is reloaded with every user id, not filtered by the
				// group checkboxes, so it can differ from what refreshUserList shows.
				try {
					String[] ids = rootframe.getCurrentLogin().getMasterProxy().getUserIds();
					ids = StringArrayUtil.sort(ids);
					listUser.setListData(ids);
					
				} catch (Exception ex) {
					rootframe.showDlgMessage(ex.toString());
					rootframe.addStatus(ex);
					
				} finally {
					// Resets the panel's cursor; the wait cursor for this action was set on the
					// dialog.
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}

		} else if (e.getSource() == delUser) {
			// Deleting needs at least one selected user; otherwise a message is shown and nothing
			// is asked.
			if (listUser.getSelectedValue() == null) {
				JOptionPane.showMessageDialog(this, resource.getString("msystem.s.u.msg4"));
				return;
			}
			int val = JOptionPane.showConfirmDialog(
				this,
				resource.getString("mschedule.file.filedelconfirmmsg"),
				resource.getString("msystem.s.u.msg6"),
				JOptionPane.YES_NO_OPTION);
			if (val == JOptionPane.YES_OPTION) {
				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// The first selected value is checked for admin here, and the loop below
					// checks every selected value, so a selection such as bob and admin deletes
					// nobody.
					String user = (String) listUser.getSelectedValue();

					if (user.equals("admin")) {
						JOptionPane.showMessageDialog(this, resource.getString("msystem.s.u.msg3-1"));

					} else {
						if (listUser.getSelectedIndex() >= 0) {
							Object[] objs = listUser.getSelectedValues();
							String[] users = new String[objs.length];
							boolean isadmin = false;
							for (int i = 0; i < objs.length; i++) {
								if (objs[i].toString().equals("admin")) {
									isadmin = true;
									break;
								}
								users[i] = objs[i].toString();
							}
							if (!isadmin) {
								// All selected users are deleted in one call, and the list is then
								// reloaded with every user id, sorted, not filtered by group.
								rootframe.getCurrentLogin().getMasterProxy().deleteUsers(users);
								String[] ids = rootframe.getCurrentLogin().getMasterProxy().getUserIds();
								ids = StringArrayUtil.sort(ids);
								listUser.setListData(ids);
							} else {
								JOptionPane.showMessageDialog(this, resource.getString("msystem.s.u.msg3-1"));
							}

						} else {
							JOptionPane.showMessageDialog(this, resource.getString("msystem.s.u.msg4"));
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					rootframe.addStatus(ex);
					rootframe.showDlgMessage(ex.toString());

				} finally {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		} else if (e.getSource() == renewUser) {
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				// A non-null message from the renewal is shown with a fixed prefix. refreshGroup
				// runs before refreshUserList so the user list is read from the rebuilt
				// checkboxes, which are all checked again, and updateUI then repaints the rebuilt
				// widgets.
				String ret = rootframe.getCurrentLogin().getMasterProxy().renewUser();
				if (ret != null) {
					ret = "[Inzent 사용자 갱신] : "+ ret;
					JOptionPane.showMessageDialog(this, ret, "Message", JOptionPane.INFORMATION_MESSAGE);
				}
				
				refreshGroup();
				refreshUserList();
				refreshCheckList();
				updateUI();
				
			} catch (Exception ex) {
				ex.printStackTrace();
				rootframe.addStatus(ex);
				rootframe.showDlgMessage(ex.toString());

			} finally {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Listener for JList
	 * @param e ListSelectionEvent
	 */
	public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		// On a selection the first selected user's group is fetched from the server and its name
		// is copied into txtName, so pressing add then updates that user. The password fields are
		// not filled.
		if (e.getSource() == listUser) {
			if (listUser.getSelectedValue() != null) {
				try {
					String usergroup =
						rootframe.getCurrentLogin().getMasterProxy().getUserGroup(
							(String) listUser.getSelectedValue());

					// Walks the combo items and stops on the one whose text equals the user's
					// group, leaving that item selected.
					for (int i = 0; i < cboGroup.getItemCount(); i++) {
						cboGroup.setSelectedIndex(i);
						if (usergroup.equals(cboGroup.getSelectedItem().toString())) {
							cboGroup.setSelectedIndex(i);
							break;
						}
					}
					txtName.setText((String) listUser.getSelectedValue());

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * KeyListener override methods
	 * @param e KeyEvent
	 */
	public void keyTyped(KeyEvent e) {
		// Once a field already holds the limit, every typed character except backspace, delete,
		// enter, tab and action keys is consumed. For example, after twenty characters in the name
		// field a twenty-first letter is dropped, while backspace still works.
		char c = e.getKeyChar();
		if (e.getSource() == txtName || e.getSource() == txtPassword || e.getSource() == txtVerify) {
			//Get the current length of the text component
			int len = 0;
			// The password fields are JPasswordField, a subclass of JTextField, so all three
			// fields get their length measured here.
			if (e.getSource() instanceof JTextField) {
				len = ((JTextField) e.getSource()).getText().length();
			}
			if (len < MAXLENGTH) {
				return;

			} else {
				if (c == KeyEvent.VK_BACK_SPACE
					|| c == KeyEvent.VK_DELETE
					|| c == KeyEvent.VK_ENTER
					|| c == KeyEvent.VK_TAB
					|| e.isActionKey()) {

					return;

				} else {
					e.consume(); // discard the key
				}
			}
		} else if (e.getSource() == url) {
			// The URL field uses the same rule with a limit of 256 characters.
			if (url.getText().length() < 256) {
				return;

			} else {
				if (c == KeyEvent.VK_BACK_SPACE
					|| c == KeyEvent.VK_DELETE
					|| c == KeyEvent.VK_ENTER
					|| c == KeyEvent.VK_TAB
					|| e.isActionKey()) {

					return;

				} else {
					e.consume(); // discard the key
				}
			}

		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * MouseListener Override methods
	 */
	public void mouseClicked(MouseEvent e) {
		// Only a plain left click on a group checkbox reloads the list; the modifier mask must
		// equal BUTTON1_MASK exactly, so a click with shift or ctrl held does not. Clicks on the
		// box itself are ignored.
		if (e.getSource() instanceof JCheckBox) {
			if ((e.getModifiers() == MouseEvent.BUTTON1_MASK)) {
				refreshUserList();
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

}

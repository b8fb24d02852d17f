/*
 * Shows a two-pane panel that links groups to services. The left list holds the sorted group
 * names, and the right list holds the services of the selected group: plain names first, then SAP
 * names marked with " (SAP)". Selecting a group (valueChanged) reloads the right list from the
 * master proxy. The add and delete buttons (actionPerformed) change groups, or rewrite the
 * selected group's whole service set, on the server before changing the lists. The arrays kept as
 * fields mirror what the lists show, so list indexes can be used to look up names in them.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.dialog.AddServiceDialog;
import m2soft.rdsystem.manager4.menu.submenu.dialog.NewGroupDlg;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.tool.StringArrayUtil;

/**
 * 그룹과 서비스의 매칭을 담당한다.
 */
public class SysGroupMNGT extends JPanel
	implements ActionListener, ListSelectionListener {
	static final long serialVersionUID = -7429762995402457608L;

	ResourceMessages resource = ResourceMessages.getInstance();

	JList listGroup;
	JList listService;
	
	JButton addGroup;
	JButton delGroup;

	JButton addService;
	JButton delService;

	/**
	 * Kept in the same sorted order as listGroup, so a selected index in the list is also an index
	 * into this array.
	 */
	String[] arrGroup = null;
	/**
	 * Plain service names of the group loaded last, without any tag.
	 */
	String[] arrService = null;
	
	/**
	 * SAP service names of the group loaded last; once loaded they carry the " (SAP)" suffix.
	 */
	String[] arrSapService = null;
	/**
	 * The merged array shown in listService: plain names first, then tagged SAP names.
	 */
	String[] arrAllService = null;
	
	RDMainFrame rootframe;

	public SysGroupMNGT(RDMainFrame rootframe) {
		this.rootframe = rootframe;

		setLayout(new GridLayout(1, 2, 20, 20));

		JPanel pn1 = new JPanel();
		JPanel pn2 = new JPanel();

		// 그룹과 일반 서비스 부분
		pn1.setLayout(new BorderLayout());

		JLabel lab1 = new JLabel("Group", JLabel.LEFT);

		try {
			arrGroup = rootframe.getCurrentLogin().getMasterProxy()
				.getGroupNames();
			arrGroup = StringArrayUtil.sort(arrGroup);
			listGroup = new JList(arrGroup);
		} catch (Exception e) {
			e.printStackTrace();
			// If loading fails, an empty array keeps the later length checks and list building
			// from failing.
			arrGroup = new String[0];
			listGroup = new JList(arrGroup);
		}

		listGroup.setFont(resource.getFont());
		listGroup.addListSelectionListener(this);
		listGroup.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane1 = new JScrollPane(listGroup);
		addGroup = new JButton(resource.getString("mysystem.s.g.add"));
		addGroup.setIcon(resource.getIcon("common/add.gif"));
		addGroup.addActionListener(this);
		delGroup = new JButton(resource.getString("mysystem.s.g.del"));
		delGroup.setIcon(resource.getIcon("common/remove.gif"));
		delGroup.addActionListener(this);

		JPanel pn3 = new JPanel();
		pn3.add(addGroup);
		pn3.add(delGroup);

		pn1.add(lab1, BorderLayout.NORTH);
		pn1.add(scrollPane1, BorderLayout.CENTER);
		pn1.add(pn3, BorderLayout.SOUTH);

		// 선택된 그룹의 서비스 부분
		pn2.setLayout(new BorderLayout());

		JLabel lab2 = new JLabel("Service Name(s) ", JLabel.LEFT);

		try {
			// The right pane starts with the first group's services. With no groups, arrGroup[0]
			// throws and the catch leaves the service list empty.
			arrService = rootframe.getCurrentLogin().getMasterProxy()
				.getServiceList(arrGroup[0]);
			arrService = StringArrayUtil.sort(arrService);
			
			arrSapService = rootframe.getCurrentLogin().getMasterProxy().getSapServiceList(arrGroup[0]);			
			arrSapService = StringArrayUtil.sort(arrSapService);
			
			// "(SAP)" 태그 부착 
			for(int i = 0; i < arrSapService.length; i++) {
				// The suffix is the only thing that tells SAP entries apart later, both when the
				// list is split and in removeTag.
				arrSapService[i] = arrSapService[i] + " (SAP)";
			}
			arrAllService = merge(arrService, arrSapService);
			listService = new JList(arrAllService);
		} catch (Exception e) {
			e.printStackTrace();
			listService = new JList();
		}

		listService.setFont(resource.getFont());
		listService.addListSelectionListener(this);
		listService.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane2 = new JScrollPane(listService);
		addService = new JButton(resource.getString("mysystem.s.g.add"));
		addService.setIcon(resource.getIcon("common/add.gif"));
		addService.addActionListener(this);
		delService = new JButton(resource.getString("mysystem.s.g.del"));
		delService.setIcon(resource.getIcon("common/remove.gif"));
		delService.addActionListener(this);

		JPanel pn4 = new JPanel();
		pn4.add(addService);
		pn4.add(delService);

		pn2.add(lab2, BorderLayout.NORTH);
		pn2.add(scrollPane2, BorderLayout.CENTER);
		pn2.add(pn4, BorderLayout.SOUTH);
		add(pn1);
		add(pn2);
	}

	/**
	 * Keeps a 20-pixel margin on every side of the two panes.
	 */
	public Insets getInsets() {
		return new Insets(20, 20, 20, 20);
	}

	/**
	 * 새롭게 추가 되는 그룹명이 중복 되었는지 검색.
	 * @param newGroupName String
	 * @return boolean
	 */
	private boolean isExistGroup(String newGroupName) {
		// Uses an exact, case-sensitive match against the loaded names, so "users" is not a
		// duplicate of "Users". A null array counts as no match.
		boolean ret = false;

		if (arrGroup != null) {
			int size = arrGroup.length;

			for (int i = 0; i < size; i++) {
				if (arrGroup[i].equals(newGroupName)) {
					ret = true;
					break;
				}
			}
		} else {
			return ret;
		}

		return ret;
	}
	
	// 2개의 배열을 1개로 merge
	private String[] merge(String[] s1, String[] s2) {
		// Concatenates the arrays in order, for example ["a","b"] and ["c (SAP)"] give ["a","b","c
		// (SAP)"].
		String[] ret = new String[s1.length + s2.length];
		
		int idx = 0;
		for(int i = 0; i < s1.length; i++) {
			ret[idx] = s1[i];
			idx++;
		}
		
		for(int i = 0; i < s2.length; i++) {
			ret[idx] = s2[i];
			idx++;
		}
		return ret;
	}
	
	// "(SAP)" 태그 삭제
	private String[] removeTag(String[] s) {
		if(s == null) return null;
		String[] ret = new String[s.length];
		for(int i = 0; i < s.length; i++) {
			// Every entry must contain the suffix. Otherwise indexOf returns -1 and substring
			// throws, so only tagged names may be passed in.
			ret[i] = s[i].substring(0, s[i].indexOf(" (SAP)"));
		}
		return ret;
	}

	/**
	 * 액션이 가해 졌을시 발생하는 이벤트
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addGroup) {
			NewGroupDlg dlg = new NewGroupDlg(rootframe, "New Group",
				resource.getString("mysystem.s.g.inputgroupnmsg"));
			// Being modal, the dialog blocks here until it is closed, so getGroupName reads the
			// final input.
			dlg.setModal(true);
			dlg.setVisible(true);

			String strGroup = dlg.getGroupName();

			// A null name means the dialog was cancelled, so nothing is reported.
			if (strGroup == null) {
				return;
			}

			if (strGroup.equals("")) {
				JOptionPane.showMessageDialog(this,
											  "ERROR! Please input the name of group.");
				return;
			}

			if (isExistGroup(strGroup)) {
				JOptionPane.showMessageDialog(this,
											  "ERROR! \"" + strGroup +
											  "\" group names already exist!!");
				return;
			} else {
				try {
					// The new group is created on the server with arrService, the plain services
					// of the group that was loaded last. It is added locally only if this call
					// succeeds.
					rootframe.getCurrentLogin().getMasterProxy().addGroup(
						strGroup, arrService);
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(this, "ERROR! " + ex.getMessage());
					return;
				}

				// Builds a copy with one extra slot and puts the new name last. Sorting afterwards
				// restores the order that listGroup relies on.
				String[] tmpArr = new String[arrGroup.length + 1];

				for (int i = 0; i < arrGroup.length; i++) {
					tmpArr[i] = arrGroup[i];
				}

				tmpArr[tmpArr.length - 1] = strGroup;

				arrGroup = new String[tmpArr.length];

				for (int i = 0; i < arrGroup.length; i++) {
					arrGroup[i] = tmpArr[i];
				}

				arrGroup = StringArrayUtil.sort(arrGroup);

				listGroup.setListData(arrGroup);

			}
		} else if (e.getSource() == delGroup) {
			if (listGroup.getSelectedIndex() >= 0) {
				if (JOptionPane.showConfirmDialog(this,
					resource.getString("mysystem.s.g.delgroupmsg"),
					resource.getString("mysystem.s.g.del2"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					// The index is valid here because arrGroup and the list share one order.
					String strGroup = arrGroup[listGroup.getSelectedIndex()];

					// These two group names are always refused, even after the user confirms.
					if (strGroup.equals("Administrator") ||
						strGroup.equals("Users")) {
						JOptionPane.showMessageDialog(this,
							resource.getString("mysystem.s.g.delgroupmsg2"));

						return;
					}

					try {
						rootframe.getCurrentLogin().getMasterProxy().
							deleteGroup(strGroup);
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(this, "ERROR! " + ex.getMessage());
						return;
					}

					// Drops the entry at the selected index. The selection stays the same until
					// setListData below, so the index is stable in every iteration.
					String[] tmpArr = new String[arrGroup.length - 1];
					int x = 0;

					for (int i = 0; i < arrGroup.length; i++) {
						if (i != listGroup.getSelectedIndex()) {
							tmpArr[x] = arrGroup[i];
							x++;
						}
					}

					arrGroup = new String[tmpArr.length];

					for (int i = 0; i < arrGroup.length; i++) {
						arrGroup[i] = tmpArr[i];
					}

					arrGroup = StringArrayUtil.sort(arrGroup);

					listGroup.setListData(arrGroup);

					// Selecting the first group fires valueChanged, which reloads the right pane
					// for that group.
					if (arrGroup.length > 0) {
						listGroup.setSelectedIndex(0);
					}

				}
			}
		} else if (e.getSource() == addService) {
			try {
				if (listGroup.getSelectedIndex() < 0) {
					JOptionPane.showMessageDialog(this,
						resource.getString("mysystem.s.g.selectgropmsg"));
				} else {
					String[] serviceList = null;
					serviceList = rootframe.getCurrentLogin().getMasterProxy().
						getServiceNames();

					String[] sapServiceList = null;
					sapServiceList = rootframe.getCurrentLogin().getMasterProxy().getSapServiceNames();
					
					// Splits the current list into plain and tagged SAP entries, so the dialog
					// opens with the present choices preselected.
					ArrayList selectedServiceList = new ArrayList();
					ArrayList selectedSapServiceList = new ArrayList();
					
					ListModel model = listService.getModel();

					if (model.getSize() > 0) {
						for (int i = 0; i < model.getSize(); i++) {
							String name = (String) model.getElementAt(i);
	
							if(name.endsWith(" (SAP)")) {
								selectedSapServiceList.add(name);
							} else {
								selectedServiceList.add(name);
							}
						}
					}
					
					AddServiceDialog dlg =
							new AddServiceDialog(rootframe,
								resource.getString("msystem.g.dlg.title"),
								serviceList, 
								sapServiceList,
								selectedServiceList,
								selectedSapServiceList);
					dlg.setVisible(true);

					if (dlg.isOK()) {
						// The dialog's lists replace the group's service set. Plain names go
						// through addGroup for the existing group, and SAP names go through
						// addSapGroup.
						arrService = dlg.getSelectedServiceList();
						arrService = StringArrayUtil.sort(arrService);
						rootframe.getCurrentLogin().getMasterProxy().
							addGroup((String) listGroup.getSelectedValue(),
								arrService);
						
						arrSapService = dlg.getSelectedSapServiceList();
						arrSapService = StringArrayUtil.sort(arrSapService);
						rootframe.getCurrentLogin().getMasterProxy().
							addSapGroup((String) listGroup.getSelectedValue(),
								removeTag(arrSapService));

						// The display keeps the tagged SAP names after the plain ones, the same
						// layout valueChanged builds.
						listService.setListData(merge(arrService, arrSapService));
					}
				}
			} catch (Exception ex) {
				// Failures in this branch are only printed, with no message to the user.
				ex.printStackTrace();
			}
		} else if (e.getSource() == delService) {
			try {
				if (listService.getSelectedIndex() >= 0 &&
					listGroup.getSelectedIndex() >= 0) {
					if (JOptionPane.showConfirmDialog(this,
						resource.getString("mysystem.s.g.servicedelmsg"),
						resource.getString("mysystem.s.g.servicedel"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
	
						ArrayList selectedServiceList = new ArrayList();
						ArrayList selectedSapServiceList = new ArrayList();
	
						ListModel model = listService.getModel();
	
						// Rebuilds both sets from every displayed entry except the selected one.
						// The server then receives the full remaining sets, not just the single
						// removal.
						for (int i = 0; i < model.getSize(); i++) {
							if (i != listService.getSelectedIndex()) {
	
								String name = (String) model.getElementAt(i);
				
								if(name.endsWith(" (SAP)")) {
									selectedSapServiceList.add(name);
								} else {
									selectedServiceList.add(name);
								}
							}
						}
						
						String[] serviceList = new String[selectedServiceList.size()];
	
						for (int i = 0; i < serviceList.length; i++) {
							serviceList[i] = (String) selectedServiceList.get(i);
						}
						
						String[] sapServiceList = new String[selectedSapServiceList.size()];
						
						for(int i = 0; i < sapServiceList.length; i++) {
							sapServiceList[i] = (String) selectedSapServiceList.get(i);
						}
						
						rootframe.getCurrentLogin().getMasterProxy().addGroup((String)
							listGroup.getSelectedValue(), serviceList);
						rootframe.getCurrentLogin().getMasterProxy().addSapGroup((String)
							listGroup.getSelectedValue(), removeTag(sapServiceList));
	
						// Only the display is updated here. arrService and arrSapService keep
						// their old contents until the next group selection.
						listService.setListData(merge(serviceList, sapServiceList));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, "ERROR! " + ex.getMessage());
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		try {
			// Selection events from listService are ignored; only a change of group triggers a
			// reload.
			if (e.getSource() == listGroup) {
				// The value is null when the selection is cleared, for example while setListData
				// replaces the groups.
				if (listGroup.getSelectedValue() != null) {
					arrService = rootframe.getCurrentLogin().getMasterProxy().
						getServiceList((String) listGroup.getSelectedValue());
					
					arrService = StringArrayUtil.sort(arrService);
					
					arrSapService = rootframe.getCurrentLogin().getMasterProxy().getSapServiceList((String) listGroup.getSelectedValue());		
					arrSapService = StringArrayUtil.sort(arrSapService);
					
					for(int i = 0; i < arrSapService.length; i++) {
						arrSapService[i] = arrSapService[i] + " (SAP)";
					}
					arrAllService = merge(arrService, arrSapService);

					listService.setListData(arrAllService);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

/*
 * Monitors schedule runs in a two-row panel, with a text area on top and a table of executed
 * schedules below. Each scheduleStarted event overwrites the text area with that event's details
 * and appends the event to a list that is never cleared. The method then rebuilds the table, its
 * model and its scroll pane from the whole list, replacing the lower panel. setData and removeData
 * instead keep a list of file names and rewrite the same text area with one name per line. So they
 * and setText overwrite each other's output.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.ScheduleStatusEvent;

public class ScheduleMonPanel extends JPanel{
	private static final long serialVersionUID = 8994133405840240414L;
	
	ResourceMessages resource = ResourceMessages.getInstance();
	
	public static boolean debug = false;
	
	private String labelCurrentScheList = " 현재 스케줄 목록 ";
	private String labelNoOfCons = " 스케줄링 상태 ";	
	private String[] columns = {"스케줄링 명", "스케줄 대상 문서", "사용자 레벨", "타입"};
	private Vector vData = new Vector();
	private String message = "다음의 스케줄이 실행되었습니다.";
	
	private JTextArea tArea;
	private JPanel currentPanel;
	private JPanel tablePanel;
	private JPanel owner;
	
	private JLabel labelCurrent;
	
	private MyTableModel dbTable;
	private JScrollPane jsPane;
	
	private JScrollBar jsBar;
	
	private Vector files = new Vector();
	private String fileName = "";
	private int counter = 0;
	
	public ScheduleMonPanel(String name) {
		// GridLayout(2, 0) gives two equal-height rows, filled by currentPanel first and
		// tablePanel second.
		setLayout(new GridLayout(2, 0));
		
		currentPanel = new JPanel(new BorderLayout());
		
		tArea = new JTextArea();
		tArea.setWrapStyleWord(true);
		tArea.setBackground(Color.darkGray);
		tArea.setForeground(Color.white);
		jsPane = new JScrollPane(tArea);
		
		jsBar = new JScrollBar();
		jsPane.add(jsBar);
		
		currentPanel.setBorder(BorderFactory.createTitledBorder(labelNoOfCons));
		currentPanel.add(jsPane, BorderLayout.CENTER);
		
		owner = new JPanel();
		tablePanel = new JPanel(new BorderLayout());
		
		// A single blank row fills the table until the first event arrives.
		Object[][] data = new Object[][] {
				{"", "", "", ""}
		};
		
		dbTable = new MyTableModel(columns, data, owner, "");
		
		JTable table1 = new JTable(dbTable);
		table1.setRowHeight(18);
		
		JScrollPane scroll = new JScrollPane(table1);
		tablePanel.setBorder(BorderFactory.createTitledBorder(""));
		tablePanel.add(scroll, BorderLayout.CENTER);
		
		add(currentPanel);
		add(tablePanel);
		
	} //end constructor
	
	public void setData(String file) {
		try {
			// contains compares with equals, so a file already in the list is neither added again
			// nor counted.
			if (fileName != file && !contains(file)) {
				files.addElement(file);
				counter++;
			}
			
			if (files != null) {
				tArea.setText("");
				// Each call rewrites the whole area from the list, one file per line.
				for (int i=0; i<files.size(); i++) {
					tArea.setText(tArea.getText()+files.elementAt(i)+"\n");
					if (labelCurrent != null) {
						labelCurrent.setText(labelNoOfCons+" "+counter);
					}
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
	} //end setData(String)
	
	public void setText(ScheduleStatusEvent event) {
		tArea.setLineWrap(true);
		tArea.setText(">> "+message+"\n");
		tArea.append("Schedule Name: "+event.getScheduleName()+"\n");
		tArea.append("Target File: "+event.getScheduleTargetFile()+"\n");
		tArea.append("User Level: "+event.getUser()+"\n");
		tArea.append("Launch Type: "+event.getLaunchType()+"\n");
	} //end setText(ScheduleStatusEvent)
	
	public void removeData(String file) {
		try {
			// Only a file already in the list is removed, and counter is decreased only in that
			// case.
			if (fileName != file && contains(file)) {
				files.removeElement(file);
				counter--;
			}
			
			if (files != null) {
				tArea.setText("");
				for (int i=0; i<files.size(); i++) {
					tArea.setText(tArea.getText()+files.elementAt(i)+"\n");
					if (labelCurrent != null) {
						labelCurrent.setText(labelNoOfCons+" "+counter);
					}
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
	} //end removeData(String)
	
	public boolean contains(String file) {
		for (int i=0; i < files.size(); i++) {
			if (files.elementAt(i).equals(file)) {
				return true;
			}
		}
	
		return false;
	} //end contains(String)
	
	/**
	 * Removing tablePanel before adding the new one keeps it as the second grid row; updateUI then
	 * refreshes the panel so the new table appears.
	 */
	public void scheduleStarted(ScheduleStatusEvent event) {
		try {
			setText(event);
			
			remove(tablePanel);
			owner = new JPanel();
			tablePanel = new JPanel(new BorderLayout());
			Object[][] data = createArrayData(event);
			dbTable = new MyTableModel(columns, data, owner, "");
			
			JTable table1 = new JTable(dbTable);
			table1.setRowHeight(18);
			
			JScrollPane scroll = new JScrollPane(table1);
			tablePanel.setBorder(BorderFactory.createTitledBorder(labelCurrentScheList));
			tablePanel.add(scroll, BorderLayout.CENTER);
			
			add(tablePanel);
			updateUI();
		} catch(Exception e) {
			System.out.println("Error reported: ScheduleMonPanel: 213");
			e.printStackTrace();
		}
		
		
		if (debug) {
			System.out.println(">>ScheduleMonPanel: scheduleStarted:");
			System.out.println(event);
			System.out.println();
		}
	} //end scheduleStarted(ScheduleStatusEvent)
	
	public Object[][] createArrayData(ScheduleStatusEvent event) {
		try {
			// Events are never removed, so the table grows by one row per started schedule; on the
			// third event the array is 3 by 4.
			vData.addElement(event);
			
			if (debug && event.getScid() != null) {
				System.out.println(">>ScheduleMonPanel: scid: "+event.getScid());
			}
			
			// The four columns match columns: schedule name, target file, user and launch type.
			Object[][] data = new Object[vData.size()][4];
			
			for (int i=0; i<vData.size(); i++) {
				ScheduleStatusEvent tEvent = (ScheduleStatusEvent)vData.elementAt(i);
				data[i][0] = tEvent.getScheduleName();
				data[i][1] = tEvent.getScheduleTargetFile();
				data[i][2] = tEvent.getUser();
				data[i][3] = tEvent.getLaunchType();
			}
			
			return data;
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		// This is reached only if building the array throws, and scheduleStarted then passes null
		// to MyTableModel.
		return null;
	} //end createArrayData(ScheduleStatusEvent)
	
} //end class ScheduleMonPanel

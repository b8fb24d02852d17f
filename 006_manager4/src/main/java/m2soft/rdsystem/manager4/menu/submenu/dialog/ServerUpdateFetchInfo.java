/*
 * Shows a modal dialog that lists update and fetch records in a three-column table, with a filter
 * box above it. The caller builds the dialog, then calls initUpdateFetchInfo, then makes it
 * visible, because init leaves it hidden. Init parses every record string into rows by splitting
 * it on "]" into bracketed fields. The button and every key release rebuild the table from the
 * records that contain the search text, and the new JTable is swapped into the same panel.
 */
package m2soft.rdsystem.manager4.menu.submenu.dialog;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class ServerUpdateFetchInfo extends JDialog implements ActionListener, KeyListener{
	private static final long serialVersionUID = -3078128681072157810L;
	JFrame parentFrame;
	/**
	 * Raw record strings, kept for the life of the dialog. Both the first fill and every filter
	 * read from them, so each filter starts from the full set.
	 */
	String[] serverUpdateFetchInfo = null;

	private JPanel tablep = null;
	private JPanel searchp = null;
	private JTable jTable = null;
	private JButton searchButton = null;
	private JLabel searchLabel = null;
	private JTextField searchText = null;

	String[] columnNames = null;
	Object[][] data = null;
	ResourceMessages resource;

	public ServerUpdateFetchInfo(JFrame parentFrame, String[] serverUpdateFetchInfo){
		super(parentFrame);
		this.parentFrame = parentFrame;
		this.serverUpdateFetchInfo = serverUpdateFetchInfo;
		resource = ResourceMessages.getInstance();
	}

	public void initUpdateFetchInfo(){
		columnNames = new String[3];
		columnNames[0]  = resource.getString("ServerUpdateFetchInfo_01");
		columnNames[1]  = resource.getString("ServerUpdateFetchInfo_02");
		columnNames[2]  = resource.getString("ServerUpdateFetchInfo_03");

		this.setTitle("RDServer4.0 Update And Fetch Information");
		this.setSize(600, 300);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		// The later call wins, so closing the dialog hides it rather than disposing it.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);


		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = parentFrame.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;

		// The dialog is placed at one third of the screen's width and height, whatever the parent
		// frame's position.
		this.setLocation(screenSize.width/3, screenSize.height/3);

		setTableJPanel(serverUpdateFetchInfo);

		searchp = new JPanel();
		searchButton = new JButton(resource.getString("ServerUpdateFetchInfo_04"));			//find
		searchLabel = new JLabel(resource.getString("ServerUpdateFetchInfo_05")); 				//search string
		searchText = new JTextField();
		searchText.setColumns(20);

		searchp.add("East", searchLabel);
		searchp.add("Center", searchText);
		searchp.add("West", searchButton);

		getContentPane().add("North",searchp);
		getContentPane().add("Center", getTableJPanel());

		// The dialog is left hidden for the caller to show. Because it is modal, showing it blocks
		// until it is closed.
		this.setVisible(false);
		searchText.addKeyListener(this);
		searchButton.addActionListener(this);
	}

	private void setTableJPanel(String[] serverUpdateFetchInfo){
		data = new String[serverUpdateFetchInfo.length][3];

		String temp = "";
		// Each entry must split into at least four "]"-separated tokens, or nextToken throws
		// NoSuchElementException. For "[p][t][e][x:y]" the tokens are "[p", "[t", "[e" and "[x:y".
		// substring(1) drops each leading "[", the third token is skipped, and the fourth is cut
		// at its first ":" to give "x". Row i keeps source index i.
		for(int i = serverUpdateFetchInfo.length-1 ; i > -1 ; i--){
			StringTokenizer st = new StringTokenizer(serverUpdateFetchInfo[i],"]");
			temp = "";
			temp = st.nextToken();
			data[i][0] = temp.substring(1, temp.length()); //[요청 포트번호]

			temp = st.nextToken();
			data[i][1] = temp.substring(1, temp.length()); // [이벤트 대상]

			temp = st.nextToken();	// [이벤트 시간]
			temp = st.nextToken();

			if(temp.indexOf(":")!= -1)
				temp = temp.substring(0, temp.indexOf(":"));

			data[i][2] = temp.substring(1, temp.length());
		} // end for1

		jTable = new JTable(data, columnNames);

		TableColumnModel model = jTable.getColumnModel();
		// The small widths for the first two columns leave most of each row to the third column.
		model.getColumn(0).setPreferredWidth(4);
		model.getColumn(1).setPreferredWidth(8);
		model.getColumn(2).setPreferredWidth(350);

		JScrollPane scrollPane = new JScrollPane(jTable);
		tablep = new JPanel(new GridLayout(1, 0));
		tablep.add(scrollPane);
	}

	private JPanel getTableJPanel(){
		return tablep;
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		if(src == searchButton){
			// Empty text leaves the table as it is. Either way the field is cleared afterward.
			if(!searchText.getText().equals(""))
				reInitJTable(); // get searching string
			searchText.setText("");
			searchButton.setFocusPainted(true);
		}
	}

	private void reInitJTable(){
		int count = 0;
		boolean isFind = false;
		// The first pass only counts matches so the array can be sized. With no match the count
		// becomes 1, to hold a single message row.
		for(int i = serverUpdateFetchInfo.length-1 ; i > -1 ; i--){
			if(serverUpdateFetchInfo[i].indexOf(searchText.getText()) != -1){
				count++;
				isFind = true;
			}
		}

		if(!isFind) count = 1;

		data = new String[count][3];

		if(isFind){
			String temp = "";
			// Walking from the end while decrementing count fills rows back to front, so matches
			// keep their source order. Matches at indices 1 and 4 give count 2: index 4 lands in
			// row 1 and index 1 in row 0. Here the fourth field is not cut at ":".
			for(int i = serverUpdateFetchInfo.length-1 ; i > -1 ; i--){
				if(serverUpdateFetchInfo[i].indexOf(searchText.getText()) != -1){
					StringTokenizer st = new StringTokenizer(serverUpdateFetchInfo[i],"]");
					temp = "";
					count--;

					temp = st.nextToken();
					data[count][0] = temp.substring(1, temp.length()); //[요청 포트번호]
					temp = st.nextToken();
					data[count][1] = temp.substring(1, temp.length()); // [이벤트 대상]
					temp = st.nextToken();	// [이벤트 시간]
					temp = st.nextToken();
					data[count][2] = temp.substring(1, temp.length());
				} // end if
			} // end for
		}else data[0][2] = resource.getString("ServerUpdateFetchInfo_06");	// there is no matched row

		jTable = new JTable(data, columnNames);

		TableColumnModel model = jTable.getColumnModel();
		model.getColumn(0).setPreferredWidth(4);
		model.getColumn(1).setPreferredWidth(8);
		model.getColumn(2).setPreferredWidth(350);

		JScrollPane scrollPane = new JScrollPane(jTable);

		// The new scroll pane replaces the old one inside the same tablep, so the panel keeps its
		// place in the content pane. repaint and updateUI make the swap appear.
		getTableJPanel().removeAll();
		getTableJPanel().add(scrollPane);

		getTableJPanel().repaint();
		getTableJPanel().updateUI();
	}

	public void keyPressed(KeyEvent e) {
	}

	/**
	 * This runs on key release, after the typed character has reached the field, so it filters on
	 * the text as shown.
	 */
	public void keyReleased(KeyEvent e) {
		// This runs for every released key, even when the field is empty. indexOf("") is 0 for any
		// string, so clearing the field lists every record again.
		reInitJTable();
		searchButton.setFocusPainted(true);
	}

	public void keyTyped(KeyEvent e) {
	}
}

/*
 * Shows the clustering servers known to the master server as a grid of check boxes and lets the
 * user add or delete entries. The constructor first loads ClusterProperties through the
 * MasterProxy into cp, then builds the panel, so setPanel relies on getProperties having run. Each
 * check box label is probed over HTTP to choose a connected or disconnected icon. Every add or
 * delete changes bodyPanel first, then rebuilds the whole list from the check boxes and sends it
 * to the master; when that save fails, the change to the panel is reverted.
 */
package m2soft.rdsystem.manager4.menu.submenu.sessioncluster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.ClusterProperties;
import m2soft.rdsystem.server.master.properties.ClusterUnitProperties;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class ClusterPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = -8336136416802218411L;
	ResourceMessages resource = ResourceMessages.getInstance();
	public static boolean debug = false;
	/**
	 * Number of check boxes per grid row, used both for the first layout and for the row recount
	 * after an add.
	 */
	private static int PER_ROW_COLUMNS = 4;
	RDMainFrame rootframe;	
	MasterProxy proxy;
	ClusterProperties cp;
	/**
	 * Set when the initial load throws; while true, updateClusterProperties returns false at once,
	 * so every add is undone and every delete is restored.
	 */
	boolean loadFailed = false;
	JPanel topPanel = new JPanel();
	JPanel bodyPanel = new JPanel();
	JPanel pSocket = new JPanel();
	/**
	 * Its text becomes the socket timeout of every server sent on save; setPanel fills it from the
	 * last loaded server.
	 */
	JTextField inputSocketTime = new JTextField(10); 
	
	public ClusterPanel(RDMainFrame rootframe, MasterProxy proxy) {
		this.rootframe = rootframe;
		this.proxy = proxy;
		getProperties();
		setPanel();
	}
	
	public void getProperties(){
		try{
			/*
			 * get ClusterProperties from master-server
			 */
			cp = proxy.getClusterProperties();
		}catch(NullPointerException ne){
			loadFailed = true;
			ne.printStackTrace();
		}catch(Exception e){
			loadFailed = true;
			e.printStackTrace();
		}
	}
	
	public void setImageAtMainPanel(){
		setLayout(new BorderLayout());
		ImageIcon icon =resource.getIcon("rdserver40.jpg");
		JLabel l = new JLabel(icon);
		add(l,BorderLayout.CENTER);
		setBackground(new Color(225,243,253));
	}
	
	/**
	 * create the panel from the ClusterProperties
	 */
	private void setPanel(){
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Clustering"));
		//top add, del button
		topPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JButton addBtn = new JButton(resource.getIcon("common/add.gif"));
		addBtn.setActionCommand("add");
		JButton delBtn = new JButton(resource.getIcon("common/remove.gif"));
		delBtn.setActionCommand("del");
		addBtn.addActionListener(this);
		delBtn.addActionListener(this);
		inputSocketTime = new JTextField(10);
		// Pressing Enter here reaches actionPerformed with a JTextField source, so the command
		// stays empty and neither branch runs.
		inputSocketTime.addActionListener(this);
		JLabel label_Socket = new JLabel("Socket Timeout(ms): ");
		pSocket.add(label_Socket);
		pSocket.add(inputSocketTime);
		
		topPanel.add(pSocket);
		topPanel.add(addBtn);
		topPanel.add(delBtn);		
		add(topPanel, BorderLayout.NORTH);
		
		if(cp != null){
			ClusterUnitProperties[] cunit = cp.getClusterServers();
			//bodyPanel setting layout rows, columns;
			int rows = cunit.length/PER_ROW_COLUMNS;
			if ((cunit.length % PER_ROW_COLUMNS) != 0) {
				rows++;
			}
			bodyPanel.setLayout(new GridLayout(rows,PER_ROW_COLUMNS));
			if (cunit.length > 0) {
				int i=0;
				for(i=0; i<cunit.length; i++){
					addClustertoBodyPanel(cunit[i].toString());					
				}
				// After the loop i equals cunit.length, so cunit[i-1] is the last server; this
				// only runs when at least one server exists.
				inputSocketTime.setText(cunit[i-1].getSocketTimeOut());
			} else {
				bodyPanel.add(new JLabel("Registered clustering server not found",SwingConstants.CENTER));
				// With zero servers rows is 0, and GridLayout with a zero row count adds rows as
				// needed for its single column.
				bodyPanel.setLayout(new GridLayout(rows,1));
			}
		} else {
			// cp stays null when the load from the master threw.
			bodyPanel.add(new JLabel("Registered clustering server not found",SwingConstants.CENTER));
			bodyPanel.setLayout(new GridLayout(1,1));
		}
		
		JScrollPane spane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		spane.getViewport().add(bodyPanel);
		
		add(spane, BorderLayout.CENTER);		
	}
		
	private String getNewCluserInput(){
		String newCluster = JOptionPane.showInputDialog(this, resource.getString("EnvSerupCluster_newcluster_01"), resource.getString("EnvSerupCluster_newcluster_title"), JOptionPane.QUESTION_MESSAGE);
		return newCluster;
	}

	/**
	 * Returns the added check box so a failed save can remove exactly that component.
	 */
	private Component addClustertoBodyPanel(String text) {
		ImageIcon icon;
		JCheckBox clusterBtn;
		
		// probe the server to choose the connected/disconnected icon
		try{
			URL dataUrl = new URL("http://"+text);
	        URLConnection dataCon = dataUrl.openConnection();
	        // a server that does not answer is shown as disconnected instead of freezing the panel
	        dataCon.setConnectTimeout(3000);
	        dataCon.setReadTimeout(3000);
	        InputStreamReader in = new InputStreamReader(dataCon.getInputStream(), "EUC_KR");
	        // Only opening the stream matters; nothing is read before it is closed.
	        in.close();
			icon = resource.getIcon("activecom.gif");
			clusterBtn = new JCheckBox(icon, false);
		}catch(Exception ex){
			icon = resource.getIcon("disconnect.gif");
			clusterBtn = new JCheckBox(icon,false);
		}
		// Selected boxes show the ok icon, and the delete button removes exactly the selected
		// boxes.
		clusterBtn.setSelectedIcon(resource.getIcon("common/ok.gif"));
		clusterBtn.setText(text);		
		clusterBtn.setFont(resource.getFont(14));
		clusterBtn.setToolTipText(text);	
	
		return bodyPanel.add(clusterBtn);
	}
	
	/**
	 * Rebuilds ClusterProperties from every check box, so the panel alone decides the list that is
	 * sent. Returns false when the list could not be loaded from the master, when proxy is null,
	 * when the update throws, or when the master reports failure.
	 */
	private boolean updateClusterProperties(){
		boolean ret1 = false;
		if(loadFailed) return false;
		// This local object shadows the field, so the field cp keeps the list loaded at startup.
		ClusterProperties cp = new ClusterProperties();
		int inx;
		int count = bodyPanel.getComponentCount();
		for(int i=0; i<count; i++){
			Component comobj = bodyPanel.getComponent(i);
			if(comobj instanceof JCheckBox){
				String server = ((JCheckBox)comobj).getText();
				// Text is split at the first colon, e.g. "host:8080" gives host "host" and port
				// 8080, while text without a colon uses the host-only constructor.
				inx = server.indexOf(":");
				if(inx == -1){
					cp.addClusterServer(new ClusterUnitProperties(server, inputSocketTime.getText()));
				} else {
					// A non-numeric port makes Integer.parseInt throw NumberFormatException out of
					// this method; the add path catches it, the delete path does not.
					cp.addClusterServer(new ClusterUnitProperties(server.substring(0,inx), Integer.parseInt(server.substring(inx+1)), inputSocketTime.getText()));
				}
			}
		}		
		
		if(proxy != null){
			try{
				SyncResult ret = proxy.updateClusterProperties(cp);
				ret1 = ret.isOK();
				// On failure the master's returned object is shown to the user as the message.
				if(!ret1) JOptionPane.showMessageDialog(rootframe, ret.getObject());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		return ret1;
	}
	
	public void actionPerformed(final ActionEvent evt) {
		Object src = evt.getSource();
		if(src == null) return;
		String command = null;
		if (src instanceof JButton)
	        command = ((JButton)src).getActionCommand();		
		if(command == null) command = ""; 		
		
		if (command.equals("add")) {
			// The wait cursor covers both the input dialog and the blocking HTTP probe of the new
			// server.
			rootframe.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));			
			String newcluster = getNewCluserInput();
			if (newcluster != null) {
				
				// Drops the "not found" label so it is not counted as a grid cell beside the first
				// real server.
				if(bodyPanel.getComponentCount() == 1 && bodyPanel.getComponent(0) instanceof JLabel) bodyPanel.remove(0);
				
				Component added = addClustertoBodyPanel(newcluster);
				boolean saved = false;
				try{
					saved = updateClusterProperties();
				}catch(NumberFormatException nfe){
					nfe.printStackTrace();
				}
				// When the save fails or throws, the new box is removed, so the panel keeps
				// matching what the master holds.
				if(!saved) bodyPanel.remove(added);
				
				// recompute grid rows for the new server count
				int totoal_unit_count = bodyPanel.getComponentCount();
				// Same rounding as in setPanel, e.g. 9 components give 9/4 = 2 plus 1, so 3 rows.
				int rows = totoal_unit_count/PER_ROW_COLUMNS;
				if ((totoal_unit_count % PER_ROW_COLUMNS) != 0) {
					rows++;
				}
				bodyPanel.setLayout(new GridLayout(rows,PER_ROW_COLUMNS));
				bodyPanel.updateUI();
			}
			rootframe.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		else if (command.equals("del")) {
			int count = bodyPanel.getComponentCount();			
			// Selected boxes are collected first and removed afterwards, so removing them does not
			// shift the indices being scanned.
			Vector remove_list = new Vector();
			for(int i=0; i<count; i++){
				Component obj = bodyPanel.getComponent(i);
				if(obj instanceof JCheckBox && ((JCheckBox)obj).isSelected()){
					remove_list.add(obj);
				}
			}
			for(int i=0; i<remove_list.size(); i++){
				bodyPanel.remove((Component)remove_list.get(i));
			}
			// If the master does not accept the shorter list, the removed boxes are added back, at
			// the end of the panel rather than in their old places.
			if(!updateClusterProperties()){
				for(int i=0; i<remove_list.size(); i++){
					bodyPanel.add((Component)remove_list.get(i));
				}
			}
			bodyPanel.updateUI();
		}
	}
}

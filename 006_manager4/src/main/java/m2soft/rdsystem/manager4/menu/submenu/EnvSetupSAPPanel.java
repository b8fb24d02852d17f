/*
 * Builds and runs a Swing settings panel for editing SAP service connection properties that it
 * fetches from the master server through a MasterProxy. connectToProxy loads the SapProperties
 * into sp and calls setPanel, which creates one tab per SAP unit; each tab holds nine text fields,
 * appended in tab order to the shared textFields vector. actionPerformed handles the Add, Update
 * and Delete buttons. These edit sp and the tabs in step, then push sp back through the proxy. The
 * field offset selectedIndex*NUMATTRI only stays valid while tabs, units and textFields keep the
 * same order, so each add or delete changes all three together.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.SapProperties;
import m2soft.rdsystem.server.master.properties.SapUnitProperties;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class EnvSetupSAPPanel extends JPanel implements ActionListener {
	static final long serialVersionUID = -5689715859140095802L;

	ResourceMessages resource = ResourceMessages.getInstance();

	public static boolean debug = false;

	/**
	 * Holds the text fields of every tab in tab order, NUMATTRI per tab: tab 0 owns elements 0..8,
	 * tab 1 owns 9..17, and so on. Update reads from this layout and Delete removes from it.
	 */
	private Vector textFields = new Vector();
	private int hGap = 20;
	private int vGap = 20;
	/**
	 * Must equal the number of text fields setDisplayPanel adds per tab. Update and Delete
	 * multiply the selected tab index by it to find that tab's first field.
	 */
	private int NUMATTRI = 9;  // number of text fields per service tab
	/**
	 * Chooses whether setDisplayPanel fills the fields from sp's existing unit or leaves them
	 * empty. It is set just before each call.
	 */
	private boolean isNewTab = false;

	private JCheckBox checkBox = new JCheckBox(resource.getString("monitoring.encryption"));

	private JTabbedPane tabbedPane;

	private String sapErrorMsg = resource.getString("EnvSetupSAPPanel_10_sapError");

	RDMainFrame rootframe;
	MasterProxy proxy;
	SapProperties sp;

	public EnvSetupSAPPanel() {
	}

	/**
	 * Runs only once per panel. A later call returns early because proxy is already set, so the
	 * tabs are not built twice.
	 */
	public void connectToProxy(RDMainFrame rootframe) {
		this.rootframe = rootframe;

		try {
			Login current = rootframe.getCurrentLogin();
			// Skips setup when no one is logged in or the login failed, which leaves the panel
			// empty.
			if (current == null || !current.isLoginOk() || proxy != null) {
				return;
			}
			proxy = current.getMasterProxy();
			sp = proxy.getSapProperties();
			// With no properties from the master, the panel shows an error dialog and a background
			// image instead of the editor.
			if (sp != null) {
				// display checkBox
				checkBox.setSelected(sp.isCipheredSaveMode());

				setPanel();
			} else {
				JOptionPane.showMessageDialog(rootframe, sapErrorMsg);
				setImageAtMainPanel();
			}

		} catch (NullPointerException ne) {
			// proxy doesn't exist
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fallback view used when the master returns no SAP properties; it fills the whole panel with
	 * one image on a light background.
	 */
	public void setImageAtMainPanel() {
		setLayout(new BorderLayout());

		ImageIcon icon = resource.getIcon("rdserver40.jpg");
		JLabel l = new JLabel(icon);
		add(l,BorderLayout.CENTER);
		setBackground(new Color(225, 243, 253));
	}

	/**
	 * Lays out the encryption checkbox and the Add button along the top and the tabbed editor in
	 * the center. It needs sp to be loaded first.
	 */
	private void setPanel() {
		setLayout(new BorderLayout());

        // encryption button
        JPanel encPanel = new JPanel(new BorderLayout());
        encPanel.setBorder(BorderFactory.createEtchedBorder());
        checkBox.setFont(resource.getFont(11));
        encPanel.add(BorderLayout.WEST, checkBox);

        // Add (JButton)
        JPanel addButtonPanel = setAddButtonPanel();
        encPanel.add(BorderLayout.EAST, addButtonPanel);
        add(encPanel, BorderLayout.NORTH);

        tabbedPane = new JTabbedPane();
        // Tab i is built from sp's unit i, so tab order matches unit order and textFields order.
        // actionPerformed depends on this to map the selected tab to its unit.
        for(int i = 0; i < sp.getSapUnitCount(); i++) {
            JPanel dbPanel = setDBPanel();

            // Display panel
            isNewTab = false;
            JPanel displayPanel = setDisplayPanel(i, isNewTab);
            dbPanel.add(displayPanel);

            // buttons at bottom
            JPanel buttonPanel = setButtonPanel();
            dbPanel.add(buttonPanel);

            tabbedPane.addTab(sp.getSapUnits()[i].getServiceName(), dbPanel);
        }

        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Uses a null layout, so the display and button panels added later must place themselves with
     * setBounds.
     */
    private JPanel setDBPanel() {
        JPanel dbPanel = new JPanel();
        dbPanel.setLayout(null);
        dbPanel.setBorder(BorderFactory.createTitledBorder(""));

        return dbPanel;
    }

    /**
     * Adds nine label/field rows for unit i and appends their fields to textFields in a fixed
     * order. That order is user, password, client, language, sysnr, ashost, mshost, r3name, group,
     * and the Update handler reads the fields back in the same order. When isNewTab is true, i is
     * used only in the debug output and all fields start empty.
     */
    private JPanel setDisplayPanel(int i, boolean isNewTab) {
        int x = 0;
        int y = 0;
        int tWidth = 270;
        int tHeight = 23;

        JPanel displayPanel = new JPanel();
        // Fixed bounds inside the null-layout tab panel. The 305 height leaves room for the button
        // panel placed at y=320.
        displayPanel.setBounds(15, 15, 605, 305);
        displayPanel.setLayout(null);

        String [] labels = {
            resource.getString("EnvSetupSAPPanel_01_user"),//0
            resource.getString("EnvSetupSAPPanel_02_password"),//1
            resource.getString("EnvSetupSAPPanel_03_client"),//2
            resource.getString("EnvSetupSAPPanel_04_language"),//3
            resource.getString("EnvSetupSAPPanel_05_maxConnection"),//4
            resource.getString("EnvSetupSAPPanel_06_systemNumber"),//5
            resource.getString("EnvSetupSAPPanel_07_host"),//6
            resource.getString("EnvSetupSAPPanel_11_mshost"),//7
            resource.getString("EnvSetupSAPPanel_12_r3name"),//8
            resource.getString("EnvSetupSAPPanel_13_group")//9
        };

        JTextField temp = new JTextField();

        String user, password, client, language, sysnr, ashost, mshost, r3name, group;
        // An existing tab reads its values from the unit at index i. This assumes i is within
        // sp.getSapUnits().
        if (!isNewTab){
            SapUnitProperties sapup = sp.getSapUnits()[i];
            user = sapup.getUser();
            password = sapup.getPassword();
            client = sapup.getClient();
            language = sapup.getLanguage();
            sysnr = sapup.getSysnr();
            ashost = sapup.getAshost();
            mshost = sapup.getMshost();
            r3name = sapup.getR3name();
            group = sapup.getGroup();

        }
        else{
            user = "";
            password = "";
            client = "";
            language = "";
            sysnr = "";
            ashost = "";
            mshost = "";
            r3name = "";
            group = "";
        }

        //1. username
        displayPanel.add(setJLabel(labels[0], x, y, tWidth, tHeight));
        temp = setJTextField(user, x, y, tWidth, tHeight);
        displayPanel.add(temp);
        textFields.addElement(temp);
        // Each row sits 25 pixels below the previous one. Starting at y=0 with vGap 20, the rows
        // land at y=20, 45, 70, up to 220 for the ninth row.
        y+= 25;

        //2. password
        displayPanel.add(setJLabel(labels[1], x, y, tWidth, tHeight));
        temp = setJTextField(password, x, y, tWidth, tHeight);
        displayPanel.add(temp);
        textFields.addElement(temp);
        y+= 25;

        //3. client
        displayPanel.add(setJLabel(labels[2], x, y, tWidth, tHeight));
        temp = setJTextField(client, x, y, tWidth, tHeight);
        displayPanel.add(temp);
        textFields.addElement(temp);
        y+= 25;

        //4. language
        displayPanel.add(setJLabel(labels[3], x, y, tWidth, tHeight));
        temp = setJTextField(language, x, y, tWidth, tHeight);
        displayPanel.add(temp);
        textFields.addElement(temp);
        y+= 25;

        //5. sysnr
        displayPanel.add(setJLabel(labels[5], x, y, tWidth, tHeight));
        temp = setJTextField(sysnr, x, y, tWidth, tHeight);
        displayPanel.add(temp);
        textFields.addElement(temp);
        y+= 25;

        //6. ashost
        displayPanel.add(setJLabel(labels[6], x, y, tWidth, tHeight));
        temp = setJTextField(ashost, x, y, tWidth, tHeight);
        displayPanel.add(temp);
        textFields.addElement(temp);
        y+= 25;

        //7. mshost
        displayPanel.add(setJLabel(labels[7], x, y, tWidth, tHeight));
        temp = setJTextField(mshost, x, y, tWidth, tHeight);
        displayPanel.add(temp);
        textFields.addElement(temp);
        y+= 25;

        //8. r3name
        displayPanel.add(setJLabel(labels[8], x, y, tWidth, tHeight));
        temp = setJTextField(r3name, x, y, tWidth, tHeight);
        displayPanel.add(temp);
        textFields.addElement(temp);
        y+= 25;

        //9. group
        displayPanel.add(setJLabel(labels[9], x, y, tWidth, tHeight));
        temp = setJTextField(group, x, y, tWidth, tHeight);
        displayPanel.add(temp);
        textFields.addElement(temp);
        y+= 25;

        // Debug output shows only whether a password exists, never its value.
        if(debug) {
            System.out.println("============[loading db.properties...]================");
            System.out.println("index: "+i);
            System.out.println("user: "+user);
            System.out.println("password: "+(password == null ? null : "********"));
            System.out.println("client: "+client);
            System.out.println("language: "+language);
            System.out.println("sysnr: "+sysnr);
            System.out.println("ashost: "+ashost);
            System.out.println("mshost: "+mshost);
            System.out.println("r3name: "+r3name);
            System.out.println("group: "+group);
            System.out.println("encrypted: "+sp.isCipheredSaveMode());
            System.out.println("======================================================");

        }

        return displayPanel;
    }

    //set labels
    private JLabel setJLabel(String label, int x, int y, int tWidth, int tHeight) {
        // The label starts at x+hGap, which is 20 in the left column. Its field starts one width
        // further right (see setJTextField).
        JLabel jl = new JLabel(label);
        jl.setBounds(x+hGap, y+vGap, tWidth, tHeight);
        jl.setIcon(resource.getIcon("bullet/type3.gif"));
        return jl;
    }

    //set text fields
    private JTextField setJTextField(String value, int x, int y, int tWidth, int tHeight) {
        JTextField jtf = new JTextField(value);
        // The field's x is x+tWidth+hGap, which is 0+270+20 = 290. That places it to the right of
        // its 270-wide label on the same row.
        jtf.setBounds(x+tWidth+hGap, y+vGap, tWidth, tHeight);
        return jtf;
    }

    // Add (Add)
    private JPanel setAddButtonPanel() {

        // The Add button sits in the top bar, not in a tab, so there is only one for the whole
        // panel.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        Font font = resource.getFont();

        // Add
        JButton addB = new JButton(resource.getString("menv.r.jdbc.add2"),
                                   resource.getIcon("common/add.gif"));
        addB.addActionListener(this);
        addB.setFont(font);
        buttonPanel.add(addB);

        return buttonPanel;
    }

    //  Buttons(Delete, Update) at the bottom
    private JPanel setButtonPanel() {
        int bWidth = 100;
        int bHeight = 30;

        // Each tab gets its own Delete and Update buttons, and they share this panel as their
        // listener. actionPerformed works out which tab they belong to from the selected tab, not
        // from the button.
        JPanel buttonPanel = new JPanel(null);
        buttonPanel.setBounds(15, 320, 605, 70);

        Font font = resource.getFont();

        // Delete
        JButton delB = new JButton(resource.getString("menv.r.jdbc.delete"),
                                   resource.getIcon("common/remove.gif"));
        // Update sits at x=505, 105 pixels to the right of Delete, which is a 100-wide button plus
        // a 5-pixel gap.
        delB.setBounds(400, 40, bWidth, bHeight);
        delB.addActionListener(this);
        delB.setFont(font);
        buttonPanel.add(delB);

        // Update
        JButton updateB = new JButton(resource.getString("menv.r.jdbc.update"),
                                      resource.getIcon("common/ok.gif"));
        updateB.setBounds(505, 40, bWidth, bHeight);
        updateB.addActionListener(this);
        updateB.setFont(font);
        buttonPanel.add(updateB);

        return buttonPanel;
    }

    /**
     * Returns null when the user cancels the dialog, and an empty string when they confirm with no
     * text. The Add handler treats both as "add nothing".
     */
    private String getNewServiceInput() {

        String newService = JOptionPane.showInputDialog(
                this,
                resource.getString("menv.r.jdbc.newservice"),
                resource.getString("menv.r.jdbc.newservicetitle"),
                JOptionPane.QUESTION_MESSAGE);

        return newService;
    }

    /**
     * Shows the update-OK message only when the SyncResult reports success. Callers pass new
     * SyncResult(false) both when nothing changed and when the send failed.
     */
    public void showUpdateStatus(SyncResult update) {

        String message = null;

        if (update.isOK()) {
            message = resource.getString("EnvSetup_01_updateOK");
        }
        else {
            message = resource.getString("EnvSetup_02_noUpdate");
        }
        JOptionPane.showMessageDialog(
                rootframe,
                message,
                "Update Status",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * A new unit starts with empty strings in every property. These match the empty fields
     * setDisplayPanel shows for a new tab, so an untouched new tab counts as unchanged when Update
     * compares them.
     */
    public SapUnitProperties setNewSapUnitProperties(String newService) {
        SapUnitProperties sapup = new SapUnitProperties(newService);
        sapup.setUser("");
        sapup.setPassword("");
        sapup.setClient("");
        sapup.setLanguage("");
        sapup.setSysnr("");
        sapup.setAshost("");
        sapup.setMshost("");
        sapup.setR3name("");
        sapup.setGroup("");
        return sapup;
    }

    /**
     * Scans the existing units for an exact, case-sensitive service-name match. It returns false
     * for null, which lets the Add prompt loop end on cancel.
     */
    public boolean isContained(String testStr) {
        String serviceName = null;
        if (testStr != null) {
            for (int i = 0; i < sp.getSapUnitCount(); i++) {
                serviceName = sp.getSapUnits()[i].getServiceName();
                if (testStr.equals(serviceName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null-safe comparison: two nulls count as equal, and one null counts as different. A unit
     * property that is null while its field holds "" therefore still counts as changed.
     */
    private boolean equals(String s1, String s2) {
        if (s1 == null) {
            if (s2 == null)
                return true;
            else
                return false;
        }
        if (s2 == null)
            return false;

        return s1.equals(s2);
    }

    /**
     * Tells the buttons apart by action command. A JButton's command defaults to its label text,
     * so the command is compared with the same resource strings used to label the buttons.
     */
    public void actionPerformed(ActionEvent  evt){
        Object src = evt.getSource();
        if(src == null)
            return;
        String command = null;
        if(src instanceof JButton)
            command = ((JButton)src).getActionCommand();
        // A non-button source leaves the command empty, and an empty command matches none of the
        // branches below.
        if(command == null)
            command = "";

        if(debug) System.out.println("EnvSetupSAPPanel: actionPerformed: command: " +command);

        boolean updated = false;

        if(command.equals(resource.getString("menv.r.jdbc.update"))) {
            // updating a SAP service property.
            int tfPointer = tabbedPane.getSelectedIndex()*NUMATTRI;
            // The selected tab index picks both the unit and the first text field. For example,
            // tab 2 uses units[2] and fields 18 to 26.
            boolean errorOccured = false;

            SapUnitProperties[] units = sp.getSapUnits();
            SapUnitProperties sapup = units[tabbedPane.getSelectedIndex()];

            // 1. user
            String user = sapup.getUser();
            JTextField tempJtf = (JTextField) textFields.elementAt(tfPointer);
            String current = tempJtf.getText();
            // Only fields whose text differs from the stored unit value are written into the unit.
            // Any difference sets updated.
            if (!equals(user,current)) {
                tempJtf.setText(current);
                sapup.setUser(current);
                updated = true;
            }
            tfPointer++;

            // 2. password
            String password = sapup.getPassword();
            tempJtf = (JTextField) textFields.elementAt(tfPointer);
            current = tempJtf.getText();
            if (!equals(password,current)) {
                tempJtf.setText(current);
                sapup.setPassword(current);
                updated = true;
            }
            tfPointer++;

            // 3. client
            String client = sapup.getClient();
            tempJtf = (JTextField) textFields.elementAt(tfPointer);
            current = tempJtf.getText();
            if (!equals(client,current)) {
                tempJtf.setText(current);
                sapup.setClient(current);
                updated = true;
            }
            tfPointer++;

            // 4. language
            String language = sapup.getLanguage();
            tempJtf = (JTextField) textFields.elementAt(tfPointer);
            current = tempJtf.getText();
            if (!equals(language,current)) {
                tempJtf.setText(current);
                sapup.setLanguage(current);
                updated = true;
            }
            tfPointer++;

            // 5. sysnc
            String sysnc = sapup.getSysnr();
            tempJtf = (JTextField) textFields.elementAt(tfPointer);
            current = tempJtf.getText();
            if (!equals(sysnc,current)) {
                tempJtf.setText(current);
                sapup.setSysnr(current);
                updated = true;
            }
            tfPointer++;

            // 6. ashost
            String ashost = sapup.getAshost();
            tempJtf = (JTextField) textFields.elementAt(tfPointer);
            current = tempJtf.getText();
            if (!equals(ashost,current)) {
                tempJtf.setText(current);
                sapup.setAshost(current);
                updated = true;
            }
            tfPointer++;

            // 7. mshost
            String mshost = sapup.getMshost();
            tempJtf = (JTextField) textFields.elementAt(tfPointer);
            current = tempJtf.getText();
            if (!equals(mshost,current)) {
                tempJtf.setText(current);
                sapup.setMshost(current);
                updated = true;
            }
            tfPointer++;

            // 8. r3name
            String r3name = sapup.getR3name();
            tempJtf = (JTextField) textFields.elementAt(tfPointer);
            current = tempJtf.getText();
            if (!equals(r3name,current)) {
                tempJtf.setText(current);
                sapup.setR3name(current);
                updated = true;
            }
            tfPointer++;

            // 9. group
            String group = sapup.getGroup();
            tempJtf = (JTextField) textFields.elementAt(tfPointer);
            current = tempJtf.getText();
            if (!equals(group,current)) {
                tempJtf.setText(current);
                sapup.setGroup(current);
                updated = true;
            }
            tfPointer++;

            // check encryption
            if (sp.isCipheredSaveMode() != checkBox.isSelected()) {
                updated = true;
            }

            if(debug) {
                System.out.println("=======Current sapUnitProperties (Client)=========");
                for(int i = 0; i < sp.getSapUnitCount(); i++) {
                    SapUnitProperties tmp = sp.getSapUnits()[i];
                    String sapServiceName = tmp.getServiceName();
                    String sapUser = tmp.getUser();
                    String sapPassword = tmp.getPassword();
                    String sapClient = tmp.getClient();
                    String spaLanguage = tmp.getLanguage();
                    String sapSysnc = tmp.getSysnr();
                    String sapAshost = tmp.getAshost();
                    String sapMshost = tmp.getMshost();
                    String sapR3name = tmp.getR3name();
                    String sapGroup = tmp.getGroup();
                    System.out.println();
                    System.out.println("index: "+i);
                    System.out.println("serviceName: "+sapServiceName);
                    System.out.println("user: "+sapUser);
                    System.out.println("password: "+(sapPassword == null ? null : "********"));
                    System.out.println("client: "+sapClient);
                    System.out.println("language: "+spaLanguage);
                    System.out.println("sysnc: "+sapSysnc);
                    System.out.println("ashost: "+sapAshost);
                    System.out.println("mshost: "+sapMshost);
                    System.out.println("r3name: "+sapR3name);
                    System.out.println("group: "+sapGroup);
                    System.out.println("encrypt: "+checkBox.isSelected());
                    System.out.println();
                }
                System.out.println("-------------------------------------------------");
            }

            try {
                // The checkbox setting is copied into sp only here, just before sending. If
                // nothing changed, sp keeps its previous encryption mode.
                if(updated && !errorOccured) {
                    // sending to the master.
                    // set encryption
                    sp.setCipheredSaveMode(checkBox.isSelected());
                    SyncResult update = proxy.updateSapProperties(sp);

                    if(debug) System.out.println(">>SapProperties sent.");

                    showUpdateStatus(update);
                    updated = false;
                }
                else {
                    // Nothing changed, so nothing is sent and the user sees the no-update message.
                    showUpdateStatus(new SyncResult(false));
                    errorOccured = false;
                    updated = false;
                }
            }
            catch (IOException ioe) {
                updated = false;
                ioe.printStackTrace();
                showUpdateStatus(new SyncResult(false));
            }
            catch (Exception e) {
                updated = false;
                e.printStackTrace();
                showUpdateStatus(new SyncResult(false));
            }
        }

        else if(command.equals(resource.getString("menv.r.jdbc.add2"))) {
            // Add a new service
            if(debug)System.out.println("EnvSetupSAPPanel: actionPerformed: Adding a new service");

            String newService = getNewServiceInput();
            // Keeps prompting while the entered name matches an existing service. A cancel returns
            // null, which isContained rejects, so the loop ends.
            while(isContained(newService)){
                newService = getNewServiceInput();
            }

            // Null (cancel) or an empty name adds nothing.
            if (newService != null && !newService.equals("")) {

                SapUnitProperties sapup = setNewSapUnitProperties(newService);
                // The unit is appended last in sp, and the new tab and its fields are also
                // appended last. This keeps index i aligned across units, tabs and textFields.
                sp.addSapUnitProperties(sapup);

            	JPanel dbPanel = setDBPanel();
            	isNewTab = true;
                // The new unit is the last one, at index getSapUnitCount()-1. With isNewTab set,
                // its fields start empty.
                JPanel displayPanel = setDisplayPanel(sp.getSapUnitCount() - 1, isNewTab);
                dbPanel.add(displayPanel);

                JPanel buttonPanel = setButtonPanel();
                dbPanel.add(buttonPanel);

    	        // The new unit is sent to the master immediately, before the user fills in any
    	        // values. If the send fails, only a stack trace is printed, and the tab is still
    	        // added below.
    	        try{
                    proxy.updateSapProperties(sp);
    	        }
                catch (IOException ioe) {
                    updated = false;
                    ioe.printStackTrace();
                }
                catch (Exception e) {
                    updated = false;
                    e.printStackTrace();
                }

                // The tab is added only after the send attempt. If an exception escapes the dialog
                // or panel building above, no tab appears even though the unit is already in sp.
                tabbedPane.addTab(newService, dbPanel);
            }
        }

        else if(command.equals(resource.getString("menv.r.jdbc.delete"))) {
            // Delete
            if(debug) System.out.println("EnvSetupSAPPanel: actionPerformed: Deleting a service");

            try{
                int answer = JOptionPane.showConfirmDialog(this,
                               resource.getString("menv.r.sap.confirmRdServiceDeletion"),
                               resource.getString("menv.r.sap.rdServiceDeletionTitle"),
                               JOptionPane.YES_NO_OPTION);
                if(answer == JOptionPane.YES_OPTION){
                    // The deleted service's name is recorded in sp before the send, so the master
                    // receives it along with the current units. The unit itself is removed from
                    // the local list only afterwards.
                    sp.setDeletedSapName(sp.getSapUnits()[tabbedPane.getSelectedIndex()].getServiceName());
                    proxy.updateSapProperties(sp);

                    // save encryption
                    sp.setCipheredSaveMode(checkBox.isSelected());

                    // Removes the unit at the selected tab index, which keeps the unit list
                    // aligned with the tabs that remain.
                    sp.removeSapUnitProperties(sp.getSapUnitProperties(tabbedPane.getSelectedIndex()));

                    // drop the deleted tab's text fields so later tabs keep their offsets
                    int fieldStart = tabbedPane.getSelectedIndex()*NUMATTRI;
                    // Removes NUMATTRI elements at the same start index, because each removal
                    // shifts the next field into that slot. With tab 1 selected, elements 9 to 17
                    // go, and tab 2's fields move down to start at 9.
                    for (int k = 0; k < NUMATTRI && fieldStart < textFields.size(); k++) {
                        textFields.removeElementAt(fieldStart);
                    }
                    // The tab is removed last because the three steps above all read
                    // getSelectedIndex(), and it must still point at the deleted tab.
                    tabbedPane.removeTabAt(tabbedPane.getSelectedIndex());

                    updated = false;
                }
            }
            catch (IOException ioe) {
                updated = false;
                ioe.printStackTrace();
            }
            catch (Exception e) {
                updated = false;
                e.printStackTrace();
            }
        }
    }
}//End of EnvSetupSAPPanel

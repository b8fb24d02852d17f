/*
 * Shows a modal check-box list of local services followed by SAP services, pre-ticking those found
 * in the caller's selected lists, and on OK gathers the ticked labels into two arrays. The
 * constructor builds everything. Because the dialog is modal and both OK and Cancel only hide it,
 * the caller can show it and afterwards read isOK() and the two getters. Both result arrays stay
 * null until OK has been pressed at least once.
 */
package m2soft.rdsystem.manager4.menu.submenu.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class AddServiceDialog extends JDialog implements ActionListener {

	static final long serialVersionUID = 3668221911882809426L;
	RDMainFrame rootframe;

	ResourceMessages resource = ResourceMessages.getInstance();

	public static boolean debug = false;

	/**
	 * Names already chosen by the caller, kept only to decide which boxes start ticked; may be
	 * null.
	 */
	private ArrayList selectedServiceList = null;

	private ArrayList selectedSapServiceList = null;

	/**
	 * Filled only by OK, holding the labels of ticked boxes in display order; null before that.
	 */
	private String[] arrSelectedServiceList = null;

	private String[] arrSelectedSapServiceList = null;

	private JButton btnOK;

	private JButton btnCancel;

	private JCheckBox[] serviceCheckBox;

	private JCheckBox[] sapServiceCheckBox;

	/**
	 * True only after OK; Cancel or closing the window leaves it false.
	 */
	private boolean isOK = false;
	
	
	public AddServiceDialog(RDMainFrame rootframe, String title,
			String[] serviceList, String[] sapServiceList, ArrayList selectedServiceList, ArrayList selectedSapServiceList) throws Exception {
		super(rootframe, title, true);

		// 親ウィンドウ、タイトル、モーダルか非モーダルか
		setSize(280, 200); // ウィンドウのサイズ
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = rootframe.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		// Places the dialog using the screen size minus the parent size, after clamping that size
		// to the screen; e.g. a 1920x1080 screen and a 1600x900 parent give (375, 250).
		setLocation(screenSize.width - frameSize.width + 55, screenSize.height
				- frameSize.height + 70);

		this.rootframe = rootframe;
		
		this.selectedServiceList = selectedServiceList;
		this.selectedSapServiceList = selectedSapServiceList;
		
		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		btnOK = new JButton(resource.getString("msystem.g.ok"));
		btnCancel = new JButton(resource.getString("msystem.g.cancel"));
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		JLabel lab1 = new JLabel(resource.getString("msystem.g.dlg.message"));

		// service list
		this.serviceCheckBox = new JCheckBox[serviceList.length];
		this.sapServiceCheckBox = new JCheckBox[sapServiceList.length];
		JPanel pan1 = new JPanel();
		pan1.setLayout(new BoxLayout(pan1, BoxLayout.Y_AXIS));
		for (int i = 0; i < serviceList.length; i++) {
			serviceCheckBox[i] = new JCheckBox(serviceList[i]);
			serviceCheckBox[i].setFont(resource.getFont());
			serviceCheckBox[i].setSelected(isSelectedValue(serviceList[i]));
			pan1.add(serviceCheckBox[i]);
		}
		

		for (int i = 0; i < sapServiceList.length; i++) {
			// SAP boxes carry a " (SAP)" suffix, so both the pre-tick lookup and the names later
			// returned by getSelectedSapServiceList include it; the caller's selected SAP list
			// must hold suffixed names to match.
			sapServiceCheckBox[i] = new JCheckBox(sapServiceList[i] + " (SAP)");
			sapServiceCheckBox[i].setFont(resource.getFont());
			sapServiceCheckBox[i].setSelected(isSelectedSapValue(sapServiceList[i] + " (SAP)"));
			pan1.add(sapServiceCheckBox[i]);
		}
		JScrollPane scroll = new JScrollPane(pan1);

		JPanel pan2 = new JPanel();
		pan2.add(btnOK);
		pan2.add(btnCancel);

		c.add(lab1, BorderLayout.NORTH);
		c.add(scroll, BorderLayout.CENTER);
		c.add(pan2, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == btnOK) {
				
				// local service
				int checkCount = 0;
				// Counts ticked boxes first so the result array is sized exactly, then a second
				// pass fills it in box order; e.g. boxes A, B, C with A and C ticked give [A, C].
				for (int i = 0; i < serviceCheckBox.length; i++) {
					if (serviceCheckBox[i].isSelected()) {
						checkCount++;
					}
				}
				this.arrSelectedServiceList = new String[checkCount];
				int index = 0;
				for (int i = 0; i < serviceCheckBox.length; i++) {
					if (serviceCheckBox[i].isSelected()) {
						this.arrSelectedServiceList[index] = serviceCheckBox[i].getText();
						index++;
					}
				}
				
				
				// sap service
				checkCount = 0;
				for (int i = 0; i < sapServiceCheckBox.length; i++) {
					if (sapServiceCheckBox[i].isSelected()) {
						checkCount++;
					}
				}
				this.arrSelectedSapServiceList = new String[checkCount];
				index = 0;
				for (int i = 0; i < sapServiceCheckBox.length; i++) {
					if (sapServiceCheckBox[i].isSelected()) {
						this.arrSelectedSapServiceList[index] = sapServiceCheckBox[i].getText();
						index++;
					}
				}
				
				this.isOK = true;
				// Hides rather than disposes so the modal show call returns and the results stay
				// readable.
				this.setVisible(false);
			} else if (e.getSource() == btnCancel) {
				this.isOK = false;
				this.setVisible(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Linear search by exact string equality that stops at the first match; a null list means
	 * nothing starts ticked. Elements are cast to String, so the list must hold strings.
	 */
	private boolean isSelectedValue(String serviceName) {
		boolean ret = false;

		if (this.selectedServiceList == null)
			return ret;

		for (int i = 0; i < this.selectedServiceList.size() && !ret; i++) {
			if (((String) this.selectedServiceList.get(i)).equals(serviceName)) { 
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Same lookup against the SAP list, called with the suffixed label.
	 */
	private boolean isSelectedSapValue(String serviceName) {
		boolean ret = false;

		if (this.selectedSapServiceList == null)
			return ret;

		for (int i = 0; i < this.selectedSapServiceList.size() && !ret; i++) {
			if (((String) this.selectedSapServiceList.get(i)).equals(serviceName)) { 
				ret = true;
			}
		}
		return ret;
	}

	public String[] getSelectedServiceList() {
		return this.arrSelectedServiceList;
	}
	
	public String[] getSelectedSapServiceList() {
		return this.arrSelectedSapServiceList;
	}
	
	public boolean isOK() {
		return this.isOK;
	}
}

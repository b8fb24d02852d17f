/*
 * Shows a Swing form for creating or editing an MRD batch job and sends the result to the master
 * server's job manager. The constructor first builds every control and reads the printer drivers,
 * existing job names and SMS support from the server. When a job name is given, it then fills the
 * controls from that stored job. OK packs the controls into an MrdJobInfo and calls addJob,
 * offering updateJob when the server reports a duplicate name. The server-print checkbox and
 * driver combo edit a "/rserverprn /rpdrv [driver]" segment inside the parameter text. OK and
 * Cancel both end by putting a fresh JobListPanel on the frame's "JobList" card.
 */
package m2soft.rdsystem.manager4.menu.submenu.batchjob;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.dialog.ScheduleFile2;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.JobInfo;
import m2soft.rdsystem.server.master.properties.MrdJobInfo;
import m2soft.rdsystem.server.master.properties.ServerInformation;

public class MrdJobRegisterPanel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 5261075874164472273L;
	/**
	 * Shared resource source for the labels, icons, fonts and messages read while the form is
	 * built and when messages are shown.
	 */
	ResourceMessages resource = ResourceMessages.getInstance();
	RDMainFrame rootframe;
	/**
	 * Bullet icon reused by most row labels.
	 */
	ImageIcon icon = resource.getIcon("bullet/type3.gif");
	JTextField jobNameT;
	JTextField mrdPathT;
	JTextField mrdParamT;
	JTextField mailListT;
	JButton btnFind;
	JButton btnOK;
	JButton btnCancel;
	/**
	 * Created only when the server returns a usable printer driver list, so it stays null
	 * otherwise; index 0 is the "Printer Drivers" placeholder.
	 */
	JComboBox cboDrivers;
	/**
	 * Index 0 holds a placeholder label, and the entries after it are the job names read from the
	 * server.
	 */
	JComboBox cboNextJob;
	/**
	 * Null unless server print is supported, like cboDrivers; events from it only arrive when it
	 * exists.
	 */
	JCheckBox chkPrint;
	JRadioButton optNoMail;
	JRadioButton optMail;
	JRadioButton optHtml;
	JRadioButton optUrl;
	/**
	 * Always created and read, even when its SMS row is not added to the form.
	 */
	JTextField smsReceiver;
	
	/**
	 * Opens an existing job: setDisplayPanel must run before setContent because setContent writes
	 * into the fields it creates.
	 */
	public MrdJobRegisterPanel(RDMainFrame rootframe, String name)
	{
		setDisplayPanel(rootframe);
		setContent(name);
	}
	
	/**
	 * Opens a blank form for a new job.
	 */
	public MrdJobRegisterPanel(RDMainFrame rootframe)
	{
		setDisplayPanel(rootframe);
	}
	
	/**
	 * Makes remote calls while building, and each one is wrapped so that a failure only hides or
	 * empties its part of the form.
	 */
	private void setDisplayPanel(RDMainFrame rootframe)
	{
		boolean isSupportServerPrint = false;
		boolean isSupportSMS = false;
		this.rootframe = rootframe;
		this.setLayout(new BorderLayout());
		JLabel lab = new JLabel(resource.getString("batchjob.mrd.lab"), SwingConstants.LEFT);
		lab.setIcon(resource.getIcon("scheduling/new.gif"));
		
		// Rows are placed by hand: each one is 800x40 and the next y moves down by 40.
		int x = 0;
		int y = 0;
		int width = 800;
		int height = 40;
		int gap = 40;

		//Job Name
		JLabel jobNameL = new JLabel(resource.getString("batchjob.mrd.jobname"), icon, SwingConstants.LEFT);
		jobNameL.setPreferredSize(new Dimension(125, 15));
		jobNameL.setToolTipText(resource.getString("batchjob.mrd.jobname.tip"));
		jobNameT = new JTextField("", 20);
		JPanel jobNameP = new JobPanel(0);
		jobNameP.setLayout(new FlowLayout(FlowLayout.LEFT));
		jobNameP.add(jobNameL);
		jobNameP.add(jobNameT);
				
		//MRD File Path
		JLabel mrdPathL = new JLabel(resource.getString("batchjob.mrd.mrdpath"), icon, SwingConstants.LEFT);
		mrdPathL.setPreferredSize(new Dimension(125, 15));
		mrdPathL.setToolTipText(resource.getString("batchjob.mrd.mrdpath.tip"));
		mrdPathT = new JTextField("", 40);
		// Read-only, so the path can only come from the Find dialog or from a loaded job.
		mrdPathT.setEditable(false);
		btnFind = new JButton(resource.getString("batchjob.mrd.find"));
		btnFind.addActionListener(this);		
		JPanel mrdPathP = new JobPanel(0);
		mrdPathP.setLayout(new FlowLayout(FlowLayout.LEFT));
		mrdPathP.add(mrdPathL);
		mrdPathP.add(mrdPathT);
		mrdPathP.add(btnFind);
		
		//MRD File Parameter
		JLabel mrdParamL = new JLabel(resource.getString("batchjob.mrd.mrdparam"), icon, SwingConstants.LEFT);
		mrdParamL.setPreferredSize(new Dimension(125, 15));
		mrdParamL.setToolTipText(resource.getString("batchjob.mrd.mrdparam.tip"));
		mrdParamT = new JTextField("", 40);
		JPanel mrdParamP = new JobPanel(0);
		mrdParamP.setLayout(new FlowLayout(FlowLayout.LEFT));
		mrdParamP.add(mrdParamL);
		mrdParamP.add(mrdParamT);
		
		//Server Print Support 여부
		String printerList = "";
		try
		{
			// If this call fails, printerList stays "" and the server-print row is left out.
			printerList = rootframe.getCurrentLogin().getMasterProxy().getScheduleManager().getPrinterDriverList();	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
		JPanel serverPrintP = new JobPanel(20);
		// An empty list and the literal "Not Support" are both treated as having no server
		// printing.
		if(printerList.equals("Not Support") || printerList.equals(""))
		{
			isSupportServerPrint = false;		
		}
		else
		{
			isSupportServerPrint = true;						
			chkPrint = new JCheckBox("Server Print");
			chkPrint.addActionListener(this);
			chkPrint.setFont(resource.getFont());
			chkPrint.setToolTipText(resource.getString("batchjob.mrd.print.tip"));
			
			cboDrivers = new JComboBox();
			cboDrivers.setEditable(false);
			cboDrivers.setFont(resource.getFont());
			// Placeholder at index 0; the handlers treat index 0 as "no driver chosen".
			cboDrivers.addItem("Printer Drivers");
			// The list is comma-separated, and StringTokenizer skips empty entries, so "A,,B" adds
			// only A and B.
			StringTokenizer st = new StringTokenizer(printerList, ",");
			while(st.hasMoreTokens())
			{
				cboDrivers.addItem(st.nextToken());
			}
			
			cboDrivers.addActionListener(this);			
			serverPrintP.setLayout(new FlowLayout(FlowLayout.LEFT));
			serverPrintP.add(chkPrint);
			serverPrintP.add(cboDrivers);
		}
		
		//Mail Panel
		JLabel mailL = new JLabel(resource.getString("batchjob.mrd.mail"), icon, SwingConstants.LEFT);
		JPanel mailLabelP = new JobPanel(0);
		mailLabelP.setLayout(new FlowLayout(FlowLayout.LEFT));
		mailLabelP.add(mailL);	
		
		optNoMail = new JRadioButton(resource.getString("batchjob.mrd.optnomail"), true);
		optMail = new JRadioButton(resource.getString("batchjob.mrd.optmail"), false);
		ButtonGroup groupMail = new ButtonGroup();
		groupMail.add(optNoMail);
		groupMail.add(optMail);

		JPanel noMailP = new JobPanel(20);
		noMailP.setLayout(new FlowLayout(FlowLayout.LEFT));
		noMailP.add(optNoMail);
				
		JPanel mailP = new JobPanel(20);
		mailP.setLayout(new FlowLayout(FlowLayout.LEFT));
		mailP.add(optMail);
		
		Box mailOptionBox = Box.createVerticalBox();
		mailOptionBox.add(noMailP);
		mailOptionBox.add(mailP);			

		JPanel selectMailP = new JobPanel(20);
		selectMailP.setLayout(new FlowLayout(FlowLayout.LEFT));
		selectMailP.add(mailOptionBox);
		
		JLabel mailListL = new JLabel(resource.getString("batchjob.mrd.maillist"),
		resource.getIcon("common/mail.gif"), SwingConstants.LEFT);
		mailListL.setPreferredSize(new Dimension(90, 15));
		mailListT = new JTextField("", 40);
		JPanel mailListP = new JobPanel(40);
		mailListP.setLayout(new FlowLayout(FlowLayout.LEFT));
		mailListP.add(mailListL);
		mailListP.add(mailListT);
		
		JLabel smsLabel = new JLabel(resource.getString("batchjob.mrd.sms"), resource.getIcon("mobile/tabsms.gif"), SwingConstants.LEFT);
		smsLabel.setPreferredSize(new Dimension(90, 15));
		smsReceiver = new JTextField("", 40);
		JPanel smsP = new JobPanel(40);
		smsP.setLayout(new FlowLayout(FlowLayout.LEFT));
		smsP.add(smsLabel);
		smsP.add(smsReceiver);
				
		//Mail Method
		JLabel mailMethodL = new JLabel(resource.getString("batchjob.mrd.mailmethod"), icon, SwingConstants.LEFT);
		mailMethodL.setPreferredSize(new Dimension(125, 15));
		optHtml = new JRadioButton("HTML", true);
		optUrl = new JRadioButton("URL LINK", false);
		ButtonGroup groupMailMethod = new ButtonGroup();
		groupMailMethod.add(optHtml);
		groupMailMethod.add(optUrl);
		JPanel mailMethodP = new JobPanel(0);
		mailMethodP.setLayout(new FlowLayout(FlowLayout.LEFT));
		mailMethodP.add(mailMethodL);
		mailMethodP.add(optHtml);
		mailMethodP.add(optUrl);
				
		//다음 소숙 Job
		JLabel nextJobL = new JLabel(resource.getString("batchjob.mrd.nextjob"), icon, SwingConstants.LEFT);
		nextJobL.setPreferredSize(new Dimension(125, 15));
		nextJobL.setToolTipText(resource.getString("batchjob.mrd.nextjob.tip"));
				
		cboNextJob = new JComboBox();
		cboNextJob.setEditable(false);
		cboNextJob.setFont(resource.getFont());
		// This placeholder keeps index 0, which OK reads as "no next job".
		cboNextJob.addItem(resource.getString("batchjob.mrd.nextjoblist"));
		try
		{
			ArrayList jobs = rootframe.getCurrentLogin().getMasterProxy().getJobManager().getJobList();
			for(int i = 0; i < jobs.size(); i++)
				cboNextJob.addItem(((JobInfo)jobs.get(i)).getName());			
		}
		catch(Exception ex){ex.printStackTrace();}
				
		JPanel nextJobP = new JobPanel(0);
		nextJobP.setLayout(new FlowLayout(FlowLayout.LEFT));
		nextJobP.add(nextJobL);
		nextJobP.add(cboNextJob);
			
		JPanel contentP = new JPanel();
		// A null layout means every child must receive explicit bounds before it is shown.
		contentP.setLayout(null);
		
		// get server info
		if(rootframe.getCurrentLogin() != null && resource.getLanguage().indexOf("kor") != -1)
		{
			// The SMS row appears only with a current login, a language string containing "kor"
			// and a server that reports SMS support.
			try
			{
				ServerInformation serverInformation = rootframe.getCurrentLogin().getMasterProxy().getServerInformation();
				if(serverInformation != null)
					if(serverInformation.isSupportSMS())
						isSupportSMS = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			} 
		}
		
		// Example without the print and SMS rows: job name at y=0, path 40, parameters 80, mail
		// label 120, mail choice 160, mail list 240, method 280, next job 320.
		jobNameP.setBounds(x, y, width, height); y += gap;
		mrdPathP.setBounds(x, y, width, height);	y += gap;
		mrdParamP.setBounds(x, y, width, height);	y += gap;
		if(isSupportServerPrint){
			serverPrintP.setBounds(x, y, width, height);	y += gap;
		}
		mailLabelP.setBounds(x, y, width, height);	y += gap;
		// The two stacked mail radio buttons take a double-height slot, so y moves down by 80
		// here.
		selectMailP.setBounds(x, y, width, height*2);	y += gap*2;
		mailListP.setBounds(x, y, width, height);	y += gap;
		if(isSupportSMS) {
			smsP.setBounds(x, y, width, height);	y += gap;
		}
		mailMethodP.setBounds(x, y, width, height);	y += gap;
		nextJobP.setBounds(x, y, width, height);	y += gap;
		
		contentP.add(jobNameP);
		contentP.add(mrdPathP);
		contentP.add(mrdParamP);
		if(isSupportServerPrint)
			contentP.add(serverPrintP);
		contentP.add(mailLabelP);
		contentP.add(selectMailP);
		contentP.add(mailListP);
		if(isSupportSMS)
			contentP.add(smsP);
		contentP.add(mailMethodP);
		contentP.add(nextJobP);
		
		// The scroll pane wraps the hand-placed rows in the centre, with the title above and the
		// buttons below.
		JScrollPane scrollPane = new JScrollPane(contentP);
		
		btnOK = new JButton(resource.getString("batchjob.mrd.ok"));
		btnOK.setIcon(resource.getIcon("common/ok.gif"));
		btnOK.addActionListener(this);
		btnCancel = new JButton(resource.getString("batchjob.mrd.cancel"));
		btnCancel.setIcon(resource.getIcon("common/cancel.gif"));
		btnCancel.addActionListener(this);
		
		JPanel buttonP = new JPanel();
		buttonP.add(btnOK);
		buttonP.add(btnCancel);
		
		this.add(lab, BorderLayout.NORTH);
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(buttonP, BorderLayout.SOUTH);
	}

	/**
	 * Fills the controls from the stored job. An exception is only printed, leaving any controls
	 * not yet filled at their defaults.
	 */
	private void setContent(String name)
	{
		try
		{
			// The cast assumes the named job is an MrdJobInfo; any other type lands in the catch
			// below.
			MrdJobInfo info = (MrdJobInfo)rootframe.getCurrentLogin().getMasterProxy().getJobManager().getJob(name);
			jobNameT.setText(info.getName());
			// The name is locked so that an edit is saved under the same name.
			jobNameT.setEnabled(false);
			mrdPathT.setText(info.getMrdPath());
			mrdParamT.setText(info.getRdParam());
			smsReceiver.setText(info.getSmsReceiver());
			if(info.isSendMail())			
				optMail.setSelected(true);		
			else
				optNoMail.setSelected(true);		
			// A non-empty mail list forces "send mail" on, even when the stored flag says not to
			// send.
			if(info.getMailList() != null && !info.getMailList().equals(""))
			{
				mailListT.setText(info.getMailList());
				optMail.setSelected(true);
				optNoMail.setSelected(false);
			} 
			// 100 selects HTML and 101 selects URL link; any other value keeps the HTML default
			// set at construction.
			if(info.getMailMethod() == 100)
				optHtml.setSelected(true);
			else if(info.getMailMethod() == 101)
				optUrl.setSelected(true);			
			// On this non-editable combo, a name that is not in the list leaves the placeholder
			// selected.
			if(info.getNextJob() != null && !info.getNextJob().equals(""))
				cboNextJob.setSelectedItem(info.getNextJob());
		}
		catch(Exception e){e.printStackTrace();}		
	}
	
	/**
	 * Handles all five controls. Any exception that is not caught further down shows an error
	 * dialog and leaves the form as it is.
	 */
	public void actionPerformed(ActionEvent e)
	{		
		try{
			if(e.getSource() == btnOK)
			{	
				// Only the trimmed name is checked for blankness, but the untrimmed text is what
				// gets stored.
				if(jobNameT.getText().trim().equals(""))
				{
					JOptionPane.showMessageDialog(this, 
					resource.getString("batchjob.mrd.msg01"), "Info", JOptionPane.INFORMATION_MESSAGE );
					return;
				}
			
				MrdJobInfo mrdInfo = new MrdJobInfo();
				mrdInfo.setName(jobNameT.getText());				
				mrdInfo.setMrdPath(mrdPathT.getText());
				mrdInfo.setRdParam(mrdParamT.getText());	
				mrdInfo.setSendMail(optMail.isSelected());
				mrdInfo.setMailList(mailListT.getText());
				// SMS receivers are trimmed before they are stored, unlike the other text fields.
				mrdInfo.setSmsReceiver(smsReceiver.getText().trim());
				// Uses the same codes as setContent: 100 for HTML and 101 for URL link.
				if(optHtml.isSelected())
					mrdInfo.setMailMethod((byte) 100);
				else if(optUrl.isSelected())
					mrdInfo.setMailMethod((byte) 101);
				// When the placeholder is selected, the next job is left unset on the new info.
				if(cboNextJob.getSelectedIndex() != 0)
					mrdInfo.setNextJob((String)cboNextJob.getSelectedItem());
			
				try
				{					
					SyncResult ret = rootframe.getCurrentLogin().getMasterProxy().getJobManager().addJob(mrdInfo);		
					// A duplicate name is offered as an overwrite, and cancelling stays on this
					// form. Another failed result is shown and stays on this form; caught errors
					// continue to the job list.
					if(!ret.isOK() && ret.getObject().equals("DUPLICATION"))
					{
						int result = JOptionPane.showConfirmDialog(this, 
						resource.getString("batchjob.mrd.msg02"), "Info", JOptionPane.OK_CANCEL_OPTION,	JOptionPane.QUESTION_MESSAGE);
						if(result != JOptionPane.OK_OPTION)
						{
							return;
						}
						rootframe.getCurrentLogin().getMasterProxy().getJobManager().updateJob(mrdInfo);
					}
					else if(!ret.isOK())
					{
						JOptionPane.showMessageDialog( this, String.valueOf(ret.getObject()), "Error", JOptionPane.ERROR_MESSAGE );
						return;
					}
				}
				catch(NullPointerException ne)
				{
					JOptionPane.showMessageDialog( this, "NullPointerException", "Error", JOptionPane.ERROR_MESSAGE );
					ne.printStackTrace();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog( this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
					ex.printStackTrace();
				}							
				// Rebuilding the list panel lets it show the job that was just added or updated.
				JobListPanel jp = new JobListPanel(rootframe);
				rootframe.setJobCard("JobList", jp);
				rootframe.showJobCard("JobList");
			} 
			else if(e.getSource() == btnCancel)
			{
				// Cancel discards the form without sending anything and rebuilds the job list.
				JobListPanel jp = new JobListPanel(rootframe);
				rootframe.setJobCard("JobList", jp);
				rootframe.showJobCard("JobList");
			}
			else if(e.getSource() == btnFind)
			{				
				// Clearing first means a cancelled or empty choice leaves the path blank rather
				// than keeping the old one.
				mrdPathT.setText("");
				ScheduleFile2 dlg = new ScheduleFile2(rootframe);
				// An empty or null name from the dialog is treated as no selection.
				String mrdName = dlg.getMrdFileName();
				if(mrdName != null && !mrdName.equals(""))
				{	
					String webPath = rootframe.getCurrentLogin().getMasterProxy().getRDProperties().getServerWebPath();
					String mrdPath = rootframe.getCurrentLogin().getMasterProxy().getRDProperties().getMrdPath();
					// Example: web path W, MRD path P and file a.mrd give "W/P/mrd/a.mrd".
					mrdPathT.setText(webPath + "/" + mrdPath + "/mrd/" + mrdName);
				}
			}
			else if(e.getSource() == cboDrivers)
			{
				// Keeps the parameter text in step with the checkbox and the selected driver.
				String strParam = mrdParamT.getText();
				
                if(chkPrint.isSelected())
                {
                	// A real driver is chosen. If there is no print segment yet, one is appended.
                	// Example: "/rfn [x]" with driver HP becomes "/rfn [x] /rserverprn /rpdrv
                	// [HP]".
                	if(cboDrivers.getSelectedIndex() != 0 ) { //Printer Drivers가 아니면
                		if(strParam.indexOf("/rserverprn") == -1) {                			
                			mrdParamT.setText(mrdParamT.getText() + " /rserverprn /rpdrv [" + (String)cboDrivers.getSelectedItem() + "]");
                		}
                		else {
                			// Replaces only the text between the first "[" after "/rserverprn" and
                			// the next "]". Example: "... /rpdrv [HP]" with Canon selected becomes
                			// "... /rpdrv [Canon]".
                			int begin = strParam.indexOf("/rserverprn") ;                						
                			begin = strParam.indexOf("[", begin);
                			int end = strParam.indexOf("]", begin);
                			// str1 keeps everything up to and including "[", and str2 starts at
                			// "]", so both brackets survive.
                			String str1 = strParam.substring(0, begin + 1);
                			String str2 = strParam.substring(end);
                			mrdParamT.setText(str1+(String)cboDrivers.getSelectedItem()+str2);                			
                		}
                	}
                	else { //Printer Drivers 일 때                		
                		// Going back to the placeholder removes the segment. The cut runs from
                		// "/rserverprn" through its closing "]", so "/rfn [x] /rserverprn /rpdrv
                		// [HP]" becomes "/rfn [x] " with the space before it kept.
                		if(strParam.indexOf("/rserverprn") != -1) {                			                		
                			int begin = strParam.indexOf("/rserverprn") ;
                			int end = strParam.indexOf("]", begin);
                			String str1 = strParam.substring(0, begin);
                			String str2 = strParam.substring(end+1);
                			mrdParamT.setText(str1 + str2);                			
                		}                		
                		
                	}                				
                }
                else
                {
                	// With the box unchecked, any print segment is removed in the same way,
                	// whatever driver is shown.
                	if(strParam.indexOf("/rserverprn") != -1) {                		
            			int begin = strParam.indexOf("/rserverprn") ;
            			int end = strParam.indexOf("]", begin);
            			String str1 = strParam.substring(0, begin);            			
            			String str2 = strParam.substring(end+1);
            			mrdParamT.setText(str1 + str2);            			
            		}
                }
			} 
			else if(e.getSource() == chkPrint)
			{
				// Applies the same rules as the driver combo, triggered when the checkbox is
				// toggled.
				String strParam = mrdParamT.getText();
			    if(chkPrint.isSelected())
			    {
			    	// Checking the box while the placeholder is selected changes nothing until a
			    	// driver is picked.
			    	if(cboDrivers.getSelectedIndex() != 0 ) { //Printer Drivers가 아니면
                		if(strParam.indexOf("/rserverprn") == -1) {                			
                			mrdParamT.setText(mrdParamT.getText() + " /rserverprn /rpdrv [" + (String)cboDrivers.getSelectedItem() + "]");
                		}
                		else {
                			int begin = strParam.indexOf("/rserverprn") ;                						
                			begin = strParam.indexOf("[", begin);
                			int end = strParam.indexOf("]", begin);
                			String str1 = strParam.substring(0, begin + 1);
                			String str2 = strParam.substring(end);
                			mrdParamT.setText(str1+(String)cboDrivers.getSelectedItem()+str2);  
                		}
			        }
			    }			
			    else
			    {
			    	// Unchecking removes the segment from "/rserverprn" through the next "]",
			    	// leaving the text on both sides.
			    	if(strParam.indexOf("/rserverprn") != -1) {                		
                		int begin = strParam.indexOf("/rserverprn") ;
                		int end = strParam.indexOf("]", begin);
                		String str1 = strParam.substring(0, begin);
                		String str2 = strParam.substring(end+1);
                		mrdParamT.setText(str1 + str2);            			
                	}
			    }
			}
		}
		catch(NullPointerException ne)
		{
			// A null pointer gets a fixed title-only message, because its own message may be
			// empty.
			JOptionPane.showMessageDialog( this, "NullPointerException", "Error", JOptionPane.ERROR_MESSAGE );
			ne.printStackTrace();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog( this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
			ex.printStackTrace();
		}
	}
	
	/**
	 * Gives a fixed 5-pixel margin on every side, whatever border is set.
	 */
	public Insets getInsets()
	{	
		return new Insets(5, 5, 5, 5);
	}
}

/*
 * Provides the form that registers a new EJB batch job or, when built with a job name, edits a
 * stored one. setDisplayPanel lays out fixed rows for job name, JNDI name, method and next job on
 * an absolute-layout panel. setContent and the method finder then call relocation to insert a
 * return-type row and one text field per parameter above the next-job row. The fields returnType,
 * methodName, paramNames and paramValues carry the chosen method from the finder through
 * relocation to the OK handler, which sends an EjbJobInfo to the job manager and switches back to
 * the job list card.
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

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.dialog.SelectDlg;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.EjbJobInfo;
import m2soft.rdsystem.server.master.properties.JobInfo;

public class EjbJobRegisterPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = -177861277503102711L;

    ResourceMessages resource = ResourceMessages.getInstance();

    RDMainFrame rootframe;

    ImageIcon icon1 = resource.getIcon("bullet/type3.gif");
    ImageIcon icon2 = resource.getIcon("bullet/type3.gif");

    /**
     * paramT and paramP are rebuilt by relocation and hold one entry per parameter, in the same
     * order as paramNames and paramValues.
     */
    JTextField jobNameT, jndiNameT, methodNameT, paramT[];
    JButton btnJndiFind, btnMethodFind, btnOK, btnCancel;

    JComboBox cboNextJob;

    JPanel nextJobP, backgroundP, returnTypeP, paramP[];

    String[] paramValues; // 파라미터에 대한 실제 값 정보.
    String[] paramNames; // 파라미터에 대한 값 이름.
    String returnType; // return type.
    /**
     * Method name reported by the finder, saved as the job's method name, while the text in
     * methodNameT goes in as the separate rd method name.
     */
    String methodName;

    /**
     * Edit mode: builds the form and then fills it from the stored job with this name.
     */
    public EjbJobRegisterPanel(RDMainFrame rootframe, String name) {
        setDisplayPanel(rootframe);
        setContent(name);
    }

    /**
     * New-job mode: the form starts blank.
     */
    public EjbJobRegisterPanel(RDMainFrame rootframe) {
        setDisplayPanel(rootframe);
    }

    private void setDisplayPanel(RDMainFrame rootframe) {
        this.rootframe = rootframe;

        setLayout(new BorderLayout());

        JLabel lab = new JLabel(resource.getString("batchjob.ejb.lab"), SwingConstants.LEFT);
        lab.setIcon(resource.getIcon("scheduling/new.gif"));

        JLabel jobNameL = new JLabel(resource.getString("batchjob.ejb.jobname"), icon2, SwingConstants.LEFT);
        jobNameL.setPreferredSize(new Dimension(125, 15));
        jobNameL.setToolTipText(resource.getString("batchjob.ejb.jobname.tip"));
        jobNameT = new JTextField("", 20);

        JPanel jobNameP = new JobPanel(FlowLayout.LEFT);
        jobNameP = new JobPanel(FlowLayout.LEFT);
        jobNameP.setLayout(new FlowLayout(FlowLayout.LEFT));
        jobNameP.add(jobNameL);
        jobNameP.add(jobNameT);

        JLabel jndiNameL = new JLabel(resource.getString("batchjob.ejb.jndiname"), icon2, SwingConstants.LEFT);
        jndiNameL.setPreferredSize(new Dimension(125, 15));
        jndiNameL.setToolTipText(resource.getString("batchjob.ejb.jndiname.tip"));
        jndiNameT = new JTextField("", 40);
        btnJndiFind = new JButton(resource.getString("batchjob.ejb.find"));
        btnJndiFind.addActionListener(this);

        JPanel jndiNameP = new JobPanel(FlowLayout.LEFT);
        jndiNameP.setLayout(new FlowLayout(FlowLayout.LEFT));
        jndiNameP.add(jndiNameL);
        jndiNameP.add(jndiNameT);
        jndiNameP.add(btnJndiFind);

        JLabel methodNameL = new JLabel(resource.getString("batchjob.ejb.method"), icon2, SwingConstants.LEFT);
        methodNameL.setPreferredSize(new Dimension(125, 15));
        methodNameL.setToolTipText(resource.getString("batchjob.ejb.method.tip"));
        methodNameT = new JTextField("", 40);
        btnMethodFind = new JButton(resource.getString("batchjob.ejb.find"));
        btnMethodFind.addActionListener(this);
        JPanel methodNameP = new JobPanel(FlowLayout.LEFT);
        methodNameP.setLayout(new FlowLayout(FlowLayout.LEFT));
        methodNameP.add(methodNameL);
        methodNameP.add(methodNameT);
        methodNameP.add(btnMethodFind);

        JLabel nextJobL = new JLabel(resource.getString("batchjob.ejb.nextjob"), icon2, SwingConstants.LEFT);
        nextJobL.setPreferredSize(new Dimension(125, 15));
        nextJobL.setToolTipText(resource.getString("batchjob.ejb.nextjob.tip"));
        cboNextJob = new JComboBox();
        cboNextJob.setEditable(false);
        cboNextJob.setFont(resource.getFont());
        // Index 0 is a prompt entry rather than a job; the OK handler treats that index as no next
        // job.
        cboNextJob.addItem(resource.getString("batchjob.ejb.nextjoblist"));

        try {
            // A failed job-list fetch is only printed, which leaves the prompt as the sole choice.
            ArrayList jobs = rootframe.getCurrentLogin().getMasterProxy().getJobManager().getJobList();
            for (int i = 0; i < jobs.size(); i++) {
                cboNextJob.addItem(((JobInfo) jobs.get(i)).getName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        nextJobP = new JobPanel(FlowLayout.LEFT);
        nextJobP.setLayout(new FlowLayout(FlowLayout.LEFT));
        nextJobP.add(nextJobL);
        nextJobP.add(cboNextJob);

        backgroundP = new JPanel();
        // Absolute positioning lets relocation place rows by coordinates; each row is 800 by 40
        // and rows sit 40 pixels apart, so the four start at y 0, 40, 80 and 120.
        backgroundP.setLayout(null);

        int x = 0, y = 0, width = 800, height = 40, gap = 40;

        jobNameP.setBounds(x, y, width, height);
        y = y + gap;
        jndiNameP.setBounds(x, y, width, height);
        y = y + gap;
        methodNameP.setBounds(x, y, width, height);
        y = y + gap;
        nextJobP.setBounds(x, y, width, height);
        y = y + gap;

        backgroundP.add(jobNameP);
        backgroundP.add(jndiNameP);
        backgroundP.add(methodNameP);
        backgroundP.add(nextJobP);

        JScrollPane scrollPane = new JScrollPane(backgroundP);

        btnOK = new JButton(resource.getString("batchjob.ejb.ok"));
        btnOK.setIcon(resource.getIcon("common/ok.gif"));
        btnOK.addActionListener(this);

        btnCancel = new JButton(resource.getString("batchjob.ejb.cancel"));
        btnCancel.setIcon(resource.getIcon("common/cancel.gif"));
        btnCancel.addActionListener(this);

        JPanel buttonP = new JPanel();
        buttonP.add(btnOK);
        buttonP.add(btnCancel);

        add(lab, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(buttonP, BorderLayout.SOUTH);
    }

    private void setContent(String name) {
        try {
            // A stored job that is not an EjbJobInfo throws ClassCastException here, which is only
            // printed and leaves every field empty.
            EjbJobInfo info = (EjbJobInfo) rootframe.getCurrentLogin().getMasterProxy().getJobManager().getJob(name);

            jobNameT.setText(info.getName());
            // Locked in edit mode so the OK handler submits under the same name that was loaded.
            jobNameT.setEnabled(false);

            jndiNameT.setText(info.getJndiName());
            methodNameT.setText(info.getRdMethodName());
            returnType = info.getReturnType();

            paramValues = info.getParam();
            if (paramValues != null) {
                // Only the length of this array matters: relocation reads the shown text from
                // paramValues, so the stored values end up in the fields.
                String[] params = new String[paramValues.length];
                paramNames = new String[paramValues.length];

                // 파라미터에 대한 이름을 모르니 param_1, param_2 로 보여주자...
                for (int i = 0; i < params.length; i++) {
                    paramNames[i] = new StringBuffer().append("param_").append((i + 1)).toString();
                }
                relocation(params);
            }

            if (info.getNextJob() != null && !info.getNextJob().equals("")) {
                // On this non-editable combo box, a name missing from the list leaves the prompt
                // selected.
                cboNextJob.setSelectedItem(info.getNextJob());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the return-type and parameter rows and pushes the next-job row below them. On the
     * first call it starts at the next-job row's position, and on later calls at the old
     * return-type row or first parameter row; it removes the old rows, adds new ones 40 pixels
     * apart and moves the next-job row to the next free slot. Example: a first call with a return
     * type and two parameters starts at y 120, puts the return type at 120, the parameters at 160
     * and 200, and the next-job row at 240.
     */
    private void relocation(String[] params) {
        int x = nextJobP.getX();
        int y = nextJobP.getY();
        int width = 800, height = 40, gap = 40;

        if (returnTypeP != null) {
            x = returnTypeP.getX();
            y = returnTypeP.getY();

            backgroundP.remove(returnTypeP);
        }

        if (paramP != null) {
            if (returnTypeP == null) {
                x = paramP[0].getX();
                y = paramP[0].getY();
            }

            for (int i = 0; i < paramP.length; i++) {
                backgroundP.remove(paramP[i]);
            }
        }

        if (returnType != null) {
            JLabel returnL = new JLabel("Return type  :", icon1, SwingConstants.LEFT);
            returnL.setPreferredSize(new Dimension(125, 15));

            JLabel returnTypeL = new JLabel(new StringBuffer().append("[ ").append(returnType).append(" ]").toString(),
                    SwingConstants.LEFT);
            returnTypeL.setPreferredSize(new Dimension(125, 15));

            returnTypeP = new JobPanel(FlowLayout.LEFT);
            returnTypeP.setLayout(new FlowLayout(FlowLayout.LEFT));
            returnTypeP.add(returnL);
            returnTypeP.add(returnTypeL);

            returnTypeP.setBounds(x, y, width, height);
            y = y + gap;

            backgroundP.add(returnTypeP);
        }

        // Labels come from paramNames and starting text from paramValues, so both need at least
        // params.length entries.
        if (params != null && params.length > 0) {
            JLabel labels[] = new JLabel[params.length];

            paramT = new JTextField[params.length];
            paramP = new JPanel[params.length];

            for (int i = 0; i < params.length; i++) {
                labels[i] = new JLabel(paramNames[i], icon1, SwingConstants.LEFT);
                labels[i].setPreferredSize(new Dimension(125, 15));

                paramT[i] = new JTextField("", 20);
                if (paramValues[i] != null) {
                    paramT[i].setText(paramValues[i]);
                }

                paramP[i] = new JobPanel(FlowLayout.LEFT);
                paramP[i].setLayout(new FlowLayout(FlowLayout.LEFT));
                paramP[i].add(labels[i]);
                paramP[i].add(paramT[i]);

                paramP[i].setBounds(x, y, width, height);
                y = y + gap;

                backgroundP.add(paramP[i]);
            }
        }

        nextJobP.setBounds(x, y, width, height);
        y = y + gap;

        updateUI();
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == btnOK) {
                // A blank or whitespace-only name stops the save with an info message.
                if (jobNameT.getText().trim().equals("")) {
                    JOptionPane.showMessageDialog(this, resource.getString("batchjob.ejb.msg01"), "Info", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                EjbJobInfo ejbInfo = new EjbJobInfo();

                ejbInfo.setName(jobNameT.getText());
                ejbInfo.setJndiName(jndiNameT.getText());
                ejbInfo.setRdMethodName(methodNameT.getText());
                ejbInfo.setMethodName(methodName);
                ejbInfo.setReturnType(returnType);

                // Index 0 is the prompt, so leaving it selected sends no next job.
                if (cboNextJob.getSelectedIndex() != 0)
                    ejbInfo.setNextJob((String) cboNextJob.getSelectedItem());

                if (paramValues != null) {
                    // Copies each text field back into paramValues in place, which relies on
                    // paramT having been built for the same parameter count.
                    for (int i = 0; i < paramValues.length; i++) {
                        paramValues[i] = paramT[i].getText();
                    }
                    ejbInfo.setParam(paramValues);
                }

                try {
                    SyncResult ret = rootframe.getCurrentLogin().getMasterProxy().getJobManager().addJob(ejbInfo);

                    // A "DUPLICATION" result asks whether to overwrite. OK (0) updates the stored
                    // job, and anything else returns and keeps the form open. Other failed results
                    // are shown, and the form stays open.
                    if (!ret.isOK() && ret.getObject().equals("DUPLICATION")) {
                        int result = JOptionPane.showConfirmDialog(this, resource.getString("batchjob.ejb.msg02"), "Info",
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (result != 0)
                            return;

                        rootframe.getCurrentLogin().getMasterProxy().getJobManager().updateJob(ejbInfo);
                    } else if (!ret.isOK()) {
                        JOptionPane.showMessageDialog(this, String.valueOf(ret.getObject()), "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } catch (NullPointerException ne) {
                    JOptionPane.showMessageDialog(this, "NullPointerException", "Error", JOptionPane.ERROR_MESSAGE);
                    ne.printStackTrace();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    ex.printStackTrace();
                }

                // 결과를 담은 후 앞 화면으로 되돌아 가자...
                JobListPanel jp = new JobListPanel(rootframe);
                rootframe.setJobCard("JobList", jp);
                rootframe.showJobCard("JobList");
            } else if (e.getSource() == btnCancel) {
                // 앞 화면으로 되돌아 가자...
                JobListPanel jp = new JobListPanel(rootframe);
                rootframe.setJobCard("JobList", jp);
                rootframe.showJobCard("JobList");
            } else if (e.getSource() == btnJndiFind) {
                // The dialog's selected index picks the row; an empty list leaves the JNDI field
                // unchanged.
                SelectDlg dlg = new SelectDlg(rootframe, "JNDI EJB Name");

                EjbListModel model = new EjbListModel(rootframe);

                dlg.setModel(model);

                if (model.getRowCount() > 0)
                    jndiNameT.setText((String) model.getValueAt(dlg.getSelectedIndex(), 0));
            } else if (e.getSource() == btnMethodFind) {
                // The method list is fetched for the typed JNDI name, so a blank one stops here.
                if (jndiNameT.getText().trim().equals("")) {
                    JOptionPane.showMessageDialog(this, "Please input JNDI name.", "Info", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                SelectDlg dlg = new SelectDlg(rootframe, "EJB Method Name");

                EjbMethodListModel model = new EjbMethodListModel(rootframe, jndiNameT.getText());

                dlg.setModel(model);

                String params[] = null;

                if (model.getRowCount() > 0) {
                    // The chosen row sets returnType and methodName, which relocation displays and
                    // the OK handler submits.
                    returnType = model.getReturnType(dlg.getSelectedIndex());
                    methodName = model.getMethodName(dlg.getSelectedIndex());

                    methodNameT.setText((String) model.getValueAt(dlg.getSelectedIndex(), 0));

                    // Each returned entry is split on "|" and its first token becomes the
                    // parameter label; an empty entry throws NoSuchElementException, which the
                    // outer handler shows as an error.
                    params = rootframe.getCurrentLogin().getMasterProxy().getEjbManager().getEJBMethodParamInfo(jndiNameT.getText(),
                            model.getMethodName(dlg.getSelectedIndex()), model.getRdMethodName(dlg.getSelectedIndex()));

                    if (params != null) {
                        // New arrays of nulls, so the rebuilt parameter fields start blank.
                        paramValues = new String[params.length];
                        paramNames = new String[params.length];
                    } else {
                        paramValues = null;
                        paramNames = null;
                    }

                    for (int i = 0; params != null && i < params.length; i++) {
                        StringTokenizer tokens = new StringTokenizer(params[i], "|");
                        paramNames[i] = (String) tokens.nextElement();
                    }
                }
                // Runs even when the method list is empty; params is then null, so no parameter
                // rows are rebuilt.
                relocation(params);
            }
        } catch (NullPointerException ne) {
            JOptionPane.showMessageDialog(this, "NullPointerException", "Error", JOptionPane.ERROR_MESSAGE);
            ne.printStackTrace();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * Gives the panel a 5-pixel margin on every side.
     */
    public Insets getInsets() {
        return new Insets(5, 5, 5, 5);
    }
}

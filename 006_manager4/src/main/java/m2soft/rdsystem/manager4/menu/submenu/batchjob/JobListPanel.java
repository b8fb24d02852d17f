/*
 * Panel that shows the batch-job table under a title label and sends clicks on its action columns
 * to the master server's job manager. It loads the model once in the constructor and builds the
 * columns by hand from JobListModel's static per-column arrays. Invoke runs the job and reports
 * the result, and Update opens a register panel chosen by the job's type. Delete asks for
 * confirmation, deletes the job and reloads the model. In every case the job is identified by the
 * name in column 1 of the clicked row.
 */
package m2soft.rdsystem.manager4.menu.submenu.batchjob;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.EjbJobInfo;
import m2soft.rdsystem.server.master.properties.JobInfo;
import m2soft.rdsystem.server.master.properties.MrdJobInfo;

public class JobListPanel extends JPanel implements MouseListener {

	private static final long serialVersionUID = -5044401011289626769L;
	ResourceMessages resource = ResourceMessages.getInstance();

	JTable jobTable;
	JobListModel model;
	RDMainFrame rootframe;
	
	public JobListPanel(RDMainFrame rootframe){
		
		this.rootframe = rootframe;
		setLayout(new BorderLayout());

		JLabel lab1 = new JLabel(resource.getString("batchjob.list.lab"), JLabel.LEFT);
		lab1.setIcon(resource.getIcon("scheduling/view.gif"));

		model = new JobListModel(rootframe);
		model.getJobData();

		jobTable = new JTable();

		// Columns are added by hand below. With automatic creation left on, setModel would build a
		// default set of columns and the loop would add a second set.
		jobTable.setAutoCreateColumnsFromModel(false);
        jobTable.setModel(model);
		// Cell selection makes getSelectedColumn tell which action cell was clicked, not just
		// which row.
		jobTable.setCellSelectionEnabled(true);
		jobTable.setSelectionBackground(Color.lightGray);
        
        DefaultTableCellRenderer renderer;
        TableColumn column;

        // The loop bound comes from the header array, so columnWidth, alignment and
        // backgroundColor need at least that many entries.
        for(int i=0; i<JobListModel.col_header.length; i++) {
            renderer = new DefaultTableCellRenderer();
            renderer.setHorizontalAlignment(JobListModel.alignment[i]);
            renderer.setBackground(JobListModel.backgroundColor[i]);
            // each column is drawn with its own renderer and has no cell editor
            column = new TableColumn(i, JobListModel.columnWidth[i], renderer, null);
            jobTable.addColumn(column);
        }

        jobTable.addMouseListener(this);
            
		JScrollPane scrollPane = new JScrollPane(jobTable);

		add(lab1, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}
	
	public void mouseClicked(MouseEvent e) {

		if (e.getSource() == jobTable){
			try {
				int row
					= jobTable.getSelectedRow();
				
				// Columns 4, 5 and 6 are the Invoke, Update and Delete cells, and clicks on any
				// other column do nothing.
				if (jobTable.getSelectedColumn() == 4){
					
					SyncResult ret = rootframe.getCurrentLogin().getMasterProxy().getJobManager().invokeJob(
										(String)jobTable.getValueAt(row,1));

					if (ret.isOK()){
                        JOptionPane.showMessageDialog(this, resource.getString("batchjob.list.msg05"),
												resource.getString("batchjob.list.msg04"), JOptionPane.INFORMATION_MESSAGE);
					} else {
						// On failure the result's payload object is shown directly as the dialog
						// message.
						JOptionPane.showMessageDialog(this, ret.getObject(),
												resource.getString("batchjob.list.msg01"), JOptionPane.ERROR_MESSAGE);
					}

				} else if (jobTable.getSelectedColumn() == 5){
					JobInfo jobInfo
						= rootframe.getCurrentLogin().getMasterProxy().getJobManager().getJob((String)jobTable.getValueAt(row,1));

					// A job of any other type leaves the current view unchanged.
					if (jobInfo instanceof MrdJobInfo){
						MrdJobRegisterPanel jp
							= new MrdJobRegisterPanel(rootframe, (String)jobTable.getValueAt(row,1));
						
						// Both editor types are registered under the card name JobList and shown
						// right away.
						rootframe.setJobCard("JobList", jp);
						rootframe.showJobCard("JobList");
					} else if (jobInfo instanceof EjbJobInfo){
						EjbJobRegisterPanel jp
							= new EjbJobRegisterPanel(rootframe, (String)jobTable.getValueAt(row,1));
						
						rootframe.setJobCard("JobList", jp);
						rootframe.showJobCard("JobList");
					}

				} else if (jobTable.getSelectedColumn() == 6){
					int ret
						= JOptionPane.showConfirmDialog(this, resource.getString("batchjob.list.msg02"),
									resource.getString("batchjob.list.msg03"), JOptionPane.YES_NO_OPTION, 
									JOptionPane.QUESTION_MESSAGE);

					// The job is deleted only on an explicit Yes, and closing the dialog counts as
					// No.
					if (ret == JOptionPane.YES_OPTION){
						rootframe.getCurrentLogin().getMasterProxy().getJobManager().deleteJob(
								(String)jobTable.getValueAt(row,1));
						
						// Reloading removes the deleted row and renumbers the NO column.
						model.getJobData();
					}
				}
			} catch (NullPointerException ne) {
				JOptionPane.showMessageDialog(this, "NullPointerException",
						resource.getString("batchjob.list.msg01"), JOptionPane.ERROR_MESSAGE);
				ne.printStackTrace();
			} catch (Exception ex){
				JOptionPane.showMessageDialog(this, ex.getMessage(),
						resource.getString("batchjob.list.msg01"), JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}
		}	
	}

	public void mouseEntered(MouseEvent mouseevent) {}

	public void mouseExited(MouseEvent mouseevent) {}

	public void mousePressed(MouseEvent mouseevent) {}

	public void mouseReleased(MouseEvent mouseevent) {}

	/**
	 * Gives the panel a fixed 5-pixel margin on every side.
	 */
	public Insets getInsets(){
		
		return new Insets(5, 5, 5, 5);
	}
}

/*
 * Table model that lists the master server's batch jobs as rows of seven strings, rebuilt each
 * time getJobData runs. The static per-column arrays (headers, widths, alignments, colors) are
 * indexed by column and read by JobListPanel when it builds its columns, so their order must
 * match. The last three cells of each row are fixed action labels, which the panel treats as
 * clickable buttons.
 */
package m2soft.rdsystem.manager4.menu.submenu.batchjob;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.EjbJobInfo;
import m2soft.rdsystem.server.master.properties.JobInfo;
import m2soft.rdsystem.server.master.properties.MrdJobInfo;

public class JobListModel extends AbstractTableModel {

	private static final long serialVersionUID = -7752746351413276926L;

	static String[] col_header 
		= new String[]{"NO", "Name", "Type", "Next Job", "Invoke", "Update", "Delete"};

    static int[] columnWidth 
		= new int[]{25, 75, 75, 75, 75, 75, 75};

    static int[] maxWidth
		= new int[]{25, 200, 200, 200, 75, 75, 75};

    static int[] alignment 
		= new int[]{SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT,
					SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER};

	static Color[] backgroundColor = new Color[]{
		Color.white, Color.white, Color.white, Color.white, new Color(181, 197, 206), new Color(235, 237, 150), new Color(243, 186, 148)
	};

	/**
	 * Each element is a String[] row, and getValueAt casts it back to that type.
	 */
	Vector jobDataSet = new Vector();
	
	ResourceMessages resource = ResourceMessages.getInstance();
	RDMainFrame rootframe;
	
	public JobListModel(RDMainFrame rootframe){
		
		this.rootframe = rootframe;
	}
	
	@Override
	public int getRowCount() {
		
		return jobDataSet.size();
	}

	@Override
	public int getColumnCount() {

		return col_header.length;
	}

	@Override
	public Object getValueAt(int row, int column) {
		String[] rowData
			= (String[]) jobDataSet.get(row);
		
		return rowData[column];
	}
	
	public String getColumnName(int col) {

		return col_header[col];
	}

	public void getJobData() {

		try{
			// The old rows are cleared first so a refresh replaces them instead of appending. The
			// finally block notifies the table even when the fetch throws, so the table then shows
			// no rows.
			jobDataSet.removeAllElements();
			
			ArrayList jobList
				= rootframe.getCurrentLogin().getMasterProxy().getJobManager().getJobList();

			if (jobList != null){
				for (int i = 0; i < jobList.size(); i++){

					JobInfo info = (JobInfo) jobList.get(i);

					String nextJob = "";
					if(info.getNextJob() != null)
						nextJob = info.getNextJob();
					// A job that is neither an MRD nor an EJB job keeps the unknown label.
					String type = resource.getString("batchjob.list.unknown");
					if(info instanceof MrdJobInfo)
						type = resource.getString("batchjob.list.mrdjob");
					else if(info instanceof EjbJobInfo)
						type = resource.getString("batchjob.list.ejbjob");
					
					// NO is the 1-based position in the fetched list, so the third job shows "3".
					// The number changes when jobs before it are deleted.
					addRow(new String[]{
							String.valueOf(i+1),
							info.getName(),
							type,
							nextJob,
							resource.getString("batchjob.list.invoke"),
							resource.getString("batchjob.list.update"),
							resource.getString("batchjob.list.delete")
							});
				}
				
			}
			
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			fireTableDataChanged();
		}
	}

	private void addRow(String[] row)
    {
        // Rows with more cells than there are headers are dropped. An array length is never below
        // zero, so only the upper bound applies.
        if((row.length < 0) || (row.length > col_header.length)){
            return;
        } else {
            jobDataSet.add(row);
        }
    }
}

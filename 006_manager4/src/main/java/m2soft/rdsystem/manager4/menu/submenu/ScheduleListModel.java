package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.Color;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.ScheduleSimpleInfo;

/**
 * Table model whose rows are String arrays in col_header order. Columns 7 to 9 hold fixed labels
 * that act as click targets in ScheduleList.
 */
public class ScheduleListModel extends AbstractTableModel {
	private static final long serialVersionUID = -7425301633567810020L;


	
	static String col_header[] = {
		"NO"		// 0
		, "ScNo"	// 1
        , "Name"	// 2
        , "Path"	// 3
        , "Out File"		// 4
        , "Type"	// 5
        , "Mail"		// 6
        , "Status" 	// 7 상태
        , "Update" 	// 8 수정
        , "Delete" 	// 9 삭제
	};
	
	/**
	 * Initial column widths, read by ScheduleList when it builds the columns.
	 */
	static int[] columnWidth = {
		25					//no - 계산. row + 1
	    , 75				//ScNo - scheduleid
	    , 75				//Name - 스케줄링 명
	    , 75				//Path - Directory or filename
	    , 75				//Out File - Output file
	    , 75				//Type - Going on or one time
	    , 75				//Mail 
	    , 75				//Status
	    , 75				//Correction
	    , 75				//Delete
	    };
	static int[] maxWidth = {
		25					//no - 계산. row + 1
	    , 75				//ScNo - scheduleid
	    , 200				//Name - 스케줄링 명
	    , 200				//Path - Directory or filename
	    , 200				//Out File - Output file
	    , 200				//Type - Going on or one time
	    , 200				//Mail 
	    , 75				//Status
	    , 75				//Correction
	    , 75				//Delete
 	};
	
	
	static int[] alignment = {
		SwingConstants.CENTER		//no - 계산. row + 1
	    , SwingConstants.CENTER		//ScNo - scheduleid
	    , SwingConstants.LEFT	//Name - 스케줄링 명
	    , SwingConstants.LEFT	//Path - Directory or filename
	    , SwingConstants.LEFT	//Out File - Output file
	    , SwingConstants.CENTER	//Type - Going on or one time
	    , SwingConstants.CENTER	//Mail 
	    , SwingConstants.CENTER	//Status
	    , SwingConstants.CENTER	//Correction
	    , SwingConstants.CENTER		//Delete
	};
	
	/**
	 * The three action columns get their own colours so they stand out from the data columns.
	 */
	static Color[] backgroundColor = {
		Color.white			//no - 계산. row + 1
	    , Color.white		//ScNo - scheduleid
	    , Color.white		//Name - 스케줄링 명
	    , Color.white		//Path - Directory or filename
	    , Color.white		//Out File - Output file
	    , Color.white		//Type - Going on or one time
	    , Color.white		//Mail 
	    , new Color(181, 197, 206) 		//Status
	    , new Color(235, 237, 150)		//Correction
	    , new Color(243, 186, 148)	//Delete
	};

	/**
	 * These indexes must match the Status, Update and Delete positions in col_header.
	 */
	final static int STATUS = 7;
	final static int CORRECTION = 8;
	final static int DELETE = 9;
	
    Vector scheduleDataSet = new Vector();

    ResourceMessages resource = ResourceMessages.getInstance();
    RDMainFrame rootframe;
    
    public ScheduleListModel(RDMainFrame rootframe) {
        this.rootframe = rootframe;            	
    }

    public int getColumnCount() {
    	return col_header.length;
    }

    
    public Object getValueAt(int row, int col) {
		// Each row is a String array that col indexes directly.
		String[] rowData = (String[])scheduleDataSet.get (row);
        return rowData[col];
    }
    
    
    public int getRowCount() {
		return scheduleDataSet.size();
	}

    
    public void addRow(String[] row) {
    	// Rows longer than the header are dropped without notice.
    	if (row.length >= 0 && row.length <= col_header.length) {
    		scheduleDataSet.add(row);
    	}
    }
    
    
	public String getColumnName(int col) {
    	return col_header[col];        
    }
	
	
    /**
     * The list is cleared before the server call. fireTableDataChanged always runs afterwards,
     * even when the server returns null or fails, and any exception is only printed.
     */
    public void getScheduleData(){     	
    	    	
		try{
			scheduleDataSet.removeAllElements();
			ScheduleSimpleInfo[] ssi =  rootframe.getCurrentLogin().getMasterProxy().getScheduleManager().getScheduleSimpleInfos();
			
			if (ssi != null){
				for (int i=0; i < ssi.length; i++) { 
					//ScheduleInfo대신 SimpleSchedulInfo를 받아와서  
					//화면에 나타내기만 하는 정보를 셋팅한다.
					//인덱스를 맞추기위해서도 사용한다.
					addRow(
					        new String[] {
					        	String.valueOf((i + 1))				//no - 계산. row + 1
					        	, ssi[i].getScheduleId()					//ScNo - scheduleid
					        	, ssi[i].getName()				//Name - 스케줄링 명
					        	, ssi[i].getPath()				//Path - Directory or filename
					        	, ssi[i].getOutputFile()		//Out File - Output file
					        	, ssi[i].getType()				//Type - Going on or one time
					        	, ssi[i].getMailSendingMode()		//Mail
					        	, resource.getString("ScheduleListModel_01")
					        	, resource.getString("ScheduleListModel_02")
					        	, resource.getString("ScheduleListModel_03")					        	
					        }      	
					);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			// Listeners are notified once, after all rows are added.
			fireTableDataChanged();
		}
    }
}

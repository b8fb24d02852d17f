/*
 * Shows the server's schedule list in a table and turns clicks on its last three columns into
 * actions. Those actions are viewing a schedule's run statuses in a dialog, opening an edit card
 * in the main frame, or deleting the schedule after confirmation and reloading the list. Row data
 * comes from ScheduleListModel, which fetches it through the current login's master proxy, and
 * column 1 holds the schedule id that each action sends to the server. As a species and task
 * listener, the panel also asks the server to stop a whole schedule or one task. It then marks the
 * affected tasks stopped or complete from the server's text reply.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.schedule.ScheduleSpecies;
import m2soft.rdsystem.manager4.menu.submenu.schedule.ScheduleTask;
import m2soft.rdsystem.manager4.menu.submenu.schedule.SpeciesListener;
import m2soft.rdsystem.manager4.menu.submenu.schedule.TaskListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.ScheduleStatus;

/***
 * 
 * 생성된 스케줄링 정보를 보여준다.
 * 보여지는 컬럼은 no, ScNo, 이름, 경로, 출력 파일, 타입, 메일, 
 * 상태, 수정, 삭제의 10열이다.
 * */
public class ScheduleList extends JPanel implements ActionListener, MouseListener, SpeciesListener, TaskListener{	
	static final long serialVersionUID =  5522574905053480830L; 
	
	public static boolean debug = false;
	
	ResourceMessages resource = ResourceMessages.getInstance();
	
	JTable scheduleTable;
	ScheduleListModel slm;
	RDMainFrame rootframe;
	
	ViewDialog view;
	
	
	public ScheduleList(RDMainFrame rootframe){
		this.rootframe = rootframe;
		
		setLayout(new BorderLayout());        
        
        JLabel lab1 = new JLabel(resource.getString("ScheduleList_01"), JLabel.LEFT);
        lab1.setIcon(resource.getIcon("scheduling/view.gif"));	//테이블 명  
        
        //ScheduleListModel을 생성하고 멤버 변수로 등록한다.
        slm = new ScheduleListModel(rootframe);
        // The rows are loaded before the table is attached, so the first paint already shows
        // server data.
        slm.getScheduleData();         	
        
       
        //스케줄링 정보를 보여줄 테이블을 생성한다.
        scheduleTable = new JTable();                 
        
        //테이블의 초기 모델을 ScheduleListModel를 설정한다.
        scheduleTable.setAutoCreateColumnsFromModel(false);
        // Auto-creation is switched off just before this call, so setting the model adds no
        // columns; the loop below builds them instead.
        scheduleTable.setModel(slm);                
        
        //테이블 셀의 선택가능을 활성화한다.
        //커서가 좌표가 선택가능해진다.
        scheduleTable.setCellSelectionEnabled(true);
        
        //테이블 셀의 배경색을 설정한다.
        scheduleTable.setSelectionBackground(Color.lightGray);
        
        //테이블 초기컬럼을 TableCellrender별로 설정한다.
        //각 컬럼의 정렬, 배경, 컬럼너비를 배열별로 설정할 수 있다.
        for (int i=0; i < slm.col_header.length; i++ ) {
    		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    		renderer.setHorizontalAlignment(slm.alignment[i]);            		
    		renderer.setBackground(slm.backgroundColor[i]);
    		
    		// Columns are added in model order with model index i, so view column i starts out as
    		// model column i. The column checks in mouseClicked rely on this; the null leaves the
    		// default editor.
    		TableColumn column = new TableColumn(i, slm.columnWidth[i], renderer, null);            		
    		scheduleTable.addColumn(column);
    	}
        
        //테이블에 Mouse Event리스너를 등록한다.
        scheduleTable.addMouseListener(this);
        
        //스크롤 패인에 스케줄 테이블을 올려놓는다.
        JScrollPane scrollPane = new JScrollPane(scheduleTable);    
        
        
        //그리고 컨테이너에 add
        add(lab1, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
	}
	
	
	/**
	 * Gives a fixed 5-pixel margin on every side of the panel.
	 */
	public Insets getInsets() {
        return new Insets(5, 5, 5, 5);
    }
	
	public void actionPerformed(ActionEvent e) {
		
	}



	/**
	 * The action is chosen by the selected column at click time, and column 1 of the selected row
	 * is read as the schedule id.
	 */
	public void mouseClicked(MouseEvent e) {
		if( e.getSource() == scheduleTable ){						
			if ( scheduleTable.getSelectedColumn() == ScheduleListModel.STATUS ){				
				//보기의 내용을 넣는다.
				try{
					int row =  scheduleTable.getSelectedRow();
					// Statuses are fetched before the dialog is built. If this server call throws,
					// the catch below only prints the error and no dialog opens.
					ScheduleStatus[] ss = rootframe.getCurrentLogin().getMasterProxy().getScheduleManager().getScheduleStatuses((String)scheduleTable.getValueAt(row, 1));
	                int selectedRow = scheduleTable.getSelectedRow();
					// Only one status dialog is kept: the previous one is hidden and dropped
					// before a new one replaces it.
					if (view != null){
	                	view.setVisible(false);
	                	view = null;
	               	}
	                // Passes columns 1, 2, 3, 5 and 6 of the row, which in ScheduleListModel are
	                // ScNo, Name, Path, Type and Mail.
	                view = new ViewDialog(this, rootframe, new ScheduleDesc(
	        				resource
	        				,(String)scheduleTable.getValueAt(selectedRow, 1)
	        				,(String)scheduleTable.getValueAt(selectedRow, 2)
	        				,(String)scheduleTable.getValueAt(selectedRow, 3)
	        				,(String)scheduleTable.getValueAt(selectedRow, 5)
	        				,(String)scheduleTable.getValueAt(selectedRow, 6)
	        		), ss);
	                view.setVisible(true);
	                
				}catch(Exception ee){
					ee.printStackTrace();
				}
			} else if ( scheduleTable.getSelectedColumn() == ScheduleListModel.CORRECTION ) {
				// While a status dialog is showing, edit and delete clicks are ignored.
				if(view != null && view.isVisible()){return;}
				try{						
					ScheduleMod sm = new ScheduleMod(
							rootframe					
							, (String)scheduleTable.getValueAt(scheduleTable.getSelectedRow(), 1)						
						);
					rootframe.setJobCard("ScheduleMod", sm);
					rootframe.showJobCard("ScheduleMod");
				}catch(Exception ee){
					ee.printStackTrace();
				}
			} else if ( scheduleTable.getSelectedColumn() == ScheduleListModel.DELETE ){
				if(view != null && view.isVisible()){return;}
				try{				
					int n = JOptionPane.showConfirmDialog(
		    			this, 
		    			resource.getString("ScheduleList_02"),
		    			resource.getString("ScheduleList_04"), 
		    			JOptionPane.YES_NO_OPTION);
					// 0 is JOptionPane.YES_OPTION; any other answer, including closing the dialog,
					// leaves the schedule in place.
					if (n == 0){
						int row =  scheduleTable.getSelectedRow();
						rootframe.getCurrentLogin().getMasterProxy().getScheduleManager().deleteScheduleInfo((String)scheduleTable.getValueAt(row, 1));
						// Reloads the whole list from the server, so the row numbers and ids match
						// again after the deletion.
						slm.getScheduleData();
					}
				}catch(Exception ee){
					ee.printStackTrace();
					rootframe.addStatus(ee);
				}
			}
		}
	}
	
	
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	//스케줄 리스너 메소드
	public void delete(ScheduleSpecies species) {}
	public void restart(ScheduleSpecies species) {}
	
	
	/**
	 * Sends one stop request for the whole schedule and reads the reply as newline-separated
	 * lines, each of which may report one task.
	 */
	public void stop(ScheduleSpecies species){
		String result = null;
		String taskidkey = "taskid:";
		
		ScheduleDesc schedule = (ScheduleDesc)species.getDataObject();
		if (rootframe.getCurrentLogin().getMasterProxy() != null ){			
			try {
				result = rootframe.getCurrentLogin().getMasterProxy().getScheduleManager().scheduleStop(schedule.getScheduleId());
			} catch(Exception e){
				rootframe.addStatus(e);
			}
		}
		
		if (result != null){
			 StringTokenizer tokens = new StringTokenizer(result, "\n");
			
			 if (tokens.countTokens() > 0){
				 ScheduleTask[] taskes = species.getScheduleTasks();
			
				 while (tokens.hasMoreTokens()){
					 String taskresult = tokens.nextToken();							
					 // Lines containing neither phrase are skipped, so tasks without a matching
					 // line keep their current status.
					 if (taskresult != null && (taskresult.indexOf("cancel ok") != -1 || taskresult.indexOf("complete") != -1)){					
						 int sinx = taskresult.indexOf(taskidkey);
						 int einx = taskresult.indexOf(")", sinx);	
						
						 // The id is the text between "taskid:" and the next ")". For a line such
						 // as "taskid:T7) cancel ok", the id is T7 and that task is set to STOP; a
						 // line containing "complete" sets it to COMPLETE instead.
						 String id = taskresult.substring(sinx + taskidkey.length(), einx);		
						
						 // Searches the tasks in order for one whose ScheduleStatus has the parsed
						 // id, and break stops at the first match.
						 for (int i=0; i < taskes.length; i++){
							 if (((ScheduleStatus)taskes[i].getDataObject()).getTaskId().equals(id)){
								 	if (taskresult.indexOf("complete") != -1){
								 		setStatusTaskComplete(taskes[i]);
								 	} else {
								 		setStatusTaskStop(taskes[i]);
								 	}
								 	
								 	break;
							 }
						 }
					 }
				 }						 
			 } //end if
		}
		
		// With debug on, the raw reply is sent to the frame's status output, even when it is null.
		if (debug){
			rootframe.addStatus(result);
		}
	}
	
	
	
	/**
	 * Does nothing for a null task; setStatusTaskComplete below follows the same rule.
	 */
	public void setStatusTaskStop(ScheduleTask task){
		if (task != null){
			task.setStatus(ScheduleTask.STOP);
		}
	}
	
	
	
	public void setStatusTaskComplete(ScheduleTask task){
		if (task != null){
			task.setStatus(ScheduleTask.COMPLETE);
		}
	}
	
	
	
	
	/**
	 * Stops one task by schedule id and task id, then checks the whole reply; "complete" takes
	 * precedence over "cancel ok" when both appear.
	 */
	public void stop(ScheduleTask task){		
		String result = null;
		
		ScheduleDesc schedule = (ScheduleDesc)task.getScheduleSpecies().getDataObject();
		ScheduleStatus selectTask = (ScheduleStatus)task.getDataObject();
		
		// A null master proxy or a failed call leaves result null, so no task status changes.
		if (rootframe.getCurrentLogin().getMasterProxy() != null ){			
			try {				
				result = rootframe.getCurrentLogin().getMasterProxy().getScheduleManager().scheduleTaskStop(schedule.getScheduleId(), selectTask.getTaskId());
			} catch(Exception ex){
				rootframe.addStatus(ex);
			}
		}
		
		if (result != null){
			 if (result.indexOf("cancel ok") != -1 || result.indexOf("complete") != -1){					 	
				 if (result.indexOf("complete") != -1){
				 	setStatusTaskComplete(task);
				 } else {
				 	setStatusTaskStop(task);
				 }				 
			 }
		}
		
		
		if (debug){
			rootframe.addStatus(result);
		}
	}
}

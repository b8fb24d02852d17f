/*
 * Groups ScheduleTask objects under one named entry and keeps them in insertion order. Adding a
 * task sets that task's back-reference to this species. Attaching a canvas also passes it on to
 * every task already added, so tasks added later miss it.
 */
package m2soft.rdsystem.manager4.menu.submenu.schedule;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

public class ScheduleSpecies extends PresentationInfo implements Serializable{

    static final long serialVersionUID = -4342320573095405227L;


    Vector v = new Vector();

    public ScheduleSpecies(String name, Object dataObject){
    	super(name, dataObject);
    }

    public ScheduleSpecies(File file){
    	super(file);
    }

    public void addScheduleTask(ScheduleTask task){
	// A null task is ignored; duplicates are not checked, so adding a task twice lists it twice.
	if(task == null) return;
	task.setScheduleSpecies(this);
	v.addElement(task);
    }

    void setScheduleCanvas(ScheduleCanvas canvas){
    	super.setScheduleCanvas(canvas);
    	ScheduleTask[] list = getScheduleTasks();
        if(list != null){
            int size = list.length;
            for(int i = 0; i < size; i++){
                  ScheduleTask t = list[i];
                  t.setScheduleCanvas(canvas);
                }//end for i
        }//end if
    }

    public ScheduleTask[] getScheduleTasks(){
	int size = v.size();
	// Returns a fresh array on each call, so changing the array leaves the stored Vector
	// untouched.
	ScheduleTask[] list = new ScheduleTask[size];
	for(int i = 0; i < size; i++)
	    list[i] = (ScheduleTask)v.elementAt(i);
	return list;
    }

    public String getMemo(){
	return memo;
    }

    public void setMemo(String memo){
	this.memo = memo;
    }

    /**
     * Example: a null memo plus "a" gives "a", then adding "b" gives "a\r\nb".
     */
    public void addMemo(String memo){
        if(this.memo == null) this.memo = memo;
        else this.memo = this.memo+"\r\n"+memo;
    }

}//end class

/*
 * A single schedule entry holding an int status, one of four constants, plus a link to its owning
 * species, a memo and an ordered list of homepage strings. Status changes repaint the attached
 * canvas so the drawing follows the model.
 */
package m2soft.rdsystem.manager4.menu.submenu.schedule;

import java.io.File;
import java.io.Serializable;

public class ScheduleTask extends PresentationInfo implements Serializable{

    static final long serialVersionUID = 2773503474236053143L;

    public static final int READY = 0;
    public static final int RUNNING = 1;
    public static final int COMPLETE = 2;
    public static final int STOP = 3;

    /**
     * setStatus does no range check; a value such as 7 is stored and makes all four isX methods
     * return false.
     */
    int status = READY;

    /**
     * Set by ScheduleSpecies.addScheduleTask; stays null for a task never added to a species.
     */
    ScheduleSpecies species = null;

    public ScheduleTask(String name, Object dataObject){
        super(name, dataObject);
    }

    public ScheduleTask(File file){
        super(file);
    }

    public void setScheduleSpecies(ScheduleSpecies species){
        this.species = species;
    }

    public ScheduleSpecies getScheduleSpecies(){
        return species;
    }

    public void setStatus(int status){
        this.status = status;
        // The repaint is skipped when no canvas is attached yet, which is the case before the
        // owning species gets one.
        if(canvas != null) canvas.repaint();
    }

    public boolean isReady(){
        if(status == READY) return true;
        else return false;
    }

    public boolean isRunning(){
        if(status == RUNNING) return true;
        else return false;
    }

    public boolean isComplete(){
        if(status == COMPLETE) return true;
        else return false;
    }

    public boolean isStop(){
        if(status == STOP) return true;
        else return false;
    }

    public int getStatus(){
        return status;
    }

    public String getMemo(){
        return memo;
    }

    public void setMemo(String memo){
        this.memo = memo;
    }

    public void addMemo(String memo){
        this.memo = (this.memo == null) ? memo : this.memo+"\r\n"+memo;
    }

    public int getHomepageSize(){
	return homepages.size();
    }

    public void addHomepage(String homepage){
	homepages.addElement(homepage);
    }

    /**
     * The first homepage added counts as primary; with none added this returns null instead of
     * throwing.
     */
    public String getPrimaryHomepage(){
    	if(homepages.size() > 0) return (String)homepages.elementAt(0);
    	else return null;
    }

    /**
     * Copies into a new array in insertion order; an empty list gives a zero-length array, not
     * null.
     */
    public String[] getHomepages(){
	int size = homepages.size();
	String[] homes = new String[size];
	for(int i = 0; i < size; i++)
	  homes[i] = (String)homepages.elementAt(i);
	return homes;
    }
}//end class

/*
 * Builds a small test window for ScheduleCanvas: one ScheduleSpecies with eight tasks, the third
 * marked COMPLETE, drawn in a scroll pane. The frame registers itself as the canvas's task and
 * species listener, and each callback only prints its argument. main first reads an optional
 * debug.conf, which can switch the public static debug flag of named classes through reflection.
 * It then shows the frame and exits the JVM when the window closes.
 */
package m2soft.rdsystem.manager4.menu.submenu.schedule;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class ScheduleSimpleViewer extends JFrame implements TaskListener, SpeciesListener{

	/**
	 * simple viewer
	 * ScheduleCanvas를 확인하기 위하여 간단하게 테스트하기 위해 만들어졌다
	 */
	static final long serialVersionUID = -7585006234171039989L;

	/**
	 * Public and static so that debugClass and undebugClass can also flip this class's flag by
	 * reflection.
	 */
	public static boolean debug = false;

    boolean drag = false;
    Point mouse_point2 = null;
    Vector nodes = new Vector();
    Point p = null;
    Point info_p = null;
    PresentationInfo selected_PresentationInfo = null;
    PresentationInfo info_PresentationInfo = null;
    boolean group_mode = false;

    public ScheduleSimpleViewer(){
        super("schedule simple viewer");
        ScheduleSpecies species = new ScheduleSpecies("스케쥴이름","mydata species");
        species.setMemo("메모라인\n둘째줄입니다. \n 안녕하세요 랄라라랄 입니다. ");
        species.addScheduleTask(new ScheduleTask("태스크1",""));
        species.addScheduleTask(new ScheduleTask("태스크2",""));
        ScheduleTask t = new ScheduleTask("aaa", "");
        // Only this task starts as COMPLETE, so the canvas shows one task that differs from the
        // other seven, which stay READY.
        t.setStatus(ScheduleTask.COMPLETE);
        species.addScheduleTask(t);
        species.addScheduleTask(new ScheduleTask("태스크4",""));
        species.addScheduleTask(new ScheduleTask("태스크5",""));
        species.addScheduleTask(new ScheduleTask("태스크6",""));
        species.addScheduleTask(new ScheduleTask("태스크7",""));
        species.addScheduleTask(new ScheduleTask("태스크8",""));
        ScheduleCanvas can = new ScheduleCanvas(species);

        can.setTaskSize(300,20);
        can.setSize(500, 300);
        setSize(200,200);
        getContentPane().setLayout(new BorderLayout());
        JScrollPane p = new JScrollPane(can);
        getContentPane().add(p, BorderLayout.CENTER);
        // Listeners are registered after the canvas is built and placed, so only events from then
        // on reach the callbacks below.
        can.addTaskListener(this);
        can.addSpeciesListener(this);
    }

    /**
     * Listener callbacks only log the task or species to standard output; nothing in the viewer
     * reacts to them.
     */
    public void stop(ScheduleTask t){
        System.out.println("Viewer: " + t);
    }

    public void delete(ScheduleSpecies t){
        System.out.println("Viewer: " + t);
    }

    public void stop(ScheduleSpecies t){
        System.out.println("Viewer: " + t);
    }

    public void restart(ScheduleSpecies t){
        System.out.println("Viewer: " + t);
    }

    public static void main(String args[]) throws Exception
    {
        // Config runs before the frame is built, so debug flags are already set while the test
        // objects are created.
        config(new File("debug.conf"));
        ScheduleSimpleViewer viewer = new ScheduleSimpleViewer();
        viewer.addWindowListener(new WindowAdapter(){
                        public void windowClosing(WindowEvent e){
                                System.exit(0);
                        }
                    });

        viewer.setVisible(true);
    }

    /**
     * Mirrors debugClass but clears the flag; a missing class or missing public debug field is
     * printed, not thrown.
     */
    public static void undebugClass(String className){
        try{
            Class c = Class.forName(className);
            Field f = c.getField("debug");
            f.setBoolean(null, false);
        }catch(Exception e){
            System.out.println(e);
        }
    }

    /**
     * A missing file is silently ignored; only a file that vanishes between the check and the open
     * throws FileNotFoundException.
     */
    public static void config(File f) throws FileNotFoundException{
        if(!f.exists()) return;
        BufferedReader in = new BufferedReader(new FileReader(f));
        String s = null;
        String key = null;
        String value = null;
        try{
            while((s = in.readLine()) != null){
                s = s.trim();
                if(s.equals("")) continue;
                if(s.startsWith("//")) continue;
                if(s.startsWith("#")) continue;
                // Example: "Debug.Class = a.b.C" gives key "debug.class" and value "a.b.C"; only
                // the key is lowercased, since class names are case-sensitive.
                int index = s.indexOf("=");
                if(index == -1) continue;
                // A line such as "debug.class=" is skipped, so an empty class name never reaches
                // Class.forName.
                if(s.endsWith("=")) continue;
                key = s.substring(0,index).trim();
                key = key.toLowerCase();
                value = s.substring(index+1).trim();
                if(key.equals("debug.class")){
                    debugClass(value);
                }else if(key.equals("undebug.class")){
                    undebugClass(value);
                }
            }//end while
        }catch(Exception e){
                System.out.println(s);
        }finally{
            try{
                in.close();
            }catch(Exception ex){
            }
        }//end try catch

    }//end config

    /**
     * Class.forName loads and initializes the class; setBoolean with a null target works only if
     * debug is a public static boolean, and any other case lands in the catch.
     */
    public static void debugClass(String className){
        try{
            Class c = Class.forName(className);
            Field f = c.getField("debug");
            f.setBoolean(null, true);
            System.out.println("debug class : " + className);
        }catch(Exception e){
            System.out.println(e);
        }
    }




}//end class

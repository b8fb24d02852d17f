/*
 * Shows schedule nodes, read from "species" and "task" files in a schedule directory, as boxes
 * joined by lines, and lets the mouse move them. Paint draws into an off-screen image: relation
 * lines first, then boxes, an info popup and a group-mode toggle box. A left drag moves one node.
 * A right drag pans every node, or in group mode moves the nodes reachable through links.
 * Positions are kept as a serialized name-to-Point Hashtable in ./schedule/location.ser, written
 * when a drag ends and applied by loadData. The static config methods read key=value lines and set
 * public static debug flags on named classes through reflection.
 */
package m2soft.rdsystem.manager4.menu.submenu.schedule;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class ScheduleViewer extends JFrame implements MouseListener, MouseMotionListener{
	static final long serialVersionUID = -3024123405007227355L;
	public static boolean debug = false;
	
	/**
	 * Set by any drag step and read on release, so locations are saved only when something
	 * actually moved.
	 */
	boolean drag=false;
	/**
	 * Last right-button point, set on press; each right-drag step measures its offset from it and
	 * then replaces it.
	 */
	Point mouse_point2 = null; 
	Vector nodes = new Vector();
	Point p = null;
	/**
	 * Click point of the last right-click on a node; the info popup's top-left corner is drawn
	 * here.
	 */
	Point info_p = null;
	PresentationInfo selectedNode = null;
	PresentationInfo infoTarget = null;
	/**
	 * When true, right drags move only the linked group under the cursor, and the info popup is
	 * not drawn.
	 */
	boolean group_mode = false;	
	/**
	 * The species currently under the hovering cursor, shown expanded only while hovered.
	 */
	PresentationInfo tempInfo = null;
	
	public ScheduleViewer(){
		super("schedule viewer");
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}
	/**
	 * Linear search by name that returns the first match in load order, or null if none.
	 */
	public PresentationInfo getPresentationInfo(String name){
		PresentationInfo target = null;
		int size = nodes.size();
		for(int i=0; i<size; i++){
			PresentationInfo info = (PresentationInfo)nodes.elementAt(i);
			if(info.getName().equals(name)){
				target = info;
				break;
			}
		}			
		return target;
	}
	
	/**
	 * Collects every node's current location under its name, so a later load can match positions
	 * by name.
	 */
	public void saveLocations(){
		Hashtable h = new Hashtable();
		for(int i=0;i<nodes.size();i++){
			PresentationInfo node = (PresentationInfo)nodes.elementAt(i);
			String name = node.getName();
			Point p = node.getLocation();
			h.put(name,p);
		}
		try{
			File f = new File("./schedule/location.ser");
			FileOutputStream fos = new FileOutputStream(f);
			try{
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(h);
				out.flush();
				out.close();
			}finally{
				fos.close();
			}
		}catch(Exception e){
			System.out.println(e);
		}
	}
	/**
	 * Names found in the file that no longer match a loaded node are skipped, and saved points
	 * replace the default placement.
	 */
	public void loadLocations(){
		try{
			File f = new File("./schedule/location.ser");
			FileInputStream fis = new FileInputStream(f);
			Hashtable h;
			try{
				ObjectInputStream in = new ObjectInputStream(fis);
				h = (Hashtable)in.readObject();
				in.close();
			}finally{
				fis.close();
			}
			Enumeration enu = h.keys();
			while(enu.hasMoreElements()){
				String name = (String)enu.nextElement();				
				Point p = (Point)h.get(name);
				PresentationInfo node = this.getPresentationInfo(name);
				if(node!=null)
					node.setLocation(p);
				else
					h.remove(name);
			}			
		}catch(Exception e){
			System.out.println(e);
		}
	}
	
	/**
	 * Creates the directory if it is absent, then makes a node for each file whose name ends in
	 * "species" or "task"; other files are ignored.
	 */
	public void loadData(){
		File dir = new File("schedule");
		if(!dir.exists()) dir.mkdir();
		
		File[] list = dir.listFiles();
		
		// x and y are never changed, so every node without its own location starts at (100,100)
		// until loadLocations moves it.
		int x=100,y=100;
		for(int i=0; i<list.length; i++){
			File f = list[i];
			PresentationInfo info = null;
			if(f.toString().endsWith("species"))
				info = new ScheduleSpecies(f);
			else if(f.toString().endsWith("task"))
				info = new ScheduleTask(f);
			if(info!=null){
				if(info.getLocation() == null){
					info.setLocation(new Point(x, y));					
				}
				nodes.addElement(info);
			}
		}
		// Locations load before crossLink because they are matched by name against nodes that must
		// already be in the list.
		loadLocations();
		crossLink();
		this.repaint();
	}
	
	/**
	 * Adds each node's name to the links of every node it links to, so links become two-way; links
	 * naming no loaded node only print a message.
	 */
	void crossLink(){
		int size = nodes.size();
		for(int i=0; i<size; i++){
			PresentationInfo node = (PresentationInfo)nodes.elementAt(i);
			String[] links = node.getLinks();
			for(int j=0; j<links.length; j++){
				String link = links[j];
				PresentationInfo target = getPresentationInfo(link);
				if(target==null){
					System.out.println(link + " 에 대한 노드를 찾을 수 없음");
				}else{
					target.addLink(node.getName());
				}
			}
		}
	}
	/**
	 * Each move first clears the previous hover expansion, then expands a hovered species; the
	 * loose cursor point gives no hover.
	 */
	public void mouseMoved(MouseEvent e){
		Point info_point = e.getPoint();
		PresentationInfo hit = getSelectedPresentationInfo(info_point);
		if(tempInfo!=null)
			tempInfo.setTempExpansion(false);
		if(hit instanceof ScheduleSpecies){
			tempInfo = (ScheduleSpecies)hit;			
			tempInfo.setTempExpansion(true);
			this.repaint();
		}else if(tempInfo!=null){
			tempInfo.setTempExpansion(false);
			tempInfo = null; 
			this.repaint();
		}
	}
	public void mouseClicked(MouseEvent e){
		int  m = e.getModifiers();
		Point info_point = e.getPoint();
		PresentationInfo hit = getSelectedPresentationInfo(info_point);
		// Only an exact right-button modifier value counts, so a right click with a modifier key
		// held falls to the left-click branch.
		if(m == InputEvent.BUTTON3_MASK){
			int x = e.getX();
			int y = e.getY();
			// the small box at (20,40) toggles group mode
			if(20<x && x<40 && 40<y && y<60){
				// Leaving group mode clears trace flags so a later group trace starts fresh.
				if(group_mode){					
					clearTraceFlag();
				}
				group_mode = !group_mode;				
				this.repaint();
				return;				
			}

			if(hit!=null){
				info_p = info_point;
				infoTarget = hit;
			}else{
				infoTarget = null;
			}			
			clearTraceFlag();
		}else{
			infoTarget = null;	
			int count = e.getClickCount();
			// A left double-click toggles expansion only on a species that has links; collapsing
			// also drops the hover expansion.
			if(count==2 && hit != null){
				if(hit instanceof ScheduleSpecies){
					ScheduleSpecies sp = (ScheduleSpecies)hit;
					if(sp.hasLink()){
						if(sp.isExpansion()){
							sp.setExpansion(false);
							sp.setTempExpansion(false);
						}
						else
							sp.setExpansion(true);
					}
				}
			}
		}
		this.repaint();
	}
	void clearTraceFlag(){
		int size = nodes.size();
		for(int i=0; i<size; i++){
			PresentationInfo node = (PresentationInfo)nodes.elementAt(i);
			node.setTrace(false);
		}
	}
	/**
	 * Remembers the press point for right drags and picks the node under the cursor for either
	 * button.
	 */
	public void mousePressed(MouseEvent e){
		int  m = e.getModifiers();
		if(m == InputEvent.BUTTON3_MASK){
			mouse_point2 = e.getPoint();			
		}else{
			mouse_point2 = null;	
		}
		p = e.getPoint();
		selectedNode = getSelectedPresentationInfo(p);
		this.repaint();
	}

	public void mouseDragged(MouseEvent e){
		drag = true;
		p = e.getPoint();
		int m = e.getModifiers();
		if(m == InputEvent.BUTTON3_MASK){			
			int pre_x = (int)mouse_point2.getX();
			int pre_y = (int)mouse_point2.getY();			
			int x = e.getX();
			int y = e.getY();
			// Offset from the last step, e.g. from (100,50) to (107,48) gives dx=7, dy=-2, applied
			// to every moved node.
			int dx = x-pre_x;
			int dy = y-pre_y;
			mouse_point2 = e.getPoint();
			if(group_mode){				
				if(selectedNode!=null)
					moveGroup(selectedNode, dx, dy);				
			}else{				
				moveNodes(dx, dy);
			}			
			this.repaint();
			// getGroup leaves every visited node traced; without clearing, the next step's trace
			// would stop at once and the group would not move.
			clearTraceFlag();
			return;
		}
		if(this.selectedNode!=null){
			// Puts the node's top-left corner 20 pixels up and left of the cursor: cursor (150,90)
			// gives location (130,70).
			selectedNode.setLocation(new Point(p.x-20, p.y-20));			
		}
		this.repaint();
	}
	
	void moveNodes(int dx, int dy){
		int size = nodes.size();
		for(int i=0; i<size; i++){
			PresentationInfo node = (PresentationInfo)nodes.elementAt(i);
			node.move(dx, dy);
		}
	}
	void moveGroup(PresentationInfo node, int dx, int dy){
		PresentationInfo[] group = this.getGroup(node);
		if(group==null) return;		
		for(int i=0; i<group.length; i++){
			PresentationInfo item = group[i];
			item.move(dx, dy);
		}
	}
	/**
	 * Collects the node and all nodes reachable through links. The trace flags it sets stay on
	 * until clearTraceFlag runs.
	 */
	public PresentationInfo[] getGroup(PresentationInfo node){
		Vector v = new Vector();
		traceLink(v, node);
		int size = v.size();
		PresentationInfo[] bs = new PresentationInfo[size];
		for(int i=0; i<size; i++){
			bs[i] = (PresentationInfo)v.elementAt(i);
		}
		return bs;
	}
	void traceLink(Vector v, PresentationInfo node){
		// The trace flag stops revisits; crossLink makes links two-way, so without it the
		// recursion would never end.
		if(node.isTraced()) return;
		v.addElement(node);
		node.setTrace(true);
		String[] links = node.getLinks();
		for(int i=0; i<links.length; i++){
			PresentationInfo next = getPresentationInfo(links[i]);
			if(next!=null){
				traceLink(v, next);
			}
		}
	}
	public void mouseReleased (MouseEvent e){
		mouse_point2 = null;
		selectedNode = null;
		if(drag){			
			this.saveLocations();
			drag=false;
		}
		p=null;
		this.repaint();
	}
	public void mouseExited(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}	

	/**
	 * Returns the first node in list order that contains the point; paint draws later nodes on
	 * top, so with overlaps the lower box wins.
	 */
	public PresentationInfo getSelectedPresentationInfo(Point p){
		PresentationInfo found = null;
		int size = nodes.size();
		for(int i=0; i<size; i++){
			PresentationInfo node = (PresentationInfo)nodes.elementAt(i);
			if(node.contains(p)){
				found = node;
				break;
			}
		}
		return found;
	}

	public boolean hasPresentationInfo(String name){
		PresentationInfo found = this.getPresentationInfo(name);
		if(found==null)
			return false;
		return true;
	}
	
	public  void paint (Graphics graphics){
		// Drawing to an off-screen image and then copying it in one call keeps partly drawn frames
		// from showing.
		Image image = this.createImage(this.getWidth(), this.getHeight());
		Graphics g = image.getGraphics();

		FontMetrics fm = g.getFontMetrics();
		String s;
		int w = this.getWidth();
		int h = this.getHeight();
		Object obj;
		g.setColor(new Color(200,200,200));
		g.fillRect(0,0,w,h);
		int dx;
		PresentationInfo info;
		int size = nodes.size();
		// Lines are drawn before the boxes so the filled boxes cover line ends inside them.
		this.paintRelations(g);
		for(int j=0; j<size; j++){
			info = (PresentationInfo)nodes.elementAt(j);
			String name = info.getName();
			int link_count=0;
			// A task is drawn only when its root species is expanded or hovered; a root that is
			// not a species, or not found, always shows it.
			if(info instanceof ScheduleTask){
				String root_name = info.getRootLink();
				obj = getPresentationInfo(root_name);
				if(obj instanceof ScheduleSpecies){
					ScheduleSpecies sp = (ScheduleSpecies)obj;
					if(sp.isExpansion() || sp.isTempExpansion())
						g.setColor(Color.yellow);
					else
						continue;
				}else{
					g.setColor(Color.yellow);
				}								
			}else if(info instanceof ScheduleSpecies){
				g.setColor(Color.white);
				link_count = ((ScheduleSpecies)info).getLinkCount();			
			}
			
			Point location = info.getLocation();	
			int bx = location.x;
			int by = location.y;
			
			g.fillRect(bx,by,info.getWidth(), info.getHeight());
		
			g.setColor(Color.black);
			g.drawRect(bx,by,info.getWidth(), info.getHeight());
		
			dx = getCenterStringX(fm, info.getWidth(),name);
			g.drawString(name,bx+dx,by+15);
			
			if(info instanceof ScheduleSpecies){
				 s = "태스크수:" + link_count;
				dx = getCenterStringX(fm, info.getWidth(),s);
				g.drawString(s,bx+dx,by+30);				
			}
		}		
		// The popup is drawn after all boxes so it sits on top, and only outside group mode.
		if(!group_mode)
			paintInfoPresentationInfo(g);		
		
		if(group_mode)
			g.setColor(Color.red);
		else
			g.setColor(Color.yellow);
		
		// The mode toggle box; its bounds match the hit test in mouseClicked.
		g.fillRect(20,40,20,20);
		g.setColor(Color.black);
		g.drawRect(20,40,20,20);		
		g.dispose();
		graphics.drawImage(image,0,0,this);	
	}
	/**
	 * Left offset that centers the text in width w, e.g. w=100 and text 60 wide gives 20; text
	 * wider than the box gives 0, so it starts at the box edge.
	 */
	int getCenterStringX(FontMetrics fm,int w, String s){
		int i = fm.stringWidth(s);
		int dx = (w - i)/2;			
		if(dx<0)dx=0;		
		return dx;
	}
	void paintInfoPresentationInfo(Graphics g){		
		if(infoTarget!=null){
			String text = infoTarget.toString();
			Font font = g.getFont();
			FontMetrics fm = g.getFontMetrics(font);
			int max_w = 100;
			
			try{
				BufferedReader in = new BufferedReader(new StringReader(text));
				String s=null;
				while((s=in.readLine())!=null){
					int sw = fm.stringWidth(s);
					if(sw>max_w) max_w = sw+20;
				}
				in.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			int x = (int)info_p.getX();
			int y = (int)info_p.getY();
			g.setColor(Color.white);;
			// The height is fixed at 100, so text past about four lines runs below the box.
			g.fillRect(x,y,max_w,100);
			g.setColor(Color.blue);;
			g.drawRect(x,y,max_w,100);
			g.setColor(Color.black);
			x+=5;y+=20;

			try{
				BufferedReader in = new BufferedReader(new StringReader(text));
				String s=null;
				while((s=in.readLine())!=null){
					g.drawString(s,x,y);
					y+=20;
				}
				in.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * A species draws its lines only when expanded; a task always does. Lines to a species are
	 * drawn only when it is expanded or hovered.
	 */
	void paintRelations(Graphics g){
		g.setColor(Color.black);
		int size = nodes.size();
		for(int i=0; i<size; i++){
			PresentationInfo info = (PresentationInfo)nodes.elementAt(i);
			if(info instanceof ScheduleSpecies){				
				ScheduleSpecies sp = (ScheduleSpecies)info;
				if(!sp.isExpansion())continue;
			}
			Point a = info.getLinkLocation();
			String[] links = info.getLinks();
			for(int j=0; j<links.length; j++){
				String link = links[j];
				PresentationInfo target = getPresentationInfo(link);
				
				if(target!=null){
					if(target instanceof ScheduleSpecies){
						ScheduleSpecies sp = (ScheduleSpecies)target;
						if(!sp.isExpansion())
							if(!sp.isTempExpansion())
								continue;
					}
					Point b = target.getLinkLocation();					
					g.drawLine(a.x, a.y, b.x, b.y);
				}
			}
		}		
	}
	
	/**
	 * Needs a public static boolean field named debug, since the value is set with a null
	 * instance; any failure is only printed.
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
	 * The reader opens before the try, so a file that exists but cannot be opened throws
	 * FileNotFoundException to the caller.
	 */
	public static void config(File f) throws FileNotFoundException{
		if(!f.exists()) return;
		BufferedReader in = new BufferedReader(new FileReader(f));
		String s=null;
		try{
			while( (s=in.readLine()) != null){
				s = s.trim();
				// Blank lines, lines starting with // or #, lines without '=' and lines ending in
				// '=' are skipped.
				if(s.equals("")) continue;
				else if(s.startsWith("//")) continue;
				else if(s.startsWith("#")) continue;
				else{
					int index = s.indexOf("=");
					if(index ==-1) continue;
					if(s.endsWith("=")) continue;
					String key = s.substring(0, index).trim();
					// Keys are matched without regard to case but values are not: "Debug.Class =
					// a.b.C" calls debugClass("a.b.C").
					key = key.toLowerCase();
					String value = s.substring(index+1).trim();
					if(key.equals("debug.class")){
						debugClass(value);
					}else if(key.equals("undebug.class")){
						undebugClass(value);
					}
				}
			}
		}catch(Exception e){
			// A read error ends the loop and prints the last line read; the reader is still closed
			// in finally.
			System.out.println(s);
		}finally{
			try{
				in.close();
			}catch(Exception e){
				System.out.println(e);
			}
		}
    }
	/**
	 * Same reflection path as undebugClass but sets the flag to true, and prints the class name on
	 * success.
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

}

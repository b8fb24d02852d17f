package m2soft.rdsystem.manager4.menu.submenu.monitoring;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComponent;

import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.MemoryEvent;

/**
 * This class allows memory consumption status monitoring
 * by graphical representation.
 */

public class MemoryMonCanvas extends JComponent {
	/**
	 * Default drawing state; paint trims the event list back to eventSize before drawing.
	 */
	private static final long serialVersionUID = 777447632732776711L;

	public static boolean debug = false;

	//ResourceMessages
	ResourceMessages resource = ResourceMessages.getInstance();

	/**
	 * Holds at most eventSize (41) points once painted, giving 40 line segments that match the 40
	 * vertical grid lines.
	 */
	Vector memEvtList = new Vector();
	int eventSize = 41;
	long freeMem;
	long totalMem;
	long maxMem;

	// starting point of drawing freemem value at the top left
	int x = 10, y = 0;

	// default image size
	int width = 100;
	int height = 100;

	// value to enlarge graph
	int enlargeFactor = 1;

	// sets no of each lines
	private int noOfElmts = 40;

	/**
	 * Static, so all canvases share one count; it is never reset here and is shown as elapsed
	 * seconds.
	 */
	private static int counter = 0;

	private int margin = 5;


	/**
	 * Appends one sample and makes it the source of the info box and status bars; each call adds
	 * one second to the displayed time.
	 */
	public void setEventList(MemoryEvent mEvt){
		memEvtList.addElement(mEvt);
		freeMem = mEvt.getFreeMemory();
		totalMem = mEvt.getTotalMemory();
		maxMem = mEvt.getMaxMemory();

		// timer and counter
		counter++;
		repaint();
	}

	public void setEnlargeFactor(int factor){
		enlargeFactor = factor;
	}

	public int getEnlargeFactor(){
		return enlargeFactor;
	}

	public void paint(Graphics g){
		// box margin
		int boxMargin = 35;

		// set background color
		g.setColor(Color.black);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// *** get a graph ***
		int graphH = 150;
		int graphW = 200;
		int d = 5;
		int noOfYElmts = 30;
		int unitLength = 5;

		// Adjust list size
		while(memEvtList.size() > eventSize){
			memEvtList.removeElementAt(0);
		}

		y = 10;

		// adjust graph size
		if(enlargeFactor == 1) // default
			unitLength = 5;
		else {
			// Scales the grid step; for example, factor 2 gives 10 px per step.
			unitLength *= enlargeFactor;
		}

		// draw info box
		drawInfoBox(g, x, y, graphW, graphH, enlargeFactor, boxMargin);

		// draw status bar
		drawStatusBar(g, x, y, graphW, graphH, enlargeFactor);

		// drawStatusBar2 divides by maxMem, so it is skipped when the maximum is -1 or 0.
		if(maxMem > 0)
			drawStatusBar2(g, x, y, graphW, graphH, enlargeFactor);

		int posX = 5, posY = 5;

		// set X axis
		for(int j = 0; j <noOfElmts; j++){
			g.setColor(new Color(0, 96, 0));
			g.drawLine(posX, d, posX, ((graphH * enlargeFactor)+7));
			posX += unitLength;
		}

		posY += (d*enlargeFactor);
		// set Y axis
		for(int k = 0; k <noOfYElmts; k++){
			g.setColor(new Color(0, 96, 0));
			g.drawLine((d-2), posY, ((graphW * enlargeFactor)+d), posY);
			posY += unitLength;
		}

		// draw axis
		drawAxis(g, graphW, graphH, d);

		posX = d;

		// get actual data and draw it on graph
		double prevY, currentY;
		double ph = 0, ch = 0; // used
		for(int i = 0; i < memEvtList.size()-1; i++){
			prevY = ((MemoryEvent)memEvtList.elementAt(i)).getFreeMemory();
			currentY = ((MemoryEvent)memEvtList.elementAt(i+1)).getFreeMemory();

			// The pixel offset from the top is the free fraction; for example, 50 MB free of 200
			// MB with height 150 gives 37 px. The red line therefore rises as used memory grows.
			ph = currentY/totalMem*(graphH*enlargeFactor);
			ch = prevY/totalMem*(graphH*enlargeFactor);

			// draw status line about free memory
			int cHeight = (int)ph;
			int pHeight = (int)ch;
			g.setColor(Color.red);
			g.drawLine(posX, pHeight+margin, (posX + unitLength), cHeight+margin);

			// Only the newest point is labelled; the red label is the used percentage, for example
			// free 25% shows "75%".
			if(i == memEvtList.size()-2)
				g.drawString(""+(100-(int)(currentY/totalMem*100))+"%", posX+unitLength, cHeight+margin);

			// draw status line about used memory
			g.setColor(Color.yellow);
			// Mirrors the red line, so the yellow line's height above the base is the free
			// fraction and its label is the free percentage.
			cHeight = (int)((graphH*enlargeFactor) - ph);
			pHeight = (int)((graphH*enlargeFactor) - ch);
			g.drawLine(posX, pHeight+margin, (posX + unitLength), cHeight+margin);

			if(i == memEvtList.size()-2)
				g.drawString(""+(int)(currentY/totalMem*100)+"%", posX+unitLength, cHeight+margin);

			posX += unitLength;
		}
	}

	public void drawAxis(Graphics g, int width, int height, int d){
		// draw axis
		String str = "Free memory out of avail. memory";

		width *= enlargeFactor;
		height *= enlargeFactor;

		g.setColor(Color.green);
		g.drawLine(margin, height+margin, width+margin, height+margin);
		g.setColor(new Color(0,96,0));
		g.drawLine(margin, margin, width+margin, margin);
		g.setColor(Color.green);
		g.drawString(str, margin, height+(margin*5));
		g.drawLine(margin, margin, margin, height+margin);
		g.setColor(new Color(0,96,0));
		g.drawLine(width+margin, margin, width+margin, height+margin);
		g.drawOval(0, height, (d*2), (d*2));
		g.setColor(Color.green);
	}

	public void drawInfoBox(Graphics g, int x, int y, int graphWidth, int graphHeight, int factor, int margin){
		x += margin;
		// When enlarged, the box moves right by the extra graph width; for example, factor 2 with
		// width 200 adds 200 px.
		if(factor > 1) x += graphWidth*(factor-1);

		// info box size
		int infoBoxWidth = 125;
		int infoBoxHeight = 120;
		g.setColor(Color.green);
		g.drawRect(x+215, y-5, infoBoxWidth, infoBoxHeight);

		// maximum memory allocated

		if(this.maxMem != -1)
			g.drawString("Max: "+(maxMem/1024)+" KB", x+220, y+10);
		else
			y= -10;
		x += 220;

		// total memory available to the JVM
		y += 30;
		// Lands at y 40, or at y 20 when the max line is skipped and y was reset to -10.
		g.drawString("Avail.: "+(totalMem/1024)+" KB", x, y);

		// used memory
		g.setColor(Color.red);
		y += 20;
		g.drawString("Used: "+((totalMem-freeMem)/1024)+" KB", x, y);

		// freeMem (free memory currently available to the JVM)
		g.setColor(Color.yellow);
		y += 20;
		g.drawString("Free: "+(freeMem/1024)+" KB", x, y);

		// Available memory / Max memory
		if(maxMem > 0 ){
			g.setColor(Color.orange);
			y += 20;
			// For example, 256 MB available of a 1024 MB maximum shows 25 %.
			g.drawString("Avail. / Max: "+(int)((totalMem/(double)maxMem)*100)+" %", x, y);
		}

		// time information
		g.setColor(Color.green);
		y += 20;
		g.drawString("Time: "+displayInTime(counter), x, y);
	}

	public void drawStatusBar(Graphics g, int x, int y, int graphWidth, int graphHeight, int factor){
		if(factor > 1){
			x += graphWidth*(factor-1);
			graphHeight *= enlargeFactor;
		}

		// status bar width
		int width = 10;

		// used memory height
		int uHeight = 0;
		// Guards against a zero total; the yellow top part is the free fraction, for example 50 of
		// 200 with height 150 gives 37 px.
		if(totalMem > 0)
			uHeight = (int)(((double)freeMem / (double)totalMem) * graphHeight);

		// draw box
		int boxPosX = x +graphWidth+ 15;
		y -= 5;

		// current memory
		g.setColor(Color.yellow);
		g.fillRect(boxPosX, y, width, uHeight);

		// used memory
		g.setColor(Color.red);
		// Starts one pixel below the yellow part, so red fills the remaining used share.
		g.fillRect(boxPosX, y+uHeight+1, width, graphHeight-uHeight);

		// lines
		g.setColor(Color.green);
		g.drawRect(boxPosX, y, width, graphHeight+1);
	}

	/**
	 * Only called when maxMem > 0. The orange part grows from the bottom with total/max; for
	 * example, 256 of 1024 at height 150 leaves uHeight 112 and 38 px orange.
	 */
	public void drawStatusBar2(Graphics g, int x, int y, int graphWidth, int graphHeight, int factor){
		if(factor > 1){
			x += graphWidth*(factor-1);
			graphHeight *= enlargeFactor;
		}

		// status bar width
		int width = 10;

		// used memory height
		int uHeight = (int)((1-((double) totalMem / (double)maxMem)) * graphHeight);

		// draw box
		int boxPosX = x +graphWidth+ 28;
		y -= 5;

		// current memory
		g.setColor(Color.orange);
		g.fillRect(boxPosX, y+uHeight+1, width, graphHeight-uHeight);

		// lines
		g.setColor(Color.green);
		g.drawRect(boxPosX, y, width, graphHeight+1);
	}

	/**********************************************************************
	*  print elapsed seconds as days, hours, minutes and seconds
	**********************************************************************/
	public String displayInTime(int sec){
		int min =0, hr =0, day =0;

		// For example, 3725 gives "1 h 2 m 5 s".
		if(sec < 60)
			return new String(""+sec+" s");
		//------------- in minute ---------------
		min = sec /60;
		if(min < 60){
			return new String(""+min+" m "+sec%60+" s");
		}
		//------------- in hour ---------------
		hr = min /60;
		if(hr < 24){
			return new String(""+hr+" h "+min%60+" m "+sec%60+" s");
		}
		//------------- in days ---------------
		day = hr/24;
		return new String(""+day+" d "+hr%24+" h "+min%60+" m " +sec%60+" s");
	}

	/**
	 * Fixed at 100x100; it does not grow with enlargeFactor.
	 */
	public Dimension getPreferredSize(){
		return new Dimension(width, height);
	}

}

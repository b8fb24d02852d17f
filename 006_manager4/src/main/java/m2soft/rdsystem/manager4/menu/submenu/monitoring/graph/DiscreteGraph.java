package m2soft.rdsystem.manager4.menu.submenu.monitoring.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JComponent;

import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * <H3>Synopsis</H3>
 * This class displays the discrete graph on the screen.<br>
 * It is to give the admin the number of users who have logged on.<br>
 * The number of users is drawn per time unit, and the current users<br>
 * are shown as a stack of blocks next to the graph.<br><br>
 * <H3>Processes implemented</H3>
 * <ol>
 * <li>General descriptions of the graph are set once at the beginning. e.g. top label, unit label, ones and tens labels.</li>
 * <li>Whenever new data is sent over, a block is added to or removed from the graph.</li>
 * <li>The position of each event inside the current unit is kept in a Vector,<br>
 * so that it can be drawn once repainted.</li>
 * <li>Once repainting begins,<br>
 * all user information is drawn and placed in the corresponding unit.</li>
 * </ol>
 * <H3>Usage</H3><br><br>
 * <H4>Instantiation</H4>
 * <blockquote><pre>
 * DiscreteGraph(String name, String topLabel, String unitLabel, String ones, String tens);
 * </pre></blockquote>
 * <br><br>
 * <H4>Public Methods</H4>
 * <ul><li>void <b>setData</b>(int num, long eventOccurredTime, boolean connected);
 * <ul><li>This sets new user number data or<br>
 * 	    removes the data from the graph.</li></ul>
 * <li>void <b>setData</b>(int num, long eventOccurredTime, boolean connected, Color blockColor);
 * <ul><li>This sets a new block with the given colour or<br>
 * 	    removes the top-most block (regardless of whatever color is).
 * 	    The argument blockColor will be disregarded when the block is to be removed.
 * 	    </li></ul>
 * <li>Color <b>getBlockColor</b>(Color colour);
 * <ul><li>This gives orange when the number of users is over the limit, otherwise the given colour.</li></ul>
 * <li>void <b>moveGraph</b>();
 * <ul><li>This shifts the graph by one unit so that<br>
 * it will only display the most recent data.</li></ul>
 * <li>String <b>displayInTime</b>(int sec)
 * <ul><li>This converts the elapsed time in seconds<br>
 * into the time format, i.e. in day, hour, min and sec.</li></ul>
 * <li>void <b>addExtraInfo</b>(String infoKey, String info, int x, int y)
 * <ul><li>This adds new information to display at the given coordinate in the graph.</li></ul>
 * <li>void <b>removeExtraInfo</b>(String infoKey)
 * <ul><li>This removes the information displayed on the graph if any.</li></ul>
 * </ul>
 */
public class DiscreteGraph extends JComponent{
	private static final long serialVersionUID = -6594804702024917819L;
	ResourceMessages resource = ResourceMessages.getInstance();
	public static boolean debug = false;
	boolean over = false;
	private Color grid = new Color(0, 0x60, 0);
	int time = 0;	
	int num = 0;	
	int total = 0;	
	Vector blockInfo;					// all info will go in every block.
	int width = 100;					// default w
	int height = 100;					// default h
	int borderWidth = 5;  
	int unitLength = 10;		
	int xElements = 20;		
	int yElements = 15;
	String name;			
	String topLabel;
	String unitLabel;
	String ones;
	String tens;
	Vector unitInfo;
	private Vector initialUnitInfo;
	boolean changed = false;
	ConnectionInfo info;
	private int enlargementFactor = 1;
	int maxBlocks = 10;
	private int totalUserNum;//for changing graph
	long infoID;
	private boolean moveGraph;
	private boolean updateGraph;
	private long unitStartTime;
	private Vector extraInfo = null; 
	private Vector blocks = null;

/**
 * DiscreteGraph constructor.<br>
 * @param name
 * @param topLabel
 * @param unitLabel
 * @param ones
 * @param tens
 */
public DiscreteGraph(String name, String topLabel, String unitLabel, 
					String ones,String tens){

	this.name = name;
	num = 0;
	blockInfo = new Vector();
	unitInfo = new Vector();
	extraInfo = new Vector();
	blocks = new Vector();
	
	moveGraph = false;
	updateGraph = false;
	totalUserNum = 0;
	infoID = 0;
	
	this.topLabel = topLabel;
	this.unitLabel = unitLabel;
	this.ones = ones;
	this.tens = tens;
 
	// Every unit starts with one unchanged zero entry, because drawDataLine reads element 0 of
	// each unit to choose how to draw it.
	for (int i=0; i < xElements; i++){
		unitInfo = new Vector(); 
		ConnectionInfo info = new ConnectionInfo(0, 0, false, 0, false);	
		unitInfo.addElement(info);
		blockInfo.addElement(unitInfo);
	}
}

public void setEnlargementFactor(int enlargeFactor) {
	this.enlargementFactor = enlargeFactor;
}

public int getEnlargementFactor() {
	return enlargementFactor;
}

public void setData(int num, long eventOccurredTime, boolean connected){
	setData(num, eventOccurredTime, connected, null);
}

/**
 * Sets the data onto the appropriate position in the graph.<br>
 * A block is added when connected, otherwise the top-most block is removed.<br>
 * The position of the event inside the current unit is recorded for repainting.<br><br>
 * @param    num
 * 				passes the number of users.
 * @param    eventOccurredTime
 * 				passes the time that the particular event occurred.
 * @param    connected
 * 				passes the true-false value of whether the event is for logging-on or logging-off. 
 * 				true indicates logging-on, where as false indicates logging-off.
 * @param    color
 * 				the colour of the new block, or null for the default colour.
 */
public void setData(int num, long eventOccurredTime, boolean connected, Color color){

	if (connected){
		if (color != null) {
			blocks.addElement(new Block(color));
		} else {
			blocks.addElement(new Block());
		}
		total++;
	} else {
		// Disconnecting requires at least one block; on an empty Vector, removeElementAt(-1)
		// throws.
		blocks.removeElementAt(blocks.size() - 1);
		total--;
	}

	// Counts above maxBlocks are shown in tens and in orange; e.g. 23 users becomes 2 because
	// integer division drops the remainder.
	if (num <= maxBlocks){
		over = false;
	} else {
		over = true;
		num /= 10;	
	}
		
	this.num = num; //current #users

	infoID++;

	changed = true;

	try{
		// Element 0 decides the drawing mode, so a unit that starts with an unchanged placeholder
		// is replaced before changed events are added.
		if (0 < unitInfo.size()){
			ConnectionInfo info = (ConnectionInfo)unitInfo.elementAt(0);
			if (!info.isChanged())
				unitInfo = new Vector();//fresh unit for changedUnit
		}
			
		//get current pos that the dot appears inside unit
		info = new ConnectionInfo(num, getRoundedPosToDrawInUnit(eventOccurredTime), 
									connected, infoID, changed);
		//when changed, unitInfo contains the num of users ordered based on pos to draw.
		info.setEventTime(time);
		unitInfo.addElement(info);
			
	}catch(Exception e){
		e.printStackTrace();
	}
  
}

/**
 * Adds extra information on the canvas.<br>
 * @param infoKey
 * @param info
 * @param x
 * @param y
 */
public void addExtraInfo(String infoKey, String info, int x, int y){

	ExtraInformation xInfo = new ExtraInformation(infoKey, info, x, y);
	extraInfo.addElement(xInfo);

}
/**
 * Removes extra information drawn on the canvas.<br>
 * @param infoKey
 */
public void removeExtraInfo(String infoKey) {

	for (int i = 0; i < extraInfo.size(); i++) {
		ExtraInformation xInfo = (ExtraInformation)extraInfo.elementAt(i);
		if (xInfo.getInfoKey().equals(infoKey)) {
			extraInfo.removeElementAt(i);
			i--;
		}
	}
}

public void setExtraInfo(String infoKey, String info) {

	boolean found = false;

	for (int i = 0; i < extraInfo.size(); i++) {

		ExtraInformation xInfo = (ExtraInformation)extraInfo.elementAt(i);

		// Only the first entry with a matching key is updated, because addExtraInfo does not check
		// for duplicate keys.
		if (xInfo.getInfoKey().equals(infoKey)) {

			xInfo.setInfo(info);
			found = true;
			break;
		}
	}

	// Unknown keys are added at the origin; for a matching key only the text changes and its
	// position stays.
	if (!found) {
		addExtraInfo(infoKey, info, 0, 0);
	}
}

public void setExtraInfo(String infoKey, String info, int x, int y) {

	boolean found = false;

	for (int i = 0; i < extraInfo.size(); i++) {

		ExtraInformation xInfo = (ExtraInformation)extraInfo.elementAt(i);

		if (xInfo.getInfoKey().equals(infoKey)) {

			if (debug) {
				System.out.println("DiscreteGraph: setExtraInfo: infoKey "
									+ infoKey +" is found");
			}

			xInfo.setInfo(info); 
			xInfo.setX(x);
			xInfo.setY(y);
			found = true;
			break;
		}
	}

	if (!found) {

		if (debug) {
			System.out.println("DiscreteGraph: setExtraInfo: Given infoKey "+infoKey
								+ " is not found. Add a new extra-information.");
		}
		addExtraInfo(infoKey, info, x, y);
	}
}

public void drawExtraInfoOnCanvas(Graphics g) {

	setTextColor(g);

	for (int i = 0; i < extraInfo.size(); i++) {

		ExtraInformation xInfo = (ExtraInformation)extraInfo.elementAt(i);

		// Only x is scaled by the enlargement factor; y is used as given.
		int x = xInfo.getX() * enlargementFactor;

		g.drawString(xInfo.getInfo(), x, xInfo.getY());
	}
}

public String[] getExtraInfoKeys() {

	String[] keyList = new String[extraInfo.size()];

	for (int i = 0; i < extraInfo.size(); i++) {
		ExtraInformation xInfo = (ExtraInformation)extraInfo.elementAt(i);
		keyList[i] = xInfo.getInfoKey();
	}

	return keyList;
}

public ExtraInformation getExtraInfo(String infoKey) {

	for (int i = 0; i < extraInfo.size(); i++) {
		ExtraInformation xInfo = (ExtraInformation)extraInfo.elementAt(i);
		if (xInfo.getInfoKey().equals(infoKey)) {
			return xInfo;
		}
	}

	return null;
}

public void printExtraInfo() {

	for (int i = 0; i < extraInfo.size(); i++) {
		ExtraInformation xInfo = (ExtraInformation)extraInfo.elementAt(i);
		System.out.println("------------------------------------------");
		System.out.println("Information Key: "+xInfo.getInfoKey());
		System.out.println("info: "+xInfo.getInfo());
		System.out.println("x: "+ xInfo.getX());
		System.out.println("y: "+ xInfo.getY());
		System.out.println("------------------------------------------");
	}
}

public void printUserInfo(){

	System.out.println("=====================<printUserInfo>=====================");

    System.out.println("Information for "+name);
	System.out.println("index i: ConnectionInfo" +
						"(int number, int posInUnit, boolean connected, long infoID, boolean changed)");
	System.out.println("---------------------------------------------------------");

	for (int i = 0; i < blockInfo.size(); i++){

		Vector unitInfo = (Vector)blockInfo.elementAt(i);
			System.out.print("index "+i+": ");
		for (int j = 0; j < unitInfo.size(); j ++){
			Object obj = unitInfo.elementAt(j);
			if (obj instanceof ConnectionInfo){
				ConnectionInfo info = (ConnectionInfo)obj;
				System.out.print("["
					+ info.getNumberOfUsers() +", "
					+ info.getPosTransformedInUnit()+", "
					+ info.isConnected()+", "
					+ info.getInfoID()+", "
					+ info.isChanged()+"] ");
			}
		}
		System.out.println();
	}
	
	System.out.println("=====================<!printUserInfo>=====================");

}	

public int getRoundedPosToDrawInUnit(long eventOccurredTime){

	String pattern = "###";
	DecimalFormat dformat = new DecimalFormat(pattern);
	// A zero unitStartTime means no unit has started yet, so the first event starts timing from
	// now; events stamped before the start are clamped to position 0.
	if (unitStartTime == 0){//first occurred event, store the time for the graph
		unitStartTime = getCurrentTimeInMillis();
	}

	long away = eventOccurredTime - unitStartTime;

	if (away < 0){
		away = 0;
	}
	
	if (debug) {
		System.out.println("The current event will be marked at "
					+((unitLength*away)/1000.0)+" ("
								+ unitLength+"(unitWidth) * "+away+"(away)/1000.0)");
	}
	
	// Position in pixels is unitLength per second since the unit started, rounded to a whole
	// number by the "###" pattern; e.g. unitLength 10 and 2340 ms away gives 23.4, drawn at 23.
	int pos = new Integer(dformat.format((unitLength*away)/1000.0)).intValue();
	
	return pos;
}

public void updateGraph(){
	
	updateGraph = true;
	
	repaint();
}

public void moveGraph(){
	
	time++;
	moveGraph = true;
	unitStartTime = getCurrentTimeInMillis();
	
	// An empty unit receives an unchanged copy of the last event, so it is drawn as a flat line at
	// the last known count.
	if (unitInfo.size() == 0){//no event occurred in this unit
		changed = false;
		if (info != null)
			info = new ConnectionInfo(info.getNumberOfUsers(), info.getPosTransformedInUnit(), 
										info.isConnected(), info.getInfoID(), changed);	
		else
			info = new ConnectionInfo(0, 0, false, 0, false);	
		unitInfo.addElement(info);
	} 

	// Adding one unit and removing one keeps blockInfo at xElements units; the removed unit is
	// kept for getUserNumInfoAtStart.
	blockInfo.addElement(unitInfo);
	initialUnitInfo = (Vector)blockInfo.elementAt(0);	
	blockInfo.removeElementAt(0);//leftside goes out
	unitInfo = new Vector();//currently contains none
	repaint();
}

public void paint(Graphics g){

	setGraphComponents(g);
	
	// The debug dump runs after a shift or a requested update; only the move flag is cleared here.
	if (this.moveGraph || this.updateGraph) {
		this.moveGraph = false;	
		if (debug) printUserInfo();
	}
}

public void setBackgroundColor(Graphics g, Color c) {
	g.setColor(c);
	g.fillRect(0, 0, this.getWidth(), this.getHeight());
}

public void setMarkColor(Graphics g) {
	g.setColor(Color.green);
}
public void setFifthMarkColor(Graphics g){
	g.setColor(Color.green);
}
public void setAxisColor(Graphics g){
	g.setColor(Color.green);
 }
public void setTextColor(Graphics g){
	g.setColor(Color.green);
 }
public void setDataLineColor(Graphics g){

	Color c = null;
	if (over)
		c = Color.orange;
	else 
		c = Color.red;
	g.setColor(c);
}
public void setGridColor(Graphics g){
	g.setColor(this.grid);
 }

public Color getBlockColor(Color userDefinedColor) {

	Color c = null;

	// While the count is over the limit, orange replaces every block's own colour.
	if (over)
		c = Color.orange;
	else 
		c = userDefinedColor;

	return c;
}

public void setBaseLineColor(Graphics g){
	g.setColor(Color.green);
}
public void setDottedLineColor(Graphics g){
	g.setColor(Color.green);
}

public void setGraphComponents(Graphics g){

	setBackgroundColor(g, Color.black);
	
	int posX = 6;
	int posY = 5;
	int graphH = 150;
	int graphW = 200;
	
	int defaultBlockWidth = 55;
	int reduceBlockBy = 7;
		

	try{
		
		drawGraph(g, posX, posY, graphW * enlargementFactor, graphH * enlargementFactor, unitLength * enlargementFactor);
		drawDataLine(g, posX, graphH * enlargementFactor, unitLength * enlargementFactor);
		// Status blocks sit at x 220 scaled; e.g. factor 1 gives block width 55 - 7 = 48.
		int level = drawUserStatusBlocks(g, num, 220 * enlargementFactor, posY, 
				defaultBlockWidth * enlargementFactor - reduceBlockBy, graphH * enlargementFactor, unitLength * enlargementFactor);
		// The dotted line joins the right edge of the graph to the top of the block stack.
		drawDottedLine(g, borderWidth + graphW * enlargementFactor, 220 * enlargementFactor - 1, level);
		
		if (extraInfo.size() > 0) {
			// draw extra info on canvas which were added by users.
			drawExtraInfoOnCanvas(g);
		}
		
	}catch(Exception e){
		e.printStackTrace();
	}
 }

public void drawDataLine(Graphics g, int posX, int graphH, int unitLength){

	// totalUserNum is rebuilt on every paint and carries each unit's final count into the next
	// unit.
	totalUserNum = 0;

	for (int i = 0; i < blockInfo.size(); i++){//units

		Vector unitInfo = (Vector)blockInfo.elementAt(i);

		// Each unit is drawn inside its own try, so an error in one unit still lets the remaining
		// units be drawn.
		try{
  
	        ConnectionInfo info = (ConnectionInfo)unitInfo.elementAt(0);//get the first info

			if (info.isChanged()){
				drawChangedUnit(g, unitInfo, i, posX, graphH, unitLength);
			} else {
				drawConstantUnit(g, info, i, posX, graphH, unitLength);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		posX += unitLength;
	}
}

public void drawChangedUnit(Graphics g, Vector unitInfo, int index, int xpos, int gheight, int unitLength){

	int xunitStart = xpos;
	int ypos = 0;//keep and reset for next iteration
	// The first visible unit has no neighbour on its left, so its starting level comes from the
	// unit just shifted out; otherwise totalUserNum carries over from the unit drawn before.
	if (index == 0)
		totalUserNum = getUserNumInfoAtStart();
			 
	// Line heights are measured up from the bottom edge; e.g. gheight 150, borderWidth 5,
	// unitLength 10 and 3 users gives y = 125.
	int yprevPos = (gheight + borderWidth) - (unitLength * totalUserNum);//keep up with previous position
	int unitPos = 0;//x unit position for one unit space. keeptrack of last hpos ref

	for (int i = 0; i < unitInfo.size(); i++){//(unit > dot)
	 
		ConnectionInfo info = (ConnectionInfo)unitInfo.elementAt(i);

		totalUserNum = info.getNumberOfUsers();
 
	   	setDataLineColor(g);

		ypos = (gheight + borderWidth) - (unitLength * totalUserNum);//default y-pos for current user
		// Positions are stored from the unit start, so each step subtracts the running offset
		// unitPos to get the distance from the previous dot.
		int pos = (info.getPosTransformedInUnit() *enlargementFactor) - unitPos;//rel hpos ref to last posmk
		unitPos += pos;
		
		if (unitPos == 0){
			g.drawLine(xpos + pos, yprevPos, xpos + pos, ypos);//yprev=>ypos into the same place and pos will fall where
		}else{
			// The line runs flat at the previous level up to the event, then steps vertically to
			// the new count.
			g.drawLine(xpos, yprevPos, xpos + pos, yprevPos);//to dot pos (or last vpos)
			g.drawLine(xpos + pos, yprevPos, xpos + pos, ypos);//to set in place (from yprev)
		}
	  
	  	yprevPos = ypos;//record vpos
		xpos += pos;//record the tmp 
	}
				
	// Extends the last level to the right edge of the unit so the next unit joins it.
	if (xunitStart+unitLength != xpos){
		g.drawLine(xpos, ypos, xunitStart+unitLength, ypos);//right side completion (till the end of a unit)
	}
}

public int getUserNumInfoAtStart(){

	// The last entry of the shifted-out unit is the user count at the end of that unit.
	ConnectionInfo info = (ConnectionInfo)this.initialUnitInfo.elementAt(initialUnitInfo.size()-1);

	return info.getNumberOfUsers();

}

/**
 * A unit with no events is drawn flat across its whole width, and its count becomes the start
 * level for the next unit.
 */
public void drawConstantUnit(Graphics g, ConnectionInfo info, int index, int xpos, int gheight, int unitLength){

	int numOfUsers = info.getNumberOfUsers();

	totalUserNum = info.getNumberOfUsers();
	
   	setDataLineColor(g);

	int ypos = (gheight + borderWidth) - (unitLength * numOfUsers);//default y-pos for current user

	g.drawLine(xpos, ypos, xpos+unitLength, ypos);	
}

public void drawGraph (Graphics g, int x, int y, int width, int height,int unitLength ) {
			
	int posX = x;
	int posY = y;
	int margin = 5;
	int graphW = width;
	int graphH = height;

	//=========================================
	// vertical grid lines along the x-axis
	//=========================================
	g.setFont(resource.getFont());

	for (int j = 0; j <= xElements ; j++){
		setGridColor(g);//set col
		g.drawLine(posX, posY, posX, posY + graphH);
 
		// Adding the elapsed unit count makes the longer fifth-unit ticks scroll along with the
		// data.
		if ((j+time)%5 == 0){//5th mark
			setFifthMarkColor(g);
			g.drawLine(posX, graphH+3, posX, graphH+7);//vertical short
		} else {
			g.drawLine(posX, graphH+4, posX, graphH+6);//vertical short
		}
		posX += unitLength;
	}

	//=========================================
	// horizontal grid lines along the y-axis
	//=========================================
	posX = x;
	posY = y;
	graphW = width;
	graphH = height;
	posY += graphH;//move to bottom

	for (int k = 0; k <= yElements ; k++){
		setGridColor(g);//set col
		g.drawLine(posX, posY, posX+graphW, posY);//horizontal line
		setBaseLineColor(g);//set col

		if (k%5 == 0)
			g.drawLine(borderWidth-2, posY, borderWidth+2, posY);//hori short
		else 
			g.drawLine(borderWidth-1, posY, borderWidth+1, posY);//hori short
			
		posY -= unitLength;//step up		
	}

	//bottom line on x-axis & label
	setTextColor(g);
	g.drawLine(margin, graphH+margin, graphW+margin, graphH+margin);//bottom
	g.setFont(resource.getFont(11));
	g.drawString("Time elapsed: " + displayInTime(time), margin, graphH+18);
	//vertical line on y-axis
	g.drawLine(x, y, x, y+graphH);
}				

public long getCurrentTimeInMillis(){

	return System.currentTimeMillis();
}

public String displayInTime(int sec){
	
	int min = 0;
	int hr = 0;
	int day = 0;

	// For example, 3725 gives "1 hr 2 min 5 sec", and 90061 gives "1 day 1 hr 1 min 1 sec".
	if (sec < 60)
		return new String(""+sec+" sec");

	else if ((min = sec/60) < 60)
		return new String(""+min+" min "+sec%60+" sec");
	
	else if ((hr = min/60) < 24) 
		return new String(""+hr+" hr "+min%60+" min "+sec%60+" sec");

	else
		day = hr/24;//sec/86400
	
		// This return is reached only when hr is 24 or more; the earlier branches have already
		// returned.
		return new String(""+day+" day "+hr%24+" hr "+min%60+" min "+sec%60+" sec");
}

public int drawUserStatusBlocks(Graphics g, int users, int x, int y, int width, int height, int unitLength) {

	g.setFont(resource.getFont(11));
	int noOfCurrentUsers = users;
	int blockHeight = unitLength-2;
	setBaseLineColor(g);
		g.drawLine(x, y+height, x+width, y+height);
	setTextColor(g);
		g.drawString(""+total+" "+unitLabel, x, y+height+13);
		
		if (over)
			g.drawString(topLabel+" "+tens, x, y+10);
		else
			g.drawString(topLabel+" "+ones, x, y+10);

	int margin = 2;

	// With no users, the returned level stays on the baseline.
	if (!(noOfCurrentUsers == 0))
		y += height-(blockHeight+2);
	else
		y += height;

	// Each block is drawn as two halves with a gap of margin; e.g. width 48 gives halves of 24
	// each, and the second starts 26 pixels in.
	int firstHalf = width/2;
	int secondHalf = width-firstHalf;
	
	Block block = null;
	
	for (int i = 0; i < blocks.size(); i++) {
		block = (Block)blocks.elementAt(i);
		
		g.setColor(getBlockColor(block.getColor()));
		g.fillRect(x, y, firstHalf, blockHeight);
		g.fillRect(x+firstHalf+margin, y, secondHalf-margin+1, blockHeight);

		// Blocks are stacked upward with a 2-pixel gap. When blocks.size() equals users, the
		// returned y is the top of the last block, which is the level of the dotted line.
		if(i != noOfCurrentUsers-1)
			y -= blockHeight+2;
	 }
	
	return y;
}

public void drawDottedLine(Graphics g, int startX, int endX, int level) {

	setDottedLineColor(g);
	
	// Draws 1-pixel dashes every 3 pixels up to endX.
	for(; startX < endX; startX+=3)
		g.drawLine(startX, level, startX+1, level);
		
	// Steps back to the last dash and adds two short diagonals that form a small right-pointing
	// tip at the level.
	startX -= 3;
	g.drawLine(startX, level-1, startX+1, level);
	g.drawLine(startX, level+1, startX+1, level);
	
}

public Dimension getPreferredSize() {
	return new Dimension(width, height);
	}

}

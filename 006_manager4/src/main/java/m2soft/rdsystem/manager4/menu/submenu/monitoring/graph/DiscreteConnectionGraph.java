/*
 * Turns connection counts into ConnectionInfo samples and draws the current count as a stack of
 * blocks. setData clamps and scales the count, increments infoID and appends a sample to unitInfo;
 * these fields come from DiscreteGraph. drawUserStatusBlocks draws the labels and the blocks.
 */
package m2soft.rdsystem.manager4.menu.submenu.monitoring.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

public class DiscreteConnectionGraph extends DiscreteGraph {
	private static final long serialVersionUID = 134867808985199531L;

	public DiscreteConnectionGraph(String name, String topLabel, String unitLabel, String ones, String tens){
        super(name, topLabel, unitLabel, ones, tens);
    }

	/**********************************************************************
	* Set data on a graph
	**********************************************************************/
	public void setData(int num, long eventOccurredTime, boolean connected, Color color){
		// Negative counts become zero, while total keeps the unscaled count for the label; above
		// maxBlocks the drawn count is divided by ten and over selects the tens label, so with a
		// limit of 20 a count of 57 shows "57" but draws 5 blocks.
		if(num<0) num = 0;
		total = num;
		if(num <= maxBlocks)
			over = false;
		else{
			over = true;
			num /= 10;
		}
		this.num = num;
		infoID++;
		changed = true;

		try{
			// If the first stored sample is not marked changed, the list is replaced by an empty
			// one before the new sample is added, dropping earlier samples.
			if(0 < unitInfo.size()){
				ConnectionInfo info = (ConnectionInfo)unitInfo.elementAt(0);
				if(!info.isChanged()){
					unitInfo = new Vector();
				}
			}

			this.info = new ConnectionInfo(num, getRoundedPosToDrawInUnit(eventOccurredTime), connected, infoID, changed);
			// set event time
			info.setEventTime(time);
			unitInfo.addElement(this.info);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	public int drawUserStatusBlocks(Graphics g, int users, int x, int y, int width, int height, int unitLength){
		g.setFont(resource.getFont(11));
		int noOfCurrentUsers =  users;
		int blockHeight = unitLength-2;

		setBaseLineColor(g);

		// base line
		g.drawLine(x, y+height, x+width, y+height);

		setTextColor(g);

		// Draw number of current connections
		g.drawString(""+total+" "+unitLabel, x, y+height + 13);
		if(over)
			g.drawString(topLabel+" "+tens, x, y + 10);
		else
			g.drawString(topLabel+" "+ones, x, y + 10);

		int margin = 2;
		if(noOfCurrentUsers != 0){
			// With users present, y moves to the top of the lowest block (blockHeight plus a
			// 2-pixel gap above the base line); height 100 and unitLength 10 put it at y+90.
			y += height - (blockHeight+2);
		}else{
			y += height;
		}
		// For an odd width the second half gets the extra pixel, e.g. 21 splits into 10 and 11.
		int firstHalf = width /2;
		int secondHalf = width - firstHalf;
		
		g.setColor(getBlockColor(new Block().getColor()));
		
		// stack blocks upwards, each split into two halves
		for(int i = 0 ; i < noOfCurrentUsers; i++){
			g.fillRect(x, y, firstHalf, blockHeight);
			g.fillRect(x + firstHalf + margin, y, secondHalf-margin+1, blockHeight);
			// y is not moved after the last block, so the returned y is the top of the highest
			// block, or the base line when there are no users.
			if(i != noOfCurrentUsers-1)
				y -= blockHeight+2;
		}
		return y;
	}
}

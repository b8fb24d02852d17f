package m2soft.rdsystem.manager4.menu.submenu.monitoring.graph;

import java.awt.Color;

/**
 * One connected user drawn as a block of a graph; without a colour of its own it is green.
 */
public class Block
{
	Color color;

	public Block()
	{
		this(new Color(0, 200, 60));
	}

	public Block(Color color)
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}
}

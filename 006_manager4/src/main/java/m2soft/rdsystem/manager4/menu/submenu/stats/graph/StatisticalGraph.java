package m2soft.rdsystem.manager4.menu.submenu.stats.graph;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import m2soft.rdsystem.manager4.menu.action.LogManagerActionListener;

/**
 * Bar and line chart of analyzed log counts: one x position for each row of the data, whose
 * cells are added up. The graph is loaded at a size; past the size of its view (ratio above 1)
 * it can be panned. A click marks the value under the pointer, and a cross follows the pointer.
 */
public abstract class StatisticalGraph extends JComponent
{
	private static final long serialVersionUID = -1797785315183932911L;

	static final int X_MARGIN = 50;
	static final int Y_MARGIN = 40;

	String name;
	int xCount;
	int yUnits;
	boolean showBar;
	boolean showLine;
	boolean showLabel;

	int[] values = new int[0];
	int fittedWidth = 0;
	double ratio = 1;
	boolean showCross = false;
	int pointerX = -1, pointerY = -1;
	int clicked = -1;

	protected StatisticalGraph(LogManagerActionListener logListener, String name, int xCount, int yUnits,
			boolean showBar, boolean showLine, boolean showLabel)
	{
		this.name = name;
		this.xCount = Math.max(1, xCount);
		this.yUnits = Math.max(1, yUnits);
		this.showBar = showBar;
		this.showLine = showLine;
		this.showLabel = showLabel;
		setBackground(Color.white);
		setOpaque(true);
	}

	/** Label of x position i. */
	protected abstract String getXLabel(int i);

	/**
	 * Sets the analyzed data (StatisticalAnalyzer.getAnalyzedData): row i is x position i.
	 */
	public void setData(int[][] analyzedData)
	{
		values = new int[analyzedData == null ? 0 : analyzedData.length];
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < analyzedData[i].length; j++)
				values[i] += analyzedData[i][j];
		xCount = Math.max(1, values.length);
		redraw();
	}

	public int getXMargin()
	{
		return X_MARGIN;
	}

	public int getYMargin()
	{
		return Y_MARGIN;
	}

	public double getRatio()
	{
		return ratio;
	}

	/**
	 * Lays the graph out at width x height; the first size loaded is the fitted one, against
	 * which later sizes give the ratio.
	 */
	public void loadGraph(int width, int height)
	{
		if (width <= 0 || height <= 0)
			return;
		if (fittedWidth == 0 || getParent() == null || width <= getParent().getWidth())
			fittedWidth = width;
		ratio = (double) width / fittedWidth;
		setPreferredSize(new Dimension(width, height));
		setSize(width, height);
		revalidate();
		redraw();
	}

	public void redraw()
	{
		repaint();
	}

	public void setShowCross(boolean showCross)
	{
		this.showCross = showCross;
	}

	public void setCursor(Cursor cursor, MouseEvent e)
	{
		setCursor(cursor);
		markCurrentPointerPosition(e);
	}

	public void markCurrentPointerPosition(MouseEvent e)
	{
		pointerX = e.getX();
		pointerY = e.getY();
		if (showCross)
			redraw();
	}

	public void markChangedPointerPosition(MouseEvent e)
	{
		markCurrentPointerPosition(e);
	}

	/**
	 * Marks (or unmarks) the x position under the point.
	 */
	public void setClicked(int x, int y, boolean mark)
	{
		int i = indexAt(x);
		clicked = (mark && i >= 0) ? i : -1;
	}

	int step()
	{
		return Math.max(1, (getWidth() - 2 * X_MARGIN) / xCount);
	}

	int indexAt(int x)
	{
		int i = (x - X_MARGIN) / step();
		return (x < X_MARGIN || i >= values.length) ? -1 : i;
	}

	int maxValue()
	{
		int max = yUnits;
		for (int i = 0; i < values.length; i++)
			max = Math.max(max, values[i]);
		return max;
	}

	protected void paintComponent(Graphics g)
	{
		int w = getWidth(), h = getHeight();
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);
		int bottom = h - Y_MARGIN, top = Y_MARGIN / 2, step = step(), max = maxValue();
		g.setColor(Color.black);
		g.drawString(name == null ? "" : name, X_MARGIN, top);
		g.drawLine(X_MARGIN, bottom, w - X_MARGIN, bottom);
		g.drawLine(X_MARGIN, top, X_MARGIN, bottom);
		for (int u = 0; u <= yUnits; u++) {
			int y = bottom - (bottom - top) * u / yUnits;
			g.setColor(Color.lightGray);
			g.drawLine(X_MARGIN + 1, y, w - X_MARGIN, y);
			g.setColor(Color.black);
			g.drawString(String.valueOf(max * u / yUnits), 4, y + 4);
		}
		int prevX = -1, prevY = -1;
		for (int i = 0; i < values.length; i++) {
			int x = X_MARGIN + i * step;
			int y = bottom - (int) ((long) (bottom - top) * values[i] / max);
			if (showBar) {
				g.setColor(i == clicked ? Color.orange : new Color(90, 130, 220));
				g.fillRect(x + 1, y, Math.max(1, step - 2), bottom - y);
			}
			if (showLine) {
				g.setColor(Color.red);
				if (prevX >= 0)
					g.drawLine(prevX, prevY, x + step / 2, y);
				prevX = x + step / 2;
				prevY = y;
			}
			if (showLabel && (step >= 30 || i % Math.max(1, 30 / step) == 0)) {
				g.setColor(Color.black);
				g.drawString(getXLabel(i), x, bottom + 14);
			}
			if (i == clicked) {
				g.setColor(Color.black);
				g.drawString(getXLabel(i) + " : " + values[i], x, y - 4);
			}
		}
		if (showCross && pointerX >= 0) {
			g.setColor(Color.gray);
			g.drawLine(pointerX, top, pointerX, bottom);
			g.drawLine(X_MARGIN, pointerY, w - X_MARGIN, pointerY);
		}
	}
}

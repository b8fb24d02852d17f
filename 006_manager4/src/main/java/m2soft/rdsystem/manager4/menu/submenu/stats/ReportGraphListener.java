package m2soft.rdsystem.manager4.menu.submenu.stats;

import java.awt.event.MouseEvent;

/**
 * Receives double-clicks on a statistics graph, after the component has refitted the graph to its
 * size.
 */
public interface ReportGraphListener
{
	/**
	 * 그래프 더블클릭 이벤트를 감지한다. 
	 * 
	 * @param e
	 */
	public abstract void graphDoubleClicked(MouseEvent e);
}

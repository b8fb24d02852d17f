package m2soft.rdsystem.manager4.menu.submenu.monitoring;

import m2soft.rdsystem.manager4.menu.submenu.monitoring.graph.DiscreteGraph;

/**
 * Moves a graph one step a second while running is set; setRunning(false) ends the thread.
 */
public class GraphThread extends Thread
{
	protected volatile boolean running = true;
	DiscreteGraph canvas;

	public GraphThread(DiscreteGraph canvas)
	{
		this.canvas = canvas;
		setDaemon(true);
	}

	public boolean isRunning()
	{
		return running;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

	public void run()
	{
		while (running) {
			try {
				sleep(1000);
				if (canvas != null && running)
					canvas.moveGraph();
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}
}

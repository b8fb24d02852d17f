/*
 * Draws one species as a box with its tasks laid out in a grid of status-coloured boxes, joined by
 * lines from the species box's centre, with a colour legend and a memo panel that shows while the
 * pointer is over the species. The constructor registers the canvas on the species, lays out the
 * tasks and wires the mouse and popup listeners. A press records the hit node and the anchor
 * point. A drag then moves the selected node, or every task on a right-button drag. A release
 * without a drag opens the species or task popup. Popup items forward to the single registered
 * species or task listener.
 */
package m2soft.rdsystem.manager4.menu.submenu.schedule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class ScheduleCanvas extends JComponent implements MouseListener, MouseMotionListener, ActionListener {
	static final long serialVersionUID = -8940668020774376166L;

	ResourceMessages resource = ResourceMessages.getInstance();

	public static boolean debug = false;
	/**
	 * The node being drawn; paint and setTaskLocations return at once when it is null.
	 */
	ScheduleSpecies species = null;

	boolean drag = false;
	/**
	 * Species under the pointer, set by mouseMoved; paint draws the memo panel only while this is
	 * the species itself.
	 */
	PresentationInfo tempInfo = null;
	/**
	 * Anchor for drag deltas: set on press, replaced after each drag event so deltas are per
	 * event, and cleared on release, so a drag needs a preceding press.
	 */
	Point mouse_point2 = null;

	Point p = null;
	Point info_p = null;
	/**
	 * Node hit by the last press; kept after a non-drag release so the popup's action can still
	 * act on it.
	 */
	PresentationInfo selected_PresentationInfo = null;
	PresentationInfo info_PresentationInfo = null;

	int box_w = 100;
	int box_h = 20;
	int species_x = 5;
	int species_y = 5;
	int species_w = 100;
	int species_h = 60;

	/**
	 * Number of task columns per grid row used by setTaskLocations.
	 */
	int numberOfLine = 4;

	JPopupMenu taskPopup;
	JPopupMenu speciesPopup;

	JMenuItem stopTaskItem = new JMenuItem("Cancel");
	JMenuItem deleteItem = new JMenuItem("Delete");
	JMenuItem stopItem = new JMenuItem("Cancel");
	JMenuItem restartItem = new JMenuItem("Restart");

	/**
	 * Each listener slot holds one listener; add replaces any earlier one and remove sets it to
	 * null.
	 */
	SpeciesListener speciesListener = null;
	TaskListener taskListener = null;

	Color readyColor = new Color(255, 255, 102);
	Color runningColor = new Color(51, 204, 51);
	Color completeColor = java.awt.Color.white;
	Color stopColor = new Color(255, 102, 0);
	Color speciesColor = new Color(153, 204, 255);
	Color tasksLineColor = new Color(102, 102, 153);

	/**
	 * Legend labels and colours are parallel arrays in the order complete, running, ready, cancel.
	 */
	String[] status = new String[] { resource.getString("ScheduleCanvas.complete"), resource.getString("ScheduleCanvas.running"), resource.getString("ScheduleCanvas.ready"), resource.getString("ScheduleCanvas.cancel") };
	Color[] statuscolor = new Color[] { completeColor, runningColor, readyColor, stopColor };

	/**
	 * when the task is ready
	 * 
	 * @return
	 */
	public Color getReadyColor() {
		return readyColor;
	}

	public void setSpeciesColor(Color speciesColor) {
		this.speciesColor = speciesColor;
	}

	public Color getSpeciesColor() {
		return speciesColor;
	}

	public void setReadyColor(Color c) {
		readyColor = c;
	}

	/**
	 * when the task is running
	 * 
	 * @return
	 */
	public Color getRunningColor() {
		return runningColor;
	}

	public void setRunningColor(Color c) {
		runningColor = c;
	}

	/**
	 * when the task is complete
	 * 
	 * @return
	 */
	public Color getCompleteColor() {
		return completeColor;
	}

	public void setCompleteColor(Color c) {
		completeColor = c;
	}

	/**
	 * when the task is stop
	 * 
	 * @return
	 */
	public Color getStopColor() {
		return stopColor;
	}

	public void setStopColor(Color c) {
		stopColor = c;
	}

	/**
	 * ScheduleCanvas
	 * 
	 * @param species
	 */
	public ScheduleCanvas(ScheduleSpecies species) {
		this.species = species;
		// Registers this canvas on the species before the layout so the species can reach its
		// canvas.
		species.setScheduleCanvas(this);

		setTaskLocations();

		addMouseListener(this);
		addMouseMotionListener(this);
		taskPopup = new JPopupMenu();

		stopTaskItem.addActionListener(this);
		taskPopup.add(stopTaskItem);

		speciesPopup = new JPopupMenu();
		deleteItem.addActionListener(this);
		stopItem.addActionListener(this);
		restartItem.addActionListener(this);

		speciesPopup.add(stopItem);
	}

	/**
	 * Dispatches on the identity of the source item. The task item acts on the node chosen by the
	 * last press, while the species items always act on this canvas's species, whatever was
	 * clicked.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == stopTaskItem) {
			if (taskListener == null) {
				System.out.println("ScheduleCanvas: actionPerformed: taskListener is null");
				return;
			}
			if (selected_PresentationInfo == null) {
				System.out.println("ScheduleCanvas: selectedinfo is null");
				return;
			}
			// A selected species is not stopped through the task item; only a message is printed.
			if (selected_PresentationInfo instanceof ScheduleTask) {
				ScheduleTask t = (ScheduleTask) selected_PresentationInfo;
				taskListener.stop(t);
				return;
			}
			System.out.println("선택된 것이 task가 아님 ");
			return;
		}

		if (src == deleteItem) {
			if (species == null)
				return;
			speciesListener.delete(species);
			return;
		}

		if (src == stopItem) {
			if (species == null)
				return;
			speciesListener.stop(species);
			return;
		}

		if (src == restartItem) {
			if (species == null)
				return;
			speciesListener.restart(species);
			return;
		}

		System.out.println("ScheduleCanvas: unknown src = " + src);
	}

	/**
	 * In order to add the species listener.
	 * 
	 * @param speciesListener
	 */
	public void addSpeciesListener(SpeciesListener speciesListener) {
		this.speciesListener = speciesListener;
	}

	public void addTaskListener(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public void removeSpeciesListeners() {
		speciesListener = null;
	}

	public void removeTaskListeners() {
		taskListener = null;
	}

	/**
	 * In order to set the location of the species.
	 * 
	 * @param x
	 * @param y
	 */
	public void setSpeciesLocation(int x, int y) {
		species_x = x;
		species_y = y;
	}

	/**
	 * In order to set the size of the species.
	 * 
	 * @param w
	 * @param h
	 */
	public void setSpeciesSize(int w, int h) {
		species_w = w;
		species_h = h;
	}

	/**
	 * Also sets the preferred size so layout managers and scroll panes size the canvas to match.
	 */
	public void setSize(int w, int h) {
		super.setSize(w, h);
		setPreferredSize(new Dimension(w, h));
	}

	private void showTaskPopup(MouseEvent e) {
		// Opens for the platform popup trigger or for any right-button event.
		if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
			taskPopup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	private void showSpeciesPopup(MouseEvent e) {
		if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
			speciesPopup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * In order to set the width/height of the task.
	 * 
	 * @param w
	 * @param h
	 */
	public void setTaskSize(int w, int h) {
		// Lays the tasks out again before resizing them. PresentationInfo.setSize builds the
		// rectangle from location, so each task needs the location set by the layout first, and
		// the resize then makes hit testing match the boxes drawn with box_w and box_h.
		box_w = w;
		box_h = h;

		setTaskLocations();
		ScheduleTask[] list = getScheduleTasks();
		if (list == null) {
			return;
		}
		int size = list.length;
		for (int i = 0; i < size; i++) {
			list[i].setSize(w, h);
		}
	}

	/**
	 * Return ScheduleTasks.
	 * 
	 * @return
	 */
	public ScheduleTask[] getScheduleTasks() {
		return species.getScheduleTasks();
	}

	/**
	 * In order to set the number of column.
	 * 
	 * @param numberOfLine
	 */
	public void setNumberOfLine(int numberOfLine) {
		// Only stores the value; tasks keep their places until setTaskLocations or setTaskSize
		// runs.
		this.numberOfLine = numberOfLine;
	}

	public int getNumberOfLine() {
		return numberOfLine;
	}

	/**
	 * Set the location of a task.
	 */
	void setTaskLocations() {
		if (species == null) {
			return;
		}

		ScheduleTask[] list = species.getScheduleTasks();

		int size = list.length;
		int line = 0;
		for (int i = 0; i < size; i++) {
			ScheduleTask t = list[i];
			int bx = 0;
			int by = 0;

			int xx = i % numberOfLine;
			if ((xx == 0) && (i != 0)) {
				line++;
			}

			bx = 5 + box_w * xx + 10 * xx;
			by = 100 + box_h * line + 15 * line;
			t.setLocation(bx, by);
		}
	}

	public ScheduleSpecies getScheduleSpecies() {
		return species;
	}

	/**
	 * In order to paint this panel.
	 * 
	 * @param gg
	 */
	public void paint(java.awt.Graphics gg) {

		if (species == null)
			return;

		// Draws into an offscreen image of the component's size and copies it in one drawImage at
		// the end.
		Image image = createImage(getWidth(), getHeight());
		Graphics g = image.getGraphics();
		FontMetrics fm = g.getFontMetrics();
		int w = getWidth();
		int h = getHeight();

		g.setColor(new java.awt.Color(200, 200, 200));
		g.fillRect(0, 0, w, h);

		// Lines go first so the task boxes and the species box painted after them cover the line
		// ends.
		paintRelations(g, species);
		String name = species.getName();
		ScheduleTask[] list = species.getScheduleTasks();

		paintTasks(g, fm, list);
		g.setColor(speciesColor);
		g.fill3DRect(species_x, species_y, species_w, species_h, false);
		g.setColor(java.awt.Color.black);
		g.draw3DRect(species_x, species_y, species_w, species_h, false);
		int dx = getCenterStringX(fm, species_w, name);
		g.drawString(name, species_x + dx, species_y + 15);

		String s = "Total task(s): " + list.length + "";
		dx = getCenterStringX(fm, species_w, s);
		g.drawString(s, species_x + dx, species_y + 30);
		// Rebuilt on each paint so colours changed through the setters also reach the legend.
		statuscolor = new Color[] { completeColor, runningColor, readyColor, stopColor };
		// Legend swatches sit 100 pixels apart to the right of species_w at a fixed y of 5. With
		// species_w 100, the first swatch is at x 190 and its label at x 200.
		for (int i = 1; i < 5; i++) {
			g.setColor(statuscolor[i - 1]);
			g.fillRect(species_w + (100 * i) - 10, 5, 10, 10);

			g.setColor(java.awt.Color.black);
			g.drawString(status[i - 1], species_w + (100 * i), 15);
		}

		// Memo lines are drawn 20 pixels apart in a 200x70 panel right of the species box. A null
		// memo throws inside the try, which prints it and leaves the panel without text.
		if (tempInfo != null && tempInfo == species) {
			String memo = species.getMemo();

			g.setColor(new java.awt.Color(206, 207, 255));
			g.fillRect(species_x + species_w + 5, species_y, 200, 70);
			g.setColor(new java.awt.Color(0, 51, 102));

			try {
				BufferedReader in = new BufferedReader(new StringReader(memo));
				String str = null;
				int line = 0;
				while ((str = in.readLine()) != null) {
					g.drawString(str, species_x + species_w + 10, species_y + 20 + (line * 20));
					line++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		g.dispose();
		gg.drawImage(image, 0, 0, this);
	}

	/**
	 * It is able to paint the relation between the species and task.
	 * 
	 * @param g
	 * @param species
	 */
	void paintRelations(Graphics g, ScheduleSpecies species) {

		ScheduleTask[] list = species.getScheduleTasks();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			ScheduleTask t = list[i];

			Point p = t.getLocation();
			g.setColor(tasksLineColor);
			// Every line starts at the centre of the species box, wherever it is placed and however
			// it is sized. Each line ends at the task's top-left corner.
			g.drawLine(species_x + species_w / 2, species_y + species_h / 2, (int) p.getX(), (int) p.getY());
		}
	}

	void paintTasks(Graphics g, FontMetrics fm, ScheduleTask[] list) {

		if(list == null)
			return;

		int size = list.length;

		for (int i = 0; i < size; i++) {
			ScheduleTask t = list[i];

			String name = t.getName();
			int bx = (int) t.getLocation().getX();
			int by = (int) t.getLocation().getY();

			Color statusColor = null;
			// The first true test wins, in the order ready, running, complete, stop.
			if (t.isReady())
				statusColor = readyColor;
			else if (t.isRunning())
				statusColor = runningColor;
			else if (t.isComplete())
				statusColor = completeColor;
			else if (t.isStop())
				statusColor = stopColor;

			g.setColor(statusColor);
			g.fillRect(bx, by, box_w, box_h);
			g.setColor(java.awt.Color.black);
			g.drawRect(bx, by, box_w, box_h);

			// Text is centred across box_w with its baseline fixed 15 pixels below the box top.
			int dx = getCenterStringX(fm, box_w, name);
			g.drawString(name, bx + dx, by + 15);
		}
	}

	/**
	 * 문자열 중간 위치의 x값을 return함.
	 * 
	 * @param fm
	 * @param w
	 * @param s
	 * @return
	 */
	int getCenterStringX(FontMetrics fm, int w, String s) {
		// Centring offset: a 60-pixel string in a 100-pixel box gives (100 - 60) / 2 = 20. A
		// string wider than the box would give a negative value, so it is clamped to 0 and the
		// text runs past the right edge.
		int i = fm.stringWidth(s);
		int dx = (w - i) / 2;
		if (dx < 0)
			dx = 0;

		return dx;
	}

	public void mouseMoved(MouseEvent e) {

		Point info_point = e.getPoint();

		PresentationInfo info = getSelectedPresentationInfo(info_point);

		// Clears the previous hover flag on every move before deciding the new one, so at most one
		// species carries it.
		if (tempInfo != null)
			tempInfo.setTempExpansion(false);

		if (info instanceof ScheduleSpecies) {
			tempInfo = (ScheduleSpecies) info;
			tempInfo.setTempExpansion(true);
			repaint();
		} else {
			if (tempInfo != null) {
				tempInfo.setTempExpansion(false);
				tempInfo = null;
				repaint();
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		// Stores the drag anchor and the hit-test point; the species takes precedence over tasks
		// in getSelectedPresentationInfo.
		mouse_point2 = e.getPoint();
		p = e.getPoint();
		selected_PresentationInfo = getSelectedPresentationInfo(p);
		repaint();
	}

	public void mouseDragged(MouseEvent e) {
		drag = true;
		p = e.getPoint();
		// Equality with BUTTON3_MASK matches a right-button drag with no modifier keys held. From
		// an anchor of (10,10) to an event at (13,8), every task moves by (3,-2).
		int m = e.getModifiers();

		// 이전 마우스 위치
		int pre_x = (int) mouse_point2.getX();
		int pre_y = (int) mouse_point2.getY();

		// 현재위치 (마우스를 움직인 새로운 위치값)
		int x = e.getX();
		int y = e.getY();

		// 상대적인 변화량을 구한다.
		int dx = x - pre_x;
		int dy = y - pre_y;

		// 현재위치를 저장한다.
		mouse_point2 = e.getPoint();

		// 오른편 마우스?
		if (m == InputEvent.BUTTON3_MASK) {
			moveNodes(dx, dy);
			repaint();
			return;
		}

		if (selected_PresentationInfo != null) {
			selected_PresentationInfo.move(dx, dy);
		}

		repaint();
	}

	/**
	 * This is able to find the selected PresentationInfo on this canvas.
	 * 
	 * @param p
	 * @return
	 */
	public PresentationInfo getSelectedPresentationInfo(Point p) {

		PresentationInfo info = null;

		int x = (int) p.getX();
		int y = (int) p.getY();

		// The species test uses strict bounds, so its border pixels miss; tasks are then checked
		// by rectangle in array order, and the first hit wins.
		if (species_x < x && x < species_x + species_w && species_y < y && y < species_y + species_h) {
			return species;
		}

		ScheduleTask[] list = getScheduleTasks();
		if (list == null) {
			return null;
		}

		int size = list.length;
		for (int i = 0; i < size; i++) {
			PresentationInfo b = list[i];
			if (b.contains(p)) {
				info = b;
				break;
			}
		}

		return info;
	}

	/**
	 * In order to move the nodes.
	 * 
	 * @param dx
	 * @param dy
	 */
	void moveNodes(int dx, int dy) {
		// Only tasks move; the relation lines follow because they end at each task's location.
		PresentationInfo[] list = getScheduleTasks();
		int size = list.length;
		for (int i = 0; i < size; i++) {
			PresentationInfo b = list[i];
			b.move(dx, dy);
		}
	}

	public void mouseReleased(MouseEvent e) {
		// A drag ends without a popup. A popup shows on the release of the right button (the popup
		// trigger of some platforms; X11's is the press, which reaches no popup here).
		mouse_point2 = null;

		// drag되었다면 그대로 끝냄
		if (drag) {
			// A drag only resets the flag and falls through to clear the selection below.
			drag = false;
		} else {
			// 선택된 것이 있다면..
			if (selected_PresentationInfo != null) {

				// 선택된 것이 species라면..
				if (selected_PresentationInfo instanceof ScheduleSpecies) {
					showSpeciesPopup(e);
					return;
				}

				ScheduleTask t = (ScheduleTask) selected_PresentationInfo;

				// 취소되었거나 완료되었다면 리턴!
				boolean dontShowPop = t.isStop() || t.isComplete();

				if (!dontShowPop) {
					showTaskPopup(e);
				}
				return;
			}
		}

		// Reached after a drag or a release over empty space.
		selected_PresentationInfo = null;
		p = null;
		repaint();
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {

		int m = e.getModifiers();

		Point info_point = e.getPoint();
		PresentationInfo info = getSelectedPresentationInfo(info_point);

		// A right click only records the clicked node and point. A left double click on a species
		// that has links toggles its expansion, and collapsing also clears its hover flag.
		if (m == InputEvent.BUTTON3_MASK) {
			if (info != null) {
				info_p = info_point;
				info_PresentationInfo = info;
			} else {
				info_PresentationInfo = null;
			}
			// 왼편 마우스?
		} else {

			info_PresentationInfo = null;
			int count = e.getClickCount();
			if (count == 2) {
				if (info != null) {
					if (info instanceof ScheduleSpecies) {

						ScheduleSpecies sp = (ScheduleSpecies) info;

						// 링크가 있는지 먼저 검사
						boolean hasLink = sp.hasLink();
						if (hasLink) {

							// expand or compressed
							boolean isExpand = sp.isExpansion();

							if (isExpand) {
								sp.setExpansion(false);
								sp.setTempExpansion(false);
							} else {
								sp.setExpansion(true);
							}
						}
					}
				}

			}
		}

		repaint();

	}
}

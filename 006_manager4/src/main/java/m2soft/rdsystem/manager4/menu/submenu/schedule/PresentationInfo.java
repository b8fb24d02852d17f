package m2soft.rdsystem.manager4.menu.submenu.schedule;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.Vector;

/**
 * Base node of the schedule canvas: contact fields, homepages and links, plus the position and hit
 * rectangle used for drawing and mouse tests.
 */
public abstract class PresentationInfo implements Serializable {
	private static final long serialVersionUID = -2532621096142483562L;
	String name = null;
	String telephone = null;
	String phone = null;
	String email = null;
	String memo = null;
	Vector homepages = new Vector();
	Rectangle rectangle = null;
	Point location = null;
	Vector links = new Vector();
	boolean traceOK = false;

	boolean isExpansion = true;
	boolean isTempExpansion = false;
	 
	Object dataObject = null;

	ScheduleCanvas canvas = null;
	int w = 100;
	int h = 20;

	public PresentationInfo(String name, Object dataObject) {
		this.name = name;
		this.dataObject = dataObject;
	}

	/**
	 * Reads "key: value" lines. Lines without a colon are skipped. Single-value keys keep the last
	 * value read, while homepage/web and link lines build up in file order. Any exception is
	 * printed, and the fields read so far are kept.
	 */
	public PresentationInfo(File file) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String s = null;
			while ((s = in.readLine()) != null) {
				int i = s.indexOf(":");
				if (i == -1)
					continue;

				String key = s.substring(0, i).trim();
				String value = s.substring(i + 1).trim();

				if (key.equals("name")) {
					name = value;
					continue;
				}

				if (key.equals("tel")) {
					telephone = value;
					continue;
				}

				if (key.equals("phone") || key.equals("cp") || key.equals("hp")) {
					phone = value;
					continue;
				}

				if (key.equals("email") || key.equals("mail")) {
					email = value;
					continue;
				}

				if (key.equals("homepage") || key.equals("web")) {
					homepages.addElement(value);
					continue;
				}

				if (key.equals("memo")) {
					memo = value;
					continue;
				}

				if (key.equals("link")) {
					links.addElement(value);
					continue;
				}

				// A line with an unrecognised key is added to memo whole and untrimmed, after a
				// space when memo already has text.
				memo = (memo == null) ? s : memo + " " + s;
			}

			in.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * In order to set the ScheduleCanvas.
	 * 
	 * @param canvas
	 */
	void setScheduleCanvas(ScheduleCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * In order to get the ScheduleCanvas.
	 * 
	 * @return
	 */
	ScheduleCanvas getScheduleCanvas() {
		return canvas;
	}

	/**
	 * Whether this PresentationInfo has a ScheduleCanvas.
	 * 
	 * @return
	 */
	boolean hasScheduleCanvas() {
		if (canvas == null)
			return false;

		return true;
	}

	/**
	 * Return the data object.
	 * 
	 * @return
	 */
	public Object getDataObject() {
		return dataObject;
	}

	/**
	 * Whether the present node is in an expanded condition.
	 * 
	 * @return
	 */
	public boolean isExpansion() {
		return isExpansion;
	}

	/**
	 * In order to set the present node.
	 * 
	 * @param expand
	 */
	public void setExpansion(boolean expand) {
		isExpansion = expand;
	}

	/**
	 * Whether it is an expansion condition temporarily.
	 * 
	 * @return
	 */
	public boolean isTempExpansion() {
		return isTempExpansion;
	}

	/**
	 * In order to set it to an expansion condition temporarily.
	 * 
	 * @param tempExpand
	 */
	public void setTempExpansion(boolean tempExpand) {
		this.isTempExpansion = tempExpand;
	}

	/**
	 * Whether the link exists.
	 * 
	 * @return
	 */
	public boolean hasLink() {
		int i = links.size();
		if (i > 0)
			return true;

		return false;
	}

	/**
	 * It returns the number of the links.
	 * 
	 * @return
	 */
	public int getLinkCount() {
		return links.size();
	}

	/**
	 * Return name.
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set name.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * In order to set whether tracing or not it should be done.
	 * 
	 * @param t
	 */
	public void setTrace(boolean t) {
		traceOK = t;
	}

	/**
	 * Whether this should be traced or not.
	 * 
	 * @return
	 */
	public boolean isTraced() {
		return traceOK;
	}

	/**
	 * Return the image.
	 * 
	 * @return
	 */
	public Image getImage() {
		// The image file is the node name plus ".jpg", resolved as a path. Each call creates a new
		// Image.
		Image image = Toolkit.getDefaultToolkit().createImage(name + ".jpg");
		return image;
	}

	/**
	 * In order to add the link.
	 * 
	 * @param link
	 */
	public void addLink(String link) {
		links.addElement(link);
	}

	/**
	 * Return the main link.
	 * 
	 * @return
	 */
	public String getRootLink() {

		int i = links.size();
		if (i == 0)
			return null;

		// The first link added is the root link.
		return (String) links.elementAt(0);
	}

	/**
	 * It returns the links.
	 * 
	 * @return
	 */
	public String[] getLinks() {

		int size = links.size();
		String[] list = new String[size];

		for (int i = 0; i < list.length; i++) {
			list[i] = (String) links.elementAt(i);
		}

		return list;
	}

	/**
	 * 'Rectangle' should be set.
	 * 
	 * @param r
	 */
	public void setRectangle(Rectangle r) {
		rectangle = r;
	}

	/**
	 * Whether it exists in this Rectangle or not.
	 * 
	 * @param p
	 * @return
	 */
	public boolean contains(Point p) {

		if(p == null)
			return false;
		
		// With no rectangle yet (no location set), a point never hits this node.
		if (rectangle == null) {
			System.out.println(name + " rectanle is null");
			return false;
		}
		return rectangle.contains(p);
	}

	/**
	 * In order to set a location of this node.
	 * 
	 * @param x
	 * @param y
	 */
	public void setLocation(int x, int y) {
		setLocation(new Point(x, y));
	}

	/**
	 * In order to set a location.
	 * 
	 * @param location
	 */
	public void setLocation(Point location) {
		// The hit rectangle is rebuilt from the current w and h, so it always follows the
		// location. The location must not be null.
		this.location = location;

		setRectangle(new Rectangle(location.x, location.y, w, h));
	}

	/**
	 * In order to set the width/height.
	 * 
	 * @param w
	 * @param h
	 */
	public void setSize(int w, int h) {
		this.w = w;
		this.h = h;

		// A location must be set first. The new size applies to the hit rectangle at once.
		setRectangle(new Rectangle(location.x, location.y, this.w, this.h));
	}

	/**
	 * In order to move this node by the given distance on the X/Y axis.
	 * 
	 * @param dx
	 * @param dy
	 */
	public void move(int dx, int dy) {

		// Before any location is set, moving does nothing.
		if (location == null)
			return;

		int x = (int) location.getX();
		int y = (int) location.getY();

		int new_x = x + dx;
		int new_y = y + dy;

		setLocation(new Point(new_x, new_y));
	}

	/**
	 * Return width.
	 * 
	 * @return
	 */
	public int getWidth() {
		// Reads the rectangle, which exists only after a location has been set.
		return rectangle.width;
	}

	/**
	 * Return height.
	 * 
	 * @return
	 */
	public int getHeight() {
		return rectangle.height;
	}

	/**
	 * Return Location.
	 * 
	 * @return
	 */
	public Point getLocation() {
		return location;
	}

	/**
	 * Return a location of the link.
	 * 
	 * @return
	 */
	public Point getLinkLocation() {
		// The anchor is 10 px right of and below the top-left corner, so (115, 135) gives (125,
		// 145).
		int x = location.x + 10;
		int y = location.y + 10;

		return new Point(x, y);
	}

	/**
	 * Return the number of homepages.
	 * 
	 * @return
	 */
	public int getHomepageSize() {
		return homepages.size();
	}

	/**
	 * In order to add the homepage to a list.
	 * 
	 * @param homepage
	 */
	public void addHomepage(String homepage) {
		homepages.addElement(homepage);
	}

	/**
	 * Return primary homepage.
	 * 
	 * @return
	 */
	public String getPrimaryHomepage() {
		if (homepages.size() > 0)
			return (String) homepages.elementAt(0);

		return null;
	}

	/**
	 * Return all homepages.
	 * 
	 * @return
	 */
	public String[] getHomepages() {

		int size = homepages.size();
		String[] homes = new String[size];

		for (int i = 0; i < size; i++) {
			homes[i] = (String) homepages.elementAt(i);
		}

		return homes;
	}
}

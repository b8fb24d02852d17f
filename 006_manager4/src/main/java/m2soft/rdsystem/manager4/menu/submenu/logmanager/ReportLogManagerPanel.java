/*
 * Shows report log records in a Swing panel: a sortable table, a detail column for the selected
 * row with its query highlighted as HTML, a search field and a Next button. connectToProxy takes
 * the master proxy from the current login as the ReportLogWriter, builds the panels and runs the
 * first search with initialQuery. updateTable fetches records in date-bounded pages through
 * ReportSet and keeps startDate, endDate and currentDate between calls, so Next continues where
 * the previous page stopped; a changed search text clears that state. Selecting a row fills the
 * detail fields through valueChanged and updateCase.
 */
package m2soft.rdsystem.manager4.menu.submenu.logmanager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleComplete;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.manager4.utilcomp.RTable;
import m2soft.rdsystem.manager4.utilcomp.TableSorter;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;
import m2soft.rdsystem.server.master.manager.ReportSet;
import m2soft.rdsystem.server.master.properties.ReportLogParam;
import m2soft.rdsystem.server.master.properties.ServerInformation;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * Acts as its own listener: search and Next button events, Enter in the search field, table
 * selection and mouse events on the browser icon all arrive at this instance.
 */
public class ReportLogManagerPanel extends JPanel implements ActionListener,
		ListSelectionListener, MouseListener {

	private static final long serialVersionUID = 5861205575016616216L;
	ResourceMessages resource = ResourceMessages.getInstance();

	/**
	 * Static, so it is shared by every instance; when set it enables the trace output and stack
	 * traces.
	 */
	public static boolean debug = false;
	/**
	 * Paging state in yyyyMMdd form. When all three are null the next updateTable starts a fresh
	 * scan, and when all three are set it continues from them; updateTable sets them back to null
	 * when the last page is reached.
	 */
	private String startDate = null;
	private String currentDate = null;
	private String endDate = null;
	/**
	 * Display forms (yyyy-MM-dd) of the current page bounds, shown after the record count.
	 * updateTable sets both to null before each fetch.
	 */
	private String start = null;
	private String end = null;
	/**
	 * Created in getTablePanel; updateTable disables it when the final page is reached and
	 * re-enables it when a fresh scan starts.
	 */
	private JButton nextButton = null;

	String noDataFoundMsg = resource
			.getString("ReportLogManagerPanel_01_no_data");
	String searchFieldLabel = resource
			.getString("ReportLogManagerPanel_02_label");
	String searchFieldButton = resource
			.getString("ReportLogManagerPanel_03_search");
	String caseTopLabel = resource
			.getString("ReportLogManagerPanel_04_case_label");
	String sFoundMsg = resource
			.getString("ReportLogManagerPanel_05_s_case_found");
	String pFoundMsg = resource
			.getString("ReportLogManagerPanel_06_p_case_found");

	private RDMainFrame frame = null;
	private MasterProxy proxy = null;
	private ReportLogWriter reportLogWriter = null;
	private JPanel mainPanel = null;
	private JTable table = null;
	private JTextField resultField = null;
	private JLabel view = null;
	private JTextField searchField = null;

	/**
	 * Property names read from each record, in column order. getRowData and getColumnNames() both
	 * use this order, and caseLabels must stay parallel to it because updateCase copies column i
	 * into caseFields[i].
	 */
	private final String[] keys = { "RDID", "LoginID", "RDFile", "Action",
			"Time", "ComName", "PrinterName", "PrintCopies", "ExportFileName",
			"RDParam", "Query" };

	/**
	 * Display labels matched to keys by index; index 10 (Query) is shown in queryPane rather than
	 * in a text field.
	 */
	private String[] caseLabels = { "Report ID", "Login ID", "RD Report",
			"Action Type", "Time", "Host", "Printer", "Print Copies",
			"Export File", "Parameters", "Query" };
	/**
	 * Has one slot per label, but slot 10 is left null because Query has no text field.
	 */
	private JTextField[] caseFields = null;
	private JEditorPane queryPane = null;
	/**
	 * Last search text passed to updateTable; actionPerformed compares the search field with it to
	 * choose between continuing pages and starting over.
	 */
	String initialQuery = null;

	/**
	 * Constructor
	 * 
	 * @param initialQuery
	 */

	public ReportLogManagerPanel(String initialQuery) {
		// Nothing is built here; the panels appear only once connectToProxy succeeds.
		this.initialQuery = initialQuery;
		if (debug) {
			System.out.println("ReportLogManagerPanel: debug flag set to TRUE");
		}

	}

	/**
	 * connectToProxy
	 * 
	 * @param frame
	 */
	public void connectToProxy(RDMainFrame frame) {
		this.frame = frame;

		try {
			Login current = frame.getCurrentLogin();
			// Panels are built only for a successful login; otherwise the panel stays empty and no
			// message is shown.
			if (current != null && current.isLoginOk()) {
				proxy = current.getMasterProxy();
				// The same object is stored twice: select calls go through reportLogWriter, while
				// mouseClicked reads server information from proxy.
				this.reportLogWriter = proxy;
				setPanels();
			}
		} catch (NullPointerException ne) {
			System.out
					.println("ReportLogManagerPanel: connectToProxy: NullPointerException reported");
			if (debug) {
				ne.printStackTrace();
			}
		} catch (Exception e) {
			System.out
					.println("ReportLogManagerPanel: connectToProxy: Exception reported");
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * connectToProxy, building the statistics panels only when clicked
	 * 
	 * @param frame
	 * @param clicked
	 */
	public void connectToProxy(RDMainFrame frame, boolean clicked) {
		this.frame = frame;

		try {
			Login current = frame.getCurrentLogin();
			// With clicked false nothing happens beyond remembering the frame.
			if (clicked) {

				if (current != null && current.isLoginOk()) {

					proxy = current.getMasterProxy();
					this.reportLogWriter = proxy;
					// Builds the same layout as setPanels but fills the table through
					// updateStatsTable, which has no date paging.
					setStatisPanels();
				}
			}
		} catch (NullPointerException ne) {
			System.out
					.println("ReportLogManagerPanel: connectToProxy: NullPointerException reported");
			if (debug) {
				ne.printStackTrace();
			}
		} catch (Exception e) {
			System.out
					.println("ReportLogManagerPanel: connectToProxy: Exception reported");
			if (debug) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * setStatisPanels
	 */
	public void setStatisPanels() {
		setLayout(new BorderLayout());
		mainPanel = new JPanel(new BorderLayout());
		JPanel tablePanel = getTablePanel();
		JScrollPane inquiryPane = getInquiryPane();
		JScrollPane casePane = getCasePane();

		mainPanel.add(tablePanel, BorderLayout.CENTER);
		mainPanel.add(casePane, BorderLayout.EAST);
		mainPanel.add(inquiryPane, BorderLayout.SOUTH);
		add(mainPanel, BorderLayout.CENTER);

		// update table
		searchField.setText("");
		// Runs initialQuery directly; the search field text is not consulted here.
		updateStatsTable(initialQuery);

	}

	/**
	 * @param input
	 */
	public void updateStatsTable(String input) {

		// select returns null when the request throws, which leads to an empty table and a count
		// of 0.
		Properties[] result = select(input);
		Vector columnNames = new Vector();
		Vector rowData = new Vector();

		if (result != null) {
			columnNames = getColumnNames();
			rowData = getRowData(result);

		}

		// Show total # of listed records in the status field.
		if (rowData.size() <= 1) {
			// Counts of 0 and 1 both use the singular message; 2 or more use the plural one.
			resultField.setText(new StringBuffer().append("")
					.append(rowData.size()).append(" ").append(sFoundMsg)
					.toString());
		} else
			resultField.setText(new StringBuffer().append("")
					.append(rowData.size()).append(" ").append(pFoundMsg)
					.toString());

		if (rowData.size() > 0) {

			// RTable holds the rows with the key names as headers. Wrapping it in TableSorter and
			// giving it the header lets header clicks sort, and valueChanged acts only while the
			// model is a TableSorter.
			RTable uModel = new RTable(rowData, columnNames);
			TableSorter tSorter = new TableSorter(uModel);
			tSorter.setTableHeader(table.getTableHeader());
			table.setModel(tSorter);
		}

		else {
			// An empty DefaultTableModel clears the old rows and, not being a TableSorter, stops
			// valueChanged from calling updateCase.
			DefaultTableModel dModel = new DefaultTableModel();
			table.setModel(dModel);
		}
	}

	/**
	 * set panels
	 */
	public void setPanels() {
		setLayout(new BorderLayout());
		mainPanel = new JPanel(new BorderLayout());
		JPanel tablePanel = getTablePanel();
		JScrollPane inquiryPane = getInquiryPane();
		JScrollPane casePane = getCasePane();

		mainPanel.add(tablePanel, BorderLayout.CENTER);
		mainPanel.add(casePane, BorderLayout.EAST);
		mainPanel.add(inquiryPane, BorderLayout.SOUTH);
		add(mainPanel, BorderLayout.CENTER);

		// update table
		searchField.setText("");
		// initialQuery is passed as is; updateTable calls input.indexOf on it, so it must not be
		// null here.
		updateTable(initialQuery);

	}

	/**
	 * get case pane
	 * 
	 * @return JScrollPane
	 */
	public JScrollPane getCasePane() {
		// Stacks label/field rows for labels 0 to 9, and the Query editor from getQueryPanel fills
		// the rest. Each call replaces caseFields and queryPane, so updateCase works on the fields
		// from the latest call.
		int cols = 15;
		JPanel outerPanel = new JPanel(new BorderLayout());
		JPanel casePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// Case pane
		JScrollPane casePane = new JScrollPane(outerPanel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JPanel cPanel = new JPanel();
		cPanel.setLayout(new BoxLayout(cPanel, BoxLayout.Y_AXIS));

		// Case label
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel topLabel = new JLabel(caseTopLabel);
		topLabel.setFont(resource.getStyleFont(Font.BOLD));

		topPanel.add(topLabel);
		cPanel.add(topPanel);

		// add fields
		caseFields = new JTextField[caseLabels.length];
		JPanel itemPanel = null;
		JPanel fieldPanel = null;
		JLabel label = null;
		JTextField field = null;

		for (int i = 0; i < caseLabels.length; i++) {

			// Do not add "Query" statement here //
			// "Query" label/text field will be added to below //
			if (i != 10) {

				itemPanel = new JPanel(new BorderLayout());
				fieldPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				label = new JLabel(caseLabels[i]);
				field = new JTextField();
				field.setName(caseLabels[i]);
				// Read-only: the fields only mirror the selected row.
				field.setEditable(false);
				field.setColumns(cols);
				caseFields[i] = field;
				fieldPanel.add(field);
				itemPanel.add(label, BorderLayout.WEST);
				itemPanel.add(fieldPanel, BorderLayout.CENTER);
				cPanel.add(itemPanel);

			}

		}

		JPanel queryPanel = getQueryPanel();
		casePanel.add(cPanel);
		outerPanel.add(casePanel, BorderLayout.NORTH);
		outerPanel.add(queryPanel, BorderLayout.CENTER);

		// Returns the scroll pane wrapping outerPanel; the pane was created before its contents
		// were added.
		return casePane;
	}

	/**
	 * get table panel,
	 * 
	 * @return JPanel
	 */
	public JPanel getTablePanel() {
		JPanel tablePanel = new JPanel(new BorderLayout());
		// table is replaced on every call. Single selection means valueChanged only needs the
		// minimum selected index.
		table = new JTable();
		ListSelectionModel sModel = table.getSelectionModel();
		sModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sModel.addListSelectionListener(this);

		JScrollPane tablePane = new JScrollPane(table);
		tablePanel.add(tablePane, BorderLayout.CENTER);

		JPanel statusPanel = new JPanel(new BorderLayout());
		statusPanel.setBorder(BorderFactory.createEtchedBorder());
		resultField = new JTextField();
		resultField.setEditable(false);
		view = new JLabel("", resource.getIcon("common/e.gif"), SwingConstants.LEFT);
		view.setBorder(BorderFactory.createTitledBorder(""));
		view.addMouseListener(this);
		// The browser icon is shown only when the os.name property contains "window", ignoring
		// case.
		if (System.getProperty("os.name").toLowerCase().indexOf("window") != -1) {
			view.setVisible(true);
		} else {
			view.setVisible(false);
		}


		JPanel pagePanel = new JPanel();
		// Next shares actionPerformed with the search button; it continues paging only while the
		// search text still equals initialQuery.
		nextButton = new JButton("Next");
		nextButton.setEnabled(true);
		nextButton.addActionListener(this);
		pagePanel.add(nextButton);

		statusPanel.add(resultField, BorderLayout.CENTER);
		statusPanel.add(view, BorderLayout.EAST);
		statusPanel.add(pagePanel, BorderLayout.SOUTH);
		tablePanel.add(statusPanel, BorderLayout.SOUTH);

		return tablePanel;
	}

	/**
	 * get current date string
	 * 
	 * @return String
	 */

	public String getCurrentDateString() {
		// Today's date in the same yyyyMMdd form as the paging dates, so equals can compare them.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		return sf.format(cal.getTime());

	}

	/**
	 * Returns Query Panel
	 * 
	 * @return JPanel
	 */

	public JPanel getQueryPanel() {

		JPanel mainPanel = new JPanel(new BorderLayout());
		// caseLabels[10] serves as both caption and component name. The pane is read-only and
		// shows the HTML that updateCase sets.
		JLabel label = new JLabel(caseLabels[10]);
		queryPane = new JEditorPane();
		queryPane.setName(caseLabels[10]);
		queryPane.setEditable(false);
		JScrollPane qtPane = new JScrollPane(queryPane);
		mainPanel.add(label, BorderLayout.NORTH);
		mainPanel.add(qtPane, BorderLayout.CENTER);
		mainPanel.setBorder(BorderFactory.createTitledBorder(""));
		return mainPanel;
	}

	/**
	 * update report_log table
	 * 
	 * @param input
	 */
	public void updateTable(String input) {

		// Builds one page of results. Input that contains "null" or is empty skips paging and
		// makes a single request. Otherwise a fresh scan begins when no paging state is saved, and
		// the scan continues when all three dates are saved. If only some are saved, no request is
		// made and the table is cleared.
		ReportSet rs = null;
		Properties[] result = null;
		Properties[] tempResult = null;
		Vector totalResult = new Vector();
		// Remembered so actionPerformed can tell a repeat of this search from a new one.
		initialQuery = input;
		// Cleared so the status line omits the From/To range unless a paged fetch sets both again.
		start = null;
		end = null;

		if ((input.indexOf("null") == -1) && !(input.equals(""))) {
			if ((input.indexOf("null") == -1) && startDate == null
					&& endDate == null && currentDate == null) {
				try {
					nextButton.setEnabled(true);
					// The first request carries no dates; the returned ReportSet supplies
					// nextDate, endDate and the first batch of rows.
					rs = select(input, null, null, null);
					startDate = rs.nextDate();

					String currentDateString = getCurrentDateString();
					// The From label shows nextDate itself when it is today and the following day
					// otherwise. For an 8-digit yyyyMMdd value, substrings 0-4, 4-6 and 6 give
					// yyyy-MM-dd.
					if (startDate.equals(currentDateString)) {
						start = new StringBuffer()
								.append(startDate.substring(0, 4)).append("-")
								.append(startDate.substring(4, 6)).append("-")
								.append(startDate.substring(6)).toString();
					} else {
						String tempStart = plusOneDay(startDate);
						start = new StringBuffer()
								.append(tempStart.substring(0, 4)).append("-")
								.append(tempStart.substring(4, 6)).append("-")
								.append(tempStart.substring(6)).toString();
					}

					endDate = rs.endDate();
					end = new StringBuffer().append(endDate.substring(0, 4))
							.append("-").append(endDate.substring(4, 6))
							.append("-").append(endDate.substring(6))
							.toString();

					// currentDate starts equal to nextDate and then follows each step of the loop.
					currentDate = startDate;
					tempResult = rs.select();
					for (int j = 0; j < tempResult.length; j++) {
						totalResult.addElement(tempResult[j]);
					}

					// getNumberOfDays returns start minus end in whole days, so it is positive
					// when startDate lies after endDate. This loop runs at most day + 1 times, and
					// not at all when day is negative.
					long day = getNumberOfDays(startDate, endDate);
					for (int i = 0; i <= day; i++) {

						// Each step asks for the next batch from the saved dates, moves startDate
						// and currentDate to the returned nextDate and appends the batch's rows.
						rs = select(input, startDate, null, currentDate);
						startDate = rs.nextDate();
						currentDate = startDate;

						tempResult = rs.select();
						String finalDate = rs.finalDate();

						for (int j = 0; j < tempResult.length; j++) {
							totalResult.addElement(tempResult[j]);
						}

						// When the step lands on finalDate and that is also endDate, one more
						// request fetches the last batch. The paging state is then reset and Next
						// is disabled, so the next search starts fresh.
						if (currentDate.equals(finalDate)
								&& endDate.equals(finalDate)) {
							rs = select(input, startDate, null, currentDate);
							tempResult = rs.select();

							for (int j = 0; j < tempResult.length; j++) {
								totalResult
										.addElement(tempResult[j]);
							}
							end = new StringBuffer()
									.append(endDate.substring(0, 4))
									.append("-").append(endDate.substring(4, 6))
									.append("-").append(endDate.substring(6))
									.toString();

							startDate = null;
							currentDate = null;
							endDate = null;
							nextButton.setEnabled(false);
							break;
						} else if (currentDate.equals(endDate)) {
							break;
						}

					}

					// Copies the accumulated rows into the array form that getRowData takes.
					result = new Properties[totalResult.size()];
					Properties temp = null;
					for (int i = 0; i < totalResult.size(); i++) {
						temp = (Properties) totalResult.elementAt(i);
						result[i] = temp;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if ((input.indexOf("null") == -1) && startDate != null
					&& endDate != null && currentDate != null) {
				try {

					rs = select(input, startDate, endDate, currentDate);
					startDate = rs.nextDate();

					String currentDateString = getCurrentDateString();

					if (startDate.equals(currentDateString)) {
						start = new StringBuffer()
								.append(startDate.substring(0, 4)).append("-")
								.append(startDate.substring(4, 6)).append("-")
								.append(startDate.substring(6)).toString();
					} else {
						String tempStart = plusOneDay(startDate);
						start = new StringBuffer()
								.append(tempStart.substring(0, 4)).append("-")
								.append(tempStart.substring(4, 6)).append("-")
								.append(tempStart.substring(6)).toString();
					}

					endDate = rs.endDate();
					end = new StringBuffer().append(endDate.substring(0, 4))
							.append("-").append(endDate.substring(4, 6))
							.append("-").append(endDate.substring(6))
							.toString();

					currentDate = startDate;
					tempResult = rs.select();
					for (int j = 0; j < tempResult.length; j++) {
						totalResult.addElement(tempResult[j]);
					}

					long day = getNumberOfDays(startDate, endDate);
					for (int i = 0; i < day; i++) {

						rs = select(input, startDate, null, currentDate);
						startDate = rs.nextDate();
						currentDate = startDate;

						tempResult = rs.select();
						String finalDate = rs.finalDate();
						for (int j = 0; j < tempResult.length; j++) {
							totalResult.addElement(tempResult[j]);
						}

						if (currentDate.equals(finalDate)
								&& endDate.equals(finalDate)) {
							rs = select(input, startDate, endDate, currentDate);
							tempResult = rs.select();
							for (int j = 0; j < tempResult.length; j++) {
								totalResult
										.addElement(tempResult[j]);
							}
							end = new StringBuffer()
									.append(endDate.substring(0, 4))
									.append("-").append(endDate.substring(4, 6))
									.append("-").append(endDate.substring(6))
									.toString();
							startDate = null;
							currentDate = null;
							endDate = null;
							nextButton.setEnabled(false);
							break;
						} else if (currentDate.equals(endDate)) {
							break;
						}

					}

					result = new Properties[totalResult.size()];
					Properties temp = null;
					for (int i = 0; i < totalResult.size(); i++) {
						temp = (Properties) totalResult.elementAt(i);
						result[i] = temp;
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			// Empty input is sent as the literal "null", the same text that keeps input out of the
			// paging branches, so both cases get one unpaged request.
			if (input.equals("")) {
				input = "null";
			}
			rs = select(input, null, null, null);
			try {
				result = rs.select();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (debug) {
			System.out.println(new StringBuffer().append("startDate is ")
					.append(startDate).toString());

		}

		Vector columnNames = new Vector();
		Vector rowData = new Vector();

		// result stays null when no branch produced rows or a request failed, and both vectors
		// then stay empty.
		if (result != null) {
			columnNames = getColumnNames();
			rowData = getRowData(result);

		}

		// Show total # of listed records in the status field.
		if (start == null && end == null) {

			// Without a page range only the count is shown. With one, the count is followed by
			// "From" start "To" end, each date in yyyy-MM-dd form.
			if (rowData.size() <= 1) {
				resultField.setText(new StringBuffer().append("")
						.append(rowData.size()).append(" ").append(sFoundMsg)
						.toString());
			} else
				resultField.setText(new StringBuffer().append("")
						.append(rowData.size()).append(" ").append(pFoundMsg)
						.toString());
		} else {

			if (rowData.size() <= 1) {
				resultField.setText(new StringBuffer().append("")
						.append(rowData.size()).append(" ").append(sFoundMsg)
						.append("        ").append("From").append(" ")
						.append(start).append(" ").append("To").append(" ")
						.append(end).toString());

			}

			else {
				resultField.setText(new StringBuffer().append("")
						.append(rowData.size()).append(" ").append(pFoundMsg)
						.append("         ").append("From").append(" ")
						.append(start).append(" ").append("To").append(" ")
						.append(end).toString());
			}
		}

		if (rowData.size() > 0) {

			RTable uModel = new RTable(rowData, columnNames);
			TableSorter tSorter = new TableSorter(uModel);
			tSorter.setTableHeader(table.getTableHeader());
			table.setModel(tSorter);
		}

		else {
			DefaultTableModel dModel = new DefaultTableModel();
			table.setModel(dModel);
		}

	}

	/**
	 * plus one day
	 * 
	 * @param startDate
	 * @return String date
	 */
	public String plusOneDay(String startDate) {

		// Adds 86,400 seconds to midnight of the parsed day and formats the result back to
		// yyyyMMdd, so the last day of a month becomes the first of the next.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date date = null;

		try {
			date = formatter.parse(startDate);
			long seconds = (date.getTime()) / 1000 + 3600 * 24;
			date.setTime(seconds * 1000);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formatter.format(date);
	}

	/**
	 * get number of days
	 * 
	 * @param startDate
	 * @param endDate
	 * @return long number
	 */
	public long getNumberOfDays(String startDate, String endDate) {

		// Both strings parse to local midnight, and the millisecond difference divided by
		// 86,400,000 truncates toward zero. A start three days after the end gives 3, and the
		// reverse gives -3. A string that fails to parse leaves its date at the current time.
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd");
		Date startingDate = new Date();
		Date endingDate = new Date();
		try {
			startingDate = myFormatter.parse(startDate);
			endingDate = myFormatter.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return (startingDate.getTime() - endingDate.getTime()) / 86400000L;
	}

	/**
	 * update all the fields in the case area
	 * 
	 * @param rowIndex
	 */
	public void updateCase(int rowIndex) {
		// Reads row rowIndex through the table's model. Column i holds keys[i], so caseFields[i]
		// gets the matching value. The cast requires a TableSorter model, which valueChanged
		// checks before calling.
		TableSorter tSorter = (TableSorter) table.getModel();
		JTextField field = null;

		// get values of rowIndex and set Field values
		for (int i = 0; i < caseLabels.length; i++) {
			// Query Statement is at index 10 in caseLabels
			if (i != 10) {
				field = caseFields[i];
				field.setText(new StringBuffer().append("").append(
						tSorter.getValueAt(rowIndex, i)).toString());
			}
		}

		// for query statement
		String query = new StringBuffer().append("").append(
				tSorter.getValueAt(rowIndex, 10)).toString();

		// Column 10 holds the query, which is escaped and highlighted before display.
		query = formatQuery(query);

		// Content type is set before the text so that the markup is rendered rather than shown
		// literally.
		queryPane.setContentType("text/html");
		queryPane.setText(query);
	}

	/**
	 * format query whenever row clicked on the table
	 * 
	 * @param query
	 * @return String Query
	 */
	public String formatQuery(String query) {

		if (debug) {
			System.out
					.println(new StringBuffer()
							.append(
									"ReportLogManagerPanel: formatQuery: Query value before processed: ")
							.append(query).toString());
		}

		String prefix = "<html><body><font size=3>";
		String suffix = "</font></body></html>";
		// & is escaped first; escaping it after < and > would turn the new &lt; and &gt; into
		// &amp;lt; and &amp;gt;.
		query = query.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;");
		query = new StringBuffer().append(prefix).append(query).append(suffix)
				.toString();

		// Keyword positions come from a lowercased copy so matching ignores case, and they are
		// applied to the original text so its casing is kept.
		String value = query.toLowerCase();

		String pOne = null;
		String pTwo = null;
		String pThree = null;
		int sIndex = 0;
		int fIndex = 0;
		int wIndex = 0;

		// Only the first "select" is wrapped in red, and the match may fall inside a longer word
		// or a literal.
		sIndex = value.indexOf("select");
		if (sIndex != -1) {
			pOne = query.substring(0, sIndex);
			pTwo = query.substring(sIndex, sIndex + 6);
			pThree = query.substring(sIndex + 6);

			query = new StringBuffer().append(pOne).append("<font color=red>")
					.append(pTwo).append("</font>").append(pThree).toString();
		}

		// The lowercased copy is rebuilt after each insertion because the added markup shifts
		// later indexes. "from" and "where" also get a line break before them, so "SELECT a FROM t
		// WHERE x=1" shows as three lines with each keyword in red.
		value = query.toLowerCase();
		fIndex = value.indexOf("from");
		if (fIndex != -1) {
			pOne = query.substring(0, fIndex);
			pTwo = query.substring(fIndex, fIndex + 4);
			pThree = query.substring(fIndex + 4);

			query = new StringBuffer().append(pOne).append(
					"<br><font color=red>").append(pTwo).append("</font>")
					.append(pThree).toString();
		}

		value = query.toLowerCase();
		wIndex = value.indexOf("where");
		if (wIndex != -1) {
			pOne = query.substring(0, wIndex);
			pTwo = query.substring(wIndex, wIndex + 5);
			pThree = query.substring(wIndex + 5);

			query = new StringBuffer().append(pOne).append(
					"<br><font color=red>").append(pTwo).append("</font>")
					.append(pThree).toString();
		}

		if (debug) {
			System.out
					.println(new StringBuffer()
							.append(
									"ReportLogManagerPanel: formatQuery: Query value after processed: ")
							.append(query).toString());
		}

		return query;
	}

	/**
	 * get index on labels
	 * 
	 * @param cName
	 * @return int column number
	 */
	public int getIndexOnLabels(String cName) {
		// Returns the position of cName in keys by exact, case-sensitive match, or -1 if absent.
		// That position is also the table column and the caseLabels entry.
		String value = null;
		for (int i = 0; i < keys.length; i++) {
			value = keys[i];
			if (value.equals(cName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * get row data, one Vector of values per record in the order of keys
	 * 
	 * @param records
	 * @return Row data
	 */
	public Vector getRowData(Properties[] records) {
		// Missing properties become empty strings, so every row has exactly keys.length cells in
		// key order, whatever each record contains.
		Vector rowData = new Vector();
		for (int i = 0; i < records.length; i++) {
			Vector inst = new Vector();
			Properties pIns = records[i];
			for (int j = 0; j < keys.length; j++) {
				inst.addElement(pIns.getProperty(keys[j], ""));
			}
			rowData.addElement(inst);
		}

		return rowData;
	}

	/**
	 * Used for statically assigned constants from keys
	 * 
	 * @return columnNames
	 */
	public Vector getColumnNames() {
		// Column headers are the raw key names, not caseLabels.
		Vector cNames = new Vector();
		for (int i = 0; i < keys.length; i++) {
			cNames.addElement(keys[i]);
		}

		return cNames;
	}

	/**
	 * getColumnNames( Properties[] records)
	 * 
	 * returns the property names of the first record, or null when there
	 * are no records
	 * 
	 * @param records
	 * @return Vector
	 */
	public Vector getColumnNames(Properties[] records) {
		// Unlike getColumnNames(), the order follows the Properties enumeration of the first
		// record rather than keys. An empty array shows the no-data dialog and returns null.
		if (records.length > 0) {
			Vector columnNames = new Vector();

			String key = null;
			Properties prop = records[0];
			Enumeration enu = prop.propertyNames();
			while (enu.hasMoreElements()) {
				key = new StringBuffer().append("").append(enu.nextElement())
						.toString();
				columnNames.addElement(key);
			}
			return columnNames;
		} else {
			if (debug) {
				System.out
						.println("ReportLogManagerPanel: getColumnNames(): No data is found");
			}
			JOptionPane.showMessageDialog(frame, noDataFoundMsg);
		}

		return null;
	}

	/**
	 * get JScrollPane inquiryPane of JPanel
	 * 
	 * @return JScrollPane
	 */

	public JScrollPane getInquiryPane() {
		// Enter in searchField and the search button both reach actionPerformed. The field is
		// replaced on every call.
		int columns = 20;
		JPanel iPanel = new JPanel();
		JScrollPane iPane = new JScrollPane(iPanel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JLabel label = new JLabel(searchFieldLabel);
		searchField = new JTextField();

		searchField.addActionListener(this);
		searchField.setColumns(columns);

		JButton button = new JButton(searchFieldButton);
		button.addActionListener(this);

		iPanel.add(label);
		iPanel.add(searchField);
		iPanel.add(button);

		return iPane;
	}

	/**
	 * Unpaged request used by updateStatsTable; any exception is printed and null is returned.
	 */
	public Properties[] select(String input) {
		Properties[] count = null;
		try {
			count = this.reportLogWriter.select(input);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Bundles the search text and the three paging dates into a ReportLogParam; any exception is
	 * printed and null is returned.
	 */
	public ReportSet select(String input, String startDate, String endDate,
			String currentDate) {
		ReportSet rs = null;
		ReportLogParam reportLogParam = new ReportLogParam(input, startDate,
				endDate, currentDate);

		try {
			rs = this.reportLogWriter.select(reportLogParam);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/*
	 * updates the table when a button is pressed or enter is hit in the
	 * search field
	 */
	public void actionPerformed(ActionEvent e) {
		// The source test covers the search button, Next and the search field. Unchanged text
		// continues paging from the saved dates; changed text clears them so updateTable starts a
		// new scan.
		Object obj = e.getSource();

		if (obj instanceof JButton || obj instanceof JTextField) {

			if (searchField.getText().equals(initialQuery)) {
				updateTable(searchField.getText());
			}

			else {

				startDate = null;
				currentDate = null;
				endDate = null;
				updateTable(searchField.getText());
			}
		}
	}

	/**
	 * mouse event
	 * 
	 * @param e
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == view) {

			// Default address, used when no server information can be read.
			String requestURL = "http://localhost/RDServer/m2soft/LogManager_View.jsp";
			if (this.reportLogWriter != null) {
				try {

					// proxy is set together with reportLogWriter in connectToProxy, so the null
					// check covers it too. The server's cab path replaces the default base; on
					// failure the error goes to the frame's status and the default is kept.
					final ServerInformation serverinfo = proxy
							.getServerInformation();

					if (serverinfo != null) {
						requestURL = new StringBuffer().append(
								serverinfo.getCabPath()).append(
								"/m2soft/LogManager_View.jsp").toString();
					}

				} catch (Exception ex) {
					frame.addStatus(ex);
				}

			}
			// Opens the page at whichever address was chosen.
			ScheduleComplete.invokeExplore(requestURL);

		}
	}

	/**
	 * Only view has this listener, so these cursor changes apply to the icon alone.
	 */
	public void mouseEntered(MouseEvent e) {
		if (view != null) {
			view.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
	}

	public void mouseExited(MouseEvent e) {
		if (view != null) {
			view.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * implements value changed
	 * 
	 * @param e
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Fired by the table's selection model, which was registered in getTablePanel.
		Object obj = e.getSource();
		if (obj instanceof ListSelectionModel) {
			ListSelectionModel sModel = (ListSelectionModel) e
					.getSource();

			TableModel tableModel = table.getModel();
			if (tableModel instanceof TableSorter) {
				// updateCase runs only for settled selection events with a selected row, and only
				// while the model is a TableSorter.
				if (!sModel.getValueIsAdjusting()
						&& sModel.getMinSelectionIndex() != -1) {
					updateCase(sModel.getMinSelectionIndex());
				}
			}
		}
	}

}

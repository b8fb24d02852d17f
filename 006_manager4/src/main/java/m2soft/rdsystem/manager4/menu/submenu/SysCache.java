/*
 * Swing panel that loads one cache setting per query from the master proxy, shows them in a
 * six-column table, lets the user change the scheduling option, day and hour through combo-box
 * cell editors, and sends the edited settings back. The constructor calls initCacheTable, which
 * creates the controls and headers and then initCacheTableData, which fills `data` from `allQuery`
 * and `hashTableStore` and rebuilds the table. Every button and combo-box event goes to
 * actionPerformed. There, a pending edited value is first written into the matching CacheTable by
 * reStoreCacheTable and the table is rebuilt; then apply or refresh is handled. The update cycle
 * is a four-character string: the first two characters are the day (a day of month, or "01" to
 * "07" for a weekday when weekly) and the last two are the hour.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.CacheTable;

/**
 * <p>
 * Title: SysCache.java
 * </p>
 * <p>
 * Description: 캐쉬정보설정 JPanel
 * </p>
 * 
 */
public class SysCache extends JPanel implements ActionListener {
	/** UID */
    private static final long serialVersionUID = 3079961707574331186L;

    /** 디버그 여부 */
	static public boolean debug = false;

	/** 메인프레임 */
	RDMainFrame frame = null;

	/** 메시지 리소스 */
	ResourceMessages resource = null;

	/** 수정된 캐쉬테이블 */
	Hashtable hashTableStore = null;
	/** 전체 쿼리리스트 */
	Vector allQuery = null;

	/** 캐쉬 JTable */
	JTable jTable = null;

	/** 재정의한 캐쉬테이블 모델 */
	CacheTableModel cacheTableModel = null;

	/** 캐쉬리스트 Label */
	JLabel cacheJLabel = null;

	/** 캐쉬테이블 생성시 필요한 컬럼명 */
	String[] columnNames = null;
	/** 캐쉬테이블 생성시 필요한 데이터 */
	Object[][] data = null;

	/** 갱신방법 */
	JComboBox option = null;
	/** 요일 */
	JComboBox weekorday = null;
	/** 시간 */
	JComboBox time = null;

	/** ~ = 한줄에 하나만 입력할수 있는 에디터 */
	EachRowEditor rowEditorOption = null;
	/**
	 * Day and hour editors, filled in initCacheTableData with one DefaultCellEditor per row, each
	 * wrapping the shared weekorday or time combo box.
	 */
	EachRowEditor rowEditorWeekOrDay = null;
	EachRowEditor rowEditorTime = null;

	/** 초기화 여부 */
	boolean first = true;

	/** 새로고침 여부 */
	boolean isRefresh = false;

	/** 적용버튼 */
	JButton sendCacheTable = null;
	/** 새로고침버튼 */
	JButton refreshCacheTable = null;

	/** 테이블값 유무 */
	boolean isCacheTableNull = false;

	/**
	 * 생성자
	 * @param frame
	 */
	public SysCache(RDMainFrame frame) {
		this.frame = frame;
		// Setting `first` makes the initial initCacheTableData call fetch from the proxy instead
		// of clearing the panel.
		first = true;
		resource = ResourceMessages.getInstance();
		initCacheTable();
	}

	/**
	 * 캐쉬테이블 구성
	 */
	private void initCacheTable() {
		setLayout(new BorderLayout());
		try {
			initJComboBox();
			initCacheTableFieldName();
			initCacheTableData();
		} catch (Exception e) {
			// If any setup step throws, `data` is left as a single row of six nulls.
			data = new String[1][6];
			if(debug) e.printStackTrace();
		}
		setVisible(true);
	}

	/**
	 * JComboBox
	 */
	private void initJComboBox() {
		sendCacheTable = new JButton(resource.getString("SysCache_01_update"));
		// The buttons and combo boxes all register this panel as listener, so every click and
		// selection ends in actionPerformed. This method runs again on every rebuild and replaces
		// all of these components with fresh ones.
		sendCacheTable.addActionListener(this);
		refreshCacheTable = new JButton(resource.getString("SysCache_02_refresh"));
		refreshCacheTable.addActionListener(this);
		cacheJLabel = new JLabel(resource.getString("SysCache_03_cacheInfo"));

		option = new JComboBox();
		option.addItem(resource.getString("SysCache_04_noAction"));
		option.addItem(resource.getString("SysCache_05_daily"));
		option.addItem(resource.getString("SysCache_06_weekly"));
		option.addItem(resource.getString("SysCache_07_monthly"));
		option.addActionListener(this);

		weekorday = new JComboBox();
		// Items 0 to 30 are days 1 to 31 padded to two characters (7 becomes "07"), matching the
		// two-character day prefix of the update cycle; the weekday names follow at items 31 to
		// 37.
		for (int i = 1; i <= 31; i++) {
			if (Integer.toString(i).length() == 1) {
				weekorday.addItem((new StringBuffer()).append("0").append(Integer.toString(i)).toString());
			} else {
				weekorday.addItem(Integer.toString(i));
			}
		}
		weekorday.addActionListener(this);

		weekorday.addItem(resource.getString("SysCache_08_sunday"));
		weekorday.addItem(resource.getString("SysCache_09_monday"));
		weekorday.addItem(resource.getString("SysCache_10_tuesday"));
		weekorday.addItem(resource.getString("SysCache_11_wednesday"));
		weekorday.addItem(resource.getString("SysCache_12_thursday"));
		weekorday.addItem(resource.getString("SysCache_13_friday"));
		weekorday.addItem(resource.getString("SysCache_14_saturday"));
		weekorday.addActionListener(this);

		time = new JComboBox();
		// Hours 1 to 24, padded the same way (5 becomes "05"); a chosen hour becomes the last two
		// characters of the update cycle.
		for (int i = 1; i <= 24; i++) {
			if (Integer.toString(i).length() == 1) {
				time.addItem((new StringBuffer()).append("0").append(Integer.toString(i)).toString());
			} else {
				time.addItem(Integer.toString(i));
			}
		}
		time.addActionListener(this);
	}

	/**
	 * 캐쉬테이블 필드명 초기화
	 */
	private void initCacheTableFieldName() {
		columnNames = new String[6];
		// Headers 1 to 3 are also used as lookup keys by jTable.getColumn when the cell editors
		// are attached, so these texts must stay distinct.
		columnNames[0] = resource.getString("SysCache_15_savingType");
		columnNames[1] = resource.getString("SysCache_16_schedulingOpt");
		columnNames[2] = resource.getString("SysCache_17_day");
		columnNames[3] = resource.getString("SysCache_18_time");
		columnNames[4] = resource.getString("SysCache_19_validityPeriod");
		columnNames[5] = resource.getString("SysCache_20_query");
	}

	/**
	 * 캐쉬테이블 데이터 초기화 
	 * @throws Exception
	 */
	private void initCacheTableData() throws Exception {
		isCacheTableNull = false;
		// On refresh, the query list and cache table are fetched again, discarding local edits
		// that have not been applied. Because `first` is already false, the else branch below also
		// clears the panel.
		if (isRefresh) {
			isRefresh = false;
			Vector newQuery = frame.getCurrentLogin().getMasterProxy().getAllQuery();
			Hashtable newStore = frame.getCurrentLogin().getMasterProxy().getCacheTable();
			allQuery = newQuery;
			hashTableStore = newStore;
			initJComboBox();
		}

		// Only the first call fetches from the proxy. Later calls clear the panel and recreate the
		// controls, but keep the locally edited hashTableStore.
		if (first) {
			allQuery = frame.getCurrentLogin().getMasterProxy().getAllQuery();
			hashTableStore = frame.getCurrentLogin().getMasterProxy().getCacheTable();
			first = false;
		} else {
			removeAll();
			initJComboBox();
		}

		try {
			if (allQuery != null && hashTableStore != null) {
				if(debug) System.out.println((new StringBuffer()).append(resource.getString("SysCache_22_querySize")).append(allQuery.size()).toString());
				// One row per entry of allQuery, looked up in hashTableStore by that entry. Type 1
				// shows as file, type 2 as file plus memory, and any other type leaves column 0
				// null.
				data = new String[allQuery.size()][6];
				for (int i = 0; i < allQuery.size(); i++) {
					CacheTable temp = (CacheTable) hashTableStore.get(allQuery.elementAt(i));
					if (Integer.toString(temp.getType()).equals("1"))
						data[i][0] = resource.getString("SysCache_23_file");
					else if (Integer.toString(temp.getType()).equals("2"))
						data[i][0] = resource.getString("SysCache_24_fileMemory");

					// option
					if (temp.getUpdateOption().equals("0")) {
						// Option "0" stands outside the chain below and shows the raw day prefix.
						data[i][1] = resource.getString("SysCache_04_noAction");
						data[i][2] = temp.getUpdateCycle().substring(0, 2);
					}
					// Daily and monthly show the day prefix as it is. Weekly maps "01" to "07" to
					// Sunday through Saturday; for example, cycle "0314" under weekly shows
					// Tuesday with hour "14".
					if (temp.getUpdateOption().equals("1")) {
						data[i][1] = resource.getString("SysCache_05_daily");
						data[i][2] = temp.getUpdateCycle().substring(0, 2);
					} else if (temp.getUpdateOption().equals("2")) {
						data[i][1] = resource.getString("SysCache_06_weekly");

						if (temp.getUpdateCycle().substring(0, 2).equals("01"))
							data[i][2] = resource.getString("SysCache_08_sunday");
						else if (temp.getUpdateCycle().substring(0, 2).equals("02"))
							data[i][2] = resource.getString("SysCache_09_monday");
						else if (temp.getUpdateCycle().substring(0, 2).equals("03"))
							data[i][2] = resource.getString("SysCache_10_tuesday");
						else if (temp.getUpdateCycle().substring(0, 2).equals("04"))
							data[i][2] = resource.getString("SysCache_11_wednesday");
						else if (temp.getUpdateCycle().substring(0, 2).equals("05"))
							data[i][2] = resource.getString("SysCache_12_thursday");
						else if (temp.getUpdateCycle().substring(0, 2).equals("06"))
							data[i][2] = resource.getString("SysCache_13_friday");
						else if (temp.getUpdateCycle().substring(0, 2).equals("07"))
							data[i][2] = resource.getString("SysCache_14_saturday");

					} else if (temp.getUpdateOption().equals("3")) {
						data[i][1] = resource.getString("SysCache_07_monthly");
						data[i][2] = temp.getUpdateCycle().substring(0, 2);
					}

					// Characters 2 and 3 of the cycle are the hour, so "0314" shows "14".
					data[i][3] = temp.getUpdateCycle().substring(2, 4);
					// The end date is read as fourteen digits split 4-2-2-2-2-2 (year, month, day,
					// hour, minute, second), each followed by its localized unit label. A shorter
					// string throws and is caught below.
					data[i][4] = (new StringBuffer()).append(temp.getEndDate().substring(0, 4)).append(resource.getString("SysCache_25_year")).append(temp.getEndDate().substring(4, 6)).append(resource.getString("SysCache_26_month"))
							.append(temp.getEndDate().substring(6, 8)).append(resource.getString("SysCache_27_day")).append(temp.getEndDate().substring(8, 10)).append(resource.getString("SysCache_28_hour")).append(temp.getEndDate().substring(10, 12))
							.append(resource.getString("SysCache_29_min")).append(temp.getEndDate().substring(12, 14)).append(resource.getString("SysCache_30_sec")).toString();
					data[i][5] = temp.getQuery();
				}
			} else {
				frame.showDlgMessage(resource.getString("SysCache_21_noCacheInfo"));
				data = new Object[0][6];
				isCacheTableNull = true;
			}
		} catch (Exception e) {
			// A row that throws stops the loop: earlier rows stay filled and later rows stay null,
			// but the table is still built.
			frame.showDlgMessage(resource.getString("SysCache_31_errorCacheInfo"));
			if(debug) e.printStackTrace();
		}

		// A new model and JTable are created on every call. The widths are only preferred sizes,
		// so the query column gets the most room.
		cacheTableModel = new CacheTableModel(data, columnNames);
		jTable = new JTable(cacheTableModel);
		TableColumnModel model = jTable.getColumnModel();
		model.getColumn(0).setPreferredWidth(5);
		model.getColumn(1).setPreferredWidth(5);
		model.getColumn(2).setPreferredWidth(5);
		model.getColumn(3).setPreferredWidth(5);
		model.getColumn(4).setPreferredWidth(40);
		model.getColumn(5).setPreferredWidth(70);

		if (!isCacheTableNull) {
			// Editors are attached only when rows exist. Each row gets its own DefaultCellEditor
			// around the shared combo box, and the columns are found by header text.
			rowEditorOption = new EachRowEditor(jTable);
			rowEditorWeekOrDay = new EachRowEditor(jTable);
			rowEditorTime = new EachRowEditor(jTable);
			for (int i = 0; i < jTable.getRowCount(); i++) {
				rowEditorOption.setEditorAt(i, new DefaultCellEditor(option));
				rowEditorWeekOrDay.setEditorAt(i, new DefaultCellEditor(weekorday));
				rowEditorTime.setEditorAt(i, new DefaultCellEditor(time));
			}
			jTable.getColumn(resource.getString("SysCache_16_schedulingOpt")).setCellEditor(rowEditorOption);
			jTable.getColumn(resource.getString("SysCache_17_day")).setCellEditor(rowEditorWeekOrDay);
			jTable.getColumn(resource.getString("SysCache_18_time")).setCellEditor(rowEditorTime);
		}

		JPanel labelp = new JPanel();
		JScrollPane scrollPane = new JScrollPane(jTable);
		JPanel buttonp = new JPanel();

		labelp.add(cacheJLabel);

		buttonp.add(refreshCacheTable);
		buttonp.add(sendCacheTable);

		// Label at the top, scrollable table in the centre, refresh and apply buttons at the
		// bottom.
		add(labelp, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(buttonp, BorderLayout.SOUTH);

		// Needed because the children were removed and re-added, so the rebuilt table is laid out
		// and shown.
		repaint();
		updateUI();
	}

	/**
	 * 리스너 실행
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		// When the model holds a non-empty getSValue, reStoreCacheTable treats it as the chosen
		// label and getSRow as the row index into allQuery. The table is then rebuilt from the
		// updated store. This runs before the source check, so a button click also stores any
		// pending value first.
		if (cacheTableModel.getSValue() != null && !cacheTableModel.getSValue().equals("")) {
			try {
				reStoreCacheTable(src);
			} catch (Exception ee) {
				if(debug) ee.printStackTrace();
			}

			try {
				initCacheTableData();
			} catch (Exception ee) {
				if(debug) ee.printStackTrace();
			}
		}

		// Apply sends the whole hashTableStore, edited entries included, to the master proxy. Any
		// failure is shown as the exception text.
		if (src == sendCacheTable) {
			try {
				if (hashTableStore == null) {
					frame.showDlgMessage(resource.getString("SysCache_33_nothingToApply"));
				} else {
					frame.getCurrentLogin().getMasterProxy().updateCacheOption(hashTableStore);
				}
			} catch (Exception ee) {
				frame.showDlgMessage(ee.toString());
				if(debug) ee.printStackTrace();
			}
		}

		if (src == refreshCacheTable) {
			try {
				// The flag makes initCacheTableData fetch fresh data before rebuilding; it clears
				// the flag itself.
				isRefresh = true;
				initCacheTableData();
			} catch (Exception ee) {
				frame.showDlgMessage(resource.getString("SysCache_31_errorCacheInfo"));
				if(debug) ee.printStackTrace();
			}
		}
	}

	/**
	 * 캐쉬테이블 저장
	 * @param src
	 * @throws Exception
	 */
	private void reStoreCacheTable(Object src) throws Exception {
		// Looks up the CacheTable for the edited row. Changes are made on this object, which is
		// the one held in hashTableStore.
		CacheTable tempCacheTable = (CacheTable) hashTableStore.get(allQuery.elementAt(cacheTableModel.getSRow()));
		if (src == option) {
			if(debug) System.out.println((new StringBuffer()).append("request=> option ").append(cacheTableModel.getSValue()).toString());
			if(debug) System.out.println((new StringBuffer()).append("before => ").append(tempCacheTable.getUpdateOption()).append(" ").append(tempCacheTable.getUpdateCycle()).toString());

			// Option labels map to codes "0" to "3". Switching to weekly also resets the day
			// prefix to "01" (Sunday) and keeps the hour, e.g. "1514" becomes "0114", so the
			// prefix is a valid weekday code. The other options leave the cycle unchanged.
			if (cacheTableModel.getSValue().equals(resource.getString("SysCache_04_noAction"))) {
				tempCacheTable.setUpdateOption("0");
			} else if (cacheTableModel.getSValue().equals(resource.getString("SysCache_05_daily"))) {
				tempCacheTable.setUpdateOption("1");
			} else if (cacheTableModel.getSValue().equals(resource.getString("SysCache_06_weekly"))) {
				tempCacheTable.setUpdateOption("2");
				tempCacheTable.setUpdateCycle((new StringBuffer()).append("01").append(tempCacheTable.getUpdateCycle().substring(2, 4)).toString());
			} else if (cacheTableModel.getSValue().equals(resource.getString("SysCache_07_monthly"))) {
				tempCacheTable.setUpdateOption("3");
			}

		} else if (src == weekorday) {
			if(debug) System.out.println((new StringBuffer()).append("request=> weekorday ").append(cacheTableModel.getSValue()).toString());
			if(debug) System.out.println((new StringBuffer()).append("before => ").append(tempCacheTable.getUpdateOption()).append(" ").append(tempCacheTable.getUpdateCycle()).toString());

			// Under weekly, a weekday name sets the prefix "01" to "07" and keeps the hour. A
			// numeric day is rejected with a message and returns before the store step.
			if (tempCacheTable.getUpdateOption().equals("2")) {
				if (cacheTableModel.getSValue().equals(resource.getString("SysCache_08_sunday")))
					tempCacheTable.setUpdateCycle((new StringBuffer()).append("01").append(tempCacheTable.getUpdateCycle().substring(2, 4)).toString());
				else if (cacheTableModel.getSValue().equals(resource.getString("SysCache_09_monday")))
					tempCacheTable.setUpdateCycle((new StringBuffer()).append("02").append(tempCacheTable.getUpdateCycle().substring(2, 4)).toString());
				else if (cacheTableModel.getSValue().equals(resource.getString("SysCache_10_tuesday")))
					tempCacheTable.setUpdateCycle((new StringBuffer()).append("03").append(tempCacheTable.getUpdateCycle().substring(2, 4)).toString());
				else if (cacheTableModel.getSValue().equals(resource.getString("SysCache_11_wednesday")))
					tempCacheTable.setUpdateCycle((new StringBuffer()).append("04").append(tempCacheTable.getUpdateCycle().substring(2, 4)).toString());
				else if (cacheTableModel.getSValue().equals(resource.getString("SysCache_12_thursday")))
					tempCacheTable.setUpdateCycle((new StringBuffer()).append("05").append(tempCacheTable.getUpdateCycle().substring(2, 4)).toString());
				else if (cacheTableModel.getSValue().equals(resource.getString("SysCache_13_friday")))
					tempCacheTable.setUpdateCycle((new StringBuffer()).append("06").append(tempCacheTable.getUpdateCycle().substring(2, 4)).toString());
				else if (cacheTableModel.getSValue().equals(resource.getString("SysCache_14_saturday")))
					tempCacheTable.setUpdateCycle((new StringBuffer()).append("07").append(tempCacheTable.getUpdateCycle().substring(2, 4)).toString());
				else {
					frame.showDlgMessage(resource.getString("SysCache_34_chooseFromMonToSat"));
					return;
				}
			} else {
				// With option "0" the day cannot change. For daily or monthly, weekday names are
				// rejected; a numeric label such as "15" becomes the prefix, so "0314" becomes
				// "1514".
				if (tempCacheTable.getUpdateOption().equals("0")) {
					frame.showDlgMessage(resource.getString("SysCache_36_unableToChange"));
					return;
				} else {
					if (cacheTableModel.getSValue().equals(resource.getString("SysCache_08_sunday")) || cacheTableModel.getSValue().equals(resource.getString("SysCache_09_monday")) || cacheTableModel.getSValue().equals(resource.getString("SysCache_10_tuesday"))
							|| cacheTableModel.getSValue().equals(resource.getString("SysCache_11_wednesday")) || cacheTableModel.getSValue().equals(resource.getString("SysCache_12_thursday")) || cacheTableModel.getSValue().equals(resource.getString("SysCache_13_friday"))
							|| cacheTableModel.getSValue().equals(resource.getString("SysCache_14_saturday"))) {
						frame.showDlgMessage(resource.getString("SysCache_37_chooseFromMonToSat2"));
						return;
					} else
						tempCacheTable.setUpdateCycle((new StringBuffer()).append(cacheTableModel.getSValue()).append(tempCacheTable.getUpdateCycle().substring(2, 4)).toString());
				}
			}

		} else if (src == time) {
			if(debug) System.out.println((new StringBuffer()).append("request=> time ").append(cacheTableModel.getSValue()).append(" ").append(cacheTableModel.getSValue()).toString());
			if(debug) System.out.println((new StringBuffer()).append("before => ").append(tempCacheTable.getUpdateOption()).append(" ").append(tempCacheTable.getUpdateCycle()).toString());
			// With option "0" only a message is shown, but the unchanged entry is still re-stored
			// below. Otherwise the hour replaces the last two characters: "0314" with "09" becomes
			// "0309".
			if (tempCacheTable.getUpdateOption().equals("0")) {
				frame.showDlgMessage(resource.getString("SysCache_36_unableToChange"));
			} else {
				tempCacheTable.setUpdateCycle((new StringBuffer()).append(tempCacheTable.getUpdateCycle().substring(0, 2)).append(cacheTableModel.getSValue()).toString());
			}
		}

		// Reached unless an earlier check returned; the entry is put back under its query text as
		// the key.
		hashTableStore.remove(tempCacheTable.getQuery());
		hashTableStore.put(tempCacheTable.getQuery(), tempCacheTable);
		if(debug) {
			CacheTable temp = (CacheTable) hashTableStore.get(allQuery.elementAt(cacheTableModel.getSRow()));
			System.out.println((new StringBuffer()).append("after  => ").append(temp.getUpdateOption()).append(" ").append(temp.getUpdateCycle()).toString());
		}
	}
}

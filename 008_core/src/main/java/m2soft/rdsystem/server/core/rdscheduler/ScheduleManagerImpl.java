/*
 * Serves the scheduler's management interface. It reads schedule rows and scheduler-table
 * statistics from the database, and it passes add, modify and delete requests to helper beans
 * before prodding the running schedule server. It also reports and aborts running tasks, lists and
 * removes generated HTML output, and drives a background batch mail job. The constructor loads
 * paths and connection settings that the query and file methods later read, and the database
 * methods keep their connection, statement, helper and agent in instance fields that each method
 * opens and closes itself. For batch mail, executeBatchSendMail opens the input through
 * getBufferedReader and hands it to a BatchSendMail thread, which sends one mail per input line
 * through RdMail2 with handlers registered on a shared MailerStatusManagerImpl.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.beans.AddscheduleForDemon;
import m2soft.rdsystem.server.core.rddbagent.beans.Delschedule;
import m2soft.rdsystem.server.core.rddbagent.beans.ModscheduleForDemon;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.URLData;
import m2soft.rdsystem.server.core.rddbagent.util.WinSystemPrinter;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.mailer.MailerException;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.ScheduleManager;
import m2soft.rdsystem.server.master.properties.CommandResult;
import m2soft.rdsystem.server.master.properties.MrdInfo;
import m2soft.rdsystem.server.master.properties.ScheduleCompleteFile;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleResult;
import m2soft.rdsystem.server.master.properties.ScheduleSimpleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleStatus;
import m2soft.rdsystem.server.master.properties.ScheduleTableInfo;

/**
 * Only executeBatchSendMail is synchronized; the other methods reuse the shared JDBC, helper and
 * agent fields between calls.
 */
public class ScheduleManagerImpl implements ScheduleManager {

	/**
	 * Holds the result of the last getScheduleTableInfos call, which returns this field even when
	 * that call fails part way.
	 */
	ScheduleTableInfo scheduleTableInfo[];
	CommandResult deleteCommandResult;
	CommandResult clearCommandResult;

	String errorMessage = "";
	String returnErrorMessage = "";

	static public boolean debug = false;

	// 선택된 드라이버
	String oracle = "";
	String sqlserver = "";
	String mysql = "";
	String db2 = "";
	String as400 = "";
	/**
	 * Of these vendor flags, only sybase is read after construction: getScheduleSimpleInfos
	 * queries the rdschedule table when it equals "selected".
	 */
	String sybase = "";

	/**
	 * Starts as the whitespace-separated driver class list from DbPropertyManager; the constructor
	 * narrows it to the single class that getScheduleTableInfos loads with Class.forName.
	 */
	String drivers = "";
	String driver = "";
	String url = "";
	String driverName = null;
	String delete = "";
	String servicename = "";
	String user = "";
	String password = "";
	/**
	 * Passed to DatabaseMetaData.getTables so that only base tables, not views, are listed.
	 */
	String type[] = { "TABLE" };

	String query = "";

	/**
	 * Number of scheduler table names below; it sizes the initial name buffer in
	 * getScheduleTableInfos.
	 */
	int SCHEDULETABLE = 5;
	String SCHEDULETABLENAME1 = "SCDIRECTORY";
	String SCHEDULETABLENAME2 = "SCFILEDESC";
	String SCHEDULETABLENAME3 = "SCHEDULE";
	String SCHEDULETABLENAME4 = "SCHEDULELIST";
	String SCHEDULETABLENAME5 = "SCUSER";

	DbPropertyManager dp = null;
	RdPropertyManager rp = null;
	/**
	 * rs, con and stmt are used only by getScheduleTableInfos, which closes them in its finally
	 * block.
	 */
	ResultSet rs = null;
	ResultSet queryrs = null;
	Connection con = null;
	Statement stmt = null;

	/**
	 * Reassigned by getScheduleInfo and getScheduleSimpleInfos on each call and released in their
	 * finally blocks.
	 */
	RDJDBCHelper schelper = null;
	RdmrdDBAgent agent = null;

	String webpath;
	String ocxhtmpath;
	String serverip;
	String datapath;
	String webcontextpath;
	String usercharset;

	String mailserverdomain = null;

	String adminemail = "";
	String mailtemplate = null;
	/**
	 * Shared by every instance; the pattern yields year-month-day, an English AM/PM marker and a
	 * 12-hour time, and it is used only through formatDate.
	 */
	static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd a hh:mm:ss", Locale.ENGLISH);
	/**
	 * Separates the output path from the address list on each batch input line; only the first
	 * occurrence splits the line.
	 */
	static String BATCH_SENDMAIL_FIELD_SEPERATOR = ",";
	DefaultMutableTreeNode root = null;
	/**
	 * Static and reset by getCompleteFileNodes; getList uses it to treat only the first directory
	 * it visits as the root.
	 */
	static int count = 0;

	MailerStatusManagerImpl mailermanager = null;
	/**
	 * The current or last batch job; executeBatchSendMail refuses to start another while this one
	 * reports isRunning.
	 */
	BatchSendMail threadSendMail = null;

	RdFileLogger logger = null;
	ErrorLogger errLogger = null;

	/**
	 * Any exception is printed and leaves the remaining fields at their defaults; the loggers are
	 * fetched after the try, so they are set even when loading the properties fails.
	 */
	public ScheduleManagerImpl() {
		try {
			rp = RdPropertyManager.getInstance();
			servicename = rp.getProperty("server.servicename", "");
			webpath = rp.getProperty("server.webpath", "");
			webcontextpath = rp.getProperty("server.contextpath", "/");
			ocxhtmpath = rp.getProperty("server.ocxhtmpath", "");
			serverip = rp.getProperty("server.serverip", "localhost");
			datapath = rp.getProperty("server.datapath", "");
			usercharset = rp.getProperty("server.userdefinecharset", "EUC_KR");
			adminemail = rp.getProperty("server.adminemail");
			mailtemplate = rp.getProperty("server.mailtemplete");
			mailserverdomain = rp.getProperty("mailer.notifydomain", null);

			// scheduler Setting
			dp = DbPropertyManager.getInstance();
			// Connection keys are prefixed with the service name, so a service S reads S.url,
			// S.user and S.password.
			url = dp.getProperty(servicename + ".url", null);
			user = dp.getProperty(servicename + ".user", null);
			password = dp.getProperty(servicename + ".password", null);
			drivers = dp.getProperty("drivers", "");

			if (url != null) {
				// radio버튼중 어떤것이 선택된것인지 판별.
				oracle = "";
				sqlserver = "";
				mysql = "";
				db2 = "";
				as400 = "";
				sybase = "";
				// The URL is lowercased so the vendor test ignores case; the order of the tests
				// decides which vendor wins if a URL contains more than one keyword.
				url = url.toLowerCase();
				if (url.indexOf("oracle") != -1) {
					driver = "oracle";
					oracle = "selected";
				} else if (url.indexOf("sqlserver") != -1) {
					driver = "sqlserver";
					sqlserver = "selected";
				} else if (url.indexOf("mysql") != -1) {
					driver = "mysql";
					mysql = "selected";
				} else if (url.indexOf("db2") != -1) {
					driver = "db2";
					db2 = "selected";
				} else if (url.indexOf("as400") != -1) {
					driver = "as400";
					as400 = "selected";
				} else if (url.indexOf("sybase") != -1) {
					driver = "sybase";
					sybase = "selected";
				}
			}
			// Picks the first class name containing the vendor keyword; for an Oracle URL, a token
			// such as oracle.jdbc.OracleDriver matches. If no vendor was detected, driver is ""
			// and indexOf("") is 0, so the first token is chosen.
			StringTokenizer driverlist = new StringTokenizer(drivers);
			while (driverlist.hasMoreTokens()) {
				driverName = driverlist.nextToken();
				if (driverName.indexOf(driver) != -1) {
					drivers = driverName; // 드라이버 클래스 설정
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger = RdLogManager.getInstance().getScheduleLog();
		errLogger = RdLogManager.getInstance().getErrorLog();
	}

	/**
	 * Opens its own JDBC connection, lists every table through the metadata, and keeps those whose
	 * names equal one of the five scheduler names (exact and case-sensitive). For each kept table
	 * it runs select * for the column count and select count(*) for the row count.
	 */
	public ScheduleTableInfo[] getScheduleTableInfos() {
		try {
			String[] tableName = new String[SCHEDULETABLE + 1];

			int tableNnumber = 0;
			int columnCount = 0;
			int recordCount = 0;

			for (int i = 0; i <= SCHEDULETABLE - 1; i++) {
				tableName[i] = "";
			}

			Class.forName(drivers);
			con = DriverManager.getConnection(url, user, password);
			stmt = con.createStatement();

			DatabaseMetaData databaseMetaData = con.getMetaData();

			// 데이터베이스의 테이블 정보를 추출한다.
			rs = databaseMetaData.getTables("", "%", "%", type);

			while (rs.next()) {
				// The buffer doubles when full. The index advances only on a match, so a
				// non-matching name is overwritten by the next row and the first tableNnumber
				// slots end up holding only matched names.
				if (tableNnumber == tableName.length)
					tableName = Arrays.copyOf(tableName, tableNnumber * 2);
				tableName[tableNnumber] = rs.getString(3).toString();

				if (tableName[tableNnumber].equals(SCHEDULETABLENAME1)
						|| tableName[tableNnumber].equals(SCHEDULETABLENAME2)
						|| tableName[tableNnumber].equals(SCHEDULETABLENAME3)
						|| tableName[tableNnumber].equals(SCHEDULETABLENAME4)
						|| tableName[tableNnumber].equals(SCHEDULETABLENAME5))
					tableNnumber++;
			}

			scheduleTableInfo = new ScheduleTableInfo[tableNnumber];
			for (int i = 0; i <= tableNnumber - 1; i++) {
				query = "select * from " + tableName[i];
				queryrs = stmt.executeQuery(query);
				columnCount = queryrs.getMetaData().getColumnCount();

				query = "select count(*) from " + tableName[i];
				queryrs = stmt.executeQuery(query);
				// count(*) yields one row, so the loop leaves recordCount at that table's row
				// count.
				while (queryrs.next())
					recordCount = queryrs.getInt(1);
				scheduleTableInfo[i] = new ScheduleTableInfo(tableName[i],
						columnCount, recordCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally { // DB자원 해제
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
		}
		// After a failure this is either the previous result, null, or an array whose later slots
		// are still null.
		return scheduleTableInfo;
	}

	/**
	 * Loads one schedule row by id through an RdmrdDBAgent helper and reads only the columns its
	 * launch_type uses; fields for other launch types stay "". Returns null when no helper is
	 * available or when any step throws, including a null column reaching trim.
	 */
	public ScheduleInfo getScheduleInfo(String scid) {
		String scname = "";
		String schedulefile = "";
		String ocxtempletename = "";
		String refparaminx = "";
		String parameters = "";
		String start_yyyy = "";
		String start_mm = "";
		String start_dd = "";
		String start_hh = "";

		String launch_type = "";

		String once_yyyy = "";
		String once_mm = "";
		String once_dd = "";
		String once_hh = "";
		String once_minute = "";

		String dayofweek = "";
		String dayofweek_hours = "";
		String dayofweek_minute = "";

		String everymonth_type = "";
		String everymonth_dd = "";
		String everymonth_hh = "";
		String everymonth_minute = "";
		String everymonth_weekweek = "";
		String everymonth_dayofweekweek = "";
		String everymonth_hoursofweekweek = "";
		String everymonth_minuteofweekweek = "";

		String sendmail = "";
		String maillist = "";
		String refmaillist = "";

		String send_type = "";

		String syear = "";
		String smonth = "";
		String sday = "";
		String eyear = "";
		String emonth = "";
		String eday = "";
		String ehour = "";
		String emin = "";

		String tsyear = "";
		String tsmonth = "";
		String tsday = "";
		String tshour = "";
		String teyear = "";
		String temonth = "";
		String teday = "";
		String tehour = "";
		String everymin = "";
		String owner = "";
		try {
			String mainQuery = "";
			String schedulelist_info_02 = Message
					.get("schedulelist_info_02");
			String schedulelist_info_03 = Message
					.get("schedulelist_info_03");
			agent = new RdmrdDBAgent(servicename, logger);
			schelper = agent.createHelper(2);

			if (schelper == null)
				return null;
			String drive = schelper.getDriverName().toLowerCase();

			// DB2 and AS/400 drivers use the first message-supplied query prefix, ODBC and
			// jConnect use fixed queries on schedule and rdschedule with a numeric id, and every
			// other driver uses the second prefix. In the quoted forms the id is escaped by
			// quoteLiteral and the closing quote is appended here.
			if ((drive.indexOf("db2") != -1) || (drive.indexOf("as400") != -1)
					|| (drive.indexOf("as/400") != -1)) { // as/400일경우
				mainQuery = schedulelist_info_02
						+ quoteLiteral(scid, drive) + "'";
			} else if (drive.indexOf("odbc") != -1) {
				// A scid that is not a number makes numericLiteral throw; the catch below turns
				// this into a null result.
				mainQuery = "select * from schedule where scid=" + numericLiteral(scid);
			} else if (drive.indexOf("jconnect") != -1) {
				mainQuery = "select * from rdschedule where scid=" + numericLiteral(scid);
			} else
				mainQuery = schedulelist_info_03 + quoteLiteral(scid, drive) + "'";
			schelper.select(mainQuery);
			schelper.execute();
			schelper.next();

			// parameters, mailto, refto and owner are null-checked and become "", whereas the
			// trimmed columns throw on null and lead to a null result.
			parameters = schelper.getString("parameters");
			if (parameters == null)
				parameters = "";

			scname = schelper.getString("scname");
			schedulefile = schelper.getString("reportfilename");
			ocxtempletename = schelper.getString("ocxhtmname");
			refparaminx = schelper.getString("refparaminx");

			launch_type = schelper.getString("launch_type").trim();

			start_yyyy = schelper.getString("start_yyyy").trim();
			start_mm = schelper.getString("start_mm").trim();
			start_dd = schelper.getString("start_dd").trim();
			start_hh = schelper.getString("start_hh").trim();

			if (launch_type.equals("once")) {
				once_yyyy = schelper.getString("once_yyyy").trim();
				once_mm = schelper.getString("once_mm").trim();
				once_dd = schelper.getString("once_dd").trim();
				once_hh = schelper.getString("once_hh").trim();
				once_minute = schelper.getString("once_minute").trim();
			} else if (launch_type.equals("everyweek")) {
				dayofweek = schelper.getString("sdayofweek").trim(); // 주간반복-요일
				dayofweek_hours = schelper.getString("sdayofweek_hours")
						.trim(); // 주간반복-시간
				dayofweek_minute = schelper.getString("sdayofweek_minute")
						.trim(); // 주간반복-분
			} else if (launch_type.equals("everymonth")) {
				everymonth_type = schelper.getString("everymonth_type").trim(); // 월
																				// 반복
																				// 타입
																				// (일,
																				// 요일/주)
				if (everymonth_type.equals("day")) {
					everymonth_dd = schelper.getString("everymonth_dd").trim(); // 매월
																				// dd일
					everymonth_hh = schelper.getString("everymonth_hh").trim(); // 시각
					everymonth_minute = schelper.getString("everymonth_minute")
							.trim(); // 분
				} else if (everymonth_type.equals("month")) {
					everymonth_weekweek = schelper
							.getString("everymonth_weekweek").trim(); // 매월-주차
					everymonth_dayofweekweek = schelper.getString(
							"everymonth_dayofweekweek").trim(); // 매월-매주-요일
					everymonth_hoursofweekweek = schelper.getString(
							"everymonth_hoursofweekweek").trim(); // 매월-매주-시간
					everymonth_minuteofweekweek = schelper.getString(
							"everymonth_minuteofweekweek").trim(); // 매월-매주-분
				}
			} else if (launch_type.equals("everyday")) {
				// The everyday type reuses columns: start_* hold the start date, once_yyyy/mm/dd
				// the end date, start_hh the hour and once_minute the minute.
				syear = schelper.getString("start_yyyy").trim();
				smonth = schelper.getString("start_mm").trim();
				sday = schelper.getString("start_dd").trim();
				eyear = schelper.getString("once_yyyy").trim();
				emonth = schelper.getString("once_mm").trim();
				eday = schelper.getString("once_dd").trim();
				ehour = schelper.getString("start_hh").trim();
				emin = schelper.getString("once_minute").trim();
			} else if (launch_type.equals("everytime")) {
				// The everytime type takes its start from start_* and its end from
				// once_yyyy/mm/dd/hh, and returns once_minute as everymin.
				tsyear = schelper.getString("start_yyyy").trim();
				tsmonth = schelper.getString("start_mm").trim();
				tsday = schelper.getString("start_dd").trim();
				tshour = schelper.getString("start_hh").trim();
				teyear = schelper.getString("once_yyyy").trim();
				temonth = schelper.getString("once_mm").trim();
				teday = schelper.getString("once_dd").trim();
				tehour = schelper.getString("once_hh").trim();
				everymin = schelper.getString("once_minute").trim();
			}

			sendmail = schelper.getString("sendmail").trim(); // 메일전송여부
			send_type = schelper.getString("send_type").trim(); // 메일전송방식
			maillist = schelper.getString("mailto"); // 메일주소
			if (maillist == null)
				maillist = "";

			refmaillist = schelper.getString("refto");
			if (refmaillist == null)
				refmaillist = "";
			owner = schelper.getString("owner");
			if (owner == null)
				owner = "";
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
			errLogger.log(this.getClass().getName(), "getScheduleInfo", e, 0);
			return null;
		} finally {
			// This also runs on the early return when no helper was created, so the agent is still
			// disconnected.
			if (schelper != null) {
				try {
					schelper.close();
				} catch (Exception e) {
				}
			}
			if (agent != null) {
				agent.disconnect();
			}
		}
		// Arguments are positional and must follow ScheduleInfo's constructor order exactly.
		ScheduleInfo ret = new ScheduleInfo(scid, scname, schedulefile,
				ocxtempletename, refparaminx, parameters, start_yyyy,
				start_mm, start_dd, start_hh, launch_type, once_yyyy, once_mm,
				once_dd, once_hh, once_minute, dayofweek, dayofweek_hours,
				dayofweek_minute, everymonth_type, everymonth_dd,
				everymonth_hh, everymonth_minute, everymonth_weekweek,
				everymonth_dayofweekweek, everymonth_hoursofweekweek,
				everymonth_minuteofweekweek, sendmail, maillist, refmaillist,
				send_type, syear, smonth, sday, eyear, emonth, eday, ehour,
				emin, tsyear, tsmonth, tsday, tshour, teyear, temonth, teday,
				tehour, everymin, owner);
		return ret;
	}

	/**
	 * Doubles single quotes so the id stays inside a quoted SQL literal; for MySQL drivers it
	 * first doubles backslashes, because MySQL treats a backslash as an escape character. Example:
	 * O'B becomes O''B, and on MySQL a\'b becomes a\\''b.
	 */
	private static String quoteLiteral(String value, String drive) {
		String result = value;
		if (drive.indexOf("mysql") != -1)
			result = result.replace("\\", "\\\\");
		return result.replace("'", "''");
	}

	/**
	 * Parsing through BigDecimal lets only a number reach the SQL text: " 12 " gives 12 and 1E3
	 * gives 1000, while any other text throws NumberFormatException.
	 */
	private static String numericLiteral(String value) {
		return new BigDecimal(value.trim()).toPlainString();
	}

	/** The shared format is not thread-safe: every use goes through here, under its lock. */
	static String formatDate(Date d) {
		synchronized (format) {
			return format.format(d);
		}
	}

	/**
	 * Backslashes become slashes and the name is wrapped in slashes, so a ".." segment at the
	 * start, middle or end shows up as "/../". Example: "..\x" gives "/../x/" (true), while "a..b"
	 * gives "/a..b/" (false).
	 */
	private static boolean hasParentSegment(String name) {
		String s = "/" + RDUtil.replace(name, "\\", "/") + "/";
		return s.indexOf("/../") != -1;
	}

	/**
	 * Writes the change through ModscheduleForDemon, then calls startSchedule on the running
	 * server. A null info does nothing, and errors go to the server log when a server was found
	 * and to the error log otherwise.
	 */
	public void modifyScheduleInfo(ScheduleInfo info) {
		RDScheduleMan scman = null;
		try {
			if (info != null) {
				ModscheduleForDemon scmod = new ModscheduleForDemon(info,
						servicename);
				// 스케줄 수정
				scmod.ModList();
				scman = AgentProcess.getScheduleServer();
				if (scman != null) {
					scman.startSchedule();
				} else {
					System.out
							.println("modifyScheduleInfo - Not Running Scheduler");
				}
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
			if (scman != null) {
				scman.writeLog(e.toString(), e);
			} else {
				errLogger.log(this.getClass().getName(), "modifyScheduleInfo", e, 0);
			}
		}
	}

	/**
	 * Returns AddList's result, which the Korean comment describes as "1" on success and "0" plus
	 * a message on failure. If no schedule server exists, the result becomes "0|..." even though
	 * AddList has already stored the row.
	 */
	public String addScheduleInfo(ScheduleInfo info) {
		// 리턴값처리 0 실패 - 에러메시지 1 성공
		String ret = "0";
		RDScheduleMan scman = null;
		try {
			scman = AgentProcess.getScheduleServer();

			if (info != null) {
				AddscheduleForDemon scadd = new AddscheduleForDemon(info,
						servicename);

				ret = scadd.AddList();
				if (scman != null) {
					// A running scheduler is restarted through startSchedule; otherwise
					// requestDmServerscstart is sent instead.
					if (RDScheduleMan.isRunning()) {
						scman.startSchedule();
					} else {
						scman.requestDmServerscstart();
					}
				} else {
					ret = "0|The Scheduling Server is not running";
				}

			}
		} catch (Throwable e) {
			if (debug)
				e.printStackTrace();
			if (scman != null) {
				scman.writeLog(e.toString(), e);
			}
			ret = "0|" + e.toString();
		}

		return ret;
	}

	/**
	 * Removes the rows first and only then tells a running server through scheduleDeleted; a null
	 * scid does nothing.
	 */
	public void deleteScheduleInfo(final String scid) {
		try {
			if (scid != null) {
				Delschedule scdel = new Delschedule(servicename, scid);
				scdel.DelList();
				if (AgentProcess.getScheduleServer() != null)
					AgentProcess.getScheduleServer().scheduleDeleted(scid);
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
			errLogger.log(this.getClass().getName(), "deleteScheduleInfo", e, 0);
		}
	}

	/**
	 * Printer names come only from WinSystemPrinter on Windows; on other systems, or when that
	 * call throws anything including an Error, the result is "Not Support".
	 */
	public java.lang.String getPrinterDriverList() {
		String ret = "";
		String os = System.getProperty("os.name");

		if (os.toLowerCase().indexOf("window") != -1) {
			try {
				ret = new String(new WinSystemPrinter().getSystemPrinters());
			} catch (Throwable e) {
				errLogger.log(this.getClass().getName(), "getPrinterDriverList",
						e, 2);
				ret = "Not Support";
			}
		} else {
			ret = "Not Support";
		}
		return ret;

	}

	/**
	 * Returns a one-slot array whose only element is null.
	 */
	public MrdInfo[] getMrdList() {
		MrdInfo[] ret = new MrdInfo[1];
		return ret;
	}

	public ScheduleResult[] getScheduleResults() {
		// Also returns a one-slot array holding null.
		ScheduleResult[] ret = new ScheduleResult[1];
		return ret;
	}

	/**
	 * Counts the rows first to size the array, then fills one entry per row of the ordered query.
	 * Ids are cut at the first dot, so "12.0" becomes "12", and launch_type is mapped to a
	 * localized label, with userDefined sharing the once label. Returns an empty array when no
	 * helper exists, when there are no rows, or after an error.
	 */
	public ScheduleSimpleInfo[] getScheduleSimpleInfos() {
		boolean connect_exception = false;
		String countQuery = "select count(*) from schedule";
		String mainQuery = "select scid, scname, reportfilename, ocxhtmname, launch_type, sendmail from schedule order by scid";

		if (sybase.equals("selected")) {
			countQuery = "select count(*) from rdschedule";
			mainQuery = "select scid, scname, reportfilename, ocxhtmname, launch_type, sendmail from rdschedule order by scid";
		}

		ScheduleSimpleInfo[] ret = new ScheduleSimpleInfo[0];

		try {
			agent = new RdmrdDBAgent(servicename, logger);
			schelper = agent.createHelper(2);

			if (schelper != null) {
				schelper.select(countQuery);
				schelper.execute();
				schelper.next(); // 첫번째레코드
				int count = schelper.getInt(1);

				if (count > 0) {
					ret = new ScheduleSimpleInfo[count];
					schelper.select(mainQuery);
					schelper.execute();

					// Entries are indexed by row. If fewer rows arrive than were counted, the
					// trailing slots stay null; if more arrive, the write past the end throws and
					// is handled below.
					for (int i = 0; schelper.next(); i++) {

						String id = schelper.getString(1);// id
						if (id.indexOf(".") != -1)
							id = id.substring(0, id.indexOf("."));

						String name = schelper.getString(2);// 작업이름(taskName)
						String path = schelper.getString(3);// mrd파일경로
						String outputfile = schelper.getString(4);// outputfile

						// 실행 방식 분석
						String type;
						if (schelper.getString(5).equals("once")) {
							type = Message.get("schedulelist_12");
						} else if (schelper.getString(5).equals("everyweek")) {
							type = Message.get("schedulelist_13");
						} else if (schelper.getString(5).equals("everyday")) {
							type = Message.get("schedulelist_14");
						} else if (schelper.getString(5).equals("everytime")) {
							type = Message.get("schedulelist_15");
						} else if (schelper.getString(5).equals("everymonth")) {
							type = Message.get("schedulelist_15_1");
						} else if (schelper.getString(5).equals("userDefined")) {
							type = Message.get("schedulelist_12");
						} else {
							type = "";
						}

						String mailsending = schelper.getString(6);// 메일발송
																	// 여부

						ret[i] = new ScheduleSimpleInfo(id, name, path,
								outputfile, type, mailsending);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// SQL errors with code 17002 or whose message mentions connection, broken or socket
			// count as connection failures, so the finally block calls disconnect(true) instead of
			// disconnect().
			if (e instanceof SQLException) {
				SQLException se = (SQLException) e;
				String errmsg = se.getMessage().toLowerCase();
				// Oracle Thin Jdbc Driver Exception
				if (se.getErrorCode() == 17002 || errmsg.indexOf("connection") != -1 // Sybase
																						// jconnect57
																						// connection
																						// broken
																						// 메시지에
																						// connection
																						// 단어가
																						// 포함
						|| errmsg.indexOf("broken") != -1
						|| errmsg.indexOf("socket") != -1) {
					connect_exception = true;
				}
			}
		} finally {
			if (schelper != null) {
				try {
					schelper.close();
				} catch (Exception e) {
				}
			}
			if (agent != null) {
				if (connect_exception) {
					agent.disconnect(true);
				} else {
					agent.disconnect();
				}
			}
		}
		return ret;
	}

	/**
	 * Returns an empty array when no schedule server or task manager exists, or when the lookup
	 * throws.
	 */
	public ScheduleStatus[] getScheduleStatuses(String scid) {
		ScheduleStatus[] ret = new ScheduleStatus[0];
		try {
			RDScheduleMan scman = AgentProcess.getScheduleServer();
			if (scman != null && scman.getTaskManager() != null) {
				RunTimeTaskManager taskman = scman.getTaskManager();
				ret = taskman.getTaskes(scid);
			}
		} catch (Exception e) {
			errLogger.log(this.getClass().getName(), "getScheduleStatuses", e,
					0);
		}
		return ret;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Server Control Start
	public String exeServerPause() throws Exception {
		// Stops scheduling and returns the static server status. If that throws, the error is
		// logged under the name getScheduleStatuses and null is returned.
		String ret = null;
		try {
			RDScheduleMan scman = AgentProcess.getScheduleServer();
			if (scman != null) {
				scman.stopSchedule();
				ret = RDScheduleMan.getServerStatus();
			} else {
				ret = "Not Running Scheduler";
			}
		} catch (Exception e) {
			errLogger.log(this.getClass().getName(), "getScheduleStatuses", e,
					0);
		}
		return ret;
	}

	public String exeServerRestart() throws Exception {
		// Unlike the pause, exceptions from startSchedule propagate to the caller.
		String ret = null;
		RDScheduleMan scman = AgentProcess.getScheduleServer();
		if (scman != null) {
			scman.startSchedule();
			ret = RDScheduleMan.getServerStatus();
		} else {
			ret = "Not Running Scheduler";
		}
		return ret;
	}

	public String getServerStatus() throws Exception {
		String ret = null;
		RDScheduleMan scman = AgentProcess.getScheduleServer();
		if (scman != null) {
			ret = RDScheduleMan.getServerStatus();
		} else {
			ret = "Not Running Scheduler";
		}
		return ret;
	}

	// Server Control End
	// ////////////////////////////////////////////////////////////////////////////////

	public DefaultMutableTreeNode getCompleteFileNodes(String sessionUser)
			throws Exception {
		// Resets the static counter so getList folds the root directory's entries into the root
		// node. Example: webpath /w, ocxhtmpath out and user u give the directory /w/out/u.
		count = 0;
		String filepath = webpath + "/" + ocxhtmpath + "/" + sessionUser;
		File rootdir = new File(filepath);
		root = new DefaultMutableTreeNode(new ScheduleCompleteFile("(" + filepath
				+ ")", "root", "", "", true), true);
		getList(root, rootdir.getAbsoluteFile());
		return root;
	}

	public void getList(DefaultMutableTreeNode node, File f) {
		String date = "";
		String dirPath = "";
		try {
			date = formatDate(new Date(f.lastModified()));
			// On IOException the date and path keep their values so far and the walk continues
			// with them.
			dirPath = f.getParentFile().getCanonicalPath().toString();
			dirPath = RDUtil.replace(dirPath, "\\", "/");
		} catch (IOException e) {
		}
		if (!f.isDirectory()) {
			if (f.getName().endsWith("html")) {
				dirPath = dirPath.substring(dirPath.indexOf(ocxhtmpath));
				String downUrl = "http://" + serverip + "/" + dirPath + "/"
						+ f.getName();
				((ScheduleCompleteFile) node.getUserObject())
						.addFile(new ScheduleCompleteFile(f.getName(), dirPath,
								downUrl, date, false));
			}
		} else {
			if (count == 0) { // 초기 1회 처리만 수행
				count++;
				File[] fList = f.listFiles();
				for (int i = 0; i < fList.length; i++)
					getList(node, fList[i]);
			} else {
				DefaultMutableTreeNode direcoryNode = new DefaultMutableTreeNode(
						new ScheduleCompleteFile(f.getName(), dirPath, f
								.getName(), date, true));
				node.add(direcoryNode);
				File[] fList = f.listFiles();
				for (int i = 0; i < fList.length; i++)
					getList(direcoryNode, fList[i]);
			}
		}
	}

	// --------------------------------------------------------------------------------------------
	// 화일 삭제하기( File=다른형태 )
	// --------------------------------------------------------------------------------------------
	public SyncResult deleteFile(String[] list) throws Exception {
		// Skips names containing a ".." segment, then deletes the HTML under webpath and its
		// derived files in the data path. Example: with webpath /w, ocxhtmpath out and datapath
		// data, out/u/rep_3.html removes /w/out/u/rep_3.html, /w/data/u/rep_3.txt and
		// /w/data/u/rep.mrd, .mrr and .mrq. The caller's array entries are overwritten in place.
		SyncResult ret = new SyncResult(false);
		try {
			File tmpFile = null;
			for (int i = 0; i < list.length; i++) {
				if (hasParentSegment(list[i]))
					continue;
				list[i] = webpath + "/" + list[i];
				tmpFile = new File(list[i]);
				tmpFile.delete(); // html

				list[i] = RDUtil.replace(list[i], ocxhtmpath, datapath);
				list[i] = RDUtil.replace(list[i], ".html", ".txt");
				tmpFile = new File(list[i]);
				tmpFile.delete(); // *.txt

				list[i] = RDUtil.replace(list[i], ".txt", ".mrd");
				// The report name is the part before the last underscore, so rep_3 maps back to
				// rep.mrd.
				int inx = list[i].lastIndexOf("_");
				if (inx != -1) {
					list[i] = list[i].substring(0, inx) + ".mrd";
				}
				tmpFile = new File(list[i]);
				tmpFile.delete(); // *.mrd 지우기

				list[i] = RDUtil.replace(list[i], ".mrd", ".mrr");
				tmpFile = new File(list[i]);
				tmpFile.delete(); // *.mrr 지우기

				list[i] = RDUtil.replace(list[i], ".mrr", ".mrq");
				tmpFile = new File(list[i]);
				tmpFile.delete(); // *.mrq 지우기
			}// for
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is true even if a delete failed or an exception was caught, because delete
		// results are not checked.
		ret = new SyncResult(true);
		return ret;
	}

	// --------------------------------------------------------------------------------------------
	// 일괄 메일발송( email )
	// --------------------------------------------------------------------------------------------
	BufferedReader getBufferedReader(String targetFile) throws Exception {
		// If URLData says the target is a network file, it is downloaded in usercharset into a
		// temp file and read from there; otherwise the target is opened as a local path. If the
		// temp file cannot be created, the download is written to the target path itself.
		BufferedReader breader = null;
		File tempf = null;
		String resultpath = targetFile;

		URLData url = new URLData();
		if (url.isDownloadfile(targetFile)) { // 네트워크 상의 화일인지 여부 판별
			try {
				tempf = File.createTempFile("rdsc", ".tmp");
			} catch (Throwable e) {
			}
			if (tempf != null) {
				resultpath = tempf.getAbsolutePath();
			}

			url.setCharSet(usercharset);
			url.get(targetFile, resultpath); // 화일 다운로드
		}

		final File delf = tempf;
		try {
			// Closing the reader also deletes the temp download, so whoever closes it
			// (BatchSendMail.run) owns the cleanup.
			breader = new BufferedReader(new FileReader(new File(resultpath))) {
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						if (delf != null)
							delf.delete();
					}
				}
			};
		} catch (Exception ex) {
			if (logger != null) {
				logger.log(ex, "batch job sendmail - " + ex.toString());
			}
			// If opening fails, the temp file is removed here, because no reader exists whose
			// close could remove it.
			if (delf != null)
				delf.delete();
			throw ex;
		}
		return breader;

	}

	/**
	 * Being synchronized makes the running check and the replacement of threadSendMail atomic
	 * between callers. The first call takes the mailer status manager from the master manager,
	 * creating and registering one if it is absent; later calls call resetHandlers on it before
	 * the new job adds its own.
	 */
	public synchronized void executeBatchSendMail(final String targetFile,
			final String subject) throws Exception {
		if (threadSendMail != null && threadSendMail.isRunning()) {
			throw new Exception(
					"Other job is already in progress. Please cancel first, or try again after its completion!");
		}

		if (mailermanager == null) {
			mailermanager = (MailerStatusManagerImpl) AgentProcess
					.getMasterBase().getMasterManager()
					.getMailerStatusManager();
			if (mailermanager == null) {
				mailermanager = new MailerStatusManagerImpl();
				AgentProcess.getMasterBase().getMasterManager()
						.setMailerStatusManager(mailermanager);
			}
		} else {
			mailermanager.resetHandlers();
		}

		String tmpocxhtmurl = "http://" + serverip + "/"
				+ webcontextpath + "/" + ocxhtmpath;
		// If opening the input throws, the method exits before threadSendMail is replaced and
		// before any thread is started.
		BufferedReader breader = getBufferedReader(targetFile);
		String dnsname = RdPropertyManager.getInstance().getProperty(
				"mailer.dns", "").trim();
		threadSendMail = new BatchSendMail(breader, tmpocxhtmurl, subject,
				dnsname);

		new Thread(threadSendMail, "RDServer Batch Job SendMail").start();
	}

	/**
	 * Exceptions from executeBatchSendMail, such as a job already running, reach the caller.
	 */
	public String batchSendMailStart(String targetPath, String title)
			throws Exception {
		executeBatchSendMail(targetPath, title);
		return "SendMail Batch Job Starting...(" + targetPath + ")";
	}

	/**
	 * Only sets the abort flag, which the job checks before each record, then clears the field so
	 * a new job can be started at once, even while the old thread finishes its current mail.
	 */
	public String batchSendMailStop() throws Exception {
		String retmsg = "";

		if (threadSendMail != null) {
			threadSendMail.stop();
			retmsg = "SendMail Batch Job Cancel...OK";
			threadSendMail = null;
		} else {
			retmsg = "SendMail Batch Job Cancel... -"
					+ Message.get(
							"ScheduleManagerImpl.batchSendMailStart");
		}
		return retmsg;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Schedule Control Start

	public java.lang.String scheduleTaskStop(String scid, String taskid)
			throws java.lang.Exception {
		// Returns null when no schedule server or task manager exists.
		String result = null;
		RDScheduleMan scman = AgentProcess.getScheduleServer();
		if (scman != null && scman.getTaskManager() != null) {
			RunTimeTaskManager taskman = scman.getTaskManager();
			result = taskman.abortTask(scid, taskid);
		}
		return result;
	}

	public java.lang.String scheduleStop(String scid)
			throws java.lang.Exception {
		// Aborts every task of the schedule through the task manager; returns null when there is
		// no server or task manager.
		String result = null;
		RDScheduleMan scman = AgentProcess.getScheduleServer();
		if (scman != null && scman.getTaskManager() != null) {
			RunTimeTaskManager taskman = scman.getTaskManager();
			result = taskman.abortSchdule(scid);
		}
		return result;
	}

	// Schedule Control End
	// ////////////////////////////////////////////////////////////////////////////////
	class BatchSendMail implements Runnable {
		/**
		 * Shadows the outer logger with the schedule log fetched at construction.
		 */
		RdFileLogger logger = null;
		BufferedReader breader;
		/**
		 * The abort flag doubles as the running flag: isRunning is true from construction until
		 * stop is called or run ends. volatile makes a stop from another thread visible to the
		 * loop.
		 */
		volatile boolean batchSendMailAbort = false;
		String tmpocxhtmurl;
		String msubject;
		String dnsname;

		public BatchSendMail(BufferedReader breader, String tmpocxhtmurl,
				String msubject, String dnsname) {
			this.breader = breader;
			this.tmpocxhtmurl = tmpocxhtmurl;
			this.msubject = msubject;
			this.dnsname = dnsname;
			logger = RdLogManager.getInstance().getScheduleLog();
		}

		public void stop() {
			batchSendMailAbort = true;
		}

		public boolean isRunning() {
			return !batchSendMailAbort;
		}

		/**
		 * Registers fresh exception and success handlers, then reads records of the form
		 * path,addr[;addr...]. Each record is split at its first comma, backslashes in the path
		 * become slashes, and the path is appended to the base URL. Example: u\rep.html,a;b sends
		 * base/u/rep.html to a and b. Records without a comma go to the exception handler as
		 * format errors.
		 */
		public void run() {
			if (breader != null) {
				int i = 0;
				if (logger != null) {
					logger.log("SendMail Batch Job Starting...");
				}

				RDBatchMailerExceptionHandler mailExceptionHandler = new RDBatchMailerExceptionHandler();
				RDBatchMailerSuccessHandler successHandler = new RDBatchMailerSuccessHandler();

				mailermanager.addMailerExceptionHandler(mailExceptionHandler);
				mailermanager.addMailerSuccessHandler(successHandler);

				try {
					// 여기서 ' (콤마)를 데이터를 구분하는 필드 구분자로 사용한다.
					// Format - <mrd 결과 경로>,<메일주소>[;<메일주소>...]

					String record;

					while ((record = breader.readLine()) != null) {

						if (batchSendMailAbort == false) {
							if (!record.equals("")) {

								int seperator_inx = record
										.indexOf(BATCH_SENDMAIL_FIELD_SEPERATOR);

								if (seperator_inx != -1) {
									String url = record.substring(0,
											seperator_inx);
									if (url != null)
										url = RDUtil.replace(url, "\\", "/");
									String urlcontent = tmpocxhtmurl + "/"
											+ url;
									String mailto = record
											.substring(seperator_inx + 1);

									String seqid = "batch job sendmail - id:"
											+ i + "_" + url;

									sendMail(mailExceptionHandler,
											successHandler, seqid, mailto,
											msubject, urlcontent);
								} else {
									String msg = Message.get(
											"RdScheduleTask_run_07")
											+ "batch job sendmail - id:"
											+ i
											+ "_"
											+ record
											+ "\nprotocal error - Data Formatting Error";

									if (debug)
										System.out.println(msg);
									if (logger != null) {
										logger.log(msg);
									}

									MailerException ex = new MailerException(
											"",
											"batch job sendmail - id:"
													+ i
													+ "_"
													+ record
													+ "\n protocal error - Data Formatting Error");

									ex.setExtraMessage(new String(""));

									mailExceptionHandler.doException(ex);
								}
							}
							// The counter rises for every record read, empty ones included, and
							// becomes part of each mail's id.
							i++;
						} else { // abort!
							String msg = "SendMail Batch Job Cancel..." + i;
							System.out.println(msg);
							if (logger != null) {
								logger.log(msg);
							}
							break;
						}
					}
					if (logger != null) {
						logger.log("SendMail Batch Job Ending..." + i);
					}
				} catch (Exception e) {
					if (logger != null) {
						logger.log(e, e.toString());
					}
				} finally {
					// Closing the reader also deletes any temp download made by getBufferedReader.
					if (breader != null)
						try {
							breader.close();
						} catch (Exception ex) {
							if (debug)
								ex.printStackTrace();
						}
				}
			}
			// Marks the job finished even when the reader was null, so executeBatchSendMail
			// accepts a new job.
			this.stop();
		}

		/**
		 * Builds one RdMail2 per record with the batch handlers and the record id, sends from
		 * adminemail, and uses the mail template when one is configured. Failures in either try
		 * block are logged and not rethrown, so one bad record does not stop the batch.
		 */
		void sendMail(final RDBatchMailerExceptionHandler mailExceptionHandler,
				final RDBatchMailerSuccessHandler successHandler,
				String sqid, String mailto, String subject, String urlcontent) {
			URLData url = new URLData();
			String tmpocxhtmurl = urlcontent;
			RdMail2 smail = null;
			try {
				smail = new RdMail2(dnsname, mailExceptionHandler,
						successHandler);
				smail.setExtraData(sqid);
				smail.setDomain(mailserverdomain);
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
				if (logger != null) {
					logger.log(e, e.toString());
				}
			}

			Vector to = new Vector();

			try {
				smail.setFrom(adminemail); // Mail을 보내는사람

				String tmp_mailto = mailto;
				// The address field may itself be a downloadable location, in which case its
				// fetched content supplies the address list.
				if (url.isDownloadfile(tmp_mailto)) {
					tmp_mailto = url.get(tmp_mailto);
				}
				// Splits addresses on semicolons and trims each one; StringTokenizer skips empty
				// tokens, so "a;;b " yields a and b.
				StringTokenizer st = new StringTokenizer(tmp_mailto, ";");
				while (st.hasMoreTokens())
					to.add(st.nextToken().trim());

				smail.setTo(to); // Mail 받아야하는사람
				smail.setSubject(subject); // 타이틀
				if (mailtemplate != null && !mailtemplate.equals(""))
					smail.setsendingFile(mailtemplate, tmpocxhtmurl, "TEXT"); // Mail에
																				// 첨부되는파일
				else
					smail.setsendingFile(tmpocxhtmurl, "TEXT");
				smail.send(); // 메일발송!
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
				if (logger != null) {
					logger.log(tmpocxhtmurl
							+ Message.get("GenMrdData_sendMail_03")
							+ e.toString());
				}
			}

		}
	}

}

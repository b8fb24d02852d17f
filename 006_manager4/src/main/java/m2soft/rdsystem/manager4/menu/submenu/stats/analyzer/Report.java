package m2soft.rdsystem.manager4.menu.submenu.stats.analyzer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds one log entry with every field kept as the raw log string; getTime and getPrintCopies
 * parse the stored text on each call.
 */
public class Report
{
	/**
	 * The "a" field expects an English AM/PM marker, so the formatter below is built with
	 * Locale.ENGLISH.
	 */
	private String dateFormat = "yyyy-MM-dd a HH:mm:ss"; //date format
	/**
	 * SimpleDateFormat is not thread-safe; each Report owns its instance, so do not share it
	 * across threads.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat(dateFormat, Locale.ENGLISH); //simple date format
	
	private String rdID = null; //RD ID
	private String loginID = null; //Login ID
	private String rdFile = null; //RD File Name
	private String action = null; //Action
	private String time = null; //Time
	private String comName = null; //Computer Name
	private String printerName = null; //Printer Name
	private String printCopies = null; //Print Copies
	private String exportFileName = null; //Export File Name
	private String rdParam = null; //RD Parameter
	private String query = null; //Query
	
	/**
	 * 레포트 정보로 레포트를 구성합니다. 
	 * 
	 * @param rdID
	 * @param loginID
	 * @param rdFile
	 * @param action
	 * @param time
	 * @param comName
	 * @param printerName
	 * @param printCopies
	 * @param exportFileName
	 * @param rdParam
	 * @param query
	 */
	public Report(String rdID, String loginID, String rdFile, String action, String time, 
				  String comName, String printerName, String printCopies, 
				  String exportFileName, String rdParam, String query)
	{
		this.rdID = rdID;
		this.loginID = loginID;
		this.rdFile = rdFile;
		this.action = action;
		this.time = time;
		this.comName = comName;
		this.printerName = printerName;
		this.printCopies = printCopies;
		this.exportFileName = exportFileName;
		this.rdParam = rdParam;
		this.query = query;
	}

	/**
	 * RD ID를 반환합니다. 
	 * 
	 * @return RD ID
	 */
	public String getRdID()
	{
		return rdID;
	}

	/**
	 * Action 을 반환합니다. 
	 * 
	 * @return Action
	 */
	public String getAction()
	{
		return action;
	}

	/**
	 * Action 을 설정합니다. 
	 * 
	 * @param action Action
	 */
	public void setAction(String action)
	{
		this.action = action;
	}

	/**
	 * Computer Name 을 반환합니다. 
	 * 
	 * @return Computer Name
	 */
	public String getComName()
	{
		return comName;
	}

	/**
	 * Computer Name 을 설정합니다. 
	 * 
	 * @param comName Computer Name
	 */
	public void setComName(String comName)
	{
		this.comName = comName;
	}

	/**
	 * Export File Name을 반환합니다. 
	 * 
	 * @return Export File Name
	 */
	public String getExportFileName()
	{
		return exportFileName;
	}

	/**
	 * Export File Name을 설정합니다. 
	 * 
	 * @param exportFileName Export File Name
	 */
	public void setExportFileName(String exportFileName)
	{
		this.exportFileName = exportFileName;
	}

	/**
	 * Login ID를 반환합니다. 
	 * 
	 * @return Login ID
	 */
	public String getLoginID()
	{
		return loginID;
	}

	/**
	 * Login ID를 설정합니다. 
	 * 
	 * @param loginID Login ID
	 */
	public void setLoginID(String loginID)
	{
		this.loginID = loginID;
	}

	/**
	 * 프린터 이름을 반환합니다. 
	 * 
	 * @return 프린터 이름
	 */
	public String getPrinterName()
	{
		return printerName;
	}

	/**
	 * 프린터 이름을 설정합니다. 
	 * 
	 * @param printerName 프린터 이름
	 */
	public void setPrinterName(String printerName)
	{
		this.printerName = printerName;
	}

	/**
	 * 쿼리를 반환합니다. 
	 * 
	 * @return 쿼리
	 */
	public String getQuery()
	{
		return query;
	}

	/**
	 * 쿼리를 설정합니다. 
	 * 
	 * @param query 쿼리
	 */
	public void setQuery(String query)
	{
		this.query = query;
	}

	/**
	 * RD모드 파일 이름을 반환합니다. 
	 * 
	 * @return RD모드 파일 이름
	 */
	public String getRdFile()
	{
		return rdFile;
	}

	/**
	 * RD모드 파일 이름을 설정합니다. 
	 * 
	 * @param rdFile RD모드 파일 이름
	 */
	public void setRdFile(String rdFile)
	{
		this.rdFile = rdFile;
	}

	/**
	 * RD 파라미터 파일 이름을 반환합니다. 
	 * 
	 * @return RD 파라미터 파일 이름
	 */
	public String getRdParam()
	{
		return rdParam;
	}

	/**
	 * RD 파라미터 파일 이름을 설정합니다. 
	 * 
	 * @param rdParam RD 파라미터 파일 이름 
	 */
	public void setRdParam(String rdParam)
	{
		this.rdParam = rdParam;
	}

	/**
	 * 레포트 요청 시각을 반환합니다. 
	 * 
	 * @return 레포트 요청 시각
	 * @throws ParseException
	 *             파라미터의 파싱에 오류가 있을 시, 예외를 발생합니다(해당 문자열이 해당 포맷과 맞지 않을 시, 예외를 발생합니다)
	 */
	public Date getTime()
		throws ParseException
	{
		// Parses on every call; text that does not match dateFormat throws ParseException.
		return sf.parse(time);
	}

	/**
	 * 레포트 요청 시각을 설정합니다. 
	 * 
	 * @param time 레포트 요청 시각
	 */
	public void setTime(Date time)
	{
		// Stored through the same formatter so that getTime reads it back with the same pattern.
		this.time = sf.format(time);
	}

	/**
	 * 인쇄 카피 수를 반환합니다. 
	 * 
	 * @return 인쇄 카피 수
	 * @throws NumberFormatException
	 */
	public int getPrintCopies()
		throws NumberFormatException
	{
		// A non-numeric or null count throws NumberFormatException.
		return Integer.parseInt(printCopies);
	}

	/**
	 * 인쇄 카피 수를 설정합니다. 
	 * 
	 * @param printCopies 인쇄 카피 수
	 */
	public void setPrintCopies(int printCopies)
	{
		// Stored as a decimal string so getPrintCopies parses it back unchanged.
		this.printCopies = "" + printCopies;
	}
}

package m2soft.rdsystem.manager4.menu.submenu.stats.analyzer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * Counts reports per calendar day from the first to the last logged date; analyzedData has one row
 * per day and a single column.
 */
public class ReportAnalyzer extends StatisticalAnalyzer
{
	public boolean debug = false;
	
	private Date firstDate = null; //first date
	private Date lastDate = null; //last date
	private Calendar firstLogged = null; //first logged calendar
	private Calendar lastLogged = null; //last logged calendar 
	
	/**
	 * 보고서 통계 그래프를 만드는데 필요한 분석을 위한 레포트 분석기를 생성합니다. 
	 * @param selectedValue 선택된 조건
	 * @param data 로그 레포트 정보 배열
	 * @param loggedDates 레포트 요청 시간 정보 배열
	 */
	public ReportAnalyzer(String selectedValue, Properties[] data, Date[] loggedDates)
	{
		this.selectedValue = selectedValue;
		this.data = data;
		
		// loggedDates is read as ordered, earliest first; an empty array throws
		// ArrayIndexOutOfBoundsException, and null gives a one-day range of today.
		if (loggedDates != null)
		{
			this.firstDate = loggedDates[0];
			this.lastDate = loggedDates[loggedDates.length-1];
		}
		else
		{
			this.firstDate = new Date();
			this.lastDate = new Date();
		}
		
		// cases must exist before addCases, and initTimes must run before analyze because it sizes
		// analyzedData.
		cases = new ArrayList();
		initTimes();
		addCases();
	}

	public void initTimes()
	{
		firstLogged = Calendar.getInstance();
		firstLogged.setTime(firstDate);
		
		lastLogged = Calendar.getInstance();
		lastLogged.setTime(lastDate);
		
		// The +1 gives both end days a row: a same-day range gives 0 days and one row.
		analyzedData = new int[getDays(firstLogged, lastLogged)+1][1];
	}
	
	/**
	 * Every year counts its actual number of days. Example: day-of-year 360 of a 365-day year to
	 * day-of-year 5 of the next year gives 5 + (365-360) = 10.
	 */
	public int getDays(Calendar first, Calendar last)
	{
		int days = 0;
		
		if (first.get(Calendar.YEAR) != last.get(Calendar.YEAR)) 
		{
			days = 0;
			Calendar year = (Calendar) first.clone();
			year.set(Calendar.DAY_OF_YEAR, 1);
			for (int y = first.get(Calendar.YEAR) + 1; y < last.get(Calendar.YEAR); y++)
			{
				year.set(Calendar.YEAR, y);
				days += year.getActualMaximum(Calendar.DAY_OF_YEAR);
			}
			days += last.get(Calendar.DAY_OF_YEAR);
			days += first.getActualMaximum(Calendar.DAY_OF_YEAR) - first.get(Calendar.DAY_OF_YEAR);
		}
		else
		{
			days = last.get(Calendar.DAY_OF_YEAR) - first.get(Calendar.DAY_OF_YEAR);
		}
		
		return days;
	}

	/**
	 * 분석기에 전달된 로그 데이터를 분석합니다. 
	 */
	public void analyze()
	{
		Report report = null;
		int days = 0;
		Calendar time = Calendar.getInstance();
		
		try
		{
			for (int i = 0; i < cases.size(); i++)	
			{
				report = (Report) cases.get(i);
				time.setTime(report.getTime());
					
				// Each report time must fall between firstLogged and lastLogged, or the index
				// leaves the array.
				days = getDays(firstLogged, time);
				analyzedData[days][0]++;
			}
			
			if (debug)
				printAnalyzedData();
		}
		catch (ParseException pe)
		{
			// A parse failure stops counting the remaining reports, but statistics are still
			// computed from what was counted.
			pe.printStackTrace();
		}
		
		analyzeStatisticalData();
	}

	/**
	 * 사용자가 선택한 최초 로그 시간을 반환합니다. 
	 * 
	 * @return 사용자가 선택한 최초 로그 시간
	 */
	public Calendar getFirstLogged()
	{
		return firstLogged;
	}

	/**
	 * 로그 의 최초 시간을 설정합니다. 
	 * 
	 * @param firstLogged 로그 의 최초 시간
	 */
	public void setFirstLogged(Calendar firstLogged)
	{
		this.firstLogged = firstLogged;
	}

	/**
	 * 사용자가 선택한 최종 로그 시간을 반환합니다. 
	 * 
	 * @return 사용자가 선택한 최종 로그 시간
	 */
	public Calendar getLastLogged()
	{
		return lastLogged;
	}

	/**
	 * 로그 의 마지막 시간을 설정합니다. 
	 * 
	 * @param lastLogged 로그 의 마지막 시간
	 */
	public void setLastLogged(Calendar lastLogged)
	{
		this.lastLogged = lastLogged;
	}
}

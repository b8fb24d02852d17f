package m2soft.rdsystem.manager4.menu.submenu.stats.analyzer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;

/**
 * Counts reports by time of day: 24 hour rows, each split into analyzingTimeInterval-minute
 * buckets.
 */
public class UserAnalyzer extends StatisticalAnalyzer
{
	public boolean debug = false;
	/**
	 * 로그 의 시간 단계 (Minute 단위, 예: 10분 단위는 0분, 10분, 20분, 30분, 40분, 50분과 같은 시간단계로 되어 있습니다. )
	 */
	private int analyzingTimeInterval = 10;

	/**
	 * 비지니스를 수행하는 사용자 패턴을 분석하는 사용자 분석기를 생성합니다. 
	 * 
	 * @param selectedValue 선택된 값
	 * @param values 로그 속성 배열
	 */
	public UserAnalyzer(String selectedValue, Properties[] values)
	{
		this(selectedValue, values, 10);
	}

	/**
	 * 비지니스를 수행하는 사용자 패턴을 분석하는 사용자 분석기를 생성합니다. 
	 * 
	 * @param selectedValue 선택된 값
	 * @param values 로그 속성 배열
	 * @param analyzingTimeInterval 분석 시간 간격(분 단위)
	 */
	public UserAnalyzer(String selectedValue, Properties[] values, int analyzingTimeInterval)
	{
		this.selectedValue = selectedValue;
		this.analyzingTimeInterval = analyzingTimeInterval;
		this.data = values;
		// The interval must be between 1 and 60 and should divide 60: 0 throws
		// ArithmeticException, and 7 gives 8 columns while minute 56 maps to column 8.
		analyzedData = new int[24][60/analyzingTimeInterval];
		cases = new ArrayList();
		addCases();
	}
	
	/**
	 * 로그 데이터를 시간대별로 분석합니다. 
	 */
	public void analyze()
	{
		Report report = null;
		int hr = 0;
		int min = 0;
		Calendar time = Calendar.getInstance();
		
		try
		{
			for (int i = 0; i < cases.size(); i++)	
			{
				report = (Report) cases.get(i);
				time.setTime(report.getTime());
					
				hr = time.get(Calendar.HOUR_OF_DAY);
				min = time.get(Calendar.MINUTE);
				
				// Example: 14:37 with a 10-minute interval increments cell [14][3].
				analyzedData[hr][min/analyzingTimeInterval]++;
			}
			
			if (debug)
				printAnalyzedData();
		}
		catch (ParseException pe)
		{
			pe.printStackTrace();
		}
		
		analyzeStatisticalData();
	} 
}

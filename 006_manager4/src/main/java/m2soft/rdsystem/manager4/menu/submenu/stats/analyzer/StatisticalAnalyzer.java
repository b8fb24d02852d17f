package m2soft.rdsystem.manager4.menu.submenu.stats.analyzer;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Base for the analyzers: a subclass fills data, cases and analyzedData, then
 * analyzeStatisticalData derives total, average, minimum and maximum over every cell.
 */
public abstract class StatisticalAnalyzer
{
	public boolean debug = false;
	
	Properties[] data = null; //log data
	ArrayList cases = null; //log data cases
	String selectedValue = null; //selected value
	
	int analyzedData[][] = null; //analyzed data
	
	int total = 0; 	//total value of analyzed value
	double average = 0; //average 
	int minimum = 0; //min value
	int maximum = 0; //max value
	
	/**
	 * 속성 배열에서 엔트리를 추출하고 이를 로그로 추가하는 메소드 입니다. 
	 */
	public void addCases()
	{
		// data must be non-null and cases already created; each Properties becomes one Report, in
		// array order.
		for (int i = 0; i < data.length; i++)
		{
			Properties prop = data[i];
			addCase(prop);
		}
	}
	
	
	/**
	 * 사례를 추가합니다. 
	 * 
	 * @param data 데이터 속성
	 */
	public void addCase(Properties data)
	{
		// Keys are case-sensitive and a missing key gives a null field; Time and PrintCopies are
		// only checked when read.
		Report report = new Report(data.getProperty("RDID"), 
					            data.getProperty("LoginID"),
						         data.getProperty("RDFile"), 
							  data.getProperty("Action"), 
							    data.getProperty("Time"), 
						      data.getProperty("ComName"), 
						  data.getProperty("PrinterName"), 
						  data.getProperty("PrintCopies"), 
					     data.getProperty("ExportFileName"), 
						        data.getProperty("RDParam"), 
							     data.getProperty("Query"));
		
		cases.add(report);
	}
	
	/**
	 * 중복을 제외한 보고서 파일 이름 목록을 반환합니다. 
	 * @return 보고서 파일 이름 리스트
	 */
	public String[] getReportList()
	{
		ArrayList list = new ArrayList();
		
		Report report1 = null;
		Report report2 = null;
		
		boolean found = false;
		
		// Keeps the first report for each RD file name, in first-seen order; a null file name
		// throws NullPointerException once it is compared.
		for (int i = 0; i < cases.size(); i++)
		{
			report1 = (Report) cases.get(i);
			
			found = false;
			for (int j = 0; j < list.size(); j++)
			{
				report2 = (Report) list.get(j);
				
				if (report1.getRdFile().equals(report2.getRdFile()))
				{
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				list.add(report1);
			}
		}
		
		String[] resultSet = new String[list.size()];
		
		Report report = null;
		for (int i = 0; i < list.size(); i++)
		{
			report = (Report) list.get(i);
			resultSet[i] = report.getRdFile();
		}
		
		return resultSet;
	}
	
	/**
	 * 분석을 통해, 통계 값을 산출합니다. 
	 */
	public void analyzeStatisticalData()
	{
		total = 0;
		maximum = 0;
		// minimum starts from the first cell, not 0, so a grid with no empty cell reports its real
		// minimum; analyzedData needs at least one row.
		minimum = analyzedData[0][0];
		
		int value = 0;
		for (int i = 0; i < analyzedData.length; i++)
		{
			for (int j = 0; j < analyzedData[i].length; j++)
			{
				value = analyzedData[i][j];
				
				if (maximum < value)
					maximum = value;
				
				if (minimum > value)
					minimum = value;
				
				total += value;
			}
		}
		
		// Averages over every cell, empty ones included. Example: 24 rows by 6 columns with a
		// total of 72 gives 0.5.
		average = total*1.0 / (analyzedData.length * analyzedData[0].length*1.0);
	}
	
	/**
	 * 선택된 조건을 반환합니다. 
	 * 
	 * @return 선택된 조건
	 */
	public String getSelectedValue()
	{
		return selectedValue;
	}

	/**
	 * 선택된 조건을 설정합니다. 
	 * 
	 * @param selectedValue 선택된 조건
	 */
	public void setSelectedValue(String selectedValue)
	{
		this.selectedValue = selectedValue;
	}
	
	/**
	 * 분석된 데이터를 콘솔에 인쇄합니다. 
	 */
	public void printAnalyzedData()
	{
		System.out.println("===============<print>===============");
		System.out.println("Selected Value: " + selectedValue);
		for (int i = 0; i < analyzedData.length; i++)
		{
			System.out.println(i + " Hour");
			for (int j = 0; j < analyzedData[i].length; j++)
			{
				System.out.print("[" + analyzedData[i][j] + "]");
			}
			System.out.println();
		}
		System.out.println("===============<!print>===============");
	}

	/**
	 * 분석된 데이터를 반환합니다. 
	 * 
	 * @return 분석된 데이터
	 */
	public int[][] getAnalyzedData()
	{
		return analyzedData;
	}

	/**
	 * 평균 값을 반환합니다. 
	 * 
	 * @return 평균 값
	 */
	public double getAverage()
	{
		return average;
	}

	/**
	 * 평균 값을 설정합니다. 
	 * 
	 * @param average 평균 값
	 */
	public void setAverage(double average)
	{
		this.average = average;
	}

	/**
	 * 최대값을 반환합니다. 
	 * 
	 * @return 최대값
	 */
	public int getMaximum()
	{
		return maximum;
	}

	/**
	 * 최대값을 설정합니다. 
	 * 
	 * @param maximum 최대값
	 */
	public void setMaximum(int maximum)
	{
		this.maximum = maximum;
	}

	/**
	 * 최소 값을 반환합니다. 
	 * 
	 * @return 최소 값
	 */
	public int getMinimum()
	{
		return minimum;
	}

	/**
	 * 최저 값을 설정합니다. 
	 * 
	 * @param minimum 최소 값
	 */
	public void setMinimum(int minimum)
	{
		this.minimum = minimum;
	}

	/**
	 * 총 값을 반환합니다. 
	 * 
	 * @return 총 값
	 */
	public int getTotal()
	{
		return total;
	}

	/**
	 * 총 값을 설정합니다. 
	 * 
	 * @param total 총 값
	 */
	public void setTotal(int total)
	{
		this.total = total;
	}
}

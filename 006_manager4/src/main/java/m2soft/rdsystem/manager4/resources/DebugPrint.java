/*
 * Writes timestamped debug lines to standard output. print builds a prefix with getCurTimeStr,
 * which adds the local time and the fixed name, then hands the whole line to println, the one
 * method that writes to the shared stream. getOnlyCurTimeStr gives the same bracketed time without
 * the name, for callers that want only the time.
 */
package m2soft.rdsystem.manager4.resources;

import java.io.PrintStream;
import java.util.Calendar;

public class DebugPrint
{
	static String name = "RDServer manager";
	/**
	 * All output goes through this stream, so reassigning it redirects every print and println
	 * call.
	 */
	static PrintStream out = System.out;

	public DebugPrint() 
	{
		super();
	}

	/**
	 * 
	 * @param msg
	 */
	public static void print(String msg)
	{
		println(getCurTimeStr()+" "+msg);
	}

	/**
	 * 
	 * @param intData
	 */
	public static void print(int intData)
	{
		println(getCurTimeStr()+" "+intData);
	}

	/**
	 * 
	 * @param msg
	 */
	public static void println(String msg)
	{
		out.println(msg);
	}

	/**
	 * 
	 * @return String
	 */
	public static String getCurTimeStr()
	{
		Calendar rightNow = Calendar.getInstance();
		StringBuffer datebuf = new StringBuffer();

		datebuf.append("[");
		datebuf.append(rightNow.get(Calendar.YEAR));
		datebuf.append("-");
		// Calendar.MONTH counts from zero, so one is added; no field is zero-padded, so minute 7
		// appears as 7 rather than 07.
		datebuf.append(rightNow.get(Calendar.MONTH) + 1);
		datebuf.append("-");
		datebuf.append(rightNow.get(Calendar.DAY_OF_MONTH));
		// AM_PM is 1 in the afternoon, and HOUR below is the 12-hour value from 0 to 11, so the AM
		// or PM word is needed to tell the two halves apart.
		if (rightNow.get(Calendar.AM_PM) == 1) 
			datebuf.append(" PM ");
		else 
			datebuf.append(" AM ");
		datebuf.append(rightNow.get(Calendar.HOUR));
		datebuf.append(":");
		datebuf.append(rightNow.get(Calendar.MINUTE));
		datebuf.append(":");
		datebuf.append(rightNow.get(Calendar.SECOND));
		datebuf.append("] ");
		datebuf.append(name);
		datebuf.append(">> ");

		return datebuf.toString();
	}

	/**
	 * 
	 * @return String
	 */
	public static String getOnlyCurTimeStr()
	{
		Calendar rightNow = Calendar.getInstance();
		StringBuffer datebuf = new StringBuffer();

		datebuf.append("[");
		datebuf.append(rightNow.get(Calendar.YEAR));
		datebuf.append("-");
		datebuf.append(rightNow.get(Calendar.MONTH) + 1);
		datebuf.append("-");
		datebuf.append(rightNow.get(Calendar.DAY_OF_MONTH));
		if (rightNow.get(Calendar.AM_PM) == 1) 
			datebuf.append(" PM ");
		else 
			datebuf.append(" AM ");
		datebuf.append(rightNow.get(Calendar.HOUR));
		datebuf.append(":");
		datebuf.append(rightNow.get(Calendar.MINUTE));
		datebuf.append(":");
		datebuf.append(rightNow.get(Calendar.SECOND));
		datebuf.append("] ");

		return datebuf.toString();
	}
} // End of class DebugPrint

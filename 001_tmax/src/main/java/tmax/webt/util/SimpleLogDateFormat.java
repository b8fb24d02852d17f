/*
 * Formats a Date as a local timestamp with plain day arithmetic instead of a Calendar. format adds
 * the default zone's raw offset, and getCalendarDate splits the result into whole days and
 * milliseconds of day. It then shifts the day count to a fixed date, where 0001-01-01 of the
 * proleptic Gregorian calendar is day 1, and getCalendarDateFromFixedDate derives year, month and
 * day for CalendarDate to render. Months are 0-based inside these helpers and 1-based in the
 * returned CalendarDate.
 */
package tmax.webt.util;

import java.util.Date;
import java.util.TimeZone;

public class SimpleLogDateFormat
{
    final static int MILLISECONDS_IN_DAY = 86400000;

    /**
     * Raw offset read once at class load, so daylight saving is never applied.
     */
    static int tz = TimeZone.getDefault().getRawOffset();
    String form = "yyy.MM.dd HH:mm:ss";

    public SimpleLogDateFormat(){}

    public SimpleLogDateFormat(String pattern){
	form = pattern;
    }

    public String format(Date date){
        return (getCalendarDate(date.getTime() + tz)).getLogTime(form);
    }

    public static CalendarDate getCalendarDate(long times)
    {
	long days = times / MILLISECONDS_IN_DAY;
	int hours = (int) (times % MILLISECONDS_IN_DAY);
	// Java's % keeps the sign of a negative instant; -1 ms becomes 86,399,999 ms on day -1, which
	// is 1969-12-31.
	if (hours<0){
	    hours = MILLISECONDS_IN_DAY + hours;
	    days--;
	}

	// 719163 is the fixed date of 1970-01-01, turning days since the epoch into fixed dates.
	CalendarDate ret = getCalendarDateFromFixedDate(days+719163);
	ret.setTimeOfDay(hours);
	return ret;
    }

    /**
     * (367*m0-362)/12 counts the days before the month as if February had 30 days, and later
     * months then lose 2, or 1 in a leap year. For March (month 2) this gives 61, less 1 in 2024,
     * so 60 days come before March 1.
     */
    public static final long getFixedDate(int year, int month, int date)
    {
	int y0 = year - 1;
	int m0 = month + 1;

	long fixed_date;
	if( y0 >= 0 ){
	    fixed_date =
		365L*y0
		+ y0/4 - y0/100 + y0/400
		+ (367*m0-362)/12
		+ date;
	}else{
	    fixed_date =
		365L*y0
		+ floorDivide(y0, 4)
		- floorDivide(y0, 100)
		+ floorDivide(y0, 400)
		+ floorDivide((367*m0-362), 12)
		+ date;
	}

	if (m0 > 2) fixed_date -= isLeapYear(year) ? 1 : 2;
	return fixed_date;
    }

    public static CalendarDate getCalendarDateFromFixedDate(long fixed_date)
    {
	final int m = 2;
	int year = getYear(fixed_date);
	int dayOfYear = (int)(fixed_date - getFixedDate(year, 0, 1));
	int correction;
	long priorDay = getFixedDate(year, m, 1);
	// Corrects the month formula for the short February: 0 before March, 1 after it in a leap
	// year, 2 otherwise. For 2024-03-01, dayOfYear 60 gives (12*61+373)/367 - 1 = 2, which is
	// March.
	if (fixed_date < priorDay) {
	    correction = 0;
	} else if (fixed_date >= priorDay && isLeapYear(year)) {
	    correction = 1;
	} else {
	    correction = 2;
	}
	int month = floorDivide(12 * (dayOfYear + correction) + 373, 367) - 1;
	int dayOfMonth = (int)(fixed_date - getFixedDate(year, month, 1) + 1);
	return new CalendarDate(year, month+1, dayOfMonth);
    }

    /**
     * Counts whole 400-, 100-, 4- and 1-year cycles before the date, and the year is one more. On
     * the last day of a 4-year or 400-year cycle, n1 or n100 reaches 4 and the count already
     * equals the year.
     */
    private static final int getYear(long fixedDate){
	int n400;
	int n100;
	int n4;
	int n1;
	int n0;
	if (fixedDate >= 0) {
	    long d0 = fixedDate - 1;
	    n400 = (int)(d0 / 146097);
	    int d1 = (int)(d0 % 146097);
	    n100 = d1 / 36524;
	    int d2 = d1 % 36524;
	    n4 = d2 / 1461;
	    int d3 = d2 % 1461;
	    n1 = d3 / 365;
	    n0 = (d3 % 365) + 1;
	} else {
	    long d0 = fixedDate - 1;
	    n400 = (int)floorDivide(d0, 146097);
	    int d1 = (int)mod(d0, 146097);
	    n100 = floorDivide(d1, 36524);
	    int d2 = mod(d1, 36524);
	    n4 = floorDivide(d2, 1461);
	    int d3 = mod(d2, 1461);
	    n1 = floorDivide(d3, 365);
	    n0 = mod(d3, 365) + 1;
	}

	int year = 400*n400 + 100*n100 + 4*n4 + n1;
	if (n100 != 4
	    && n1 != 4) {
	    year++;
	}
	return year;
    }

    public final static boolean isLeapYear(int year)
    {
	if (year >= 0) {
	    return (year % 4) == 0 && ((year % 100) != 0 || (year % 400) == 0);
	} else {
	    return mod(year, 4) == 0 && (mod(year, 100) != 0 || mod(year, 400) == 0);
	}
    }

    /**
     * Rounds toward negative infinity: floorDivide(-1, 4) is -1, so mod(-1, 4) is 3.
     */
    private final static long floorDivide(long n, long d) {
	return (n >= 0) ? (n / d) : (n + 1) / d - 1;
    }

    private final static int floorDivide(int n, int d) {
	return (n >= 0) ? (n / d) : (n + 1) / d - 1;
    }

    private final static long mod(long x, long y) {
	return x - y * floorDivide(x, y);
    }

    private final static int mod(int x, int y) {
	return x - y * floorDivide(x, y);
    }
}

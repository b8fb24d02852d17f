/*
 * Holds a date plus a millisecond time of day and renders them as text against a letter pattern.
 * getLogTime splits the time of day into hour, minute, second and millisecond, then walks the
 * pattern collecting runs of the letters y, M, d, H, h, m, s and S. Each run goes to sprintf,
 * which prints the chosen field left-padded with zeros to the run length. setTimeOfDay must come
 * before getLogTime, or every time field prints as zero.
 */
package tmax.webt.util;

class CalendarDate
{
    private int year, month, mday;
    private int hour, minute, second, millisecond;
    private int times;

    public CalendarDate(){
    }

    public CalendarDate(int Year, int Month, int Day)
    {
	year = Year;
	month = Month;
	mday = Day;
    }

    public int getYear(){
	return year;
    }

    public int getMonth(){
	return month;
    }

    public int getDate(){
	return mday;
    }

    public void setTimeOfDay(int tod){
	times = tod;
    }

    public String getLogTime(String pattern) {
        // Example: 3,723,456 ms gives hour 1 with 123,456 left, minute 2 with 3,456 left, then
        // second 3 and millisecond 456.
        hour = times / (60*60*1000);
        millisecond = times % (60*60*1000);
        minute = millisecond / (60*1000);
        millisecond = millisecond % (60*1000);
        second = 0;
        if (millisecond != 0) {
            second = millisecond / 1000;
            millisecond = millisecond % 1000;
        }

        char basechar = 0x20;
        int bcount = 0;
        StringBuffer b = new StringBuffer();

        for (int i=0; i < pattern.length(); i++) {
            char tmpc = pattern.charAt(i);
            switch (tmpc) {
                case 'y':
                case 'M':
                case 'm':
                case 's':
                case 'S':
                case 'H':
                case 'h':
                case 'd':

                    basechar = tmpc;
                    bcount ++;
                    break;
                // Any other character closes the open run: the run is printed, the character is
                // copied as is, and the counters reset. A run counts every pattern letter since
                // the last reset, and its last letter picks the field.
                default:
                    String tmps = sprintf(basechar, bcount);
                    b.append(tmps);
                    b.append(tmpc);
                    basechar=0x20;
                    bcount=0;
                    break;
            }
        }
        // Flushes the run that ends the pattern, since runs are otherwise printed only when a
        // non-letter follows.
        b.append(sprintf(basechar, bcount));
	return b.toString();
    }

    private final String sprintf(char basechar, int bcount){

        StringBuffer digits=null;
        switch (basechar) {
            case 'y':
                digits = new StringBuffer(Integer.toString(year));
                break;
            case 'M':
                digits = new StringBuffer(Integer.toString(month));
                break;
            case 'm':
                digits = new StringBuffer(Integer.toString(minute));
                break;
            case 's':
                digits = new StringBuffer(Integer.toString(second));
                break;
            case 'S':
                digits = new StringBuffer(Integer.toString(millisecond));
                break;
            case 'h':
                // Converts to 12-hour form and falls through to print it: 13 becomes 1, while 0
                // and 12 stay as they are.
                if (hour > 12) {
                    hour -= 12;
                }
            case 'H':
                digits = new StringBuffer(Integer.toString(hour));
                break;
            case 'd':
                digits = new StringBuffer(Integer.toString(mday));
                break;
            default:
                digits = new StringBuffer();
        }

        // Pads with leading zeros up to bcount but never truncates, so year 2024 under "yyy"
        // prints all four digits.
        for(int i=digits.length(); i<bcount; i++){
            digits.insert(0, 0);
        }

        return digits.toString();
    }
}

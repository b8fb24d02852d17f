/*
 * Checks that getDays counts the days from the first calendar to the second across a year end,
 * including the leap day of 2024.
 */
package m2soft.rdsystem.manager4.menu.submenu.stats.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ReportAnalyzerTest {

	@Test
	void eachDayAcrossTheEndOfALeapYearGetsItsOwnRow() {
		Calendar first = new GregorianCalendar(2024, Calendar.DECEMBER, 30);
		Calendar last = new GregorianCalendar(2025, Calendar.JANUARY, 2);
		ReportAnalyzer analyzer = new ReportAnalyzer("", new Properties[0], new Date[] { first.getTime(), last.getTime() });
		assertEquals(1, analyzer.getDays(first, new GregorianCalendar(2024, Calendar.DECEMBER, 31)));
		assertEquals(2, analyzer.getDays(first, new GregorianCalendar(2025, Calendar.JANUARY, 1)));
		assertEquals(3, analyzer.getDays(first, last));
		// 30 December 2023 to 30 December 2024 is 366 days because it contains 29 February. Three
		// more days to 2 January 2025 give 369.
		assertEquals(369, analyzer.getDays(new GregorianCalendar(2023, Calendar.DECEMBER, 30), last));
	}
}

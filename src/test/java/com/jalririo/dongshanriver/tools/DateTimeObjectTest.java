/*
 * Plain JUnit tests of DateTimeObject, which holds a date and a time parsed from digit strings
 * (yyyyMMdd, HHmmss). The tests check parsing and its fallback to zero, a round trip through
 * java.util.Date, month and hour arithmetic, counts of whole days, and comparisons against another
 * object or the current moment.
 */
package com.jalririo.dongshanriver.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/**
 * Parsing and the day rules the verification and listing-expiry checks rest on.
 */
public class DateTimeObjectTest {

    @Test
    public void parsesDigitsAndFallsBackToZeroOnBadInput() {
        // "93005" is kept as a number and printed padded to six digits, so it comes back as
        // "093005".
        DateTimeObject dt = DateTimeObject.newInstance("20261217", "93005");
        assertEquals("20261217", dt.getDateString());
        assertEquals("093005", dt.getTimeString());
        // The slashes make the date unreadable, and the time is zeroed too although "120000" alone
        // is valid.
        DateTimeObject bad = new DateTimeObject("2026/12/17", "120000");
        assertEquals(0, bad.getDateInteger());
        assertEquals(0, bad.getTimeInteger());
    }

    @Test
    public void afternoonTimesKeepTheirHour() {
        Calendar c = Calendar.getInstance();
        // 15:30 checks that the hour survives the trip through Date as 15 and is not read in
        // 12-hour form as 3.
        c.set(2026, Calendar.DECEMBER, 17, 15, 30, 0);
        DateTimeObject dt = DateTimeObject.newInstance(c.getTime());
        assertEquals("153000", dt.getTimeString());
        Calendar back = Calendar.getInstance();
        back.setTime(dt.getDateObject());
        assertEquals(15, back.get(Calendar.HOUR_OF_DAY));
        // isPassed is true when this moment is at or after the argument.
        assertTrue(DateTimeObject.newInstance("20261217", "153000").isPassed(DateTimeObject.newInstance("20261217", "090000")));
        assertFalse(DateTimeObject.newInstance("20261217", "090000").isPassed(DateTimeObject.newInstance("20261217", "153000")));
    }

    @Test
    public void dayRules() {
        DateTimeObject start = DateTimeObject.newInstance("20260131");
        // 31 January plus one month is clamped to 28 February, since 2026 is not a leap year.
        start.addMonths(1);
        assertEquals("20260228", start.getDateString());
        DateTimeObject late = DateTimeObject.newInstance("20261231", "230000");
        // 23:00 plus two hours runs over into the next day, month and year.
        late.addHours(2);
        assertEquals("20270101", late.getDateString());
        assertEquals("010000", late.getTimeString());
        // 00:00 on the 17th to 12:00 on the 18th counts as 1 day. The sign follows the order, so
        // swapping the two gives -1.
        assertEquals(1, DateTimeObject.newInstance("20261217", "000000").getFewDaysBetween(DateTimeObject.newInstance("20261218", "120000")));
        assertEquals(-1, DateTimeObject.newInstance("20261218", "120000").getFewDaysBetween(DateTimeObject.newInstance("20261217", "000000")));
        // Equal moments count as passed, so the check includes the boundary.
        assertTrue(DateTimeObject.newInstance("20261217", "120000").isPassed(DateTimeObject.newInstance("20261217", "120000")));
        // The forms without arguments use the current moment, so these checks depend on the test's
        // run date.
        assertTrue(DateTimeObject.newInstance().isToday());
        assertTrue(DateTimeObject.newInstance("20200101").isPassed());
        assertFalse(DateTimeObject.newInstance("29991231").isPassed());
    }
}

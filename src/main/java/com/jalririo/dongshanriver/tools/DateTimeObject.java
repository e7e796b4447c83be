/*
 * Holds a date and a time as two ints in yyyyMMdd and HHmmss digit form. Arithmetic and
 * comparisons convert them to a java.util.Date by parsing with SimpleDateFormat in the default
 * time zone, use Calendar, and write the results back as ints. Input that does not parse, or is
 * negative, leaves both fields at 0 rather than failing. Each add method ignores amounts of zero
 * or less.
 */
package com.jalririo.dongshanriver.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeObject {
    /**
     * An int cannot keep leading zeros, so a time of 09:30:00 is stored as 93000 and restored by
     * the padded getters.
     */
    private int originDateData;
    private int originTimeData;

    public DateTimeObject(String dateString, String timeString)
    {
        int dateData = -1;
        int timeData = -1;
        try {
            dateData = Integer.parseInt(dateString);
        } catch (NumberFormatException pe)
        {
            // use default value -1
        }

        try {
            timeData = Integer.parseInt(timeString);
        } catch (NumberFormatException pe)
        {
            // use default value -1
        }

        // Both parts are stored only when both are valid; if either is invalid, both fields stay
        // at their default of 0.
        if(dateData >= 0 && timeData >= 0)
        {
            originDateData = dateData;
            originTimeData = timeData;
        }
    }


    public static DateTimeObject newInstance(String dateString, String timeString)
    {
        DateTimeObject obj = new DateTimeObject(dateString, timeString);
        if(obj.getDateInteger() >= 0 && obj.getTimeInteger() >= 0)
        {
            return obj;
        } else {
            return null;
        }
    }

    public static DateTimeObject newInstance(String dateString)
    {
        // With no time given, the time is 0, meaning 00:00:00.
        return newInstance(dateString, "0");
    }

    public static DateTimeObject newInstance(Date date)
    {
        // Formats in the default time zone, so the stored digits are local wall-clock values.
        SimpleDateFormat sdf_date = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf_time = new SimpleDateFormat("HHmmss");
        return newInstance(sdf_date.format(date),
                sdf_time.format(date));
    }

    public static DateTimeObject newInstance()
    {
        Date now = new Date();
        return newInstance(now);
    }

    public int getDateInteger() {
        return originDateData;
    }

    public int getTimeInteger() {
        return originTimeData;
    }

    public String getDateString()
    {
        // Pads to eight digits, so a date field of 0 becomes "00000000".
        return String.format("%08d",originDateData);
    }

    public String getTimeString()
    {
        // Pads to six digits, for example 93000 becomes "093000".
        return String.format("%06d",originTimeData);
    }

    public Date getDateObject()
    {
        String ds = getDateString();
        String ts = getTimeString();
        // Splits the padded digits into "yyyy-MM-dd HH:mm:ss" before parsing. SimpleDateFormat is
        // lenient by default, so out-of-range values roll over: a time field of 250000 reads as
        // 01:00:00 on the following day.
        ds = ds.substring(0,4) + "-" + ds.substring(4,6) + "-" + ds.substring(6);
        ts = ts.substring(0,2) + ":" + ts.substring(2,4) + ":" + ts.substring(4);
        String formatString = ds + " " + ts;
        Date d = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d = sdf.parse(formatString);
        } catch (Exception e)
        {
            // Returns null only if parsing throws.
            d = null;
        }
        return d;
    }

    /**
     * Works through Calendar so the calendar rules apply, and writes back only the date, leaving
     * the time field unchanged. In addMonths, Calendar clamps the day, so adding one month to the
     * 31st of a month followed by a 30-day month gives the 30th.
     */
    public void addYears(int y)
    {
        if(y > 0) {
            Date o = getDateObject();
            Calendar c = Calendar.getInstance();
            c.setTime(o);
            c.add(Calendar.YEAR, y);
            Date d = c.getTime();
            SimpleDateFormat sdf_date = new SimpleDateFormat("yyyyMMdd");
            originDateData = Integer.valueOf(sdf_date.format(d));
        }
    }

    public void addMonths(int m)
    {
        if(m > 0) {
            Date o = getDateObject();
            Calendar c = Calendar.getInstance();
            c.setTime(o);
            c.add(Calendar.MONTH, m);
            Date d = c.getTime();
            SimpleDateFormat sdf_date = new SimpleDateFormat("yyyyMMdd");
            originDateData = Integer.valueOf(sdf_date.format(d));
        }
    }

    public void addDays(int days)
    {
        if(days > 0) {
            Date o = getDateObject();
            Calendar c = Calendar.getInstance();
            c.setTime(o);
            c.add(Calendar.DATE, days);
            Date d = c.getTime();
            SimpleDateFormat sdf_date = new SimpleDateFormat("yyyyMMdd");
            originDateData = Integer.valueOf(sdf_date.format(d));
        }
    }

    /**
     * Writes back both fields because hours can carry into the date: 230000 plus 2 hours becomes
     * 10000 (01:00:00) with the date moved forward one day.
     */
    public void addHours(int h)
    {
        if(h > 0)
        {
            Date o = getDateObject();
            Calendar c = Calendar.getInstance();
            c.setTime(o);
            c.add(Calendar.HOUR_OF_DAY, h);
            Date d = c.getTime();
            SimpleDateFormat sdf_date = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf_time = new SimpleDateFormat("HHmmss");
            String ds = sdf_date.format(d);
            String ts = sdf_time.format(d);

            originDateData = Integer.valueOf(ds);
            originTimeData = Integer.valueOf(ts);
        }
    }

    public void addMinutes(int mins)
    {
        if(mins > 0)
        {
            Date o = getDateObject();
            Calendar c = Calendar.getInstance();
            c.setTime(o);
            c.add(Calendar.MINUTE, mins);
            Date d = c.getTime();
            SimpleDateFormat sdf_date = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf_time = new SimpleDateFormat("HHmmss");
            String ds = sdf_date.format(d);
            String ts = sdf_time.format(d);

            originDateData = Integer.valueOf(ds);
            originTimeData = Integer.valueOf(ts);
        }
    }

    public void addSeconds(int secs)
    {
        if(secs > 0)
        {
            Date o = getDateObject();
            Calendar c = Calendar.getInstance();
            c.setTime(o);
            c.add(Calendar.SECOND, secs);
            Date d = c.getTime();
            SimpleDateFormat sdf_date = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf_time = new SimpleDateFormat("HHmmss");
            String ds = sdf_date.format(d);
            String ts = sdf_time.format(d);

            originDateData = Integer.valueOf(ds);
            originTimeData = Integer.valueOf(ts);
        }
    }

    public void reset(String dateString, String timeString)
    {
        // Uses newInstance, so invalid input resets both fields to 0 instead of throwing.
        DateTimeObject obj = DateTimeObject.newInstance(dateString,timeString);
        originDateData = obj.originDateData;
        originTimeData = obj.originTimeData;
    }

    public void reset(String dateString)
    {
        DateTimeObject obj = DateTimeObject.newInstance(dateString,"0");
        originDateData = obj.originDateData;
        originTimeData = obj.originTimeData;
    }

    /**
     * True only when this moment is strictly earlier than the current time, at millisecond
     * precision.
     */
    public boolean isPassed()
    {
        Date self = getDateObject();
        Date now = new Date();

        if(self.before(now)) return true; else return false;
    }

    /**
     * True when this moment is equal to or later than ref, and false only when it is strictly
     * earlier.
     */
    public boolean isPassed(DateTimeObject ref)
    {
        boolean result;
        Date self = getDateObject();

        Date refDate = ref.getDateObject();

        if(self.before(refDate))
            result = false;
        else
            result = true;
        return result;
    }

    /**
     * Compares only the padded date strings, so the time of day does not matter.
     */
    public boolean isToday() {
        DateTimeObject now = DateTimeObject.newInstance();
        String curDateString = now.getDateString();
        String selfDateString = this.getDateString();
        if(curDateString.equals(selfDateString))
            return true;
        else
            return false;
    }

    public int getFewDaysBetween(DateTimeObject ref)
    {
        int result = 0;
        Date self = this.getDateObject();

        // Subtracts this moment from ref, so the result is positive when ref is later.
        long selfMills = ref.getDateObject().getTime() - self.getTime();
        // Integer division truncates toward zero: ref 36 hours later gives 1, and ref 36 hours
        // earlier gives -1. The divisor 86,400,000 fits in an int.
        result = (int) (selfMills / (1000 * 60 * 60 * 24));
        return result;
    }

    public int getOriginDateData()
    {
        return originDateData;
    }

    public int getOriginTimeData()
    {
        return originTimeData;
    }
}

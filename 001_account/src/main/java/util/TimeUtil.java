package util;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import system.Lang;

/**
 * Date and time helpers. Dates are written "dd/MM/yyyy" (day/month/year) and times "HH:mm", as
 * the input fields and Validation expect. A null date formats as "".
 */
public class TimeUtil {

    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String TIME_FORMAT = "HH:mm";

    /**
     * Today at 00:00.
     */
    public static Timestamp getCurrentDate() {
        return startOfDay(Calendar.getInstance());
    }

    public static Timestamp getCurrentTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String getStringByDate(Timestamp t) {
        return format(t, DATE_FORMAT);
    }

    public static String getStringByTime(Timestamp t) {
        return format(t, TIME_FORMAT);
    }

    /**
     * 12-hour time, e.g. "02:30 PM".
     */
    public static String getStringByTime12(Timestamp t) {
        return t == null ? "" : new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(t);
    }

    public static String getStringByDateTime(Timestamp t) {
        return format(t, DATE_FORMAT + " " + TIME_FORMAT);
    }

    /**
     * Month and year of a date, e.g. "03/2024".
     */
    public static String getMonthYearByDate(Timestamp t) {
        return format(t, "MM/yyyy");
    }

    /**
     * The weekday name, e.g. "星期一".
     */
    public static String getWeekByDate(Timestamp t) {
        String[] names = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        return Lang.set(names[calendar(t).get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /**
     * A "dd/MM/yyyy" date at 00:00, or null when the text is not a valid date.
     */
    public static Timestamp getDateByString(String date) {
        return parse(date, DATE_FORMAT);
    }

    /**
     * A "dd/MM/yyyy" date at an "HH:mm" time, or null when either is not valid.
     */
    public static Timestamp getDateByString(String date, String time) {
        return parse(date + " " + time, DATE_FORMAT + " " + TIME_FORMAT);
    }

    public static boolean isValidDateString(String s) {
        return parse(s, DATE_FORMAT) != null;
    }

    public static boolean isValidTimeString(String s) {
        return parse(s, TIME_FORMAT) != null;
    }

    /**
     * Adds days (negative goes back). A null date stays null, so an open date range stays open.
     */
    public static Timestamp adjustDate(Timestamp t, int days) {
        return add(t, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Adds months; a day past the end of the target month becomes its last day (31/01 + 1 month
     * gives 28/02 or 29/02).
     */
    public static Timestamp adjustMonth(Timestamp t, int months) {
        return add(t, Calendar.MONTH, months);
    }

    /**
     * The first day of the month of t, at 00:00.
     */
    public static Timestamp getMonthStartDay(Timestamp t) {
        Calendar c = calendar(t);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return startOfDay(c);
    }

    /**
     * The last day of the month of t, at 00:00: 15/02/2024 gives 29/02/2024.
     */
    public static Timestamp getMonthEndDay(Timestamp t) {
        Calendar c = calendar(t);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return startOfDay(c);
    }

    public static int getYear(Timestamp t) {
        return calendar(t).get(Calendar.YEAR);
    }

    /**
     * 1 for January.
     */
    public static int getMonth(Timestamp t) {
        return calendar(t).get(Calendar.MONTH) + 1;
    }

    /**
     * Day of the month.
     */
    public static int getDay(Timestamp t) {
        return calendar(t).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 0 to 23.
     */
    public static int getHour(Timestamp t) {
        return calendar(t).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Timestamp t) {
        return calendar(t).get(Calendar.MINUTE);
    }

    /**
     * Full years from the date of birth to today, or "" with no date of birth.
     */
    public static String getAge(Timestamp dob) {
        if (dob == null) {
            return "";
        }
        Calendar b = calendar(dob), now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        // not yet had this year's birthday
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < b.get(Calendar.MONTH) * 100 + b.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return String.valueOf(age);
    }

    private static String format(Timestamp t, String pattern) {
        return t == null ? "" : new SimpleDateFormat(pattern).format(t);
    }

    /**
     * Strict parse of the whole text: 31/02/2024, 25:00 or 12:30x give null.
     */
    private static Timestamp parse(String s, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        df.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = df.parse(s.trim(), pos);
        return d == null || pos.getIndex() != s.trim().length() ? null : new Timestamp(d.getTime());
    }

    private static Timestamp add(Timestamp t, int field, int amount) {
        if (t == null) {
            return null;
        }
        Calendar c = calendar(t);
        c.add(field, amount);
        return new Timestamp(c.getTimeInMillis());
    }

    private static Calendar calendar(Timestamp t) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        return c;
    }

    private static Timestamp startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Timestamp(c.getTimeInMillis());
    }
}

/*
 * Static helpers that build, compare and format dates on the Persian calendar, with Gregorian and
 * Hijri variants alongside. Most formatters reuse the shared static persianCalendar or
 * gregorianCalendar. Each such call first sets the shared calendar from its argument and then
 * reads fields back, so whatever one call leaves behind is overwritten by the next. Methods that
 * return a calendar, and weekOfMonth and formatWithWeekday, create their own instances instead.
 * Hijri output comes from PersianCalendarConverter.toHijri applied to the Date held by the shared
 * Gregorian calendar. Formatting uses Locale.ENGLISH, so digits are ASCII.
 */
package com.calrirel.pical.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PersianCalendarUtils {
    /**
     * Shared by most methods below, and each call repositions it, so values read from it hold only
     * until the next call.
     */
    private static PersianCalendar persianCalendar = new PersianCalendar();
    private static GregorianCalendar gregorianCalendar = new GregorianCalendar();
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    /**
     * The hh pattern gives hours 01 to 12 with no AM/PM marker, so both 13:05 and 01:05 format as
     * 01:05.
     */
    private static SimpleDateFormat timeFormat12h = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
    private static SimpleDateFormat longDateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
    /**
     * Indexed 0 to 11, by getGregorianMonthNameByIndex and by Calendar.MONTH values in the Gregorian
     * formatters.
     */
    private static String[] gregorianMonthNames = {
            "\u0698\u0627\u0646\u0648\u06cc\u0647", "\u0641\u0648\u0631\u06cc\u0647",
            "\u0645\u0627\u0631\u0633", "\u0622\u0648\u0631\u06cc\u0644", "\u0645\u0647",
            "\u0698\u0648\u0626\u0646", "\u062c\u0648\u0644\u0627\u06cc", "\u0627\u0648\u062a",
            "\u0633\u067e\u062a\u0627\u0645\u0628\u0631", "\u0627\u06a9\u062a\u0628\u0631",
            "\u0646\u0648\u0627\u0645\u0628\u0631", "\u062f\u0633\u0627\u0645\u0628\u0631"
    };

    /**
     * Months 1 to 6 give 31 and months 7 to 11 give 30. Month 12 gives 30 when
     * CalendarMath.isLeapPersianYear is true and 29 otherwise. A month of 0 or below takes the 31
     * branch, and a month above 12 returns 0 because base stays 0.
     */
    public static int daysInPersianMonth(int year, int month) {
        int days = 30;
        int base = 0;

        if (month <= 6) base = 31;
        if (month > 6 && month <= 11) base = 30;

        if (month == 12) {
            if (!CalendarMath.isLeapPersianYear(year)) days = 29;
        } else {
            days = base;
        }

        return days;
    }

    public static int getDayOfMonth(long timeMillis) {
        persianCalendar.setTimeInMillis(timeMillis);
        return persianCalendar.getDay();
    }

    /**
     * Truncates toward zero, so 90 minutes gives 1. An end before the start gives a negative
     * count.
     */
    public static long hoursBetween(long startTime, long endTime) {
        return TimeUnit.MILLISECONDS.toHours(endTime - startTime);
    }

    /**
     * Built on a fresh calendar: day 1 of month 1, fifty years before the current Persian year.
     */
    public static PersianCalendar getMinDate() {
        PersianCalendar pc = new PersianCalendar();
        pc.setPersianDate(pc.getYear() - 50, 1, 1);
        return pc;
    }

    /**
     * Zero-based, matching Calendar.MONTH, so 0 is the first month and an index of 12 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getGregorianMonthNameByIndex(int month) {
        return gregorianMonthNames[month];
    }

    public static String formatPersianDate(int year, int month, int day) {

        persianCalendar.set(year, month, day);
        persianCalendar.setTimeInMillis(persianCalendar.getTimeInMillis());

        return String.format(
                Locale.ENGLISH,
                "%s %d %s %d",
                persianCalendar.getWeekdayName(),
                persianCalendar.getDay(),
                persianCalendar.getMonthName(),
                persianCalendar.getYear()
        );
    }

    /**
     * Formats time in milliseconds to "yyyy/MM/dd" using the given separator.
     *
     * @param timeMillis time in milliseconds
     * @param separator  separator to use (e.g., "/", "-", ".")
     * @return formatted date string
     */
    public static String formatDateWithSeparator(long timeMillis, String separator) {
        persianCalendar.setTimeInMillis(timeMillis);
        // The separator is concatenated into the format pattern itself, so a % inside it is read
        // as format syntax. Year 1402, month 3, day 9 with "-" prints 1402-03-09.
        return String.format(
                Locale.ENGLISH,
                "%04d" + separator + "%02d" + separator + "%02d",
                persianCalendar.getYear(),
                persianCalendar.getMonth(),
                persianCalendar.getDay()
        );
    }

    public static String formatTime(long time, boolean is24h) {
        return (is24h ? timeFormat : timeFormat12h).format(new Date(time));
    }

    public static String formatMonthYear(PersianCalendar pc) {
        return pc.getMonthName() + " " + pc.getYear();
    }

    /**
     * Compares only year, month and day, so two different times on the same date count as equal,
     * unlike isSameInstant.
     */
    public static boolean isSameDay(PersianCalendar first, PersianCalendar second) {
        return first.getYear() == second.getYear()
                && first.getMonth() == second.getMonth()
                && first.getDay() == second.getDay();
    }

    public static boolean isSameInstant(Calendar first, Calendar second) {
        return first.getTimeInMillis() == second.getTimeInMillis();
    }

    public static long secondsBetween(long startTime, long endTime) {
        return TimeUnit.MILLISECONDS.toSeconds(endTime - startTime);
    }

    /**
     * Day 1 is set first so that month 12 of the target year is in place before getMonthLength is
     * read. The second call then moves to that month's last day.
     */
    public static PersianCalendar getMaxDate() {
        PersianCalendar pc = new PersianCalendar();
        pc.setPersianDate(pc.getYear() + 50, 12, 1);
        pc.setPersianDate(pc.getYear(), 12, pc.getMonthLength());
        return pc;
    }

    public static String getGregorianMonthName(int month) { // here month must be 1-based
        // Reads MonthNames rather than the local array, so month 1 maps to entry 0.
        return MonthNames.gregorianMonthNames[month - 1];
    }

    public static String formatGregorianDate(int year, int month, int day) {
        // Calendar.set takes a zero-based month, so 0 means January. The default lenient calendar
        // rolls overflowing values into the next month or year, and the printed fields are read
        // after that normalisation.
        gregorianCalendar.set(year, month, day);
        return String.format(
                Locale.ENGLISH,
                "%d %s %d",
                gregorianCalendar.get(Calendar.DAY_OF_MONTH),
                getGregorianMonthNameByIndex(gregorianCalendar.get(Calendar.MONTH)),
                gregorianCalendar.get(Calendar.YEAR)
        );
    }

    public static String formatPersianSlashDate(long timeMillis) {
        persianCalendar.setTimeInMillis(timeMillis);
        return String.format(
                Locale.ENGLISH,
                "%04d/%02d/%02d",
                persianCalendar.getYear(),
                persianCalendar.getMonth(),
                persianCalendar.getDay()
        );
    }

    public static String formatDayMonthYear(PersianCalendar pc) {
        return String.valueOf(pc.getDay()) + " " + pc.getMonthName() + " " + pc.getYear();
    }

    /**
     * Weeks end on Friday: the loop counts the Fridays from day 1 through pc's day, and one is
     * added unless that day is itself a Friday. In a month whose day 1 is a Saturday, day 7 (a
     * Friday) has one Friday and returns 1, while day 8 has one Friday plus one and returns 2.
     */
    public static int weekOfMonth(PersianCalendar pc) {
        PersianCalendar startOfMonth = new PersianCalendar();
        startOfMonth.setPersianDate(pc.getYear(), pc.getMonth(), 1);
        int dayCount = pc.getDay() - startOfMonth.getDay() + 1;

        int fridays = 0;
        // Stepping back one day makes the first loop step land on day 1, so every day up to pc's
        // day is tested once.
        startOfMonth.add(Calendar.DAY_OF_YEAR, -1);

        for (int i = 1; i <= dayCount; i++) {
            startOfMonth.add(Calendar.DAY_OF_YEAR, 1);
            if (startOfMonth.get(Calendar.DAY_OF_WEEK) == java.util.Calendar.FRIDAY) {
                fridays++;
            }
        }

        // After the loop, startOfMonth sits on pc's own day.
        return startOfMonth.get(Calendar.DAY_OF_WEEK) == java.util.Calendar.FRIDAY ? fridays : fridays + 1;
    }

    public static long currentTimeMillis() {
        return new Date().getTime();
    }


    public static String getMonthShortName(int month) {
        // The index is used unchanged, unlike getGregorianMonthName, which subtracts 1.
        return MonthNames.shortMonthNames[month];
    }

    public static String formatAsHijriDate(int year, int month, int day) {
        // Uses the same zero-based, lenient month handling as formatGregorianDate before the
        // resulting Date is converted.
        gregorianCalendar.set(year, month, day);
        PersianDateParts persianDateParts = PersianCalendarConverter.toHijri(gregorianCalendar.getTime());
        return String.format(
                Locale.ENGLISH,
                "%d %s %d",
                persianDateParts.getDay(),
                persianDateParts.getMonthName(),
                persianDateParts.getYear()
        );
    }

    public static String formatDateTime(long date) {
        persianCalendar.clear();
        persianCalendar.setTimeInMillis(date);

        return String.format(
                Locale.ENGLISH,
                "%s %d %s %d",
                persianCalendar.getWeekdayName(),
                persianCalendar.getDay(),
                persianCalendar.getMonthName(),
                persianCalendar.getYear()
        );
    }

    public static long hijriDateToMillis(int year, int month, int day) {
        return PersianCalendarConverter.toGregorian(year, month, day).getTimeInMillis();
    }

    public static PersianCalendar toPersianCalendar(long date) {
        PersianCalendar pc = new PersianCalendar();
        pc.clear();
        pc.setTimeInMillis(date);
        return pc;
    }

    // Moves to the same day of the following month, clamping day 31 to 30 for months 7-12.
    public static void nextMonth(PersianCalendar pc) {
        int y = pc.getYear();
        int m = pc.getMonth();
        int d = pc.getDay();

        if (m == 12) {
            y++;
            m = 1;
        } else {
            m++;
        }

        // Example: year 1402, month 6, day 31 becomes year 1402, month 7, day 30; day 30 of month
        // 11 becomes day 29 of month 12 in a common year.
        d = Math.min(d, daysInPersianMonth(y, m));
        pc.setPersianDate(y, m, d);
    }

    public static String formatLongDate(long date) {
        persianCalendar.setTimeInMillis(date);
        return String.valueOf(persianCalendar.getDay()) + " " + persianCalendar.getMonthName() + " " + persianCalendar.getYear();
    }

    /**
     * Sets 23:59:00. Milliseconds and the date fields are left as they were.
     */
    public static void setEndOfDay(PersianCalendar pc) {
        pc.set(Calendar.HOUR_OF_DAY, 23);
        pc.set(Calendar.MINUTE, 59);
        pc.set(Calendar.SECOND, 00);
    }

    /**
     * Moves the shared calendar to day 1 of that month and compares day only with the month's
     * length, so a day of 0 or below returns true.
     */
    public static boolean isValidDay(int year, int month, int day) {
        persianCalendar.setPersianDate(year, month, 1);
        return day <= persianCalendar.getMonthLength();
    }

    /**
     * Uses its own calendar instead of the shared one, and omits the year.
     */
    public static String formatWithWeekday(long dateMillis) {
        PersianCalendar pc = new PersianCalendar();
        pc.setTimeInMillis(dateMillis);

        return String.format(
                Locale.ENGLISH,
                "%s %d %s",
                pc.getWeekdayName(),
                pc.getDay(),
                pc.getMonthName()
        );
    }

    public static String formatDayMonth(long dateMillis) {
        persianCalendar.setTimeInMillis(dateMillis);
        return String.format(
                Locale.ENGLISH,
                "%d %s",
                persianCalendar.getDay(),
                persianCalendar.getMonthName()
        );
    }

    /**
     * Prints month before day, each padded to two digits, so month 1, day 5 prints 01/05.
     */
    public static String formatMonthDay(long dateMillis) {
        persianCalendar.setTimeInMillis(dateMillis);
        return String.format(
                Locale.ENGLISH,
                "%02d/%02d",
                persianCalendar.getMonth(),
                persianCalendar.getDay()
        );
    }

    public static String formatTime24h(long timeMillis) {
        return formatTime(timeMillis, true);
    }

    public static Date toDate(long timeMillis) {
        return new Date(timeMillis);
    }

    public static Calendar toGregorianCalendar(long date) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.clear();
        gc.setTimeInMillis(date);
        return gc;
    }

    public static String formatGregorianLongDate(long dateMillis) {
        gregorianCalendar.setTimeInMillis(dateMillis);
        return String.format(
                Locale.ENGLISH,
                "%d %s %d",
                gregorianCalendar.get(Calendar.DAY_OF_MONTH),
                getGregorianMonthNameByIndex(gregorianCalendar.get(Calendar.MONTH)),
                gregorianCalendar.get(Calendar.YEAR)
        );
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added and a January instant prints as month 01.
     */
    public static String formatGregorianSlashDate(long dateMillis) {
        gregorianCalendar.setTimeInMillis(dateMillis);
        return String.format(
                Locale.ENGLISH,
                "%04d/%02d/%02d",
                gregorianCalendar.get(Calendar.YEAR),
                gregorianCalendar.get(Calendar.MONTH) + 1,
                gregorianCalendar.get(Calendar.DAY_OF_MONTH)
        );
    }

    public static PersianDateParts toHijriDate(long timeMillis) {
        gregorianCalendar.setTimeInMillis(timeMillis);
        return PersianCalendarConverter.toHijri(gregorianCalendar.getTime());
    }

    public static String formatHijriLongDate(long dateMillis) {
        gregorianCalendar.setTimeInMillis(dateMillis);
        PersianDateParts persianDateParts = PersianCalendarConverter.toHijri(gregorianCalendar.getTime());
        return String.format(
                Locale.ENGLISH,
                "%d %s %d",
                persianDateParts.getDay(),
                persianDateParts.getMonthName(),
                persianDateParts.getYear()
        );
    }

    /**
     * The year is printed unpadded, while month and day get two digits.
     */
    public static String formatHijriNumericDate(long dateMillis) {
        gregorianCalendar.setTimeInMillis(dateMillis);
        PersianDateParts persianDateParts = PersianCalendarConverter.toHijri(gregorianCalendar.getTime());
        return String.format(
                Locale.ENGLISH,
                "%d/%02d/%02d",
                persianDateParts.getYear(),
                persianDateParts.getMonth(),
                persianDateParts.getDay()
        );
    }

    /**
     * Performs the same conversion as toHijriDate.
     */
    public static PersianDateParts toHijriDateFromCalendar(long timeMillis) {
        gregorianCalendar.setTimeInMillis(timeMillis);
        return PersianCalendarConverter.toHijri(gregorianCalendar.getTime());
    }


}

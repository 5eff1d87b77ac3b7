/*
 * Builds calendar occasion data from the events table, where the type column tells which calendar
 * a row's month and day belong to. Type 1 and 4 rows match the Persian month and day directly.
 * Type 2 rows match the date parts from PersianCalendarUtils.toHijriDate, and type 3 rows match
 * Calendar.MONTH and DAY_OF_MONTH of the same PersianCalendar, which the code treats as Gregorian
 * fields. getMonthEvents and getHolidayDays convert type 2 and 3 dates back into the Persian month
 * and keep only those that land in it. getDayEvents gathers one day's rows and sorts holidays
 * first, and getEventLabel joins them into a colored label. getMonthEvents and getDayEvents
 * consult AppPrefs to decide whether type 2 non-holidays, type 3 rows and type 4 rows are
 * included.
 */
package com.calrirel.pical.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.CalendarEntry2;
import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarConverter;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.calendar.PersianDateParts;
import com.calrirel.util.PersianFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class EventRepository {
    private static String eventsTable = "events";
    static SparseArray<ArrayList<CalendarEntry2>> eventCache = new SparseArray<>();


    /**
     * Returns an empty string when the day has no events, or when the joined titles are two
     * characters or fewer. Otherwise the titles are joined with / in the order getDayEvents gives,
     * which puts holidays first.
     */
    public static CharSequence getEventLabel(Context context, int yr, int mon, int day) {
        ArrayList<CalendarEntry2> events = getDayEvents(context, yr, mon, day);
        if (events.size() > 0) {
            String text = "";
            for (int x = 0; x < events.size(); x++) {
                text += events.get(x).title + (x < events.size() - 1 ? "/" : "");
            }
            // Spans are placed using the raw content lengths, so PersianFormatter.toPersianDigits must keep
            // the text length unchanged.
            if (text.length() > 2) {
                text = PersianFormatter.toPersianDigits(text);
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
                int defColor = context.getResources().getColor(R.color.white);
                int holidayColor = context.getResources().getColor(R.color.holiday_light);
                int lineColor = context.getResources().getColor(R.color.md_yellow_500);
                int start = 0;
                // Example: titles AB (holiday) and C give AB/C. The holiday color covers 0 to 2
                // and the separator color covers 2 to 3. start then moves to 3 for C, which gets
                // no span because it is not a holiday.
                for (int x = 0; x < events.size(); x++) {
                    CalendarEntry2 e = events.get(x);
                    if (e.holiday) {
                        spannableBuilder.setSpan(new ForegroundColorSpan(holidayColor), start, start + e.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (x < events.size() - 1) {
                        spannableBuilder.setSpan(new ForegroundColorSpan(lineColor), start + e.title.length(), start + e.title.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    start = start + e.title.length() + 1;
                }
                return spannableBuilder;
            }
        }

        return "";
    }

    /**
     * Returns every row of every type, ordered by type, then month, then day. holiday is true for
     * any positive value, and no preference filtering happens here.
     */
    public static ArrayList<CalendarEntry2> getAllEvents(Context context) {
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();
        String[] projection = {"month", "day", "type", "Content", "holiday"};
        String sortOrder = "type,month,day";
        Cursor cursor = database.query(eventsTable, projection, null, null, null, null, sortOrder);
        ArrayList<CalendarEntry2> allItems = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CalendarEntry2 e = new CalendarEntry2();
                e.month = cursor.getInt(0);
                e.day = cursor.getInt(1);
                e.setCalendarType(cursor.getShort(2));
                e.title = cursor.getString(3);
                e.holiday = cursor.getInt(4) > 0;
                allItems.add(e);
            }
        }
        cursor.close();
        db.close();
        return allItems;
    }

    /**
     * Collects the events of Persian year yr and month mon from up to four queries, run in this
     * order: type 1, type 4 when enabled, type 2, and type 3 when enabled. The result is not
     * sorted, so entries stay grouped by type in that order.
     */
    public static ArrayList<CalendarEntry2> getMonthEvents(Context c, int yr, int mon) {
        FixedDataHelper db = new FixedDataHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();
        String query;
        Cursor cursor;
        ArrayList<CalendarEntry2> allItems = new ArrayList<>();

        // yr plays no part in this query, because type 1 rows carry a fixed Persian month and day
        // that repeat every year.
        query = "select day,holiday,content from events where month=? and type=1";
        cursor = database.rawQuery(query, new String[]{String.valueOf(mon)});
        while (cursor.moveToNext()) {
            CalendarEntry2 e = new CalendarEntry2();
            e.title = cursor.getString(2);
            e.day = cursor.getInt(0);
            e.month = mon;
            e.holiday = cursor.getInt(1) == 1;
            e.setCalendarType((short) 1);
            allItems.add(e);
        }
        cursor.close();


        if (AppPrefs.getBooleanPref(c, AppPrefs.PREF_MONASEBATHA_SHOW_OLD, true)) {
            query = "select day,holiday,content from events where month=? and type=4";
            cursor = database.rawQuery(query, new String[]{String.valueOf(mon)});
            while (cursor.moveToNext()) {
                CalendarEntry2 e = new CalendarEntry2();
                e.title = cursor.getString(2);
                e.day = cursor.getInt(0);
                e.month = mon;
                e.holiday = cursor.getInt(1) == 1;
                e.setCalendarType((short) 4);

                allItems.add(e);
            }
            cursor.close();
        }

        // The first and last days of the Persian month are converted with toHijriDate, and only
        // rows in the months of those two dates are queried. When both dates fall in the same
        // month, the two parameters are equal.
        PersianCalendar tempCal = new PersianCalendar();
        tempCal.clear();
        tempCal.setPersianDate(yr, mon, 1);
        PersianDateParts firstDay = PersianCalendarUtils.toHijriDate(tempCal.getTime().getTime());
        tempCal.clear();
        tempCal.setPersianDate(yr, mon, tempCal.getMonthLength());
        PersianDateParts lastDay = PersianCalendarUtils.toHijriDate(tempCal.getTime().getTime());

        // With this preference off, only type 2 holiday rows are read, so holidays still appear.
        boolean showGhamari = AppPrefs.getBooleanPref(c, AppPrefs.PREF_MONASEBATHA_SHOW_GHAMARI, true);
        if (showGhamari)
            query = "select day,holiday,content,month from events where (month=? or month=?)  and type=2";
        else
            query = "select day,holiday,content,month from events where (month=? or month=?)  and type=2 and holiday=1";

        cursor = database.rawQuery(query, new String[]{String.valueOf(firstDay.getMonth()), String.valueOf(lastDay.getMonth())});
        while (cursor.moveToNext()) {
            int lunarMonth = cursor.getInt(3);
            int lunarDay = cursor.getInt(0);

            // The year comes from whichever end of the range has the row's month, so a range that
            // crosses a year boundary converts with the right year. The result is loaded into
            // tempCal and kept only if it lands in mon. Example: if day 1 is 8/15 and the last day
            // is 9/14, a row for 8/2 maps into the previous Persian month and is dropped, while a
            // row for 9/10 is kept with its Persian day.
            GregorianCalendar gcal = PersianCalendarConverter.toGregorian(firstDay.getMonth() == lunarMonth ? firstDay.getYear() : lastDay.getYear(), lunarMonth, lunarDay);
            tempCal.setTimeInMillis(gcal.getTime().getTime());
            if (tempCal.getMonth() == mon) {
                CalendarEntry2 e = new CalendarEntry2();
                e.title = cursor.getString(2);
                e.day = tempCal.getDay();
                e.month = mon;
                e.holiday = cursor.getInt(1) == 1;
                allItems.add(e);
            }
        }
        cursor.close();

        if (AppPrefs.getBooleanPref(c, AppPrefs.PREF_MONASEBATHA_SHOW_MILADI, true)) {
            // tempCal is reused below, so the first and last instants of the month are copied into
            // separate calendars before it is cleared again.
            tempCal.clear();
            tempCal.setPersianDate(yr, mon, 1);
            PersianCalendar monthStart = new PersianCalendar();
            monthStart.setTimeInMillis(tempCal.getTimeInMillis());
            tempCal.clear();
            tempCal.setPersianDate(yr, mon, tempCal.getMonthLength());
            PersianCalendar monthEnd = new PersianCalendar();
            monthEnd.setTimeInMillis(tempCal.getTimeInMillis());

            query = "select day,holiday,content,month from events where (month=? or month=?) and type=3";
            // Calendar.MONTH is zero-based, hence the +1 to match stored months. The stored month
            // goes back to zero-based as gMon - 1 when the GregorianCalendar is built.
            cursor = database.rawQuery(query, new String[]{String.valueOf(monthStart.get(Calendar.MONTH) + 1), String.valueOf(monthEnd.get(Calendar.MONTH) + 1)});
            while (cursor.moveToNext()) {
                int gMon = cursor.getInt(3);
                int gDay = cursor.getInt(0);
                // As in the type 2 case, the year comes from the end whose month matches the row,
                // and only dates landing in mon are kept.
                int gYear = monthStart.get(Calendar.MONTH) + 1 == gMon ? monthStart.get(Calendar.YEAR) : monthEnd.get(Calendar.YEAR);
                GregorianCalendar gcal = new GregorianCalendar(gYear, gMon - 1, gDay);
                tempCal.setTimeInMillis(gcal.getTime().getTime());
                if (tempCal.getMonth() == mon) {
                    CalendarEntry2 e = new CalendarEntry2();
                    e.title = cursor.getString(2);
                    e.day = tempCal.getDay();
                    e.month = mon;
                    e.holiday = cursor.getInt(1) == 1;
                    allItems.add(e);
                }
            }
            cursor.close();
        }


        database.close();
        db.close();
        return allItems;
    }

    /**
     * Returns the Persian day numbers of holidays in month mon, taken from type 1 and type 2 rows
     * only and without consulting preferences. The list is unsorted, and it may hold the same day
     * twice when both types mark that day.
     */
    public static ArrayList<Integer> getHolidayDays(Context c, int yr, int mon) {
        FixedDataHelper db = new FixedDataHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();

        ArrayList<Integer> allItems = new ArrayList<>();
        Cursor cursor;
        String query;

        query = "select day from events where month=? and type=1 and holiday=1";
        cursor = database.rawQuery(query, new String[]{String.valueOf(mon)});
        while (cursor.moveToNext()) {
            allItems.add(cursor.getInt(0));
        }
        cursor.close();

        PersianCalendar tempCal = new PersianCalendar();
        tempCal.clear();
        tempCal.setPersianDate(yr, mon, 1);
        PersianDateParts firstDay = PersianCalendarUtils.toHijriDate(tempCal.getTime().getTime());
        tempCal.clear();
        tempCal.setPersianDate(yr, mon, tempCal.getMonthLength());
        PersianDateParts lastDay = PersianCalendarUtils.toHijriDate(tempCal.getTime().getTime());

        // Uses the same month-range conversion as getMonthEvents: each type 2 holiday goes to
        // Gregorian and back, and is kept only if it falls in mon.
        query = "select month,day from events where (month=? or month=?)  and type=2 and holiday=1";
        cursor = database.rawQuery(query, new String[]{String.valueOf(firstDay.getMonth()), String.valueOf(lastDay.getMonth())});
        while (cursor.moveToNext()) {
            int lunarMonth = cursor.getInt(0);
            int lunarDay = cursor.getInt(1);

            GregorianCalendar gcal = PersianCalendarConverter.toGregorian(firstDay.getMonth() == lunarMonth ? firstDay.getYear() : lastDay.getYear(), lunarMonth, lunarDay);
            tempCal.setTimeInMillis(gcal.getTime().getTime());
            if (tempCal.getMonth() == mon) {
                allItems.add(tempCal.getDay());
            }
        }
        cursor.close();

        database.close();
        db.close();
        return allItems;
    }

    /**
     * Queries the type 2, type 1, type 4 and type 3 rows of one Persian date, in that order, then
     * sorts holidays first. Collections.sort is stable, so query order survives within each group.
     * For example, a type 2 non-holiday, a type 1 holiday and a type 3 holiday come out as the
     * type 1 row, the type 3 row, then the type 2 row.
     */
    public static ArrayList<CalendarEntry2> getDayEvents(Context c, int yr, int mon, int day) {
        ArrayList<CalendarEntry2> allItems = new ArrayList<>();
        FixedDataHelper db = new FixedDataHelper(c);
        SQLiteDatabase database = db.getReadableDatabase();
        String query;
        Cursor cursor;

        PersianCalendar cal = new PersianCalendar();
        cal.clear();
        cal.setPersianDate(yr, mon, day);
        // The same instant provides the month and day for type 2 rows here, and later the
        // Calendar.MONTH and DAY_OF_MONTH for type 3 rows.
        PersianDateParts dayInfo = PersianCalendarUtils.toHijriDate(cal.getTime().getTime());

        boolean showGhamari = AppPrefs.getBooleanPref(c, AppPrefs.PREF_MONASEBATHA_SHOW_GHAMARI, true);

        if (showGhamari) query = "select content,holiday from events where month=? and day=? and type=2";
        else
            query = "select content,holiday from events where month=? and day=? and type=2 and holiday=1";

        // Type 2 rows are matched on month and day only, with no year, so an occasion matches that
        // date in every year.
        cursor = database.rawQuery(query, new String[]{String.valueOf(dayInfo.getMonth()), String.valueOf(dayInfo.getDay())});
        while (cursor.moveToNext()) {
            allItems.add(new CalendarEntry2(cursor.getString(0), cursor.getInt(1) > 0));
        }
        cursor.close();


        query = "select content,holiday from events where month=? and day=? and type=1 ";
        cursor = database.rawQuery(query, new String[]{String.valueOf(mon), String.valueOf(day)});
        while (cursor.moveToNext()) {
            allItems.add(new CalendarEntry2(cursor.getString(0), cursor.getInt(1) > 0));
        }
        cursor.close();


        if (AppPrefs.getBooleanPref(c, AppPrefs.PREF_MONASEBATHA_SHOW_OLD, true)) {
            query = "select content,holiday from events where month=? and day=? and type=4 ";
            cursor = database.rawQuery(query, new String[]{String.valueOf(mon), String.valueOf(day)});
            while (cursor.moveToNext()) {
                allItems.add(new CalendarEntry2(cursor.getString(0), cursor.getInt(1) > 0));
            }
            cursor.close();
        }

        if (AppPrefs.getBooleanPref(c, AppPrefs.PREF_MONASEBATHA_SHOW_MILADI, true)) {
            query = "select content,holiday from events where month=? and day=? and type=3";
            // Calendar.MONTH is zero-based while stored months are not, hence the +1.
            cursor = database.rawQuery(query, new String[]{String.valueOf(cal.get(Calendar.MONTH) + 1), String.valueOf(cal.get(Calendar.DAY_OF_MONTH))});
            while (cursor.moveToNext()) {
                allItems.add(new CalendarEntry2(cursor.getString(0), cursor.getInt(1) > 0));
            }
            cursor.close();
        }

        database.close();
        db.close();

        Collections.sort(allItems, holidayFirstComparator);
        return allItems;
    }

    /**
     * Places holidays before non-holidays and treats two entries with the same flag as equal, so a
     * stable sort keeps their earlier order. As a static field, it is set during class
     * initialization, before getDayEvents can use it.
     */
    public static Comparator<CalendarEntry2> holidayFirstComparator = new Comparator<CalendarEntry2>() {
        @Override
        public int compare(CalendarEntry2 lhs, CalendarEntry2 rhs) {
            return (lhs.holiday == rhs.holiday ? 0 : (lhs.holiday ? -1 : 1));
        }
    };

}

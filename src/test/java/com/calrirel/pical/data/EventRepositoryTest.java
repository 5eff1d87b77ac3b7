/*
 * Checks the events shown for a Persian day and month. They are merged from the Persian, Hijri and
 * Gregorian calendars and the older Persian occasions, and the show preferences filter them. The
 * day helper prints each event's title with a star for holidays, in the order returned, so
 * ordering and the holiday flag are checked together. The preferences set in the first test are
 * not reset by it, and the second test relies on Robolectric giving each test a fresh application.
 */
package com.calrirel.pical.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.CalendarEntry2;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String day(int y, int m, int d) {
        StringBuilder b = new StringBuilder();
        for (CalendarEntry2 e : EventRepository.getDayEvents(context, y, m, d))
            b.append(e.title).append(e.holiday ? "*" : "").append('|');
        return b.toString();
    }

    @Test
    public void dayEventsOfTheThreeCalendarsFollowTheShowPrefs() {
        // 1 Farvardin 1403 = 20 March 2024; 2 Farvardin = 10 Ramadan 1445; the holiday comes first
        assertEquals("عید نوروز*|روز جهانی شادی|", day(1403, 1, 1));
        assertEquals("عید نوروز*|وفات حضرت خدیجه|", day(1403, 1, 2));
        assertEquals("جشن فروردینگان|روز جهانی بهداشت|", day(1403, 1, 19));

        // With these three lists hidden, the non-holiday events of those calendars disappear, as
        // days 2 and 19 show.
        AppPrefs.setBooleanPref(context, AppPrefs.PREF_MONASEBATHA_SHOW_GHAMARI, false);
        AppPrefs.setBooleanPref(context, AppPrefs.PREF_MONASEBATHA_SHOW_MILADI, false);
        AppPrefs.setBooleanPref(context, AppPrefs.PREF_MONASEBATHA_SHOW_OLD, false);
        assertEquals("عید نوروز*|", day(1403, 1, 1));
        assertEquals("عید نوروز*|", day(1403, 1, 2));
        // A day with no events left gives an empty string.
        assertEquals("", day(1403, 1, 19));
        // a Hijri holiday stays: Eid al-Fitr 1445 = 22 Farvardin 1403
        assertEquals("عید فطر*|", day(1403, 1, 22));
    }

    @Test
    public void monthHolidaysJoinPersianAndHijriDays() {
        ArrayList<Integer> days = EventRepository.getHolidayDays(context, 1403, 1);
        // Sorting keeps the comparison independent of the order in which the calendars are joined.
        // Duplicates are kept, so 13 appears twice.
        Collections.sort(days);
        // Nowruz, 12 and 13 Farvardin; 21 Ramadan, 1 and 2 Shawwal 1445
        assertEquals("[1, 2, 3, 4, 12, 13, 13, 22, 23]", days.toString());
        ArrayList<CalendarEntry2> month = EventRepository.getMonthEvents(context, 1403, 1);
        // 16 counts every event of Farvardin 1403 with the default preferences.
        assertEquals(16, month.size());
    }
}

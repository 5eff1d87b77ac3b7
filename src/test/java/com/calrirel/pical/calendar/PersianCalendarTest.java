/*
 * Checks the Persian calendar arithmetic with fixed date pairs. It covers conversions between
 * Persian and Gregorian dates through CalendarConverter, formatting and names from
 * PersianCalendar, and the Hijri date of a Gregorian day. It also covers setting a Persian or
 * Gregorian date on a calendar whose current day is at the end of a month.
 */
package com.calrirel.pical.calendar;

import static org.junit.Assert.assertEquals;

import com.calrirel.pical.calendar.converter.CalendarConverter;
import com.calrirel.pical.calendar.converter.GregorianDate;
import com.calrirel.pical.calendar.converter.PersianDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class PersianCalendarTest {

    /**
     * Formats as year-month-day without zero padding. Calendar months are 0-based, hence the +1.
     */
    private static String gregorian(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void convertsPersianToGregorianAndBack() {
        GregorianDate nowruz = CalendarConverter.persianDateToGregorian(new PersianDate(1403, 1, 1));
        assertEquals("2024-3-20", nowruz.getYear() + "-" + nowruz.getMonth() + "-" + nowruz.getDay());
        PersianDate back = CalendarConverter.gregorianDateToPersian(new GregorianDate(2021, 3, 20));
        assertEquals("1399/12/30", back.getYear() + "/" + back.getMonth() + "/" + back.getDay());

        PersianCalendar pc = new PersianCalendar();
        // GregorianCalendar months are 0-based: 9 is October, so this is 23 October 2023 at 09:00,
        // expected as 1 Aban 1402.
        pc.setTimeInMillis(new GregorianCalendar(2023, 9, 23, 9, 0).getTimeInMillis());
        assertEquals("1402/08/01", pc.formatDate());
        // monthNames is indexed from zero, so Persian month 8 is at index 7.
        assertEquals(MonthNames.monthNames[7], pc.getMonthName());
        assertEquals(MonthNames.weekDayNames[2], pc.getWeekdayName());
    }

    @Test
    public void setPersianDateFromALongMonthDayLandsOnTheDayAsked() {
        PersianCalendar pc = new PersianCalendar();
        pc.setTimeInMillis(new GregorianCalendar(2024, 1, 15, 10, 0).getTimeInMillis());
        // The calendar starts on 15 February 2024 and is moved to a Persian date in another year.
        // The Gregorian view must agree with it: 1403/03/10 is 30 May 2024.
        pc.setPersianDate(1403, 3, 10);
        assertEquals("1403/03/10", pc.formatDate());
        assertEquals("2024-5-30", gregorian(pc));

        // Each following step starts from a day at a month's end, first 31 January and then
        // 1403/07/30, the last day of Mehr. The expected text checks that the day asked for is
        // kept and not shifted by the day already held.
        pc.setTimeInMillis(new GregorianCalendar(2024, 0, 31, 10, 0).getTimeInMillis());
        pc.setPersianDate(1402, 12, 20);
        assertEquals("1402/12/20", pc.formatDate());

        pc.setPersianDate(1403, 7, 30);
        pc.setPersianDate(1403, 8, 5);
        assertEquals("1403/08/05", pc.formatDate());
    }

    @Test
    public void setYearMonthDayFromA31stKeepsTheMonth() {
        PersianCalendar pc = new PersianCalendar();
        pc.setTimeInMillis(new GregorianCalendar(2024, 0, 31, 10, 0).getTimeInMillis());
        // set is the Gregorian setter with a 0-based month, so (2024, 1, 15) is 15 February.
        // Starting from 31 January, the result must stay in February and must not roll into March.
        pc.set(2024, 1, 15);
        assertEquals("2024-2-15", gregorian(pc));
        assertEquals("1402/11/26", pc.formatDate());
    }

    @Test
    public void hijriDateOfAKnownDay() {
        // Month 3 is April in GregorianCalendar, so this is 10 April 2024 at noon, expected as 1
        // Shawwal 1445. getMonth is 1-based here while HijriMonthNames is indexed from zero, hence
        // index 9 for month 10.
        PersianDateParts eid = PersianCalendarConverter.toHijri(new GregorianCalendar(2024, 3, 10, 12, 0).getTime());
        assertEquals(1445, eid.getYear());
        assertEquals(10, eid.getMonth());
        assertEquals(1, eid.getDay());
        assertEquals(HijriMonthNames.names[9], eid.getMonthName());
    }
}

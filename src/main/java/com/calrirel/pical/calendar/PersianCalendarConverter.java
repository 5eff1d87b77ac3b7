/*
 * Converts a Date to lunar year, month and day parts through PersianDateMath, and converts such
 * parts back to a GregorianCalendar. Both directions apply fixed one-day corrections between two
 * 2018 dates. After the second date the two shifts cancel, so only dates between them are moved.
 */
package com.calrirel.pical.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PersianCalendarConverter {

    /**
     * Date(118, 1, 16) is the deprecated constructor, which takes the year minus 1900 and a
     * zero-based month. It means local midnight at the start of 2018-02-16, and the next field is
     * 2018-03-19, both in the default time zone when the class loads.
     */
    private static Date firstAdjustDate = new Date(118, 1, 16);
    private static Date secondAdjustDate = new Date(118, 2, 19);

    public static PersianDateParts toHijri(Date date) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        PersianDateMath persianDateMath = new PersianDateMath();
        persianDateMath.setTime(gregorianCalendar.getTimeInMillis());
        int[] hijriDate = persianDateMath.getDateParts();
        // Dates after the first adjust date are shifted back one day, after the second one forward again
        if (date.after(firstAdjustDate)) {
            // Keeps the unshifted date for the 2018-02-17 check, because gregorianCalendar is
            // moved back a day on the next line.
            Calendar realGregorian = new GregorianCalendar();
            realGregorian.setTimeInMillis(gregorianCalendar.getTimeInMillis());
            gregorianCalendar.add(Calendar.DAY_OF_YEAR, -1);
            persianDateMath.setTime(gregorianCalendar.getTimeInMillis());
            hijriDate = persianDateMath.getDateParts();
            // MONTH 1 is February, so only a source date of 2018-02-17 gets day 30 after its
            // one-day-back shift.
            if (realGregorian.get(Calendar.YEAR) == 2018 && realGregorian.get(Calendar.MONTH) == 1 && realGregorian.get(Calendar.DAY_OF_MONTH) == 17)
                hijriDate[2] = 30;
        }
        if (date.after(secondAdjustDate)) {
            // Dates past both adjust dates were already moved back a day, so this restores the
            // original date before converting again.
            gregorianCalendar.add(Calendar.DAY_OF_YEAR, 1);
            persianDateMath.setTime(gregorianCalendar.getTimeInMillis());
            hijriDate = persianDateMath.getDateParts();
        }
        return new PersianDateParts(hijriDate[0], hijriDate[1], hijriDate[2]);
    }

    /**
     * Applies the reverse one-day shift inside the same 2018 window as toHijri.
     */
    public static GregorianCalendar toGregorian(int hijriYear, int hijriMonth, int hijriDay) {
        int[] gregorian = PersianDateMath.hijriToGregorian(hijriYear, hijriMonth, hijriDay);
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // set(y, m, d) keeps the current time of day from new GregorianCalendar(), so a result
        // that falls on an adjust date itself normally counts as after that midnight.
        gregorianCalendar.set(gregorian[0], gregorian[1] - 1, gregorian[2]);
        if (gregorianCalendar.getTime().after(firstAdjustDate))
            gregorianCalendar.add(Calendar.DAY_OF_YEAR, 1);
        if (gregorianCalendar.getTime().after(secondAdjustDate))
            gregorianCalendar.add(Calendar.DAY_OF_YEAR, -1);
        return gregorianCalendar;
    }
}

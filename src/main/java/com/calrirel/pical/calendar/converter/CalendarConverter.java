/*
 * Converts dates between the Persian, Gregorian and Julian calendars by way of Julian day numbers.
 * Each method ending in ToJulianDay maps a date to a day count, and each method starting with
 * julianDayTo maps a count back. The two composite methods chain one of each, so Persian to
 * Gregorian passes through persianDateToJulianDay and then julianDayToGregorian. Persian
 * arithmetic runs in 2820-year cycles of 1029983 days, with truncating integer division.
 */
package com.calrirel.pical.calendar.converter;

public final class CalendarConverter {

    private static long floorToLong(double d) {
        return (long) Math.floor(d);
    }

    /**
     * Year 0 is skipped, so negative years shift by 473 instead of 474. Months up to 7 start after
     * (month-1)*31 days, and later months start after six 31-day months plus (month-1)*30. For
     * 475/1/1: epbase 1, epyear 475, (682*475-110)/2816 = 115 and 474*365 = 173010, giving
     * 1+115+173010+1948320 = 2121446.
     */
    public static long persianToJulianDay(int year, int month, int day) {
        long epbase = (year >= 0) ? year - 474 : year - 473;
        long epyear = 474 + (epbase % 2820);
        long mdays = (month <= 7) ? (month - 1) * 31 : ((month - 1) * 30) + 6;

        return day + mdays + ((682 * epyear - 110) / 2816) + (epyear - 1) * 365 + ((epbase / 2820) * 1029983) + 1948320;
    }

    public static long julianCalendarToJulianDay(long year, long month, long day) {
        return 367L * year - (5001L + year + (month - 9L) / 7L) * 7L / 4L + 275L * month / 9L + day + 1729777L;
    }

    public static long gregorianDateToJulianDay(GregorianDate date) {
        long year = date.getYear(), month = date.getMonth(), day = date.getDay();
        // Dates after 15 October 1582 use the Gregorian formula, earlier ones the Julian calendar.
        if ((year > 1582) || (year == 1582 && month > 10) || (year == 1582 && month == 10 && day > 14)) {
            // (month-14)/12 is -1 for January and February and 0 otherwise, which counts those
            // months with the previous year. 15 October 1582 yields 2299161.
            return 1461 * (year + 4800 + ((month - 14) / 12)) / 4 + 367 * (month - 2 - 12 * ((month - 14) / 12)) / 12 - 3 * ((year + 4900 + (month - 14) / 12) / 100) / 4 + day - 32075;
        }
        return julianCalendarToJulianDay(year, month, day);
    }

    /**
     * Performs the same computation as persianToJulianDay, applied to the object's fields.
     */
    public static long persianDateToJulianDay(PersianDate date) {
        int year = date.getYear(), month = date.getMonth(), day = date.getDay();

        long epbase = (year >= 0) ? year - 474 : year - 473;
        long epyear = 474 + (epbase % 2820);

        long mdays = (month <= 7) ? ((month - 1) * 31) : (((month - 1) * 30) + 6);

        return day + mdays + ((682 * epyear - 110) / 2816) + (epyear - 1) * 365 + (epbase / 2820) * 1029983 + 1948320;
    }

    public static PersianDate julianDayToPersian(long jdn) {
        long depoch = jdn - persianToJulianDay(475, 1, 1);
        long cycle = depoch / 1029983;
        long cyear = depoch % 1029983;
        long ycycle;
        // Day 1029982 of a cycle is its last day and belongs to cycle year 2820. Other days
        // estimate their year within the cycle from 366-day blocks.
        if (cyear == 1029982) {
            ycycle = 2820;
        } else {
            long aux1 = cyear / 366;
            long aux2 = cyear % 366;
            ycycle = floorToLong(((2134 * aux1) + (2816 * aux2) + 2815) / 1028522.0) + aux1 + 1;
        }
        int year = (int) (ycycle + (2820 * cycle) + 474);
        // There is no year 0, so a result at or below 0 moves down one, matching
        // persianToJulianDay.
        if (year <= 0) {
            year--;
        }
        long yday = jdn - persianToJulianDay(year, 1, 1) + 1;
        // Day 186 closes month 6: ceil(186/31) gives 6, and day 187 gives ceil(181/30) = 7.
        int month = (yday <= 186) ? (int) Math.ceil(yday / 31.0) : (int) Math.ceil((yday - 6) / 30.0);
        int day = (int) (jdn - persianToJulianDay(year, month, 1)) + 1;
        return new PersianDate(year, month, day);
    }

    public static GregorianDate julianDayToGregorian(long jdn) {
        GregorianDate date;
        // 2299161 is what gregorianDateToJulianDay returns for 15 October 1582, so lower day
        // numbers are read on the Julian calendar.
        if (jdn > 2299160) {
            long l = jdn + 68569;
            long n = (4 * l) / 146097;
            l = l - ((146097 * n) + 3) / 4;
            long i = (4000 * (l + 1)) / 1461001;
            l = l - (1461 * i) / 4 + 31;
            long j = (80 * l) / 2447;
            int day = (int) (l - (2447 * j) / 80);
            l = j / 11;
            int month = (int) (j + 2 - 12 * l);
            int year = (int) (100 * (n - 49) + i + l);
            date = new GregorianDate(year, month, day);
        } else {
            date = julianDayToJulianCalendar(jdn);
        }
        return date;
    }

    public static PersianDate gregorianDateToPersian(GregorianDate date) {
        return julianDayToPersian(gregorianDateToJulianDay(date));
    }

    public static GregorianDate persianDateToGregorian(PersianDate date) {
        return julianDayToGregorian(persianDateToJulianDay(date));
    }

    /**
     * Returns Julian-calendar year, month and day in a GregorianDate object.
     */
    public static GregorianDate julianDayToJulianCalendar(long jdn) {
        long j = jdn + 1402;
        long k = (j - 1) / 1461;
        long l = (j - 1461 * k);
        long n = ((l - 1) / 365) - (l / 1461);
        long i = l - 365 * n + 30;
        long j2 = (80 * i) / 2447;
        int day = (int) (i - (2447 * j2) / 80);
        long i2 = j2 / 11;
        int month = (int) (j2 + 2 - 12 * i2);
        int year = (int) (4 * k + n + i2 - 4716);
        return new GregorianDate(year, month, day);
    }
}

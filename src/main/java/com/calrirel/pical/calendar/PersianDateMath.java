/*
 * Converts between Gregorian, Julian and lunar (named hijri here) dates through Julian Day
 * Numbers. A Gregorian date becomes a JDN through gregorianToJdn, which switches to julianToJdn up
 * to the 1582 cutover. jdnToHijri then looks for the last lunar month start at or before that day,
 * each start coming from findHijriMonthStart on top of calcMoonEvent's moon time. hijriToJdn and
 * hijriToGregorian run the same steps in reverse. As a Date subclass, an instance holds a time,
 * and getDateParts converts it, caching the result until the time changes.
 */
package com.calrirel.pical.calendar;

import java.util.Calendar;
import java.util.Date;

public class PersianDateMath extends Date {

    public static final int[] monthLengths = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};
    public static final String[] persianMonthNames = {"", "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646",
            "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a", "\u062e\u0631\u062f\u0627\u062f", "\u062a\u06cc\u0631",
            "\u0645\u0631\u062f\u0627\u062f", "\u0634\u0647\u0631\u06cc\u0648\u0631", "\u0645\u0647\u0631",
            "\u0622\u0628\u0627\u0646", "\u0622\u0630\u0631", "\u062f\u06cc", "\u0628\u0647\u0645\u0646",
            "\u0627\u0633\u0641\u0646\u062f"};
    public static final String[] islamicMonthNames = {"", "\u0645\u062d\u0631\u0645", "\u0635\u0641\u0631",
            "\u0631\u0628\u064a\u0639\u200c\u0627\u0644\u0627\u0648\u0644",
            "\u0631\u0628\u064a\u0639\u200c\u0627\u0644\u062b\u0627\u0646\u064a",
            "\u062c\u0645\u0627\u062f\u064a\u200c\u0627\u0644\u0627\u0648\u0644",
            "\u062c\u0645\u0627\u062f\u064a\u200c\u0627\u0644\u062b\u0627\u0646\u064a", "\u0631\u062c\u0628",
            "\u0634\u0639\u0628\u0627\u0646", "\u0631\u0645\u0636\u0627\u0646", "\u0634\u0648\u0627\u0644",
            "\u0630\u064a\u200c\u0627\u0644\u0642\u0639\u062f\u0647",
            "\u0630\u064a\u200c\u0627\u0644\u062d\u062c\u0647"};
    public static final String[] gregorianMonthNamesFa = {"", "\u0698\u0627\u0646\u0648\u06cc\u0647", "\u0641\u0648\u0631\u06cc\u0647",
            "\u0645\u0627\u0631\u0633", "\u0622\u0648\u0631\u06cc\u0644", "\u0645\u0650\u06cc",
            "\u0698\u0648\u0626\u0646", "\u062c\u0648\u0644\u0627\u06cc", "\u0622\u06af\u0650\u0633\u062a",
            "\u0633\u067e\u062a\u0627\u0645\u0628\u0631", "\u0627\u06a9\u062a\u0628\u0631",
            "\u0646\u0648\u0627\u0645\u0628\u0631", "\u062f\u0633\u0627\u0645\u0628\u0631"};
    public static final String[] weekdayNamesFa = {"", "\u0634\u0646\u0628\u0647", "\u06cc\u06a9 \u0634\u0646\u0628\u0647",
            "\u062f\u0648\u0634\u0646\u0628\u0647", "\u0633\u0647 \u0634\u0646\u0628\u0647",
            "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647", "\u067e\u0646\u062c \u0634\u0646\u0628\u0647",
            "\u062c\u0645\u0639\u0647"};
    public static final String[] dayNamesFa = {"\u0627\u0648\u0631\u0645\u0632\u062f \u0631\u0648\u0632",
            "\u0627\u0648\u0631\u0645\u0632\u062f \u0631\u0648\u0632", "\u0628\u0647\u0645\u0646 \u0631\u0648\u0632",
            "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a \u0631\u0648\u0632",
            "\u0634\u0647\u0631\u06cc\u0648\u0631 \u0631\u0648\u0632",
            "\u0633\u067e\u0646\u062f\u0627\u0631\u0645\u0630 \u0631\u0648\u0632",
            "\u062e\u0631\u062f\u0627\u062f \u0631\u0648\u0632",
            "\u0627\u0645\u0631\u062f\u0627\u062f \u0631\u0648\u0632",
            "\u062f\u06cc \u0628\u0647 \u0622\u0630\u0631 \u0631\u0648\u0632", "\u0622\u0630\u0631 \u0631\u0648\u0632",
            "\u0622\u0628\u0627\u0646 \u0631\u0648\u0632", "\u062e\u0648\u0631 \u0631\u0648\u0632",
            "\u0645\u0627\u0647 \u0631\u0648\u0632", "\u062a\u06cc\u0631 \u0631\u0648\u0632",
            "\u06af\u0648\u0634 \u0631\u0648\u0632", "\u062f\u06cc \u0628\u0647 \u0645\u0647\u0631 \u0631\u0648\u0632",
            "\u0645\u0647\u0631 \u0631\u0648\u0632", "\u0633\u0631\u0648\u0634 \u0631\u0648\u0632",
            "\u0631\u0634\u0646 \u0631\u0648\u0632", "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646 \u0631\u0648\u0632",
            "\u0628\u0647\u0631\u0627\u0645 \u0631\u0648\u0632", "\u0631\u0627\u0645 \u0631\u0648\u0632",
            "\u0628\u0627\u062f \u0631\u0648\u0632", "\u062f\u06cc \u0628\u0647 \u062f\u06cc\u0646 \u0631\u0648\u0632",
            "\u062f\u06cc\u0646 \u0631\u0648\u0632", "\u0627\u0631\u062f \u0631\u0648\u0632",
            "\u0627\u0634\u062a\u0627\u062f \u0631\u0648\u0632", "\u0622\u0633\u0645\u0627\u0646 \u0631\u0648\u0632",
            "\u0632\u0627\u0645\u06cc\u0627\u062f \u0631\u0648\u0632",
            "\u0645\u0647\u0631\u0627\u0633\u067e\u0646\u062f \u0631\u0648\u0632",
            "\u0627\u0646\u06cc\u0631\u0627\u0646 \u0631\u0648\u0632", "-"};
    public static final String[] englishMonthNames = {"", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Divisor that turns calcMoonEvent's phase into the time variable of its series.
     */
    private static final double century = 1236.85;
    private int[] placeholderParts = {-1, -1, -1};
    private int[] scratchParts = {-1, -1, -1};
    /**
     * The getDateParts cache. cachedParts holds the last result and cachedTime the getTime() it
     * was computed for, and -1 in cachedParts[0] marks the cache as empty.
     */
    private int[] cachedParts = {-1, -1, -1};
    private long cachedTime = 0;

    // moonEventCode selects the lunar phase (0..3); any other code yields 0
    private static final double calcMoonEvent(long lunation, int moonEventCode) {
        // Each code step adds a quarter lunation, so lunation 10 with code 2 gives a phase of
        // 10.5.
        double moonEventPhase = lunation + moonEventCode / 4.;
        double fractionOfCentury = moonEventPhase / century;
        double fractionOfCenturySquared = fractionOfCentury * fractionOfCentury;
        double fractionOfCenturyCubed = fractionOfCenturySquared * fractionOfCentury;
        // The base Julian date is a polynomial in the phase plus one sine term. The angles below
        // are converted from degrees with Math.PI factors before the correction series.
        double julianDateOfMoon = 2415020.75933 + 29.53058868 * moonEventPhase - 0.0001178 * fractionOfCenturySquared - 0.000000155 * fractionOfCenturyCubed
                + 0.00033 * Math.sin((166.56 + 132.87 * fractionOfCentury - 0.009173 * fractionOfCenturySquared) * (Math.PI / 180));
        double angleSun = (359.2242 + 29.10535608 * moonEventPhase - 0.0000333 * fractionOfCenturySquared - 0.00000347 * fractionOfCenturyCubed) * (Math.PI / 180);
        double angleMoon = (306.0253 + 385.81691806 * moonEventPhase + 0.0107306 * fractionOfCenturySquared + 0.00001236 * fractionOfCenturyCubed) * (Math.PI / 180);
        double moonLatitude = (21.2964 + 390.67050646 * moonEventPhase - 0.0016528 * fractionOfCenturySquared - 0.00000239 * fractionOfCenturyCubed) * (Math.PI / 90);
        double even = (0.1734 - 0.000393 * fractionOfCentury) * Math.sin(angleSun) + 0.0021 * Math.sin(2 * angleSun) - 0.4068 * Math.sin(angleMoon) + 0.0161 * Math.sin(2 * angleMoon) -
                0.0004 * Math.sin(3 * angleMoon) + 0.0104 * Math.sin(moonLatitude) - 0.0051 * Math.sin(angleSun + angleMoon) - 0.0074 * Math.sin(angleSun - angleMoon) + 0.0004 * Math.sin(moonLatitude + angleSun) - 0.0004 * Math.sin(moonLatitude - angleSun) - 0.0006 * Math.sin(moonLatitude + angleMoon) + 0.001 * Math.sin(moonLatitude - angleMoon) + 0.0005 * Math.sin(angleSun + 2 * angleMoon);
        double odd = (0.1721 - 0.0004 * fractionOfCentury) * Math.sin(angleSun) + 0.0021 * Math.sin(2 * angleSun) - 0.6280 * Math.sin(angleMoon) + 0.0089 * Math.sin(2 * angleMoon) -
                0.0004 * Math.sin(3 * angleMoon) + 0.0079 * Math.sin(moonLatitude) - 0.0119 * Math.sin(angleSun + angleMoon) - 0.0047 * Math.sin(angleSun - angleMoon) + 0.0003 * Math.sin(moonLatitude + angleSun) - 0.0004 * Math.sin(moonLatitude - angleSun) - 0.0006 * Math.sin(moonLatitude + angleMoon) + 0.0021 * Math.sin(moonLatitude - angleMoon) + 0.0003 * Math.sin(2 * angleMoon + angleSun) + 0.0004 * Math.sin(angleSun - 2 * angleMoon) - 0.0003 * Math.sin(2 * angleSun + angleMoon);
        // Codes 0 and 2 add the even series. Codes 1 and 3 add the odd series with small cosine
        // terms of opposite sign. Every case subtracts the same term divided by 24 * 60, the
        // minutes in a day.
        switch (moonEventCode) {
            case 0:
            case 2:
                return julianDateOfMoon + even - (0.41 + 1.2053 * fractionOfCentury + 0.4992 * fractionOfCenturySquared) / (24 * 60);
            case 1:
                return odd + 0.0028 - 0.0004 * Math.cos(angleSun) + 0.0003 * Math.cos(angleMoon) + julianDateOfMoon - (0.41 + 1.2053 * fractionOfCentury + 0.4992 * fractionOfCenturySquared) / (24 * 60);
            case 3:
                return odd - 0.0028 + 0.0004 * Math.cos(angleSun) - 0.0003 * Math.cos(angleMoon) + julianDateOfMoon - (0.41 + 1.2053 * fractionOfCentury + 0.4992 * fractionOfCenturySquared) / (24 * 60);
        }
        return 0;
    }

    private final static long floorToLong(double value) {
        // Rounds toward negative infinity, unlike a bare (long) cast, so -0.5 gives -1 rather than
        // 0.
        return (long) Math.floor(value);
    }

    public final static long gregorianToJdn(int year, int month, int day) {
        long gregorianYear = year;
        long gregorianMonth = month;
        long gregorianDay = day;
        // Dates up to 1582-10-14 use the Julian calendar formula
        if (gregorianYear <= 1582 && (gregorianYear != 1582 || gregorianMonth <= 10) && (gregorianYear != 1582 || gregorianMonth != 10 || gregorianDay <= 14))
            return julianToJdn(gregorianYear, gregorianMonth, gregorianDay);
        // Java's truncating division makes (month - 14) / 12 equal -1 for January and February and
        // 0 for other months. For example, 2000-01-01 gives 2483334 + 336 - 51 + 1 - 32075 =
        // 2451545.
        return (1461 * (gregorianYear + 4800 + (gregorianMonth - 14) / 12)) / 4 + (367 * (gregorianMonth - 2 - 12 * ((gregorianMonth - 14) / 12))) / 12 -
                (3 * ((gregorianYear + 4900 + (gregorianMonth - 14) / 12) / 100)) / 4 + gregorianDay - 32075;
    }

    public final static long julianToJdn(long year, long month, long day) {
        // Integer formula used for dates through 1582-10-14. Its divisions also truncate toward
        // zero.
        return 367 * year - ((5001 + year + (month - 9) / 7) * 7) / 4 + (275 * month) / 9 + day + 1729777;
    }

    public final static int[] jdnToGregorian(long julianDayNumber) {
        // Day numbers at or below this cutoff are given as Julian calendar dates.
        if (julianDayNumber <= 2299160)
            return jdnToJulian(julianDayNumber);
        // For example, 2451545 gives years 68, months 99 and weeks 11, so day 1, month 1 and year
        // 100 * 19 + 99 + 1 = 2000.
        long shiftedNumber = julianDayNumber + 68569;
        long years = 4 * shiftedNumber / 146097;
        shiftedNumber -= (146097 * years + 3) / 4;
        long months = 4000 * (shiftedNumber + 1) / 1461001;
        shiftedNumber += 31 - (1461 * months) / 4;
        long weeks = (80 * shiftedNumber) / 2447;
        int dayOfMonth = (int) (shiftedNumber - ((2447 * weeks) / 80));
        shiftedNumber = weeks / 11;
        int month = (int) (weeks + 2 - 12 * shiftedNumber);
        int year = (int) (100 * (years - 49) + months + shiftedNumber);
        return new int[]{year, month, dayOfMonth};
    }

    public final static int[] hijriToGregorian(int year, int month, int day) {
        // The year, month and day follow the same rules as hijriToJdn, including the year-zero
        // skip.
        return jdnToGregorian(hijriToJdn(year, month, day));
    }

    public final static int[] jdnToHijri(long julianDayNumber) {
        int[] gregorian = jdnToGregorian(julianDayNumber);
        int gregorianYear = gregorian[0];
        int gregorianMonth = gregorian[1];
        if (gregorianMonth % 2 != 0)
            gregorianMonth--;
        // Estimates the lunation index from the Gregorian date, first moving odd months down by
        // one. The loop below then corrects the estimate.
        long i = floorToLong(12.3685 * (gregorianYear + gregorianMonth / 12. + gregorian[2] / 365f - 1900) + 0.6);
        double monthStart;
        // The do-while checks at least one month start. It walks downward until it reaches a start
        // no later than julianDayNumber - 0.5.
        do {
            monthStart = findHijriMonthStart(i);
            i--;
        } while (monthStart > julianDayNumber - 1 / 2.);
        // i ends one below the month that stopped the loop, hence the + 1. The 1048 offset and
        // base year 1405 mirror hijriToJdn, whose 16861 is 1405 * 12 + 1.
        i = i + 1 - 1048;
        long years = i / 12L;
        int year = (int) years + 1405;
        int months = (int) (i % 12L);
        int month = months + 1;
        // A negative i gives a negative remainder. For example, i = -1 gives year 1405 and month
        // 0, which becomes month 12 of 1404.
        if (i != 0 && month <= 0) {
            month += 12;
            year--;
        }
        // There is no year 0: 0 becomes -1 and negatives step down one. hijriToJdn reverses
        // this.
        if (year <= 0)
            year = year - 1;
        // The first day whose number minus 0.5 reaches monthStart is day 1. For example,
        // monthStart 2451550.0 with day number 2451551 gives floor(1.5) = 1.
        return new int[]{year, month, (int) floorToLong(julianDayNumber - monthStart + 1 / 2.)};
    }

    public final static long hijriToJdn(int year, int month, int day) {
        // Moves negative years up one, matching the year-zero skip in jdnToHijri.
        if (year < 0) year = year + 1;
        // For example, 1405/1 gives 1048 + 16860 + 1 - 16861 = 1048, the index that jdnToHijri
        // maps back to 1405/1.
        long value = (1048 + year * 12 + month - 16861);
        double date = findHijriMonthStart(value);
        // Day 1 gives floor(monthStart + 1.5), matching the day rule in jdnToHijri.
        return floorToLong(date + day + 1 / 2.);
    }

    public final static int[] jdnToJulian(long julianDayNumber) {
        // Shifts the day number and splits it into 1461-day cycles of four Julian years. The year,
        // month and day are then read from the position inside the cycle.
        long shifted = 1402 + julianDayNumber;
        long cycles = (shifted - 1) / 1461;
        julianDayNumber = shifted - 1461 * cycles;
        shifted = julianDayNumber - 365 * ((julianDayNumber - 1) / 365 - julianDayNumber / 1461) + 30;
        long monthIndex = (80 * shifted) / 2447;
        int dayOfMonth = (int) (shifted - (2447 * monthIndex) / 80);
        int month = (int) (2 + monthIndex - monthIndex / 11 * 12);
        int year = (int) ((julianDayNumber - 1) / 365 - julianDayNumber / 1461 + cycles * 4 + monthIndex / 11 - 4716);
        return new int[]{year, month, dayOfMonth};
    }

    private static final double findHijriMonthStart(long value) {
        // A month start is the new-moon time plus one day. v is the fraction of a day past noon,
        // so (v - 0.5) * 24 is hours past midnight. With fajrHours fixed at 9 and that value
        // never negative here, the else branch also always adds one.
        double result = calcMoonEvent(value, 0);
        // For example, result 2451550.3 has v 0.3, which is not past 0.5, so one day is added
        // directly.
        double v = result - floorToLong(result);
        if (v <= 0.5)
            result += 1;
        else {
            double hoursPastMidnight = (v - 0.5) * 24;
            double fajrHours = 9;
            if (fajrHours + hoursPastMidnight > 6)
                result = result + 1;
        }
        return result;
    }

    private final static int[] gregorianToHijri(int year, int month, int day) {
        // Chains gregorianToJdn into jdnToHijri, so the Julian cutover also applies here.
        return jdnToHijri(gregorianToJdn(year, month, day));
    }

    public int[] getDateParts() {
        // Recomputes only when the held time has changed or nothing has been cached yet.
        if ((getTime() != cachedTime) || (cachedParts[0] == -1)) {
            // Calendar.getInstance() uses the default time zone and locale, so the same time can
            // give a different day in another zone.
            Calendar gregorian = Calendar.getInstance();
            gregorian.setTime(this);
            cachedParts = gregorianToHijri(gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH) + 1, gregorian.get(Calendar.DAY_OF_MONTH));
            cachedTime = getTime();
        }
        // Returns the cached array itself, not a copy, so writing into it changes what later calls
        // for the same time return.
        return cachedParts;
    }
}

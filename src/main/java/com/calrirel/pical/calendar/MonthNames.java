/*
 * Re-indexes the 1-based name tables of PersianDateMath from 0 and derives one-letter weekday
 * abbreviations.
 */
package com.calrirel.pical.calendar;

import java.util.Arrays;

/**
 * The Persian month and weekday names, 0-based, over the 1-based tables of PersianDateMath.
 */
public class MonthNames {
    public static final String[] monthNames = Arrays.copyOfRange(PersianDateMath.persianMonthNames, 1, 13);
    /** Saturday first. */
    public static final String[] weekDayNames = Arrays.copyOfRange(PersianDateMath.weekdayNamesFa, 1, 8);
    /** The first letter of each weekday name, Saturday first. */
    public static final String[] dayAbbreviations = new String[7];
    public static final String[] gregorianMonthNames = GregorianMonths.monthNames;
    /**
     * This is the same array object as monthNames, not a copy, so the two always hold the same
     * entries.
     */
    public static final String[] shortMonthNames = monthNames;

    static {
        // Java runs static initializers in text order, so weekDayNames is already filled when this
        // block runs.
        for (int i = 0; i < 7; i++) {
            dayAbbreviations[i] = weekDayNames[i].substring(0, 1);
        }
    }
}

/*
 * Holds a plain year, 1-based month and day. The second constructor builds them from a Calendar's
 * fields.
 */
package com.calrirel.pical.calendar.converter;

import java.util.Calendar;

/**
 * A Gregorian date with a 1-based month, the sibling of PersianDate.
 */
public class GregorianDate extends AbstractCalendarDate {
    private int year;
    private int month;
    private int day;

    public GregorianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The date of the calendar's fields; PersianCalendar hands in a copy of itself.
     */
    public GregorianDate(Calendar calendar) {
        // Calendar.MONTH is 0-based, so adding 1 stores January as 1; MONTH 11 becomes 12,
        // December.
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public AbstractCalendarDate copy() {
        // A new object with the same three fields.
        return new GregorianDate(year, month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}

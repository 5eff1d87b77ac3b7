/*
 * Holds a lunar year, month and day as built by PersianCalendarConverter.toHijri; the fields are
 * set only by the constructor.
 */
package com.calrirel.pical.calendar;

public class PersianDateParts {
    private int year = 0;
    private int month = 0;
    private int day = 0;

    public PersianDateParts(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getDay() {
        return this.day;
    }

    public int getMonth() {
        return this.month;
    }

    public int getYear() {
        return this.year;
    }

    public String getMonthName() {
        // The month is 1-based here: month 1 reads names[0], and month 0 would throw
        // ArrayIndexOutOfBoundsException.
        return HijriMonthNames.names[this.month - 1];
    }
}

/*
 * A Persian year, month and day whose setters throw a range exception for year 0, a month outside
 * 1 to 12, or a day past the month's length. The month-12 limit depends on isLeapYear.
 */
package com.calrirel.pical.calendar.converter;

public class PersianDate extends AbstractCalendarDate {
    private int year;
    private int month;
    private int day;

    public PersianDate(int year, int month, int day) {
        setYear(year);
        // setMonth re-checks the current day, and the field's default of 0 would fail the day < 1
        // check, so 1 is stored first.
        this.day = 1;
        setMonth(month);
        setDay(day);
    }

    @Override
    public AbstractCalendarDate copy() {
        return duplicate();
    }

    public void setDay(int day) {
        if (day < 1) {
            throw new DayOutOfRangeException("day " + day + " is out of range!");
        }
        // Checks run from general to specific; the final two decide whether month 12 allows 30
        // days or only 29.
        if ((month <= 6) && (day > 31)) {
            throw new DayOutOfRangeException("day " + day + " is out of range!");
        }
        if ((month > 6) && (month <= 12) && (day > 30)) {
            throw new DayOutOfRangeException("day " + day + " is out of range!");
        }
        if (isLeapYear() && (month == 12) && (day > 30)) {
            throw new DayOutOfRangeException("day " + day + " is out of range!");
        }
        if (!isLeapYear() && (month == 12) && (day > 29)) {
            throw new DayOutOfRangeException("day " + day + " is out of range!");
        }
        this.day = day;
    }

    public PersianDate duplicate() {
        return new PersianDate(getYear(), getMonth(), getDay());
    }

    public void setMonth(int month) {
        if ((month < 1) || (month > 12)) {
            throw new MonthOutOfRangeException("month " + month + " is out of range!");
        } else {
            // The month is stored before the day is re-checked. If setDay throws, the object keeps
            // the new month with the old day, as with day 31 followed by setMonth(7).
            this.month = month;
            setDay(day);
        }
    }

    public int getDay() {
        return day;
    }

    public void setYear(int year) {
        if (year == 0) {
            throw new YearOutOfRangeException("Year 0 is invalid!");
        } else {
            this.year = year;
        }
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public boolean isLeapYear() {
        int epbase, epyear;
        epbase = (year > 0) ? year - 474 : 473;
        epyear = 474 + (epbase % 2820);
        // The leap test works on the year's place within the 2820-year cycle, as the converter
        // does.
        return (((epyear + 38) * 682) % 2816) < 682;
    }

}

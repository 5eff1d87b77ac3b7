/*
 * Extends GregorianCalendar and keeps a Persian year, month and day next to the inherited
 * Gregorian state, so one instant can be read either way. Each overridden mutator (set, add,
 * setTimeInMillis, setTimeZone) changes the Gregorian state first and then calls recomputeFields,
 * which converts a copy through CalendarConverter and refreshes the three Persian fields.
 * setPersianDate works in the other direction: it converts a Persian date to Gregorian and sets
 * that. addToField does year and month arithmetic in Persian terms and clamps the day. The other
 * fields go through add.
 */
package com.calrirel.pical.calendar;

import com.calrirel.pical.calendar.converter.CalendarConverter;
import com.calrirel.pical.calendar.converter.GregorianDate;
import com.calrirel.pical.calendar.converter.PersianDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PersianCalendar extends GregorianCalendar implements CalendarDate {

    private String separator = "/";
    /**
     * recomputeFields never stores 0 here: a converted year 0 becomes -1, and negative years move
     * down by one.
     */
    private int year;
    /**
     * Zero-based. getMonth adds one to it, and getMonthName indexes with it directly.
     */
    private int monthIndex;
    private int dayOfMonth;

    private String padTwoDigits(int input) {
        // Any value up to 9, negatives included, gets a leading "0". For example, 5 becomes "05",
        // while 12 and 1402 are returned unchanged.
        if (input <= 9) {
            return "0" + input;
        } else {
            return String.valueOf(input);
        }
    }

    protected void recomputeFields() {
        // Converts a normalised copy, so that fields set one at a time (set(year, month, day),
        // setPersianDate) are not rolled over into another month before the last one is set.
        PersianDate persianDate = CalendarConverter.gregorianDateToPersian(new GregorianDate((Calendar) super.clone()));
        int persianYear = persianDate.getYear();
        // For example, a converted year 0 is stored as -1 and a converted year -3 as -4.
        year = persianYear > 0 ? persianYear : persianYear - 1;
        // The converter's month is 1-based, while this field is 0-based.
        this.monthIndex = persianDate.getMonth() - 1;
        dayOfMonth = persianDate.getDay();
    }

    public void addToField(int field, int value) {
        // A zero amount returns before the field check, so even an out-of-range field is accepted
        // when value is 0.
        if (value == 0) {
            return;
        }
        // Only the fields 0 through Calendar.ZONE_OFFSET - 1 are accepted.
        if (field < 0 || field >= Calendar.ZONE_OFFSET) {
            throw new IllegalArgumentException();
        }
        if (field == Calendar.YEAR) {
            // Day 30 of month 12 in a leap year becomes day 29 in a common year.
            this.setPersianDate(year + value, this.getMonth(),
                    Math.min(dayOfMonth, PersianCalendarUtils.daysInPersianMonth(year + value, this.getMonth())));
        } else if (field == Calendar.MONTH) {
            int newMonthOfYear = monthIndex + value;
            int newYearOfEra = this.year;
            // Forward case, for example monthIndex 10 (month 11) plus 3 gives 13. That is year
            // offset 1 and index 1, so month 2 of the next year.
            if (newMonthOfYear >= 0) {
                int newYearOffset = newMonthOfYear / 12;
                if (newYearOffset != 0) {
                    newYearOfEra += newYearOffset;
                }
                newMonthOfYear %= 12;
            } else {
                // Java division and % truncate toward zero, hence the +1/-1 and the +12. For
                // example, index 1 minus 3 gives -2: the year changes by (-1) / 12 - 1 = -1, and
                // -2 % 12 + 12 = 10, which is month 11 of the previous year. Index 0 minus 12
                // gives year -1 and index 0.
                newYearOfEra += (newMonthOfYear + 1) / 12 - 1;
                newMonthOfYear = newMonthOfYear % 12;
                if (newMonthOfYear < 0) {
                    newMonthOfYear += 12;
                }
            }
            int allowableDaysInNewMonth = PersianCalendarUtils.daysInPersianMonth(newYearOfEra, newMonthOfYear + 1);
            // The day is clamped to the target month's length. For example, day 31 moved into a
            // 30-day month becomes 30.
            int newDayOfMonth = (dayOfMonth <= allowableDaysInNewMonth) ? dayOfMonth : allowableDaysInNewMonth;
            this.setPersianDate(newYearOfEra, newMonthOfYear + 1, newDayOfMonth);
        } else {
            // Other fields go through the add override, which also refreshes the Persian fields.
            add(field, value);
        }
    }


    /**
     * The three assignments below are replaced by the recomputeFields calls that follow, which
     * derive all three fields back from the Gregorian state.
     */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        this.year = persianYear;
        this.monthIndex = persianMonth;
        this.dayOfMonth = persianDay;
        // Calendar.MONTH is zero-based, hence the getMonth() - 1 in the set calls below.
        GregorianDate gregorianDate = CalendarConverter.persianDateToGregorian(new PersianDate(persianYear, persianMonth, persianDay));
        set(Calendar.DATE, gregorianDate.getDay());
        set(Calendar.YEAR, gregorianDate.getYear());
        set(Calendar.MONTH, gregorianDate.getMonth() - 1);
        // Runs once more after all three Gregorian fields are in place, so the Persian fields
        // match the final date.
        recomputeFields();
    }

    @Override
    public void add(int field, int value) {
        super.add(field, value);
        recomputeFields();
    }

    public boolean isLeapPersianYear() {
        // Uses the stored year, so a negative year goes to the leap test as stored.
        return CalendarMath.isLeapPersianYear(year);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return monthIndex + 1;
    }

    public String getMonthName() {
        return MonthNames.monthNames[monthIndex];
    }

    public int getDay() {
        return dayOfMonth;
    }

    @Override
    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getMonthLength() {
        int monthDays = 0;
        int month = getMonth();
        // Months 1 to 6 have 31 days and months 7 to 11 have 30. Month 12 has 30 days in a leap
        // year and 29 otherwise.
        if (month <= 6) {
            monthDays = 31;
        }
        if (month > 6 && month <= 11) {
            monthDays = 30;
        }
        if (month == 12) {
            monthDays = isLeapPersianYear() ? 30 : 29;
        }
        return monthDays;
    }

    public String getWeekdayName() {
        String weekDayName = "";
        // The names are indexed with Saturday as 0 through Thursday as 5. Of the seven DAY_OF_WEEK
        // values, the default branch is reached only by Friday, which gets index 6.
        switch (get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                weekDayName = MonthNames.weekDayNames[0];
                break;
            case Calendar.SUNDAY:
                weekDayName = MonthNames.weekDayNames[1];
                break;
            case Calendar.MONDAY:
                weekDayName = MonthNames.weekDayNames[2];
                break;
            case Calendar.TUESDAY:
                weekDayName = MonthNames.weekDayNames[3];
                break;
            case Calendar.WEDNESDAY:
                weekDayName = MonthNames.weekDayNames[4];
                break;
            case Calendar.THURSDAY:
                weekDayName = MonthNames.weekDayNames[5];
                break;
            default:
                weekDayName = MonthNames.weekDayNames[6];
        }
        return weekDayName;
    }

    @Override
    public int hashCode() {
        // Delegates to GregorianCalendar, so the cached Persian fields take no part in hashing or
        // in equals below.
        return super.hashCode();
    }

    public String formatDate() {
        // For example, year 1402, month 1, day 5 gives "1402/01/05".
        return padTwoDigits(year) + separator + padTwoDigits(getMonth()) + separator + padTwoDigits(dayOfMonth);
    }

    @Override
    public void set(int field, int value) {
        super.set(field, value);
        // Refreshes after every single set, so the Persian fields follow each step of a
        // multi-field update.
        recomputeFields();
    }

    @Override
    public void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        recomputeFields();
    }

    @Override
    public void setTimeZone(TimeZone value) {
        super.setTimeZone(value);
        // A zone change can move the local date across midnight, so the Persian date is
        // recomputed.
        recomputeFields();
    }

    @Override
    public String toString() {
        // Prints "PersianDate=" and formatDate(), then "]," and the GregorianCalendar string.
        return new StringBuilder(100).append("PersianDate=").append(formatDate()).append("],").append(super.toString()).toString();
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }
}

/*
 * Reading a calendar: set an instant, then read back its year, month and day.
 */
package com.calrirel.pical.calendar;

/**
 * The calendar that EventIndex moves over events: PersianCalendar, with getDayOfMonth as its day.
 */
public interface CalendarDate {
    void setTimeInMillis(long millis);

    int getYear();

    int getMonth();

    int getDayOfMonth();
}

/*
 * Pairs one instant with its event list; PersianCalendarView reads the instant's day to decide
 * where the dots go.
 */
package com.calrirel.pical.calendarview;

import com.calrirel.pical.calendarview.model.Event;

import java.util.List;

/**
 * The events of one day, kept by EventIndex.
 */
public class CalendarDayEvents {
    private final long timeInMillis;
    private final List<Event> events;

    public CalendarDayEvents(long timeInMillis, List<Event> events) {
        this.timeInMillis = timeInMillis;
        // The list is stored as given, not copied, so changes by its owner show through getEvents.
        this.events = events;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public List<Event> getEvents() {
        return events;
    }
}

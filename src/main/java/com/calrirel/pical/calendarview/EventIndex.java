/*
 * Groups calendar events into per-day buckets keyed by year and month, so a month view can fetch
 * all days that have events in one lookup. addEvent works out the event's date through the shared
 * CalendarDate, and findEvent moves that same object again, so every call overwrites its time.
 * Each month key maps to a list of CalendarDayEvents, at most one per day of month, and each
 * bucket keeps its events in the order they were added.
 */
package com.calrirel.pical.calendarview;

import com.calrirel.pical.calendar.CalendarDate;
import com.calrirel.pical.calendarview.comparators.EventTimeComparator;
import com.calrirel.pical.calendarview.model.Event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventIndex {
    private CalendarDate calendar;
    /**
     * Keys are built as year_month by both monthKey and getEvents; a month with no events has no
     * entry, since addEvent never stores an empty list.
     */
    private Map<String, List<CalendarDayEvents>> eventsByMonth = new HashMap<>();
    private Comparator<Event> comparator = new EventTimeComparator();

    public EventIndex(CalendarDate calendar) {
        this.calendar = calendar;
    }

    /**
     * Returns the bucket in the same month whose stored time falls on the same day of month as
     * timeInMillis, or null if there is none; it leaves calendar set to the last bucket checked.
     */
    private CalendarDayEvents findEvent(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);

        int day = calendar.getDayOfMonth();
        String key = monthKey(calendar);
        List<CalendarDayEvents> cellEvents = eventsByMonth.get(key);

        if (cellEvents != null) {
            for (CalendarDayEvents cellEvent : cellEvents) {

                calendar.setTimeInMillis(cellEvent.getTimeInMillis());
                if (calendar.getDayOfMonth() == day) {
                    return cellEvent;
                }
            }
        }
        return null;
    }

    // Key of the form year_month
    private String monthKey(CalendarDate calendar) {
        return calendar.getYear() + "_" + calendar.getMonth();
    }

    /**
     * Returns null for a month with no events; month must be numbered the way
     * CalendarDate.getMonth reports it, or the key misses.
     */
    List<CalendarDayEvents> getEvents(int month, int year) {
        String key = year + "_" + month;
        return eventsByMonth.get(key);
    }

    void clear() {
        eventsByMonth.clear();
    }

    void addEvent(Event event) {
        calendar.setTimeInMillis(event.getTimeInMillis());

        String key = monthKey(calendar);
        List<CalendarDayEvents> cellEvents = eventsByMonth.get(key);

        // A new list is stored only by the put at the end, so findEvent cannot see it yet and
        // returns null, which creates the month's first bucket.
        if (cellEvents == null) {
            cellEvents = new ArrayList<>();
        }

        //add to cell events
        CalendarDayEvents cellEvent = findEvent(event.getTimeInMillis());
        // For two events on the 12th of one month, the first creates a bucket timed at its own
        // millis and the second is appended to it; an event on the 13th gets its own bucket.
        if (cellEvent == null) {
            List<Event> eventList = new ArrayList<>();
            eventList.add(event);
            cellEvents.add(new CalendarDayEvents(event.getTimeInMillis(), eventList));
        } else {
            cellEvent.getEvents().add(event);
        }

        eventsByMonth.put(key, cellEvents);
    }

    void addEvents(List<Event> events) {
        for (int i = 0, size = events.size(); i < size; i++) {
            addEvent(events.get(i));
        }
    }
}

/*
 * Orders events by ascending timeInMillis and returns 0 for equal times; comparing the longs
 * directly avoids the overflow that subtracting and casting to int could cause.
 */
package com.calrirel.pical.calendarview.comparators;

import com.calrirel.pical.calendarview.model.Event;

import java.util.Comparator;

public class EventTimeComparator implements Comparator<Event> {

    @Override
    public int compare(Event lhs, Event rhs) {
        return compareEvents(lhs, rhs);
    }

    public int compareEvents(Event e1, Event e2) {
        return e1.getTimeInMillis() < e2.getTimeInMillis() ? -1 : e1.getTimeInMillis() == e2.getTimeInMillis() ? 0 : 1;
    }
}

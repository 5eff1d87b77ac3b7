/*
 * Base for date values; clone returns copy without calling Object.clone.
 */
package com.calrirel.pical.calendar.converter;

public abstract class AbstractCalendarDate {

    @Override
    public Object clone() {
        return copy();
    }

    public abstract AbstractCalendarDate copy();
}

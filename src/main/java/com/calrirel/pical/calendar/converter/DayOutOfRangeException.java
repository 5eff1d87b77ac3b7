/*
 * Unchecked exception that PersianDate.setDay throws for a day outside its month.
 */
package com.calrirel.pical.calendar.converter;

public class DayOutOfRangeException extends RuntimeException {

    public DayOutOfRangeException() {
        super();
    }

    public DayOutOfRangeException(String s) {
        super(s);
    }
}

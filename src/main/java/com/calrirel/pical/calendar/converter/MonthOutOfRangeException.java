/*
 * Unchecked exception that PersianDate.setMonth throws for a month outside 1 to 12.
 */
package com.calrirel.pical.calendar.converter;

public class MonthOutOfRangeException extends RuntimeException {
    public MonthOutOfRangeException() {
        super();
    }

    public MonthOutOfRangeException(String s) {
        super(s);
    }
}

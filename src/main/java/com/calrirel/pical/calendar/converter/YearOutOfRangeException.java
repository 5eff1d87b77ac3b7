package com.calrirel.pical.calendar.converter;

/**
 * Thrown by PersianDate.setYear for year 0; every other int passes.
 */
public class YearOutOfRangeException extends RuntimeException {
    public YearOutOfRangeException() {
        super();
    }

    public YearOutOfRangeException(String s) {
        super(s);
    }
}

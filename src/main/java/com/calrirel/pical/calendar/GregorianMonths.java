/*
 * Index 0 of the 1-based source table is dropped, so January sits at index 0 and the array holds
 * twelve names.
 */
package com.calrirel.pical.calendar;

import java.util.Arrays;

/**
 * The Gregorian month names in Persian script, 0-based, over PersianDateMath.gregorianMonthNamesFa.
 */
public class GregorianMonths {
    public static final String[] monthNames = Arrays.copyOfRange(PersianDateMath.gregorianMonthNamesFa, 1, 13);
}

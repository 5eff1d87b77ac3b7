/*
 * Drops the source table's unused index 0, so the first Hijri month sits at index 0 and twelve
 * names remain.
 */
package com.calrirel.pical.calendar;

import java.util.Arrays;

/**
 * The Hijri month names, 0-based, over PersianDateMath.islamicMonthNames.
 */
public class HijriMonthNames {
    public static final String[] names = Arrays.copyOfRange(PersianDateMath.islamicMonthNames, 1, 13);
}

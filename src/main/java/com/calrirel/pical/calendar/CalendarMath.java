/*
 * Floor-based modulo, and an arithmetic leap test for Persian years that works in 2820-year
 * cycles.
 */
package com.calrirel.pical.calendar;

public class CalendarMath {

    public static long modulo(double a, double b) {
        // The remainder takes the sign of b, so modulo(-1, 2820) gives 2819 and never a negative
        // value.
        return (long) (a - Math.floor(a / b) * b);
    }

    public static boolean isLeapPersianYear(int year) {
        double pityear = modulo(year - 474, 2820);
        // For example, year 1399 gives pityear 925 and (925 + 512) * 682 = 980034, which is 66
        // modulo 2816; that is below 682, so the year is leap.
        double rem = modulo((pityear + 474 + 38) * 682, 2816);
        return rem < 682;
    }
}

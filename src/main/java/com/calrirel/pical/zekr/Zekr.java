/*
 * A plain data holder whose public fields are filled field by field, as ZekrRepository does from
 * each row.
 */
package com.calrirel.pical.zekr;

/**
 * A phrase counted on the tasbih. A targetCount of 0 or less counts without limit.
 */
public class Zekr {
    public int id;
    public String title;
    public String text;
    public int targetCount;
}

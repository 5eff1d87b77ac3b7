/*
 * Adds a single flag, which the repository sets true for every stored row.
 */
package com.calrirel.pical.zekr;

/**
 * A zekr as the picker lists it; only the user's own entries are editable.
 */
public class ZekrRecord extends Zekr {
    public boolean editable;
}

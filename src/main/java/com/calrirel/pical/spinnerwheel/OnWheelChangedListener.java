/*
 * Receives the old and new current index from setCurrent, so one drag or fling can report many
 * changes in a row.
 */
package com.calrirel.pical.spinnerwheel;

/**
 * Told each time a wheel's current item changes, also at every item a scroll passes.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}

/*
 * Maps wheel index i to the number minValue + i.
 */
package com.calrirel.pical.spinnerwheel.adapters;

import android.content.Context;

/**
 * The whole numbers from min to max, both included; item 0 is min.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // With min 1 and max 12 there are 12 items: index 0 reads "1" and index 11 reads "12".
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        return Integer.toString(minValue + index);
    }
}

/*
 * Serves an array's elements as wheel items: the wheel index is the array index and the text is
 * the element's toString. setItems swaps the array and tells the observers.
 */
package com.calrirel.pical.spinnerwheel.adapters;

import android.content.Context;

/**
 * The items of an array, each shown by its toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    /** Shows other items in the same places; the wheel keeps its current index. */
    public void setItems(T[] items) {
        this.items = items;
        notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return items[index].toString();
    }
}

/*
 * Serves wheel items as text, together with a text size in sp and a typeface that the wheel reads
 * when measuring and drawing. Subclasses give the count and the texts. Observers registered by the
 * wheel get onChanged whenever the size or typeface changes or a subclass calls
 * notifyDataChangedEvent, which makes the wheel re-measure and redraw.
 */
package com.calrirel.pical.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a wheel as text, with the size and typeface the wheel draws them in.
 */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    /**
     * Default size in sp.
     */
    private int textSize = 24;
    private Typeface textTypeface;
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /** In sp. */
    public void setTextSize(int size) {
        textSize = size;
        // The size sets the wheel's item height, so observers are told and the wheel lays itself
        // out again.
        notifyDataChangedEvent();
    }

    public void setTextTypeface(Typeface typeface) {
        textTypeface = typeface;
        notifyDataChangedEvent();
    }

    public float getTextSizePx() {
        // Converted on every call from the current display metrics, so the pixel size follows the
        // user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        // There is no duplicate check; an observer registered twice is called twice per change.
        observers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : observers) observer.onChanged();
    }
}

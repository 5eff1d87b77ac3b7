/*
 * Holds an event's color, time in milliseconds, optional data payload and highlight flag, with
 * value equality for use in lists and hash-based collections.
 */
package com.calrirel.pical.calendarview.model;

public class Event {

    private int color;
    private long timeInMillis;
    private Object data;
    /**
     * Stays false when the two-argument constructor is used.
     */
    private boolean highlighted = false;

    public Event(int color, long timeInMillis) {
        this.color = color;
        this.timeInMillis = timeInMillis;
    }

    public Event(int color, long timeInMillis, boolean highlighted) {
        this.color = color;
        this.timeInMillis = timeInMillis;
        this.highlighted = highlighted;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Equality and hashCode use color, time and data but not highlighted, so two events that
     * differ only in highlight are equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        return (color == event.color) && (timeInMillis == event.timeInMillis) && ((data != null) ? data.equals(event.data) : event.data == null);

    }

    @Override
    public int hashCode() {
        int result = color;
        // XORs the long's high 32 bits into its low ones so both halves affect the hash, then
        // mixes in each field with the usual multiplier of 31.
        result = 31 * result + (int) (timeInMillis ^ (timeInMillis >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "color=" + color +
                ", timeInMillis=" + timeInMillis +
                ", data=" + data +
                '}';
    }
}

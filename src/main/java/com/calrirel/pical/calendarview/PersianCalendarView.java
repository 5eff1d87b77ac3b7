/*
 * Draws a Persian month as a grid of 7 rows: row 0 holds the weekday letters and rows 1 to 6 the
 * days, with columns counted from the right. current is the selected date and decides which month
 * is shown. cursor is a scratch calendar that firstColumn and drawDots set before each use. Taps
 * and flings go through a GestureDetector; they change current, redraw and tell the listener.
 * Holidays and events come from outside and are only read while drawing.
 */
package com.calrirel.pical.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calrirel.pical.R;
import com.calrirel.pical.calendar.MonthNames;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendarview.model.Event;
import com.calrirel.util.PersianFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The month grid of the main screen: one Persian month, Saturday in the right-hand column, holidays in red, today
 * ringed, the current day filled, and a dot under each day that has events (a ring for highlighted ones). A tap
 * selects a day; a horizontal fling pages to the next or previous month.
 */
public class PersianCalendarView extends View {

    public interface OnDateChangeListener {
        void onDateSelected(Date date);

        void onMonthChanged(Date date);
    }

    /**
     * One header row plus six week rows. A 31-day month that starts in the last column reaches
     * cell 36, whose week row 36 / 7 = 5 is drawn in grid row 6.
     */
    private static final int ROWS = 7;
    private final PersianCalendar current = new PersianCalendar();
    private final PersianCalendar cursor = new PersianCalendar();
    /**
     * Events are looked up by month and year in onDraw.
     */
    private final EventIndex eventIndex = new EventIndex(new PersianCalendar());
    private final ArrayList<Integer> holidays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private OnDateChangeListener listener;

    public PersianCalendarView(Context context) {
        this(context, null);
    }

    public PersianCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector see the rest of the gesture;
                // false would lose taps and flings.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int day = dayAt(e.getX(), e.getY());
                // dayAt returns 0 for the header row and for empty cells, so taps there select
                // nothing.
                if (day > 0) {
                    current.setPersianDate(current.getYear(), current.getMonth(), day);
                    invalidate();
                    if (listener != null) {
                        listener.onDateSelected(current.getTime());
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A mostly vertical fling is ignored and reported as not handled.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // Right to left: the next month lies to the left, so a fling to the right shows it.
                showMonth(velocityX > 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    public Date getCurrentDate() {
        return current.getTime();
    }

    /**
     * Selects the date, shows its month and tells the listener, as a tap on that day would.
     */
    public void setCurrentDate(Date date) {
        // The date may lie in another month; the next onDraw shows that month, because the grid
        // always follows current.
        current.setTime(date);
        invalidate();
        if (listener != null) {
            listener.onDateSelected(date);
        }
    }

    /**
     * Pages by the given number of months to their first day.
     */
    public void showMonth(int months) {
        // Moving to day 1 before adding months keeps the step from meeting a day the target month
        // lacks, such as day 31 in a 30-day month. It also opens the new month on its first day.
        current.setPersianDate(current.getYear(), current.getMonth(), 1);
        current.addToField(Calendar.MONTH, months);
        invalidate();
        if (listener != null) {
            listener.onMonthChanged(current.getTime());
        }
    }

    /**
     * The days of the shown month drawn as holidays; a day may appear more than once.
     */
    public void setHolidays(ArrayList<Integer> daysOfMonth) {
        holidays.clear();
        // The values are copied into the view's own list, so later changes to the caller's list do
        // not show.
        holidays.addAll(daysOfMonth);
        invalidate();
    }

    public void clearEvents() {
        eventIndex.clear();
        invalidate();
    }

    public void setEvents(List<Event> events) {
        // Adds to what the index already holds; call clearEvents first to replace the events.
        eventIndex.addEvents(events);
        invalidate();
    }

    /** The column of the month's first day: 0 for Saturday, counted from the right. */
    private int firstColumn() {
        cursor.setPersianDate(current.getYear(), current.getMonth(), 1);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so % 7 gives Saturday 0,
        // Sunday 1 and Friday 6.
        return cursor.get(Calendar.DAY_OF_WEEK) % 7;
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        return getHeight() / (float) ROWS;
    }

    /** The day under a point of the grid, or 0 outside the month's days. */
    int dayAt(float x, float y) {
        // Subtracting 1 skips the weekday header row; a touch inside the header gives row -1.
        int row = (int) (y / cellHeight()) - 1;
        // Columns count from the right edge. With a width of 700 px, x = 650 gives (int) 6.5 = 6,
        // which is column 0, Saturday.
        int column = 6 - (int) (x / cellWidth());
        if (row < 0 || column < 0 || column > 6) {
            return 0;
        }
        // With the first day in column 3, row 0 column 3 gives 0 + 3 - 3 + 1 = day 1, and row 1
        // column 0 gives 7 + 0 - 3 + 1 = day 5.
        int day = row * 7 + column - firstColumn() + 1;
        return day >= 1 && day <= current.getMonthLength() ? day : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Unless the height is fixed, the cells are square: seven rows of width / 7 each, so the
        // height equals the width.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * ROWS / 7;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth(), h = cellHeight();
        paint.setTextSize(h * 0.4f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            // Weekday letters fill the header row from the right, Saturday in the rightmost cell,
            // with the baseline at 65 percent of the row height.
            canvas.drawText(MonthNames.dayAbbreviations[i], (6 - i + 0.5f) * w, h * 0.65f, paint);
        }
        PersianCalendar today = new PersianCalendar();
        // The today ring is drawn only while the shown month is the current month.
        boolean thisMonth = today.getYear() == current.getYear() && today.getMonth() == current.getMonth();
        List<CalendarDayEvents> monthEvents = eventIndex.getEvents(current.getMonth(), current.getYear());
        int first = firstColumn();
        for (int day = 1; day <= current.getMonthLength(); day++) {
            // The cell index counts from the first grid cell. cell % 7 is the column from the
            // right, and cell / 7 is the week row, shifted down one row for the header.
            int cell = first + day - 1;
            float cx = (6 - cell % 7 + 0.5f) * w, cy = (cell / 7 + 1.5f) * h;
            float radius = Math.min(w, h) * 0.42f;
            // The selected day is filled; today gets a ring only when it is not also the selected
            // day.
            if (day == current.getDay()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getResources().getColor(R.color.colorPrimary));
                canvas.drawCircle(cx, cy, radius, paint);
            } else if (thisMonth && day == today.getDay()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getResources().getColor(R.color.colorPrimary));
                canvas.drawCircle(cx, cy, radius, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(day == current.getDay() ? Color.WHITE : holidays.contains(day) ? Color.RED : Color.BLACK);
            // Lowering the baseline by a third of the text size puts the digits roughly at the
            // centre of the circle.
            canvas.drawText(PersianFormatter.toPersianDigits(day), cx, cy + paint.getTextSize() / 3, paint);
            // Dots sit three quarters of the radius below the centre, each with 0.12 of the
            // circle's radius.
            drawDots(canvas, monthEvents, day, cx, cy + radius * 0.75f, radius * 0.12f);
        }
    }

    private void drawDots(Canvas canvas, List<CalendarDayEvents> monthEvents, int day, float cx, float cy, float r) {
        // Null means there are no events to draw for this month.
        if (monthEvents == null) {
            return;
        }
        for (CalendarDayEvents dayEvents : monthEvents) {
            // cursor is reused as scratch here; nothing depends on its earlier value, because
            // firstColumn sets it afresh.
            cursor.setTimeInMillis(dayEvents.getTimeInMillis());
            if (cursor.getDay() != day) {
                continue;
            }
            List<Event> events = dayEvents.getEvents();
            // At most three dots, spaced 3r apart and centred on the day: a count of 3 gives
            // offsets -3r, 0 and 3r, and a count of 2 gives -1.5r and 1.5r.
            int count = Math.min(events.size(), 3);
            for (int i = 0; i < count; i++) {
                Event event = events.get(i);
                paint.setColor(event.getColor());
                // A highlighted event is drawn as a ring and any other as a filled dot, in the
                // event's colour.
                paint.setStyle(event.isHighlighted() ? Paint.Style.STROKE : Paint.Style.FILL);
                canvas.drawCircle(cx + (i - (count - 1) / 2f) * r * 3, cy, r, paint);
            }
        }
    }
}

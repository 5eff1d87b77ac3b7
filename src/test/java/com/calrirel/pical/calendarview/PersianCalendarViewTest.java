/*
 * Lays out a calendar view at 700 by 700 pixels, sends it synthetic taps and a page change, and
 * records what its date-change listener hears. The listener formats each Date it gets as a Persian
 * date. The expected list therefore checks both the order and the kind of callbacks: one per
 * tapped day, even when the same day is tapped again, and one when showMonth moves to the next
 * month.
 */
package com.calrirel.pical.calendarview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calrirel.pical.calendar.PersianCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersianCalendarViewTest {

    /**
     * A down and an up at the same point, 50 ms apart, sent through dispatchTouchEvent so the view
     * handles them as a tap.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTappedCellSelectsItsDayAndAFlingPagesTheMonth() {
        PersianCalendarView view = new PersianCalendarView(RuntimeEnvironment.getApplication());
        // Measure and layout give the view its size. The tap coordinates below assume 700 px,
        // which gives cells 100 px wide.
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 700);
        final List<String> heard = new ArrayList<>();
        view.setListener(new PersianCalendarView.OnDateChangeListener() {
            @Override
            public void onDateSelected(Date date) {
                PersianCalendar pc = new PersianCalendar();
                pc.setTime(date);
                heard.add("day " + pc.formatDate());
            }

            @Override
            public void onMonthChanged(Date date) {
                PersianCalendar pc = new PersianCalendar();
                pc.setTime(date);
                heard.add("month " + pc.formatDate());
            }
        });
        PersianCalendar nowruz = new PersianCalendar();
        nowruz.setPersianDate(1403, 1, 1);
        view.setCurrentDate(nowruz.getTime());
        // 1403/01/01 is a Wednesday: the fifth column from the right; day 10 ends the second row at the left.
        tap(view, 250, 150);
        tap(view, 50, 250);
        // The rightmost column of the first row comes before the month's first day, and dayAt
        // gives 0 there.
        assertEquals(0, view.dayAt(650, 150));
        // showMonth(1) pages one month forward, which is reported as the first day of the next
        // Persian month.
        view.showMonth(1);
        assertEquals("[day 1403/01/01, day 1403/01/01, day 1403/01/10, month 1403/02/01]", heard.toString());
    }
}

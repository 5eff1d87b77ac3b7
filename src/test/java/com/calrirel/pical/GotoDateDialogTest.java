/*
 * Shows the go-to-date dialog over a bare activity and checks that its year, month and day wheels
 * start on today's Persian date. It then sets the wheels and checks that confirming passes the
 * chosen date to the listener.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GotoDateDialogTest {

    @Test
    public void wheelsOpenOnTodayAndTheirDateGoesToTheCallback() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        final int[] chosen = new int[3];
        GotoDateDialog dialog = new GotoDateDialog();
        dialog.setListener(new GotoDateDialog.DateSelectListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                chosen[0] = year;
                chosen[1] = month;
                chosen[2] = day;
            }
        });
        dialog.show(activity.getFragmentManager(), "goto");
        // Two seconds of simulated time let the dialog and its wheels finish setting up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        PersianCalendar today = new PersianCalendar();
        int minYear = PersianCalendarUtils.getMinDate().getYear();
        // Wheel positions are zero based: the year counts from the minimum supported year, while
        // month and day count from 1, so month 1 is position 0.
        assertEquals(today.getYear() - minYear, dialog.yearWheel.getCurrentItem());
        assertEquals(today.getMonth() - 1, dialog.monthWheel.getCurrentItem());
        assertEquals(today.getDay() - 1, dialog.dayWheel.getCurrentItem());

        // Positions 11 and 29 mean month 12 and day 30 of year 1403; the callback is expected to
        // receive these 1-based values.
        dialog.yearWheel.setCurrentItem(1403 - minYear);
        dialog.monthWheel.setCurrentItem(11);
        dialog.dayWheel.setCurrentItem(29);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{1403, 12, 30}, chosen);
    }
}

/*
 * One Robolectric test of ActivityConvertDates. pick turns the year, month and day wheels, and the
 * result TextViews are read back. The calendar spinner is then switched to its second entry and a
 * Hijri date is picked. Each idleFor advances the main looper's clock, so delayed work posted by
 * the activity has run before the wheels are turned.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class ActivityConvertDatesTest {

    @Test
    public void aPersianOrHijriDateShowsItsOtherDates() {
        ActivityConvertDates activity = Robolectric.setupActivity(ActivityConvertDates.class);
        // idleFor moves the clock forward 2 s and runs the posted and delayed messages that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 1 Farvardin 1403 = 20 March 2024 = 9 Ramadan 1445 (Ramadan began on 12 March in Iran)
        pick(activity, 1403, 1, 1);

        assertEquals("9 رمضان 1445", text(activity, R.id.txtDate2));
        assertEquals("20 مارس 2024", text(activity, R.id.txtDate3));
        // Position 1398 is the year 1399, because the wheels are zero-based; the expected text
        // says 1399 is a leap year.
        activity.yearWheel.setCurrentItem(1398);
        assertEquals("سال 1399 کبیسه هست.", text(activity, R.id.txtIsLeapYear));

        activity.calendarSpinner.performClick();
        // Item 1 of the spinner's popup list is the second calendar, the Hijri one in the texts
        // checked below.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 1 Muharram 900 = 1 October 1494 of the Julian calendar, in use until 1582
        pick(activity, 900, 1, 1);
        assertEquals("1 محرم 900 برابر است با:", text(activity, R.id.txtDate1));
        assertEquals("1 اکتبر 1494", text(activity, R.id.txtDate3));
    }

    /** Turns the wheels to a date of the chosen calendar. */
    private static void pick(ActivityConvertDates activity, int year, int month, int day) {
        // Wheel positions start at 0 and dates at 1, hence the − 1. This relies on the year wheel
        // starting at year 1.
        activity.yearWheel.setCurrentItem(year - 1);
        activity.monthWheel.setCurrentItem(month - 1);
        activity.dayWheel.setCurrentItem(day - 1);
    }

    private static String text(ActivityConvertDates activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

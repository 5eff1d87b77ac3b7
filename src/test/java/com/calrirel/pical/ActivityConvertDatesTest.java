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

@RunWith(RobolectricTestRunner.class)
public class ActivityConvertDatesTest {

    @Test
    public void aPersianDateShowsItsGregorianAndHijriDates() {
        ActivityConvertDates activity = Robolectric.setupActivity(ActivityConvertDates.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 1 Farvardin 1403 = 20 March 2024 = 9 Ramadan 1445 (Ramadan began on 12 March in Iran)
        activity.yearWheel.setCurrentItem(1402);
        activity.monthWheel.setCurrentItem(0);
        activity.dayWheel.setCurrentItem(0);

        assertEquals("9 رمضان 1445", text(activity, R.id.txtDate2));
        assertEquals("20 مارس 2024", text(activity, R.id.txtDate3));
        activity.yearWheel.setCurrentItem(1398);
        assertEquals("سال 1399 کبیسه هست.", text(activity, R.id.txtIsLeapYear));
    }

    private static String text(ActivityConvertDates activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

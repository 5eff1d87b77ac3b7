/*
 * Checks the clock check against the time server that ChargeTest starts, reused through its static
 * methods. With the device zone an hour ahead of the server's, DateCheck must show a dialog saying
 * the clock is one hour and zero minutes ahead. The answer arrives later, so the test polls the
 * main looper and reads the latest dialog's message until it has text.
 */
package com.calrirel.pical.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.calrirel.pical.ActivityAbout;
import com.calrirel.pical.charge.ChargeTest;

import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DateCheckTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ChargeTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ChargeTest.stopServer();
    }

    @Test
    public void aClockAnHourAheadOfTheServersIsShownWithItsDifference() throws Exception {
        // The server tells Tehran's time (files/time-zone.txt, +03:30); this device's zone says +04:30.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so it is restored in finally even when the assertion
        // fails.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+04:30"));
        try {
            ActivityAbout activity = Robolectric.buildActivity(ActivityAbout.class).setup().get();
            DateCheck.checkTimeSettings(activity);
            String message = "";
            // Up to 200 tries, 20 ms apart, which is about 4 s. A missing message view counts as
            // empty text, so polling goes on.
            for (int i = 0; i < 200 && message.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
                message = text == null ? "" : text.getText().toString();
            }
            // The expected text uses Persian digits for one hour and zero minutes.
            assertTrue(message, message.contains("۱ ساعت و ۰ دقیقه جلو تر"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

/*
 * Checks that a city chosen on the search screen becomes the location PrayerTimes computes with
 * and the one the prayer-times screen shows. londonTimes runs PrayerTimeCalculator directly as a
 * reference, and shownTimes reads the seven rows the screen lists. Each assertion therefore
 * compares the app's output with the calculator's own for the same day.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityOwqatTest {

    /** The calculator's own times for London with PrayerTimes' default settings, on the Iran clock. */
    private static List<String> londonTimes(Calendar day) {
        PrayerTimeCalculator calculator = new PrayerTimeCalculator();
        calculator.setCalcMethod(6);
        calculator.setHighLatitudeRule(3);
        calculator.setAsrFactor(0);
        // TimeZone.getOffset gives milliseconds at that instant, so dividing by 3600000 gives
        // hours: 12600000 ms becomes 3.5.
        double offset = TimeZone.getTimeZone("Asia/Tehran").getOffset(day.getTimeInMillis()) / 3600000.0;
        return calculator.getPrayerTimes(day, 51.5074, -0.1278, offset);
    }

    private static List<String> shownTimes(Activity activity) {
        LinearLayout rows = activity.findViewById(R.id.lstPrayers);
        List<String> shown = new ArrayList<>();
        // Only the first seven rows are read, matching the seven times taken from the calculator.
        for (int i = 0; i < 7; i++)
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtPrayTime)).getText().toString());
        return shown;
    }

    @Test
    public void cityTypedAndTappedIsWhatPrayerTimesAndTheOwqatScreenShow() {
        ActivityCity2 search = Robolectric.buildActivity(ActivityCity2.class).setup().get();
        ((EditText) search.findViewById(R.id.search_bar_text2)).setText("لندن");
        // Typing into the search box filters the results; the idle lets the filter publish before
        // row 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.search_results_list);
        View row = list.getChildAt(0);
        assertEquals("لندن", ((TextView) row.findViewById(R.id.txt_city)).getText().toString());
        // Tapping the row stores the city, reports RESULT_OK and finishes the search screen.
        list.performItemClick(row, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertTrue(search.isFinishing());

        Calendar day = new GregorianCalendar(2024, Calendar.JUNE, 21, 12, 0);
        // A PrayerTimes built after the tap must already use the stored city; only the first seven
        // of its times are compared.
        PrayerTimes prayerTimes = PrayerTimes.newInstance(search);
        prayerTimes.setDate(day.getTime());
        prayerTimes.computeTimes();
        assertEquals(londonTimes(day), prayerTimes.getTimes().subList(0, 7));

        Activity owqat = Robolectric.buildActivity(ActivityOwqat.class).setup().get();
        // The screen opens on today, so its times are checked against the calculator for the
        // current moment.
        assertEquals(londonTimes(Calendar.getInstance()), shownTimes(owqat));
        assertEquals("اوقات شرعی انگلستان ، لندن", ((TextView) owqat.findViewById(R.id.txtTitle)).getText().toString());

        // btnNextDay moves the shown day forward by one calendar day.
        owqat.findViewById(R.id.btnNextDay).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(londonTimes(tomorrow), shownTimes(owqat));
    }
}

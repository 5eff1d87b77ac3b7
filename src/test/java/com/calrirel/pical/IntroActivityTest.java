/*
 * Checks that a city picked on the intro screen is the location and times the shared PrayerTimes
 * instance holds once the intro has closed. The test clears the static singleton, computes times
 * from the start location, and opens IntroActivity. It pages to the city list and clicks a row
 * that differs from the current city, then takes the activity through pause, stop and destroy. It
 * then compares the shared instance with one that reloads the stored location, and with one that
 * computes nothing.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match of the class, or null if none. The pager below is found by class, not by id.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void theCityPickedOnTheIntroIsTheCityPrayerTimesUsesAfterItCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh process: the shared instance another test made holds that test's application.
        ReflectionHelpers.setStaticField(PrayerTimes.class, "instance", null);
        // Times are computed before the intro opens, so the final equality shows that the pick
        // recomputed them on this same instance.
        PrayerTimes shared = PrayerTimes.getInstance(app);
        shared.computeTimes();
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        View root = intro.get().getWindow().getDecorView();
        // Index 2 is the third page; idling the main looper runs the posted page change and list
        // filling before the rows are read.
        find(root, ViewPager.class).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView cities = root.findViewById(R.id.search_results_list);
        // Row 0 is used unless it already is the current city, then row 1, so the click always
        // changes the location: if the current city is shown at row 0, row stays 1.
        int row = shared.getLocation().getDisplayCity().equals(((LocationSettings) cities.getItemAtPosition(0)).getDisplayCity()) ? 1 : 0;
        LocationSettings picked = (LocationSettings) cities.getItemAtPosition(row);
        // The list shares its index between the child view, the position and the id.
        cities.performItemClick(cities.getChildAt(row), row, row);
        intro.pause().stop().destroy();

        // The shared instance must hold the picked city after the activity is gone, not only while
        // it runs.
        assertEquals(picked.getDisplayCity(), shared.getLocation().getDisplayCity());
        // A new instance that loads the stored location and computes must give the shared times,
        // so the pick was stored as well as applied.
        PrayerTimes fresh = PrayerTimes.newInstance(app);
        fresh.loadLocation();
        fresh.computeTimes();
        assertEquals(fresh.getTimes(), shared.getTimes());
        // An instance that neither loads nor computes gives different times, so the equality above
        // is not met by default values.
        assertNotEquals(PrayerTimes.newInstance(app).getTimes(), shared.getTimes());
    }
}

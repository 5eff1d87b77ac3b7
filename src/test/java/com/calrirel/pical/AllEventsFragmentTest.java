/*
 * Searches the all-events list for a holiday by a single word. Checks that tapping the one match
 * sets a RESULT_OK intent carrying its type, day and month, and finishes the activity.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllEventsFragmentTest {

    @Test
    public void searchFindsAHolidayByAWordAndPickingItReturnsItsDate() throws Exception {
        ActivityAllEvents activity = Robolectric.setupActivity(ActivityAllEvents.class);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("قربان", false);
        RecyclerView list = null;
        // Reads eventList from whichever attached fragment is an AllEventsFragment. If none is
        // found, list stays null and the wait loop below throws.
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (page instanceof AllEventsFragment) list = ((AllEventsFragment) page).eventList;
        // The filtered count may arrive later, so the loop sleeps 10 ms and idles up to 500 times
        // (about 5 seconds) until exactly one row is left.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("عید قربان", ((TextView) list.getChildAt(0).findViewById(R.id.txtContent)).getText().toString());

        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getShortExtra("type", (short) 0));
        assertEquals(10, result.getIntExtra("day", 0));
        assertEquals(12, result.getIntExtra("month", 0));
        assertTrue(activity.isFinishing());
    }
}

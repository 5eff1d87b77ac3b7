/*
 * Opens the settings activity, optionally at a named screen, and acts on preferences by their
 * visible titles. The helpers idle the main looper, lay out the list of the topmost preference
 * fragment, find a row by its text and click it. The tests check that the date notification is
 * posted, that a chosen calculation method changes the computed times, and that the reminder root
 * shows only reminder settings.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * With null the main screen opens; otherwise the key goes in as the "root" extra.
     */
    static ActivitySetting open(String root) {
        Intent intent = new Intent();
        if (root != null)
            intent.putExtra("root", root);
        // visible() attaches the window, so rows can be laid out and clicked.
        return Robolectric.buildActivity(ActivitySetting.class, intent).setup().visible().get();
    }

    /** The row of the screen on top whose title is the given text, or null. */
    static View row(ActivitySetting activity, String title) {
        // Idling first runs pending fragment transactions, so top() sees the screen just opened.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = top(activity).getListView();
        // Rows exist only after layout; 480 by 2000 px decides how many rows are bound, and a row
        // below that height is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty())
            return null;
        View row = found.get(0);
        // The match is usually a text view inside the row, so the search climbs to the list's
        // direct child, which is the clickable row.
        while (row.getParent() != list)
            row = (View) row.getParent();
        return row;
    }

    static void tap(ActivitySetting activity, String title) {
        // The row must exist; a title not on screen gives null and this call throws.
        row(activity, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PreferenceFragmentCompat top(ActivitySetting activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment the manager holds is taken as the screen on top; the cast fails if it
        // is not a preference fragment.
        return (PreferenceFragmentCompat) fragments.get(fragments.size() - 1);
    }

    @Test
    public void turningTheDateNotificationOnPostsIt() {
        ActivitySetting activity = open(null);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first tap only opens the notification screen, so nothing is posted until the second
        // tap turns the date on.
        tap(activity, "نوار اعلان");
        assertEquals(0, shadowOf(notifications).size());
        tap(activity, "نمایش تاریخ امروز");
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aCalculationMethodChosenChangesTheTimesComputed() {
        ActivitySetting activity = open("key_screen_owqat");
        // Times are computed from the stored settings before the method is changed, to compare
        // with after.
        PrayerTimes before = PrayerTimes.newInstance(activity);
        before.computeTimes();
        tap(activity, "روش محاسبه اوقات");
        tap(activity, "روش محاسبه");
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The adapter supplies the view for position 4, which the click passes as position and id.
        choices.performItemClick(choices.getAdapter().getView(4, null, choices), 4, 4); // Umm al-Qura: isha 90 min after maghrib
        shadowOf(Looper.getMainLooper()).idle();

        PrayerTimes after = PrayerTimes.newInstance(activity);
        after.computeTimes();
        // Time 6 must change with the method, while time 2 must stay the same, so the change is
        // not a shift of every time.
        assertNotEquals(before.getTimes().get(6), after.getTimes().get(6));
        assertEquals(before.getTimes().get(2), after.getTimes().get(2));
    }

    @Test
    public void theReminderRootOpensTheReminderScreen() {
        ActivitySetting activity = open("key_screen_reminder");
        // The top screen's key must be the requested root; a reminder row is present and a row
        // from another screen is absent.
        assertEquals("key_screen_reminder", top(activity).getPreferenceScreen().getKey());
        assertNotNull(row(activity, "صدای یادآوری"));
        assertNull(row(activity, "درباره ما"));
    }
}

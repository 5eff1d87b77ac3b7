/*
 * Checks two PermissionRequester paths on a Robolectric AppCompatActivity: accepting the purchase
 * prompt must start ActivityPay, and asking for a rating must store the current time under the
 * "ldr" preference.
 */
package com.calrirel.pical.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.calrirel.pical.ActivityPay;
import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.calendar.PersianCalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    /**
     * setup() creates, starts and resumes the activity so dialogs can show on it; JUnit builds a
     * fresh one for each test.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void thePurchasePromptForRemindersOpensActivityPay() {
        PermissionRequester.showPurchasePrompt(activity, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button passes its click through a Handler, so the main looper is drained
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityPay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void askForRatingWritesTheTimeSoTheNextExitWithinAWeekDoesNotAsk() {
        PermissionRequester.askForRating(activity);
        long ldr = AppPrefs.getLongPref(activity, "ldr", 0);
        // 168 hours is one week: ldr must be set, not the default 0, and less than that behind
        // now.
        assertTrue(ldr != 0 && PersianCalendarUtils.hoursBetween(ldr, PersianCalendarUtils.currentTimeMillis()) < 168);
    }
}

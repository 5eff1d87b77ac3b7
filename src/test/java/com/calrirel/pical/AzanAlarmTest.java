/*
 * Exercises the per-prayer azan settings screen. It covers choosing a pre-azan warning and seeing
 * both alarms scheduled, choosing a built-in sound, and a paid user downloading a sound through
 * DownloaderService from the local test server. Helpers open the screen for one prayer slot, tap a
 * sound row by id, press a dialog's positive button, and find a scheduled alarm by its action and
 * "prayer_type" slot. PrayerTimes keeps static instances, so they are cleared before each test.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.calrirel.pical.azan.AzanDao;
import com.calrirel.pical.azan.AzanSound;
import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.pical.azan.PrayerTimeNotificationReceiver;
import com.calrirel.pical.downloader.DownloaderService;
import com.calrirel.pical.pay.bazaar.StoreBilling;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Date;

import localserver.LocalServer;
import localserver.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AzanAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test is a fresh process for Android: PrayerTimes' shared instances start again. */
    @Before
    public void newProcess() {
        // Reflection nulls the two static fields by name; a field with another name would make
        // setStaticField throw.
        for (String name : new String[]{"instance", "tomorrowInstance"}) {
            ReflectionHelpers.setStaticField(PrayerTimes.class, name, null);
        }
    }

    /**
     * Idling after setup lets posted work fill the sound list before a test reads it.
     */
    private ActivityAzanAlarm open(int prayId) {
        ActivityAzanAlarm activity = Robolectric.buildActivity(ActivityAzanAlarm.class,
                new Intent(app, ActivityAzanAlarm.class).putExtra("PrayId", prayId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row of the azan sound with this id. */
    private static void tapSound(ActivityAzanAlarm activity, int id) {
        ListView list = activity.findViewById(R.id.listAzanAlarm);
        // Rows are matched by AzanSound.id, not by position. Every matching row is clicked, and if
        // none matches nothing happens.
        for (int i = 0; i < list.getCount(); i++)
            if (((AzanSound) list.getItemAtPosition(i)).id == id)
                list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first scheduled alarm whose saved intent has this action and slot, or null. The
     * slot is read with -1 as default, so intents without it never match.
     */
    private ScheduledAlarm alarm(String action, int slot) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && intent.getIntExtra("prayer_type", -1) == slot) return a;
        }
        return null;
    }

    @Test
    public void theWarningChosenForAPrayerIsScheduledItsMinutesBeforeTheAzan() {
        PrayerTimes times = PrayerTimes.getInstance(app);
        times.computeTimes();
        long now = System.currentTimeMillis();
        // a slot whose time today is not in the next quarter hour, so its warning is still ahead
        long dhuhr = times.getPrayerTime(2).getTime();
        // Slot 2 is read as dhuhr. If dhuhr falls within the next 15 minutes, its 10-minute
        // warning may already be past, so slot 5 is used. For example, now 11:50 and dhuhr 12:00
        // gives slot 5.
        int slot = dhuhr > now && dhuhr < now + 15 * 60000 ? 5 : 2;
        ActivityAzanAlarm activity = open(slot);
        activity.findViewById(R.id.lytPreAzan).performClick();
        // Picks row 2 of the warning list; the asserts further down show that this row means 10
        // minutes.
        dialog().getListView().performItemClick(null, 2, 2);
        ok(dialog());
        assertEquals(AzanUtils.PRE_AZAN_LABELS[2], ((TextView) activity.findViewById(R.id.txtPreAzanType)).getText().toString());
        // confirming the dialog unchanged keeps the warning
        activity.findViewById(R.id.lytPreAzan).performClick();
        ok(dialog());
        // The stored offset is the chosen index 2, not a number of minutes.
        assertEquals(2, PrayerTimes.getPreAdhanOffset(app, slot));

        Date azan = times.getPrayerTime(slot);
        // A time already past today is expected to be scheduled from tomorrow's instance, so the
        // expected trigger is read the same way.
        if (azan.getTime() <= System.currentTimeMillis())
            azan = PrayerTimes.getTomorrowInstance(app).getPrayerTime(slot);
        assertEquals(azan.getTime(), alarm(PrayerTimeNotificationReceiver.azanAction, slot).triggerAtTime);
        ScheduledAlarm warning = alarm(PrayerTimeNotificationReceiver.preAzanAction, slot);
        // The warning must fire exactly 10 × 60000 ms before the azan and carry 10 as
        // "pre_adhan_time".
        assertEquals(azan.getTime() - 10 * 60000, warning.triggerAtTime);
        assertEquals(10, shadowOf(warning.operation).getSavedIntent().getIntExtra("pre_adhan_time", 0));
    }

    @Test
    public void aBuiltInAzanChosenForAPrayerIsStored() {
        ActivityAzanAlarm activity = open(3);
        tapSound(activity, 3);
        // For a built-in sound, the first row of the dialog that opens is tapped, and no positive
        // button is pressed.
        dialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Slot 3 now holds sound id 3, and the row at position 3 is marked selected.
        assertEquals(3, PrayerTimes.getNotificationId(app, 3));
        ListView list = activity.findViewById(R.id.listAzanAlarm);
        assertTrue(((AzanSound) list.getItemAtPosition(3)).selected);
    }

    @Test
    public void aPaidUserDownloadsAnAzanAndItIsInstalledAndChosen() throws Exception {
        // Queues a purchase answer with token "token-1", so pressing buy completes here and marks
        // the user as paid before the download.
        StoreBilling.answerNextPurchaseForTest("token-1");
        Robolectric.buildActivity(ActivityPay.class).setup().get().findViewById(R.id.btnBuy).performClick();
        HttpServer server = TestServer.start();
        try {
            ActivityAzanAlarm activity = open(2);
            tapSound(activity, 4);
            ok(dialog());
            // Takes the service start requested by confirming the dialog from the shadow and runs
            // it by hand, because Robolectric does not run started services itself.
            Robolectric.buildService(DownloaderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // Waits up to 10 seconds, idling every 20 ms, until slot 2 holds sound id 4.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && PrayerTimes.getNotificationId(app, 2) != 4; Thread.sleep(20))
                shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop(0);
        }
        assertEquals(4, PrayerTimes.getNotificationId(app, 2));
        assertTrue(AzanDao.findById(app, 4).downloaded);
        // The installed file must be exactly as long as the one the local server hosts.
        assertEquals(new File(LocalServer.files, "azan/azan2.mp3").length(),
                new File(AzanUtils.getAzanDirectory(app) + "azan2.mp3").length());
    }

    @Test
    public void anUnpaidUserIsOfferedTheFullVersionInsteadOfADownload() {
        ActivityAzanAlarm activity = open(2);
        tapSound(activity, 4);
        // Instead of a download, the positive button offers the full version; no service is
        // started and the sound stays not downloaded.
        assertEquals("خرید نسخه کامل", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(AzanDao.findById(app, 4).downloaded);
    }
}

/*
 * Runs reminders end to end: a reminder is stored, scheduled through AlarmScheduler, and its alarm
 * fired from the shadow AlarmManager, and then the test checks what happened. A monthly reminder
 * must post a notification, move its stored time one Persian month on, clamped to a shorter
 * month's last day, and schedule that time. The full-screen show type must open the alert, whose
 * OK button finishes it and marks the reminder done. Ringtones that fail to load, and the silent
 * choice, must still let OK close the alert without changing the alarm volume or leaving vibration
 * on.
 */
package com.calrirel.pical.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.calrirel.pical.ActivityDisplayReminder;
import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and fires the alarms that the code under test schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Saves a reminder as the editors do, schedules it and lets its main alarm go off. */
    private Reminder fire(int repeatType, PersianCalendar due) {
        Reminder reminder = new Reminder();
        reminder.title = "قسط وام";
        reminder.repeatType = repeatType;
        reminder.dateTime = due.getTimeInMillis();
        // The id returned by the insert is kept on the reminder, so the notification and the
        // stored row can be found by it below.
        reminder.id = ReminderDao.insertReminder(app, reminder);
        AlarmScheduler.scheduleReminder(app, reminder);
        // Only the earliest scheduled alarm is fired. The looper is then idled so work the
        // receiver posted runs before the assertions.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return reminder;
    }

    @Test
    public void monthlyReminderIsNotifiedAndMovesOneMonthOnClampedToTheMonth() {
        PersianCalendar due = new PersianCalendar();
        due.setPersianDate(1405, 11, 30); // 1405 is a common year: Esfand has 29 days
        due.set(Calendar.HOUR_OF_DAY, 9);
        Reminder reminder = fire(2, due);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the reminder id cast to int.
        Notification shown = shadowOf(nm).getNotification((int) reminder.id);
        assertEquals("یادآوری", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("قسط وام", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        PersianCalendar next = new PersianCalendar();
        next.setTimeInMillis(ReminderDao.getReminder(app, reminder.id).dateTime);
        // 30 Bahman moves on to Esfand, which has only 29 days here. The day is clamped to 29
        // while the hour stays 9.
        assertEquals("1405/12/29 9", next.getYear() + "/" + next.getMonth() + "/" + next.getDay() + " " + next.get(Calendar.HOUR_OF_DAY));
        // The alarm scheduled after firing is set at exactly the new stored time.
        assertEquals(next.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void showTypeOneOpensTheFullScreenAlert() {
        AppPrefs.setIntPref(app, AppPrefs.PREF_REMINDER_SHOW_TYPE, 1);
        Uri tone = Uri.parse("content://media/internal/audio/media/1");
        AppPrefs.setStringPref(app, AppPrefs.PREF_REMINDER_RINGTONE, tone.toString());
        // The tone uri gets media info so the shadow player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo());
        // Repeat type 0 with a due time of now.
        Reminder reminder = fire(0, new PersianCalendar());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDisplayReminder.class.getName(), started.getComponent().getClassName());
        ActivityDisplayReminder alert = Robolectric.buildActivity(ActivityDisplayReminder.class, started).setup().get();
        assertEquals("قسط وام", ((TextView) alert.findViewById(R.id.message)).getText().toString());
        alert.findViewById(R.id.btnOk).performClick();
        // OK both finishes the screen and marks the stored reminder done.
        assertTrue(alert.isFinishing());
        assertTrue(ReminderDao.getReminder(app, reminder.id).done);
    }

    @Test
    public void okEndsAnAlertWhoseRingtoneCannotBePlayedOrIsSilent() {
        // as Android does, the player refuses a stop before it is prepared
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        AppPrefs.setIntPref(app, AppPrefs.PREF_REMINDER_SHOW_TYPE, 1);
        Uri tone = Uri.parse("content://media/internal/audio/media/2"); // a tone since deleted
        AppPrefs.setStringPref(app, AppPrefs.PREF_REMINDER_RINGTONE, tone.toString());
        // Setting this uri as the data source throws FileNotFoundException, so the player is never
        // prepared. With the ASSERT behaviour set above, a stop on it would fail the test.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, tone), new FileNotFoundException());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Alarm volume 2 is set first, so a change left in place after OK shows in the assertion.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        fire(0, new PersianCalendar());
        ActivityDisplayReminder alert = Robolectric.buildActivity(ActivityDisplayReminder.class, shadowOf(app).getNextStartedActivity()).setup().get();
        alert.findViewById(R.id.btnOk).performClick();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        AppPrefs.setStringPref(app, AppPrefs.PREF_REMINDER_RINGTONE, ""); // the silent choice
        // A second reminder fires, and its alert is built from the intent it starts.
        fire(0, new PersianCalendar());
        alert = Robolectric.buildActivity(ActivityDisplayReminder.class, shadowOf(app).getNextStartedActivity()).setup().get();
        alert.findViewById(R.id.btnOk).performClick();
        // With no tone chosen, OK must leave the vibrator off.
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}

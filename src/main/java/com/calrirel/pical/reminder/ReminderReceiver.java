/*
 * Handles the broadcasts that AlarmScheduler sets up. For a pre-alarm, it loads the PreAlarm, then
 * its reminder, and posts the warning. For a main alarm, it announces the event by broadcast and
 * shows the reminder as a full-screen activity or a notification, as the user prefers. It then
 * passes the id to ReminderDao.triggerReminder.
 */
package com.calrirel.pical.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrirel.pical.ActivityDisplayReminder;
import com.calrirel.pical.AppPrefs;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // With the preAlarm extra this is a PreAlarm id, not a reminder id, and -1 means the extra
        // was missing.
        long reminderId = intent.getLongExtra("id", -1);
        if (intent.hasExtra("preAlarm")) {
            PreAlarm preAlarm = ReminderDao.getPreAlarm(context, reminderId);
            Reminder reminder = ReminderDao.getReminder(context, preAlarm.reminderId);

            ReminderNotifier.showPreAlarmNotification(context, reminder);
        } else {
            // Without a saved preference, the notification style is used.
            int showType = AppPrefs.getIntPref(context, AppPrefs.PREF_REMINDER_SHOW_TYPE, ReminderHelper.notificationDisplayIndex);
            // Every main alarm sends this action before anything is shown, whichever display style
            // is chosen.
            context.sendBroadcast(new Intent("com.pical.reminder.received"));
            if (showType == ReminderHelper.fullScreenDisplayIndex) {
                Intent displayIntent = new Intent(context, ActivityDisplayReminder.class);
                // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
                displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                displayIntent.putExtra("id", reminderId);
                context.startActivity(displayIntent);
            } else {
                Reminder reminder = ReminderDao.getReminder(context, reminderId);
                ReminderNotifier.showReminderNotification(context, reminder);
            }

            // Runs after either display path, so ReminderDao processes every main alarm the same
            // way.
            ReminderDao.triggerReminder(context, reminderId);
        }
    }

}

/*
 * Schedules and cancels the alarms for reminders through AlarmManager. Each alarm is a broadcast
 * PendingIntent aimed at ReminderReceiver and carries an "id" extra. A pre-alarm also carries a
 * "preAlarm" flag. The main alarm uses the reminder id, and the pre-alarm uses its own PreAlarm
 * id. Cancelling rebuilds the same request code and intent so AlarmManager can match the
 * PendingIntent it was given.
 */
package com.calrirel.pical.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmScheduler {
    /**
     * The request code is the base plus the id, cast to int. For example, reminder id 42 gives
     * 100042, and pre-alarm id 7 gives 200007. The main alarm and the pre-alarm therefore get
     * separate PendingIntents.
     */
    private static PendingIntent getReminderPendingIntent(Context context, long id, boolean prealarm, Intent intent) {
        int requestCodeBase = 100000;
        if (prealarm) {
            requestCodeBase = 200000;
        }
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so
        // rescheduling the same id replaces the earlier alarm.
        return PendingIntent.getBroadcast(context, (int) (requestCodeBase + id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void setAlarm(Context context, long alarmTime, long id, boolean prealarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(context, ReminderReceiver.class);
        receiverIntent.putExtra("id", id);
        if (prealarm) {
            receiverIntent.putExtra("preAlarm", true);
        }
        PendingIntent pendingIntent = getReminderPendingIntent(context, id, prealarm, receiverIntent);

        // On Android M and later, the alarm fires exactly even in idle mode. On KitKat and later
        // it fires exactly, and on older versions it uses plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
    }

    /**
     * AlarmManager.cancel matches by request code and intent equality, and extras do not take part
     * in that match. The id and flag are added only to mirror setAlarm.
     */
    private static void cancelAlarm(Context context, long id, boolean prealarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(context, ReminderReceiver.class);
        receiverIntent.putExtra("id", id);
        if (prealarm) {
            receiverIntent.putExtra("preAlarm", true);
        }
        PendingIntent pendingIntent = getReminderPendingIntent(context, id, prealarm, receiverIntent);
        alarmManager.cancel(pendingIntent);
    }

    public static void cancelReminder(Context context, Reminder reminder) {
        cancelAlarm(context, reminder.id, false);
        // A pre-alarm id of 0 on a saved reminder means the id is not loaded yet. It is fetched or
        // created from ReminderDao so the right pre-alarm alarm can be cancelled.
        if (reminder.preAlarm.id == 0 && reminder.id > 0) {
            reminder.preAlarm = ReminderDao.getOrCreatePreAlarm(context, reminder.id);
        }
        if (reminder.preAlarm != null) {
            cancelAlarm(context, reminder.preAlarm.id, true);
        }
    }

    public static void scheduleReminder(Context context, Reminder reminder) {
        setAlarm(context, reminder.dateTime, reminder.id, false);
        // A pre-alarm is scheduled only when offsetPeriod is non-zero. Its fire time is taken from
        // preAlarmTime as stored, not computed here.
        if (reminder.preAlarm.offsetPeriod != 0) {
            setAlarm(context, reminder.preAlarm.preAlarmTime, reminder.preAlarm.id, true);
        }
    }
}

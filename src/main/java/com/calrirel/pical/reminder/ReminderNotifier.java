package com.calrirel.pical.reminder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ak;
import android.support.v4.app.at;

import com.calrirel.pical.ActivityAddBirthday;
import com.calrirel.pical.ActivityAddReminder2;
import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.R;
import com.calrirel.util.BitmapUtils;
import com.calrirel.util.DrawableCache;

import java.util.Calendar;
import java.util.Locale;

public class ReminderNotifier {
    /**
     * Posts the early warning for a reminder. Its notification id is kept apart from the
     * reminder's own notification.
     */
    public static void showPreAlarmNotification(Context context, Reminder reminder) {
        at notificationManager = at.a(context);

        ak.d mBuilder = new ak.d(context);
        mBuilder.d(context.getResources().getColor(R.color.mycolorPrimary));

        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeInMillis(reminder.dateTime);
        dateTime.add(Calendar.SECOND, 1);
        // The label is amount plus unit, for example "5 دقیقه", followed by the reminder title.
        String text = String.format(Locale.ENGLISH, "%s مانده به '%s'", reminder.preAlarm.getOffset().toLabel(), reminder.title);
        mBuilder.b(text);
        mBuilder.a("هشدار یادآوری");
        mBuilder.c(reminder.title);
        mBuilder.b(Color.WHITE);
        mBuilder.c(Notification.PRIORITY_HIGH);
        mBuilder.b(true);

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent();
        notifyIntent.putExtra("id", reminder.id);
        notifyIntent.putExtra("type", reminder.type);
        // Type 1 reminders are birthdays and open the birthday editor. All others open the general
        // reminder editor.
        if (reminder.type == 1)
            notifyIntent.setClass(context, ActivityAddBirthday.class);
        else
            notifyIntent.setClass(context, ActivityAddReminder2.class);

        // Sets the PendingIntent into the notification builder
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        context,
                        (int) reminder.id,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.a(notifyPendingIntent);

        // From Lollipop on, the white status icon variant is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.a(R.drawable.icon_status_white);

        } else {
            mBuilder.a(R.drawable.icon_status);
        }

        if (reminder.type == 1) {
            // Birthdays replace the text with a line naming the person and show that person's
            // picture.
            mBuilder.b(String.format(Locale.ENGLISH, "%s مانده به تولد '%s'", reminder.preAlarm.getOffset().toLabel(), reminder.personName));
            Bitmap bitmap = reminder.getBitmap(context);
            mBuilder.a(bitmap);

            ak.b bp = new ak.b();
            bp.a(bitmap);
            mBuilder.a(bp);
        } else {
            Bitmap bitmap = BitmapUtils.fromDrawable(context, DrawableCache.getTintedDrawable(context, R.drawable.ic_alarm_on_black_36dp, R.color.myAccent));
            mBuilder.a(bitmap);
        }

        // The pre-alarm id is offset by 1000000 so this does not replace the reminder
        // notification, which is posted under reminder.id. For example, pre-alarm 7 is posted as
        // 1000007.
        int mId = (int) (reminder.preAlarm.id + 1000000);
        notificationManager.a(mId, mBuilder.a());
    }

    /**
     * Posts the notification at the reminder's time, using the chosen ringtone and, if enabled,
     * vibration.
     */
    public static void showReminderNotification(Context context, Reminder reminder) {
        at notificationManager = at.a(context);

        ak.d mBuilder = new ak.d(context);
        mBuilder.d(context.getResources().getColor(R.color.mycolorPrimary));

        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeInMillis(reminder.dateTime);
        dateTime.add(Calendar.SECOND, 1);
        mBuilder.b(reminder.title);
        mBuilder.a("یادآوری");
        mBuilder.c(reminder.title);
        mBuilder.c(Notification.PRIORITY_HIGH);

        // If the ringtone pref is unset, ReminderHelper's default ringtone is used.
        Uri ringtone = Uri.parse(AppPrefs.getStringPref(context, AppPrefs.PREF_REMINDER_RINGTONE, ReminderHelper.getDefaultRingtoneUri(context)));
        mBuilder.a(ringtone);
        // Vibration defaults to on when the pref has never been set.
        if (AppPrefs.getBooleanPref(context, AppPrefs.PREF_REMINDER_VIBRATE, true)) {
            mBuilder.a(new long[]{0, 500, 800});
        }
        mBuilder.b(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.a(R.drawable.icon_status_white);

        } else {
            mBuilder.a(R.drawable.icon_status);
        }

        // For birthdays, the title and text are set a second time, so the later values are the
        // ones shown.
        if (reminder.type == 1) {
            mBuilder.a("یادآوری تولد");
            mBuilder.b(reminder.personName);
            Bitmap bitmap = reminder.getBitmap(context);
            mBuilder.a(bitmap);

            ak.b bp = new ak.b();
            bp.a(bitmap);
            mBuilder.a(bp);
        } else {
            Bitmap bitmap = BitmapUtils.fromDrawable(context, DrawableCache.getTintedDrawable(context, R.drawable.ic_alarm_on_black_36dp, R.color.myAccent));
            mBuilder.a(bitmap);
        }

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent();
        notifyIntent.putExtra("id", reminder.id);
        notifyIntent.putExtra("type", reminder.type);
        if (reminder.type == 1)
            notifyIntent.setClass(context, ActivityAddBirthday.class);
        else
            notifyIntent.setClass(context, ActivityAddReminder2.class);

        // Sets the PendingIntent into the notification builder
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        context,
                        (int) reminder.id,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.a(notifyPendingIntent);

        // The same id is reused for a reminder, so a later firing replaces the earlier
        // notification.
        int mId = (int) reminder.id;
        notificationManager.a(mId, mBuilder.a());
    }

}

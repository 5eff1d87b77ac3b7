/*
 * Builds and posts two kinds of notifications: an advance warning from a reminder's pre-alarm, and
 * the reminder itself. Both open the editing activity, either the birthday screen when type is 1
 * or the general reminder screen otherwise. Both also pass the reminder id and type as extras. For
 * type 1 the reminder's own bitmap becomes the large icon and a big-picture style, while other
 * types get a tinted alarm icon. The two use different notification ids, so a warning and its
 * reminder can be shown at the same time.
 */
package com.calrirel.pical.reminder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.calrirel.pical.ActivityAddBirthday;
import com.calrirel.pical.ActivityAddReminder2;
import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.R;
import com.calrirel.util.BitmapUtils;
import com.calrirel.util.DrawableCache;

import java.util.Locale;

public class ReminderNotifier {
    /**
     * Expects reminder.preAlarm to hold its loaded offset and id, since both the text and the
     * notification id come from it.
     */
    public static void showPreAlarmNotification(Context context, Reminder reminder) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setColor(context.getResources().getColor(R.color.mycolorPrimary));

        // The offset label, for example Persian digits for 10 followed by the minute word, is
        // placed before the quoted title.
        String text = String.format(Locale.ENGLISH, "%s مانده به '%s'", reminder.preAlarm.getOffset().toLabel(), reminder.title);
        mBuilder.setContentText(text);
        mBuilder.setContentTitle("هشدار یادآوری");
        mBuilder.setTicker(reminder.title);
        // Unlike the main reminder, the warning takes system default sound, vibration and lights,
        // not the user's ringtone settings.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setAutoCancel(true);

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent();
        notifyIntent.putExtra("id", reminder.id);
        notifyIntent.putExtra("type", reminder.type);
        // Type 1 is the birthday case throughout this class.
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

        mBuilder.setContentIntent(notifyPendingIntent);

        // From Lollipop on, status bar icons are drawn as white silhouettes, so a white variant is
        // used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.icon_status_white);

        } else {
            mBuilder.setSmallIcon(R.drawable.icon_status);
        }

        if (reminder.type == 1) {
            // For birthdays, this replaces the text set earlier and names the person instead of
            // the title.
            mBuilder.setContentText(String.format(Locale.ENGLISH, "%s مانده به تولد '%s'", reminder.preAlarm.getOffset().toLabel(), reminder.personName));
            // getBitmap may decode the custom image or load the contact photo, so this can be slow
            // for a receiver.
            Bitmap bitmap = reminder.getBitmap(context);
            mBuilder.setLargeIcon(bitmap);

            NotificationCompat.BigPictureStyle bp = new NotificationCompat.BigPictureStyle();
            bp.bigPicture(bitmap);
            mBuilder.setStyle(bp);
        } else {
            Bitmap bitmap = BitmapUtils.fromDrawable(context, DrawableCache.getTintedDrawable(context, R.drawable.ic_alarm_on_black_36dp, R.color.myAccent));
            mBuilder.setLargeIcon(bitmap);
        }

        // The offset keeps warning ids apart from reminder ids. For example, pre-alarm 5 posts as
        // 1000005, while reminder 5 posts as 5.
        int mId = (int) (reminder.preAlarm.id + 1000000);
        notificationManager.notify(mId, mBuilder.build());
    }

    /**
     * Posts the reminder itself. Sound and vibration come only from user preferences, because no
     * setDefaults call is made here.
     */
    public static void showReminderNotification(Context context, Reminder reminder) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setColor(context.getResources().getColor(R.color.mycolorPrimary));

        mBuilder.setContentText(reminder.title);
        mBuilder.setContentTitle("یادآوری");
        mBuilder.setTicker(reminder.title);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);

        // If the ringtone pref is unset, ReminderHelper's default ringtone is used; an empty one is
        // the silent choice.
        Uri ringtone = Uri.parse(AppPrefs.getStringPref(context, AppPrefs.PREF_REMINDER_RINGTONE, ReminderHelper.getDefaultRingtoneUri(context)));
        if (!ringtone.toString().isEmpty())
            mBuilder.setSound(ringtone);
        if (AppPrefs.getBooleanPref(context, AppPrefs.PREF_REMINDER_VIBRATE, true)) {
            // The pattern starts at once, vibrates for 500 ms, then pauses for 800 ms.
            mBuilder.setVibrate(new long[]{0, 500, 800});
        }
        mBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.icon_status_white);

        } else {
            mBuilder.setSmallIcon(R.drawable.icon_status);
        }

        // Birthdays replace the title and text set above with the birthday title and the person's
        // name.
        if (reminder.type == 1) {
            mBuilder.setContentTitle("یادآوری تولد");
            mBuilder.setContentText(reminder.personName);
            Bitmap bitmap = reminder.getBitmap(context);
            mBuilder.setLargeIcon(bitmap);

            NotificationCompat.BigPictureStyle bp = new NotificationCompat.BigPictureStyle();
            bp.bigPicture(bitmap);
            mBuilder.setStyle(bp);
        } else {
            Bitmap bitmap = BitmapUtils.fromDrawable(context, DrawableCache.getTintedDrawable(context, R.drawable.ic_alarm_on_black_36dp, R.color.myAccent));
            mBuilder.setLargeIcon(bitmap);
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

        mBuilder.setContentIntent(notifyPendingIntent);

        // Using the reminder id means a later notification for the same reminder replaces the
        // earlier one.
        int mId = (int) reminder.id;
        notificationManager.notify(mId, mBuilder.build());
    }

}

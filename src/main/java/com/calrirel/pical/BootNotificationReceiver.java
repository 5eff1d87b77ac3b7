/*
 * Keeps three pinned status-bar notifications (date, prayer times and today's events) in step with
 * user preferences and the calendar day, and also triggers reminder and azan-alarm refreshes.
 * onReceive dispatches on the intent action. Boot and ACTION_REFRESH_REMINDERS fire due reminders,
 * and ACTION_REFRESH_AZAN recomputes prayer times and their alarms. Boot, date change and the
 * show/refresh actions rebuild or cancel each notification according to its preference, then
 * schedule or cancel one daily repeating alarm. That alarm returns as ACTION_REPEAT, which redraws
 * the enabled notifications.
 */
package com.calrirel.pical;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.data.EventRepository;
import com.calrirel.pical.reminder.ReminderDao;
import com.calrirel.pical.widget3.TextBitmapRenderer;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class BootNotificationReceiver extends BroadcastReceiver {

    /**
     * Each id is passed to notify and cancel, so a later build replaces exactly that notification
     * and a cancel removes it. The same value is also the request code of that notification's
     * content PendingIntent, which keeps the three tap intents apart.
     */
    static int DATE_NOTIFICATION_ID = 1111;
    static int OWQAT_NOTIFICATION_ID = 2222;
    static int EVENT_NOTIFICATION_ID = 3333;

    /**
     * Request code of the daily alarm. It only goes through getRepeatPendingIntent, so
     * scheduleDailyAlarm and cancelAlarm refer to the same alarm.
     */
    static int ALARM_REQUEST_CODE = 444;

    /**
     * Custom actions handled in onReceive. ACTION_REPEAT is the action carried by the daily alarm
     * broadcast.
     */
    public static String ACTION_SHOW_DATE = "com.calrirel.pical.intent.showdate";
    public static String ACTION_OWQAT = "com.calrirel.pical.intent.owqat";
    public static String ACTION_MONASEBAT = "com.calrirel.pical.intent.monasebat";
    public static String ACTION_REPEAT = "com.calrirel.pical.intent.repeat";
    public static String ACTION_REFRESH_AZAN = "com.calrirel.pical.intent.refreshazan";
    public static String ACTION_REFRESH_REMINDERS = "com.calrirel.pical.intent.refreshreminders";
    public static String ACTION_REFRESH_OWQAT = "com.calrirel.pical.intent.refreshowqat";

    /**
     * Scales dp by the display density and truncates to int; for example, 15 dp at density 2.0
     * gives 30 px.
     */
    private int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Builds the alarm broadcast from the same action and request code on every call, so
     * PendingIntent matching yields one identity for both scheduling and canceling.
     * FLAG_UPDATE_CURRENT reuses an existing PendingIntent instead of adding a second one.
     */
    public static PendingIntent getRepeatPendingIntent(Context context) {
        Intent iNotification = new Intent(ACTION_REPEAT);
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, iNotification, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Draws two right-aligned lines of text into a bitmap so the notification can show the app's
     * font, because a RemoteViews text view cannot be given a Typeface.
     */
    private Bitmap createTextBitmap(Context context, String sMain, String sSmall) {
        TextPaint paint = new TextPaint();

        Typeface tffont = FontManager.getTypeface(context, FontManager.fontByekan);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(tffont);
        paint.setColor(context.getResources().getColor(R.color.myTextcolorPrimary));

        paint.setTextSize(dpToPx(context, 15));

        paint.setTextAlign(Paint.Align.RIGHT);

        // draw
        Rect bounds = new Rect();
        paint.getTextBounds(sSmall, 0, sSmall.length(), bounds);
        // The size comes from measuring sSmall: width is its bounds width plus 20 px, and each
        // line's row is its bounds height plus 10 dp. Example: bounds of 200x30 px at density 2.0
        // give width 220, row 50 and a 220x100 bitmap.
        int width = bounds.width() + 20;
        int height = bounds.height();


        height = height + dpToPx(context, 10);

        Bitmap bitmap = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);

        // With right alignment, x = width puts each line's right edge at the bitmap's right edge.
        // In the example, the first baseline is 50/2+5 = 30 in the top half and the second is
        // 50+25 = 75 in the bottom half.
        float xPos = width;
        float yPos = (height / 2) + 5;
        canvas.drawText(sMain, xPos, yPos, paint);

        xPos = width;
        yPos = height + (height / 2);
        canvas.drawText(sSmall, xPos, yPos, paint);
        return bitmap;
    }

    /**
     * Cancels whatever alarm matches the repeat PendingIntent; always returns true.
     */
    public static boolean cancelAlarm(Context context) {


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = getRepeatPendingIntent(context);
        alarmManager.cancel(pi);
        return true;
    }

    /**
     * Runs on ACTION_REPEAT and rebuilds, in date, events, prayer-times order, each notification
     * whose preference is on. Unlike the onReceive branch, it neither cancels disabled
     * notifications nor reschedules the alarm.
     */
    private void showNotifications(Context context) {
        Boolean bShow_date = AppPrefs.getBooleanPref(context, AppPrefs.PREF_NOTIFICATION_SHOW_DATE, false);
        Boolean bShow_owqat = AppPrefs.getBooleanPref(context, AppPrefs.PREF_NOTIFICATION_SHOW_OWQAT, false);
        Boolean bShow_monasebat = AppPrefs.getBooleanPref(context, AppPrefs.PREF_NOTIFICATION_SHOW_MONASEBAT, false);

        if (bShow_date) {
            showDateNotification(context);
        }

        if (bShow_monasebat) {
            showEventNotification(context);
        }

        if (bShow_owqat) {
            showOwqatNotification(context);
        }


    }

    /**
     * Cancels any earlier alarm, then sets a wakeup alarm that repeats every INTERVAL_DAY. The
     * first trigger is tomorrow at 00:01:01 local time: called at 15:30 on the 10th, the calendar
     * moves to the 11th and its hour, minute and second become 0, 1 and 1. Always returns true.
     */
    private boolean scheduleDailyAlarm(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent piAlarm = getRepeatPendingIntent(context);
        am.cancel(piAlarm);

        int dayInterval = 1;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, dayInterval);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MINUTE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, piAlarm);


        return true;


    }


    private void showEventNotification(Context context) {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        RemoteViews remoteview = new RemoteViews(context.getPackageName(), R.layout.notification_monasebatha);

        // Today's Persian year, month and day go to EventRepository, and the returned label
        // becomes the notification content.
        PersianCalendar today = PersianCalendarUtils.toPersianCalendar(PersianCalendarUtils.currentTimeMillis());
        int nYear = today.getYear();
        int nMonth = today.getMonth();
        int nDay = today.getDay();
        CharSequence content = EventRepository.getEventLabel(context, nYear, nMonth, nDay);
        remoteview.setTextViewText(R.id.txtContent, content);

        // The caption is drawn in yellow as a bitmap through TextBitmapRenderer, so the custom
        // font shows inside RemoteViews.
        remoteview.setImageViewBitmap(R.id.txtcaption, TextBitmapRenderer.renderText(context, "مناسبت های امروز", FontManager.fontBkoodb, 16, context.getResources().getColor(R.color.md_yellow_500)));


        NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setContent(remoteview);

        nb.setSmallIcon(R.drawable.ic_event_note_black_36dp);

        //Linking to application
        Intent i = new Intent(context, ActivityFirst.class);
        // Tapping opens ActivityFirst. Ongoing with no auto-cancel keeps the notification until
        // code cancels it, and minimum priority ranks it lowest.
        nb.setContentIntent(PendingIntent.getActivity(context, EVENT_NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT));
        nb.setOngoing(true);
        nb.setAutoCancel(false);
        nb.setPriority(Notification.PRIORITY_MIN);
        notificationManager.notify(EVENT_NOTIFICATION_ID, nb.build());
    }


    private void showOwqatNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        Boolean ShowExtendedOwqatNotification = AppPrefs.getBooleanPref(context, AppPrefs.PREF_NOTIFICATION_SHOW_OWQAT_EXTRA, false);

        RemoteViews remoteview = new RemoteViews(context.getPackageName(), R.layout.notification_owqat);

        // computeTimes runs before getTimes so the list reflects the current computation. Indexes
        // 0 to 7 are read below, so the list must hold at least eight entries.
        PrayerTimes pt = PrayerTimes.getInstance(context);
        pt.computeTimes();
        ArrayList<String> times = pt.getTimes();


        String fontName = FontManager.fontByekan;
        int color = context.getResources().getColor(R.color.white);
        // Each slot gets a label above its time in Persian digits, rendered as a bitmap. The
        // pairing of list index with view id decides which time lands in which slot.
        Bitmap bitmap = TextBitmapRenderer.createTextBitmap(context, "صبح", PersianFormatter.toPersianDigits(times.get(0)), fontName, 14, color);
        remoteview.setImageViewBitmap(R.id.fajr_name, bitmap);
        bitmap = TextBitmapRenderer.createTextBitmap(context, "طلوع", PersianFormatter.toPersianDigits(times.get(1)), fontName, 14, color);
        remoteview.setImageViewBitmap(R.id.sunrise_name, bitmap);
        bitmap = TextBitmapRenderer.createTextBitmap(context, "ظهر", PersianFormatter.toPersianDigits(times.get(2)), fontName, 14, color);
        remoteview.setImageViewBitmap(R.id.dhuhr_name, bitmap);
        bitmap = TextBitmapRenderer.createTextBitmap(context, "عصر", PersianFormatter.toPersianDigits(times.get(3)), fontName, 14, color);
        remoteview.setImageViewBitmap(R.id.asr_name, bitmap);
        bitmap = TextBitmapRenderer.createTextBitmap(context, "غروب", PersianFormatter.toPersianDigits(times.get(4)), fontName, 14, color);
        remoteview.setImageViewBitmap(R.id.sunset_name, bitmap);
        bitmap = TextBitmapRenderer.createTextBitmap(context, "مغرب", PersianFormatter.toPersianDigits(times.get(5)), fontName, 14, color);
        remoteview.setImageViewBitmap(R.id.maghrib_name, bitmap);

        bitmap = TextBitmapRenderer.createTextBitmap(context, "عشاء", PersianFormatter.toPersianDigits(times.get(6)), fontName, 14, color);
        remoteview.setImageViewBitmap(R.id.ishaa_name, bitmap);
        bitmap = TextBitmapRenderer.createTextBitmap(context, "نیمه شب", PersianFormatter.toPersianDigits(times.get(7)), fontName, 14, color);
        remoteview.setImageViewBitmap(R.id.midnight_name, bitmap);


        // With the extended preference off, the asr and ishaa slots and their icons are hidden;
        // with it on, they are explicitly made visible.
        if (!ShowExtendedOwqatNotification) {
            remoteview.setViewVisibility(R.id.asr_name, View.GONE);
            remoteview.setViewVisibility(R.id.ishaa_name, View.GONE);
            remoteview.setViewVisibility(R.id.imgAsr, View.GONE);
            remoteview.setViewVisibility(R.id.imgIshaa, View.GONE);
        } else {
            remoteview.setViewVisibility(R.id.asr_name, View.VISIBLE);
            remoteview.setViewVisibility(R.id.ishaa_name, View.VISIBLE);
            remoteview.setViewVisibility(R.id.imgAsr, View.VISIBLE);
            remoteview.setViewVisibility(R.id.imgIshaa, View.VISIBLE);
        }


        NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setContent(remoteview).setSmallIcon(R.drawable.mosque_64);

        nb.setPriority(Notification.PRIORITY_MIN);

        //Linking to application
        Intent i = new Intent(context, ActivityOwqat.class);
        // Tapping this notification opens ActivityOwqat instead.
        nb.setContentIntent(PendingIntent.getActivity(context, OWQAT_NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT));
        nb.setOngoing(true);
        nb.setAutoCancel(false);
        notificationManager.notify(OWQAT_NOTIFICATION_ID, nb.build());
    }

    /**
     * Builds the pinned date notification. The Persian date-time is the main line, the Gregorian
     * and Hijri long dates joined by a dash form the second line, and a day-of-month image is
     * added.
     */
    private void showDateNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        RemoteViews remoteview = new RemoteViews(context.getPackageName(), R.layout.notification_date);

        long millis = PersianCalendarUtils.currentTimeMillis();
        String sMainText = PersianFormatter.toPersianDigits(PersianCalendarUtils.formatDateTime(millis));
        String sSubText = PersianFormatter.toPersianDigits(PersianCalendarUtils.formatGregorianLongDate(millis)) + "-" +
                PersianFormatter.toPersianDigits(PersianCalendarUtils.formatHijriLongDate(millis));

        remoteview.setImageViewBitmap(R.id.txtPersian, createTextBitmap(context, sMainText, sSubText));


        // set drawables
        int day = PersianCalendarUtils.getDayOfMonth(millis);
        // The drawable is looked up by name at runtime, so day 7 resolves "day7". The same id also
        // serves as the small status-bar icon below.
        String dayResourceName = "day" + String.valueOf(day);
        int id = context.getResources().getIdentifier(dayResourceName, "drawable", context.getPackageName());
        remoteview.setImageViewResource(R.id.imgDay, id);


        NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setContent(remoteview).setSmallIcon(id);

        Intent i = new Intent(context, ActivityFirst.class);
        // The boolean extra "today" = true goes with the tap intent to ActivityFirst.
        i.putExtra("today", true);
        nb.setContentIntent(PendingIntent.getActivity(context, DATE_NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT));
        nb.setOngoing(true);
        nb.setAutoCancel(false);

        notificationManager.notify(DATE_NOTIFICATION_ID, nb.build());
    }


    @Override
    public void onReceive(Context context, Intent intent) {


        // Reminders are fired on boot, before the notifications are rebuilt, and on a refresh.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(ACTION_REFRESH_REMINDERS)) {
            ReminderDao.fireDueReminders(context);
        }

        // Prayer times are recomputed before updateAlarms so the alarms are set from fresh values.
        if (intent.getAction().equals(ACTION_REFRESH_AZAN)) {
            PrayerTimes prayerTimes = PrayerTimes.getInstance(context);
            prayerTimes.computeTimes();
            prayerTimes.updateAlarms(context);
        }


        // For these actions each notification is reconciled with its preference: built when on,
        // canceled by its id when off.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ||
                intent.getAction().equals(Intent.ACTION_DATE_CHANGED) ||
                intent.getAction().equals(ACTION_SHOW_DATE) ||
                intent.getAction().equals(ACTION_OWQAT) ||
                intent.getAction().equals(ACTION_REFRESH_OWQAT) ||
                intent.getAction().equals(ACTION_MONASEBAT)

                ) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Boolean bShow = AppPrefs.getBooleanPref(context, AppPrefs.PREF_NOTIFICATION_SHOW_DATE, false);
            if (bShow)
                showDateNotification(context);
            else
                notificationManager.cancel(DATE_NOTIFICATION_ID);

            Boolean bShow_owqat = AppPrefs.getBooleanPref(context, AppPrefs.PREF_NOTIFICATION_SHOW_OWQAT, false);
            if (bShow_owqat)
                showOwqatNotification(context);
            else
                notificationManager.cancel(OWQAT_NOTIFICATION_ID);

            Boolean bShow_monasebat = AppPrefs.getBooleanPref(context, AppPrefs.PREF_NOTIFICATION_SHOW_MONASEBAT, false);
            if (bShow_monasebat)
                showEventNotification(context);
            else
                notificationManager.cancel(EVENT_NOTIFICATION_ID);


            // The daily alarm is kept only while at least one of the three is on. With all three
            // off it is canceled, so ACTION_REPEAT stops arriving.
            if (bShow || bShow_owqat || bShow_monasebat) {
                scheduleDailyAlarm(context);
            } else
                cancelAlarm(context);
        }

        // The daily alarm lands here just after midnight and redraws the enabled notifications for
        // the new day.
        if (intent.getAction().equals(ACTION_REPEAT))
            showNotifications(context);

    }
}

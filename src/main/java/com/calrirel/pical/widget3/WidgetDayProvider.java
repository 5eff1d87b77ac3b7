/*
 * Draws the rounded day widget, showing the weekday name, the Persian day number and the month
 * name as bitmaps, and keeps it current through an alarm set for just after each local midnight.
 * onUpdate redraws and schedules the alarm. onReceive also redraws and reschedules for date, time,
 * time-zone, locale, boot, screen-on and its own alarm broadcasts.
 */
package com.calrirel.pical.widget3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.calrirel.pical.ActivityFirst;
import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;

import java.util.Calendar;

public class WidgetDayProvider extends AppWidgetProvider {
    /**
     * The alarm broadcast carries only this action; onReceive matches it to refresh and
     * reschedule.
     */
    public static String alarmAction = "com.calrirel.pical.daywidget.alarm";
    /**
     * With this fixed request code, each call maps to the same PendingIntent, so scheduling
     * replaces the previous alarm instead of adding another.
     */
    private static int alarmRequestCode = 56788;

    /**
     * The date is computed once and shared by every id, so all instances show the same day.
     */
    public static void updateViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        long time = PersianCalendarUtils.currentTimeMillis();
        PersianCalendar pc = PersianCalendarUtils.toPersianCalendar(time);
        String weekDayName = pc.getWeekdayName();
        String day = PersianFormatter.toPersianDigits(pc.getDay());
        String month = pc.getMonthName();

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_rounded);

            Intent intent = new Intent(context, ActivityFirst.class);
            intent.putExtra("today", true);
            // Request code 662 keeps this PendingIntent apart from the 660 and 661 used by the
            // other widgets.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 662, intent, 0);
            views.setOnClickPendingIntent(R.id.lin1, pendingIntent);

            Bitmap bm = TextBitmapRenderer.renderText(context, weekDayName, FontManager.fontByekan, 16, context.getResources().getColor(R.color.white));
            views.setImageViewBitmap(R.id.weekDayName, bm);
            bm = TextBitmapRenderer.renderText(context, day, FontManager.fontBkoodb, 32, context.getResources().getColor(R.color.myTextcolorPrimary), false, false, false);
            views.setImageViewBitmap(R.id.day, bm);
            bm = TextBitmapRenderer.renderText(context, month, FontManager.fontByekan, 14, context.getResources().getColor(R.color.myTextcolorPrimary), true, false, false);
            views.setImageViewBitmap(R.id.month, bm);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Cancels any pending alarm and sets a one-shot RTC_WAKEUP alarm for 500ms after the next
     * local midnight. For example, a call at 22:15 on the 5th fires at 00:00:00.500 on the 6th.
     */
    public void scheduleAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(alarmAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        // The day is added before the time is zeroed, and Calendar.add rolls over month and year
        // ends, so the 31st leads to the 1st.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 500);
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Each refresh also reschedules, which chains the midnight alarms day after day.
     */
    public void refresh(Context context) {
        updateAll(context);
        scheduleAlarm(context);
    }

    public void updateAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetDayProvider.class));
        updateViews(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, such as updates, to onUpdate; the
        // actions listed below cause a redraw of all instances and a new alarm.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_LOCALE_CHANGED.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action) || alarmAction.equals(action)) {
            refresh(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only the ids passed in are redrawn here, while updateAll looks up every instance.
        updateViews(context, appWidgetManager, appWidgetIds);
        scheduleAlarm(context);
    }
}

/*
 * updateViews reads the settings from the "widget" preferences, with resource defaults, and builds
 * the RemoteViews. It renders both dates into bitmaps with TextBitmapRenderer and pushes the
 * result to one instance. onUpdate redraws each given id and then starts UpdateService3, and
 * onDisabled stops it. The keys carry no widget id, so every instance shares one set of settings.
 */
package com.calrirel.pical.widget3;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.calrirel.pical.ActivityFirst;
import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;

/**
 * Simple date widget: today's Persian date over the Gregorian one. UpdateService3 redraws it on
 * each tick, so it turns over at midnight. Settings are the "pref_datesimple2widget_*" keys.
 */
public class DateSimple2Widget extends AppWidgetProvider {

    /**
     * Static and needing only a Context and the manager, so it can redraw an instance from outside
     * this provider.
     */
    public static void updateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        int textColor = prefs.getInt("pref_datesimple2widget_textColor", context.getResources().getColor(R.color.white));
        int textColor2 = prefs.getInt("pref_datesimple2widget_textColor2", context.getResources().getColor(R.color.md_lime_500));
        int backColor = prefs.getInt("pref_datesimple2widget_backColor", context.getResources().getColor(R.color.default_widget_backcolor));
        // The value goes to setImageAlpha below, which takes 0 (clear) to 255 (opaque).
        int backTrans = prefs.getInt("pref_datesimple2widget_backtrans", context.getResources().getInteger(R.integer.default_widget_backcolor_trans));
        boolean showPersianNumber = prefs.getBoolean("pref_datesimple2widget_showPersianNumber", true);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.date_simple2_widget);
        Intent intent = new Intent(context, ActivityFirst.class);
        intent.putExtra("today", true);
        // Request code 663 is fixed. With flags 0, a PendingIntent that already exists for this
        // code and an equal Intent is returned as it is, and extras are not part of that
        // comparison.
        views.setOnClickPendingIntent(R.id.lytWidget, PendingIntent.getActivity(context, 663, intent, 0));

        // Both dates come from one timestamp, so they cannot fall on either side of midnight.
        long now = PersianCalendarUtils.currentTimeMillis();
        String date = PersianCalendarUtils.formatDateTime(now);
        String greg = PersianCalendarUtils.formatGregorianLongDate(now);
        if (showPersianNumber) {
            date = PersianFormatter.toPersianDigits(date);
            greg = PersianFormatter.toPersianDigits(greg);
        }
        // 18 and 13 are sp; the renderer turns them into pixels with this device's display
        // metrics.
        views.setImageViewBitmap(R.id.txtPersianDate, TextBitmapRenderer.renderText(context, date, FontManager.fontByekan, 18, textColor));
        views.setImageViewBitmap(R.id.txtGregDate, TextBitmapRenderer.renderText(context, greg, FontManager.fontByekan, 13, textColor2));
        // The colour filter tints the background image, and its transparency is set apart from the
        // colour.
        views.setInt(R.id.widget_background, "setColorFilter", backColor);
        views.setInt(R.id.widget_background, "setImageAlpha", backTrans);
        // Replaces the whole view of this one instance, so every value must be set on each call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds)
            updateViews(context, appWidgetManager, appWidgetId);
        // Each instance is drawn before the service starts, so a new widget fills in at once and
        // not only on the next tick.
        context.startService(new Intent(context, UpdateService3.class));
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, UpdateService3.class));
    }
}

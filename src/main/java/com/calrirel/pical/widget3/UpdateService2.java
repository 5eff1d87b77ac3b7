/*
 * Redraws every placed OwqatWidget with six labelled prayer times, the Persian date and the next
 * prayer. Colors and the digit option come from the "pref_owqatwidget_" keys. Each widget gets
 * freshly computed times from the PrayerTimes instance, and the layout opens ActivityOwqat when
 * tapped.
 */
package com.calrirel.pical.widget3;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.ActivityOwqat;
import com.calrirel.pical.PrayerTimes;
import com.calrirel.pical.R;
import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;

import java.util.ArrayList;

public class UpdateService2 extends TickUpdateService {
    @Override
    protected void updateWidget() {

        // Preferences are read outside the try, so a failure here is not caught by the handler
        // below.
        SharedPreferences prefs = getSharedPreferences("widget", Context.MODE_PRIVATE);
        int textColor = prefs.getInt("pref_owqatwidget_textColor", getResources().getColor(R.color.white));
        int textColor2 = prefs.getInt("pref_owqatwidget_textColor2", getResources().getColor(R.color.md_lime_500));
        int backColor = prefs.getInt("pref_owqatwidget_backColor", getResources().getColor(R.color.default_widget_backcolor));
        int backTrans = prefs.getInt("pref_owqatwidget_backtrans", getResources().getInteger(R.integer.default_widget_backcolor_trans));
        boolean showPersianNumber = prefs.getBoolean("pref_owqatwidget_showPersianNumber", true);

        try {
            ComponentName cn = new ComponentName(this, OwqatWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
            // An empty or null id array skips all work, including the prayer-time computation.
            if (appWidgetIds != null && appWidgetIds.length != 0) {

                for (int appWidgetId : appWidgetIds) {

                    RemoteViews views = new RemoteViews(getPackageName(), R.layout.owqat_widget);
                    Intent intent = new Intent(this, ActivityOwqat.class);
                    PendingIntent pi = PendingIntent.getActivity(this, 660, intent, 0);
                    views.setOnClickPendingIntent(R.id.lytWidget, pi);

                    // The times are recomputed inside the loop, once per widget, so each widget
                    // reflects the instant at which it was drawn.
                    PrayerTimes prayerTimes = PrayerTimes.getInstance(this);
                    prayerTimes.computeTimes();
                    ArrayList<String> prayerList = prayerTimes.getTimes();

                    if (showPersianNumber) {
                        // Only list entries 0, 1, 2, 4, 5 and 7 are shown, each paired with the
                        // name for the same index. A list with fewer than eight entries makes get
                        // throw, and the catch below logs it.
                        views.setTextViewText(R.id.fajr_name, AzanUtils.getPrayerName(0) + "\n" + PersianFormatter.toPersianDigits(prayerList.get(0)));
                        views.setTextViewText(R.id.sunrise_name, AzanUtils.getPrayerName(1) + "\n" + PersianFormatter.toPersianDigits(prayerList.get(1)));
                        views.setTextViewText(R.id.dhuhr_name, AzanUtils.getPrayerName(2) + "\n" + PersianFormatter.toPersianDigits(prayerList.get(2)));
                        views.setTextViewText(R.id.sunset_name, AzanUtils.getPrayerName(4) + "\n" + PersianFormatter.toPersianDigits(prayerList.get(4)));
                        views.setTextViewText(R.id.maghrib_name, AzanUtils.getPrayerName(5) + "\n" + PersianFormatter.toPersianDigits(prayerList.get(5)));
                        views.setTextViewText(R.id.midnight_name, AzanUtils.getPrayerName(7) + "\n" + PersianFormatter.toPersianDigits(prayerList.get(7)));
                    } else {
                        views.setTextViewText(R.id.fajr_name, AzanUtils.getPrayerName(0) + "\n" + prayerList.get(0));
                        views.setTextViewText(R.id.sunrise_name, AzanUtils.getPrayerName(1) + "\n" + prayerList.get(1));
                        views.setTextViewText(R.id.dhuhr_name, AzanUtils.getPrayerName(2) + "\n" + prayerList.get(2));
                        views.setTextViewText(R.id.sunset_name, AzanUtils.getPrayerName(4) + "\n" + prayerList.get(4));
                        views.setTextViewText(R.id.maghrib_name, AzanUtils.getPrayerName(5) + "\n" + prayerList.get(5));
                        views.setTextViewText(R.id.midnight_name, AzanUtils.getPrayerName(7) + "\n" + prayerList.get(7));
                    }

                    long now = PersianCalendarUtils.currentTimeMillis();
                    String date = PersianCalendarUtils.formatWithWeekday(now);
                    if (showPersianNumber)
                        date = PersianFormatter.toPersianDigits(date);

                    // The date uses size 12 here, smaller than the 18 used by the clock widget, to
                    // fit this layout.
                    Bitmap bm = TextBitmapRenderer.renderText(this, date, FontManager.fontByekan, 12, textColor2);
                    views.setImageViewBitmap(R.id.txtPersianDate, bm);

                    views.setTextColor(R.id.fajr_name, textColor);
                    views.setTextColor(R.id.sunrise_name, textColor);
                    views.setTextColor(R.id.dhuhr_name, textColor);
                    views.setTextColor(R.id.sunset_name, textColor);
                    views.setTextColor(R.id.maghrib_name, textColor);
                    views.setTextColor(R.id.midnight_name, textColor);

                    // Joining with ":" rather than "\n" keeps the next-prayer text on one line.
                    date = AzanUtils.buildNextPrayerText(this, ":");
                    if (showPersianNumber)
                        date = PersianFormatter.toPersianDigits(date);

                    bm = TextBitmapRenderer.renderText(this, date, FontManager.fontByekan, 15, textColor);
                    views.setImageViewBitmap(R.id.txtNext, bm);

                    // The background is tinted by name-based ImageView calls, with backTrans as
                    // the alpha in 0..255.
                    views.setInt(R.id.widget_background, "setColorFilter", backColor);
                    views.setInt(R.id.widget_background, "setImageAlpha", backTrans);

                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}

/*
 * Redraws every placed ClockWidget with the current time, the Persian, Gregorian and Hijri dates
 * and the next prayer. It reads the colors and number options saved under the "pref_clockwidget_"
 * keys that the config activity writes. Dates and prayer text are drawn into bitmaps with the
 * bundled font. Any exception stops the pass and is logged, leaving the widgets as they were.
 */
package com.calrirel.pical.widget3;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.ActivityFirst;
import com.calrirel.pical.R;
import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.util.DisplayUtils;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;

import java.util.Calendar;

public class UpdateService extends TickUpdateService {
    @Override
    protected void updateWidget() {
        try {
            // These keys must match the ones WidgetConfigActivity writes; for example, the widget
            // key "clockwidget" gives "pref_clockwidget_textColor".
            SharedPreferences prefs = getSharedPreferences("widget", Context.MODE_PRIVATE);
            int textColor = prefs.getInt("pref_clockwidget_textColor", getResources().getColor(R.color.white));
            int textColor2 = prefs.getInt("pref_clockwidget_textColor2", getResources().getColor(R.color.md_lime_500));
            int backColor = prefs.getInt("pref_clockwidget_backColor", getResources().getColor(R.color.default_widget_backcolor));
            int backTrans = prefs.getInt("pref_clockwidget_backtrans", getResources().getInteger(R.integer.default_widget_backcolor_trans));
            boolean showPersianNumber = prefs.getBoolean("pref_clockwidget_showPersianNumber", true);
            boolean showTime24h = prefs.getBoolean("pref_clockwidget_showTime24h", true);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, ClockWidget.class));
            for (int widgetId : appWidgetIds) {
                // Reuses the calendar that the base class created in onCreate, moving it to the
                // present instant, so a rebuilt calendar keeps its time zone.
                calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
                long timeInMillis = calendar.getTimeInMillis();

                String time = PersianCalendarUtils.formatTime(timeInMillis, showTime24h);
                if (showPersianNumber)
                    time = PersianFormatter.toPersianDigits(time);
                SpannableStringBuilder sb = new SpannableStringBuilder(time);
                // Halves the size of the single character at index 2 and tints it; in a string
                // shaped like "09:41" that character is the separator. A time shorter than three
                // characters makes setSpan throw, and the catch below logs it.
                sb.setSpan(new RelativeSizeSpan(0.5f), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(textColor2), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                RemoteViews rv = new RemoteViews(getPackageName(), R.layout.clock_widget);

                Intent clickIntent = new Intent(this, ActivityFirst.class);
                clickIntent.putExtra("today", true);
                // Request code 661 keeps this PendingIntent apart from the ones for the other
                // widgets, which use 660 and 662. With flags 0, an existing matching PendingIntent
                // is reused as it is.
                PendingIntent pi = PendingIntent.getActivity(this, 661, clickIntent, 0);
                rv.setOnClickPendingIntent(R.id.lytWidget, pi);
                rv.setTextViewText(R.id.txtTime, sb);
                rv.setTextColor(R.id.txtTime, textColor);

                long now = PersianCalendarUtils.currentTimeMillis();
                String date = PersianCalendarUtils.formatWithWeekday(now);
                if (showPersianNumber)
                    date = PersianFormatter.toPersianDigits(date);

                // Text goes in as bitmaps because RemoteViews cannot give a TextView a custom
                // typeface.
                Bitmap bm = TextBitmapRenderer.renderText(this, date, FontManager.fontByekan, 18, textColor2);
                rv.setImageViewBitmap(R.id.txtPersianDate, bm);

                date = PersianCalendarUtils.formatGregorianLongDate(now);
                if (showPersianNumber)
                    date = PersianFormatter.toPersianDigits(date);

                bm = TextBitmapRenderer.renderText(this, date, FontManager.fontByekan, 13, textColor);
                rv.setImageViewBitmap(R.id.txtGregDate, bm);

                date = PersianCalendarUtils.formatHijriLongDate(now);
                if (showPersianNumber)
                    date = PersianFormatter.toPersianDigits(date);

                bm = TextBitmapRenderer.renderText(this, date, FontManager.fontByekan, 13, textColor);
                rv.setImageViewBitmap(R.id.txtHijriDate, bm);

                // The next-prayer text is split over two lines by "\n" and drawn into a box 140dp
                // wide and 45dp high.
                date = AzanUtils.buildNextPrayerText(this, "\n");
                if (showPersianNumber)
                    date = PersianFormatter.toPersianDigits(date);

                bm = TextBitmapRenderer.renderText(this, date, FontManager.fontByekan, 14, textColor, false, DisplayUtils.dpToPx(this, 140), DisplayUtils.dpToPx(this, 45));
                rv.setImageViewBitmap(R.id.txtOwqat, bm);

                // These calls name ImageView methods; backTrans is an alpha in 0..255 that
                // setImageAlpha applies to the tinted background.
                rv.setInt(R.id.widget_background, "setColorFilter", backColor);
                rv.setInt(R.id.widget_background, "setImageAlpha", backTrans);

                rv.setTextColor(R.id.txtMonasebat, textColor);

                appWidgetManager.updateAppWidget(widgetId, rv);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

}

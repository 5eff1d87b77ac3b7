/*
 * Creates each home-screen widget through Robolectric's widget manager and checks its views
 * against today's date and prayer times. Update services that the providers start are run by hand
 * before their views are read, and text drawn into bitmaps is matched pixel for pixel against a
 * fresh TextBitmapRenderer rendering.
 */
package com.calrirel.pical.widget3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirel.pical.PrayerTimes;
import com.calrirel.pical.R;
import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * createWidget makes the provider, runs its update and inflates the RemoteViews it sets;
     * getViewFor returns those views for an id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /** Runs the update service the provider started, as the system would. */
    private void runStartedService(Class<? extends Service> service) {
        // Takes and removes the oldest started-service intent, so calls must follow the order in
        // which the services were started; with none queued it is null and getComponent throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    public static Bitmap bitmapOf(View root, int id) {
        // Holds only for an ImageView whose drawable is a BitmapDrawable, which is what a bitmap
        // set through RemoteViews gives; otherwise a cast throws.
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    private boolean shows(View widget, int id, String text, int size, int colorRes) {
        int color = context.getResources().getColor(colorRes);
        // sameAs compares size, config and every pixel, so the widget must have drawn exactly this
        // text in this font, size and colour.
        return bitmapOf(widget, id).sameAs(TextBitmapRenderer.renderText(context, text, FontManager.fontByekan, size, color));
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private List<String> todaysTimes() {
        PrayerTimes times = PrayerTimes.newInstance(context);
        times.computeTimes();
        // Indexes used below: 0 for the fajr line and 7 for the midnight line, each paired with
        // AzanUtils.getPrayerName of the same index.
        return times.getTimes();
    }

    @Test
    public void eachWidgetShowsTodaysDateOrTimes() {
        PersianCalendar today = new PersianCalendar();
        // Weekday name, day number and month name joined by single spaces; digits become Persian
        // only through toPersianDigits at each comparison.
        String weekdayDayMonth = today.getWeekdayName() + " " + today.getDay() + " " + today.getMonthName();

        View day = widgets.getViewFor(widgets.createWidget(WidgetDayProvider.class, R.layout.widget_rounded));
        assertTrue(shows(day, R.id.weekDayName, today.getWeekdayName(), 16, R.color.white));

        int clockId = widgets.createWidget(ClockWidget.class, R.layout.clock_widget);
        // The clock's views are read after its UpdateService has run, and the time is compared to
        // the minute formatted from today.
        runStartedService(UpdateService.class);
        View clock = widgets.getViewFor(clockId);
        assertEquals(PersianFormatter.toPersianDigits(PersianCalendarUtils.formatTime(today.getTimeInMillis(), true)), text(clock, R.id.txtTime));
        assertTrue(shows(clock, R.id.txtPersianDate, PersianFormatter.toPersianDigits(weekdayDayMonth), 18, R.color.md_lime_500));

        int owqatId = widgets.createWidget(OwqatWidget.class, R.layout.owqat_widget);
        runStartedService(UpdateService2.class);
        View owqat = widgets.getViewFor(owqatId);
        List<String> times = todaysTimes();
        // Each prayer line is the name, a newline, then the time in Persian digits.
        assertEquals(AzanUtils.getPrayerName(0) + "\n" + PersianFormatter.toPersianDigits(times.get(0)), text(owqat, R.id.fajr_name));
        assertEquals(AzanUtils.getPrayerName(7) + "\n" + PersianFormatter.toPersianDigits(times.get(7)), text(owqat, R.id.midnight_name));

        View simple = widgets.getViewFor(widgets.createWidget(DateSimple2Widget.class, R.layout.date_simple2_widget));
        assertTrue(shows(simple, R.id.txtPersianDate, PersianFormatter.toPersianDigits(weekdayDayMonth + " " + today.getYear()), 18, R.color.white));
    }

    /** Robolectric's own WallpaperManager shadow needs a class this SDK lacks; this one lets the framework's code run. */
    @Implements(WallpaperManager.class)
    public static class FrameworkWallpaperManager {
    }

    @Test
    @Config(shadows = FrameworkWallpaperManager.class)
    public void configOkStoresTheChoicesAndRedrawsTheWidget() {
        int id = widgets.createWidget(OwqatWidget.class, R.layout.owqat_widget);
        // The widget is created and drawn once first, so this service start is consumed and the
        // later runStartedService sees only the start that OK triggers.
        runStartedService(UpdateService2.class);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        OwqatWidgetConfigActivity config = Robolectric.buildActivity(OwqatWidgetConfigActivity.class, configure).setup().get();
        // A single click must leave the stored showPersianNumber false; the read below defaults to
        // true, so a missing key fails.
        config.findViewById(R.id.chkPersianNumber).performClick();
        config.findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertFalse(context.getSharedPreferences("widget", Context.MODE_PRIVATE).getBoolean("pref_owqatwidget_showPersianNumber", true));
        // OK must have started UpdateService2 again; running it redraws the widget, whose fajr
        // time now keeps Latin digits.
        runStartedService(UpdateService2.class);
        assertEquals(AzanUtils.getPrayerName(0) + "\n" + todaysTimes().get(0), text(widgets.getViewFor(id), R.id.fajr_name));
    }
}

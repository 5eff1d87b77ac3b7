package com.calrirel.pical.widget3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calrirel.pical.PrayerTimes;
import com.calrirel.pical.R;
import com.calrirel.pical.azan.AzanUtils;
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
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /** Runs the update service the provider started, as the system would. */
    private void runStartedService(Class<? extends Service> service) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private List<String> todaysTimes() {
        PrayerTimes times = PrayerTimes.newInstance(context);
        times.computeTimes();
        return times.getTimes();
    }

    @Test
    public void eachWidgetShowsTodaysDateOrTimes() {
        int owqatId = widgets.createWidget(OwqatWidget.class, R.layout.owqat_widget);
        runStartedService(UpdateService2.class);
        View owqat = widgets.getViewFor(owqatId);
        List<String> times = todaysTimes();
        assertEquals(AzanUtils.getPrayerName(0) + "\n" + PersianFormatter.toPersianDigits(times.get(0)), text(owqat, R.id.fajr_name));
        assertEquals(AzanUtils.getPrayerName(7) + "\n" + PersianFormatter.toPersianDigits(times.get(7)), text(owqat, R.id.midnight_name));
    }

    /** Robolectric's own WallpaperManager shadow needs a class this SDK lacks; this one lets the framework's code run. */
    @Implements(WallpaperManager.class)
    public static class FrameworkWallpaperManager {
    }

    @Test
    @Config(shadows = FrameworkWallpaperManager.class)
    public void configOkStoresTheChoicesAndRedrawsTheWidget() {
        int id = widgets.createWidget(OwqatWidget.class, R.layout.owqat_widget);
        runStartedService(UpdateService2.class);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        OwqatWidgetConfigActivity config = Robolectric.buildActivity(OwqatWidgetConfigActivity.class, configure).setup().get();
        config.findViewById(R.id.chkPersianNumber).performClick();
        config.findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertFalse(context.getSharedPreferences("widget", Context.MODE_PRIVATE).getBoolean("pref_owqatwidget_showPersianNumber", true));
        runStartedService(UpdateService2.class);
        assertEquals(AzanUtils.getPrayerName(0) + "\n" + todaysTimes().get(0), text(widgets.getViewFor(id), R.id.fajr_name));
    }
}

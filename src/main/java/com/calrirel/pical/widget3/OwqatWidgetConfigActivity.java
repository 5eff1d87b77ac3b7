/*
 * Gives WidgetConfigActivity the prayer-times widget's key, provider and layout. The preview shows
 * the weekday date and the six prayer names in the chosen colours, and no times.
 */
package com.calrirel.pical.widget3;

import android.view.View;
import android.widget.TextView;

import com.calrirel.pical.R;
import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.pical.calendar.PersianCalendarUtils;

/**
 * Configures the prayer-times widget: colours, background and digits (its times follow the app).
 */
public class OwqatWidgetConfigActivity extends WidgetConfigActivity {

    /**
     * A parallel array with PRAYERS: the label NAME_IDS[i] shows the name for PRAYERS[i].
     */
    private static final int[] NAME_IDS = {R.id.fajr_name, R.id.sunrise_name, R.id.dhuhr_name, R.id.sunset_name, R.id.maghrib_name, R.id.midnight_name};
    /**
     * Each entry is the index passed to AzanUtils.getPrayerName; the order must match NAME_IDS.
     */
    private static final int[] PRAYERS = {0, 1, 2, 4, 5, 7};

    @Override
    protected String getWidgetKey() {
        return "owqatwidget";
    }

    @Override
    protected Class<?> getWidgetClass() {
        return OwqatWidget.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.owqat_widget;
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    protected void onConfigReady() {
        findViewById(R.id.chkTime).setVisibility(View.GONE);
    }

    @Override
    protected void onColorChanged() {
        previewDate(PersianCalendarUtils.formatWithWeekday(PersianCalendarUtils.currentTimeMillis()), textColor2);
        // The bound comes from NAME_IDS, so a shorter PRAYERS array would throw and a longer one
        // is cut off.
        for (int i = 0; i < NAME_IDS.length; i++) {
            TextView name = (TextView) contentView.findViewById(NAME_IDS[i]);
            name.setText(AzanUtils.getPrayerName(PRAYERS[i]));
            name.setTextColor(textColor);
        }
    }
}

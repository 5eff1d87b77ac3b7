/*
 * Gives WidgetConfigActivity the simple date widget's key, provider and layout, and previews both
 * dates in the chosen colours.
 */
package com.calrirel.pical.widget3;

import android.view.View;

import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendarUtils;

/**
 * Configures the simple date widget: colours, background and digits (it shows no time).
 */
public class DateSimple2WidgetConfigActivity extends WidgetConfigActivity {

    @Override
    protected String getWidgetKey() {
        return "datesimple2widget";
    }

    @Override
    protected Class<?> getWidgetClass() {
        return DateSimple2Widget.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.date_simple2_widget;
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    protected void onConfigReady() {
        // Hiding chkTime means no time option is offered for a layout that has no time line.
        findViewById(R.id.chkTime).setVisibility(View.GONE);
    }

    @Override
    protected void onColorChanged() {
        previewDate(PersianCalendarUtils.formatDateTime(PersianCalendarUtils.currentTimeMillis()), textColor);
        // Size 13 matches the size DateSimple2Widget renders the Gregorian line at, so the preview
        // looks like the placed widget.
        previewText(R.id.txtGregDate, PersianCalendarUtils.formatGregorianLongDate(PersianCalendarUtils.currentTimeMillis()), 13, textColor2);
    }
}

/*
 * Gives WidgetConfigActivity the clock widget's key string, provider class and layout, and draws a
 * preview of the current date and time in the chosen colours and settings.
 */
package com.calrirel.pical.widget3;

import android.widget.TextView;

import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.util.PersianFormatter;

/**
 * Configures the clock widget: colours, background, 24-hour time and digits.
 */
public class ClockWidgetConfigActivity extends WidgetConfigActivity {

    @Override
    protected String getWidgetKey() {
        return "clockwidget";
    }

    @Override
    protected Class<?> getWidgetClass() {
        return ClockWidget.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.clock_widget;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    protected void onColorChanged() {
        // The date and the time come from one timestamp, so they cannot show different minutes.
        long now = PersianCalendarUtils.currentTimeMillis();
        previewDate(PersianCalendarUtils.formatWithWeekday(now), textColor2);
        // showTime24h picks the clock format, and the digit conversion below works on the text
        // this gives.
        String time = PersianCalendarUtils.formatTime(now, showTime24h);
        TextView txtTime = (TextView) contentView.findViewById(R.id.txtTime);
        txtTime.setText(showPersianNumber ? PersianFormatter.toPersianDigits(time) : time);
        txtTime.setTextColor(textColor);
    }
}

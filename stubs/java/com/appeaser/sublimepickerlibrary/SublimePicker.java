// Stand-in for SublimePicker (com.appeaser.sublimepickerlibrary 2.1.2, not served by Maven Central): the view the
// app's SublimePickerFragment inflates. It hands on to the framework's DatePicker and TimePicker and reports the
// picked values (a java.util.Calendar for the date) through the SublimeListenerAdapter on OK, or onCancelled.
package com.appeaser.sublimepickerlibrary;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;

import java.util.Calendar;

public class SublimePicker extends FrameLayout {
    private DatePicker datePicker;
    private TimePicker timePicker;

    public SublimePicker(Context context) {
        super(context);
    }

    public SublimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initializePicker(final SublimeOptions options, final SublimeListenerAdapter listener) {
        removeAllViews();
        datePicker = null;
        timePicker = null;
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        if (options.animateLayoutChanges)
            column.setLayoutTransition(new LayoutTransition());
        Calendar now = Calendar.getInstance();
        if ((options.displayOptions & SublimeOptions.ACTIVATE_DATE_PICKER) != 0) {
            datePicker = new DatePicker(getContext());
            if (options.year >= 0)
                datePicker.updateDate(options.year, options.month, options.day);
            column.addView(datePicker);
        }
        if ((options.displayOptions & SublimeOptions.ACTIVATE_TIME_PICKER) != 0) {
            timePicker = new TimePicker(getContext());
            timePicker.setIs24HourView(options.is24HourView);
            timePicker.setCurrentHour(options.hourOfDay >= 0 ? options.hourOfDay : now.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(options.hourOfDay >= 0 ? options.minute : now.get(Calendar.MINUTE));
            column.addView(timePicker);
        }
        // Only one picker shows when both are on, with no way to switch, and REPEAT_OPTION_PICKER
        // shows the date; the library's SublimePicker offers a switch and a recurrence picker,
        // which this stub never builds.
        if (datePicker != null && timePicker != null)
            (options.pickerToShow == SublimeOptions.Picker.TIME_PICKER ? datePicker : timePicker).setVisibility(GONE);

        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelled();
            }
        });
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedDate date = null;
                if (datePicker != null) {
                    Calendar day = Calendar.getInstance();
                    day.clear();
                    day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    date = new SelectedDate(day);
                }
                int hour = timePicker == null ? -1 : timePicker.getCurrentHour();
                int minute = timePicker == null ? -1 : timePicker.getCurrentMinute();
                // ACTIVATE_RECURRENCE_PICKER is ignored, so the recurrence values go back exactly
                // as given in the options.
                listener.onDateTimeRecurrenceSet(SublimePicker.this, date, hour, minute,
                        options.recurrenceOption, options.recurrenceRule);
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        column.addView(buttons);
        addView(column);
    }
}

/*
 * Shows a SublimePicker in a dialog set up for a time, a date or a recurrence rule, reading the
 * mode and the initial values from the fragment arguments. When the user confirms or cancels, the
 * result goes to an optional Listener and the dialog dismisses itself. Arguments must be set
 * before the fragment is shown, and the listener before a result arrives.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker.RecurrenceOption;

public class SublimePickerFragment extends DialogFragment {
    SublimePicker picker;
    /**
     * Optional; when null the dialog still dismisses, but the result is dropped.
     */
    SublimePickerFragment.Listener listener;
    /**
     * Caller-chosen identifier echoed back with the result, so one listener can tell several
     * controls apart.
     */
    int controlId;
    int controlType;

    /**
     * Compared with the "control_type" argument; any other value sets no display options and no
     * picker to show.
     */
    public static int TIME_TYPE = 1;
    public static int DATE_TYPE = 2;
    public static int RECURRENCE_TYPE = 3;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives the picker result together with the control id and type taken from the arguments.
     */
    public interface Listener {
        void onDateTimeRecurrenceSet(int controlId, int controlType, SelectedDate selectedDate, int hourOfDay,
                                      int minute, RecurrenceOption recurrenceOption, String recurrenceRule);

        void onCancelled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        picker = (SublimePicker) getActivity().getLayoutInflater().inflate(R.layout.sublime_picker, container);
        // getArguments must not be null; missing "control_type" and "control" read as 0, and 0
        // matches no mode.
        final Bundle options = getArguments();
        controlType = options.getInt("control_type");
        controlId = options.getInt("control");

        SublimeOptions sOptions = new SublimeOptions();

        sOptions.setAnimateLayoutChanges(true);

        if (controlType == TIME_TYPE) {
            sOptions.setDisplayOptions(SublimeOptions.ACTIVATE_TIME_PICKER);
            int selHour = options.getInt("hour");
            int selMinute = options.getInt("minute");

            // Missing hour and minute read as 0, and the view is always 24-hour.
            sOptions.setTimeParams(selHour, selMinute, true/*is24HourView*/);
            sOptions.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        } else if (controlType == DATE_TYPE) {
            sOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);
            int year = options.getInt("year");
            // Year, month and day go to setDateParams unchanged, with 0 for any missing key.
            int month = options.getInt("month");
            int day = options.getInt("day");
            sOptions.setDateParams(year, month, day);
            sOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        } else if (controlType == RECURRENCE_TYPE) {
            String rrule = options.getString("rrule");
            // The picker starts on the custom recurrence option with the stored rule string; a
            // missing "rrule" passes null.
            sOptions.setRecurrenceParams(RecurrenceOption.CUSTOM, rrule);
            sOptions.setDisplayOptions(SublimeOptions.ACTIVATE_RECURRENCE_PICKER);
            sOptions.setPickerToShow(SublimeOptions.Picker.REPEAT_OPTION_PICKER);
        }

        picker.initializePicker(
                sOptions
                , new SublimeListenerAdapter() {

            @Override
            public void onCancelled() {
                // The dialog is dismissed whether or not a listener is set.
                if (listener != null) listener.onCancelled();
                SublimePickerFragment.this.dismiss();
            }

            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimePicker,
                                                SelectedDate selectedDate,
                                                int hourOfDay, int minute,
                                                RecurrenceOption recurrenceOption,
                                                String recurrenceRule) {
                // Forwards the picked values with the stored controlId and controlType, then
                // closes the dialog.
                if (listener != null)
                    listener.onDateTimeRecurrenceSet(controlId, controlType, selectedDate, hourOfDay, minute, recurrenceOption, recurrenceRule);

                SublimePickerFragment.this.dismiss();
            }
        });

        return picker;
    }

}

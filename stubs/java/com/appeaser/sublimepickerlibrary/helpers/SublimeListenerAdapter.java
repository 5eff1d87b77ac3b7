// Stand-in for SublimePicker's result listener (com.appeaser.sublimepickerlibrary 2.1.2, not served by Maven
// Central), written from the app's callers.
package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker.RecurrenceOption;

public abstract class SublimeListenerAdapter {
    /** selectedDate is null when the date picker is off; hourOfDay and minute are -1 when the time picker is off. */
    public abstract void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker, SelectedDate selectedDate,
                                                 int hourOfDay, int minute, RecurrenceOption recurrenceOption,
                                                 String recurrenceRule);

    public abstract void onCancelled();
}

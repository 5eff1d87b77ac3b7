// Stand-in for SublimePicker's options (com.appeaser.sublimepickerlibrary 2.1.2, not served by Maven Central):
// the setters the app calls, written from its callers. SublimePicker reads them back.
package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker.RecurrenceOption;

public class SublimeOptions {
    public static final int ACTIVATE_DATE_PICKER = 1;
    public static final int ACTIVATE_TIME_PICKER = 2;
    public static final int ACTIVATE_RECURRENCE_PICKER = 4;

    public enum Picker { DATE_PICKER, TIME_PICKER, REPEAT_OPTION_PICKER }

    public boolean animateLayoutChanges;
    public int displayOptions = ACTIVATE_DATE_PICKER;
    public Picker pickerToShow = Picker.DATE_PICKER;
    public int year = -1, month, day;
    public int hourOfDay = -1, minute;
    public boolean is24HourView;
    public RecurrenceOption recurrenceOption;
    public String recurrenceRule;

    public SublimeOptions setAnimateLayoutChanges(boolean animate) {
        animateLayoutChanges = animate;
        return this;
    }

    /** A sum of the ACTIVATE_* flags: the pickers the dialog offers and returns values of. */
    public SublimeOptions setDisplayOptions(int options) {
        // Any value is stored; the library's SublimeOptions throws IllegalArgumentException for
        // display options it finds invalid.
        displayOptions = options;
        return this;
    }

    public SublimeOptions setTimeParams(int hourOfDay, int minute, boolean is24HourView) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.is24HourView = is24HourView;
        return this;
    }

    /** java.util.Calendar fields: month is 0-based. */
    public SublimeOptions setDateParams(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.day = dayOfMonth;
        return this;
    }

    public SublimeOptions setRecurrenceParams(RecurrenceOption option, String rule) {
        recurrenceOption = option;
        recurrenceRule = rule;
        return this;
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        pickerToShow = picker;
        return this;
    }
}

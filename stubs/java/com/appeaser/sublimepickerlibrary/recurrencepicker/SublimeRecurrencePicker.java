// Stand-in for SublimePicker's recurrence picker (com.appeaser.sublimepickerlibrary 2.1.2, not served by Maven
// Central): only its RecurrenceOption type, which the app passes through its picker callbacks.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {
    /**
     * The library's enum also has DOES_NOT_REPEAT, DAILY, WEEKLY, MONTHLY and YEARLY.
     */
    public enum RecurrenceOption { CUSTOM }
}

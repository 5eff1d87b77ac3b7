// Stand-in for SublimePicker's SelectedDate (com.appeaser.sublimepickerlibrary 2.1.2, not served by Maven
// Central): the picked day as a java.util.Calendar with Gregorian fields.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {
    private final Calendar firstDate;

    /**
     * Only a single day; the library's SelectedDate can also hold a range.
     */
    public SelectedDate(Calendar date) {
        firstDate = date;
    }

    public Calendar getFirstDate() {
        return firstDate;
    }
}

/*
 * A Persian-calendar date picker built from three wheels, which passes the chosen year, month and
 * day to a DateSelectListener when OK is pressed. onCreateDialog fills the wheels with days 1 to
 * 31, the month names, and the years from the calendar's minimum date to its maximum date. onStart
 * then scrolls each wheel to today's date after a short delay. Wheel positions are zero-based:
 * they become a one-based month and day, and a year counted from the minimum year.
 */
package com.calrirel.pical;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.calrirel.pical.calendar.MonthNames;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.spinnerwheel.WheelVerticalView;
import com.calrirel.pical.spinnerwheel.adapters.ArrayWheelAdapter;
import com.calrirel.pical.spinnerwheel.adapters.NumericWheelAdapter;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.FontManager;

public class GotoDateDialog extends DialogFragment {
    WheelVerticalView monthWheel;
    WheelVerticalView yearWheel;
    WheelVerticalView dayWheel;

    /**
     * These adapters define what each wheel item shows; the wheel positions are what the OK
     * handler reads back.
     */
    NumericWheelAdapter yearAdapter;
    ArrayWheelAdapter monthAdapter;
    NumericWheelAdapter dayAdapter;

    public interface DateSelectListener {
        void onDateSelected(int year, int month, int day);
    }

    DateSelectListener listener;

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        View view = inflater.inflate(R.layout.dialog_goto, null);

        dayWheel = (WheelVerticalView) view.findViewById(R.id.day);
        monthWheel = (WheelVerticalView) view.findViewById(R.id.month);
        yearWheel = (WheelVerticalView) view.findViewById(R.id.year);

        Typeface byekan = FontManager.getTypeface(getActivity(), FontManager.fontByekan);

        // Always 31 entries; the chosen day is passed on unchanged whatever the month.
        dayAdapter = new NumericWheelAdapter(getActivity(), 1, 31);
        dayAdapter.setTextSize(18);
        dayAdapter.setTextTypeface(byekan);

        dayWheel.setViewAdapter(dayAdapter);
        // Day and month wrap around, while the year wheel stops at its first and last year.
        dayWheel.setCyclic(true);

        monthAdapter = new ArrayWheelAdapter<String>(getActivity(), MonthNames.monthNames);
        monthAdapter.setTextSize(18);
        monthAdapter.setTextTypeface(byekan);

        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(true);

        // Item 0 is the minimum date's year, which both the OK handler and onStart use as the
        // offset.
        yearAdapter = new NumericWheelAdapter(getActivity(), PersianCalendarUtils.getMinDate().getYear(), PersianCalendarUtils.getMaxDate().getYear());
        yearAdapter.setTextSize(18);
        yearAdapter.setTextTypeface(byekan);

        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(false);

        builder.setView(view);

        DialogHelper.setCustomTitle(getActivity(), builder, "برو به تاریخ");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    // If the minimum year were 1300 and the year wheel sat at item 95, the year
                    // would be 1395. Month and day item 0 each give 1.
                    int selectedYear = PersianCalendarUtils.getMinDate().getYear() + yearWheel.getCurrentItem();
                    int selectedMonth = 1 + monthWheel.getCurrentItem();
                    int selectedDay = 1 + dayWheel.getCurrentItem();
                    listener.onDateSelected(selectedYear, selectedMonth, selectedDay);
                }
            }
        });
        // Cancel only closes the dialog and sends nothing.
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        // The button styling is applied to the created dialog before it is returned.
        DialogHelper.styleDialogButtons(getActivity(), alertDialog);
        // Create the AlertDialog object and return it
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window w = getDialog().getWindow();
            w.setWindowAnimations(R.style.DialogAnimGo);

            // Today is computed once and shared by all three delayed scrolls.
            final PersianCalendar today = new PersianCalendar();
            today.setTimeInMillis(PersianCalendarUtils.currentTimeMillis());

            // After a 150 ms delay each wheel scrolls, animated, to today. The indices reverse the
            // OK handler's mapping, so pressing OK straight away returns today's date.
            yearWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    yearWheel.setCurrentItem(today.getYear() - PersianCalendarUtils.getMinDate().getYear(), true);
                }
            }, 150);
            dayWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dayWheel.setCurrentItem(today.getDay() - 1, true);
                }
            }, 150);
            monthWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    monthWheel.setCurrentItem(today.getMonth() - 1, true);
                }
            }, 150);
        }
    }
}

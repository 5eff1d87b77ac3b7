/*
 * Base screen for editing one reminder. onCreate reads the intent extras to load a saved reminder
 * by id or start a new one, and fills a PersianCalendar with the stored time or with a default
 * time. The date and time click listeners open a SublimePickerFragment set to the calendar's
 * current fields. The shared pickerCallback writes the chosen values back into that same calendar
 * and refreshes dateView or timeView. The options menu deletes a saved reminder after a confirm
 * dialog, or opens the reminder settings screen. Subclasses must assign the view fields before the
 * update methods or picker results use them.
 */
package com.calrirel.pical;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.reminder.AlarmScheduler;
import com.calrirel.pical.reminder.Reminder;
import com.calrirel.pical.reminder.ReminderDao;
import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.DialogHelper;
import com.calrirel.view.PersianTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Calendar;

public class BaseActivity extends AppCompatActivity {
    //---- Views ----
    PersianTextView dateView, repeatView, timeView;
    MaterialEditText titleEditText;

    //---- Variables ----
    Reminder reminder;
    /**
     * Holds the reminder's pending date and time; the pickers edit it in place and the update
     * methods only format it.
     */
    PersianCalendar calendar;
    //type 0 (default): long date format
    //type 1 : day/month date format
    int type = 0;

    BottomSheetBehavior bottomSheet;
    ListView listView;

    protected void finishWithTransition() {
        supportFinishAfterTransition();
    }

    /**
     * Closes the editor; a subclass may animate first.
     */
    protected void exitWithAnimation() {
        finishWithTransition();
    }

    /**
     * Updating timeView text
     */
    protected void updateTimeText() {
        timeView.setText(PersianCalendarUtils.formatTime24h(calendar.getTimeInMillis()));
    }

    /**
     * Updating dateView text
     */
    protected void updateDateText() {
        // The type comes from the "type" extra; any value other than 1, including the default 0,
        // gives the long format.
        if (type == 1) {
            dateView.setText(PersianCalendarUtils.formatDayMonth(calendar.getTimeInMillis()));
        } else {
            dateView.setText(PersianCalendarUtils.formatLongDate(calendar.getTimeInMillis()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }

        if (getIntent().hasExtra("id")) {
            // The code treats id > 0 as a saved reminder and id 0 as an unsaved one, for example
            // in the menu below.
            reminder = ReminderDao.getReminder(this, getIntent().getLongExtra("id", 0));
        } else {
            reminder = new Reminder();
        }

        calendar = new PersianCalendar();
        // A saved reminder restores its exact stored time; a new one takes only its day from the
        // optional "date" extra, then gets a default time.
        if (reminder.id > 0) {
            calendar.setTimeInMillis(reminder.dateTime);
        } else {
            //Set the new alarm at least 10 minute late(as default)
            if (getIntent().hasExtra("date")) {
                long time = getIntent().getLongExtra("date", calendar.getTimeInMillis());
                calendar.setTimeInMillis(time);

            }
            // setDefaultTime overwrites only the hour, minute and second, so a day taken from the
            // "date" extra is kept.
            setDefaultTime();

        }

    }

    private void setDefaultTime() {
        // This local Calendar shadows the field, so the field is reached through this.calendar.
        Calendar calendar = Calendar.getInstance();
        this.calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        this.calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        // Using add rather than setting minute + 10 lets the overflow carry into the hour, so a
        // current time of 14:55 gives 15:05.
        this.calendar.add(Calendar.MINUTE, 10);
        this.calendar.set(Calendar.SECOND, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reminder, menu);
        // An unsaved reminder has nothing to delete, so the delete item is hidden.
        if (reminder.id == 0) {
            MenuItem menuItem = menu.findItem(R.id.btnDelete);
            menuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btnDelete:
                DialogHelper.showConfirmDialog(this, "مایل به حذف این یادآوری هستید؟", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The alarm is cancelled before the stored row is deleted, and the
                            // screen closes only if both succeed. Any exception is logged and
                            // shown, and the editor stays open.
                            AlarmScheduler.cancelReminder(BaseActivity.this, reminder);
                            ReminderDao.deleteReminder(BaseActivity.this, reminder.id);
                            BaseActivity.this.finish();
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                            DialogHelper.showMessage(BaseActivity.this, ex.toString());
                        }

                    }
                }, null);

                break;
            case R.id.btnSetting:
                Intent intent = new Intent();
                intent.putExtra("root", "key_screen_reminder");
                ActivityLauncher.startActivityWithIntent(BaseActivity.this, ActivitySetting.class, intent);
                break;
        }
        // Returns true for every item, including ones the switch does not handle.
        return true;
    }

    View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SublimePickerFragment pickerFrag = new SublimePickerFragment();
            pickerFrag.setListener(pickerCallback);

            // Options
            Bundle bundle = new Bundle();

            // The callback receives this id as cId and applies a date only when it matches
            // dateView.
            bundle.putInt("control", v.getId());
            switch (v.getId()) {
                case R.id.dateView:
                default:
                    // The picker opens at the calendar's current day; because of the default
                    // label, any view gets the same values.
                    bundle.putInt("year", calendar.get(Calendar.YEAR));
                    bundle.putInt("month", calendar.get(Calendar.MONTH));
                    bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
                    break;
            }
            bundle.putInt("control_type", SublimePickerFragment.DATE_TYPE);

            pickerFrag.setArguments(bundle);
            pickerFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
        }
    };

    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SublimePickerFragment pickerFrag = new SublimePickerFragment();
            pickerFrag.setListener(pickerCallback);

            // Options
            Bundle bundle = new Bundle();

            bundle.putInt("control", v.getId());
            switch (v.getId()) {
                case R.id.timeView:
                default:
                    // The time picker starts at the calendar's current hour and minute.
                    bundle.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
                    bundle.putInt("minute", calendar.get(Calendar.MINUTE));
                    break;
            }
            bundle.putInt("control_type", SublimePickerFragment.TIME_TYPE);

            pickerFrag.setArguments(bundle);
            pickerFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
        }
    };

    SublimePickerFragment.Listener pickerCallback = new SublimePickerFragment.Listener() {
        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRecurrenceSet(int cId, int type, SelectedDate selectedDate,
                                             int hourOfDay, int minute,
                                             SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                             String recurrenceRule) {
            if (reminder.id > 0) {

            }

            // The type parameter shadows the date-format field, so this compares the picker kind,
            // not the display format.
            if (type == SublimePickerFragment.TIME_TYPE) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);

                updateTimeText();

            } else if (type == SublimePickerFragment.DATE_TYPE) {
                // Only the first date of the selection is used.
                int year = selectedDate.getFirstDate().get(PersianCalendar.YEAR);
                int month = selectedDate.getFirstDate().get(PersianCalendar.MONTH);
                int day = selectedDate.getFirstDate().get(PersianCalendar.DAY_OF_MONTH);
                if (cId == dateView.getId()) {

                    // Setting only year, month and day keeps the hour and minute chosen earlier.
                    calendar.set(year, month, day);

                    updateDateText();
                }
            }
        }
    };

}

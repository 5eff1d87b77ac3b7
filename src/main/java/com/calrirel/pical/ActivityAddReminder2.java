/*
 * Edits a reminder on one screen and saves it. The fields are its title, date and time, repeat
 * mode (none, weekly on chosen days, monthly or yearly), an end rule for repeats, and a pre-alarm
 * offset picked from a bottom-sheet list. onCreate binds the views and wires the spinners, week
 * buttons and pickers so that changes are written back into the inherited reminder object. When
 * that reminder's id is above zero, onCreate also fills the controls from it. On save, the
 * listener copies calendar into reminderCalendar, moves it to the next due occurrence and
 * validates the input, then stores the reminder and its pre-alarm through ReminderDao and
 * schedules it with AlarmScheduler. The seven week buttons are looked up by id in each helper, and
 * their index 0–6 is the day value stored in weekdayRepeats.
 */
package com.calrirel.pical;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.drawables.CheckableDrawable;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.appeaser.sublimepickerlibrary.recurrencepicker.WeekButton;
import com.appeaser.sublimepickerlibrary.utilities.SUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calrirel.pical.calendar.MonthNames;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.reminder.AlarmScheduler;
import com.calrirel.pical.reminder.ReminderDao;
import com.calrirel.pical.reminder.ReminderHelper;
import com.calrirel.pical.reminder.ReminderOffset;
import com.calrirel.util.DisplayUtils;
import com.calrirel.util.DrawableCache;
import com.calrirel.util.FontManager;
import com.calrirel.util.KeyboardUtils;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianEditText;
import com.calrirel.view.PersianTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class ActivityAddReminder2 extends BaseActivity {

    PersianEditText repeatTimesEdit;
    /**
     * Working copy of the picked date and time. The save listener overwrites it from calendar on
     * each press and shifts it forward to the first due occurrence, while calendar keeps the
     * user's own choice.
     */
    PersianCalendar reminderCalendar = new PersianCalendar();
    /**
     * End date for the "until a date" repeat rule. onCreate creates it as tomorrow at 23:59:00;
     * the date picker replaces it, and so does the stored repeatUntilValue when editing.
     */
    PersianCalendar untilCalendar;
    NiceSpinner repeatUntilSpinner;
    PersianTextView dateUntilLabel;
    PersianTextView repeatUntilTitle;
    NiceSpinner repeatSpinner;
    FloatingActionButton saveButton;
    /**
     * Shows the chosen pre-alarm offset; tapping it opens the bottom-sheet list of presets.
     */
    PersianTextView preAlarmLabel;
    View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Starts again from the picked moment on every press, so repeated presses after a
                // failed validation do not stack the forward shifts.
                reminderCalendar.setTimeInMillis(calendar.getTimeInMillis());
                // Weekly repeats need at least one checked day. The comma list is parsed back to
                // integers and compared with toWeekdayIndex results, so both must count days in
                // the week-button order 0–6.
                if (reminder.repeatType == 1) {
                    reminder.weekdayRepeats = getSelectedWeekDays();
                    if (TextUtils.isEmpty(reminder.weekdayRepeats)) {
                        ToastUtils.showError(ActivityAddReminder2.this, "شما هیچ روزی از هفته را انتخاب نکرده اید");
                        return;
                    }
                    int selectedDay = ReminderHelper.toWeekdayIndex(reminderCalendar.get(Calendar.DAY_OF_WEEK));
                    Integer[] selectedDays = AppUtils.parseIntegers(reminder.weekdayRepeats.split(","));
                    List<Integer> selectedDaysList = new ArrayList<>();
                    selectedDaysList.addAll(Arrays.asList(selectedDays));
                    // Move forward to the next selected week day
                    if (!selectedDaysList.contains(selectedDay) || reminderCalendar.getTimeInMillis() < PersianCalendarUtils.currentTimeMillis()) {
                        // Steps one day at a time and stops on the first checked weekday. For
                        // example, with days 0 and 3 checked and today being day 3 with its time
                        // already gone, the loop passes days 4, 5 and 6 and stops on day 0. Only
                        // one week is covered, so a date picked more than a week back can still be
                        // in the past and is rejected further down.
                        for (int i = 0; i < 7; i++) {
                            reminderCalendar.add(Calendar.DAY_OF_YEAR, 1);
                            int currentDay = ReminderHelper.toWeekdayIndex(reminderCalendar.get(Calendar.DAY_OF_WEEK));
                            if (selectedDaysList.contains(currentDay)) {
                                break;
                            }
                        }
                    }
                } else if (reminder.repeatType == 2) {
                    // Monthly and yearly repeats advance by a single period when the picked moment
                    // is not in the future. A date more than one month (or year) back therefore
                    // stays in the past and fails the check below.
                    if (reminderCalendar.getTimeInMillis() <= PersianCalendarUtils.currentTimeMillis()) {
                        reminderCalendar.addToField(Calendar.MONTH, 1);

                    }
                } else if (reminder.repeatType == 3) {
                    if (reminderCalendar.getTimeInMillis() <= PersianCalendarUtils.currentTimeMillis()) {
                        reminderCalendar.addToField(Calendar.YEAR, 1);
                    }
                }


                // A non-repeating reminder always gets end rule 0. Otherwise the end rule is the
                // spinner index: 0 forever, 1 until a date, 2 a number of repeats.
                if (reminder.repeatType == 0) {
                    reminder.repeatUntilType = 0;
                } else {
                    reminder.repeatUntilType = repeatUntilSpinner.getSelectedIndex();
                    if (reminder.repeatUntilType == 1) {
                        // repeatUntilValue holds epoch milliseconds for rule 1 but a repeat count
                        // for rule 2, so its meaning depends on repeatUntilType.
                        reminder.repeatUntilValue = untilCalendar.getTimeInMillis();
                    } else if (reminder.repeatUntilType == 2) {
                        if (TextUtils.isEmpty(repeatTimesEdit.getText())) {
                            ToastUtils.showError(ActivityAddReminder2.this, "تعداد تکرار را مشخص نکردید!");
                            return;
                        }
                        // parseInt throws on text that is not a whole number or does not fit in an
                        // int; the catch below turns that into an error toast.
                        reminder.repeatUntilValue = Integer.parseInt(repeatTimesEdit.getText().toString());
                    }
                }
                // Runs after repeatUntilType and repeatUntilValue are set, and receives the
                // shifted reminderCalendar rather than the picked calendar.
                reminder.repeatUntilDate = ReminderHelper.computeRepeatEnd(reminder, reminderCalendar);

                // Checked after the repeat shift. A repeating reminder whose picked time has
                // passed is saved for its next occurrence, while a one-time reminder in the past
                // is rejected.
                if (reminderCalendar.getTimeInMillis() <= PersianCalendarUtils.currentTimeMillis()) {
                    ToastUtils.showError(ActivityAddReminder2.this, "تاریخ انتخاب شده گذشته است!");
                } else if (titleEditText.getText().length() == 0) {
                    ToastUtils.showError(ActivityAddReminder2.this, "لطفا عنوانی برای یادآوری بنویسید!");
                } else {
                    reminder.title = titleEditText.getText().toString();
                    // lastDateTime keeps the date as picked, while dateTime, the time scheduled,
                    // holds the adjusted one.
                    reminder.lastDateTime = calendar.getTimeInMillis();
                    reminder.dateTime = reminderCalendar.getTimeInMillis();
                    // For example, a dateTime of 10:00 with a 15-minute offset gives a
                    // preAlarmTime of 09:45.
                    reminder.preAlarm.preAlarmTime = reminder.dateTime - reminder.preAlarm.getOffset().toMillis();
                    // An id of 0 marks a new reminder. It is inserted first so that its generated
                    // id can be stored in preAlarm.reminderId before the pre-alarm row is
                    // inserted.
                    if (reminder.id == 0) {
                        long reminderId = ReminderDao.insertReminder(ActivityAddReminder2.this, reminder);
                        reminder.preAlarm.reminderId = reminderId;
                        reminder.id = reminderId;

                        long preAlarmId = ReminderDao.insertPreAlarm(ActivityAddReminder2.this, reminder.preAlarm);
                        reminder.preAlarm.id = preAlarmId;
                        ToastUtils.showSuccess(ActivityAddReminder2.this, "یادآوری ایجاد شد");
                        // Adds one to the integer kept under PREF_R1 for each newly created
                        // reminder; edits leave it unchanged.
                        int rem1 = AppPrefs.getEncodedIntPref(ActivityAddReminder2.this, AppPrefs.PREF_R1, 0);
                        AppPrefs.setEncodedIntPref(ActivityAddReminder2.this, AppPrefs.PREF_R1, rem1 + 1);
                    } else {
                        // An existing reminder's alarm is cancelled before its rows are updated,
                        // and the scheduling call below sets it again with the new times.
                        AlarmScheduler.cancelReminder(ActivityAddReminder2.this, reminder);
                        ReminderDao.updateReminder(ActivityAddReminder2.this, reminder);
                        ReminderDao.updatePreAlarm(ActivityAddReminder2.this, reminder.preAlarm);
                    }
                    AlarmScheduler.scheduleReminder(ActivityAddReminder2.this, reminder);
                    exitWithAnimation();
                }
            } catch (Exception ex) {
                // Any exception from validation, parsing or storage is shown to the user as its
                // stack trace, and the screen stays open.
                ToastUtils.showError(ActivityAddReminder2.this, AppUtils.getStackTrace(ex));
            }
        }
    };
    /**
     * Receives results from the date picker opened by the until-date label. Only DATE_TYPE results
     * whose controlId equals that label's id change untilCalendar's year, month and day and
     * refresh the label text.
     */
    SublimePickerFragment.Listener datePickerListener = new SublimePickerFragment.Listener() {

        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRecurrenceSet(int controlId, int controlType, SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            if (controlType == SublimePickerFragment.DATE_TYPE) {
                int year = selectedDate.getFirstDate().get(Calendar.YEAR);
                int month = selectedDate.getFirstDate().get(Calendar.MONTH);
                int dayOfMonth = selectedDate.getFirstDate().get(Calendar.DAY_OF_MONTH);
                if (controlId == dateUntilLabel.getId()) {
                    untilCalendar.set(year, month, dayOfMonth);
                    dateUntilLabel.setText(PersianCalendarUtils.formatDayMonthYear(untilCalendar));
                }
            }
        }
    };

    /**
     * Shows the end-rule card with the given visibility and reveals only the input that matches
     * the rule index (0 forever, 1 until a date, 2 a count). Hidden inputs use INVISIBLE, so they
     * keep their space. For rule 2 the count field also takes focus and opens the keyboard; any
     * other index changes only the card.
     */
    private void updateRepeatUntil(int cardVisibility, int repeatUntilSelect) {
        findViewById(R.id.cardRepeatUntil).setVisibility(cardVisibility);
        switch (repeatUntilSelect) {
            case 0:
                dateUntilLabel.setVisibility(View.INVISIBLE);
                repeatTimesEdit.setVisibility(View.INVISIBLE);
                break;
            case 1:
                dateUntilLabel.setVisibility(View.VISIBLE);
                repeatTimesEdit.setVisibility(View.INVISIBLE);
                break;
            case 2:
                dateUntilLabel.setVisibility(View.INVISIBLE);
                repeatTimesEdit.setVisibility(View.VISIBLE);
                repeatTimesEdit.requestFocus();
                KeyboardUtils.showKeyboard(ActivityAddReminder2.this, repeatTimesEdit);
                break;
            default:
                break;
        }
    }

    private void onRepeatChanged(boolean repeatChanged) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static state colours for WeekButton are set before setContentView inflates the seven
        // week buttons.
        WeekButton.setStateColors(getResources().getColor(R.color.myTextcolorSecondary),
                getResources().getColor(R.color.white_230));
        super.onCreate(savedInstanceState);
        // The slide-in enter transition is set only on API 21 and later, where window transitions
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this)
                    .inflateTransition(R.transition.slide_enter);
            getWindow().setEnterTransition(transition);
        }
        setContentView(R.layout.activity_add_reminder2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        com.calrirel.util.AppUtils.styleToolbar(this, toolbar);

        PersianTextView lblDateTime = (PersianTextView) findViewById(R.id.lblDateTime);
        PersianTextView lblRepeat = (PersianTextView) findViewById(R.id.lblRepeat);
        PersianTextView lblPreAlarm = (PersianTextView) findViewById(R.id.lblPreAlarm);
        repeatUntilSpinner = (NiceSpinner) findViewById(R.id.spnRepeatUntil);
        titleEditText = (MaterialEditText) findViewById(R.id.txtTitle);
        dateUntilLabel = (PersianTextView) findViewById(R.id.lblDateUntil);
        repeatTimesEdit = (PersianEditText) findViewById(R.id.txtRepeatTimes);
        repeatSpinner = (NiceSpinner) findViewById(R.id.spnRepeat);
        preAlarmLabel = (PersianTextView) findViewById(R.id.txtPreAlarm);
        dateView = (PersianTextView) findViewById(R.id.txtDate);
        timeView = (PersianTextView) findViewById(R.id.txtTime);
        repeatUntilTitle = (PersianTextView) findViewById(R.id.lblRepeatUntilTitle);
        listView = (ListView) findViewById(R.id.lstPreAlarms);
        saveButton = (FloatingActionButton) findViewById(R.id.btnSave);

        // Each section label gets an accent-tinted icon on its right side.
        lblDateTime.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableCache.getTintedDrawable(this, R.drawable.clock_24dp, R.color.myAccent), null);
        lblRepeat.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableCache.getTintedDrawable(this, R.drawable.repeat_24dp_black, R.color.myAccent), null);
        Drawable untilRightDrawable = DrawableCache.getTintedDrawable(this, R.drawable.repeat_until_24dp_black, R.color.myAccent);
        repeatUntilTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, untilRightDrawable, null);
        lblPreAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableCache.getTintedDrawable(this, R.drawable.alarm_24dp_black, R.color.myAccent), null);

        Typeface typeface = FontManager.getTypeface(this, FontManager.fontByekan);
        titleEditText.setTypeface(typeface);
        // The list order is the repeatUntilType value: 0 forever, 1 until a date, 2 a set number
        // of times. Choosing one shows only its matching input.
        repeatUntilSpinner.attachDataSource(Arrays.asList("تا همیشه", "تا تاریخ", "تعداد مشخص"));
        repeatUntilSpinner.hideArrow();
        repeatUntilSpinner.setTypeface(typeface);
        repeatUntilSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int itemIndex, long index) {
                updateRepeatUntil(View.VISIBLE, itemIndex);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The spinner index equals reminder.repeatType, 0 through 3, because the listener below
        // stores itemIndex directly.
        repeatSpinner.attachDataSource(Arrays.asList(ReminderHelper.getRepeatTypeName(0),
                ReminderHelper.getRepeatTypeName(1),
                ReminderHelper.getRepeatTypeName(2),
                ReminderHelper.getRepeatTypeName(3)));
        repeatSpinner.hideArrow();
        repeatSpinner.setTypeface(typeface);
        saveButton.setOnClickListener(saveClickListener);
        // Default end date is tomorrow at 23:59:00; the label shows it until the user picks
        // another.
        untilCalendar = new PersianCalendar();
        untilCalendar.add(Calendar.DAY_OF_YEAR, 1);
        untilCalendar.set(Calendar.HOUR_OF_DAY, 23);
        untilCalendar.set(Calendar.MINUTE, 59);
        untilCalendar.set(Calendar.SECOND, 0);
        dateUntilLabel.setText(PersianCalendarUtils.formatDayMonthYear(untilCalendar));

        // The end-rule card starts hidden and appears only once a repeat type other than 0 is
        // chosen.
        updateRepeatUntil(View.GONE, 0);
        timeView.setOnClickListener(timeClickListener);
        dateView.setOnClickListener(dateClickListener);
        dateUntilLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the date picker preset to untilCalendar's year, month and day. The id sent
                // as "control" is this label's id, which datePickerListener matches before it
                // updates untilCalendar.
                SublimePickerFragment pickerFrag = new SublimePickerFragment();
                pickerFrag.setListener(datePickerListener);

                Bundle bundle = new Bundle();

                bundle.putInt("control", view.getId());

                int controlType = SublimePickerFragment.DATE_TYPE;
                if (view.getId() == R.id.lblDateUntil) {
                    controlType = SublimePickerFragment.DATE_TYPE;
                }
                bundle.putInt("year", untilCalendar.get(Calendar.YEAR));
                bundle.putInt("month", untilCalendar.get(Calendar.MONTH));
                bundle.putInt("day", untilCalendar.get(Calendar.DAY_OF_MONTH));

                bundle.putInt("control_type", controlType);

                pickerFrag.setArguments(bundle);
                pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
                pickerFrag.show(getSupportFragmentManager(), "date_picker_until");
            }
        });
        // Only an existing reminder has its title filled in; the date and time texts are refreshed
        // in both cases.
        if (reminder.id > 0) {
            titleEditText.setText(reminder.title);
        }
        updateDateText();
        updateTimeText();
        // The pre-alarm list sits in a bottom sheet that stays hidden until the pre-alarm label is
        // tapped, and that tap hides the keyboard first.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_preAlarm));
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        preAlarmLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboardForView(ActivityAddReminder2.this, titleEditText);
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        final View group = findViewById(R.id.weekGroup);
        // Single-choice list of preset offsets. Picking one collapses the sheet, shows its text on
        // the label and copies its unit and amount into the reminder's pre-alarm, from which save
        // derives preAlarmTime.
        final ArrayAdapter<ReminderOffset> listAdapter = new ArrayAdapter<>(ActivityAddReminder2.this,
                R.layout.list_item_single_choice_reminder, ReminderOffset.getPresets());
        listView.setAdapter(listAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                preAlarmLabel.setText(listAdapter.getItem(i).toString());
                reminder.preAlarm.offsetPeriod = listAdapter.getItem(i).unit;
                reminder.preAlarm.offset = listAdapter.getItem(i).amount;
            }
        });

        // Only the weekly type (1) shows the weekday row. The card's visibility is read before
        // updateRepeatUntil makes it visible, so the slide-up animation plays only when the card
        // first appears, not on every switch between repeat types.
        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int itemIndex, long index) {
                if (itemIndex == 1) {
                    group.setVisibility(View.VISIBLE);
                } else {
                    group.setVisibility(View.GONE);
                }
                reminder.repeatType = itemIndex;
                updateDateText();

                onRepeatChanged(true);
                if (itemIndex == 0) {
                    updateRepeatUntil(View.GONE, 0);
                } else {
                    int cardVisibility = findViewById(R.id.cardRepeatUntil).getVisibility();
                    updateRepeatUntil(View.VISIBLE, repeatUntilSpinner.getSelectedIndex());
                    if (cardVisibility != View.VISIBLE) {
                        YoYo.with(Techniques.SlideInUp).interpolate(new android.support.v4.view.animation.LinearOutSlowInInterpolator()).duration(500).playOn(findViewById(R.id.cardRepeatUntil));
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Buttons 0 to 4 start checked. In edit mode of a weekly reminder, setSelectedWeekDays
        // below replaces those checks with the stored days.
        styleWeekButtons();
        // An id above 0 means an existing reminder, so its saved fields are loaded into the
        // controls. The save button is hidden if the reminder is done.
        if (reminder.id > 0) {
            if (reminder.done) saveButton.setVisibility(View.INVISIBLE);
            preAlarmLabel.setText(reminder.preAlarm.getOffset().toString());
            // getPosition looks up the stored offset among the presets by equality, so a row is
            // checked only when the offset equals one of them.
            listView.setItemChecked(listAdapter.getPosition(reminder.preAlarm.getOffset()), true);
            if (reminder.repeatType == 1) setSelectedWeekDays(reminder.weekdayRepeats);
            repeatSpinner.setSelectedIndex(reminder.repeatType);
            if (reminder.repeatType == 1)
                group.setVisibility(View.VISIBLE);
            else group.setVisibility(View.GONE);
            bindWeekListeners();
            if (reminder.repeatType == 0) {
                updateRepeatUntil(View.GONE, 0);
            } else {
                repeatUntilSpinner.setSelectedIndex(reminder.repeatUntilType);
                updateRepeatUntil(View.VISIBLE, reminder.repeatUntilType);
                // repeatUntilValue is shown as a count for rule 2, or loaded into untilCalendar as
                // milliseconds for rule 1.
                if (reminder.repeatUntilType == 2) {
                    repeatTimesEdit.setText(String.valueOf(reminder.repeatUntilValue));
                } else if (reminder.repeatUntilType == 1) {
                    untilCalendar.setTimeInMillis(reminder.repeatUntilValue);
                    dateUntilLabel.setText(PersianCalendarUtils.formatDayMonthYear(untilCalendar));
                }
            }
        } else {
            // A new reminder starts with the first preset row checked in the list and with type 0.
            listView.setItemChecked(0, true);
            reminder.type = 0;
        }
    }
    /**
     * Gives each of the seven week buttons a checkable dot background with 40 dp padding, the
     * secondary text colour, the shared typeface and 18 sp text.
     */
    void styleWeekButtons() {
        int padding = DisplayUtils.dpToPx(this, 40);
        WeekButton[] weekButtons = new WeekButton[]{(WeekButton) findViewById(R.id.week_day_1),
                (WeekButton) findViewById(R.id.week_day_2),
                (WeekButton) findViewById(R.id.week_day_3),
                (WeekButton) findViewById(R.id.week_day_4),
                (WeekButton) findViewById(R.id.week_day_5),
                (WeekButton) findViewById(R.id.week_day_6),
                (WeekButton) findViewById(R.id.week_day_7)
        };

        String[] abbr = MonthNames.dayAbbreviations;

        Typeface typeface = FontManager.getTypeface(this, FontManager.fontByekan);
        for (int i = 0; i < weekButtons.length; i++) {
            // Setup checkable dot background
            CheckableDrawable dot = new CheckableDrawable(getResources().getColor(R.color.myAccent),
                    false,
                    padding);

            // Setup week day button
            SUtils.setViewBackground(weekButtons[i], dot);
            weekButtons[i].setTextColor(getResources().getColor(R.color.myTextcolorSecondary));
            weekButtons[i].setTypeface(typeface);
            weekButtons[i].setTextSize(18);
            if (i < 5)
                weekButtons[i].setChecked(true);

            weekButtons[i].requestLayout();
            weekButtons[i].invalidate();
        }
    }
    /**
     * Checks exactly the buttons whose index appears in the comma list and unchecks the rest; for
     * example, "1,4" checks buttons 1 and 4. This reads the format that getSelectedWeekDays
     * writes.
     */
    private void setSelectedWeekDays(String weekDays) {
        WeekButton[] weekButtons = new WeekButton[]{(WeekButton) findViewById(R.id.week_day_1),
                (WeekButton) findViewById(R.id.week_day_2),
                (WeekButton) findViewById(R.id.week_day_3),
                (WeekButton) findViewById(R.id.week_day_4),
                (WeekButton) findViewById(R.id.week_day_5),
                (WeekButton) findViewById(R.id.week_day_6),
                (WeekButton) findViewById(R.id.week_day_7)
        };
        List<String> days = Arrays.asList(weekDays.split(","));
        for (int i = 0; i < weekButtons.length; i++) {
            weekButtons[i].setChecked(days.contains(String.valueOf(i)));
        }

    }

    private void bindWeekListeners() {
        WeekButton[] weekButtons = new WeekButton[]{(WeekButton) findViewById(R.id.week_day_1),
                (WeekButton) findViewById(R.id.week_day_2),
                (WeekButton) findViewById(R.id.week_day_3),
                (WeekButton) findViewById(R.id.week_day_4),
                (WeekButton) findViewById(R.id.week_day_5),
                (WeekButton) findViewById(R.id.week_day_6),
                (WeekButton) findViewById(R.id.week_day_7)
        };
        for (int i = 0; i < weekButtons.length; i++) {
            weekButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    onRepeatChanged(true);
                }
            });
        }
    }
    /**
     * Returns the indexes of the checked buttons joined by commas; for example, buttons 0, 2 and 5
     * give "0,2,5". With none checked it returns an empty string, which the save listener rejects.
     */
    private String getSelectedWeekDays() {
        List<Integer> days = new ArrayList<>();
        WeekButton[] weekButtons = {(WeekButton) findViewById(R.id.week_day_1),
                (WeekButton) findViewById(R.id.week_day_2),
                (WeekButton) findViewById(R.id.week_day_3),
                (WeekButton) findViewById(R.id.week_day_4),
                (WeekButton) findViewById(R.id.week_day_5),
                (WeekButton) findViewById(R.id.week_day_6),
                (WeekButton) findViewById(R.id.week_day_7)
        };

        for (int i = 0; i < weekButtons.length; i++) {
            if (weekButtons[i].isChecked()) {
                days.add(i);
            }
        }
        return TextUtils.join(",", days);
    }
}

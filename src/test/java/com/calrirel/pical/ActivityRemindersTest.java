/*
 * Tests reminders through the list screen and the editor it opens. A new reminder's request intent
 * is taken from the list, used to build the editor, and later handed back as a result so the list
 * reloads. The find helper searches window trees the activity doesn't own, such as a spinner's
 * popup, and the alarm scheduled on save is read from the shadow AlarmManager. A second test
 * checks that creating a reminder past the unpaid count shows a prompt instead of the editor.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.appeaser.sublimepickerlibrary.recurrencepicker.WeekButton;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.reminder.ReminderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityRemindersTest {
    /**
     * The buttons are in the order ReminderHelper.toWeekdayIndex numbers the days, so entry i of
     * this array is weekday index i.
     */
    private static final int[] WEEK_DAYS = {R.id.week_day_1, R.id.week_day_2, R.id.week_day_3, R.id.week_day_4,
            R.id.week_day_5, R.id.week_day_6, R.id.week_day_7};

    /**
     * Depth-first search that returns the first view of the given type whose text, when text is
     * given, matches exactly. The text is read through TextView, so a non-null text needs a
     * TextView type. Returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void weeklyReminderOnAChosenDayIsListedAndRingsOnThatDay() {
        ActivityReminders list = Robolectric.setupActivity(ActivityReminders.class);
        list.findViewById(R.id.btnNewReminder).performClick();
        // Peeking leaves the request in place and keeps its intent, which builds the editor here
        // and is passed back to receiveResult later.
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        ActivityAddReminder2 editor = Robolectric.buildActivity(ActivityAddReminder2.class, request).setup().get();

        ((EditText) editor.findViewById(R.id.txtTitle)).setText("کلاس زبان");
        editor.findViewById(R.id.spnRepeat).performClick(); // the repeat list pops up: pick "روزانه"
        // The spinner's list opens in its own window, outside the editor's views, so it is taken
        // from the newest window root that WindowManagerGlobal holds.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView choices = find(windows.get(windows.size() - 1), ListView.class, null);
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        PersianCalendar expected = new PersianCalendar();
        expected.setTimeInMillis(editor.calendar.getTimeInMillis());
        // The reminder is expected two days after the editor's starting time, on the weekday that
        // is then left checked alone.
        expected.add(Calendar.DAY_OF_YEAR, 2);
        int chosen = ReminderHelper.toWeekdayIndex(expected.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 7; i++) {
            WeekButton day = editor.findViewById(WEEK_DAYS[i]);
            // Clicking only the buttons in the wrong state leaves the chosen day checked and all
            // the others unchecked, whatever the defaults were.
            if (day.isChecked() != (i == chosen)) day.performClick();
        }
        editor.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarms = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must fire at exactly that moment.
        assertEquals(expected.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        // Even a cancelled result makes the list reload, so the saved title appears in it.
        shadowOf(list).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(list.findViewById(R.id.lstReminders), TextView.class, "کلاس زبان") != null);
    }

    @Test
    public void fourthNewReminderWhileUnpaidShowsThePurchasePrompt() {
        ActivityReminders list = Robolectric.setupActivity(ActivityReminders.class);
        // Records three reminders as already made, stored in the encoded form that the count check
        // reads.
        AppPrefs.setEncodedIntPref(list, AppPrefs.PREF_R1, 3); // three made already
        list.findViewById(R.id.btnNewReminder).performClick();

        // No editor is started; a dialog whose message mentions یادآور is shown instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("یادآور"));
    }
}

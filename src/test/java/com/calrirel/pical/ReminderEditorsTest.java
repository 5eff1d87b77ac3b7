/*
 * Drives the reminder editors through their screens and reads the result back from ReminderDao. A
 * birthday with a typed name is saved as yearly and a reminder with no title is refused with a
 * toast. A monthly reminder whose time has passed is saved one month ahead.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.reminder.Reminder;
import com.calrirel.pical.reminder.ReminderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderEditorsTest {

    @Test
    public void birthdayWithATypedNameSavesAsYearly() {
        // The "type" extra of 1 opens the birthday form; the saved reminder keeps type 1 and gets
        // repeatType 3.
        ActivityAddBirthday editor = Robolectric.buildActivity(ActivityAddBirthday.class,
                new Intent().putExtra("type", 1)).setup().get();
        ((EditText) editor.findViewById(R.id.txtManualContactName)).setText("مریم");
        editor.findViewById(R.id.btnSave).performClick();
        // Idling runs any work the save posts to the main looper before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Reminder> saved = ReminderDao.getAllReminders(editor);
        assertEquals(1, saved.size());
        assertEquals("مریم", saved.get(0).personName);
        assertEquals(1, saved.get(0).type);
        assertEquals(3, saved.get(0).repeatType);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void reminderWithoutTitleIsRefused() {
        ActivityAddReminder2 editor = Robolectric.buildActivity(ActivityAddReminder2.class,
                new Intent().putExtra("type", 0)).setup().get();
        // No title is typed, so the save must show the toast, store nothing and leave the editor
        // open.
        editor.findViewById(R.id.btnSave).performClick();

        assertEquals("لطفا عنوانی برای یادآوری بنویسید!", ShadowToast.getTextOfLatestToast());
        assertTrue(ReminderDao.getAllReminders(editor).isEmpty());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void monthlyReminderWhoseTimeHasPassedIsSavedForNextMonth() {
        PersianCalendar passed = new PersianCalendar();
        // One hour back makes the reminder's time already past when the editor saves it.
        passed.add(Calendar.HOUR_OF_DAY, -1);
        Reminder monthly = new Reminder();
        monthly.title = "قبض برق";
        monthly.repeatType = 2;
        monthly.dateTime = passed.getTimeInMillis();
        // The reminder is stored first and its id is passed as the "id" extra, so the editor opens
        // and re-saves this reminder.
        monthly.id = ReminderDao.insertReminder(RuntimeEnvironment.getApplication(), monthly);
        ActivityAddReminder2 editor = Robolectric.buildActivity(ActivityAddReminder2.class,
                new Intent().putExtra("id", monthly.id).putExtra("type", 0)).setup().get();
        editor.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected time is the past time moved one MONTH through addToField on the same
        // PersianCalendar; the editor must store exactly that value.
        passed.addToField(Calendar.MONTH, 1);
        assertEquals(passed.getTimeInMillis(), ReminderDao.getReminder(editor, monthly.id).dateTime);
        assertTrue(editor.isFinishing());
    }
}

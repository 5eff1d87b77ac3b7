/*
 * Drives the main calendar screen under Robolectric: each test builds ActivityFirst through
 * start(), which runs the full create-to-resume cycle and then drains the main looper so posted
 * work has finished before any assertion. Helpers read the month header, tap a day cell by working
 * out where it sits in the grid, and step through the go-to-date dialog, so the tests act through
 * touches and clicks rather than by calling the activity directly. Preferences and database rows
 * that a test seeds must be written before start(), since the screen reads them on launch.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.calrirel.pical.azan.AzanDao2;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.calendarview.PersianCalendarView;
import com.calrirel.pical.charge.ActivityCharge;
import com.calrirel.pical.charge.ActivityChargeInternet;
import com.calrirel.pical.data.EventRepository;
import com.calrirel.pical.data.NoteDao;
import com.calrirel.pical.publicevents.PublicEventsDbHelper;
import com.calrirel.pical.reminder.Reminder;
import com.calrirel.pical.reminder.ReminderDao;
import com.calrirel.util.PersianFormatter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityFirstTest {

    /**
     * Without the idle, work the activity posts to the main thread during setup would still be
     * pending when a test asserts.
     */
    private static ActivityFirst start() {
        ActivityFirst activity = Robolectric.buildActivity(ActivityFirst.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The found view is cast to TextView, so the id must name a TextView or a subclass, or the
     * cast fails the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's ViewAnimator shadow keeps its own shown index, so TextSwitcher.setText always writes the
     * second child there.
     */
    private static String header(ActivityFirst activity) {
        return ((TextView) ((TextSwitcher) activity.findViewById(R.id.txtCalMonth)).getChildAt(1)).getText().toString();
    }

    /** Taps the day's cell of the shown month, as the grid lays it out (seven columns from the right, a weekday row on top). */
    private static void tapDay(PersianCalendarView view, PersianCalendar day) {
        PersianCalendar first = new PersianCalendar();
        first.setPersianDate(day.getYear(), day.getMonth(), 1);
        // The weekday of the month's first day gives the number of blank cells before day 1:
        // DAY_OF_WEEK % 7 turns Saturday (7) into 0 and Sunday (1) into 1, so weeks start on
        // Saturday. For a month starting on a Monday (2), day 10 lands at index 9 + 2 = 11.
        int index = day.getDay() - 1 + first.get(Calendar.DAY_OF_WEEK) % 7;
        // Columns run right to left, so the column is 6 - index % 7, and the +0.5 aims at the
        // cell's middle: index 11 gives 6 - 4 + 0.5 = 2.5 cell widths from the left edge.
        float x = (6 - index % 7 + 0.5f) * view.getWidth() / 7f;
        // Each row is a seventh of the height, and the +1 skips the weekday row: index 11 is in
        // week row 1, so y = 2.5 * height / 7.
        float y = (index / 7 + 1.5f) * view.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap that the view reads as a click
        // on that day. The idle afterwards lets the selection handlers refresh the lists.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLauncherShowsTheCurrentMonthWithTodaysOccasionsAndOpensTheSplashOnce() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package's launch intent must resolve to ActivityFirst, so this screen, not the
        // splash, is the entry point.
        assertEquals(ActivityFirst.class.getName(), launch.getComponent().getClassName());
        ActivityFirst activity = start();
        PersianCalendar today = new PersianCalendar();
        // The header shows the month name, a newline, and then the year in Persian digits.
        assertEquals(today.getMonthName() + "\n" + PersianFormatter.toPersianDigits(today.getYear()), header(activity));
        ArrayList<CalendarEntry2> occasions = EventRepository.getDayEvents(activity, today.getYear(), today.getMonth(), today.getDay());
        String expected = "";
        // Occasion titles are joined with \r\n in repository order, with no separator before the
        // first.
        for (CalendarEntry2 occasion : occasions) expected += (expected.isEmpty() ? "" : "\r\n") + occasion.title;
        TextView shown = activity.findViewById(R.id.txtMonasebat);
        // With no occasions today the line is hidden, so its text is compared only when there is
        // at least one.
        assertEquals(occasions.isEmpty() ? View.GONE : View.VISIBLE, shown.getVisibility());
        if (!occasions.isEmpty()) assertEquals(PersianFormatter.toPersianDigits(expected), shown.getText().toString());
        // The first launch starts the splash, and the second start() in the same test starts
        // nothing, so whatever the first launch records keeps the splash from showing again.
        assertEquals(ActivitySplash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void anUpgradeFromAnEarlierVersionMarksItsDownloadedWarningInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        // Preferences as an earlier install would leave them: FU off, the intro already seen, and
        // LastV at 200, which is below the 212 that start() writes back.
        AppPrefs.setBooleanPref(app, "FU", false);
        AppPrefs.setBooleanPref(app, "pref_intro_showed", true);
        AppPrefs.setIntPref(app, "LastV", 200);
        ContentValues downloaded = new ContentValues();
        downloaded.put("installed", 1);
        PublicEventsDbHelper publicEvents = new PublicEventsDbHelper(app);
        // Marks Hoshdar row 2 as installed before launch; after start() AzanDao2 must report entry
        // 2 as downloaded.
        publicEvents.getWritableDatabase().update("Hoshdar", downloaded, "id=2", null);
        publicEvents.close();

        start();
        assertTrue(AzanDao2.getById(app, 2).downloaded);
        assertEquals(212, AppPrefs.getIntPref(app, "LastV", 0));
    }

    @Test
    public void aTappedDayListsItsReminderAndItsNote() {
        PersianCalendar day = new PersianCalendar();
        // Uses the 1st of the current month, or the 2nd when today is the 1st, so the tapped day
        // is never today and the tap always changes the selection.
        day.setPersianDate(day.getYear(), day.getMonth(), day.getDay() == 1 ? 2 : 1);
        Reminder reminder = new Reminder();
        reminder.title = "خرید نان";
        reminder.dateTime = day.getTimeInMillis();
        ReminderDao.insertReminder(RuntimeEnvironment.getApplication(), reminder);
        CalendarEntry note = new CalendarEntry();
        // The note is keyed by the day's time in milliseconds, the same instant the reminder is
        // set to, so both belong to the tapped day.
        note.id = day.getTimeInMillis();
        note.description = "جلسه";
        note.title = "ساعت ده در دفتر";
        NoteDao.insertNote(RuntimeEnvironment.getApplication(), note);

        ActivityFirst activity = start();
        // The notes area is hidden before any tap, which shows that the note appears only because
        // of the tap.
        assertEquals(View.GONE, activity.findViewById(R.id.lytNotes).getVisibility());
        tapDay(activity.findViewById(R.id.compactCalendar), day);
        // getChildAt(0) reads the first laid-out row, so each list must already be bound when
        // tapDay's idle returns.
        View reminderRow = ((RecyclerView) activity.findViewById(R.id.lstEvents)).getChildAt(0);
        assertEquals("خرید نان", ((TextView) reminderRow.findViewById(R.id.txtTitle)).getText().toString());
        View noteRow = ((RecyclerView) activity.findViewById(R.id.lstNotes)).getChildAt(0);
        assertEquals("جلسه", ((TextView) noteRow.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("ساعت ده در دفتر", ((TextView) noteRow.findViewById(R.id.txtContent)).getText().toString());
    }

    private static void goTo(ActivityFirst activity, int year, int month, int day) {
        activity.findViewById(R.id.btnGoto).performClick();
        // Waits past delayed main-thread work so the dialog fragment tagged goto has been added
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GotoDateDialog dialog = (GotoDateDialog) activity.getFragmentManager().findFragmentByTag("goto");
        // The wheels are zero-based, and the year wheel starts at the calendar's minimum year, so
        // a year is set as its distance from that year.
        dialog.yearWheel.setCurrentItem(year - PersianCalendarUtils.getMinDate().getYear());
        dialog.monthWheel.setCurrentItem(month - 1);
        dialog.dayWheel.setCurrentItem(day - 1);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void goToDateRefusesADayTheMonthLacksAndMovesTheCalendarToAValidOne() {
        ActivityFirst activity = start();
        // Day 30 of month 12 of 1403 is refused with a toast naming the month and year. Day 29,
        // which must be accepted, then moves the calendar.
        goTo(activity, 1403, 12, 30);
        assertEquals("اسفند ۱۴۰۳، ۳۰ روزه نیست!", ShadowToast.getTextOfLatestToast());
        goTo(activity, 1403, 12, 29);
        PersianCalendar shown = new PersianCalendar();
        // The view's current date is read back through PersianCalendar so it can be compared as a
        // year/month/day Persian date.
        shown.setTime(((PersianCalendarView) activity.findViewById(R.id.compactCalendar)).getCurrentDate());
        assertEquals("1403/12/29", shown.formatDate());
        assertEquals("اسفند\n۱۴۰۳", header(activity));
    }

    @Test
    public void eachMenuItemAndSheetShortcutStartsItsScreen() {
        ActivityFirst activity = start();
        // Drains the splash started on launch so the first item's intent is the next one read.
        shadowOf(activity).getNextStartedActivity();
        Object[][] items = {{R.id.mnuItemMonasebat, ActivityAllEvents.class}, {R.id.mnuItemConvertDate, ActivityConvertDates.class},
                {R.id.mnuItemQibla, ActivityQibla.class}, {R.id.mnuItemSeting, ActivitySetting.class},
                {R.id.mnuItemOwqat, ActivityOwqat.class}, {R.id.mnuItemDua, ActivityDuas.class},
                {R.id.mnuItemNotes, ActivityNoteManager.class}, {R.id.mnuItemRate, ActivityAbout.class},
                {R.id.mnuItemTasbih, ActivityTasbih.class}, {R.id.mnuItemReminders, ActivityReminders.class},
                {R.id.mnuItemPay, ActivityPay.class}, {R.id.mnuItemHelp, ActivityHelp.class},
                {R.id.mnuItemCalculate, ActivityCalculate.class}, {R.id.mnuItemPurchaseCharge, ActivityCharge.class},
                {R.id.mnuItemPurchaseInternet, ActivityChargeInternet.class}, {R.id.mnuItemTheme, ActivityTheme.class},
                {R.id.btnCharge2, ActivityCharge.class}, {R.id.btnChargeInternet2, ActivityChargeInternet.class},
                {R.id.btnHelp2, ActivityHelp.class}, {R.id.btnPay2, ActivityPay.class}};
        View menu = activity.findViewById(R.id.lyt_main_menu);
        for (Object[] item : items) {
            // Ids whose resource entry name starts with mnu are in the side menu, which btnMenu
            // must open first. The btn...2 shortcuts sit on the sheet and are clicked directly.
            boolean inMenu = activity.getResources().getResourceEntryName((Integer) item[0]).startsWith("mnu");
            if (inMenu) {
                activity.findViewById(R.id.btnMenu).performClick();
                assertEquals(View.VISIBLE, menu.getVisibility());
            }
            activity.findViewById((Integer) item[0]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            // Every click, whether from the menu or the sheet, must leave the menu hidden.
            assertEquals(View.GONE, menu.getVisibility());
        }
        activity.findViewById(R.id.btnMenu).performClick();
        // The email item opens a FeedbackDialog under the tag DialogChat instead of an activity,
        // so it is checked apart from the table.
        activity.findViewById(R.id.mnuItemEmail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("DialogChat") instanceof FeedbackDialog);
        activity.findViewById(R.id.btnMenu).performClick();
        // mnuItemMyApps sends a plain ACTION_VIEW intent, so only its action is compared.
        activity.findViewById(R.id.mnuItemMyApps).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

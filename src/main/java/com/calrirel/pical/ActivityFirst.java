/*
 * Runs the app's main calendar screen: a Persian month view where picking a day shows that day's
 * Hijri and Gregorian labels, its listed occasions, and the reminders and notes that fall on it,
 * with an optional bar of prayer times for the same day. Day taps and page changes arrive through
 * dateChangeListener, which stores selectedDate and then calls the loaders. refreshReminders
 * rebuilds eventsByDay and the calendar dots for a whole month, and updateEvents only reads that
 * map, so it must run after the month has been refreshed. calendarCursor is one shared
 * PersianCalendar that most methods overwrite, so its value does not survive a call into another
 * method. Screens opened for a result come back through onActivityResult, which reruns the
 * matching refresh, and two broadcast receivers redraw the reminders and the next-prayer line
 * while they are registered.
 */
package com.calrirel.pical;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calrirel.pical.azan.AzanDao;
import com.calrirel.pical.azan.AzanDao2;
import com.calrirel.pical.azan.AzanItem;
import com.calrirel.pical.azan.AzanSound;
import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.MonthNames;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.calendar.PersianDateParts;
import com.calrirel.pical.calendarview.PersianCalendarView;
import com.calrirel.pical.calendarview.model.Event;
import com.calrirel.pical.charge.ActivityCharge;
import com.calrirel.pical.charge.ActivityChargeInternet;
import com.calrirel.pical.data.EventRepository;
import com.calrirel.pical.data.NoteDao;
import com.calrirel.pical.publicevents.AzanLoader;
import com.calrirel.pical.publicevents.WarningLoader;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.calrirel.pical.reminder.Reminder;
import com.calrirel.pical.reminder.ReminderDao;
import com.calrirel.pical.reminder.ReminderHelper;
import com.calrirel.pical.utils.ChangelogDialog;
import com.calrirel.pical.utils.IntentUtils;
import com.calrirel.pical.utils.MenuAnimator;
import com.calrirel.pical.utils.PermissionRequester;
import com.calrirel.pical.utils.StoreUtil;
import com.calrirel.pical.utils.TextDecoder;
import com.calrirel.pical.utils.ThemeHelper;
import com.calrirel.pical.utils.WallpaperUtils;
import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.AppUtils;
import com.calrirel.util.BitmapUtils;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.DisplayUtils;
import com.calrirel.util.DrawableCache;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Main screen activity. The menu handlers, add buttons and owqat bar are kept as listener fields,
 * and onCreate wires them to views found in activity_first.
 */
public class ActivityFirst extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning screen apart
     * by these values, so each must differ from the others.
     */
    public static int requestCalendar = 150;
    /**
     * Matches the single reminder action that reminderReceiver checks. The receiver is registered
     * with it once in onCreate.
     */
    private static final IntentFilter reminderFilter;
    static int requestMonasebat = 120;
    static int requestNotes = 130;
    static int requestNote = 140;
    static int requestAdd = 160;
    static int requestReminders = 161;
    static int requestTheme = 163;
    static int requestSettings = 164;
    /**
     * Starts with no action. onCreate adds ACTION_TIME_TICK, and the owqat bar registers
     * timeReceiver with this filter while the bar is open.
     */
    private static final IntentFilter timeTickFilter;
    FloatingActionMenu fabMenu;
    boolean active = true;
    /**
     * Tinted white icons, loaded again each time the owqat bar is opened.
     */
    Drawable noneIcon, shakeIcon, muteIcon, speakerIcon;
    LinearLayout owqatLayout;
    View firstBarView, mainMenuView, owqatBarView;
    ImageButton menuButton, settingButton, gotoButton;
    ImageButton owqatButton;
    TextView titleFirstBar;
    TextView titleMenuBar;
    /**
     * Built in onCreate with the no_monasebat string and holiday set to false.
     */
    CalendarEntry2 emptyEvent;
    /**
     * Flips the date label between the long form and the numeric form. Tag "0" is the long form
     * and is the start state set in onCreate; tag "1" is the numeric form. A tap with tag "0"
     * shows the numeric form and stores "1"; any other tag shows the long form and stores "0".
     */
    View.OnClickListener hijriToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hijriText.getTag() != null && hijriText.getTag() == "0") {
                setHijriTitle(true);
                hijriText.setTag("1");
            } else {
                setHijriTitle(false);
                hijriText.setTag("0");
            }
        }
    };
    /**
     * Receives the calendar view's callbacks. If a day tap lands in a different Persian month or
     * year from the previous selection, onMonthChanged runs first and the tapped day is loaded
     * after it. For example, moving from day 31 of month 6 to day 1 of month 7 in the same year
     * triggers the month work first.
     */
    PersianCalendarView.OnDateChangeListener dateChangeListener = new PersianCalendarView.OnDateChangeListener() {
        @Override
        public void onDateSelected(Date date) {
            // With no previous selection there is nothing to compare, so the month check is
            // skipped.
            if (selectedDate != null) {
                PersianCalendar cursor = new PersianCalendar();
                cursor.setTime(selectedDate);
                int oldMonth = cursor.getMonth();
                int oldYear = cursor.getYear();
                cursor.setTime(date);
                int newMonth = cursor.getMonth();
                int newYear = cursor.getYear();
                if (oldMonth != newMonth || oldYear != newYear) {
                    onMonthChanged(date);
                }
            }
            // selectedDate has to be stored before setHijriTitle runs, because that method formats
            // selectedDate and not the argument.
            selectedDate = date;
            setHijriTitle(hijriText.getTag() != null && hijriText.getTag() == "1");
            // Relies on eventsByDay already holding this month, built by onMonthChanged or by an
            // earlier refresh.
            loadDayItems(date, false);
            updateOwqatTimes(date);
            // While the prayer-times bar is open, its layout replays the stay animation as the
            // times for the new day are written.
            if (owqatBarView.getVisibility() == View.VISIBLE) {
                Animation stay = AnimationUtils.loadAnimation(ActivityFirst.this, R.anim.stay);
                owqatLayout.startAnimation(stay);
            }
        }

        @Override
        public void onMonthChanged(Date date) {
            // Uses the page the view now shows, not the argument, so the selection follows the
            // view. The header is updated while selectedDate still holds the previous date, which
            // sets its slide direction.
            Date shown = calendarView.getCurrentDate();
            updateHeader(shown);
            selectedDate = shown;
            setHijriTitle(hijriText.getTag() != null && hijriText.getTag() == "1");
            // calendarCursor is set to the shown page and handed to onDateChosen, which refreshes
            // the dots and eventsByDay for that month. refreshReminders only moves calendarCursor
            // to other days of the same Persian month, so the year and month read on the next line
            // still belong to the shown page.
            calendarCursor.setTime(selectedDate);
            onDateChosen(calendarCursor);
            markMonthEvents(calendarCursor.getYear(), calendarCursor.getMonth());
            loadDayItems(selectedDate, false);
            int month = calendarCursor.getMonth();
            // currentMonth is sent to the theme screen and is used to reload the background when
            // that screen returns.
            setMonthBackground(month, false);
            currentMonth = month;
        }
    };
    /**
     * Gets a vertical bounce effect in onCreate. Both lists inside it have nested scrolling turned
     * off, so they scroll with it.
     */
    NestedScrollView scrollView;
    ImageView backgroundImage;
    PersianTextView nextPrayerText;
    Drawable roundedBackground;
    ColorDrawable transparentDrawable;
    android.support.v7.graphics.drawable.DrawerArrowDrawable hamburgerDrawable;
    /**
     * Time of the last back press made outside the menu, in milliseconds since the epoch.
     * onBackPressed measures its two-second exit window from this value.
     */
    private long lastBackPressTime;
    /**
     * Registered in onCreate for the whole life of the activity. On each reminder broadcast it
     * rebuilds the month's reminder map and dots for selectedDate, then redraws the day's list.
     * The order matters because updateEvents only reads the map.
     */
    private final BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pical.reminder.received")) {
                refreshReminders(selectedDate);
                updateEvents(selectedDate);
            }
        }
    };
    /**
     * Day currently selected in the calendar. It is set to now in onCreate before any listener can
     * run, and is then moved by dateChangeListener. The add buttons, the owqat bar and
     * onActivityResult all read it.
     */
    Date selectedDate;
    RecyclerView eventsList, notesList;
    ReminderAdapter reminderAdapter;
    NoteAdapter noteAdapter;
    FloatingActionButton newReminderButton, newNoteButton, newBirthdayButton;
    PersianCalendarView calendarView;
    TextView hijriText;
    boolean initialized = true;
    TextSwitcher monthSwitcher;
    /**
     * Assigned near the end of onCreate. Click handlers read it, and menuToggleListener checks it
     * for null first.
     */
    BottomSheetBehavior bottomSheet;
    TextView monasebatText;
    /**
     * Persian month of the page on screen, as returned by PersianCalendar.getMonth. It is passed
     * to the theme screen and used to reload the background.
     */
    int currentMonth = 1;
    /**
     * Handles every main-menu item wired in onCreate. An open menu is first animated closed, then
     * the view id picks the action. Occasions, notes, reminders and theme are opened for a result
     * so onActivityResult can refresh afterwards; the other items are plain launches or dialogs.
     */
    View.OnClickListener menuItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mainMenuView.getVisibility() == View.VISIBLE) {
                MenuAnimator.switchViews(ActivityFirst.this, findViewById(R.id.layout_Menu_Main_Bar), firstBarView,
                        mainMenuView, true, true);
            }
            int id = v.getId();
            if (id == R.id.mnuItemMonasebat) {
                ActivityLauncher.startActivityForResult(ActivityFirst.this, ActivityAllEvents.class, requestMonasebat);
            } else if (id == R.id.mnuItemConvertDate) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityConvertDates.class);
            } else if (id == R.id.mnuItemQibla) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityQibla.class);
            } else if (id == R.id.mnuItemSeting) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivitySetting.class);
            } else if (id == R.id.mnuItemOwqat) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityOwqat.class);
            } else if (id == R.id.mnuItemDua) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityDuas.class);
            } else if (id == R.id.mnuItemNotes) {
                ActivityLauncher.startActivityForResult(ActivityFirst.this, ActivityNoteManager.class, requestNotes);
            } else if (id == R.id.mnuItemRate) {
                ActivityLauncher.startActivityWithTransition(ActivityFirst.this, ActivityAbout.class, true);
            } else if (id == R.id.mnuItemTasbih) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityTasbih.class);
            } else if (id == R.id.mnuItemReminders) {
                ActivityLauncher.startActivityForResult(ActivityFirst.this, ActivityReminders.class, requestReminders);
            } else if (id == R.id.mnuItemPay) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityPay.class);
            } else if (id == R.id.mnuItemEmail) {
                new FeedbackDialog().show(getFragmentManager(), "DialogChat");
            } else if (id == R.id.mnuItemMyApps) {
                PermissionRequester.showMyApps(ActivityFirst.this);
            } else if (id == R.id.mnuItemHelp) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityHelp.class);
            } else if (id == R.id.mnuItemCalculate) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityCalculate.class);
            } else if (id == R.id.mnuItemPurchaseCharge) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityCharge.class);
            } else if (id == R.id.mnuItemPurchaseInternet) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityChargeInternet.class);
            } else if (id == R.id.mnuItemTheme) {
                // the theme screen gets a snapshot of the calendar as a preview
                View calendarShadow = findViewById(R.id.lytShadowCalendar);
                // The captured calendar view is turned into a byte array so it can travel as an
                // intent extra. currentMonth goes along under "month".
                byte[] snapshot = BitmapUtils.toByteArray(BitmapUtils.captureView(ActivityFirst.this, calendarShadow));
                Intent intent = new Intent();
                intent.putExtra("calendar", snapshot);
                intent.putExtra("month", currentMonth);
                // Opened for a result; an OK result reloads the month background in
                // onActivityResult.
                ActivityLauncher.startActivityForResultWithIntent(ActivityFirst.this, ActivityTheme.class, intent, requestTheme);
            }
        }
    };
    private int pendingRequest = 1112;
    /**
     * Built in onCreate and attached to owqatButton.
     */
    View.OnClickListener owqatOpenListener;
    /**
     * Registered only while the owqat bar is open. Each time tick rebuilds the next-prayer line.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            nextPrayerText.setText(AzanUtils.buildNextPrayerText(ActivityFirst.this, ":"));
        }
    };
    /**
     * Toggles the main menu. The floating menu is closed and the bottom sheet collapsed first, so
     * neither stays open over the menu.
     */
    View.OnClickListener menuToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fabMenu != null && fabMenu.isOpened()) {
                fabMenu.close(true);
            }
            if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            if (mainMenuView.getVisibility() == View.GONE) {
                // When opening, the close button gets a DrawerArrowDrawable at progress 1.0, its
                // arrow form, and a listener that animates the menu shut again.
                ImageButton closeButton = (ImageButton) findViewById(R.id.btnClose_menuBar);
                android.support.v7.graphics.drawable.DrawerArrowDrawable arrowDrawable = new android.support.v7.graphics.drawable.DrawerArrowDrawable(ActivityFirst.this);
                arrowDrawable.setProgress(1.0f);
                closeButton.setImageDrawable(arrowDrawable);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuAnimator.switchViews(ActivityFirst.this, findViewById(R.id.layout_Menu_Main_Bar),
                                firstBarView, mainMenuView, true, false);
                    }
                });
                MenuAnimator.switchViews(ActivityFirst.this, firstBarView, findViewById(R.id.layout_Menu_Main_Bar),
                        mainMenuView, false, false);
            } else {
                MenuAnimator.switchViews(ActivityFirst.this, findViewById(R.id.layout_Menu_Main_Bar), firstBarView,
                        mainMenuView, true, false);
            }
        }
    };
    /**
     * Opens the birthday editor for the selected day. An unpaid install whose counter, read from
     * PREF_R1, has reached StoreUtil.bazaarVersion gets the purchase prompt instead. For example,
     * a stored count of 3 against a limit of 3 shows the prompt and does not open the editor.
     */
    View.OnClickListener addBirthdayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int count = AppPrefs.getEncodedIntPref(ActivityFirst.this, AppPrefs.PREF_R1, 0);
            if (!StoreUtil.isPaid(ActivityFirst.this) && count >= StoreUtil.bazaarVersion) {
                PermissionRequester.showPurchasePrompt(ActivityFirst.this, 1);
            } else {
                // The selected day keeps its date, while hour, minute and second are copied from
                // the current clock. The editor therefore starts at the present time of day on
                // that date; milliseconds stay as they were in selectedDate.
                Calendar now = Calendar.getInstance();
                calendarCursor.setTime(selectedDate);
                calendarCursor.set(Calendar.HOUR, now.get(Calendar.HOUR));
                calendarCursor.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                calendarCursor.set(Calendar.SECOND, now.get(Calendar.SECOND));
                fabMenu.close(true);
                Intent intent = new Intent();
                // Type 1 is the birthday kind, matching reminder.type 1 in ReminderAdapter.
                intent.putExtra("type", 1);
                intent.putExtra("date", calendarCursor.getTimeInMillis());
                // requestAdd brings the result back to onActivityResult, which rebuilds the month
                // map and then the day's list.
                ActivityLauncher.startActivityForResultWithTransition(ActivityFirst.this, ActivityAddBirthday.class, intent, requestAdd,
                        true);
            }
        }
    };
    /**
     * Uses the same purchase gate and time handling as addBirthdayListener, but opens the general
     * reminder editor.
     */
    View.OnClickListener addReminderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int count = AppPrefs.getEncodedIntPref(ActivityFirst.this, AppPrefs.PREF_R1, 0);
            if (!StoreUtil.isPaid(ActivityFirst.this) && count >= StoreUtil.bazaarVersion) {
                PermissionRequester.showPurchasePrompt(ActivityFirst.this, 1);
            } else {
                Calendar now = Calendar.getInstance();
                calendarCursor.setTime(selectedDate);
                calendarCursor.set(Calendar.HOUR, now.get(Calendar.HOUR));
                calendarCursor.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                calendarCursor.set(Calendar.SECOND, now.get(Calendar.SECOND));
                fabMenu.close(true);
                Intent intent = new Intent();
                // Type 0 is the general kind, shown with the general layout in ReminderAdapter.
                intent.putExtra("type", 0);
                intent.putExtra("date", calendarCursor.getTimeInMillis());
                ActivityLauncher.startActivityForResultWithTransition(ActivityFirst.this, ActivityAddReminder2.class, intent, requestAdd,
                        true);
            }
        }
    };
    /**
     * Opens a new note for the selected day, with no purchase check. The date is passed as
     * milliseconds.
     */
    View.OnClickListener addNoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fabMenu.close(true);
            Intent intent = new Intent();
            intent.putExtra("date", selectedDate.getTime());
            ActivityLauncher.startActivityForResultWithTransition(ActivityFirst.this, ActivityNote.class, intent, requestNote, false);
            // Called right after the launch, so the bottom slide-in replaces the default
            // transition.
            overridePendingTransition(R.anim.slide_in_child_bottom, R.anim.slide_out);
        }
    };
    int pendingDay = -1;
    /**
     * Maps a Persian day of month to the reminders falling on that day, for the month last passed
     * to refreshReminders. A weekly reminder is added under each matching day, so one reminder can
     * appear in several lists.
     */
    Map<Integer, ArrayList<Reminder>> eventsByDay = new HashMap<>();
    /**
     * Scratch calendar shared by the listeners, refreshReminders, updateEvents, updateHeader and
     * onActivityResult. Each of them writes it before reading, and its value is not kept across
     * those calls.
     */
    PersianCalendar calendarCursor = new PersianCalendar();

    static {
        // reminderFilter matches the single action checked in reminderReceiver.
        reminderFilter = new IntentFilter();
        reminderFilter.addAction("com.pical.reminder.received");
        timeTickFilter = new IntentFilter();
    }

    /**
     * Marks a Persian month's holidays: the days the repository lists, plus every Friday. If the
     * repository lists days 1 and 2 and the Fridays fall on 3, 10, 17, 24 and 31, the view gets 1,
     * 2, 3, 10, 17, 24, 31. A listed holiday that is also a Friday is added twice.
     */
    private void markMonthEvents(int year, int month) {
        ArrayList<Integer> holidays = EventRepository.getHolidayDays(this, year, month);
        PersianCalendar tmpDate = new PersianCalendar();
        ArrayList<Integer> dayList = new ArrayList<>();
        for (int i = 0; i < holidays.size(); i++) {
            tmpDate.setPersianDate(year, month, holidays.get(i));
            dayList.add(tmpDate.getDay());
        }
        // Visits each day of the month. getMonthLength is read from tmpDate once it has been moved
        // into the target month.
        for (int i = 1; i <= tmpDate.getMonthLength(); i++) {
            tmpDate.setPersianDate(year, month, i);
            if (tmpDate.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) dayList.add(tmpDate.getDay());
        }
        calendarView.setHolidays(dayList);
    }

    /**
     * Creates the day's list on first use, so eventsByDay only holds days that have at least one
     * reminder.
     */
    private void addDayReminder(int day, Reminder reminder) {
        if (!eventsByDay.containsKey(day)) eventsByDay.put(day, new ArrayList<Reminder>());
        eventsByDay.get(day).add(reminder);
    }

    private void setMonthBackground(int month, boolean animate) {
        WallpaperUtils.setMonthBackground(this, month, backgroundImage);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered. Catching that here lets the
     * close handlers and onDestroy call this without tracking whether the owqat bar was open.
     */
    private void unregisterTimeReceiver(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the reminder dots and eventsByDay for the month of date, then calls onDateChanged.
     */
    private void onDateChosen(PersianCalendar date) {
        refreshReminders(date.getTime());
        onDateChanged(date.getTime());
    }

    /**
     * Puts the month name and year, in Persian digits, on the header switcher. The slide direction
     * comes from selectedDate, so callers must call this before they move selectedDate. If
     * selectedDate is later than date, as when paging back a month, the text slides in from the
     * left; otherwise it slides in from the right.
     */
    private void updateHeader(Date date) {
        // Formats selectedDate, not date. onMonthChanged calls setHijriTitle again after it stores
        // the new date.
        setHijriTitle(hijriText.getTag() != null && hijriText.getTag() == "1");
        calendarCursor.setTime(date);
        String month = calendarCursor.getMonthName() + "\n" + PersianFormatter.toPersianDigits(calendarCursor.getYear());
        SpannableString currentText = new SpannableString(month);
        // The newline splits the two lines. The name before it is drawn 1.5 times larger, and the
        // year after it is aligned to the opposite side.
        int breakIndex = TextUtils.indexOf(month, '\n');
        currentText.setSpan(new RelativeSizeSpan(1.5f), 0, breakIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentText.setSpan(new AlignmentSpan.Standard(android.text.Layout.Alignment.ALIGN_OPPOSITE), breakIndex + 1, month.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (selectedDate != null && selectedDate.getTime() > date.getTime()) {
            monthSwitcher.setInAnimation(this, R.anim.header_slide_from_left);
            monthSwitcher.setOutAnimation(this, R.anim.header_slide_to_right);
        } else {
            monthSwitcher.setInAnimation(this, R.anim.header_slide_from_right);
            monthSwitcher.setOutAnimation(this, R.anim.header_slide_to_left);
        }
        monthSwitcher.setText(currentText);
    }

    /**
     * Shows everything for one day: reminders from eventsByDay, notes from NoteDao, then the
     * occasions text. With no occasions, the divider and text are hidden and the method returns
     * early.
     */
    private void loadDayItems(Date date, boolean first) {
        View divider = findViewById(R.id.dividercalendar2);
        PersianCalendar tmpDate = new PersianCalendar();
        tmpDate.setTime(date);
        updateEvents(date);
        updateNotes(date);
        ArrayList<CalendarEntry2> monasebat = EventRepository.getDayEvents(this, tmpDate.getYear(), tmpDate.getMonth(), tmpDate.getDay());
        if (monasebat.size() == 0) {
            divider.setVisibility(View.GONE);
            monasebatText.setVisibility(View.GONE);
            return;
        } else {
            divider.setVisibility(View.VISIBLE);
            monasebatText.setVisibility(View.VISIBLE);
        }
        // Each title is followed by a CRLF, and the last two characters are then dropped, so
        // titles "A" and "BC" give "A\r\nBC".
        String eventString = "";
        for (int i = 0; i < monasebat.size(); i++)
            eventString += monasebat.get(i).title + "\r\n";
        eventString = PersianFormatter.toPersianDigits(eventString);
        // If the joined text is two characters or fewer, no new text is set and the view keeps
        // what it showed before.
        if (eventString.length() > 2) {
            eventString = eventString.substring(0, eventString.length() - 2);
            SpannableStringBuilder builder = new SpannableStringBuilder(eventString);
            int color = getResources().getColor(R.color.mycolorPrimaryDark);
            int holidayColor = getResources().getColor(R.color.holiday);
            // f is the offset where each title's line starts, and the bullet span covers that
            // line's first character. For "A\r\nBC" the spans start at 0 and then at 0 + 1 + 2 =
            // 3.
            int f = 0;
            for (int i = 0; i < monasebat.size(); i++) {
                CalendarEntry2 entry = monasebat.get(i);
                // Holiday occasions get a bullet in the holiday color. Other occasions get the
                // primary dark color, with the lime color as the extra argument.
                if (entry.holiday) {
                    builder.setSpan(new BulletSpan(DisplayUtils.dpToPx(this, 3.0f), DisplayUtils.dpToPx(this, 5.0f), holidayColor, 0), f, f + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.setSpan(new BulletSpan(DisplayUtils.dpToPx(this, 3.0f), DisplayUtils.dpToPx(this, 5.0f), color, getResources().getColor(R.color.md_lime_800)), f, f + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // each title is followed by the two-character line break
                f += entry.title.length() + 2;
            }
            monasebatText.setText(builder);
        }
    }

    /**
     * detailed picks the numeric Hijri date above a slash-style Gregorian date; otherwise the long
     * forms of both are shown, each pair on two lines. selectedDate must already be set.
     */
    private void setHijriTitle(boolean detailed) {
        if (detailed) {
            String date = PersianCalendarUtils.formatHijriNumericDate(selectedDate.getTime()) +
                    "\n" + PersianCalendarUtils.formatGregorianSlashDate(this.selectedDate.getTime());
            hijriText.setText(date);
        } else {
            String date = PersianCalendarUtils.formatHijriLongDate(this.selectedDate.getTime()) +
                    "\n" + PersianCalendarUtils.formatGregorianLongDate(this.selectedDate.getTime());
            hijriText.setText(date);
        }
    }

    /**
     * Loads reminders, dots and the day's items for now, without moving the calendar view's page.
     */
    private void selectToday() {
        PersianCalendar today = PersianCalendarUtils.toPersianCalendar(PersianCalendarUtils.currentTimeMillis());
        onDateChosen(today);
        loadDayItems(today.getTime(), false);
    }

    /**
     * Fills the prayer-times bar for date from the shared PrayerTimes instance, then refreshes the
     * next-prayer line.
     */
    private void updateOwqatTimes(Date date) {
        PersianTextView fajr = (PersianTextView) findViewById(R.id.fajr_time);
        PersianTextView sunrise = (PersianTextView) findViewById(R.id.sunrise_time);
        PersianTextView dhuhr = (PersianTextView) findViewById(R.id.dhuhr_time);
        PersianTextView sunset = (PersianTextView) findViewById(R.id.sunset_time);
        PersianTextView maghrib = (PersianTextView) findViewById(R.id.maghrib_time);
        PersianTextView midnight = (PersianTextView) findViewById(R.id.midnight_time);
        PersianTextView title = (PersianTextView) findViewById(R.id.txtTitle_owqatBar);

        // The instance is shared, so the location is reloaded and the times computed for the date
        // on every call; this lets a return from the settings screen take effect.
        PrayerTimes prayerTimes = PrayerTimes.getInstance(this);
        prayerTimes.loadLocation();
        prayerTimes.setDate(date);
        prayerTimes.computeTimes();
        ArrayList<String> prayFullTimes = prayerTimes.getTimes();

        // getTimes is read by position. Entries 0, 1, 2, 4, 5 and 7 go to the six views here, and
        // entries 3 and 6 are not shown in this bar, so the list must hold at least eight entries.
        fajr.setText(prayFullTimes.get(0));
        sunrise.setText(prayFullTimes.get(1));
        dhuhr.setText(prayFullTimes.get(2));
        sunset.setText(prayFullTimes.get(4));
        maghrib.setText(prayFullTimes.get(5));
        midnight.setText(prayFullTimes.get(7));

        // The title is the fixed label followed by the location's display city.
        title.setText(String.format("%s %s", "اوقات شرعی", prayerTimes.getLocation().getDisplayCity()));
        nextPrayerText.setText(AzanUtils.buildNextPrayerText(this, ":"));
    }

    /**
     * Slides a view up from one parent height below into its place, speeding up as it goes. The
     * flipper uses it for incoming text.
     */
    public static Animation slideUpIn(int time) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        anim.setDuration(time);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    /**
     * Reschedules reminders, then copies the installed state of every installed azan sound except
     * type 3, and of every installed warning, from the old sound catalogue into religion.db.
     */
    private void syncAzanSounds() {
        ReminderDao.fireDueReminders(this);
        List<AzanSound> azans = AzanLoader.getAzans(this);
        List<AzanSound> pendingAzans = new ArrayList<>();
        for (AzanSound sound : azans) {
            if (sound.downloaded && sound.type != 3) pendingAzans.add(sound);
        }
        List<AzanItem> warnings = WarningLoader.getWarnings(this);
        List<AzanItem> warningsOnline = new ArrayList<>();
        for (AzanItem item : warnings) {
            if (item.downloaded) warningsOnline.add(item);
        }
        for (AzanSound sound : pendingAzans) AzanDao.updateInstalled(this, sound);
        for (AzanItem item : warningsOnline) AzanDao2.setInstalled(this, item);
    }

    /**
     * Rebuilds eventsByDay and the calendar dots for the Persian month containing date. cursor is
     * moved to the last day of that month, at the end of the day, and each reminder is asked
     * whether it is active at that moment. Reminders with repeatType 1 repeat on weekdays and are
     * expanded across the month; all others get one dot on their stored day.
     */
    private void refreshReminders(Date date) {
        eventsByDay.clear();
        PersianCalendar cursor = new PersianCalendar();
        cursor.setTime(date);
        // Moves first to day 1 of the same month, then to its last day, whose number comes from
        // getMonthLength.
        cursor.setPersianDate(cursor.getYear(), cursor.getMonth(), 1);
        cursor.setPersianDate(cursor.getYear(), cursor.getMonth(), cursor.getMonthLength());
        PersianCalendarUtils.setEndOfDay(cursor);
        ArrayList<Reminder> reminders = ReminderDao.getRemindersForMonth(this, cursor.getYear(), cursor.getMonth());
        ArrayList<Event> events = new ArrayList<>();
        for (Reminder reminder : reminders) {
            if (reminder.repeatType != 1) {
                if (reminder.isActiveOn(cursor)) {
                    // calendarCursor is reused to turn the reminder's day in this month into
                    // milliseconds for its dot.
                    calendarCursor.setPersianDate(cursor.getYear(), cursor.getMonth(), reminder.day);
                    events.add(new Event(getResources().getColor(R.color.mycolorPrimaryDark), calendarCursor.getTimeInMillis()));
                    addDayReminder(reminder.day, reminder);
                }
            } else if (reminder.repeatType == 1) {
                if (reminder.isActiveOn(cursor)) {
                    calendarCursor.setPersianDate(cursor.getYear(), cursor.getMonth(), 1);
                    int len = calendarCursor.getMonthLength();
                    // weekdayRepeats is a comma list of weekday indices in
                    // ReminderHelper.toWeekdayIndex form, and a day is added when its index is in
                    // the list. With "0,3", every day that maps to index 0 or 3 gets a dot, four
                    // or five of each in a month.
                    List<String> myWeekdays = Arrays.asList(reminder.weekdayRepeats.split(","));

                    // Year and month are folded into one number so this month can be compared with
                    // the reminder's start month. Year 1403, month 7 gives 1403 * 12 + 7 = 16843.
                    int monthIndex = cursor.getYear() * 12 + cursor.getMonth();
                    int eventLastIndex = reminder.year * 12 + reminder.month;
                    for (int i = 1; i <= len; i++) {
                        // in the starting month, days before the start day are skipped
                        if (monthIndex == eventLastIndex && i < reminder.day) continue;
                        calendarCursor.setPersianDate(cursor.getYear(), cursor.getMonth(), i);
                        // With an end date set (repeatUntilType not 0), whole days since the epoch
                        // are compared. The walk stops at the first day after that end date, and
                        // later days of the month are not checked.
                        if (reminder.repeatUntilType != 0 && TimeUnit.MILLISECONDS.toDays(reminder.repeatUntilDate) < TimeUnit.MILLISECONDS.toDays(calendarCursor.getTimeInMillis()))
                            break;
                        if (myWeekdays.contains(String.valueOf(ReminderHelper.toWeekdayIndex(calendarCursor.get(Calendar.DAY_OF_WEEK))))) {
                            events.add(new Event(getResources().getColor(R.color.mycolorPrimaryDark), calendarCursor.getTimeInMillis()));
                            addDayReminder(i, reminder);
                        }
                    }
                }
            }
        }
        // Old dots are removed before the new list is set.
        calendarView.clearEvents();
        // Notes in the month of date add dots too, each carrying the note id and the true flag.
        ArrayList<CalendarEntry> notes = NoteDao.getNotesByMonth(this, date.getTime());
        for (CalendarEntry n : notes)
            events.add(new Event(getResources().getColor(R.color.mycolorPrimaryDark), n.id, true));
        calendarView.setEvents(events);
    }

    /**
     * Slides a view up from its place to one parent height above. The flipper uses it for outgoing
     * text.
     */
    public static Animation slideUpOut(int time) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f);
        anim.setDuration(time);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    /**
     * Asks BootNotificationReceiver to refresh azan, reminder and owqat scheduling. It is sent on
     * the first launch of a new version for an existing install.
     */
    private void sendRefreshBroadcasts() {
        sendBroadcast(new Intent(BootNotificationReceiver.ACTION_REFRESH_AZAN));
        sendBroadcast(new Intent(BootNotificationReceiver.ACTION_REFRESH_REMINDERS));
        sendBroadcast(new Intent(BootNotificationReceiver.ACTION_REFRESH_OWQAT));
    }

    /**
     * Shows the reminders stored in eventsByDay for the day of date, sorted by time of day, or
     * hides the section when there are none. It does not query the database, so refreshReminders
     * must already have run for the month of date.
     */
    private void updateEvents(Date date) {
        calendarCursor.setTime(date);
        ArrayList<Reminder> items = null;
        int key = calendarCursor.getDay();
        if (eventsByDay.containsKey(key)) items = eventsByDay.get(key);
        View eventsLayout = findViewById(R.id.lytEvents);
        if (items != null && items.size() > 0) {
            eventsLayout.setVisibility(View.VISIBLE);
            // Sorts in place the list held by eventsByDay. Times compare as minutes after midnight
            // in local time: 09:30 is 570 and 14:05 is 845, so 09:30 comes first. Equal minutes
            // compare as 0 and keep their order, because Collections.sort is stable.
            Collections.sort(items, new Comparator<Reminder>() {
                public int compareReminders(Reminder lhs, Reminder rhs) {
                    Time a = new Time();
                    Time b = new Time();
                    a.set(lhs.dateTime);
                    b.set(rhs.dateTime);
                    int a2 = a.hour * 60 + a.minute;
                    int b2 = b.hour * 60 + b.minute;
                    return a2 > b2 ? +1 : a2 < b2 ? -1 : 0;
                }

                @Override
                public int compare(Reminder o1, Reminder o2) {
                    return compareReminders(o1, o2);
                }
            });
            reminderAdapter.setReminders(items);
        } else {
            eventsLayout.setVisibility(View.GONE);
            reminderAdapter.clear();
        }
    }

    /**
     * Unlike updateEvents, this queries NoteDao for the exact day on every call.
     */
    private void updateNotes(Date date) {
        View notesLayout = findViewById(R.id.lytNotes);
        ArrayList<CalendarEntry> notes = NoteDao.getNotesByDate(this, date.getTime());
        if (notes.size() > 0) {
            notesLayout.setVisibility(View.VISIBLE);
            noteAdapter.setNotes(notes);
        } else {
            notesLayout.setVisibility(View.GONE);
            noteAdapter.clear();
        }
    }

    private void onDateChanged(Date date) {

    }

    /**
     * Does one-time work per install and per version. The "FU" flag stays true until the very
     * first launch has run through here, and "FU" followed by the version code stays true until
     * that version has run once.
     */
    private void runStartupTasks() {
        int version = AppUtils.getVersionCode(this);
        boolean firstRunOfVersion = AppPrefs.getBooleanPref(this, "FU" + version,
                true);
        boolean fresh = AppPrefs.getBooleanPref(this, "FU", true);
        // An existing install on its first launch of a new version gets the refresh broadcasts and
        // the changelog. An update from version 205 to 210 also copies the azan sound state, since
        // LastV is 205 (below 210) and the new version is 210.
        if (firstRunOfVersion) {
            if (!fresh) {
                sendRefreshBroadcasts();
                ChangelogDialog.showChangelog(this, version);
            }
            if (version >= 210 && !fresh && AppPrefs.getIntPref(this, "LastV", 0) < 210)
                syncAzanSounds();
        }
        Analytics.logNewUser(this);
        // Marks this version as seen and records it as LastV for the next version check.
        if (firstRunOfVersion) {
            AppPrefs.setBooleanPref(this, "FU" + version, false);
            AppPrefs.setIntPref(this, "LastV", version);
        }
        // On a fresh install the device subscribes once to the "allusers" messaging topic, and FU
        // is cleared so later launches count as an existing install.
        if (AppPrefs.getBooleanPref(this, "FU",
                true)) {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("allusers");
            AppPrefs.setBooleanPref(this, "FU", false);
        }
        // The intro screen is shown on the first launch. On a later launch the protected-apps
        // prompt is considered once: pref_showed_power is set whether or not the dialog appeared,
        // so the prompt is offered at most one time.
        if (!AppPrefs.getBooleanPref(this,
                "pref_intro_showed", false)) {
            ActivityLauncher.startActivity(this, ActivitySplash.class);
            AppPrefs.setBooleanPref(this, "pref_intro_showed",
                    true);
        } else if (!AppPrefs.getBooleanPref(this,
                "pref_showed_power", false)) {
            String packageName = TextDecoder.decode(
                    "kmrO8yyXRJrVGrthJlfloUEk94iNo2s5DmlHKrbLkko=");
            String className = TextDecoder.decode("kmrO8yyXRJrVGrthJlfloeku21Cc3sMeuWF6ny6PqwZk0G50t6KPJuu61qBJI6hrCrml6iZ4TICqeiOH4zP+UA==");
            Intent settingsIntent = new Intent();
            settingsIntent.setClassName(packageName, className);
            // The dialog appears only on API 17 or later, and only when IntentUtils.isAvailable
            // reports that the built intent can be handled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && IntentUtils.isAvailable(this, settingsIntent)) {
                DialogHelper.showYesNoDialog(this, "\u0628\u0647 \u062c\u0647\u062a \u0639\u0645\u0644\u06a9\u0631\u062f \u0635\u062d\u06cc\u062d \u0627\u0630\u0627\u0646\u060c\u0627\u0639\u0644\u0627\u0646 \u0647\u0627 \u0648 \u0648\u06cc\u062c\u062a \u0647\u0627\u060c\u0634\u0645\u0627 \u0645\u06cc\u0628\u0627\u06cc\u0633\u062a '\u062a\u0642\u0648\u06cc\u0645 \u0645\u062a\u06cc\u0646' \u0631\u0627 \u062f\u0631 \u0644\u06cc\u0633\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627\u06cc \u0645\u062d\u0627\u0641\u0638\u062a \u0634\u062f\u0647 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f", "\u0628\u0644\u0647\u060c\u062d\u062a\u0645\u0627", "\u0628\u06cc \u062e\u06cc\u0627\u0644", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentUtils.openProtectedApps(ActivityFirst.this);
                    }
                }, null);
            }
            AppPrefs.setBooleanPref(this, "pref_showed_power", true);
        }
    }

    private void setupExtras() {
    }

    /**
     * Shows the current date and time, formatted and converted to Persian digits, in both the
     * first bar and the menu bar.
     */
    private void updateTitles() {
        long now = PersianCalendarUtils.currentTimeMillis();
        String title = PersianCalendarUtils.formatDateTime(now);
        title = PersianFormatter.toPersianDigits(title);
        titleFirstBar.setText(title);
        titleMenuBar.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestMonasebat && resultCode == RESULT_OK) {
            // Type 1 (and 4, an old solar occasion) is a Persian day, 2 a Hijri day and 3 a
            // Gregorian day; month and day come without a year.
            short type = data.getShortExtra("type", (short) 0);
            int myDay = data.getIntExtra("day", 0);
            int myMonth = data.getIntExtra("month", 0);
            // The month and day are placed in the current Persian year.
            if (type == 1 || type == 4) {
                PersianCalendar cursor = new PersianCalendar();
                cursor.setPersianDate(cursor.getYear(), myMonth, myDay);
                calendarView.setCurrentDate(cursor.getTime());
            } else if (type == 2) {
                PersianCalendar cursor = new PersianCalendar();
                int year = cursor.getYear();
                cursor.setPersianDate(year, 1, 1);
                PersianDateParts startParts = PersianCalendarUtils.toHijriDate(cursor.getTimeInMillis());
                cursor.setPersianDate(year, 12, 1);
                cursor.setPersianDate(year, 12, cursor.getMonthLength());
                PersianDateParts endParts = PersianCalendarUtils.toHijriDate(cursor.getTimeInMillis());
                int finalYear = PersianCalendarUtils.toHijriDate(PersianCalendarUtils.currentTimeMillis()).getYear();
                // A month or day from the Persian new year's Hijri date on takes that date's Hijri
                // year; otherwise the current Hijri year is kept.
                if (myMonth > startParts.getMonth()) finalYear = startParts.getYear();
                else if (myMonth == startParts.getMonth() && myDay >= startParts.getDay())
                    finalYear = startParts.getYear();
                // Months before the start's Hijri month, and days before the end day within the
                // end's month, take the end's Hijri year. Say the year starts at Hijri month 9,
                // day 10 of year Y and ends at month 8, day 20 of Y+1. Then month 10 gives Y,
                // month 3 gives Y+1, and month 9, day 5 keeps the current Hijri year.
                if (myMonth < startParts.getMonth()) finalYear = endParts.getYear();
                else if (myMonth == endParts.getMonth() && myDay < endParts.getDay()) finalYear = endParts.getYear();
                cursor.setTimeInMillis(PersianCalendarUtils.hijriDateToMillis(finalYear, myMonth, myDay));
                calendarView.setCurrentDate(cursor.getTime());
            } else if (type == 3) {
                // The month arrives as 1 to 12, while Calendar.MONTH counts from 0. So March,
                // month 3, becomes 2 before the comparisons and the set below.
                myMonth--;
                PersianCalendar cursor = new PersianCalendar();
                int year = cursor.getYear();
                cursor.setPersianDate(year, 1, 1);
                Calendar startParts = PersianCalendarUtils.toGregorianCalendar(cursor.getTimeInMillis());
                cursor.setPersianDate(year, 12, 1);
                cursor.setPersianDate(year, 12, cursor.getMonthLength());
                Calendar endParts = PersianCalendarUtils.toGregorianCalendar(cursor.getTimeInMillis());
                // Applies the same rule as the Hijri case, using the Gregorian dates of the first
                // and last days of the current Persian year.
                int finalYear = new GregorianCalendar().get(Calendar.YEAR);
                int startMonth = startParts.get(Calendar.MONTH);
                int endMonth = endParts.get(Calendar.MONTH);
                if (myMonth > startMonth) finalYear = startParts.get(Calendar.YEAR);
                else if (myMonth == startMonth && myDay >= startParts.get(Calendar.DAY_OF_MONTH))
                    finalYear = startParts.get(Calendar.YEAR);
                if (myMonth < startMonth) finalYear = endParts.get(Calendar.YEAR);
                else if (myMonth == endMonth && myDay < endParts.get(Calendar.DAY_OF_MONTH))
                    finalYear = endParts.get(Calendar.YEAR);
                // g starts at now, so set changes only the date and the time of day stays the
                // current one.
                GregorianCalendar g = new GregorianCalendar();
                g.set(finalYear, myMonth, myDay);
                cursor.setTimeInMillis(g.getTimeInMillis());
                calendarView.setCurrentDate(cursor.getTime());
            }
        } else if (requestCode == requestNotes) {
            refreshReminders(selectedDate);
            updateNotes(selectedDate);
        } else if (requestCode == requestNote) {
            refreshReminders(selectedDate);
            updateNotes(selectedDate);
        } else if (requestCode == requestAdd || requestCode == requestReminders) {
            refreshReminders(selectedDate);
            updateEvents(selectedDate);
        } else if (requestCode == requestTheme && resultCode == RESULT_OK) {
            // After an OK from the theme screen, reloads the background for the month on screen.
            WallpaperUtils.setMonthBackground(this, currentMonth, backgroundImage);
        } else if (requestCode == requestSettings) {
            // The settings screen is opened at the owqat section. On return the times are
            // recomputed, which also reloads the location.
            updateOwqatTimes(selectedDate);
        }
    }

    /**
     * Closes the main menu if it is open; otherwise leaving takes two presses within 2000 ms. A
     * press at 10000 ms and another at 11500 ms pass the check, because 10000 + 2000 > 11500.
     */
    @Override
    public void onBackPressed() {
        if (mainMenuView.getVisibility() == View.VISIBLE) {
            MenuAnimator.switchViews(this, findViewById(R.id.layout_Menu_Main_Bar), firstBarView,
                    mainMenuView, true, false);
        } else {
            // a second back press within two seconds leaves the app
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                // If SRU is false, the activity leaves at once. Otherwise a rating request is
                // shown when no rating date (ldr) is stored, or when at least 168 hours, seven
                // days, have passed since it. In between those two cases the activity finishes.
                Boolean request = AppPrefs.getBooleanPref(this, "SRU",
                        true);
                long lastDateRate = AppPrefs.getLongPref(this, "ldr",
                        0);
                if (!request) {
                    super.onBackPressed();
                    return;
                } else {
                    if (lastDateRate == 0) {
                        PermissionRequester.askForRating(this);
                    } else {
                        long currentDate = PersianCalendarUtils.currentTimeMillis();
                        long hoursSinceRating = PersianCalendarUtils.hoursBetween(lastDateRate, currentDate);
                        if (hoursSinceRating >= 168) PermissionRequester.askForRating(this);
                        else finish();
                    }
                }
            } else ToastUtils.showToast(this, getString(R.string.double_back_key));
            // Every press that does not return earlier restarts the window, including a second
            // press that shows the rating request.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Sets up the screen in a fixed order: startup tasks and the reminder receiver, theme, layout,
     * view lookups and listeners, the first day load, then the calendar listener and the bottom
     * sheet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        runStartupTasks();
        registerReceiver(reminderReceiver, reminderFilter);

        // Runs before setContentView inflates the layout.
        ThemeHelper.apply(this);

        setContentView(R.layout.activity_first);
        setupExtras();
        roundedBackground = getResources().getDrawable(R.drawable.rounded_white_to_170);
        transparentDrawable = new ColorDrawable(getResources().getColor(R.color.transparent));
        // Loads the stored location into the shared PrayerTimes instance that updateOwqatTimes
        // uses later.
        PrayerTimes prayers = PrayerTimes.getInstance(this);
        prayers.loadLocation();
        emptyEvent = new CalendarEntry2();
        emptyEvent.title = getString(R.string.no_monasebat);
        emptyEvent.holiday = false;
        monasebatText = (TextView) findViewById(R.id.txtMonasebat);
        eventsList = (RecyclerView) findViewById(R.id.lstEvents);
        newReminderButton = (FloatingActionButton) findViewById(R.id.btnNewReminder);
        newNoteButton = (FloatingActionButton) findViewById(R.id.btnNewNote);
        newBirthdayButton = (FloatingActionButton) findViewById(R.id.btnNewBirthday);
        fabMenu = (FloatingActionMenu) findViewById(R.id.mnuFloat);

        menuButton = (ImageButton) findViewById(R.id.btnMenu);
        owqatButton = (ImageButton) findViewById(R.id.btnOwqat);
        gotoButton = (ImageButton) findViewById(R.id.btnGoto);
        titleFirstBar = (TextView) findViewById(R.id.txtTitle_FirstBar);
        titleMenuBar = (TextView) findViewById(R.id.txtTitle_menuBar);
        firstBarView = findViewById(R.id.lyt_firstBar);
        owqatBarView = findViewById(R.id.lyt_owqatBar);
        owqatLayout = (LinearLayout) findViewById(R.id.lytOwqat);
        mainMenuView = findViewById(R.id.lyt_main_menu);
        settingButton = (ImageButton) findViewById(R.id.actionbar_setting);
        calendarView = (PersianCalendarView) findViewById(R.id.compactCalendar);
        hijriText = (TextView) findViewById(R.id.txtCalHijri);
        // Tag "0" starts the date label in its long form.
        hijriText.setTag("0");
        monthSwitcher = (TextSwitcher) findViewById(R.id.txtCalMonth);
        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        backgroundImage = (ImageView) findViewById(R.id.imgBackground);
        nextPrayerText = (PersianTextView) findViewById(R.id.txtNextPray);
        hijriText.setOnClickListener(hijriToggleListener);
        // Opens settings at the owqat section for a result, so requestSettings recomputes the
        // times on return.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("root", "key_screen_owqat");
                ActivityLauncher.startActivityForResultWithIntent(ActivityFirst.this, ActivitySetting.class, intent, requestSettings);
            }
        });
        owqatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityOwqat.class);
            }
        });
        notesList = (RecyclerView) findViewById(R.id.lstNotes);
        noteAdapter = new NoteAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        notesList.setAdapter(noteAdapter);
        notesList.setLayoutManager(mLayoutManager);
        notesList.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that its own size does not change with the adapter contents;
        // eventsList sets false instead.
        notesList.setHasFixedSize(true);
        // Jumps to a typed Persian date. For an invalid day, a toast shows the month name, the
        // year and the day in Persian digits; monthNames is indexed from 0, hence month - 1.
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoDateDialog dialog = new GotoDateDialog();
                dialog.setCancelable(false);
                dialog.setListener(new GotoDateDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(int year, int month, int day) {
                        if (PersianCalendarUtils.isValidDay(year, month, day)) {
                            calendarCursor.setPersianDate(year, month, day);
                            // post runs the page change later on the view's message queue. The
                            // runnable reads calendarCursor only at that point, so nothing should
                            // move calendarCursor in between.
                            calendarView.post(new Runnable() {
                                @Override
                                public void run() {
                                    calendarView.setCurrentDate(calendarCursor.getTime());
                                }
                            });
                        } else
                            ToastUtils.showToast(ActivityFirst.this, PersianFormatter.toPersianDigits(String.format(Locale.ENGLISH, "%s %s\u060c %d \u0631\u0648\u0632\u0647 \u0646\u06cc\u0633\u062a!", MonthNames.monthNames[month - 1], year, day)));
                    }
                });
                dialog.show(getFragmentManager(), "goto");
            }
        });
        // Opens the prayer-times bar: loads the white icons, registers timeReceiver for minute
        // ticks, fills the times for selectedDate and animates the bar in. Tapping the close
        // button or the bar itself animates the bar out and unregisters the receiver, so each
        // opening pairs with one unregister.
        this.owqatOpenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View closeOwqatBar = findViewById(R.id.actionbar_close);
                noneIcon = DrawableCache.getTintedDrawable(ActivityFirst.this,
                        R.drawable.none2_24, R.color.white);
                shakeIcon = DrawableCache.getTintedDrawable(ActivityFirst.this,
                        R.drawable.shake_24, R.color.white);
                muteIcon = DrawableCache.getTintedDrawable(ActivityFirst.this,
                        R.drawable.noaudio_24, R.color.white);
                speakerIcon = DrawableCache.getTintedDrawable(ActivityFirst.this,
                        R.drawable.speaker_24, R.color.white);
                registerReceiver(timeReceiver, timeTickFilter);
                updateOwqatTimes(selectedDate);
                MenuAnimator.switchViews(ActivityFirst.this, firstBarView, owqatBarView, owqatLayout, false, false);
                closeOwqatBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuAnimator.switchViews(ActivityFirst.this, owqatBarView, firstBarView, owqatLayout, true, false);
                        unregisterTimeReceiver(timeReceiver);
                    }
                });
                owqatBarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuAnimator.switchViews(ActivityFirst.this, owqatBarView, firstBarView, owqatLayout, true, false);
                        unregisterTimeReceiver(timeReceiver);
                    }
                });
            }
        };
        owqatButton.setOnClickListener(owqatOpenListener);
        // A tap on the date title moves the calendar to the current page, since a new
        // PersianCalendar holds now.
        titleFirstBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar m = new PersianCalendar();
                calendarView.setCurrentDate(m.getTime());
            }
        });
        reminderAdapter = new ReminderAdapter();
        eventsList.setAdapter(reminderAdapter);
        eventsList.setLayoutManager(new LinearLayoutManager(this));
        eventsList.setItemAnimator(new DefaultItemAnimator());
        eventsList.setHasFixedSize(false);
        newReminderButton.setOnClickListener(addReminderListener);
        newNoteButton.setOnClickListener(addNoteListener);
        newBirthdayButton.setOnClickListener(addBirthdayListener);
        PersianCalendar today = new PersianCalendar();
        today.setTimeInMillis(PersianCalendarUtils.currentTimeMillis());
        // Initial selection is now, as given by PersianCalendarUtils.currentTimeMillis().
        selectedDate = today.getTime();
        currentMonth = today.getMonth();
        // markMonthEvents and selectToday run before the calendar listener is attached below, so
        // the first day is loaded through these direct calls.
        markMonthEvents(today.getYear(), today.getMonth());
        setMonthBackground(currentMonth, true);
        updateTitles();
        selectToday();
        menuButton.setOnClickListener(menuToggleListener);
        final View conBtn = this.findViewById(R.id.mnuItemConvertDate);
        final View monBtn = this.findViewById(R.id.mnuItemMonasebat);
        final View qiblaBtn = this.findViewById(R.id.mnuItemQibla);
        final View owqatBtn = this.findViewById(R.id.mnuItemOwqat);
        final View settingBtn = this.findViewById(R.id.mnuItemSeting);
        final View duaBtn = this.findViewById(R.id.mnuItemDua);
        final View noteBtn = this.findViewById(R.id.mnuItemNotes);
        final View rateBtn = this.findViewById(R.id.mnuItemRate);
        final View feedbackBtn = this.findViewById(R.id.mnuItemEmail);
        final View tasbihBtn = this.findViewById(R.id.mnuItemTasbih);
        final View remindersBtn = this.findViewById(R.id.mnuItemReminders);
        final View payBtn = this.findViewById(R.id.mnuItemPay);
        final View myAppsBtn = this.findViewById(R.id.mnuItemMyApps);
        final View helpBtn = this.findViewById(R.id.mnuItemHelp);
        final View calculateBtn = this.findViewById(R.id.mnuItemCalculate);
        final View chargeBtn = this.findViewById(R.id.mnuItemPurchaseCharge);
        final View chargeInternetBtn = this.findViewById(
                R.id.mnuItemPurchaseInternet);
        final View themesBtn = this.findViewById(R.id.mnuItemTheme);
        monBtn.setOnClickListener(menuItemListener);
        conBtn.setOnClickListener(menuItemListener);
        qiblaBtn.setOnClickListener(menuItemListener);
        owqatBtn.setOnClickListener(menuItemListener);
        settingBtn.setOnClickListener(menuItemListener);
        duaBtn.setOnClickListener(menuItemListener);
        noteBtn.setOnClickListener(menuItemListener);
        rateBtn.setOnClickListener(menuItemListener);
        feedbackBtn.setOnClickListener(menuItemListener);
        tasbihBtn.setOnClickListener(menuItemListener);
        remindersBtn.setOnClickListener(menuItemListener);
        payBtn.setOnClickListener(menuItemListener);
        myAppsBtn.setOnClickListener(menuItemListener);
        helpBtn.setOnClickListener(menuItemListener);
        calculateBtn.setOnClickListener(menuItemListener);
        chargeBtn.setOnClickListener(menuItemListener);
        chargeInternetBtn.setOnClickListener(menuItemListener);
        themesBtn.setOnClickListener(menuItemListener);

        Animation in = AnimationUtils.loadAnimation(ActivityFirst.this,
                R.anim.slide_in_from_left);
        fabMenu.startAnimation(in);

        Drawable mosqueDrawable = DrawableCache.getTintedDrawable(this,
                R.drawable.mosque24, R.color.white);
        owqatButton.setImageDrawable(mosqueDrawable);

        Drawable menuDrawable = DrawableCache.getTintedDrawable(this,
                R.drawable.ic_dehaze_white_90_24dp, R.color.white);
        menuButton.setImageDrawable(menuDrawable);
        // Adds an overscroll bounce to the outer scroll view. The two lists below scroll with it
        // because their own nested scrolling is turned off.
        new me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator(new me.everything.android.ui.overscroll.adapters.NestedScrollViewOverScrollDecorAdapter(scrollView),
                3.0f, 1f, -1f);
        notesList.setNestedScrollingEnabled(false);
        eventsList.setNestedScrollingEnabled(false);
        Typeface tf = FontManager.getTypeface(this, FontManager.fontByekan);
        ((TextView) findViewById(R.id.txtCalMonth_1)).setTypeface(tf);
        ((TextView) findViewById(R.id.txtCalMonth_2)).setTypeface(tf);
        // Attached only after the first load, which has already run through the direct calls
        // above.
        calendarView.setListener(dateChangeListener);
        // Called while selectedDate equals today, so the header slides in from the right.
        updateHeader(PersianCalendarUtils.toDate(PersianCalendarUtils.currentTimeMillis()));
        // Replaces the tinted menu icon set a few lines earlier with a DrawerArrowDrawable at its
        // default progress.
        hamburgerDrawable = new android.support.v7.graphics.drawable.DrawerArrowDrawable(this);
        menuButton.setImageDrawable(hamburgerDrawable);
        // The action must be in the filter before the owqat bar registers timeReceiver with it.
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);

        // A launch with the "today" extra moves the calendar to the current date.
        if (getIntent() != null && getIntent().hasExtra("today")) {
            PersianCalendar current = new PersianCalendar();
            calendarView.setCurrentDate(current.getTime());
        }

        final View lytMarqueue = findViewById(R.id.lytMarqueue);

        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
        ImageView img = (ImageView) findViewById(R.id.imgMarqueue);
        img.setImageDrawable(DrawableCache.getTintedDrawable(this, R.drawable.reminders_white_24dp, R.color.mycolorPrimary));
        // The flipper rotates the marquee lines with 500 ms upward slides.
        flipper.setInAnimation(ActivityFirst.slideUpIn(500));
        flipper.setOutAnimation(ActivityFirst.slideUpOut(500));
        // Toggles the bottom sheet. bottomSheet is assigned below, before onCreate returns, so it
        // is set by the time a click arrives.
        lytMarqueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                else
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        this.bottomSheet = BottomSheetBehavior.from(findViewById(R.id.botomMenu));
        bottomSheet.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.bottom_menu_peak));
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // The marquee flips only while the sheet is not fully expanded.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) flipper.stopFlipping();
                else flipper.startFlipping();
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        // Each of these sheet buttons collapses the sheet before launching its screen.
        findViewById(R.id.btnChargeInternet2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityChargeInternet.class);
            }
        });
        findViewById(R.id.btnCharge2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityCharge.class);
            }
        });
        findViewById(R.id.btnHelp2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityHelp.class);
            }
        });
        findViewById(R.id.btnPay2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startActivity(ActivityFirst.this, ActivityPay.class);
            }
        });
        ImageView imgInternet = (ImageView) findViewById(R.id.imgChargeInternet);
        ImageView imgChargeSim = (ImageView) findViewById(R.id.imgChargeSim);
        PersianTextView txtMarquee1 = (PersianTextView) findViewById(R.id.lblMarqueue1);
        // The help icon is tinted with the primary color and placed on the right side of the help
        // text.
        Drawable helpDrawable = DrawableCache.getTintedDrawable(this, R.drawable.ic_help_white_36dp, R.color.mycolorPrimary);
        PersianTextView btnHelp = (PersianTextView) findViewById(R.id.btnHelp2);
        btnHelp.setCompoundDrawablesWithIntrinsicBounds(null, null, helpDrawable, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, and the tick receiver if the bar is open.
        unregisterTimeReceiver(reminderReceiver);
        unregisterTimeReceiver(timeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Lists the selected day's notes. setNotes replaces the whole list, and notifyDataSetChanged
     * rebinds every row.
     */
    public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {

        ArrayList<CalendarEntry> items = new ArrayList<>();

        public NoteViewHolder createNoteHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_note_first, parent, false);
            NoteViewHolder vh = new NoteViewHolder(v);
            return vh;
        }

        public CalendarEntry getNote(int position) {
            return items.get(position);
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * On Lollipop and later, each row gets transition names ending in its position, such as
         * "title0" and "content0".
         */
        public void bindNoteHolder(NoteViewHolder holder, int position) {
            CalendarEntry note = getNote(position);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.titleText.setTransitionName("title" + position);
                holder.contentText.setTransitionName("content" + position);
            }
            holder.contentText.setText(note.title);
            holder.titleText.setText(note.description);
        }

        public void setNotes(ArrayList<CalendarEntry> notes) {
            items.clear();
            items.addAll(notes);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(NoteViewHolder holder, int position) {
            bindNoteHolder(holder, position);
        }

        @Override
        public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createNoteHolder(parent, viewType);
        }

        class NoteViewHolder extends RecyclerView.ViewHolder {

            PersianTextView contentText;
            PersianTextView titleText;

            /**
             * Looks up the two text views and sends taps on lytNote to the note editor.
             */
            public NoteViewHolder(View view) {
                super(view);
                this.contentText = (PersianTextView) view.findViewById(R.id.txtContent);
                this.titleText = (PersianTextView) view.findViewById(R.id.txtTitle);
                // click listener
                View.OnClickListener clicker = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, so it matches the row after any
                        // rebinding.
                        int position = getAdapterPosition();
                        CalendarEntry entry = getNote(position);
                        Intent i = new Intent();
                        // The note object goes into the intent under "note". requestNote refreshes
                        // the dots and the notes list when the editor returns.
                        i.putExtra("note", entry);
                        ActivityLauncher.startActivityForResultWithTransition(ActivityFirst.this, ActivityNote.class, i, requestNote, false);
                        overridePendingTransition(R.anim.slide_in_child_bottom, R.anim.slide_out);
                    }
                };
                view.findViewById(R.id.lytNote).setOnClickListener(clicker);
            }
        }

    }

    /**
     * Lists the selected day's reminders in the order set by updateEvents. Each row shows either
     * the general layout or the birthday layout, chosen by reminder.type.
     */
    public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {

        ArrayList<Reminder> items = new ArrayList<>();

        public ReminderViewHolder createReminderHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_reminder_first, parent, false);
            ReminderViewHolder vh = new ReminderViewHolder(v);
            return vh;
        }

        public Reminder getReminder(int position) {
            return items.get(position);
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        public void bindReminderHolder(ReminderViewHolder holder, int position) {
            Reminder reminder = getReminder(position);
            // Type 0 shows the general layout: no repeat text for repeatType 0, weekday letters
            // for repeatType 1, and the repeat type's name for any other value.
            if (reminder.type == 0) {
                holder.birthdayLayout.setVisibility(View.GONE);
                holder.generalLayout.setVisibility(View.VISIBLE);
                if (reminder.repeatType == 0)
                    holder.repeatText.setText("");
                else if (reminder.repeatType == 1) {
                    List<String> values = Arrays.asList(reminder.weekdayRepeats.split(","));
                    String daysString = "";
                    for (String v : values)
                        daysString += ReminderHelper.getWeekdayLetter(Integer.parseInt(v)) + "\u060c";
                    if (daysString.length() > 1)
                        daysString = daysString.substring(0, daysString.length() - 1);
                    holder.repeatText.setText(String.format(Locale.ENGLISH, "%s(%s)", reminder.getRepeatTypeName(), daysString));
                } else
                    holder.repeatText.setText(reminder.getRepeatTypeName());
                holder.titleText.setText(reminder.title);
                holder.timeText.setText(PersianCalendarUtils.formatTime24h(reminder.dateTime));
            } else if (reminder.type == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The photo name set here matches the one used when the birthday editor opens
                    // from this row.
                    holder.titleText2.setTransitionName("title" + position);
                    holder.personImage.setTransitionName("photo" + position);
                }
                holder.birthdayLayout.setVisibility(View.VISIBLE);
                holder.generalLayout.setVisibility(View.GONE);
                holder.contactNameText.setText(reminder.personName);
                holder.timeText2.setText(PersianCalendarUtils.formatTime24h(reminder.dateTime));
                if (TextUtils.isEmpty(reminder.title))
                    holder.titleText2.setText("یادآوری تولد");
                else holder.titleText2.setText(reminder.title);
                Drawable d = reminder.getIcon(ActivityFirst.this);
                holder.personImage.setImageDrawable(d);
            }
        }

        public void setReminders(ArrayList<Reminder> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ReminderViewHolder holder, int position) {
            bindReminderHolder(holder, position);
        }

        @Override
        public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createReminderHolder(parent, viewType);
        }

        class ReminderViewHolder extends RecyclerView.ViewHolder {

            FrameLayout cardLayout;
            PersianTextView timeText, titleText, repeatText;
            RelativeLayout generalLayout, birthdayLayout;
            PersianTextView timeText2, titleText2, contactNameText;
            ImageView personImage;
            View leftSide, leftSide2;
            /**
             * Opens the editor for the tapped reminder, passing its id and type. General reminders
             * go to ActivityAddReminder2. Birthdays go to ActivityAddBirthday, and on Lollipop and
             * later they use a shared-element transition from personImage named "photo" plus the
             * position, matching the name set in bindReminderHolder.
             */
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Reminder r = items.get(position);
                    Intent i = new Intent();
                    i.putExtra("id", r.id);
                    i.putExtra("type", r.type);
                    if (r.type == 0) {
                        ActivityLauncher.startActivityForResultWithTransition(ActivityFirst.this, ActivityAddReminder2.class, i, requestAdd, true);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            i.putExtra("pos", position);
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                                    ActivityFirst.this, personImage, "photo" + String.valueOf(position));
                            ActivityLauncher.startActivityForResultWithOptions(ActivityFirst.this, ActivityAddBirthday.class, i, requestAdd, options);
                        } else ActivityLauncher.startActivityForResultWithTransition(ActivityFirst.this, ActivityAddBirthday.class, i, requestAdd, true);
                    }
                }
            };

            public ReminderViewHolder(View view) {
                super(view);
                this.repeatText = (PersianTextView) view.findViewById(R.id.txtRepeat);
                this.titleText = (PersianTextView) view.findViewById(R.id.txtTitle);
                this.cardLayout = (FrameLayout) view.findViewById(R.id.card);
                this.timeText = (PersianTextView) view.findViewById(R.id.txtTime);

                this.generalLayout = (RelativeLayout) view.findViewById(R.id.lytGeneral);
                this.birthdayLayout = (RelativeLayout) view.findViewById(R.id.lytBirthday);
                this.contactNameText = (PersianTextView) view.findViewById(R.id.txtContactName);
                this.titleText2 = (PersianTextView) view.findViewById(R.id.txtTitle2);
                this.timeText2 = (PersianTextView) view.findViewById(R.id.txtTime2);
                this.personImage = (ImageView) view.findViewById(R.id.imgPerson);
                this.cardLayout = (FrameLayout) view.findViewById(R.id.card);

                this.leftSide = view.findViewById(R.id.leftSide);
                this.leftSide2 = view.findViewById(R.id.leftSide2);
                // Both side views carry the same click listener, so a tap on either one opens the
                // editor.
                leftSide.setOnClickListener(clickListener);
                leftSide2.setOnClickListener(clickListener);
            }
        }

    }

}

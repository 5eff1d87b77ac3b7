/*
 * Lets the user pick a day, month and year on three wheels, in the calendar chosen in the spinner
 * (index 0 Persian, 1 Hijri, 2 Gregorian), and shows that date in all three calendars. Any change
 * on a wheel calls updateDisplayedDate. That method reads the wheel indices, builds the date in
 * the selected calendar and fills the three texts, adding the leap-year line and zodiac card only
 * for the Persian choice. Choosing a calendar swaps the month names and moves the wheels to today
 * in that calendar. onCreate first shows today's Persian date, then after 500 ms moves the wheels
 * to it.
 */
package com.calrirel.pical;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calrirel.pical.calendar.GregorianMonths;
import com.calrirel.pical.calendar.HijriMonthNames;
import com.calrirel.pical.calendar.MonthNames;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarConverter;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.calendar.PersianDateParts;
import com.calrirel.pical.spinnerwheel.AbstractWheel;
import com.calrirel.pical.spinnerwheel.OnWheelChangedListener;
import com.calrirel.pical.spinnerwheel.WheelVerticalView;
import com.calrirel.pical.spinnerwheel.adapters.ArrayWheelAdapter;
import com.calrirel.pical.spinnerwheel.adapters.NumericWheelAdapter;
import com.calrirel.util.AppUtils;
import com.calrirel.util.FontManager;
import com.calrirel.view.PersianTextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;

import org.angmarch.views.NiceSpinner;

public class ActivityConvertDates extends AppCompatActivity {

    /**
     * The adapters feed the wheels; monthAdapter's items are replaced whenever the calendar
     * changes, so one month wheel serves all three month lists.
     */
    NumericWheelAdapter dayAdapter;
    ArrayWheelAdapter<String> monthAdapter;
    NumericWheelAdapter yearAdapter;

    WheelVerticalView dayWheel;
    WheelVerticalView monthWheel;
    WheelVerticalView yearWheel;

    TextView firstDateText;
    TextView secondDateText;
    TextView thirdDateText;
    PersianTextView leapYearText, zodiacTitleText;
    NiceSpinner calendarSpinner;
    TextView zodiacIconText;
    CardView zodiacCard;
    /**
     * Sign names indexed by showZodiac with its sign number minus one, so signs 1 to 12 map to
     * entries 0 to 11.
     */
    String[] zodiacNames = {"حَمَل","ثور","جوزا","سرطان","اسد","سنبله","میزان","عقرب","قوس","جدی","دلو","حوت"};

    /**
     * Reused by every Persian-case update; each use sets a fresh date on it before reading, so
     * nothing carries over between updates.
     */
    PersianCalendar persianCalendar=new PersianCalendar();

    /**
     * The wheels hold indices, not values: day and year are the item plus 1, while month stays
     * 0-based and is shifted where a case needs it. Example: day item 4, month item 6 and year
     * item 1395 give day 5 and year 1396, and month 7 in the Persian case.
     */
    private void updateDisplayedDate() {

        long date;
        int day = dayWheel.getCurrentItem() + 1;
        int month = monthWheel.getCurrentItem();
        int year = yearWheel.getCurrentItem() + 1;

        switch (calendarSpinner.getSelectedIndex()) {
            case 0:
                // Day 1 is set first so that getMonthLength reports the length of the chosen month
                // before the chosen day is checked against it.
                persianCalendar.setPersianDate(year, month + 1, 1);
                persianCalendar.getTimeInMillis();

                // Example: wheel day 31 in a month whose length is 30 becomes day 30, rather than
                // spilling into the following month.
                if (day > persianCalendar.getMonthLength()) {
                    // clamp to the last day of the month
                    persianCalendar.setPersianDate(year, month + 1, persianCalendar.getMonthLength());
                    date = persianCalendar.getTimeInMillis();
                }
                else {
                    persianCalendar.setPersianDate(year, month + 1, day);
                    date =persianCalendar.getTimeInMillis();
                }

                // The selected calendar's date goes in the first text, and the other two calendars
                // follow in the second and third.
                firstDateText.setText(PersianCalendarUtils.formatDateTime(date));
                thirdDateText.setText(PersianCalendarUtils.formatGregorianLongDate(date));
                secondDateText.setText(PersianCalendarUtils.formatHijriLongDate(date));

                // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is; the year
                // is read back from the calendar just set.
                leapYearText.setText(String.format(Locale.ENGLISH, "سال %d کبیسه %s.", persianCalendar.getYear(), persianCalendar.isLeapPersianYear() ? "هست" : "نیست"));
                // showZodiac gets the 1-based month and the unclamped wheel day; it only tests for
                // day 1, so clamping never changes the sign.
                showZodiac(month+1,day);
                zodiacCard.setVisibility(View.VISIBLE);
                break;
            case 1:
                // A day past the end of the Hijri month lands in the next month: step back to
                // the month's last day, as the Persian case clamps.
                date = PersianCalendarUtils.hijriDateToMillis(year, month + 1, day);
                // Example: day 30 in a 29-day month converts to day 1 of the next month, one step
                // back reaches day 29, and the loop stops. At the year end, month 12 spills into
                // month 1 of the next year, which also differs, so the same step applies.
                while (PersianCalendarUtils.toHijriDate(date).getMonth() != month + 1)
                    date -= DateUtils.DAY_IN_MILLIS;
                firstDateText.setText(PersianCalendarUtils.formatHijriLongDate(date));
                secondDateText.setText(PersianCalendarUtils.formatDateTime(date));
                thirdDateText.setText(PersianCalendarUtils.formatGregorianLongDate(date));
                zodiacCard.setVisibility(View.GONE);
                break;
            case 2:
                // The Gregorian case passes the 0-based month index and the 1-based day and year
                // straight to the formatters, without clamping. The leap-year text is not updated
                // here and keeps its last value.
                firstDateText.setText(PersianCalendarUtils.formatGregorianDate(year, month, day));
                secondDateText.setText(PersianCalendarUtils.formatPersianDate(year,   month,day));
                thirdDateText.setText(PersianCalendarUtils.formatAsHijriDate(year, month, day));
                zodiacCard.setVisibility(View.GONE);
                break;
        }

        // This runs after every case, so the first text always ends with the same trailing phrase,
        // appended to whatever that case just set.
        firstDateText.setText(firstDateText.getText()+" برابر است با:");
    }

    /**
     * Maps a 1-based Persian month and day to a sign. Months 1 to 6 and 10 to 12 each get one
     * sign, while in months 7, 8 and 9 day 1 still shows the previous month's sign. Example: month
     * 8 day 1 gives sign 7, and month 8 day 2 gives sign 8. The month must be 1 to 12; otherwise
     * the sign stays 0 and the name lookup at index -1 throws ArrayIndexOutOfBoundsException.
     */
    private void showZodiac(int month,int day) {

        // zodiacImage holds a character code in the icon font that onCreate sets on
        // zodiacIconText; zodiacName holds the 1-based sign number.
        int zodiacImage=0;
        int zodiacName=0;

        switch (month)
        {
            case 1:
                zodiacImage=59395;
                zodiacName=1;
                break;
            case 2:
                zodiacImage=59396;
                zodiacName=2;
                break;
            case 3:
                zodiacName=3;
                zodiacImage=59397;
                break;
            case 4:
                zodiacName=4;
                zodiacImage=59398;
                break;
            case 5:
                zodiacName=5;
                zodiacImage=59399;
                break;
            case 6:
                zodiacName=6;
                zodiacImage=59400;
                break;

            case 7:
                if (day==1) {
                    zodiacName=6;
                    zodiacImage=59400;
                }else {
                    zodiacName=7;
                    zodiacImage=59401;
                }
                break;

            case 8:
                if (day==1) {
                    zodiacName=7;
                    zodiacImage=59401;
                }else {
                    zodiacName=8;
                    zodiacImage=59408;
                }
                break;

            case 9:
                if (day==1) {
                    zodiacName=8;
                    zodiacImage=59408;
                }else {
                    zodiacName=9;
                    zodiacImage=59409;
                }
                break;

            case 10:
                zodiacName=10;
                zodiacImage=59410;
                break;
            case 11:
                zodiacName=11;
                zodiacImage=59411;
                break;
            case 12:
                zodiacName=12;
                zodiacImage=59412;
                break;
        }

        // The int is cast to a single char, which is shown as one glyph of the icon font; every
        // code used above fits in 16 bits.
        zodiacIconText.setText(Character.toString((char) zodiacImage));
        zodiacTitleText.setText("برج فلکی :"+zodiacNames[zodiacName-1]);

    }

    private void setMonthNames(String[] monthNames)
    {
        monthAdapter.setItems(monthNames);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_dates);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppUtils.styleToolbar(this,myToolbar);

        dayWheel = (WheelVerticalView) findViewById(R.id.day);
        monthWheel = (WheelVerticalView) findViewById(R.id.month);
        yearWheel = (WheelVerticalView) findViewById(R.id.year);

        firstDateText = (TextView) findViewById(R.id.txtDate1);
        secondDateText = (TextView) findViewById(R.id.txtDate2);
        thirdDateText = (TextView) findViewById(R.id.txtDate3);
        leapYearText = (PersianTextView) findViewById(R.id.txtIsLeapYear);

        zodiacIconText=(TextView)findViewById(R.id.txtBorjIcon);
        zodiacTitleText=(PersianTextView)findViewById(R.id.txtBorjTitle);
        zodiacCard=(CardView)findViewById(R.id.cardBorj);

        // The zodiac glyphs come from this icon font, so the codes in showZodiac only render as
        // intended with it applied.
        Typeface iconFont =FontManager.getTypeface(this,"FontIconView.ttf");
        zodiacIconText.setTypeface(iconFont);

        Typeface font = FontManager.getTypeface(this, FontManager.fontByekan);

        calendarSpinner = (NiceSpinner) findViewById(R.id.nice);
        // This order fixes the indices that updateDisplayedDate and the selection listener switch
        // on: 0 Persian, 1 Hijri, 2 Gregorian.
        LinkedList<String> dataset = new LinkedList<String>(Arrays.asList(new String[]{
                "هجری شمسی",
                "هجری قمری",
                "میلادی"
        }));
        calendarSpinner.attachDataSource(dataset);
        calendarSpinner.setTypeface(font);
        calendarSpinner.setTextSize(18f);

        // day
        dayAdapter = new NumericWheelAdapter(this, 1, 31);
        // The wheel always offers 31 days whatever the month; the Persian and Hijri cases of
        // updateDisplayedDate pull a day past the month end back to the last day.
        dayAdapter.setTextSize(18);
        dayAdapter.setTextTypeface(font);
        dayWheel.setViewAdapter(dayAdapter);
        // The cyclic day and month wheels wrap from the last item to the first; the year wheel
        // does not wrap.
        dayWheel.setCyclic(true);

        // month
        monthAdapter = new ArrayWheelAdapter<>(this, MonthNames.monthNames);
        monthAdapter.setTextSize(18);
        monthAdapter.setTextTypeface(font);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(true);

        // year
        yearAdapter = new NumericWheelAdapter(this, 1, 3000);
        // Items 0 to 2999 stand for years 1 to 3000 in whichever calendar is selected.
        yearAdapter.setTextSize(18);
        yearAdapter.setTextTypeface(font);

        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(false);
        // Index 1395 shows year 1396 until the delayed runnable moves the wheel to today's Persian
        // year.
        yearWheel.setCurrentItem(1395);

        // All three wheels recompute the whole display on every change, whichever wheel moved.
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDisplayedDate();
            }
        });

        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDisplayedDate();
            }
        });

        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDisplayedDate();
            }
        });

        // Shared by the spinner listener and the delayed runnable, hence final; each use resets it
        // to the current time first.
        final PersianCalendar cal=new PersianCalendar();

        calendarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        setMonthNames(MonthNames.monthNames);
                        cal.setTime(new Date());
                        // Persian months and days are 1-based, so one is subtracted to get wheel
                        // indices.
                        yearWheel.setCurrentItem(cal.getYear() - 1,true);
                        monthWheel.setCurrentItem(cal.getMonth()-1, true);
                        dayWheel.setCurrentItem(cal.getDay() - 1, true);
                        break;
                    case 1:
                        setMonthNames(HijriMonthNames.names);
                        // The Hijri parts are also 1-based and get the same shift.
                        PersianDateParts parts=PersianCalendarConverter.toHijri(new Date());
                        yearWheel.setCurrentItem(parts.getYear() - 1,true);
                        monthWheel.setCurrentItem(parts.getMonth() - 1,true);
                        dayWheel.setCurrentItem(parts.getDay() - 1,true);
                        break;

                    case 2:
                        setMonthNames(GregorianMonths.monthNames);
                        GregorianCalendar gc=new GregorianCalendar();
                        yearWheel.setCurrentItem(gc.get(Calendar.YEAR) - 1,true);
                        // Calendar.MONTH is already 0-based, so only the year and day are shifted.
                        monthWheel.setCurrentItem(gc.get(Calendar.MONTH),true);
                        dayWheel.setCurrentItem(gc.get(Calendar.DAY_OF_MONTH)-1, true);
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fills the texts for today before any wheel is touched, in the same Persian layout that
        // case 0 of updateDisplayedDate produces.
        long now = PersianCalendarUtils.currentTimeMillis();
        final PersianCalendar persianCal = PersianCalendarUtils.toPersianCalendar(now);

        firstDateText.setText(PersianCalendarUtils.formatDateTime(now));
        thirdDateText.setText(PersianCalendarUtils.formatGregorianLongDate(now));
        secondDateText.setText(PersianCalendarUtils.formatHijriLongDate(now));

        leapYearText.setText(String.format(Locale.ENGLISH, "سال %d کبیسه %s.",
                persianCal.getYear(), persianCal.isLeapPersianYear() ? "هست" : "نیست"));

        showZodiac(persianCal.getMonth(),persianCal.getDay());
        zodiacCard.setVisibility(View.VISIBLE);

      // The Handler is created in onCreate on the main thread, so the runnable runs on the UI
      // thread 500 ms later. It sets the Persian month names and today's position, as case 0 of
      // the spinner listener does.
      new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {

          setMonthNames(MonthNames.monthNames);
          cal.setTime(new Date());
          yearWheel.setCurrentItem(cal.getYear() - 1, true);
          dayWheel.setCurrentItem(cal.getDay() - 1, true);
          monthWheel.setCurrentItem(cal.getMonth() - 1, true);
      }
      }, 500);
    }
}

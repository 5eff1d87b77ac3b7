/*
 * Shows one day's prayer times in eight rows that are built once. onCreate inflates the rows and
 * wires the day buttons. refresh runs on every resume and after each day step: it recomputes the
 * times for the day field and rewrites the rows, title, date and timeline. selectItem moves day
 * and refreshes. updateItem shows each alarm icon and records its state in alarmStates, so an icon
 * fades in only when its alarm newly turns on.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.pical.azan.PrayerTimeOverlayView;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.util.DisplayUtils;
import com.calrirel.view.PersianTextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The day's prayer times for the stored location: the eight times, the PrayerTimeOverlayView
 * timeline and the next prayer. UP and DOWN step to the previous and next day, STOP back to today.
 */
public class ActivityOwqat extends AppCompatActivity implements PrayerListCallback {

    /**
     * Stroke width of the timeline's baseline, read by PrayerTimeOverlayView.
     */
    public static float strokeWidth;

    /**
     * The day on screen, starting at the creation instant. It moves in whole days and keeps that
     * time of day, until selectItem resets it to the current moment.
     */
    private final Calendar day = Calendar.getInstance();
    /**
     * Last known alarm state per row. All entries start false, so rows whose alarm is already on
     * fade their icon in on the first refresh.
     */
    private final boolean[] alarmStates = new boolean[8];
    private LinearLayout prayerList;
    private PrayerTimeOverlayView overlayView;
    private PersianTextView titleText, dateText, nextPrayerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView creates the PrayerTimeOverlayView, so the static holds this
        // screen's value once the overlay exists.
        strokeWidth = DisplayUtils.dpToPx(this, 2);
        setContentView(R.layout.activity_owqat);

        titleText = (PersianTextView) findViewById(R.id.txtTitle);
        dateText = (PersianTextView) findViewById(R.id.txtDate);
        nextPrayerText = (PersianTextView) findViewById(R.id.txtNextPray);
        overlayView = (PrayerTimeOverlayView) findViewById(R.id.prayerOverlay);
        prayerList = (LinearLayout) findViewById(R.id.lstPrayers);
        // The rows and their names are created once here; refresh reaches them by child index 0 to
        // 7 and fills only the times and states.
        for (int i = 0; i < 8; i++) {
            View row = getLayoutInflater().inflate(R.layout.list_item_owqat, prayerList, false);
            ((PersianTextView) row.findViewById(R.id.txtPrayName)).setText(AzanUtils.getAdhanTitle(i));
            prayerList.addView(row);
        }

        findViewById(R.id.btnPrevDay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(ScrollDirection.UP);
            }
        });
        findViewById(R.id.btnNextDay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(ScrollDirection.DOWN);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location or alarms may have changed on another screen.
        refresh();
    }

    @Override
    public void refresh() {
        // The shared instance feeds the timeline and the next-prayer text.
        PrayerTimes.getInstance(this).loadLocation();
        // A separate instance is set to the viewed day, and its getTimes list is read by index 0
        // to 7 in the row loop below.
        PrayerTimes prayerTimes = PrayerTimes.newInstance(this);
        prayerTimes.setDate(day.getTime());
        prayerTimes.computeTimes();
        ArrayList<String> times = prayerTimes.getTimes();

        // Which prayer is next only means something on today's list.
        int next = isToday() ? prayerTimes.getCurrentPrayerIndex() : -1;
        for (int i = 0; i < 8; i++) {
            View row = prayerList.getChildAt(i);
            ((PersianTextView) row.findViewById(R.id.txtPrayTime)).setText(times.get(i));
            // Colour 0 is fully transparent, which clears the highlight from a row that was next
            // on an earlier refresh.
            row.setBackgroundColor(i == next ? getResources().getColor(R.color.myAccent) : 0);
            row.setSelected(i == next);
            // An alarm counts as set when either the notification id or the pre-adhan offset is
            // non-zero. Comparing with alarmStates animates only a change, for example false to
            // true.
            boolean alarm = PrayerTimes.getNotificationId(this, i) != 0 || PrayerTimes.getPreAdhanOffset(this, i) != 0;
            updateItem(i, alarm, alarm != alarmStates[i]);
        }

        titleText.setText(String.format("%s %s", "اوقات شرعی", prayerTimes.getLocation().getDisplayName()));
        dateText.setText(PersianCalendarUtils.formatWithWeekday(day.getTimeInMillis()));
        // The call gets no day, so this text does not follow the day being viewed.
        nextPrayerText.setText(AzanUtils.buildNextPrayerText(this, ":"));

        // Captured as a final local so the posted Runnable animates this refresh's day, even if
        // day moves before it runs.
        final long time = day.getTimeInMillis();
        // The timeline measures itself on its first layout; it is animated after that.
        overlayView.post(new Runnable() {
            @Override
            public void run() {
                // A width of 0 means the view has not been laid out yet, and the animation is
                // skipped for this refresh.
                if (overlayView.getWidth() > 0)
                    overlayView.startAnimation(time);
            }
        });
    }

    private boolean isToday() {
        Calendar now = Calendar.getInstance();
        // Compares in the default time zone; year and day-of-year together pick out exactly one
        // date.
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void selectItem(ScrollDirection scrollDirection) {
        // UP goes one day back and DOWN one day forward; any other direction resets to now.
        // Calendar.add carries across month and year ends, so 1 January minus one day is 31
        // December.
        if (scrollDirection == ScrollDirection.UP)
            day.add(Calendar.DAY_OF_YEAR, -1);
        else if (scrollDirection == ScrollDirection.DOWN)
            day.add(Calendar.DAY_OF_YEAR, 1);
        else
            day.setTimeInMillis(System.currentTimeMillis());
        refresh();
    }

    @Override
    public void updateItem(int position, boolean alarmState, boolean animate) {
        alarmStates[position] = alarmState;
        View alarmIcon = prayerList.getChildAt(position).findViewById(R.id.imgAlarm);
        alarmIcon.setVisibility(alarmState ? View.VISIBLE : View.INVISIBLE);
        if (animate && alarmState) {
            // The alpha starts at 0, so the fade runs from hidden to opaque over 500 ms; an alarm
            // turning off hides the icon with no animation.
            alarmIcon.setAlpha(0);
            ViewCompat.animate(alarmIcon).alpha(1.0F).setDuration(500L).start();
        }
    }
}

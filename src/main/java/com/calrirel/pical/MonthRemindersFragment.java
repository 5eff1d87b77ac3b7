/*
 * Shows the events of one Persian calendar month as a list with one row per day, and lets the user
 * step between months with next and previous buttons. onCreateView binds the views, starts the
 * calendar at the current time, then calls loadEvents and updateNavigationButtons, and each button
 * click shifts the month and repeats those two calls. loadEvents fetches the month's entries from
 * EventRepository, sorts them by day, splits them into DayGroup runs and builds a styled text for
 * each group. Typing in the search view filters the adapter, and tapping a row returns that day
 * and month to the calling activity as its result.
 */
package com.calrirel.pical;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextSwitcher;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrirel.pical.calendar.MonthNames;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.data.EventRepository;
import com.calrirel.util.AppUtils;
import com.calrirel.util.DisplayUtils;
import com.calrirel.util.PersianFormatter;
import com.calrirel.pical.utils.SearchableBaseQuickAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MonthRemindersFragment extends Fragment {
    EventAdapter adapter;
    RecyclerView eventList;
    TextSwitcher dateSwitcher;
    PersianCalendar calendar;
    ImageButton nextButton;
    ImageButton prevButton;

    /**
     * Reads the current month, so it must run after every month change. Next is hidden at month 12
     * and previous at month 1, which keeps button navigation between those two months. INVISIBLE
     * rather than GONE keeps each button's space in the layout.
     */
    private void updateNavigationButtons() {
        if (calendar.getMonth() == 12) {
            nextButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.VISIBLE);

        } else if (calendar.getMonth() == 1) {
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders by day ascending only, so entries on the same day compare equal. Because
     * Collections.sort is stable, they keep the repository's order until the per-group sort. For
     * example, days 5, 3, 5 become 3, 5, 5.
     */
    private void sortEvents(ArrayList<CalendarEntry2> events) {
        Collections.sort(events, new Comparator<CalendarEntry2>() {
            public int compareEntries(CalendarEntry2 first, CalendarEntry2  second) {
                // Returns -1, 0 or 1 by comparing values rather than subtracting them.
                return  (first.day==second.day)?0:((first.day>second.day)?1:-1);
            }
            @Override
            public int compare(CalendarEntry2 o1, CalendarEntry2 o2) {
                return compareEntries(o1, o2);
            }
        });
    }

    /**
     * Rebuilds the header text and the whole list for the calendar's current year and month. The
     * adapter and calendar must already exist, which onCreateView ensures before its first call.
     */
    private void loadEvents() {
        dateSwitcher.setText(calendar.getMonthName());
        ArrayList<CalendarEntry2> events = EventRepository.getMonthEvents(getActivity(),
                calendar.getYear(), calendar.getMonth());

        ArrayList<DayGroup> dayGroups = new ArrayList<>();
        if (events.size() > 0) {
            sortEvents(events);
            // Starts the grouping with no open group. The first entry's day differs from -1, so it
            // opens a group before lastGroup is ever dereferenced.
            int lastDay = -1;
            DayGroup lastGroup = null;

            for (int i = 0; i < events.size(); i ++) {
                // Sorting puts equal days next to each other, so each day forms a single group.
                // For example, days 3, 5, 5 give the groups [3] and [5, 5].
                if (lastDay == events.get(i).day) {
                    lastGroup.items.add(events.get(i));
                }else {
                    lastGroup = new DayGroup();
                    lastGroup.items.add(events.get(i));
                    dayGroups.add(lastGroup);
                    lastDay = events.get(i).day;
                }
            }

            for (int i = 0; i < dayGroups.size(); i ++) {
                DayGroup group = dayGroups.get(i);
                // Puts holidays first within the day. The text built below and the span loop both
                // walk the items in this same order, so their offsets match.
                Collections.sort(group.items, EventRepository.holidayFirstComparator);
                String text = "";
                for (int j = 0; j < group.items.size(); j ++) {
                    // Every title is followed by a two-character "\r\n" separator, which the span
                    // offsets below rely on.
                    text += PersianFormatter.toPersianDigits(group.items.get(j).title) + "\r\n";
                }

                text = PersianFormatter.toPersianDigits(text);
                // A group whose titles produce only separators, such as a single empty title
                // giving "\r\n", skips styling and leaves group.text null.
                if (text.length() > 2) {
                    // drop the trailing line break
                    text = text.substring(0, text.length() - 2);
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    int defaultColor = getResources().getColor(R.color.mycolorPrimaryDark);
                    int holidayColor = getResources().getColor(R.color.holiday);
                    // Start offset of the current title in builder. For titles "ab" and "cde", the
                    // text is "ab\r\ncde" and the bullets land at 0 and 4. The offsets use the raw
                    // e.title length, so they line up only while toPersianDigits keeps that length.
                    int lastPos = 0;
                    for (int j = 0; j < group.items.size(); j ++) {
                        CalendarEntry2 e = group.items.get(j);
                        // Holiday entries get a bullet in the holiday color and a color span over
                        // the whole title. Other entries only get a bullet, in the default color.
                        // Each bullet span covers just the first character of its title.
                        if (e.holiday) {
                            builder.setSpan(new BulletSpan(DisplayUtils.dpToPx(getActivity(), 3.0F),
                                    DisplayUtils.dpToPx(getActivity(), 5.0F), holidayColor, 0),
                                    lastPos, lastPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                            builder.setSpan(new ForegroundColorSpan(holidayColor), lastPos,
                                    lastPos + e.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        } else {
                            builder.setSpan(new BulletSpan(DisplayUtils.dpToPx(getActivity(), 3.0F),
                                    DisplayUtils.dpToPx(getActivity(), 5.0F), defaultColor,
                                    getResources().getColor(R.color.md_lime_800)), lastPos, lastPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                        }

                        // skip the title and its "\r\n" separator
                        lastPos += (e.title.length() + 2);
                    }

                    // Set only inside this branch, so text stays null for the short groups
                    // described above.
                    group.text = builder;
                }
            }
        }
        // Runs even when the month has no events, so an empty month replaces the old rows with an
        // empty list.
        adapter.setEvents(dayGroups);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_allevent, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = null;
        // Both the menu item and its action view are checked for null, so the search wiring is
        // skipped if either is missing.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            AppUtils.styleSearchView(getActivity(), searchView);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true marks the submit as handled, so the SearchView does not
                    // launch a search itself. Filtering already happens as the text changes.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters on every keystroke, including when the query is cleared.
                    adapter.getFilter().filter(newText);
                    return true;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_monthly_monasebat, container, false);

        eventList = (RecyclerView) view.findViewById(R.id.lstEvents);
        dateSwitcher = (TextSwitcher) view.findViewById(R.id.txtDate);
        nextButton = (ImageButton) view.findViewById(R.id.btnNext);
        prevButton = (ImageButton) view.findViewById(R.id.btnPrev);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons set the same slide animations before loading the new month's
                // events.
                calendar.addToField(Calendar.MONTH, 1);

                dateSwitcher.setInAnimation(getActivity(), R.anim.header_slide_from_right);
                dateSwitcher.setOutAnimation(getActivity(), R.anim.header_slide_to_left);
                loadEvents();
                updateNavigationButtons();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.addToField(Calendar.MONTH, -1);

                dateSwitcher.setInAnimation(getActivity(), R.anim.header_slide_from_right);
                dateSwitcher.setOutAnimation(getActivity(), R.anim.header_slide_to_left);
                loadEvents();
                updateNavigationButtons();
            }
        });

        // Created with null data, and the first loadEvents fills it through setEvents.
        adapter = new EventAdapter(null);
        adapter.openLoadAnimation();
        calendar = new PersianCalendar();
        // Clears every field before setting the time, so only the current instant determines the
        // fields.
        calendar.clear();
        calendar.setTimeInMillis(PersianCalendarUtils.currentTimeMillis());

        loadEvents();
        updateNavigationButtons();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        eventList.setLayoutManager(mLayoutManager);

        eventList.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every item in a group shares one day, so the first item stands for the whole
                // row.
                DayGroup group = (DayGroup) adapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("type", (short) 1);
                data.putExtra("day", group.items.get(0).day);
                data.putExtra("month", group.items.get(0).month);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

        // Without this call, onCreateOptionsMenu would not run and no search view would appear.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * BaseQuickAdapter calls convert for each row. It delegates to fillItem, which binds the
     * styled text and a date label.
     */
    private class EventAdapter extends SearchableBaseQuickAdapter<DayGroup, BaseViewHolder> {
        public EventAdapter(List<DayGroup> data) {
            super(R.layout.list_item_monthly_events, data);
        }

        protected void fillItem(BaseViewHolder helper, DayGroup item) {
            helper.setText(R.id.txtContent, item.text);
            // Month numbers start at 1 and the names array at 0, so month 1 reads monthNames[0].
            helper.setText(R.id.txtDate, PersianFormatter.toPersianDigits(item.items.get(0).day)
                    + " " + MonthNames.monthNames[item.items.get(0).month - 1]);
        }

        public void setEvents(ArrayList<DayGroup> events) {
            this.replaceData(events);
            // Replays the load animation every time the month's data is replaced.
            openLoadAnimation();
        }

        @Override
        protected void convert(BaseViewHolder helper, DayGroup item) {
            fillItem(helper, item);
        }
    }

    /**
     * Holds the entries of one day and the styled text shown for them. toString returns that text,
     * which is null until loadEvents assigns it.
     */
    class DayGroup {
        public CharSequence text;
        public ArrayList<CalendarEntry2> items = new ArrayList<>();

        public DayGroup() {}

        @Override
        public String toString() {
            return text.toString();
        }
    }
}

/*
 * Lists every event from EventRepository with a live search filter, and returns the tapped event's
 * calendar type, day and month to the calling activity as its result before finishing it.
 * onCreateView builds the list and adapter and turns on the options menu. The menu callback then
 * wires the SearchView to the adapter's filter, so it relies on the adapter already being set.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrirel.pical.data.EventRepository;
import com.calrirel.pical.utils.SearchableBaseQuickAdapter;
import com.calrirel.util.AppUtils;
import com.calrirel.util.PersianFormatter;
import com.calrirel.view.PersianTextView;

import java.util.List;

public class AllEventsFragment extends Fragment {

    RecyclerView eventList;

    /**
     * Set in onCreateView; the search listener filters through it on each keystroke.
     */
    EventsAdapter adapter;

    public AllEventsFragment() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_allevent, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        // findItem returns null if the inflated menu has no action_search item; both null checks
        // then leave search unwired.
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }

        if (searchView != null) {
            AppUtils.styleSearchView(getActivity(), searchView);

            // Links the view to the searchable configuration declared for the hosting activity's
            // component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true marks the submit as handled, so the SearchView takes no
                    // default action; filtering has already happened as the text changed.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Runs on every change, including an empty string when the box is cleared.
                    adapter.getFilter().filter(newText);
                    return true;
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_allmonasebat,
                container, false);

        eventList = (RecyclerView) rootView.findViewById(R.id.lstEvents);
        eventList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EventsAdapter(EventRepository.getAllEvents(getActivity()));
        adapter.openLoadAnimation();
        eventList.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CalendarEntry2 event = (CalendarEntry2) adapter.getItem(position);

                // The pick goes back through setResult, so the caller's onActivityResult receives
                // type, day and month; the picking activity then closes.
                Intent data = new Intent();
                data.putExtra("type", event.getCalendarType());
                data.putExtra("day", event.day);
                data.putExtra("month", event.month);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

        // Makes the fragment receive onCreateOptionsMenu, which adds the search action.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Binds CalendarEntry2 rows with the list_item_events layout; getFilter comes from
     * SearchableBaseQuickAdapter.
     */
    private class EventsAdapter extends SearchableBaseQuickAdapter {

        public EventsAdapter(List<CalendarEntry2> data) {
            super(R.layout.list_item_events, data);
        }

        protected void bindEvent(BaseViewHolder baseViewHolder, final CalendarEntry2 event) {
            PersianTextView title = (PersianTextView) baseViewHolder.getView(R.id.txtContent);
            View categoryColor = baseViewHolder.getView(R.id.category_color);

            title.setText(event.title);

            // Holidays colour both the title and the side stripe with the holiday colour; other
            // events use the primary text colour and the primary colour.
            if (event.holiday) {
                title.setTextColor(getResources().getColor(R.color.holiday));
                categoryColor.setBackgroundColor(getResources().getColor(R.color.holiday));
            } else {
                title.setTextColor(getResources().getColor(R.color.myTextcolorPrimary));
                categoryColor.setBackgroundColor(getContext().getResources().getColor(R.color.mycolorPrimary));
            }

            // Date label is the day in Persian digits, a space, then the month name, e.g. day 12
            // shows as ۱۲ followed by the month name.
            baseViewHolder.setText(R.id.txtDate, PersianFormatter.toPersianDigits(event.day) + " " + event.getMonthName());
        }

        @Override
        protected void convert(BaseViewHolder holder, Object s) {
            // The base adapter passes items untyped; the cast assumes every item is a
            // CalendarEntry2, as the constructor's list supplies.
            bindEvent(holder, (CalendarEntry2) s);
        }
    }
}

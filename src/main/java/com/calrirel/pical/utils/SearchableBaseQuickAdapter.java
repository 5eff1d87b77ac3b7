/*
 * Adds search filtering to a BaseQuickAdapter. allItems holds the full list while mData holds the
 * shown rows. A filter pass matches the query against each item's toString without regard to case,
 * then replaces mData and refreshes the list. replaceData resets both lists, so the new data shows
 * unfiltered until the next query.
 */
package com.calrirel.pical.utils;

import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A BaseQuickAdapter whose rows can be narrowed by a search query. An item is shown when its
 * toString() contains the query, ignoring case; an empty query shows every item. The full list is
 * kept apart from the shown rows, and replaceData replaces both.
 */
public abstract class SearchableBaseQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> implements Filterable {

    private List<T> allItems;
    private Filter filter;

    public SearchableBaseQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
        // A copy, so clearing mData during filtering never loses items.
        allItems = new ArrayList<>(mData);
    }

    @Override
    public void replaceData(Collection<? extends T> data) {
        // Copied before super.replaceData, so the full list is in place before the shown rows
        // change.
        allItems = new ArrayList<>(data);
        super.replaceData(data);
    }

    @Override
    public Filter getFilter() {
        // One filter, so a newer query supersedes a pending one.
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lower-cased with the English locale. A null or empty query
                // becomes "", which every string contains, so all items show.
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ENGLISH);
                List<T> shown = new ArrayList<>();
                for (T item : allItems) {
                    String text = item.toString();
                    // An item whose toString is null is never shown.
                    if (text != null && text.toLowerCase(Locale.ENGLISH).contains(query))
                        shown.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = shown;
                results.count = shown.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter publishes results on the main thread, where mData is changed in place.
                mData.clear();
                mData.addAll((List<T>) results.values);
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}

/*
 * The list sees this adapter, but every row, view type and holder comes from the inner adapter,
 * with positions passed through unchanged. An observer on the inner adapter repeats each of its
 * change notifications on this adapter, so the list redraws when the inner data changes.
 */
package com.calrirel.pical.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Set on a list in place of the inner adapter: hands on the inner adapter's rows and its change
 * notifications.
 */
public class WrappedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Holds all the data; this adapter keeps no rows of its own, so its positions and the inner
     * ones are the same.
     */
    private final RecyclerView.Adapter<VH> inner;

    public WrappedAdapter(RecyclerView.Adapter<VH> inner, RecyclerView list) {
        this.inner = inner;
        // Registered once, here; a change notified on the inner adapter reaches the list only
        // through these calls.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types pass through as well, so the holders the inner adapter creates match the ones
        // it binds.
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        inner.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount();
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad, not served by Maven Central):
// the BaseMultiItemQuickAdapter members the app calls, written from its callers, with the
// expandable rows they use.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Rows of several types: an item's {@link MultiItemEntity#getItemType()} is its view type, and
 * {@link #addItemType} names the layout of each. An expanded {@link AbstractExpandableItem} has
 * its sub-items in the list right after it.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // A view type never given to addItemType yields layout 0 in this stub; the library returns
        // its own not-found value instead.
        return layouts.get(viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    /** Shows the sub-items of the item at position; returns how many were added. */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof AbstractExpandableItem)) return 0;
        AbstractExpandableItem<T> parent = (AbstractExpandableItem<T>) item;
        if (parent.isExpanded()) return 0;
        parent.setExpanded(true);
        List<T> subItems = parent.getSubItems();
        mData.addAll(position + 1, subItems);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, subItems.size());
        return subItems.size();
    }

    /** Hides the sub-items of the item at position; returns how many were removed. */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof AbstractExpandableItem)) return 0;
        AbstractExpandableItem<?> parent = (AbstractExpandableItem<?>) item;
        if (!parent.isExpanded()) return 0;
        parent.setExpanded(false);
        int count = parent.getSubItems().size();
        // Only the direct sub-items are removed here; the library also collapses expanded
        // sub-items below them and removes their rows.
        mData.subList(position + 1, position + 1 + count).clear();
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    public void expandAll() {
        // From the end, so expanding an item does not move the ones still to be expanded.
        for (int i = mData.size() - 1; i >= 0; i--)
            expand(i);
    }
}

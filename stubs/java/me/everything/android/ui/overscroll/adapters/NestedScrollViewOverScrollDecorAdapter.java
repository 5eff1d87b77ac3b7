package me.everything.android.ui.overscroll.adapters;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

/**
 * Stand-in for overscroll-decor's NestedScrollView adapter (not served): tells the decorator whether the scroll
 * view is at its top or bottom.
 */
public class NestedScrollViewOverScrollDecorAdapter {
    private final NestedScrollView view;

    public NestedScrollViewOverScrollDecorAdapter(NestedScrollView view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public boolean isInAbsoluteStart() {
        return !view.canScrollVertically(-1);
    }

    public boolean isInAbsoluteEnd() {
        return !view.canScrollVertically(1);
    }
}

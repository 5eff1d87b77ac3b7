// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad, not served by Maven Central):
// an item with sub-items that BaseMultiItemQuickAdapter shows while it is expanded, written from
// the app's subclasses.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> {

    /**
     * Starts empty here; the library's list stays null until the first addSubItem.
     */
    private final List<T> subItems = new ArrayList<>();
    private boolean expanded;

    /** The depth in the tree: 0 for a top-level item. */
    public abstract int getLevel();

    public void addSubItem(T subItem) {
        subItems.add(subItem);
    }

    public boolean hasSubItem() {
        return !subItems.isEmpty();
    }

    public List<T> getSubItems() {
        return subItems;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad, not served by Maven Central):
// an item that tells its row type, written from the app's implementations.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}

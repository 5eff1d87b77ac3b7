/*
 * Callbacks to refresh a prayer list, select an item by scroll direction, and update an item's
 * alarm state.
 */
package com.calrirel.pical;

public interface PrayerListCallback {

	void refresh();

	void selectItem(ScrollDirection scrollDirection);

	void updateItem(int position, boolean alarmState, boolean animate);

}

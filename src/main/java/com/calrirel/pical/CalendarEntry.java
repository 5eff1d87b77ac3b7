/*
 * A serializable calendar entry with title, description, start and end times, and an id.
 */
package com.calrirel.pical;

import java.io.Serializable;

public class CalendarEntry implements Serializable {

	public String title;
	public String description;
	public long startTime;
	public long endTime;
	public long id;

	/**
	 * Title and description start as empty strings rather than null; the numeric fields start at
	 * zero.
	 */
	public CalendarEntry() {
		title = "";
		description = "";
	}
}

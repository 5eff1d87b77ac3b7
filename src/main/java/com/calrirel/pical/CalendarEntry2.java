/*
 * Holds one calendar occasion (a day, a 1-based month, a title and a holiday flag) plus a numeric
 * calendar type that decides which month-name table getMonthName reads.
 */
package com.calrirel.pical;

import com.calrirel.pical.calendar.GregorianMonths;
import com.calrirel.pical.calendar.HijriMonthNames;
import com.calrirel.pical.calendar.MonthNames;

public class CalendarEntry2 {
	
	/**
	 * Stays 0 until setCalendarType runs. 1 and 4 count as solar, 2 as Hijri and 3 as Gregorian,
	 * and any other value makes getMonthName return an empty string.
	 */
	private short calendarType;
	
	public int day;
	public int month;
	
	public String title;
	public boolean holiday;

	public CalendarEntry2() {
		
	}
	
	public CalendarEntry2(String title, boolean isHoliday) {
		this.title = title;
		this.holiday = isHoliday;
	}

	public String getMonthName() {
		if (isSolarCalendar()) {
			// month - 1 indexes the table directly, so month must be at least 1; month 0 throws
			// ArrayIndexOutOfBoundsException.
			return MonthNames.monthNames[month - 1];
		} else if (isHijriCalendar()) {
			return HijriMonthNames.names[month - 1];
		} else if (isGregorianCalendar()) {
			return GregorianMonths.monthNames[month - 1];
		}
		return "";
	}
	
	public void setCalendarType(short type) {
		this.calendarType = type;
	}
	
	public boolean isSolarCalendar() {
		return calendarType == 1 || calendarType == 4;
	}
	
	public boolean isHijriCalendar() {
		return calendarType == 2;
	}

	public boolean isGregorianCalendar() {
		return calendarType == 3;
	}
	
	public short getCalendarType() {
		return calendarType;
	}

	@Override
	public String toString() {
		return title;
	}
}

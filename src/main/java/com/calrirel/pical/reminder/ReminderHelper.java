/*
 * Computes dates for repeating reminders and supplies helpers for the reminder screens.
 * nextOccurrence moves a reminder one repeat step forward and returns 0 once the repeat end is
 * passed. computeRepeatEnd turns a "repeat N times" or "until" setting into an end time. Both use
 * the same doubled weekday list, so a step past the last selected weekday wraps around to the
 * first. The other methods look up contact details, map weekdays and repeat types to labels, and
 * choose a default alarm sound.
 */
package com.calrirel.pical.reminder;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.AppUtils;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.permission.PermissionHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ReminderHelper {

	// ===========================================================
	// Fields
	// ===========================================================

	private static String repeatTypeNames[] = { "بدون تکرار", "روزانه",
			"هر ماه", "هر سال", };

	/**
	 * fullScreenDisplayIndex and notificationDisplayIndex are positions in this array.
	 */
	public static String displayOptions[] = { "نمایش در نوار اعلان",
			"نمایش بصورت تمام صفحه" };

	public static int fullScreenDisplayIndex = 1;
	public static int notificationDisplayIndex = 0;

	// ===========================================================
	// public methods
	// ===========================================================

	/**
	 * find next day of a reminder which it's repeat type is not NONE
	 * <p/>
	 * if reminder can not repeat anymore (it's repeat date is expired), zero is
	 * returned
	 * 
	 * @param reminder
	 */
	public static long nextOccurrence(Reminder reminder) {
		// Steps forward from the reminder's current dateTime. Repeat type 0 and unknown types
		// leave the time unchanged, and only the expiry check applies to them.
		PersianCalendar c = new PersianCalendar();
		c.clear();
		c.setTimeInMillis(reminder.dateTime);
		if (reminder.repeatType == 3)
			c.addToField(Calendar.YEAR, 1);
		else if (reminder.repeatType == 2) {
			PersianCalendarUtils.nextMonth(c);
		} else if (reminder.repeatType == 1) {
			// Indices run 0 to 6 from Saturday to Friday, the same order getWeekdayLetter uses.
			int currentDay = toWeekdayIndex(c.get(Calendar.DAY_OF_WEEK));
			Integer selectedDays[] = AppUtils.parseIntegers(reminder.weekdayRepeats
					.split(","));
			ArrayList<Integer> dayList = new ArrayList<Integer>();
			// The selected days are appended twice so that the element after the last selected day
			// is the first one again. With "1,3,5" and current day 5, the list is [1,3,5,1,3,5],
			// indexOf gives 2 and the next day is 1. The increment -4 becomes 7-5+1 = 3 days, from
			// Thursday to Sunday.
			dayList.addAll(Arrays.asList(selectedDays));
			dayList.addAll(Arrays.asList(selectedDays));
			// If the current day is not selected, indexOf returns -1 and the first selected day is
			// used. If only one day is selected, the increment is 0 and the step is a full 7 days.
			int nextDay = dayList.get(dayList.indexOf(currentDay) + 1);
			int increment = nextDay - currentDay;
			c.add(Calendar.DAY_OF_YEAR, increment > 0 ? increment
					: 7 - currentDay + nextDay);
		}

		// check reminder expiration
		if (reminder.repeatUntilType == 1
				|| reminder.repeatUntilType == 2) {
			// Both until types compare against repeatUntilDate, not repeatUntilValue.
			if (c.getTimeInMillis() > reminder.repeatUntilDate)
				return 0l;
		}
		return c.getTimeInMillis();
	}

	/**
	 * Returns 0 when there is no end. Until type 1 takes repeatUntilValue as the end time. Until
	 * type 2 counts repeatUntilValue - 1 steps from cal's day (so cal's own occurrence is the
	 * first of repeatUntilValue) at 23:59:00, so any time of the last day up to then stays in
	 * range. Other repeat types give 0.
	 */
	public static long computeRepeatEnd(Reminder reminder, PersianCalendar cal) {
		long dateTime = 0l;
		if (reminder.repeatUntilType != 0) {
			if (reminder.repeatUntilType == 1)
				dateTime = reminder.repeatUntilValue;
			else if (reminder.repeatUntilType == 2) {
				PersianCalendar temp = new PersianCalendar();
				temp.setTimeInMillis(cal.getTimeInMillis());
				temp.set(Calendar.HOUR_OF_DAY, 23);
				temp.set(Calendar.MINUTE, 59);
				temp.set(Calendar.SECOND, 0);
				if (reminder.repeatType == 3) {
					temp.addToField(Calendar.YEAR, (int) reminder.repeatUntilValue - 1);
					dateTime = temp.getTimeInMillis();
				} else if (reminder.repeatType == 2) {
					temp.addToField(Calendar.MONTH, (int) reminder.repeatUntilValue - 1);
					dateTime = temp.getTimeInMillis();
				} else if (reminder.repeatType == 1) {
					Integer selectedDays[] = AppUtils
							.parseIntegers(reminder.weekdayRepeats.split(","));
					ArrayList<Integer> dayList = new ArrayList<Integer>();
					dayList.addAll(Arrays.asList(selectedDays));
					dayList.addAll(Arrays.asList(selectedDays));
					// add to specified number of occurrences
					for (long i = 1; i < reminder.repeatUntilValue; i++) {
						int currentDay = toWeekdayIndex(temp.get(Calendar.DAY_OF_WEEK));
						int nextDay = dayList.get(dayList.indexOf(currentDay) + 1);
						int increment = nextDay - currentDay;
						temp.add(Calendar.DAY_OF_YEAR, increment > 0 ? increment
								: 7 - currentDay + nextDay);
					}
					dateTime = temp.getTimeInMillis();
				}
			}
		}
		return dateTime;
	}

	public static ContactInfo loadContactInfo(Context ctx, long contactId,
			boolean highRes) {
		Uri contactUri = null;
		ContactInfo person = new ContactInfo();
		Cursor cursor = null;
		try {
			// Without READ_CONTACTS the returned ContactInfo is empty. The same happens when the
			// contact is missing or any exception is logged, because the object is always
			// returned.
			if (PermissionHelper.hasPermission(ctx, Manifest.permission.READ_CONTACTS)) {
				ContentResolver cr = ctx.getContentResolver();
				contactUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, contactId);
				cursor = cr.query(contactUri, null, null, null, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					person.name = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// highRes is passed as the request for a high-resolution photo. The photo
					// stays unset when the contact has none.
					InputStream is = ContactsContract.Contacts
							.openContactPhotoInputStream(
									ctx.getContentResolver(),
									ContentUris.withAppendedId(
											ContactsContract.Contacts.CONTENT_URI,
											contactId), highRes);
					if (is != null) {
						person.photo = BitmapFactory.decodeStream(is);
						is.close();
					}
					cursor.close();
				} else if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return person;
	}

	public static String getRepeatTypeName(int repeatType) {
		// Valid only for repeat types 0 to 3. Any other value throws
		// ArrayIndexOutOfBoundsException.
		return repeatTypeNames[repeatType];
	}

	public static int toWeekdayIndex(int calendarDay) {
		// Saturday, and any value that is not a weekday constant, falls through and gives 0.
		int day = 0;
		switch (calendarDay) {
		case Calendar.SUNDAY:
			day = 1;
			break;
		case Calendar.MONDAY:
			day = 2;
			break;
		case Calendar.TUESDAY:
			day = 3;
			break;
		case Calendar.WEDNESDAY:
			day = 4;
			break;
		case Calendar.THURSDAY:
			day = 5;
			break;
		case Calendar.FRIDAY:
			day = 6;
			break;
		}
		return day;
	}

	public static String getWeekdayLetter(int index) {
		// Indices outside 0 to 6 return an empty string.
		String day = "";
		switch (index) {
		case 0:
			day = "ش";
			break;
		case 1:
			day = "ی";
			break;
		case 2:
			day = "د";
			break;
		case 3:
			day = "س";
			break;
		case 4:
			day = "چ";
			break;
		case 5:
			day = "پ";
			break;
		case 6:
			day = "ج";
			break;
		}
		return day;
	}

	public static String getDefaultRingtoneUri(Context ctx) {
		String uri = "";
		try {
			// The alarm sound set on the device is preferred. Otherwise any valid ringtone is
			// used, or an empty string when neither exists.
			Uri u = RingtoneManager.getActualDefaultRingtoneUri(ctx,
					RingtoneManager.TYPE_ALARM);
			if (u == null)
				u = RingtoneManager.getValidRingtoneUri(ctx);
			uri = u != null ? u.toString() : "";
		} catch (Exception e) {
			uri = RingtoneManager.getValidRingtoneUri(ctx).toString();
		}
		return uri;
	}

}

/*
 * Stores reminders and their pre-alarms in two SQLite tables and moves them through their life
 * cycle. Each public method opens its own ReminderDatabase, does its reads or writes, and closes
 * it again; only loadReminder works on a database the caller already opened. Rows are turned into
 * objects by readReminder and readPreAlarm, which read columns by position in the order of the
 * column arrays. fireDueReminders schedules future reminders and passes due ones to
 * triggerReminder. triggerReminder either marks a reminder done or moves the reminder and its
 * pre-alarm to the next occurrence, saves both, and schedules it again.
 */
package com.calrirel.pical.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderDao {

	// ===========================================================
	// Fields
	// ===========================================================

	private static String reminderTable = "tblreminder";
	/**
	 * Pre-alarm rows point to their reminder through reminderId, and deleteReminder removes them
	 * together with the reminder.
	 */
	private static String preAlarmTable = "tblprealarms";

	/**
	 * readReminder reads these columns by index, so this order and its indices must change
	 * together.
	 */
	private static String[] reminderColumns = new String[] { "id", "title",
			"repeat_type", "contactid", "contactName", "counter",
			"date_time", "description", "disable", "done", "last_date_time",
			"weekday_repeats", "reminder_type", "reminder_year",
			"reminder_month", "reminder_day", "RepeatUntilType",
			"RepeatUntilValue", "RepeatUntilDate", "usecustomimage",
			"contactimage" };
	/**
	 * readPreAlarm reads these columns by index in this order. There is no done column here, so
	 * done is never loaded into a PreAlarm.
	 */
	private static String[] preAlarmColumns = new String[] { "id",
			"reminderId", "prevalue", "pretype", "alarmtime", "creationDate",
			"counter" };

	/**
	 * Shared by every call to updateReminderSchedule, which clears it before each use.
	 */
	private static PersianCalendar calendar = new PersianCalendar();

	// ===========================================================
	// public methods
	// ===========================================================

	public static long insertPreAlarm(Context ctx, PreAlarm alarm) {
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase data = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("reminderId", alarm.reminderId);
		values.put("prevalue", alarm.offset);
		values.put("pretype", alarm.offsetPeriod);
		values.put("alarmtime", alarm.preAlarmTime);
		values.put("creationDate", PersianCalendarUtils.currentTimeMillis());
		values.put("counter", 0);
		values.put("done", 0);
		long result = data.insert(preAlarmTable, null, values);
		db.close();
		data.close();
		return result;
	}

	/**
	 * The reminder's dateTime is stored in last_date_time and its lastDateTime in date_time.
	 * readReminder reads them back crossed the same way, so a round trip keeps each field. Day,
	 * month and year come from dateTime, so the month queries match the time that gets scheduled.
	 */
	public static long insertReminder(Context ctx, Reminder reminder) {

		ContentValues values = new ContentValues();
		PersianCalendar cal = new PersianCalendar();
		cal.clear();
		cal.setTimeInMillis(reminder.dateTime);
		values.put("date_time", reminder.lastDateTime);
		values.put("title", reminder.title);
		values.put("description", reminder.description);
		values.put("repeat_type", reminder.repeatType);
		values.put("disable", 0);
		values.put("contactid", reminder.contactId);
		values.put("contactName", reminder.personName);
		values.put("done", 0);
		values.put("counter", 0);
		values.put("last_date_time", reminder.dateTime);
		values.put("weekday_repeats", reminder.weekdayRepeats);
		values.put("reminder_day", cal.getDay());
		values.put("reminder_month", cal.getMonth());
		values.put("reminder_year", cal.getYear());
		values.put("reminder_type", reminder.type);
		values.put("RepeatUntilType", reminder.repeatUntilType);
		values.put("RepeatUntilValue", reminder.repeatUntilValue);
		values.put("RepeatUntilDate", reminder.repeatUntilDate);
		values.put("usecustomimage", reminder.useCustomImage ? 1 : 0);
		values.put("contactimage", reminder.image);
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase sqldb = db.getWritableDatabase();
		long result = sqldb.insert(reminderTable, null, values);
		db.close();
		sqldb.close();
		return result;
	}

	/**
	 * Writes the same columns as insertReminder. It also resets disable, done and counter to 0, so
	 * editing a reminder re-enables it and restarts its occurrence count.
	 */
	public static void updateReminder(Context ctx, Reminder reminder) {
		ContentValues values = new ContentValues();
		PersianCalendar cal = new PersianCalendar();
		cal.clear();
		cal.setTimeInMillis(reminder.dateTime);
		values.put("date_time", reminder.lastDateTime);
		values.put("title", reminder.title);
		values.put("description", reminder.description);
		values.put("repeat_type", reminder.repeatType);
		values.put("disable", 0);
		values.put("contactid", reminder.contactId);
		values.put("contactName", reminder.personName);
		values.put("done", 0);
		values.put("counter", 0);
		values.put("last_date_time", reminder.dateTime);
		values.put("weekday_repeats", reminder.weekdayRepeats);
		values.put("reminder_day", cal.getDay());
		values.put("reminder_month", cal.getMonth());
		values.put("reminder_year", cal.getYear());
		values.put("reminder_type", reminder.type);
		values.put("RepeatUntilType", reminder.repeatUntilType);
		values.put("RepeatUntilValue", reminder.repeatUntilValue);
		values.put("RepeatUntilDate", reminder.repeatUntilDate);
		values.put("usecustomimage", reminder.useCustomImage ? 1 : 0);
		values.put("contactimage", reminder.image);
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase sqldb = db.getWritableDatabase();
		sqldb.update(reminderTable, values, "id=?",
				new String[] { String.valueOf(reminder.id) });
		db.close();
		sqldb.close();
	}

	/**
	 * The reminder row and every pre-alarm row with that reminderId are removed in the same open
	 * database.
	 */
	public static void deleteReminder(Context ctx, long reminderId) {
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase sqldb = db.getWritableDatabase();
		sqldb.delete(reminderTable, "id=?",
				new String[] { String.valueOf(reminderId) });
		sqldb.delete(preAlarmTable, "reminderId=?",
				new String[] { String.valueOf(reminderId) });
		db.close();
		sqldb.close();
	}

	public static ArrayList<Reminder> getAllReminders(Context ctx) {
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase sqldb = db.getReadableDatabase();
		// Sorted by last_date_time, which holds each reminder's dateTime.
		Cursor c = sqldb.query(reminderTable, reminderColumns, null, null,
				null, null, "last_date_time  asc");
		Reminder reminder;
		ArrayList<Reminder> reminders = new ArrayList<Reminder>();
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				reminder = new Reminder();
				readReminder(c, reminder);
				reminders.add(reminder);
			}
		}
		c.close();
		sqldb.close();
		db.close();
		return reminders;
	}

	/**
	 * When no row matches, the returned Reminder keeps its default fields. getOrCreatePreAlarm
	 * still runs and inserts a pre-alarm row for that id if none exists.
	 */
	public static Reminder getReminder(Context ctx, long reminderId) {
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase data = db.getReadableDatabase();
		Cursor c = data.query(reminderTable, reminderColumns, "id=?",
				new String[] { String.valueOf(reminderId) }, null, null, null);
		Reminder reminder = new Reminder();
		// get reminder header
		if (c.getCount() > 0) {
			c.moveToFirst();
			readReminder(c, reminder);
		}
		// getOrCreatePreAlarm never returns null, so preAlarm is always set here and later code
		// such as markDone can use preAlarm.id.
		PreAlarm alarm = getOrCreatePreAlarm(ctx, reminderId);
		if (alarm != null)
			reminder.preAlarm = alarm;

		c.close();
		data.close();
		db.close();
		return reminder;
	}

	/**
	 * load reminder header information and its PreAlarm using an already
	 * opened database; the database is left open
	 * 
	 * @param database
	 * @param ctx
	 * @param reminderId
	 */
	public static Reminder loadReminder(SQLiteDatabase database, Context ctx,
			long reminderId) {
		Cursor c = database.query(reminderTable, reminderColumns, "id=?",
				new String[] { String.valueOf(reminderId) }, null, null, null);
		Reminder reminder = new Reminder();
		// get reminder header
		if (c.getCount() > 0) {
			c.moveToFirst();
			readReminder(c, reminder);
		}
		// getOrCreatePreAlarm opens and closes its own ReminderDatabase, separate from the
		// database that was passed in.
		PreAlarm alarm = getOrCreatePreAlarm(ctx, reminderId);
		if (alarm != null)
			reminder.preAlarm = alarm;

		c.close();
		return reminder;
	}

	/**
	 * get reminders for a month
	 * <p>
	 * we include repeated reminders as they are also repeated occur in the
	 * month
	 * </p>
	 * 
	 * @param ctx
	 * @param year
	 * @param month
	 */
	public static ArrayList<Reminder> getRemindersForMonth(Context ctx,
			int year, int month) {
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase data = db.getReadableDatabase();
		ArrayList<Reminder> reminders = new ArrayList<Reminder>();
		Reminder r;
		// one-time reminders of the given month and year
		Cursor c = data.query(reminderTable, reminderColumns,
				"disable=0 and done=0 and reminder_month=? and reminder_year=? "
						+ " and  repeat_type=0",
				new String[] { String.valueOf(month), String.valueOf(year) },
				null, null, null);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				r = new Reminder();
				readReminder(c, r);
				reminders.add(r);
			}
		}
		c.close();

		// Yearly reminders (repeat type 3) are filtered by month only, because they occur in that
		// month every year.
		c = data.query(reminderTable, reminderColumns, "disable=0 and done=0 "
				+ "and reminder_month=? " + " and ( repeat_type=3)",
				new String[] { String.valueOf(month) }, null, null, null);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				r = new Reminder();
				readReminder(c, r);
				reminders.add(r);
			}
		}
		c.close();

		// Type 2 and type 1 reminders are returned regardless of month or year. The caller decides
		// which of their occurrences fall in the month.
		c = data.query(reminderTable, reminderColumns, "disable=0 and done=0  "
				+ "and repeat_type=2", null, null,
				null, null);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				r = new Reminder();
				readReminder(c, r);
				reminders.add(r);
			}
		}
		c.close();

		c = data.query(reminderTable, reminderColumns, "disable=0 and done=0 "
				+ "and repeat_type=1", null, null,
				null, null);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				r = new Reminder();
				readReminder(c, r);
				reminders.add(r);
			}
		}
		c.close();
		data.close();
		db.close();
		return reminders;
	}

	/**
	 * schedules pending reminders that lie in the future and triggers those
	 * that are already due
	 * 
	 * @param ctx
	 */
	public static void fireDueReminders(Context ctx) {
		Calendar c = Calendar.getInstance();
		// Only seconds are zeroed, and milliseconds are kept. At 10:30:45.200 the cutoff becomes
		// 10:30:00.200, so a reminder at 10:30:00.000 counts as due rather than future.
		c.set(Calendar.SECOND, 0);
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase data = db.getReadableDatabase();
		// we schedule those reminders are not done yet and date time is in
		// future
		Cursor cursor = data
				.rawQuery(
						"select id,last_date_time from tblreminder where done=0 and disable=0 and last_date_time>"
								+ c.getTimeInMillis(), null);
		if (cursor.getCount() > 0)
			while (cursor.moveToNext()) {
				// loadReminder reuses the open database, but scheduling happens while this cursor
				// is still open.
				Reminder reminder = loadReminder(data, ctx, cursor.getLong(0));
				AlarmScheduler.scheduleReminder(ctx, reminder);
			}
		cursor.close();
		// reminders that are already due are triggered
		cursor = data
				.rawQuery(
						"select id,last_date_time,repeat_type from tblreminder where done=0 "
								+ "and disable=0 " + "and last_date_time<="
								+ c.getTimeInMillis(), null);
		if (cursor.getCount() > 0)
			while (cursor.moveToNext()) {
				// triggerReminder opens its own connections through getReminder and the update
				// helpers.
				triggerReminder(ctx, cursor.getLong(0));
			}
		cursor.close();
		data.close();
		db.close();
	}

	/**
	 * trigger the specified reminder <br/>
	 * <b>triggering</b> means a reminder that is fired. non-repeat (one time)
	 * reminders and expired ones are marked as done; others are moved to
	 * their next occurrence and scheduled again
	 * 
	 * @param ctx
	 * @param reminderId
	 */
	public static void triggerReminder(Context ctx, long reminderId) {
		// getReminder guarantees a pre-alarm, which both branches below rely on through
		// preAlarm.id and preAlarm.counter.
		Reminder reminder = getReminder(ctx, reminderId);
		if (reminder.repeatType == 0)
			markDone(ctx, reminder);
		else {
			// A return of 0 means the repeat end has been passed, so the reminder is finished like
			// a one-time reminder.
			long dateTime = ReminderHelper.nextOccurrence(reminder);
			if (dateTime == 0)
				markDone(ctx, reminder);
			else {
				// The counter in memory and the counter in the row stay in step, because
				// updateReminderSchedule writes this same value.
				reminder.counter++;
				reminder.dateTime = dateTime;
				reminder.preAlarm.counter++;
				// The pre-alarm moves along with the reminder. For a next occurrence at 09:00 with
				// a 15-minute offset, preAlarmTime becomes 08:45.
				reminder.preAlarm.preAlarmTime = reminder.dateTime
						- reminder.preAlarm.getOffset().toMillis();
				// update reminder record
				updateReminderSchedule(ctx, reminderId, reminder.counter,
						dateTime);
				// update preAlarm record
				updatePreAlarmSchedule(ctx, reminder);
				// Scheduling uses the Reminder in memory, which already holds the new dateTime and
				// pre-alarm time.
				AlarmScheduler.scheduleReminder(ctx, reminder);
			}
		}
	}

	/**
	 * Only alarmtime and counter are written. The offset settings of the pre-alarm stay unchanged.
	 */
	private static void updatePreAlarmSchedule(Context ctx, Reminder reminder) {
		ContentValues cv = new ContentValues();
		cv.put("alarmtime", reminder.preAlarm.preAlarmTime);
		cv.put("counter", reminder.preAlarm.counter);
		ReminderDatabase sqdb = new ReminderDatabase(ctx);
		SQLiteDatabase db = sqdb.getWritableDatabase();
		db.update(preAlarmTable, cv, "id=?",
				new String[] { String.valueOf(reminder.preAlarm.id) });
		sqdb.close();
		db.close();

	}

	/**
	 * Day, month and year are derived again from the new time, so getRemindersForMonth finds the
	 * reminder in the month where it now occurs. For example, a yearly reminder moved into the
	 * next year keeps its month but gets the new year.
	 */
	private static void updateReminderSchedule(Context ctx, long reminderId,
			int counter, long lastDateTime) {
		calendar.clear();
		calendar.setTimeInMillis(lastDateTime);
		ContentValues cv = new ContentValues();
		cv.put("counter", counter);
		cv.put("last_date_time", lastDateTime);
		cv.put("reminder_day", calendar.getDay());
		cv.put("reminder_month", calendar.getMonth());
		cv.put("reminder_year", calendar.getYear());
		ReminderDatabase sqdb = new ReminderDatabase(ctx);
		SQLiteDatabase db = sqdb.getWritableDatabase();
		db.update(reminderTable, cv, "id=?",
				new String[] { String.valueOf(reminderId) });
		sqdb.close();
		db.close();
	}

	/**
	 * The reminder and its pre-alarm are marked done but not deleted, so the fireDueReminders and
	 * getRemindersForMonth queries skip them from now on.
	 */
	private static void markDone(Context ctx, Reminder reminder) {
		ReminderDatabase sqdb = new ReminderDatabase(ctx);
		SQLiteDatabase db = sqdb.getWritableDatabase();
		// update database
		db.execSQL("update tblreminder set done=1 where id="
				+ String.valueOf(reminder.id));
		db.execSQL("update tblprealarms set done=1 where id="
				+ String.valueOf(reminder.preAlarm.id));
		db.close();
		sqdb.close();
	}

	/**
	 * Returns null when no row has this id. SQLite treats column names without regard to case, so
	 * Id matches id.
	 */
	public static PreAlarm getPreAlarm(Context ctx, long preAlarmId) {
		PreAlarm alarm = null;
		ReminderDatabase sqdb = new ReminderDatabase(ctx);
		SQLiteDatabase db = sqdb.getReadableDatabase();
		Cursor c = db.query(preAlarmTable, preAlarmColumns, "Id=?",
				new String[] { String.valueOf(preAlarmId) }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			alarm = new PreAlarm();
			readPreAlarm(c, alarm);
		}
		c.close();
		db.close();
		sqdb.close();
		return alarm;
	}

	/**
	 * reminderId and creationDate are not written, so a pre-alarm cannot be moved to another
	 * reminder through this method.
	 */
	public static void updatePreAlarm(Context ctx, PreAlarm preAlarm) {
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase data = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("prevalue", preAlarm.offset);
		values.put("pretype", preAlarm.offsetPeriod);
		values.put("alarmtime", preAlarm.preAlarmTime);
		values.put("counter", preAlarm.counter);
		data.update(preAlarmTable, values, "id=?",
				new String[] { String.valueOf(preAlarm.id) });
		db.close();
		data.close();
	}

	public static void refreshContactNames(Context ctx) {
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase data = db.getWritableDatabase();
		// getAllReminders opens and closes its own connection while this writable one stays open.
		ArrayList<Reminder> reminders = getAllReminders(ctx);
		ContactInfo person;
		for (int i = 0; i < reminders.size(); i++) {
			Reminder r = reminders.get(i);
			// Only reminders of type 1 that are linked to a contact (id above 0) get their stored
			// name replaced with the current contact name.
			if (r.type == 1 && r.contactId > 0) {
				person = ReminderHelper.loadContactInfo(ctx, r.contactId,
						false);
				data.execSQL("update tblreminder set contactName=? where id=?",
						new String[] { person.name, String.valueOf(r.id) });
			}
		}
		db.close();
		data.close();
	}

	// ===========================================================
	// private methods
	// ===========================================================

	private static void readReminder(Cursor c, Reminder reminder) {
		// Column 6 (date_time) goes to lastDateTime and column 10 (last_date_time) goes to
		// dateTime. This mirrors how insertReminder and updateReminder write them.
		reminder.id = c.getInt(0);
		reminder.title = c.getString(1);
		reminder.repeatType = c.getInt(2);
		reminder.contactId = c.getLong(3);
		reminder.personName = c.getString(4);
		reminder.counter = c.getInt(5);
		reminder.lastDateTime = c.getLong(6);
		reminder.description = c.getString(7);
		reminder.disabled = c.getInt(8) == 1;
		reminder.done = c.getInt(9) == 1;
		reminder.dateTime = c.getLong(10);
		reminder.weekdayRepeats = c.getString(11);
		reminder.type = c.getInt(12);
		reminder.year = c.getInt(13);
		reminder.month = c.getInt(14);
		reminder.day = c.getInt(15);
		reminder.repeatUntilType = c.getInt(16);
		reminder.repeatUntilValue = c.getLong(17);
		reminder.repeatUntilDate = c.getLong(18);
		reminder.useCustomImage = c.getInt(19) == 1;
		reminder.image = c.getBlob(20);
	}

	private static void readPreAlarm(Cursor c, PreAlarm alarm) {
		alarm.id = c.getLong(0);
		alarm.reminderId = c.getLong(1);
		alarm.offset = c.getInt(2);
		alarm.offsetPeriod = c.getInt(3);
		alarm.preAlarmTime = c.getLong(4);
		alarm.creationDate = c.getLong(5);
		alarm.counter = c.getInt(6);
	}

	/**
	 * If several pre-alarm rows share a reminderId, only the first one returned is used.
	 */
	public static PreAlarm getOrCreatePreAlarm(Context ctx, long reminderId) {
		ReminderDatabase db = new ReminderDatabase(ctx);
		SQLiteDatabase data = db.getReadableDatabase();
		PreAlarm alarm;
		Cursor c = data.query(preAlarmTable, preAlarmColumns, "reminderId=?",
				new String[] { String.valueOf(reminderId) }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			alarm = new PreAlarm();
			readPreAlarm(c, alarm);
		} else {
			// With no row yet, a pre-alarm with zero offset and zero time is stored. Its id is the
			// new row id, or -1 if the insert fails.
			alarm = new PreAlarm();
			alarm.reminderId = reminderId;
			alarm.offsetPeriod = 0;
			alarm.offset = 0;
			alarm.preAlarmTime = 0l;
			alarm.id = insertPreAlarm(ctx, alarm);
		}
		c.close();
		data.close();
		db.close();
		return alarm;
	}

}

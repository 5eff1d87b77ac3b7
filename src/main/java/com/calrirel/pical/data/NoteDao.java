/*
 * Reads and writes notes in the tblnote table of the notes database, each call opening its own
 * NoteDbHelper, running one statement and closing it again, so no connection is kept between
 * calls. CalendarEntry fields map to columns this way: entry.id is timestamp (the note's date),
 * startTime is lastEdit, description is title, title is content, and endTime is the row id used
 * for update and delete. lastEditS holds the date formatted as a Persian slash date and is what
 * the date and month lookups match.
 */
package com.calrirel.pical.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.pical.CalendarEntry;
import com.calrirel.pical.calendar.PersianCalendarUtils;

import java.util.ArrayList;

public class NoteDao {

    private static String tableName = "tblnote";

    /**
     * Inserts a new row without an id, so the primary key supplies one; returns that id, or -1
     * when SQLite rejects the insert. Null title or text are stored as empty strings, and entry is
     * changed in place to match.
     */
    public static long insertNote(Context context, CalendarEntry entry) {

        long insertedId;
        if (entry.description == null) entry.description = "";
        if (entry.title == null) entry.title = "";
        ContentValues values = new ContentValues();
        values.put("timestamp", entry.id);
        values.put("lastEdit", entry.startTime);
        values.put("title", entry.description);
        values.put("content", entry.title);
        // Despite its name, lastEditS comes from the note's date in entry.id, not from lastEdit,
        // so getNotesByDate finds the note on that day.
        values.put("lastEditS", PersianCalendarUtils.formatPersianSlashDate(entry.id));

        NoteDbHelper dbHelper = new NoteDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        insertedId = db.insert(tableName, null, values);

        dbHelper.close();
        db.close();
        return insertedId;
    }

    public static ArrayList<CalendarEntry> getAllNotes(Context context) {
        NoteDbHelper dbHelper = new NoteDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // One projection string with commas still selects six columns; lasteditS at index 4 is
        // selected but skipped, and the row id is index 5.
        String[] arg = new String[]{"timestamp,lastEdit,title,content,lasteditS,id"};
        Cursor cur = db.query(tableName, arg, null, null, null, null, "lastEdit desc");
        ArrayList<CalendarEntry> lst = new ArrayList<CalendarEntry>();
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                CalendarEntry entry = new CalendarEntry();
                entry.id = cur.getLong(0);
                entry.startTime = cur.getLong(1);
                entry.description = cur.getString(2);
                entry.title = cur.getString(3);
                entry.endTime = cur.getLong(5);
                lst.add(entry);
            }
        }
        cur.close();
        dbHelper.close();
        db.close();
        return lst;
    }
    /**
     * True when a row with this row id exists.
     */
    public static boolean hasNote(Context context, long uid) {

        boolean hasNote;
        NoteDbHelper dbHelper = new NoteDbHelper(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select id from " + tableName + " where id=?", new String[]{String.valueOf(uid)});
        hasNote = cursor.getCount() > 0;
        cursor.close();
        dbHelper.close();
        sqLiteDatabase.close();
        return hasNote;
    }

    /**
     * True when a stored note has the same date, title and text as entry, whatever its row id.
     */
    public static boolean hasNote(Context context, CalendarEntry entry) {
        NoteDbHelper dbHelper = new NoteDbHelper(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select id from " + tableName + " where timestamp=? and title=? and content=?",
                new String[]{String.valueOf(entry.id), entry.description, entry.title});
        boolean hasNote = cursor.getCount() > 0;
        cursor.close();
        dbHelper.close();
        return hasNote;
    }

    /**
     * Matches the formatted day of timeInMillis, so any time on that day finds the same notes,
     * newest edit first; here the row id is at index 4.
     */
    public static ArrayList<CalendarEntry> getNotesByDate(Context context, long timeInMillis) {
        NoteDbHelper dbHelper = new NoteDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] arg = new String[]{"timestamp,lastEdit,title,content,id"};
        Cursor cur = db.query(tableName, arg, " lasteditS==?", new String[]{PersianCalendarUtils.formatPersianSlashDate(timeInMillis)}, null, null, "lastEdit desc");
        ArrayList<CalendarEntry> lst = new ArrayList<CalendarEntry>();
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                CalendarEntry entry = new CalendarEntry();
                entry.id = cur.getLong(0);
                entry.startTime = cur.getLong(1);
                entry.description = cur.getString(2);
                entry.title = cur.getString(3);
                entry.endTime = cur.getLong(4);
                lst.add(entry);
            }
        }
        cur.close();
        dbHelper.close();
        db.close();
        return lst;
    }

    /**
     * Rewrites every column of the row whose id is entry.endTime and recomputes lastEditS, so a
     * changed date moves the note to another day; if no row has that id nothing changes.
     */
    public static void updateNote(Context context, CalendarEntry entry) {
        ContentValues values = new ContentValues();
        values.put("lastEdit", entry.startTime);
        values.put("title", entry.description);
        values.put("content", entry.title);
        values.put("timestamp", entry.id);
        values.put("lastEditS", PersianCalendarUtils.formatPersianSlashDate(entry.id));
        NoteDbHelper dbHelper = new NoteDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.update(tableName, values, "id=?", new String[]{String.valueOf(entry.endTime)});

        dbHelper.close();
        db.close();
    }

    public static ArrayList<CalendarEntry> getNotesByMonth(Context context, long timeInMillis) {
        NoteDbHelper dbHelper = new NoteDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] arg = new String[]{"timestamp,lastEdit,title,content,id"};
        String monthPattern = PersianCalendarUtils.formatPersianSlashDate(timeInMillis);
        // Replace the day part with a wildcard to match the whole month
        monthPattern = monthPattern.substring(0, monthPattern.length() - 2) + "%";
        Cursor cur = db.query(tableName, arg, " lasteditS like ?", new String[]{monthPattern}, null, null, "lastEdit desc");
        ArrayList<CalendarEntry> lst = new ArrayList<CalendarEntry>();
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                CalendarEntry entry = new CalendarEntry();
                entry.id = cur.getLong(0);
                entry.startTime = cur.getLong(1);
                entry.description = cur.getString(2);
                entry.title = cur.getString(3);
                entry.endTime = cur.getLong(4);
                lst.add(entry);
            }
        }
        cur.close();
        dbHelper.close();
        db.close();
        return lst;
    }

    /**
     * Deletes the row whose id is entry.endTime; SQLite column names ignore case, so "Id" matches
     * id.
     */
    public static void deleteNote(Context context, CalendarEntry entry) {
        NoteDbHelper dbHelper = new NoteDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(tableName, "Id=?", new String[]{String.valueOf(entry.endTime)});

        dbHelper.close();
        db.close();

    }
}

/*
 * Each call opens its own helper, runs one query or one write and closes it, so no connection is
 * held between calls. getAllZekrs builds the list from the built-in entry and the table rows.
 * getZekrById scans that list, and the writes match rows by id. The built-in entry uses id 0,
 * which an AUTOINCREMENT row never gets, because such rows start at 1.
 */
package com.calrirel.pical.zekr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrirel.pical.R;

import java.util.ArrayList;

/**
 * The user's zekrs live in zekr.db, table tblzekr. The built-in zekr (the 34/33/33 tasbih) is not
 * stored: it is always listed first and cannot be edited or deleted.
 */
public class ZekrRepository {

    /**
     * Cannot match a stored row, because AUTOINCREMENT ids start at 1.
     */
    public static final int DEFAULT_ID = 0;
    private static String tableName = "tblzekr";

    private static class ZekrDbHelper extends SQLiteOpenHelper {
        ZekrDbHelper(Context context) {
            // onUpgrade has no steps, so a higher version number leaves the table as it is.
            super(context, "zekr.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id doubles as the sort key in getAllZekrs, so rows are listed in the order they were
            // added.
            db.execSQL("CREATE TABLE IF NOT EXISTS tblzekr( id INTEGER PRIMARY KEY AUTOINCREMENT,title NTEXT,text NTEXT,targetCount INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static ZekrRecord getDefaultZekr(Context context) {
        ZekrRecord zekr = new ZekrRecord();
        zekr.id = DEFAULT_ID;
        zekr.title = context.getString(R.string.zekr_default);
        // targetCount stays 0, which counts without limit, and editable stays false.
        zekr.text = zekr.title;
        return zekr;
    }

    /**
     * An unknown id (a zekr deleted since it was saved) gives the built-in zekr.
     */
    public static Zekr getZekrById(Context context, int id) {
        // Each lookup reads the whole table. Rows only are searched, and an id of 0 falls through
        // to the built-in entry below.
        for (ZekrRecord zekr : getAllZekrs(context, true)) {
            if (zekr.id == id)
                return zekr;
        }
        // Example: a saved id of 5 whose row was deleted gives the built-in zekr.
        return getDefaultZekr(context);
    }

    /**
     * With userOnly false the built-in zekr comes first.
     */
    public static ArrayList<ZekrRecord> getAllZekrs(Context context, boolean userOnly) {
        ArrayList<ZekrRecord> list = new ArrayList<ZekrRecord>();
        if (!userOnly)
            list.add(getDefaultZekr(context));
        ZekrDbHelper helper = new ZekrDbHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cur = db.query(tableName, new String[]{"id", "title", "text", "targetCount"}, null, null, null, null, "id");
        while (cur.moveToNext()) {
            ZekrRecord zekr = new ZekrRecord();
            // The column indexes follow the order of the projection in the query above.
            zekr.id = cur.getInt(0);
            zekr.title = cur.getString(1);
            zekr.text = cur.getString(2);
            zekr.targetCount = cur.getInt(3);
            zekr.editable = true;
            list.add(zekr);
        }
        cur.close();
        helper.close();
        return list;
    }

    public static void addZekr(Context context, String title, String text, int targetCount) {
        ZekrDbHelper helper = new ZekrDbHelper(context);
        // The new row id that insert returns is not passed back, so a caller must reload the list
        // to learn it.
        helper.getWritableDatabase().insert(tableName, null, values(title, text, targetCount));
        helper.close();
    }

    public static void updateZekr(Context context, Zekr zekr) {
        ZekrDbHelper helper = new ZekrDbHelper(context);
        // Matches by id alone; for the built-in id 0 no row matches and nothing changes.
        helper.getWritableDatabase().update(tableName, values(zekr.title, zekr.text, zekr.targetCount), "id=?", new String[]{String.valueOf(zekr.id)});
        helper.close();
    }

    public static void deleteZekr(Context context, Zekr zekr) {
        ZekrDbHelper helper = new ZekrDbHelper(context);
        // Deleting the built-in zekr touches no row, so it stays listed.
        helper.getWritableDatabase().delete(tableName, "id=?", new String[]{String.valueOf(zekr.id)});
        helper.close();
    }

    /**
     * id is never put here, so insert gets a new AUTOINCREMENT id and update never changes a row's
     * id.
     */
    private static ContentValues values(String title, String text, int targetCount) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("text", text);
        values.put("targetCount", targetCount);
        return values;
    }
}

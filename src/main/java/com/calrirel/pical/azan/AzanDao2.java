/*
 * Reads and updates azan rows in the Hoshdar table of ReligionDbHelper's database, turning each
 * row into an AzanItem. Every method opens its own helper and database handle and closes them
 * before returning, so nothing is held between calls. The stored url column is only a suffix: a
 * full address is built by prefixing AppUtils.getKeyThree(), and an empty or null suffix leaves
 * item.url null. The integer installed column maps to AzanItem.downloaded, where 1 means true and
 * any other value means false, and setInstalled writes that flag back.
 */
package com.calrirel.pical.azan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calrirel.pical.AppUtils;
import com.calrirel.pical.data.ReligionDbHelper;

import java.util.ArrayList;

public class AzanDao2 {
    private static String TABLE_NAME = "Hoshdar";

    /**
     * Returns null when no row has the given id; if several rows matched, only the first one the
     * cursor yields would be used.
     */
    public static AzanItem getById(Context context, int id) {
        ReligionDbHelper dbHelper = new ReligionDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"id", "title", "url", "fileName", "installed"};
        String[] args = {String.valueOf(id)};
        // The projection order fixes the column indexes 0 to 4 that are read below.
        Cursor cursor = db.query(TABLE_NAME, projection, "id=?", args, null, null, null);
        AzanItem item = null;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = new AzanItem();
            item.id = cursor.getInt(0);
            item.title = cursor.getString(1);
            if (!TextUtils.isEmpty(cursor.getString(2)))
                item.url = AppUtils.getKeyThree() + cursor.getString(2);
            item.fileName = cursor.getString(3);
            item.downloaded = cursor.getInt(4) == 1;
        }
        cursor.close();
        dbHelper.close();
        db.close();
        return item;
    }

    public static ArrayList<AzanItem> getAll(Context context) {
        ReligionDbHelper dbHelper = new ReligionDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"id", "title", "url", "fileName", "installed"};
        // Rows come back sorted by id ascending, and an empty table gives an empty list rather
        // than null.
        Cursor cursor = db.query(TABLE_NAME, projection, null, null, null, null, "id");
        ArrayList<AzanItem> result = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                AzanItem item = new AzanItem();
                item.id = cursor.getInt(0);
                item.title = cursor.getString(1);
                if (!TextUtils.isEmpty(cursor.getString(2)))
                    item.url = AppUtils.getKeyThree() + cursor.getString(2);
                item.fileName = cursor.getString(3);
                item.downloaded = cursor.getInt(4) == 1;
                result.add(item);
            }
        }
        cursor.close();
        dbHelper.close();
        db.close();
        return result;
    }

    /**
     * Only the installed column of the row whose id equals item.id is changed; if no row has that
     * id, the update touches nothing and raises no error.
     */
    public static void setInstalled(Context context, AzanItem item) {
        ReligionDbHelper dbHelper = new ReligionDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("installed", item.downloaded ? 1 : 0 );
        db.update(TABLE_NAME, values, "id=?", new String[] { String.valueOf(item.id) });
        db.close();
        dbHelper.close();
    }
}

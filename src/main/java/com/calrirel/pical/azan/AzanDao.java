/*
 * Maps rows of the Azan table to AzanSound objects and writes the installed flag back. Every
 * method opens its own ReligionDbHelper and database and closes both before returning, so no
 * connection is kept between calls. The readers fetch the same seven columns in a fixed order. A
 * non-empty url gets the AppUtils.getKeyOne() prefix, and only an installed value of 1 counts as
 * downloaded; updateInstalled stores that flag back as 1 or 0.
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

public class AzanDao {

    /**
     * Table name used by all three queries.
     */
    private static String tableName = "Azan";

    /**
     * Returns null when no row has the given id. The column array fixes the cursor indices 0 to 6
     * read below.
     */
    public static AzanSound findById(Context context, int id) {
        AzanSound azanSound = null;
        ReligionDbHelper helper = new ReligionDbHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        String[] columns = new String[]{"id", "title", "type", "url", "installed", "time", "filename"};
        String selection = "id=?";
        String[] selectionArgs = {String.valueOf(id)};

        Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            // If several rows share the id, only the first one the cursor yields is read.
            cursor.moveToFirst();
            azanSound = new AzanSound();
            azanSound.id = cursor.getInt(0);
            azanSound.title = cursor.getString(1);
            azanSound.type = cursor.getInt(2);
            // url stays null when the url column is empty or null. Otherwise it is the
            // getKeyOne() prefix followed by the stored value.
            if(!TextUtils.isEmpty(cursor.getString(3))) {
                azanSound.url = AppUtils.getKeyOne() + cursor.getString(3);
            }
            // Any installed value other than 1, including 0 and null, maps to false.
            azanSound.downloaded = cursor.getInt(4) == 1;
            // A null time becomes an empty string here, while loadAll passes the stored value
            // through unchanged.
            azanSound.setRawTime(cursor.getString(5) == null ? "" : cursor.getString(5));
            azanSound.fileName = cursor.getString(6);
        }

        cursor.close();
        helper.close();
        db.close();

        return azanSound;
    }

    /**
     * Returns every row in the order the query yields, since no orderBy is given; an empty table
     * gives an empty list, never null.
     */
    public static ArrayList<AzanSound> loadAll(Context context) {
        ReligionDbHelper helper = new ReligionDbHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        String[] columns = new String[]{"id", "title", "type", "url", "installed", "time", "filename"};
        Cursor cursor = db.query(tableName, columns, null, null, null, null, null);
        ArrayList<AzanSound> azanSounds = new ArrayList<>();
        if (cursor.getCount() > 0) {
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (cursor.moveToNext()) {
                AzanSound azanSound = new AzanSound();
                azanSound.id = cursor.getInt(0);
                azanSound.title = cursor.getString(1);
                azanSound.type = cursor.getInt(2);
                if(!TextUtils.isEmpty(cursor.getString(3))) {
                    azanSound.url = AppUtils.getKeyOne() + cursor.getString(3);
                }
                azanSound.downloaded = cursor.getInt(4) == 1;
                azanSound.setRawTime(cursor.getString(5));
                azanSound.fileName = cursor.getString(6);
                azanSounds.add(azanSound);
            }
        }
        cursor.close();
        helper.close();
        db.close();
        return azanSounds;
    }

    /**
     * Writes only the installed column of the row matching the sound's id. If no row matches, nothing
     * changes.
     */
    public static void updateInstalled(Context context, AzanSound azanSound) {
        ReligionDbHelper helper = new ReligionDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Stores 1 or 0, the same encoding the readers turn back into the boolean.
        values.put("installed", azanSound.downloaded ? 1 : 0);
        String selection = "id=?";
        String[] selectionArgs = {String.valueOf(azanSound.id)};
        db.update(tableName, values, selection, selectionArgs);
        db.close();
        helper.close();

    }

}

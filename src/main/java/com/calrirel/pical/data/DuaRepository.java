/*
 * Reads a three-level hierarchy from the bundled database: categories, the chapters that point to
 * a category through category_Id, and the items that point to a chapter through chapter_id. A
 * caller goes from getCategories to countChapters or getChapters with a category id, then to
 * getItems with a chapter id. Each method opens and closes its own FixedDataHelper and maps
 * columns by position, so these tables must keep their column order. Text fields are trimmed only
 * when present, and the single lookup returns null on no match.
 */
package com.calrirel.pical.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calrirel.pical.AppUtils;
import com.calrirel.pical.ZekrItem;
import com.calrirel.pical.ReadingItem;
import com.calrirel.pical.Zekr;

import java.util.ArrayList;

public class DuaRepository {
    private static String categoryTable = "DuaCategory";
    private static String duaTable = "Dua";

    /**
     * count(*) always yields one row, so the result is the number of chapters with that
     * category_Id, which is 0 when there are none.
     */
    public static int countChapters(Context context, int parentId) {
        int value = 0;
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery("select count(*) from DuaChapters where category_Id=?", new String[]{String.valueOf(parentId)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        database.close();
        return value;
    }

    /**
     * Passing null columns selects every column, so the id must be column 0 and the text column 1.
     * Rows come back ordered by the orders column, and an empty table gives an empty list.
     */
    public static ArrayList<ZekrItem> getCategories(Context context) {
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();

        Cursor cursor = database.query(categoryTable, null, null, null, null, null, "orders");
        ArrayList<ZekrItem> allItems = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ZekrItem z = new ZekrItem();
                z.id = cursor.getInt(0);
                z.text = cursor.getString(1);

                // Null or empty text is kept exactly as read, and only non-empty text is trimmed.
                if (!TextUtils.isEmpty(z.text))
                    z.text = z.text.trim();
                allItems.add(z);
            }
        }
        cursor.close();
        db.close();
        database.close();
        return allItems;
    }

    /**
     * Returns the chapters of one category in database order. Column 3 holds an audio path suffix,
     * and when it is empty the audio address is left unset.
     */
    public static ArrayList<ReadingItem> getChapters(Context context, int parentId) {
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();

        Cursor cursor = database.query("DuaChapters", null, "category_Id=?", new String[]{String.valueOf(parentId)}, null, null, null);
        ArrayList<ReadingItem> allItems = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ReadingItem z = new ReadingItem();
                z.id = cursor.getInt(0);
                // Column 1 is stored as categoryId, so each chapter carries the category it was
                // read for.
                z.categoryId = cursor.getInt(1);
                z.title = cursor.getString(2);

                if (!TextUtils.isEmpty(z.title))
                    z.title = z.title.trim();

                if (!TextUtils.isEmpty(cursor.getString(3))) {
                    // The audio address is the AppUtils.getKeyTwo() prefix followed by the stored value.
                    z.audioUrl = AppUtils.getKeyTwo();
                    z.audioUrl += cursor.getString(3);
                }
                allItems.add(z);
            }
        }
        cursor.close();
        db.close();
        database.close();
        return allItems;
    }

    /**
     * Matches the chapter's own id column. Returns null when there is no such row.
     */
    public static ReadingItem getChapterById(Context context, int id) {
        ReadingItem z = null;
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();

        Cursor cursor = database.query("DuaChapters", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            z = new ReadingItem();
            z.id = cursor.getInt(0);
            z.categoryId = cursor.getInt(1);
            // Columns are mapped the same way as in getChapters, so the two methods must change
            // together if the table layout changes.
            z.title = cursor.getString(2);

            if (!TextUtils.isEmpty(z.title))
                z.title = z.title.trim();

            if (!TextUtils.isEmpty(cursor.getString(3))) {
                z.audioUrl = AppUtils.getKeyTwo();
                z.audioUrl += cursor.getString(3);
            }
        }
        cursor.close();
        db.close();
        database.close();
        return z;
    }

    /**
     * parentId is a chapter id matched against chapter_id, and items come back sorted by orders.
     * Columns are read by position: number, chapter, raw text, translation, then start time.
     */
    public static ArrayList<Zekr> getItems(Context context, int parentId) {
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();

        Cursor cursor = database.query("DuaItems", null, "chapter_id=?", new String[]{String.valueOf(parentId)}, null, null, "orders");
        ArrayList<Zekr> allItems = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Zekr z = new Zekr();
                z.number = cursor.getInt(0);
                z.chapter = cursor.getInt(1);
                // The stored text goes to setRawText unmodified; only the translation is trimmed
                // further down.
                z.setRawText(cursor.getString(2));
                z.translation = cursor.getString(3);

                // Time is stored as "minutes:seconds"; convert it to milliseconds
                String time = cursor.getString(4);
                // Example: "2:05" gives (5 + 2 * 60) * 1000 = 125000. Without a colon, startMillis
                // is left as it was, and a non-numeric part throws NumberFormatException.
                if (!TextUtils.isEmpty(time) && time.length() > 0) {
                    int pos = time.indexOf(":");
                    if (pos != -1) {
                        int m = Integer.parseInt(time.substring(0, pos));
                        z.startMillis = (Integer.parseInt(time.substring(pos + 1, time.length())) + m * 60) * 1000;
                    }
                }
                // Trimming happens after the time column is parsed, and null or empty translations
                // are left as read.
                if (!TextUtils.isEmpty(z.translation))
                    z.translation = z.translation.trim();
                allItems.add(z);
            }
        }
        cursor.close();
        db.close();
        database.close();
        return allItems;
    }
}

/*
 * Loads the Hoshdar table, ordered by id, into AzanItem objects. It follows the same
 * read-and-close pattern as AzanLoader, but urls are prefixed with AppUtils.getKeyThree().
 */
package com.calrirel.pical.publicevents;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calrirel.pical.AppUtils;
import com.calrirel.pical.azan.AzanItem;

import java.util.ArrayList;

public class WarningLoader {
    private static String tableName = "Hoshdar";

    public static ArrayList<AzanItem> getWarnings(Context context) {
        PublicEventsDbHelper h = new PublicEventsDbHelper(context);
        SQLiteDatabase db = h.getReadableDatabase();
        // Sorting by id keeps the list order stable, and the projected columns fix the indexes 0
        // to 4 used below.
        Cursor c = db.query(tableName, new String[]{"id", "title", "url", "fileName", "installed"}, null, null, null, null, "id");
        ArrayList<AzanItem> list = new ArrayList<>();
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                AzanItem item = new AzanItem();
                item.id = c.getInt(0);
                item.title = c.getString(1);
                if (!TextUtils.isEmpty(c.getString(2))) {
                    item.url = AppUtils.getKeyThree() + c.getString(2);
                }
                item.fileName = c.getString(3);
                // Only an installed value of 1 marks the item downloaded; here that column comes
                // last, unlike in the Azan query.
                item.downloaded = c.getInt(4) == 1;
                list.add(item);
            }
        }
        c.close();
        h.close();
        db.close();
        return list;
    }
}

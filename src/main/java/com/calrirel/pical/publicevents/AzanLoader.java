/*
 * Reads every row of the Azan table from the bundled public events database into AzanSound
 * objects. Non-empty relative urls get the AppUtils.getKeyOne() prefix. The cursor, helper and
 * database are closed before the list is returned, and an empty table gives an empty list.
 */
package com.calrirel.pical.publicevents;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calrirel.pical.AppUtils;
import com.calrirel.pical.azan.AzanSound;

import java.util.ArrayList;

public class AzanLoader {
    private static String tableName = "Azan";

    public static ArrayList<AzanSound> getAzans(Context context) {
        PublicEventsDbHelper h = new PublicEventsDbHelper(context);
        SQLiteDatabase db = h.getReadableDatabase();
        // The order of this column array fixes the indexes 0 to 6 read below.
        Cursor c = db.query(tableName, new String[]{"id", "title", "type", "url", "installed", "time", "filename"}, null, null, null, null, null);
        ArrayList<AzanSound> list = new ArrayList<>();
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                AzanSound item = new AzanSound();
                item.id = c.getInt(0);
                item.title = c.getString(1);
                item.type = c.getInt(2);
                if (!TextUtils.isEmpty(c.getString(3))) {
                    // The stored url is relative and gets the getKeyOne() prefix; an empty url
                    // leaves url unset.
                    item.url = AppUtils.getKeyOne() + c.getString(3);
                }
                // The installed column is an integer flag, and only the value 1 counts as
                // downloaded.
                item.downloaded = c.getInt(4) == 1;
                // The time column is handed over as raw text through setRawTime.
                item.setRawTime(c.getString(5));
                item.fileName = c.getString(6);
                list.add(item);
            }
        }
        c.close();
        h.close();
        db.close();
        return list;
    }
}

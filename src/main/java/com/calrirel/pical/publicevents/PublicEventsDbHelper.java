/*
 * Opens the asset-packaged SQLite database publicEvents.db at version 1 with the default cursor
 * factory.
 */
package com.calrirel.pical.publicevents;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class PublicEventsDbHelper extends SQLiteAssetHelper {
    public PublicEventsDbHelper(Context context) {
        super(context, "publicEvents.db", null, 1);
    }
}

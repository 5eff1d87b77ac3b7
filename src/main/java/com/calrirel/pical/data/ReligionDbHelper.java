/*
 * Opens religion.db, which SQLiteAssetHelper copies from the app's assets, at version 1.
 */
package com.calrirel.pical.data;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class ReligionDbHelper extends SQLiteAssetHelper {
    public ReligionDbHelper(Context context) {
        super(context, "religion.db", null, 1);
    }
}

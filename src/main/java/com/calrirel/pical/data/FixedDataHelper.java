/*
 * Opens the bundled asset database fixeddata.db, version 1, through SQLiteAssetHelper for the
 * repositories.
 */
package com.calrirel.pical.data;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class FixedDataHelper extends SQLiteAssetHelper {
    public FixedDataHelper(Context context) {
        super(context, "fixeddata.db", null, 1);
    }
}

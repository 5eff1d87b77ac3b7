package com.calrirel.pical.data;

import android.content.Context;

import com.calrirel.sqlite.DatabaseHelper;

/**
 * Helper for the bundled religion.db database, schema version 1.
 */
public class ReligionDbHelper extends DatabaseHelper {
    public ReligionDbHelper(Context context) {
        super(context, "religion.db", null, 1);
    }
}

package com.calrirel.pical.data;

import android.content.Context;

import com.calrirel.sqlite.DatabaseHelper;

/**
 * Opens "fixeddata.db" at schema version 1. Every repository call creates its own instance.
 */
public class FixedDataHelper extends DatabaseHelper {
    public FixedDataHelper(Context context) {
        super(context, "fixeddata.db", null, 1);
    }
}

package com.calrirel.pical.publicevents;

import android.content.Context;

import com.calrirel.sqlite.DatabaseHelper;

/**
 * Shared by AzanLoader and WarningLoader, which read the Azan and Hoshdar tables from
 * publicEvents.db.
 */
public class PublicEventsDbHelper extends DatabaseHelper {
    public PublicEventsDbHelper(Context context) {
        super(context, "publicEvents.db", null, 1);
    }
}

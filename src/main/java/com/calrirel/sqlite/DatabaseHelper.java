package com.calrirel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens a database shipped as assets/databases/NAME, copied into the app's database folder on
 * first use.
 */
public class DatabaseHelper extends SQLiteAssetHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}

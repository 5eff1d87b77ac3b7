/*
 * Opens a version-1 SQLite database holding one history table with an index on its phone column,
 * creating both the first time the file is made.
 */
package com.calrirel.pical.charge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChargeDatabaseHelper extends SQLiteOpenHelper {

    public static String databaseName = "chargedb.db";

    public ChargeDatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tblhistory( id INTEGER PRIMARY KEY,phone NTEXT,name NTEXT)");

        // onCreate runs only when the database file does not yet exist, so this index is built
        // once.
        sqLiteDatabase.execSQL("CREATE INDEX [idxphone] ON [tblhistory] ([phone]);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

}

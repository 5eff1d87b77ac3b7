/*
 * Opens the "reminder.db" SQLite file for the reminder classes and defines its schema at version
 * 3. A fresh install runs onCreate, which builds the full reminder table and the pre-alarm table.
 * An older database instead runs onUpgrade, which adds the missing columns step by step.
 */
package com.calrirel.pical.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReminderDatabase extends SQLiteOpenHelper {
    private static String DB_NAME = "reminder.db";

    public ReminderDatabase(Context context) {
        // Version 3 is the current schema, and raising this number makes SQLiteOpenHelper call
        // onUpgrade on existing databases.
        super(context, DB_NAME, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The column types follow SQLite affinity rules: NTEXT gets TEXT affinity, and "long" gets
        // NUMERIC affinity, not INTEGER.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tblreminder( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "date_time INTEGER," +
                "title NTEXT," +
                "description NTEXT," +
                "repeat_type INTEGER," +
                "disable INTEGER," +
                "contactid INTEGER," +
                "contactName NTEXT," +
                "done INTEGER," +
                "counter INTEGER," +
                "last_date_time INTEGER," +
                "weekday_repeats NTEXT," +
                "reminder_day INTEGER," +
                "reminder_month INTEGER," +
                "reminder_year INTEGER," +
                "reminder_type INTEGER," +
                "RepeatUntilType INTEGER," +
                "RepeatUntilValue long," +
                "RepeatUntilDate long, " +
                "usecustomimage INTEGER," +
                "contactimage BLOB)");

        // A fresh database needs the pre-alarm table too, because onUpgrade never runs for it.
        createPreAlarmTable(sqLiteDatabase);
    }

    private void createPreAlarmTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table if not exists tblprealarms(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "reminderId INTEGER," +
                "prevalue INTEGER," +
                "pretype INTEGER," +
                "alarmtime long," +
                "creationDate long," +
                "counter integer," +
                "done INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version 1 database first gets the repeat-until columns with default 0. It then falls
        // through to the version 3 block below, so it ends with every column.
        if (oldVersion == 1) {
            sqLiteDatabase.execSQL("ALTER TABLE tblreminder ADD COLUMN RepeatUntilType INTEGER DEFAULT 0");
            sqLiteDatabase.execSQL("ALTER TABLE tblreminder ADD COLUMN RepeatUntilValue long DEFAULT 0");
            sqLiteDatabase.execSQL("ALTER TABLE tblreminder ADD COLUMN RepeatUntilDate long DEFAULT 0");
        }
        // This block depends on newVersion, not oldVersion, so it runs for any upgrade to 3. A
        // version 2 database gets only this block.
        if (newVersion == 3) {
            sqLiteDatabase.execSQL("ALTER TABLE tblreminder ADD COLUMN usecustomimage int DEFAULT 0");
            sqLiteDatabase.execSQL("ALTER TABLE tblreminder ADD COLUMN contactimage BLOB");

            // The IF NOT EXISTS in createPreAlarmTable means this call does nothing if the table
            // is already there.
            createPreAlarmTable(sqLiteDatabase);
        }

    }
}

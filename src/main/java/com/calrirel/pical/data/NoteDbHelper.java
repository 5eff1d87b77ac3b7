/*
 * Opens or creates notes.db at schema version 1 for NoteDao, creating the notes table on first
 * use.
 */
package com.calrirel.pical.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoteDbHelper extends SQLiteOpenHelper {
    public static String databaseName = "notes.db";

    public NoteDbHelper(Context context) {
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY makes id the rowid, so inserts without it get a new id; the index
        // speeds the day and month lookups on lastEditS.
        String notesCreateQuery = "CREATE TABLE IF NOT EXISTS tblnote( id INTEGER PRIMARY KEY,timestamp LONG,lastEdit long,title NTEXT,content NTEXT,lastEditS NTEXT)";
        db.execSQL(notesCreateQuery);
        String indexCreateQuery="CREATE INDEX [idxlasteditS] ON [tblnote] ([lasteditS]);";
        db.execSQL(indexCreateQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

/*
 * Moves notes between the note database and backup files in a folder on external storage. Export
 * reads every note through NoteDao into the tblnotebk table of a temporary private database,
 * copies that database file into the backup folder and deletes it; import opens a chosen backup
 * file directly and passes its rows back through NoteDao. Each direction does its database work in
 * an AsyncTask that holds a progress dialog from onPreExecute to onPostExecute. Both sides must
 * agree on the field mapping: column id holds endTime, timestamp holds entry.id, lastEdit holds
 * startTime, title holds description and content holds title.
 */
package com.calrirel.pical.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.CalendarEntry;
import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.FileUtils;
import com.calrirel.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class NoteBackup {
    /**
     * With notesFolderName, names the backup folder under the external storage root; the export
     * message shows the same names.
     */
    private static String appFolderName = "MatinCalendar";
    private static String notesFolderName = "Notes";
    /**
     * Suffix of each exported file name.
     */
    public static String backupExtension = ".mtnbak";

    /**
     * Restores in the background and returns at once. When the restore ends, a toast tells how
     * many backup rows are stored, and onRestored runs on the main thread if that is above 0.
     */
    public static void importDatabase(final Context context, final String path, final Runnable onRestored) {
            // onPreExecute runs inside execute() on the calling thread, onPostExecute on the main
            // thread once the restore ends.
            new AsyncTask<Void, Void, Integer>() {
                android.support.v7.app.AlertDialog dialog = null;
                // Rows counted as restored; onPostExecute reads this field, not its argument,
                // which holds the same value.
                int count = 0;

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    if (dialog != null) dialog.dismiss();
                    ToastUtils.showLongToast(context, String.valueOf(count) + " یادداشت بازیابی شد!");
                    if (count > 0)
                        onRestored.run();


                }

                @Override
                protected Integer doInBackground(Void... params) {
                    SQLiteDatabase dbx = null;
                    Cursor c = null;
                    try {
                        // Opens the backup file itself, so a file that is not a SQLite database or
                        // lacks tblnotebk fails at the open or the query and nothing is restored.
                        dbx = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                        c = dbx.query("tblnotebk", new String[]{"id", "title", "content", "timestamp", "lastEdit"}, null, null, null, null, null);

                        // Row ids are reused on a device and differ between devices, so a backup
                        // row is never written over a stored note: one already stored with the same
                        // date, title and text is skipped, the others are inserted, and insertNote
                        // does not write the id column, so they receive a new id.
                        while (c.moveToNext()) {
                            // Columns are read by their place in the projection above, 0 id, 1
                            // title, 2 content, 3 timestamp, 4 lastEdit, hence index 4 goes to
                            // startTime and 3 to entry.id.
                            CalendarEntry entry = new CalendarEntry();
                            entry.endTime = c.getLong(0);
                            entry.description = c.getString(1);
                            entry.title = c.getString(2);
                            entry.startTime = c.getLong(4);
                            entry.id = c.getLong(3);
                            // Only rows stored, already or now, are counted, so a failed write or
                            // a failure partway through is not reported as restored.
                            if (NoteDao.hasNote(context, entry) || NoteDao.insertNote(context, entry) != -1)
                                count++;
                        }
                    } catch (Exception e) {
                        // Any failure ends the loop; rows stored before it stay stored and
                        // counted, and the toast still reports them.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    } finally {
                        if (c != null) c.close();
                        if (dbx != null) dbx.close();
                    }

                    return count;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = DialogHelper.createProgressDialog(context);
                }
            }.execute();
    }
    /**
     * Builds the path from the external storage root, appFolderName and notesFolderName; it
     * creates no folder.
     */
    public static String getBackupDir(){
        return Environment.getExternalStorageDirectory().getPath()
                + File.separator + appFolderName + File.separator
                + notesFolderName;
    }
    public static void exportBackup(final Context context ){
        File backupFile;
        String directory_path;
        String backupFileName="";
        // MEDIA_MOUNTED means storage that can be written; in any other state only the toast in
        // the else branch runs.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            directory_path = getBackupDir();
            // Name is the current Persian date with '-' separators, an underscore, the 24-hour
            // time with each ':' made '-', then backupExtension; a time of 14:30 becomes 14-30
            // before .mtnbak.
            backupFileName = PersianCalendarUtils.formatDateWithSeparator(PersianCalendarUtils.currentTimeMillis(), "-") + "_" + PersianCalendarUtils.formatTime24h(PersianCalendarUtils.currentTimeMillis()).replace(":", "-") + backupExtension;
            backupFile = new File(directory_path + File.separator + backupFileName);
            // Creates the backup folder and any missing parent before the copy writes into it.
            if (!backupFile.getParentFile().exists())
                backupFile.getParentFile().mkdirs();

            // Temporary database that is copied to the backup file and then deleted
            final String dbName = String.valueOf(PersianCalendarUtils.currentTimeMillis());
            final String fileName = backupFileName;

            new AsyncTask<Void, Void, Void>() {
                android.support.v7.app.AlertDialog dialog = null;
                // Set only once the copy returns, and read in onPostExecute to pick the error
                // toast or the path message.
                boolean saved = false;

                @Override
                protected Void doInBackground(Void... params) {
                    try {


                        ArrayList<CalendarEntry> lst = NoteDao
                                .getAllNotes(context);

                        // The temporary database is created in the app's private database folder,
                        // named by the current time in milliseconds.
                        SQLiteDatabase db = context.openOrCreateDatabase(
                                dbName, Context.MODE_PRIVATE,
                                null);
                        // Same columns as tblnote but without lastEditS, which insertNote
                        // recomputes from timestamp on restore, and with id as a plain column
                        // rather than a primary key.
                        db.execSQL("CREATE TABLE  tblnotebk( id INTEGER,timestamp long,title NTEXT,content NTEXT,lastEdit long)");
                        for (CalendarEntry entry : lst) {
                            ContentValues values = new ContentValues();
                            // This mapping must stay the reverse of the reads in importDatabase,
                            // or restored notes come back with fields swapped.
                            values.put("id", entry.endTime);
                            values.put("timestamp", entry.id);
                            values.put("lastEdit", entry.startTime);
                            values.put("title", entry.description);
                            values.put("content", entry.title);

                            db.insert("tblnotebk", null, values);
                        }
                        // Closed before copying so all its writes are in the file that is copied.
                        db.close();
                        FileUtils.copyFile(
                                new File(db.getPath()),
                                backupFile);
                        saved = true;

                        // The temporary database is removed only after the copy succeeded.
                        context.deleteDatabase(dbName);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (dialog != null) dialog.dismiss();
                    // The file is named only when the copy to it ended without an exception.
                    if (!saved) {
                        ToastUtils.showLongToast(context, "پشتیبان‌گیری با خطا مواجه شد");
                        return;
                    }
                    // The path shown is relative to the external storage root and uses the same
                    // folder names and file name as the export.
                    DialogHelper.showMessageWithButton(
                            context,

                            "فایل پشتیبان در حافظه داخلی گوشی،"
                                    + "در مسیر" + "\n" + appFolderName
                                    + File.separator + notesFolderName
                                    + File.separator + fileName + "\n"
                                    + "ذخیره شد.",
                            context.getString(R.string.ok));
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = DialogHelper.createProgressDialog(context);
                }
            }.execute();


        } else {
            ToastUtils
                    .showToast(
                            context,

                            "امکان ذخیره در گوشی شما وجود ندارد."
                                    + "حافظه داخلی گوشی در دسترس نیست");


        }

    }
}

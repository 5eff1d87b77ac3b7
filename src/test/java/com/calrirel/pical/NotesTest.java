/*
 * Drives the notes feature end to end: the editor saving into NoteDao, the manager listing and
 * searching, backup and restore through confirmation dialogs and AsyncTask, and a text share
 * intent. The @Before step mounts external storage, grants the storage permissions and runs every
 * AsyncTask on the calling thread. The restore test replaces that executor so it can hold the
 * restore back. The helpers write notes straight through NoteDao on one fixed day, open the
 * manager, and read the row titles from a laid-out RecyclerView.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.calrirel.pical.data.NoteBackup;
import com.calrirel.pical.data.NoteDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The fixed time used as the day of every note; the month argument 2 is the third month, as
     * GregorianCalendar months start at 0.
     */
    private final long day = new GregorianCalendar(2024, 2, 25, 9, 30).getTimeInMillis();

    @Before
    public void storage() {
        // Mounted storage and granted read and write permissions let the backup and restore code
        // go past its storage checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Backup and restore run their AsyncTask work at once, on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @Test
    public void aNoteSavedForADayIsFoundForThatDayAndListed() {
        ActivityNote editor = Robolectric.buildActivity(ActivityNote.class, new Intent().putExtra("date", day)).setup().get();
        ((EditText) editor.findViewById(R.id.txtTitle)).setText("خرید");
        ((EditText) editor.findViewById(R.id.txtContent)).setText("نان و شیر بخر");
        // Saving finishes the editor, which the first assertion checks.
        editor.findViewById(R.id.btnAdd).performClick();

        assertTrue(editor.isFinishing());
        ArrayList<CalendarEntry> found = NoteDao.getNotesByDate(context, day);
        assertEquals(1, found.size());
        // The content typed is what NoteDao returns in title, while the list row's txtTitle shows
        // the typed title; save() below stores its fields the same way.
        assertEquals("نان و شیر بخر", found.get(0).title);
        // 86400000 ms is one day, so a lookup one day later must find nothing.
        assertEquals(0, NoteDao.getNotesByDate(context, day + 86400000L).size());
        assertEquals(list("خرید"), titles(manager()));
    }

    @Test
    public void searchFindsANoteByAWordOfItsText() {
        save("خرید", "نان و شیر بخر");
        save("کلاس", "ساعت پنج کلاس زبان");
        ActivityNoteManager manager = manager();
        MenuItem search = ((Toolbar) manager.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The search view is expanded before the query is set; with submit false the query is only
        // typed, so the list must filter on the text alone.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("زبان", false);
        assertEquals(list("کلاس"), titles(manager));
    }

    @Test
    public void aRestoredBackupBringsBackEveryNoteAndKeepsANoteAddedSince() {
        save("یک", "اول");
        save("دو", "دوم");
        ActivityNoteManager manager = manager();
        shadowOf(manager).clickMenuItem(R.id.btnBackup);
        // Confirms the backup; with the inline executor it runs during this click, and idling
        // delivers the work it posts back.
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        // Every note is deleted and a new one added, so the restore has to bring back the two
        // backed-up notes and also keep the third.
        for (CalendarEntry note : NoteDao.getAllNotes(context)) NoteDao.deleteNote(context, note);
        save("سه", "سوم");

        shadowOf(manager).clickMenuItem(R.id.btnRestore);
        // The restore runs when the test runs it (or after 3 s): the click returns before it, with
        // the progress dialog on screen.
        final Runnable[] restore = new Runnable[1];
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable command) {
                // The command is kept so the test can run the restore itself; the thread that runs
                // it after 3 s stops the test from waiting forever.
                restore[0] = command;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                        }
                        command.run();
                    }
                }.start();
            }
        });
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        // While the restore is held, the progress dialog is up and only the note added after the
        // backup exists.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, NoteDao.getAllNotes(context).size());
        restore[0].run();
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted before comparing, so only the set of titles is checked and not their order in the
        // list.
        assertEquals(list("دو", "سه", "یک"), sorted(titles(manager)));
    }

    @Test
    public void aBackupThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        save("یک", "اول");
        // A file stands where the backup folder goes, so the backup file cannot be written.
        new File(NoteBackup.getBackupDir()).getParentFile().mkdirs();
        new File(NoteBackup.getBackupDir()).createNewFile();
        ActivityNoteManager manager = manager();
        shadowOf(manager).clickMenuItem(R.id.btnBackup);
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed write must close the progress dialog and show the error toast, not a success
        // message.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("پشتیبان‌گیری با خطا مواجه شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedTextOpensANoteWithThatText() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "متن رسیده");
        // Resolving the share intent shows the manifest routes plain-text sends to
        // ActivityNoteSingle.
        String target = context.getPackageManager().resolveActivity(share, 0).activityInfo.name;
        assertEquals(ActivityNoteSingle.class.getName(), target);
        // The single-note activity is held as an ActivityNote, so it is a subclass of it and
        // shares its content field.
        ActivityNote note = Robolectric.buildActivity(ActivityNoteSingle.class, share).setup().get();
        assertEquals("متن رسیده", ((EditText) note.findViewById(R.id.txtContent)).getText().toString());
    }

    /**
     * Writes a note straight through NoteDao, skipping the editor: the id is the fixed day, so
     * every note belongs to that day, and startTime is now.
     */
    private void save(String title, String body) {
        CalendarEntry note = new CalendarEntry();
        note.id = day;
        note.startTime = System.currentTimeMillis();
        note.description = title;
        // The text given as title goes into description and the body into title, the same split
        // the editor produces above.
        note.title = body;
        NoteDao.insertNote(context, note);
    }

    /**
     * Idling after setup runs posted loading, so the list shows the stored notes before it is
     * read.
     */
    private ActivityNoteManager manager() {
        ActivityNoteManager manager = Robolectric.buildActivity(ActivityNoteManager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    /**
     * Presses a button on the most recent dialog, which must be an AlertDialog or the cast throws.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private static List<String> titles(ActivityNoteManager manager) {
        RecyclerView notes = manager.findViewById(R.id.lstNotes);
        // Rows exist only after measure and layout; a 1080 by 1920 layout leaves room for every
        // note these tests create.
        notes.measure(0, 0);
        notes.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < notes.getChildCount(); i++)
            titles.add(((TextView) notes.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        return titles;
    }

    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }

    /**
     * Sorts in place and returns the same list; titles() returns an ArrayList, so it can be
     * sorted.
     */
    private static List<String> sorted(List<String> items) {
        Collections.sort(items);
        return items;
    }
}

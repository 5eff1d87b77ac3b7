package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final long day = new GregorianCalendar(2024, 2, 25, 9, 30).getTimeInMillis();

    @Before
    public void storage() {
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
        editor.findViewById(R.id.btnAdd).performClick();

        assertTrue(editor.isFinishing());
        ArrayList<CalendarEntry> found = NoteDao.getNotesByDate(context, day);
        assertEquals(1, found.size());
        assertEquals("نان و شیر بخر", found.get(0).title);
        assertEquals(0, NoteDao.getNotesByDate(context, day + 86400000L).size());
    }

    @Test
    public void sharedTextOpensANoteWithThatText() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "متن رسیده");
        String target = context.getPackageManager().resolveActivity(share, 0).activityInfo.name;
        assertEquals(ActivityNoteSingle.class.getName(), target);
        ActivityNote note = Robolectric.buildActivity(ActivityNoteSingle.class, share).setup().get();
        assertEquals("متن رسیده", ((EditText) note.findViewById(R.id.txtContent)).getText().toString());
    }

}

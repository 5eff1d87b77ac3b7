/*
 * Robolectric tests of ActivityDuas, which lists categories, then chapters, then a chapter's lines
 * from the FixedDataHelper database and plays the chapter's audio. open builds a fresh activity in
 * which every MediaPlayer source reports 72 s. click selects a row of the ListFragment in
 * R.id.list_container, and row and rowText read rows of the lines list R.id.lstDua. Audio files
 * are looked up as "<id>.mp3" in AppUtils.getDuaDirectory. A missing file is fetched by
 * DownloaderService from TestServer and counted in the encoded PREF_R2 preference.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.calrirel.pical.data.FixedDataHelper;
import com.calrirel.pical.downloader.DownloaderService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import localserver.LocalServer;
import localserver.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ActivityDuasTest {

    private ActivityController<ActivityDuas> controller;
    private ActivityDuas duas;

    @Before
    public void open() {
        // Every audio file plays as 72 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public MediaInfo get(DataSource source) {
                // MediaInfo(72000, 0) is a 72,000 ms duration and 0 ms of preparation delay.
                return new MediaInfo(72000, 0);
            }
        });
        // The controller is kept so a test can recreate the activity.
        controller = Robolectric.buildActivity(ActivityDuas.class).setup();
        duas = controller.get();
    }

    /** Clicks row pos of the list on screen. */
    private void click(int pos) {
        ListView list = ((ListFragment) duas.getSupportFragmentManager().findFragmentById(R.id.list_container)).getListView();
        // The adapter's own row view, position and id are passed, as a real tap would; idling
        // afterwards runs the fragment transactions the click starts.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int pos) {
        ListView list = duas.findViewById(R.id.lstDua);
        // Each call builds a new row view with a null convertView, so the checked state read comes
        // from the adapter's binding.
        return list.getAdapter().getView(pos, null, list);
    }

    private String rowText(int pos, int id) {
        return ((TextView) row(pos).findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryWithOneChapterOpensThatChaptersLinesWithTranslationsAndAnUnreadableFileDoesNotPlay() throws Exception {
        // Row 1 is a category with a single chapter, so the click opens that chapter's lines at
        // once, under the chapter's title.
        click(1);
        assertEquals("آیة الکرسی", duas.getTitle().toString());
        assertTrue(rowText(0, R.id.txtContent).startsWith("الله لا إله إلا هو الحي القيوم"));
        assertTrue(rowText(0, R.id.txtTranslate).startsWith("خداست که معبودی جز او نیست"));

        // An unreadable audio file leaves the play button in place and plays nothing.
        File audio = new File(AppUtils.getDuaDirectory(duas) + "3.mp3");
        // mkdirs creates the audio directory in the test sandbox. The empty file makes the
        // activity treat the audio as present.
        audio.getParentFile().mkdirs();
        audio.createNewFile();
        // addException makes the shadow MediaPlayer throw this IOException when it is given this
        // file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(duas, Uri.parse(audio.getPath())), new IOException("unreadable"));
        duas.findViewById(R.id.btnPlay).performClick();
        // After the failed start the play button is still visible and the player toolbar stays
        // invisible.
        assertEquals(View.VISIBLE, duas.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.INVISIBLE, duas.findViewById(R.id.fabtoolbar).getVisibility());
    }

    @Test
    public void aTurnedScreenShowsOneListAndACategoryWithoutChaptersOpensEmpty() {
        // A fourth category with no chapters is written straight into the DuaCategory table; the
        // database is closed before the recreate.
        ContentValues category = new ContentValues();
        category.put("id", 4);
        category.put("title", "مناجات");
        category.put("orders", 4);
        SQLiteDatabase db = new FixedDataHelper(duas).getWritableDatabase();
        db.insert("DuaCategory", null, category);
        db.close();
        // Turning the device recreates the screen: one category list, read again, with the new one.
        duas = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) duas.findViewById(R.id.list_container)).getChildCount());

        // With orders 4 the new category comes fourth, at position 3.
        click(3);
        assertEquals("مناجات", duas.getTitle().toString());
        // A category without chapters gives an adapter with no rows.
        assertEquals(0, ((ListFragment) duas.getSupportFragmentManager().findFragmentById(R.id.list_container)).getListAdapter().getCount());
    }

    @Test
    public void playingAPresentFileHighlightsTheLineWhoseStartHasPassed() throws Exception {
        // The category at 0 has two chapters; the second click opens the first of them, whose
        // audio is 1.mp3.
        click(0);
        assertEquals(2, ((ListFragment) duas.getSupportFragmentManager().findFragmentById(R.id.list_container)).getListAdapter().getCount());
        click(0);
        File audio = new File(AppUtils.getDuaDirectory(duas) + "1.mp3");
        audio.getParentFile().mkdirs();
        audio.createNewFile();

        duas.findViewById(R.id.btnPlay).performClick();
        // The clock moves 9 s into the 72 s track, past the start of the second line but not that
        // of the third, as the assertions below show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // The player's progress ticks come every 500 ms: two of them pass.
        Thread.sleep(1200);
        // This idle runs what the progress ticks posted during the real sleep.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the row of the latest line whose start has passed is checked.
        assertFalse(((Checkable) row(0)).isChecked());
        assertTrue(((Checkable) row(1)).isChecked());
        assertFalse(((Checkable) row(2)).isChecked());
    }

    @Test
    public void anAbsentFileIsDownloadedUntilThreeThenThePurchasePromptShows() throws Exception {
        // The counter starts at 2, so this one download brings it to 3.
        AppPrefs.setEncodedIntPref(duas, AppPrefs.PREF_R2, 2);
        HttpServer server = TestServer.start();
        try {
            click(1);
            // 3.mp3 is absent, so play asks about downloading it, and the next line confirms with
            // the positive button.
            duas.findViewById(R.id.btnPlay).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the service start be recorded before the started services are read.
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric only records started services, so the test finds the DownloaderService
            // intent and runs the service itself with startCommand.
            Intent download = null;
            for (Intent started : shadowOf(duas.getApplication()).getAllStartedServices())
                if (started.getComponent().getClassName().equals(DownloaderService.class.getName()))
                    download = started;
            // startCommand(0, 1) delivers the intent with no flags and start id 1.
            Robolectric.buildService(DownloaderService.class, download).create().startCommand(0, 1);
            File audio = new File(AppUtils.getDuaDirectory(duas) + "3.mp3");
            // Polls up to 200 × 25 ms, about 5 s, idling the main looper until the downloaded file
            // exists.
            for (int i = 0; i < 200 && !audio.exists(); i++, Thread.sleep(25))
                shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop(0);
        }
        // Equal lengths show that the whole served file was written.
        assertEquals(new File(LocalServer.files, "dua/ayatolkorsi.mp3").length(), new File(AppUtils.getDuaDirectory(duas) + "3.mp3").length());
        // The download raised the counter from 2 to 3.
        assertEquals(3, AppPrefs.getEncodedIntPref(duas, AppPrefs.PREF_R2, 0));

        // Back goes to the category list; category 2's audio is absent too, and with the counter
        // at 3 play now shows the prompt checked below.
        duas.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(2);
        duas.findViewById(R.id.btnPlay).performClick();
        String prompt = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The prompt text is the failure message, so a failed run prints what the dialog said.
        assertTrue(prompt, prompt.contains("صوت دعا دانلود می‌شود"));
    }
}

/*
 * Opens the help screen for the note category and checks three things: it lists just the note
 * entries, tapping an entry shows that entry's text, and the picture-help button hands the
 * category's page address to ActivityWeb.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelpTest {

    @Test
    public void helpForNotesListsOnlyNoteEntriesAndAnEntryShowsItsText() {
        // Turning the device recreates the screen with its one list.
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, new Intent().putExtra("cat", "note")).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the container holds a single list, so the recreated screen did not add a
        // second list beside the first.
        assertEquals(1, ((ViewGroup) help.findViewById(R.id.list_container)).getChildCount());
        RecyclerView list = help.findViewById(R.id.lstItems);
        // The note category has exactly two entries, in this order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("نوشتن یادداشت", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("پشتیبان یادداشت‌ها", ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());

        // Clicking a row shows its text in txtContent on the same screen; the idle lets the
        // click's posted work run.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) help.findViewById(R.id.txtContent)).getText().toString();
        assertTrue(text, text.startsWith("در صفحه یادداشت‌ها دکمه افزودن را بزنید"));

        help.findViewById(R.id.btnPictureHelp).performClick();
        Intent web = shadowOf(help).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        // The address follows the cat extra, so cat=note gives note.html under the help path.
        assertEquals("http://127.0.0.1:8765/files/help/note.html", web.getStringExtra("url"));
    }
}

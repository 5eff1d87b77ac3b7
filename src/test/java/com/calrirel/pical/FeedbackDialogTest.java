/*
 * Opens the about screen, checks its version label, and sends feedback through its dialog to the
 * local server that ChargeTest's helpers start once for the whole class. An empty description only
 * gives a toast. A filled one closes the dialog and appends the name and text to feedback.txt in
 * the server's files folder.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calrirel.pical.charge.ChargeTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

    /**
     * Runs once before all tests; the matching stop runs once after them.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ChargeTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ChargeTest.stopServer();
    }

    @Test
    public void anEmptyDescriptionIsRefusedAndAFilledOneReachesTheServer() throws Exception {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertEquals("نسخه ۲.۱.۲", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        about.findViewById(R.id.txtFeedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag "DialogChat" in the platform fragment manager, not the
        // support one.
        DialogFragment dialog = (DialogFragment) about.getFragmentManager().findFragmentByTag("DialogChat");

        dialog.getView().findViewById(R.id.btnOK).performClick();
        assertEquals("لطفا قسمت شرح را پر کنید", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.getView().findViewById(R.id.txtName)).setText("علی");
        ((EditText) dialog.getView().findViewById(R.id.txtDesc)).setText("برنامه خوبی است");
        dialog.getView().findViewById(R.id.btnOK).performClick();
        // Waits up to 200 × 20 ms (about 4 seconds) for the dialog to start removing itself once
        // the send completes.
        for (int i = 0; i < 200 && !dialog.isRemoving(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("نظر شما ثبت شد.با تشکر", ShadowToast.getTextOfLatestToast());
        String kept = new String(Files.readAllBytes(new File(LocalServer.files, "feedback.txt").toPath()), StandardCharsets.UTF_8);
        // The check uses contains because feedback.txt may already hold earlier entries; each
        // entry ends with a "-----" line.
        assertTrue(kept.contains("نام:علی\nشرح:برنامه خوبی است\n-----\n"));
    }
}

/*
 * Drives the month-theme screen as a user would, then checks that the background WallpaperUtils
 * later shows for that month is the one chosen. One test picks a palette colour. The other picks a
 * picture file, runs the crop request through a real ActivityWallpaperPreview, and feeds that
 * preview's result back. Both tests end by pressing save and reading month 3's background into a
 * fresh ImageView.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;

import com.calrirel.pical.utils.WallpaperUtils;
import com.calrirel.util.BitmapUtils;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityThemeTest {

    /** The theme screen of month 3, as the main menu opens it, with the theme item at the position clicked. */
    static ActivityTheme clickTheme(int position) {
        // A blank 20 by 20 bitmap, turned into bytes, fills the "calendar" extra next to month 3.
        Intent intent = new Intent().putExtra("month", 3)
                .putExtra("calendar", BitmapUtils.toByteArray(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        ActivityTheme activity = Robolectric.buildActivity(ActivityTheme.class, intent).setup().get();
        RecyclerView themes = activity.findViewById(R.id.lstThemes);
        // No window lays the list out, so it is measured and laid out at 600 by 100 by hand;
        // without this, getChildAt has no row to click.
        themes.measure(0, 0);
        themes.layout(0, 0, 600, 100);
        themes.getChildAt(position).findViewById(R.id.img).performClick();
        return activity;
    }

    @Test
    public void aColourChosenAndSavedIsTheBackgroundShown() {
        ActivityTheme activity = clickTheme(1); // the palette
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The grid and the swatch are looked up by the colour-picker library's own ids, not by the
        // app's.
        GridView grid = picker.findViewById(com.jaredrummler.android.colorpicker.R.id.gridView);
        // Position 4 of the preset grid is clicked. The test compares against whatever colour that
        // swatch holds, so which preset sits there does not matter.
        ColorPanelView swatch = grid.getAdapter().getView(4, null, grid)
                .findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view);
        swatch.performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's chosen colour reach the activity before save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSave).performClick();

        ImageView background = new ImageView(activity);
        WallpaperUtils.setMonthBackground(activity, 3, background);
        assertEquals(swatch.getColor(), ((ColorDrawable) background.getDrawable()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README starts the app
    public void aPickedPictureSavedIsTheBackgroundShown() throws Exception {
        // A solid 60 by 60 PNG of rgb(200, 30, 40) is written to the JVM temp directory, so the
        // centre pixel of whatever is stored can be checked.
        File picked = new File(System.getProperty("java.io.tmpdir"), "picked.png");
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 30, 40));
        BitmapUtils.saveBitmap(picture, picked, true);
        ActivityTheme activity = clickTheme(0); // the picture
        // Clicking the picture item starts a pick request. Answering it with the file's Uri makes
        // the activity start a second request, which the next step treats as the crop preview.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        ActivityWallpaperPreview preview = Robolectric.buildActivity(ActivityWallpaperPreview.class, crop.intent).setup().get();
        SubsamplingScaleImageView shown = preview.findViewById(R.id.imgBackground);
        // Tries up to 200 times, 25 ms apart (about 5 seconds). Each pass draws the view and
        // idles, until the scale view reports its image loaded.
        for (int i = 0; i < 200 && !shown.isImageLoaded(); i++, Thread.sleep(25)) {
            BitmapUtils.captureView(preview, shown); // drawn as on screen: drawing loads the picture's tiles
            shadowOf(Looper.getMainLooper()).idle();
        }
        preview.findViewById(R.id.btnSave).performClick();
        // The preview's own result intent is handed back as the answer to the crop request.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        activity.findViewById(R.id.btnSave).performClick();

        ImageView background = new ImageView(activity);
        WallpaperUtils.setMonthBackground(activity, 3, background);
        Bitmap shownBitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
        int pixel = shownBitmap.getPixel(shownBitmap.getWidth() / 2, shownBitmap.getHeight() / 2);
        // Each channel may differ by up to 8 from the colour written; for red, anything from 192
        // to 208 passes.
        assertEquals(200, Color.red(pixel), 8);
        assertEquals(30, Color.green(pixel), 8);
        assertEquals(40, Color.blue(pixel), 8);
    }
}

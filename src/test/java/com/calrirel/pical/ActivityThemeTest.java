package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.calrirel.pical.utils.WallpaperUtils;
import com.calrirel.util.BitmapUtils;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityThemeTest {

    @Test
    public void aColourChosenAndSavedIsTheBackgroundShown() {
        Intent intent = new Intent().putExtra("month", 3)
                .putExtra("calendar", BitmapUtils.toByteArray(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        ActivityTheme activity = Robolectric.buildActivity(ActivityTheme.class, intent).setup().get();
        RecyclerView themes = (RecyclerView) activity.findViewById(R.id.lstThemes);
        themes.measure(0, 0);
        themes.layout(0, 0, 600, 100);
        themes.getChildAt(1).findViewById(R.id.img).performClick(); // the palette
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) picker.findViewById(com.jaredrummler.android.colorpicker.R.id.gridView);
        ColorPanelView swatch = (ColorPanelView) grid.getAdapter().getView(4, null, grid)
                .findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view);
        swatch.performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSave).performClick();

        ImageView background = new ImageView(activity);
        WallpaperUtils.setMonthBackground(activity, 3, background);
        assertEquals(swatch.getColor(), ((ColorDrawable) background.getDrawable()).getColor());
    }
}

/*
 * Draws a RoundProgressBar with native graphics into a bitmap and samples two pixels. The samples
 * check that the FILL style paints a wedge in proportion to progress, starting at the top.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundProgressBarTest {

    @Test
    public void fillStyleDrawsTheProgressWedgeFromTheTop() {
        // Only a context is needed, so the activity is built but not taken through its lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Attributes are built in code: max 4, an opaque blue colour, a 2 px ring width and the
        // FILL style.
        RoundProgressBar bar = new RoundProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max, "4")
                .addAttribute(R.attr.roundProgressColor, "#ff0000ff")
                .addAttribute(R.attr.roundWidth, "2px")
                .addAttribute(R.attr.style, "FILL").build());
        // Progress 1 of max 4 is a quarter turn, 90 degrees.
        bar.setProgress(1);
        // An exact 100 by 100 measure and layout give the view its size before it draws.
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));

        // A quarter of max: the wedge fills the top right quarter only.
        assertEquals(0xff0000ff, bitmap.getPixel(70, 30));
        assertNotEquals(0xff0000ff, bitmap.getPixel(30, 70));
    }
}

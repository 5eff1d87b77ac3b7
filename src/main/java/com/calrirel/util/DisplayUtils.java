/*
 * Converts density-independent pixels to whole screen pixels with the current display metrics.
 */
package com.calrirel.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * Rounds to the nearest pixel, so 3 dp at density 1.5 gives 5 px.
     */
    public static int dpToPx(Context context, float dp) {
        // Fractional dp values are allowed, and 0 gives 0.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}

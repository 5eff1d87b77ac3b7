/*
 * Writes two int extras onto the caller's Intent under keys that only code in this package can
 * see, so they are read back under the same names.
 */
package com.calrirel.pical.utils.transition;

import android.content.Intent;

/**
 * Puts the colour and icon of the view a screen is started from into its Intent, for
 * EnterTransition to draw it growing into the new screen.
 */
public class IntentStyler {
    static final String EXTRA_COLOR = "com.calrirel.pical.transition.COLOR";
    static final String EXTRA_ICON = "com.calrirel.pical.transition.ICON";

    /**
     * Must run before the Intent is started; calling it twice keeps only the last colour and icon.
     */
    public static void applyStyle(Intent intent, int color, int drawableRes) {
        intent.putExtra(EXTRA_COLOR, color);
        intent.putExtra(EXTRA_ICON, drawableRes);
    }
}

// Stand-in for SublimePicker's SUtils (com.appeaser.sublimepickerlibrary 2.1.2, not served by Maven Central):
// the one helper the app calls.
package com.appeaser.sublimepickerlibrary.utilities;

import android.graphics.drawable.Drawable;
import android.view.View;

public class SUtils {
    /** Sets the background and keeps the view's padding, which a new background would reset. */
    public static void setViewBackground(View view, Drawable drawable) {
        int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(l, t, r, b);
    }
}

/*
 * Paints the window background with the stored theme colour when the stored theme type is 2; any
 * other type leaves the window as it is.
 */
package com.calrirel.pical.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.R;

/**
 * Applies the stored theme to a window before its content is set.
 */
public class ThemeHelper {

    /**
     * With a colour theme the window itself takes the colour, so nothing else shows before the
     * background view is drawn.
     */
    public static void apply(Activity activity) {
        // Type 2 is the colour theme, as in WallpaperUtils. When no colour is stored,
        // mycolorPrimary is used.
        if (AppPrefs.getIntPref(activity, AppPrefs.PREF_THEME_TYPE, 0) == 2)
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(AppPrefs.getIntPref(activity,
                    AppPrefs.PREF_THEME_COLOR, activity.getResources().getColor(R.color.mycolorPrimary))));
    }
}

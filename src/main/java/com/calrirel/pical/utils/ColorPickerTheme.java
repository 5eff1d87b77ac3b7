/*
 * Gives the colour picker dialogs one fixed style resource, whatever context is passed.
 */
package com.calrirel.pical.utils;

import android.content.Context;

import com.calrirel.pical.R;

/**
 * The style the colour picker dialogs use.
 */
public class ColorPickerTheme {

    public static int getTheme(Context context) {
        return R.style.Alert_Light;
    }
}

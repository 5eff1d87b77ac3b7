/*
 * Every public method ends in show, with a duration and a background colour. The int overloads
 * first look up their string resource. show makes the toast with Toast.makeText and then swaps its
 * view for a padded TextView on a rounded GradientDrawable. Errors stay on screen for the long
 * duration; the other kinds use the short one, unless showLongToast is used.
 */
package com.calrirel.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts in the app font: plain ones on dark grey, errors on red, warnings on orange and
 * successes on green, all with white text.
 */
public class ToastUtils {

    /**
     * ARGB values with full alpha 0xFF, so every background is opaque.
     */
    private static final int COLOR_PLAIN = 0xFF323232;
    private static final int COLOR_ERROR = 0xFFC62828;
    private static final int COLOR_WARNING = 0xFFE65100;
    private static final int COLOR_SUCCESS = 0xFF2E7D32;

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, COLOR_PLAIN);
    }

    public static void showToast(Context context, @StringRes int textRes) {
        showToast(context, context.getString(textRes));
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, COLOR_PLAIN);
    }

    public static void showLongToast(Context context, @StringRes int textRes) {
        showLongToast(context, context.getString(textRes));
    }

    public static void showError(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, COLOR_ERROR);
    }

    public static void showWarning(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, COLOR_WARNING);
    }

    public static void showSuccess(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, COLOR_SUCCESS);
    }

    private static void show(Context context, String text, int duration, int color) {
        // makeText supplies only the toast and its duration; its standard view is replaced by
        // setView below.
        Toast toast = Toast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setTypeface(FontManager.getTypeface(context, FontManager.fontVazir));
        // At density 2, 12 dp is 24 px: 24 px above and below, 48 px left and right, and a 48 px
        // corner radius.
        int padding = DisplayUtils.dpToPx(context, 12);
        view.setPadding(2 * padding, padding, 2 * padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(2 * padding);
        view.setBackground(background);
        toast.setView(view);
        toast.show();
    }
}

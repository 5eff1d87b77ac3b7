/*
 * Shows or hides the soft keyboard through the InputMethodManager system service. Hiding goes by
 * the window token of a view, so any view attached to the window will do.
 */
package com.calrirel.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the keyboard of the focused view, if any view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) hideKeyboardForView(activity, focused);
    }

    public static void hideKeyboardForView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard whether it was shown implicitly or explicitly. A view that is
        // not attached has a null window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the system may turn down, for example when a hardware
        // keyboard is attached.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}

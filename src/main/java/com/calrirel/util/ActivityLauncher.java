/*
 * Every helper ends in startActivity or startActivityForResult on the given activity. The
 * transition forms call slideIn right after starting, because overridePendingTransition applies
 * only to the start just requested.
 */
package com.calrirel.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;

import com.calrirel.pical.R;

/**
 * Starts the app's screens. The forms that take an Intent set the class on the caller's Intent,
 * so its extras and data reach the started screen. With animate true the new screen slides in
 * from the bottom, the pair the callers apply themselves otherwise.
 */
public class ActivityLauncher {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivityNewTask(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // Adds the flag to a new Intent, so no extras from the caller are carried.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void startActivityWithTransition(Activity activity, Class<?> cls, boolean animate) {
        startActivity(activity, cls);
        // Must follow the start at once; called later, it would not apply to this start.
        if (animate) slideIn(activity);
    }

    public static void startActivityWithIntent(Activity activity, Class<?> cls, Intent intent) {
        // setClass changes the caller's own Intent object and replaces any component already set
        // on it.
        activity.startActivity(intent.setClass(activity, cls));
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void startActivityForResultWithIntent(Activity activity, Class<?> cls, Intent intent, int requestCode) {
        activity.startActivityForResult(intent.setClass(activity, cls), requestCode);
    }

    public static void startActivityForResultWithTransition(Activity activity, Class<?> cls, Intent intent,
                                                            int requestCode, boolean animate) {
        startActivityForResultWithIntent(activity, cls, intent, requestCode);
        if (animate) slideIn(activity);
    }

    /**
     * For scene transitions (API 21 and up; the callers check).
     */
    public static void startActivityForResultWithOptions(Activity activity, Class<?> cls, Intent intent,
                                                         int requestCode, ActivityOptions options) {
        // options must not be null, because toBundle is called on it directly.
        activity.startActivityForResult(intent.setClass(activity, cls), requestCode, options.toBundle());
    }

    private static void slideIn(Activity activity) {
        // The new screen enters with slide_in_child_bottom while the current one leaves with
        // slide_out.
        activity.overridePendingTransition(R.anim.slide_in_child_bottom, R.anim.slide_out);
    }
}

/*
 * Swaps one bar view for another and shows or hides a content view, animating only the incoming
 * views. Visibility is set first, so the end state holds whether or not the animations run.
 */
package com.calrirel.pical.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Swaps the main screen's title bars: the target bar replaces the shown one, and the panel that
 * belongs to the target is shown on opening and hidden on closing.
 */
public class MenuAnimator {

    /**
     * With immediate set (a screen is being launched) nothing is animated; otherwise the incoming
     * bar fades in and an opening panel slides in.
     */
    public static void switchViews(Activity activity, View fromBar, View toBar, View content, boolean closing,
                                   boolean immediate) {
        fromBar.setVisibility(View.GONE);
        toBar.setVisibility(View.VISIBLE);
        // When closing, the content is hidden at once with no exit animation.
        content.setVisibility(closing ? View.GONE : View.VISIBLE);
        if (!immediate) {
            // Uses the platform's fade and slide resources.
            toBar.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            if (!closing) {
                content.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left));
            }
        }
    }
}

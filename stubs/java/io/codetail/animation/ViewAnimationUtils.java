package io.codetail.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

/**
 * Stand-in for CircularReveal's ViewAnimationUtils (not served): the framework's circular reveal from API 21 on,
 * a fade between the two radii' shares before it.
 */
public class ViewAnimationUtils {

    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        }
        float most = Math.max(startRadius, endRadius);
        return ObjectAnimator.ofFloat(view, "alpha", startRadius / most, endRadius / most);
    }
}

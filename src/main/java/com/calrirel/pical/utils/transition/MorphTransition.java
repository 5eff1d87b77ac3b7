/*
 * Adds a width to each pair of captured bounds, then pairs the bounds animator from ChangeBounds
 * with a corner-radius animation on a new card background. setup installs one instance as both the
 * enter and the return shared-element transition, so the same object runs in both directions.
 * Which way the corners go is decided in createAnimator by comparing the start and end widths.
 */
package com.calrirel.pical.utils.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shared-element transition for a screen started without a FAB style: the view changes bounds
 * from the shared element's to its own, drawn as a card of the given colour whose corners round
 * off from a circle to the given radius.
 */
@TargetApi(21)
public class MorphTransition extends ChangeBounds {
    /**
     * The key sits in the same TransitionValues map as the keys ChangeBounds stores, so it has to
     * differ from them.
     */
    private static final String WIDTH = "pical:morphTransition:width";
    private final int color;
    private final int cornerRadius;

    private MorphTransition(int color, int cornerRadius) {
        this.color = color;
        this.cornerRadius = cornerRadius;
        // One fixed length for both directions, because the same instance serves enter and return.
        setDuration(300);
    }

    public static void setup(Activity activity, View target, int color, int cornerRadius) {
        MorphTransition transition = new MorphTransition(color, cornerRadius);
        transition.addTarget(target);
        activity.getWindow().setSharedElementEnterTransition(transition);
        // The return transition is this same object: its start width is the larger one, so
        // createAnimator runs the corners the other way.
        activity.getWindow().setSharedElementReturnTransition(transition);
    }

    @Override
    public void captureStartValues(TransitionValues values) {
        super.captureStartValues(values);
        values.values.put(WIDTH, values.view.getWidth());
    }

    @Override
    public void captureEndValues(TransitionValues values) {
        super.captureEndValues(values);
        values.values.put(WIDTH, values.view.getWidth());
    }

    @Override
    public Animator createAnimator(ViewGroup root, TransitionValues start, TransitionValues end) {
        Animator bounds = super.createAnimator(root, start, end);
        // ChangeBounds gives null when the bounds did not change; then no background is set and
        // nothing animates.
        if (bounds == null)
            return null;
        View view = end.view;
        GradientDrawable card = new GradientDrawable();
        card.setColor(color);
        card.setCornerRadius(cornerRadius);
        // The card replaces the view's background and stays after the animation, so at the end the
        // view shows the full colour with the given radius.
        view.setBackground(card);
        // Entering means the view grows. Example: 56 px to 360 px is entering, so the radius runs
        // from 28 to cornerRadius; 360 px to 56 px runs from cornerRadius back to 28. Equal widths
        // count as not entering.
        boolean entering = (Integer) start.values.get(WIDTH) < (Integer) end.values.get(WIDTH);
        // Half the smaller width is the radius that turns a square of that width into a circle,
        // for example 56 px gives 28.
        float round = Math.min((Integer) start.values.get(WIDTH), (Integer) end.values.get(WIDTH)) / 2f;
        AnimatorSet set = new AnimatorSet();
        // The property name "cornerRadius" is turned into GradientDrawable.setCornerRadius, which
        // ObjectAnimator calls on every frame.
        set.playTogether(bounds, ObjectAnimator.ofFloat(card, "cornerRadius", entering ? round : cornerRadius, entering ? cornerRadius : round));
        return set;
    }
}

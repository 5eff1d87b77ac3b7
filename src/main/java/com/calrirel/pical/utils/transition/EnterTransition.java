/*
 * Animates a view between a FAB's bounds and its own. setup reads the colour and icon from
 * IntentStyler's extras and installs one transition for both the shared-element enter and return.
 * Bounds are captured at each end. createAnimator infers the direction from the widths, lays the
 * view out at full size and plays four animations together. The view moves along a line between
 * the two centres while a circular reveal grows or shrinks. A colour cover and a centred icon in
 * the view's overlay fade, and the overlay is cleared when the set ends.
 */
package com.calrirel.pical.utils.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

/**
 * Shared-element transition from a FAB to a larger view: the view moves from the FAB's place to
 * its own, is revealed from the FAB's circle, and the FAB's colour and icon fade out over it. The
 * return runs the same backwards.
 */
@TargetApi(21)
public class EnterTransition extends Transition {
    /**
     * Key for the captured bounds in TransitionValues; getTransitionProperties reports it too.
     */
    private static final String BOUNDS = "pical:enterTransition:bounds";
    private final int color;
    private final int icon;

    private EnterTransition(int color, int icon) {
        this.color = color;
        this.icon = icon;
        // The Transition applies this duration to the animator that createAnimator returns.
        setDuration(300);
    }

    /**
     * Returns false when the activity was started without IntentStyler's extras.
     */
    public static boolean setup(Activity activity, View target) {
        Intent intent = activity.getIntent();
        // Both extras must be present, so the zero defaults below are never the values used.
        if (!intent.hasExtra(IntentStyler.EXTRA_COLOR) || !intent.hasExtra(IntentStyler.EXTRA_ICON))
            return false;
        EnterTransition transition = new EnterTransition(intent.getIntExtra(IntentStyler.EXTRA_COLOR, 0),
                intent.getIntExtra(IntentStyler.EXTRA_ICON, 0));
        // Only the given view is animated.
        transition.addTarget(target);
        activity.getWindow().setSharedElementEnterTransition(transition);
        // The same instance serves both directions; on return the start and end bounds swap, and
        // createAnimator tells them apart by width.
        activity.getWindow().setSharedElementReturnTransition(transition);
        return true;
    }

    @Override
    public String[] getTransitionProperties() {
        return new String[]{BOUNDS};
    }

    private void capture(TransitionValues values) {
        View v = values.view;
        // A view of zero size records nothing, so createAnimator returns null and no animation
        // runs.
        if (v.getWidth() > 0 && v.getHeight() > 0)
            values.values.put(BOUNDS, new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
    }

    @Override
    public void captureStartValues(TransitionValues values) {
        capture(values);
    }

    @Override
    public void captureEndValues(TransitionValues values) {
        capture(values);
    }

    @Override
    public Animator createAnimator(ViewGroup root, TransitionValues start, TransitionValues end) {
        // Without both bounds, no animator is made and the view simply appears at its end state.
        if (start == null || end == null || !start.values.containsKey(BOUNDS) || !end.values.containsKey(BOUNDS))
            return null;
        Rect from = (Rect) start.values.get(BOUNDS);
        Rect to = (Rect) end.values.get(BOUNDS);
        // Growing in width means entering, as when a 56 px wide FAB becomes a 1080 px view; equal
        // widths count as the return.
        final boolean entering = from.width() < to.width();
        Rect fab = entering ? from : to;
        Rect full = entering ? to : from;
        final View view = end.view;
        // The view is drawn at its full size throughout; translation and the reveal clip make it
        // look like the FAB.
        view.measure(View.MeasureSpec.makeMeasureSpec(full.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(full.height(), View.MeasureSpec.EXACTLY));
        // Laid out at the full rect, so the reveal centre and the overlay bounds use the full
        // size.
        view.layout(full.left, full.top, full.right, full.bottom);

        // The offset from the full view's centre to the FAB's centre. With a FAB centre of (980,
        // 1700) and a full centre of (540, 960), dx is 440 and dy is 740, so entering moves the
        // view from (440, 740) to (0, 0).
        float dx = fab.centerX() - full.centerX();
        float dy = fab.centerY() - full.centerY();
        Path path = new Path();
        path.moveTo(entering ? dx : 0, entering ? dy : 0);
        path.lineTo(entering ? 0 : dx, entering ? 0 : dy);
        // A single path drives both translation properties together.
        Animator move = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, View.TRANSLATION_Y, path);

        // The small radius is half the FAB's shorter side. The large radius is half the diagonal,
        // so the circle reaches the corners; for 1080 by 1920 it is hypot(540, 960), about 1101.
        float small = Math.min(fab.width(), fab.height()) / 2f;
        float large = (float) Math.hypot(full.width() / 2f, full.height() / 2f);
        // The reveal is centred in the view's own coordinates, where the moved FAB centre now
        // sits.
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, full.width() / 2, full.height() / 2,
                entering ? small : large, entering ? large : small);

        final ColorDrawable cover = new ColorDrawable(color);
        // The cover spans the whole view, so the revealed circle first looks like the FAB's
        // colour.
        cover.setBounds(0, 0, full.width(), full.height());
        // mutate keeps the alpha changes from reaching other users of the same drawable.
        final Drawable iconDrawable = ContextCompat.getDrawable(view.getContext(), icon).mutate();
        // Centres the icon at its intrinsic size; a 72 px icon in a 1080 px width gets a left edge
        // of 504.
        int l = (full.width() - iconDrawable.getIntrinsicWidth()) / 2;
        int t = (full.height() - iconDrawable.getIntrinsicHeight()) / 2;
        iconDrawable.setBounds(l, t, l + iconDrawable.getIntrinsicWidth(), t + iconDrawable.getIntrinsicHeight());
        // Overlay drawables are drawn above the view's content.
        view.getOverlay().add(cover);
        view.getOverlay().add(iconDrawable);
        // Entering fades the cover and icon from opaque to clear; the return runs the other way,
        // so the FAB's look comes back.
        Animator fade = ObjectAnimator.ofInt(cover, "alpha", entering ? 255 : 0, entering ? 0 : 255);
        Animator iconFade = ObjectAnimator.ofInt(iconDrawable, "alpha", entering ? 255 : 0, entering ? 0 : 255);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(move, reveal, fade, iconFade);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the overlay and the translation so the view ends at its own layout with
                // nothing left over it.
                view.getOverlay().clear();
                view.setTranslationX(0);
                view.setTranslationY(0);
            }
        });
        return set;
    }
}

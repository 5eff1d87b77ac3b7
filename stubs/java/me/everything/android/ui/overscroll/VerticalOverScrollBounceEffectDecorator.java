package me.everything.android.ui.overscroll;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.everything.android.ui.overscroll.adapters.NestedScrollViewOverScrollDecorAdapter;

/**
 * Stand-in for overscroll-decor's vertical bounce decorator (not served): a drag past the top or bottom moves the
 * view by the drag divided by the touch-drag ratio (forward at the top, backward at the bottom); on release it
 * slides back.
 */
public class VerticalOverScrollBounceEffectDecorator implements View.OnTouchListener {
    private final NestedScrollViewOverScrollDecorAdapter adapter;
    private final float forwardRatio, backwardRatio;
    private float startY = Float.NaN;

    public VerticalOverScrollBounceEffectDecorator(NestedScrollViewOverScrollDecorAdapter adapter,
                                                   float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor) {
        // decelerateFactor is ignored here, whereas the library uses it in its bounce animation.
        this.adapter = adapter;
        this.forwardRatio = touchDragRatioFwd;
        this.backwardRatio = touchDragRatioBck;
        adapter.getView().setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(startY)) {
                    startY = event.getY();
                }
                float drag = event.getY() - startY;
                if (drag > 0 && adapter.isInAbsoluteStart()) {
                    v.setTranslationY(drag / forwardRatio);
                    return true;
                }
                if (drag < 0 && adapter.isInAbsoluteEnd()) {
                    v.setTranslationY(drag / backwardRatio);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = Float.NaN;
                v.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
                return false;
            default:
                return false;
        }
    }
}

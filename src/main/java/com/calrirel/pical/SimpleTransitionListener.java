/*
 * Gives empty bodies to all five Transition.TransitionListener callbacks, so a subclass overrides
 * only the ones it needs. TargetApi(21) lets lint accept these framework types for API 21 and
 * later.
 */
package com.calrirel.pical;

import android.annotation.TargetApi;
import android.transition.Transition;

/**
 * A Transition.TransitionListener that does nothing, for listeners that override only the
 * callbacks they need.
 */
@TargetApi(21)
public abstract class SimpleTransitionListener implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}

package com.bowyer.app.fabtransitionlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for FabTransitionLayout's FooterLayout (com.bowyer.app:fabtransitionlayout, not served): a bar that
 * takes the place of its floating action button. It starts hidden; expandFab hides the button and shows the bar,
 * contractFab does the reverse.
 */
public class FooterLayout extends FrameLayout {

    private View fab;

    public FooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void setFab(View fab) {
        this.fab = fab;
    }

    /**
     * Switches visibility at once; the library's FooterLayout animates the button opening into the
     * bar.
     */
    public void expandFab() {
        fab.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }

    public void contractFab() {
        setVisibility(INVISIBLE);
        fab.setVisibility(VISIBLE);
    }
}

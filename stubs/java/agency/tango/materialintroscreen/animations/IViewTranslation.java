package agency.tango.materialintroscreen.animations;

import android.view.View;

/**
 * Stand-in for material-intro-screen's IViewTranslation: moves a view as the pages scroll, by the share of the
 * next page that has come in (0 to 1).
 */
public interface IViewTranslation {
    void translate(View view, float percentage);
}

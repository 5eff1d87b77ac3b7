package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

/**
 * Stand-in for material-intro-screen's SlideFragment (not served): one page of MaterialIntroActivity, with the
 * colours and the "may move on" rule the hosting activity reads.
 */
public class SlideFragment extends Fragment {

    public int backgroundColor() {
        return android.R.color.white;
    }

    public int buttonsColor() {
        return android.R.color.darker_gray;
    }

    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}

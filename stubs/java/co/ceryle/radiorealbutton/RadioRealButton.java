// Stand-in for RadioRealButton (co.ceryle.radiorealbutton, JitPack com.github.ceryle:RadioRealButton, not served by
// Maven Central): one choice of a RadioRealButtonGroup, written from the app's callers (setTypeface). The framework's
// RadioButton does the checking; its text is the choice's label.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioRealButton extends RadioButton {

    public RadioRealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

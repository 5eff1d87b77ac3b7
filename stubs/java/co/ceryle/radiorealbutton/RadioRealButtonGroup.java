// Stand-in for RadioRealButtonGroup (co.ceryle.radiorealbutton, JitPack com.github.ceryle:RadioRealButton, not served
// by Maven Central): a row of RadioRealButtons of which one is checked, written from the app's callers (getPosition,
// getButtons). The framework's RadioGroup keeps one child checked.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class RadioRealButtonGroup extends RadioGroup {

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The buttons of the group, in layout order. */
    public List<RadioRealButton> getButtons() {
        List<RadioRealButton> buttons = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioRealButton)
                buttons.add((RadioRealButton) child);
        }
        return buttons;
    }

    /** The checked button's index among the buttons, -1 when none is checked. */
    public int getPosition() {
        List<RadioRealButton> buttons = getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).isChecked())
                return i;
        }
        return -1;
    }
}

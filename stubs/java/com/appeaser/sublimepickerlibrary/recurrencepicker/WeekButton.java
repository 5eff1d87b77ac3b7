// Stand-in for SublimePicker's WeekButton (com.appeaser.sublimepickerlibrary 2.1.2, not served by Maven Central):
// a ToggleButton (its letter from android:textOn/textOff) whose text colour and CheckableDrawable background
// follow its checked state.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.appeaser.sublimepickerlibrary.drawables.CheckableDrawable;

public class WeekButton extends ToggleButton {
    private static int defaultTextColor, checkedTextColor;

    public WeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setStateColors(int defaultColor, int checkedColor) {
        defaultTextColor = defaultColor;
        checkedTextColor = checkedColor;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setTextColor(checked ? checkedTextColor : defaultTextColor);
        if (getBackground() instanceof CheckableDrawable)
            ((CheckableDrawable) getBackground()).setChecked(checked);
    }
}

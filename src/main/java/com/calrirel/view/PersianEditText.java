/*
 * An EditText that applies the app typeface through PersianTextView.setAppFont after the
 * superclass constructor has read the layout attributes, so a textStyle set there is kept.
 */
package com.calrirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the app font, as PersianTextView.
 */
public class PersianEditText extends EditText {

    public PersianEditText(Context context) {
        this(context, null);
    }

    public PersianEditText(Context context, AttributeSet attrs) {
        // Chaining to editTextStyle gives a view made in code the platform's usual edit-text look.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PersianEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        PersianTextView.setAppFont(this);
    }
}

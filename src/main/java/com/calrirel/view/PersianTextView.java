/*
 * All constructors chain to the three-argument one. It lets TextView read attributes and the
 * default textViewStyle, then setAppFont swaps the font file for FontConfig.fontFile and passes on
 * the style already set.
 */
package com.calrirel.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calrirel.pical.utils.FontConfig;
import com.calrirel.util.FontManager;

/**
 * A TextView in the app font (FontConfig.fontFile), for layouts and code alike; a bold or italic textStyle stays.
 */
public class PersianTextView extends TextView {

    public PersianTextView(Context context) {
        this(context, null);
    }

    public PersianTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PersianTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAppFont(this);
    }

    /**
     * Package-private, so that PersianEditText in this package uses the same font logic.
     */
    static void setAppFont(TextView view) {
        Typeface current = view.getTypeface();
        // A view with no typeface yet counts as NORMAL. Otherwise getStyle carries bold or italic
        // over, so a BOLD textStyle stays BOLD and is drawn as fake bold if the font has no bold
        // weight.
        view.setTypeface(FontManager.getTypeface(view.getContext(), FontConfig.fontFile),
                current == null ? Typeface.NORMAL : current.getStyle());
    }
}

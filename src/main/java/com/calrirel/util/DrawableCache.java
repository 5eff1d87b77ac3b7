/*
 * Gives a drawable resource in a colour resource; each call loads and mutates its own copy, and
 * the class keeps nothing between calls.
 */
package com.calrirel.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

public class DrawableCache {

    /**
     * The drawable in the colour resource colorRes. It is a mutated copy, so the tint doesn't
     * reach other uses of the same drawable, which Resources shares through its cache.
     */
    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        // SRC_IN keeps the drawable's alpha and replaces its colour, so every opaque pixel takes
        // the tint and transparent parts stay transparent.
        drawable.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}

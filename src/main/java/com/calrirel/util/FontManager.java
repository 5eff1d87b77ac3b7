/*
 * Caches Typefaces by asset file name, so each font file is read from the assets once per process
 * and the same object is handed to every caller.
 */
package com.calrirel.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The app's fonts, read from the asset files named below. Each Typeface is created once and
 * shared afterwards.
 */
public class FontManager {

    public static final String fontByekan = "BYekan.ttf";
    public static final String fontVazir = "Vazir.ttf";
    public static final String fontBkoodb = "BKoodakBold.ttf";
    public static final String fontArabic = "Arabic.ttf";
    public static final String fontShekari = "Shekari.ttf";

    /**
     * All callers share this map, and getTypeface is synchronized because HashMap itself is not
     * thread-safe.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * Takes an asset file name: one of the constants above, or another font file in the assets.
     */
    public static synchronized Typeface getTypeface(Context context, String assetFontFile) {
        Typeface typeface = typefaces.get(assetFontFile);
        if (typeface == null) {
            // createFromAsset throws a RuntimeException for a missing asset; nothing is cached
            // then, so a later call tries again.
            typeface = Typeface.createFromAsset(context.getAssets(), assetFontFile);
            typefaces.put(assetFontFile, typeface);
        }
        return typeface;
    }
}

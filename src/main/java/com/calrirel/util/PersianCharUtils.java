/*
 * Two one-to-one swaps of yeh and kaf; all other characters stay as they are.
 */
package com.calrirel.util;

/**
 * Persian and Arabic write yeh and kaf with different letters (ی ک and ي ك); a search tries both.
 */
public class PersianCharUtils {

    public static String persianToArabic(String text) {
        // Each swap replaces one character with one, so the result has the input's length and its
        // offsets match.
        return text.replace('\u06CC', '\u064A').replace('\u06A9', '\u0643');
    }

    public static String arabicToPersian(String text) {
        return text.replace('\u064A', '\u06CC').replace('\u0643', '\u06A9');
    }
}

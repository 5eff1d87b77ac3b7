/*
 * Forwards decode to ApiUrls.decode, so a text maps to its value in the settings asset or comes
 * back unchanged.
 */
package com.calrirel.pical.utils;

/**
 * Stand-in for the feedback address decoder: looks the literal up in the settings asset like
 * ApiUrls, decoding nothing.
 */
public class StringDecoder {

    public static String decode(String text) {
        return ApiUrls.decode(text);
    }
}

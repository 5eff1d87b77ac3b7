/*
 * Forwards decode to ApiUrls.decode: a text listed in the settings asset becomes its value, and
 * any other text comes back unchanged.
 */
package com.calrirel.pical.utils;

/**
 * Stand-in for the decoder of the vendor settings screen's names: looks the literal up in the
 * settings asset like ApiUrls, decoding nothing. The asset gives those names no value, so the
 * screen does not resolve and its offer is not shown.
 */
public class TextDecoder {

    public static String decode(String text) {
        return ApiUrls.decode(text);
    }
}

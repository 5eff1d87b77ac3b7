/*
 * Holds the name of the font file as one static value that can be changed.
 */
package com.calrirel.pical.utils;

public class FontConfig {

    public static String fontFile = "Vazir-FD.ttf";


}

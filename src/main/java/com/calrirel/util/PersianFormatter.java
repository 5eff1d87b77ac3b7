/*
 * Both overloads hand the work to the charge library's CommonUtils.toPersianDigits. The int form
 * first writes the number as String.valueOf's plain decimal text.
 */
package com.calrirel.util;

import com.solsario.charge.library.utils.CommonUtils;

/**
 * Latin digits to Persian digits. The length stays the same, so span offsets computed on the
 * original text still fit, and numbers get no grouping separators (a year stays "۱۴۰۳").
 */
public class PersianFormatter {

    public static String toPersianDigits(String text) {
        return CommonUtils.toPersianDigits(text);
    }

    public static String toPersianDigits(int number) {
        return toPersianDigits(String.valueOf(number));
    }
}

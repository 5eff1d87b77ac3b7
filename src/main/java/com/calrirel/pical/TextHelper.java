/*
 * Converts text for display through ApiUrls.convert; null comes back as null and an empty string
 * as empty.
 */
package com.calrirel.pical;

import android.text.TextUtils;

import com.calrirel.pical.utils.ApiUrls;

public class TextHelper {
  public static String toDisplayText(String text) {
    if (text == null) {
      return null;
    }

    return TextUtils.isEmpty(text) ? "" : ApiUrls.convert(text);
  }
}

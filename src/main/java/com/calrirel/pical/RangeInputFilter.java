package com.calrirel.pical;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter {

  private float minValue;
  private float maxValue;

  public RangeInputFilter(float minValue, float maxValue) {
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  /**
   * True when c lies between a and b inclusive, whichever bound is larger; (5, 1, 3) is true.
   */
  private boolean isInRange(float a, float b, float c) {
    return b > a ? c >= a && c <= b : c >= b && c <= a;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
      int dend) {
    try {

      // Parses the text as it would read with the input in place of dest[dstart, dend), so "1"
      // then "2" is read as 12. A value from 0 up to the minimum is kept too, as more digits may
      // bring it into range. Returning null keeps the input, and returning "" drops it.
      float input = Float.parseFloat(dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
          + dest.subSequence(dend, dest.length()));
      if (isInRange(minValue, maxValue, input) || isInRange(0, Math.min(minValue, maxValue), input)) {
        return null;
      }
    } catch (NumberFormatException nfe) {

    }
    return "";
  }
}

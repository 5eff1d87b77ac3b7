package com.calrirel.pical.view.colorpicker;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * What the colour screens hear from a ColorPickerDialog: the library's own listener, which its dialog calls with
 * the dialog id and the chosen colour, and on dismissal.
 */
public interface ColorPickerListener extends ColorPickerDialogListener {
}

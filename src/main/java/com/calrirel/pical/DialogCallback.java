/*
 * Single-method callback handed a DialogInterface; SettingsFragment uses one as
 * AutoLocationDialog's dismiss listener.
 */
package com.calrirel.pical;

import android.content.DialogInterface;

public interface DialogCallback {
   void onDialogDismissed(DialogInterface dialogInterface);
}

/*
 * Draws nothing itself: each onUpdate starts UpdateService2, and onDisabled stops it once the
 * system reports that the last prayer-times instance has been removed.
 */
package com.calrirel.pical.widget3;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Prayer-times widget. UpdateService2 draws every instance on each minute tick; this provider keeps it
 * running while an instance exists.
 */
public class OwqatWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A running service only gets one more start command here, so repeated updates start
        // nothing twice.
        context.startService(new Intent(context, UpdateService2.class));
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, UpdateService2.class));
    }
}

/*
 * Draws nothing itself: each onUpdate starts UpdateService, and onDisabled stops it once the
 * system reports that the last instance is gone.
 */
package com.calrirel.pical.widget3;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Clock widget. UpdateService draws every instance on each minute tick; this provider keeps it
 * running while an instance exists.
 */
public class ClockWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // If the service is already running, this only sends it one more start command.
        context.startService(new Intent(context, UpdateService.class));
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, UpdateService.class));
    }
}

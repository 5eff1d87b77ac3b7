/*
 * Redraws every placed DateSimple2Widget on each tick by passing each id to
 * DateSimple2Widget.updateViews; the super call runs only the empty base hook.
 */
package com.calrirel.pical.widget3;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

public class UpdateService3 extends TickUpdateService {
    @Override
    protected void updateWidget() {
        super.updateWidget();

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, DateSimple2Widget.class));
        for (int appWidgetId : appWidgetIds) {
            DateSimple2Widget.updateViews(this, appWidgetManager, appWidgetId);
        }
    }
}

/*
 * Keeps home-screen widgets redrawn while the service runs. onCreate seeds the shared calendar and
 * registers a receiver for minute ticks, clock, date and time-zone changes, and screen-on. Every
 * broadcast calls updateWidget, and only clock, time-zone and date changes rebuild the calendar
 * first. Subclasses override updateWidget to draw their own widgets. onStartCommand also redraws
 * on each start that carries an intent, and START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package com.calrirel.pical.widget3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.Calendar;

public class TickUpdateService extends Service {

    protected Calendar calendar;

    private final static IntentFilter timeTickFilter = new IntentFilter();

    static {
        // ACTION_TIME_TICK reaches only receivers registered at runtime, which is why this filter
        // is registered in onCreate rather than declared statically.
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
        timeTickFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeTickFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeTickFilter.addAction(Intent.ACTION_DATE_CHANGED);
        timeTickFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED) ||
                    action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                    action.equals(Intent.ACTION_DATE_CHANGED)) {
                updateCalendar();
            }
            updateWidget();
        }
    };

    private void updateCalendar() {
        calendar = Calendar.getInstance();
    }

    protected void updateWidget() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        updateCalendar();
        registerReceiver(timeChangeReceiver, timeTickFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so a destroyed service
        // leaves no receiver behind.
        unregisterReceiver(timeChangeReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) updateWidget();
        return START_STICKY;
    }

}

/*
 * Handles prayer-time broadcasts. On device boot it re-registers alarms. On an azan alarm it may
 * open the azan screen and then schedules the next alarm. On a pre-azan alarm it opens the
 * reminder screen. Every broadcast first refreshes the shared PrayerTimes instance with
 * computeTimes(), so the alarm and activity work that follows sees current times.
 */
package com.calrirel.pical.azan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calrirel.pical.ActivityAzanTime;
import com.calrirel.pical.ActivityPreAzanTime;
import com.calrirel.pical.PrayerTimes;

public class PrayerTimeNotificationReceiver extends BroadcastReceiver {
    /**
     * Intents must carry one of these actions to reach the azan or pre-azan branch, and the match
     * ignores case.
     */
    public static String azanAction = "com.calrirel.pical.Azan_Notification";
    public static String preAzanAction = "com.calrirel.pical.Pre_Azan_Notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        PrayerTimes prayerTime = PrayerTimes.getInstance(context);
        // Times are recomputed before the action is checked, so updateAlarms and scheduleAlarms
        // work from current values.
        prayerTime.computeTimes();

        if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            prayerTime.updateAlarms(context);
        } else if (intent.getAction().equalsIgnoreCase(azanAction)) {
            if (extras != null) {
                // A missing key yields 0, not -1, so the -1 guard below skips rescheduling only
                // when the sender put -1 explicitly.
                int prayerId = extras.getInt("prayer_type");

                // A clamped setting of 0 suppresses the azan screen, but the alarms are still
                // rescheduled below.
                int setting = PrayerTimes.clampSetting(PrayerTimes.getNotificationId(context, prayerId));
                if (setting != 0) {
                    launchAzanActivity(context, prayerId, setting, System.currentTimeMillis());

                }
                if (prayerId != -1) {
                    PrayerTimes.getInstance(context).scheduleAlarms(context, prayerId);
                }
            }
        } else if (intent.getAction().equalsIgnoreCase(preAzanAction)) {
            if (extras != null) {
                // When the keys are absent, the defaults of 0 are forwarded unchanged to the
                // reminder activity.
                int prayerId = extras.getInt("prayer_type", 0);
                int adhanTime = extras.getInt("pre_adhan_time", 0);
                Intent launchAzan = new Intent();
                launchAzan.setClass(context.getApplicationContext(), ActivityPreAzanTime.class);
                launchAzan.putExtra("prayId", prayerId);
                launchAzan.putExtra("pre_adhan_time", adhanTime);
                // FLAG_ACTIVITY_NEW_TASK, needed when starting an activity from a receiver
                launchAzan.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchAzan);
            }
        }
    }

    /**
     * Recomputes times again and starts ActivityAzanTime in a new task, passing only the prayer id
     * as an extra.
     */
    private void launchAzanActivity(Context context, int prayerId, int adhanId, long adhanStartTimestamp) {
        PrayerTimes.getInstance(context).computeTimes();
        if (adhanId != 0) {
            Intent launchAzan = new Intent();
            launchAzan.setClass(context.getApplicationContext(), ActivityAzanTime.class);
            launchAzan.putExtra("prayId", prayerId);
            // FLAG_ACTIVITY_NEW_TASK, needed when starting an activity from a receiver
            launchAzan.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchAzan);
        }
    }
}

/*
 * Lookup tables and helpers for the eight daily times, indexed in PRAYER_KEYS order from fajr to
 * midnight, plus the internal storage folders for azan and pre-azan audio. buildNextPrayerText
 * asks PrayerTimes for the current index. When today has no time left, it falls back to tomorrow's
 * first time. It then formats the remaining hours and minutes around the adhan title.
 */
package com.calrirel.pical.azan;

import android.content.Context;

import com.calrirel.pical.PrayerTimes;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AzanUtils {
    public static String[] PRAYER_KEYS = {"fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha", "midnight"};
    private static String[] ADHAN_TITLES = {"اذان صبح", "طلوع آفتاب", "اذان ظهر", "اذان عصر", "غروب آفتاب", "اذان مغرب", "اذان عشاء", "نیمه شب شرعی"};
    private static String[] PRAYER_NAMES = {"صبح", "طلوع", "ظهر", "عصر", "غروب", "مغرب", "عشاء", "نیمه شب"};
    /**
     * PRE_AZAN_MINUTES and PRE_AZAN_LABELS are parallel by index: index 2, for example, gives 10
     * minutes and the label containing 10, and index 0 gives 0 minutes.
     */
    private static int[] PRE_AZAN_MINUTES = {0, 5, 10, 15, 20, 30};
    public static String[] PRE_AZAN_LABELS = {"پخش نشود", "5 دقیقه قبل از اذان", "10 دقیقه قبل از اذان", "15 دقیقه قبل از اذان", "20 دقیقه قبل از اذان", "30 دقیقه قبل از اذان"};

    /**
     * There is no bounds check here or in getPreAzanMinutes, so an index outside the array throws
     * ArrayIndexOutOfBoundsException, whereas getAdhanTitle returns null instead.
     */
    public static String getPrayerName(int prayerIndex) {
        return PRAYER_NAMES[prayerIndex];
    }

    public static int getPreAzanMinutes(int preAdhan) {
        return PRE_AZAN_MINUTES[preAdhan];
    }


    public static String getAdhanTitle(int prayerIndex) {
        if (prayerIndex >= 0 && prayerIndex < ADHAN_TITLES.length)
            return ADHAN_TITLES[prayerIndex];
        return null;
    }
    /**
     * The trailing separator lets callers append a file name directly.
     */
    public static String getAzanDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath()
                + File.separator + "Azan" + File.separator;
    }

    public static String getPreAzanDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath()
                + File.separator + "PreAzan" + File.separator;
    }

    public static String buildNextPrayerText(Context prayerContext, String separator){
        PrayerTimes pt = PrayerTimes.getInstance(prayerContext);
        pt.computeTimes();
        int nextPrayerIndex = pt.getCurrentPrayerIndex();
        if (nextPrayerIndex == -1) {
            pt = PrayerTimes.getTomorrowInstance(prayerContext);
            nextPrayerIndex = 0;
        }

        // Seconds and milliseconds are zeroed so that the gap is measured from the start of the
        // current minute.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date currentTime = c.getTime();

        Date nextPrayerTime;
        nextPrayerTime = pt.getPrayerTime(nextPrayerIndex);
        String title = getAdhanTitle(nextPrayerIndex);
        String nextPrayerStr = title;
        if (nextPrayerTime != null) {
            long diff = nextPrayerTime.getTime() - currentTime.getTime();
            // Worked case: a gap of 95 minutes gives hours 1 and minutes 35, so the
            // hours-and-minutes format is used; 40 minutes gives hours 0 and the minutes-only
            // format; a gap under one minute truncates to 0 and 0.
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(hours);

            // when the time has come or passed, only the title is returned
            if (hours == 0 && minutes == 0)
                ;
            else if (minutes < 0)
                ;
            else if (hours == 0)
                nextPrayerStr = String.format(Locale.ENGLISH,"%s %s%s  %d %s", " تا",title, separator, minutes, "دقیقه");
            else
                nextPrayerStr = String.format(Locale.ENGLISH,"%s %s%s %d %s %s %d %s", " تا",title, separator, hours, "ساعت", " و ", minutes, "دقیقه");
        } else {
            // A missing time yields a single space rather than null.
            nextPrayerStr = " ";
        }
        return nextPrayerStr;
    }
}

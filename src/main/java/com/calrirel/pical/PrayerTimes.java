/*
 * Computes a day's prayer times for the user's stored location with PrayerTimeCalculator, keeps
 * them as "HH:mm" strings, appends a midpoint entry derived from two of them, and turns entries
 * into Dates for scheduling AlarmManager broadcasts per prayer index, with optional pre-adhan
 * reminders. It also offers astronomy helpers: a bearing toward a fixed coordinate, a sun azimuth
 * and altitude, and a day number within a repeating cycle. Location, date and computed times live
 * on the instance; loadLocation must run before computeTimes, and computeTimes before
 * getPrayerTime, getTimes or the alarm methods. A shared instance and a shared next-day instance
 * sit in static fields.
 */
package com.calrirel.pical;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.pical.azan.PrayerTimeNotificationReceiver;
import com.calrirel.pical.data.CityRepository;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class PrayerTimes {
    /**
     * Shared instance from getInstance; it keeps the Context passed when it was first created.
     */
    private static PrayerTimes instance = null;
    /**
     * Reused by getTomorrowInstance, which resets it to the next day and recomputes it on every
     * call.
     */
    private static PrayerTimes tomorrowInstance = null;
    private PrayerTimeCalculator calculator;
    private LocationSettings location;
    private Date date;
    private Context context;
    /**
     * "HH:mm" strings from the calculator followed by the entry added in addMidnight, read by
     * index; null until computeTimes runs.
     */
    private ArrayList<String> times;
    /**
     * Date part ("dd MMM y", US locale) of the computed day; getPrayerTime prepends it to a time
     * entry so timeFormat can parse a full date and time.
     */
    private String dateText;
    private SimpleDateFormat timeFormat;

    private PrayerTimes() {

    }

    private static double cosDegrees(double x) {
        return Math.cos(toRadians(x));
    }

    private static double sinDegrees(double x) {
        return Math.sin(toRadians(x));
    }

    private static double tanDegrees(double x) {
        return Math.tan(toRadians(x));
    }

    /**
     * Arguments follow Math.atan2: the first is the y component, the second the x component.
     */
    private static double atan2Degrees(double x, double y) {
        return toDegrees(Math.atan2(x, y));
    }

    private static double toRadians(double angdeg) {
        return angdeg * Math.PI / 180;
    }

    private static double toDegrees(double angrad) {
        return angrad * 180 / Math.PI;
    }

    /**
     * 1 and 2 map to themselves, anything 3 or higher to 3, and everything else, negatives
     * included, to 0; e.g. 7 gives 3 and -1 gives 0.
     */
    public static int clampSetting(int setting) {
        switch (setting) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return setting >= 3 ? 3 : 0;
        }
    }

    /**
     * The preference key is "notification_id_" plus the prayer type; with nothing stored, types 0,
     * 2 and 5 default to 3 and all others to 0.
     */
    public static int getNotificationId(Context context, int prayerType) {
        switch (prayerType) {
            case 0:
            case 2:
            case 5:
                return AppPrefs.getIntPref(context, "notification_id_" + prayerType, 3);
            default:
                return AppPrefs.getIntPref(context, "notification_id_" + prayerType, 0);
        }
    }

    public static int getPreAdhanOffset(Context context, int prayerType) {
        return AppPrefs.getIntPref(context, "pre_adhan_" + prayerType, 0);
    }

    public static int getPreNotificationId(Context context, int prayerType) {
        return AppPrefs.getIntPref(context, "pre_notification_id_" + prayerType, 1);
    }

    /**
     * Created lazily with its location loaded once; times are not computed here, so callers must
     * run computeTimes before reading them. Contexts passed on later calls are ignored.
     */
    public static PrayerTimes getInstance(Context context) {
        if (instance == null) {
            instance = new PrayerTimes();
            instance.context = context;
            instance.loadLocation();
        }
        return instance;
    }

    /**
     * An unshared instance with its location loaded; like getInstance it still needs computeTimes.
     */
    public static PrayerTimes newInstance(Context context) {
        PrayerTimes pt = new PrayerTimes();
        pt.context = context;
        pt.loadLocation();
        return pt;
    }

    /**
     * The context is set only when the shared instance is created. Each call moves its date to
     * this moment plus one day, reloads the location and recomputes, so earlier holders of the
     * instance see the change.
     */
    public static PrayerTimes getTomorrowInstance(Context context) {
        if (tomorrowInstance == null) {
            tomorrowInstance = new PrayerTimes();
            tomorrowInstance.context = context;
        }
        // Add one day to the current date
        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);

        tomorrowInstance.setDate(tomorrowCalendar.getTime());
        tomorrowInstance.loadLocation();
        tomorrowInstance.computeTimes();
        return tomorrowInstance;
    }

    /**
     * Fallback used when no location type is stored or a manual location id is 0; compactLabel
     * makes its label province then city.
     */
    private LocationSettings createDefaultLocation() {
        LocationSettings loc = new LocationSettings();
        loc.setLatitude(29.61f);
        loc.setLongitude(52.53f);
        loc.countryName = "ایران";
        loc.cityName = "شیراز";
        loc.provinceName = "فارس";
        loc.compactLabel = true;
        return loc;
    }

    /**
     * Initial great-circle bearing from the given point toward latitude 21.42252, longitude
     * 39.82621, in degrees. It comes from atan2, so it lies within -180 to 180, and is then
     * negated. Inputs are in degrees.
     */
    public double qiblaDirection(double latitude, double longitude) {
        double longitudeDiff = longitude - 39.82621;
        return -atan2Degrees(sinDegrees(longitudeDiff), cosDegrees(latitude) * tanDegrees(21.42252) - cosDegrees(longitudeDiff) * sinDegrees(latitude));
    }

    /**
     * Both entries are parsed in GMT so no time zone or daylight shift enters the arithmetic; both
     * land on the epoch day, and entry 0 is pushed one day forward.
     */
    private void addMidnight() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);

        // give a timezone reference for formatting
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        long time1 = 0;
        long difference;
        try {
            time1 = sdf.parse(times.get(4)).getTime();
            // Fajr of the next day
            long time2 = sdf.parse(times.get(0)).getTime() + 1000 * 60 * 60 * 24;

            difference = time2 - time1;
        } catch (ParseException e) {
            e.printStackTrace();
            difference = 0;
        }
        // Halfway point between entry 4 and the next day's entry 0: 18:00 and 05:00 give 11 hours,
        // half is 5.5, so 23:30; 20:00 and 06:00 give 25:00, which the % 24 below wraps to 01:00.
        // If entry 0 fails to parse the result is entry 4's time, and if entry 4 fails it is
        // 00:00.
        difference /= 2;
        long millis = time1 + difference;

        long minutes = millis / (1000 * 60) % 60;
        long hours = millis / (1000 * 60 * 60) % 24;

        times.add(String.format(Locale.US, "%02d:%02d", hours, minutes));
    }

    public int getPreAdhanOffset(int prayerType) {
        return AppPrefs.getIntPref(context, "pre_adhan_" + prayerType, 0);
    }

    public int getHijriDay(long dateInMillis) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(dateInMillis);

        today.set(Calendar.HOUR_OF_DAY, 20);
        today.set(Calendar.MINUTE, 35);

        Calendar hijriOrigin = Calendar.getInstance();
        // Origin is 7 January 1970 in the default time zone; only year, month, day, hour and
        // minute are set, and the remaining fields keep the current time's values.
        hijriOrigin.set(Calendar.YEAR, 1970);
        hijriOrigin.set(Calendar.MONTH, Calendar.JANUARY);
        hijriOrigin.set(Calendar.DAY_OF_MONTH, 7);

        hijriOrigin.set(Calendar.HOUR_OF_DAY, 20);
        hijriOrigin.set(Calendar.MINUTE, 35);

        // Both moments are pinned to 20:35, the seconds between them are reduced modulo 2551443
        // (about 29.53 days), and whole days plus one are returned, so later dates give 1 to 30.
        // E.g. 45 days after the origin: 3888000 % 2551443 = 1336557, / 86400 = 15.47, floor 15,
        // result 16.
        long a = (today.getTimeInMillis() - hijriOrigin.getTimeInMillis()) / 1000;
        a = a % 2551443;

        return (int) (Math.floor(a / 86400f) + 1);
    }

    public SunPosition computeSunPosition(Date theDate, TimeZone theTimeZone, double latitude, double longitude) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(theDate);

        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        // Despite the name this is the universal time of day in hours: local hour, plus minutes,
        // plus seconds minus the zone offset. E.g. 14:30:00 in a +3:30 zone gives 14 + (30 + (0 -
        // 12600) / 60) / 60 = 11.0. The fields come from the default zone and the offset from
        // theTimeZone, so the two should be the same zone.
        double gmtOffset = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) + (calendar.get(Calendar.SECOND) - theTimeZone.getOffset(theDate.getTime()) / 1000) / 60.0) / 60.0;
        double meanLongitude, meanAnomaly, eclipticLongitude, eclipticObliquity, rightAscension, declination, siderealTime, hourAngle, localHourAngle, azimuth, altitude;
        // Integer-division day-number formula: (m - 14) / 12 is -1 for January and February and 0
        // otherwise, which moves those months to the end of the previous year.
        double a = (m - 2 - 12.0 * ((m - 14) / 12)) * 367.0 / 12.0 + 1461.0 * (y + 4800 + ((m - 14) / 12)) / 4.0 - (((m - 14) / 12) + (y + 4900)) / 100.0 * 3.0 / 4.0;
        // Subtracting 2451545.0 gives days since the J2000.0 epoch, with the fraction taken from
        // the universal time.
        double julianDay = calendar.get(Calendar.DAY_OF_MONTH) + a - 32075.0 - 0.5 + gmtOffset / 24.0 - 2451545.0;

        // Now compute the sun's position

        meanLongitude = 6.24006 + 0.0172019699 * julianDay;
        meanAnomaly = 2.1429 - 0.0010394594 * julianDay;
        eclipticLongitude = 4.895063 + 0.017202791698 * julianDay + 0.033416070 * Math.sin(meanLongitude) + 0.00034894 * Math.sin(2 * meanLongitude) - 0.000113400 - 0.0000203 * Math.sin(meanAnomaly);
        eclipticObliquity = 0.4090928 - 6.214e-9 * julianDay + 0.0000396 * Math.cos(meanAnomaly);
        // The orbital terms are in radians; right ascension is normalized into 0 to 2π.
        rightAscension = Math.atan2(Math.cos(eclipticObliquity) * Math.sin(eclipticLongitude), Math.cos(eclipticLongitude));
        if (rightAscension < 0) {
            rightAscension += 2 * Math.PI;
        }
        declination = Math.asin(Math.sin(eclipticObliquity) * Math.sin(eclipticLongitude));

        // Correct for local location

        double lat = 0.017453292519943295 * latitude;
        // Sidereal time is in hours; multiplying by 15 turns it into degrees, and east longitude
        // is added before converting to radians and subtracting right ascension.
        siderealTime = 6.6974243242 + 0.0657098283 * julianDay + gmtOffset;
        hourAngle = 15 * siderealTime + longitude;
        localHourAngle = hourAngle * 0.017453292519943295 - rightAscension;

        // z is the zenith angle in radians. Azimuth is normalized into 0 to 360 degrees, and
        // altitude is 90 minus the zenith with a small sin(z) term added.
        double z = Math.acos(Math.cos(lat) * Math.cos(localHourAngle) * Math.cos(declination) + Math.sin(declination) * Math.sin(lat));
        azimuth = Math.atan2(-Math.sin(localHourAngle), Math.cos(lat) * Math.tan(declination) - Math.sin(lat) * Math.cos(localHourAngle));
        if (azimuth < 0) {
            azimuth += 2 * Math.PI;
        }
        azimuth = azimuth / 0.017453292519943295;
        altitude = 90 - (z + 0.00042587565907513804 * Math.sin(z)) / 0.017453292519943295;

        SunPosition result = new SunPosition();
        result.azimuth = azimuth;
        result.altitude = altitude;
        return result;
    }

    public LocationSettings getLocation() {
        return location;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Joins dateText with the entry and parses it with timeFormat in the default time zone. Entry
     * 7 before noon belongs to the next calendar day, so 01:00 on the 5th becomes 01:00 on the
     * 6th. Returns null if parsing fails.
     */
    public Date getPrayerTime(int prayerIndex) {
        Date date = null;
        try {
            String timeStr = (dateText + " " + times.get(prayerIndex)).toUpperCase(Locale.US);
            date = timeFormat.parse(timeStr);

            if (prayerIndex == 7 && date.getHours() < 12) {
                GregorianCalendar greg = new GregorianCalendar();
                greg.clear();
                greg.setTimeInMillis(date.getTime());
                greg.add(Calendar.DAY_OF_YEAR, 1);
                date = greg.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public void loadLocation() {
        // An empty type, or a manual id of 0, gives the default location; a non-empty type that is
        // neither auto nor manual leaves location as it was.
        String locType = AppPrefs.getStringPref(context, AppPrefs.PREF_LOCATION_TYPE, "");

        if (TextUtils.isEmpty(locType)) {
            location = createDefaultLocation();
        } else {
            if (locType.equalsIgnoreCase(AppPrefs.LOCATION_TYPE_AUTO)) {
                location = new LocationSettings();

                location.cityName = AppPrefs.getStringPref(context, AppPrefs.PREF_LOCATION_AUTO_CITY, "");
                location.countryName = AppPrefs.getStringPref(context, AppPrefs.PREF_LOCATION_AUTO_COUNTRY, "");
                location.provinceName = AppPrefs.getStringPref(context, AppPrefs.PREF_LOCATION_AUTO_STATE, "");
                // Coordinates are stored as floats defaulting to 0, and setting them here bypasses
                // the key lookup in LocationSettings.
                location.setLatitude(AppPrefs.getFloatPref(context, AppPrefs.PREF_LOCATION_AUTO_LAT, 0));
                location.setLongitude(AppPrefs.getFloatPref(context, AppPrefs.PREF_LOCATION_AUTO_LON, 0));
                location.compactLabel = true;
            } else if (locType.equalsIgnoreCase(AppPrefs.LOCATION_TYPE_MANUAL)) {
                int locId = AppPrefs.getIntPref(context, AppPrefs.PREF_LOCATION_ID, 0);
                if (locId == 0) {
                    location = createDefaultLocation();
                } else {
                    // Manual ids are looked up in one of two tables; the flag defaults to true
                    // when unset.
                    if (AppPrefs.getBooleanPref(context, AppPrefs.PREF_LOCATION_IS_IRAN, true))
                        location = CityRepository.getRegionById(context, locId);
                    else
                        location = CityRepository.getForeignCityById(context, locId);
                }
            }
        }
    }

    public void computeTimes() {
        calculator = new PrayerTimeCalculator();
        // Each setting falls back to the calculator's own constant when no preference is stored; a
        // new calculator on every call picks up changed settings.
        calculator.setCalcMethod(AppPrefs.getIntPref(context, AppPrefs.PREF_AZAN_CALC_METHOD,
                calculator.tehranMethod));
        calculator.setHighLatitudeRule(AppPrefs.getIntPref(context, AppPrefs.PREF_AZAN_LATITUDES_METHOD,
                calculator.angleBasedRule));
        calculator.setAsrFactor(AppPrefs.getIntPref(context, AppPrefs.PREF_AZAN_JURISTIC_METHOD,
                calculator.shafii));

        // A null date means today and is stored, so later calls stay on that same day.
        if (date == null) date = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Offset in Hours
        float localDifference;

        // The hour offset always comes from Asia/Tehran, not from the location's coordinates: a
        // raw offset of 12600000 ms gives 3.5, and the DST savings are added when this date falls
        // in daylight time.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Tehran");

        localDifference = ((float) timeZone.getRawOffset()) / (60 * 60 * 1000);

        // Add daylight Offset in Hours
        if (timeZone.inDaylightTime(date))
            localDifference += ((float) timeZone.getDSTSavings()) / (60 * 60 * 1000);

        times = calculator.getPrayerTimes(cal, location.getLatitude(), location.getLongitude(),
                localDifference);

        // Both formats use Locale.US so the month names written into dateText parse back in
        // getPrayerTime whatever the device language.
        DateFormat dateFormat = new SimpleDateFormat("dd MMM y", Locale.US);
        dateText = dateFormat.format(date);
        timeFormat = new SimpleDateFormat("dd MMM y HH:mm", Locale.US);

        // Runs last because it reads the freshly computed entries 0 and 4.
        addMidnight();
    }

    public ArrayList<String> getTimes() {
        return times;
    }

    /**
     * Schedules indexes 0 through 7, which requires computed times, then sends a widget-update
     * broadcast with no target component.
     */
    public void updateAlarms(Context context) {
        for (int i = 0; i < 8; i++)
            scheduleAlarms(context, i);

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.sendBroadcast(intent);
    }

    public void scheduleAlarms(Context context, int index) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(PrayerTimeNotificationReceiver.azanAction);
        intent.putExtra("prayer_type", index);
        // The request code is the prayer index, so each index has one alarm slot and
        // FLAG_UPDATE_CURRENT replaces its extras; cancelling first clears any earlier schedule.
        final PendingIntent pintent = PendingIntent.getBroadcast(context, index,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pintent);

        Date now = new Date();
        Date prayerTime = getPrayerTime(index);
        long time = prayerTime.getTime();

        // A time already reached, exactly now included, is replaced by the shared next-day
        // instance's time, which this call recomputes.
        if (time <= now.getTime())
            prayerTime = PrayerTimes.getTomorrowInstance(context).getPrayerTime(index);

        scheduleAlarm(alarmManager, prayerTime.getTime(), pintent);

        int period = AzanUtils.getPreAzanMinutes(getPreAdhanOffset(index));
        Intent intent2 = new Intent(PrayerTimeNotificationReceiver.preAzanAction);
        intent2.putExtra("prayer_type", index);
        intent2.putExtra("pre_adhan_time", period);

        // Same request code as the main alarm but a different action, so the two PendingIntents
        // stay distinct and cancelling one leaves the other.
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, index,
                intent2,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pIntent);

        // The reminder is offset from whichever day's time was chosen and is skipped if it is
        // already past; e.g. a 12:10 prayer with period 15 gives 11:55, which is skipped when it
        // is 12:00 now.
        if (period > 0) {
            prayerTime.setTime(prayerTime.getTime() - period * 60 * 1000);
            if (prayerTime.getTime() >= now.getTime()) {
                scheduleAlarm(alarmManager, prayerTime.getTime(), pIntent);
            }
        }
    }

    private void scheduleAlarm(AlarmManager alarmManager, long time, PendingIntent pintent) {
        // setExactAndAllowWhileIdle also fires during Doze on API 23+, setExact keeps exact timing
        // on API 19+ where set became inexact, and plain set is exact before that; RTC_WAKEUP uses
        // wall-clock time and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pintent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pintent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pintent);
    }

    public Date getFajrTime() {
        return getPrayerTime(0);
    }

    public Date getIshaTime() {
        return getPrayerTime(6);
    }

    public Date getDate() {
        return date;
    }

    public static class SunPosition {
        public double azimuth;
        public double altitude;
    }

    public int getCurrentPrayerIndex() {
        // Resets this instance to the current day and recomputes, overwriting whatever date it
        // held.
        setDate(new Date());
        computeTimes();
        Calendar instance = Calendar.getInstance();
        // Comparing with two minutes ago keeps a prayer current for two minutes after its time, so
        // one at 12:00 still matches at 12:01. The first later index wins, and -1 means all eight
        // have passed.
        instance.add(Calendar.MINUTE, -2);
        Date now = instance.getTime();

        for (int i = 0; i < 8; i++) {
            Date date = this.getPrayerTime(i);
            if (date.after(now)) {
                return i;
            }
        }

        return -1;
    }
}

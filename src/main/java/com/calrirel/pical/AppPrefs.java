/*
 * Reads and writes single typed values in one app-private SharedPreferences file named "Main",
 * keyed by the string constants declared below. Every getter and setter opens the file through
 * getPreferences, so all of them share one store, and each setter commits its single change
 * through apply. The encoded int pair stores a value as text passed through ApiUrls.encode and
 * reads it back through ApiUrls.decode, so a key written that way must only be read through that
 * pair.
 */
package com.calrirel.pical;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.calrirel.pical.utils.ApiUrls;

public class AppPrefs {

    /**
     * These keys and values are public static but not final, so they are not compile-time
     * constants. They cannot serve as switch case labels, and any code can reassign them, which
     * changes the key every accessor then uses.
     */
    public static String LOCATION_TYPE_AUTO = "Auto";
    public static String LOCATION_TYPE_MANUAL = "Manual";

    public static String PREF_LOCATION_TYPE = "pref_Location_Type";

    public static String PREF_LOCATION_IS_IRAN = "pref_Location_isIran";
    public static String PREF_LOCATION_ID = "pref_Location_Id";

    public static String PREF_LOCATION_AUTO_LAT = "pref_Location_Auto_Lat";
    public static String PREF_LOCATION_AUTO_LON = "pref_Location_Auto_Lon";
    public static String PREF_LOCATION_AUTO_CITY = "pref_Location_Auto_City";
    public static String PREF_LOCATION_AUTO_COUNTRY = "pref_Location_Auto_Country";
    public static String PREF_LOCATION_AUTO_STATE = "pref_Location_Auto_State";


    public static String PREF_NOTIFICATION_SHOW_DATE = "pref_cal_notification_showdate";
    public static String PREF_NOTIFICATION_SHOW_OWQAT = "pref_cal_notification_showOwqat";
    public static String PREF_NOTIFICATION_SHOW_OWQAT_EXTRA = "pref_cal_notification_showOwqatExtra";
    public static String PREF_NOTIFICATION_SHOW_MONASEBAT = "pref_cal_notification_showMonasebat";
    public static String PREF_MONASEBATHA_SHOW_OLD = "pref_cal_monasebatha_showOld";
    public static String PREF_MONASEBATHA_SHOW_MILADI = "pref_cal_monasebatha_showMiladi";
    public static String PREF_MONASEBATHA_SHOW_GHAMARI = "pref_cal_monasebatha_showGhamari";

    public static String PREF_PLAY_AZAN_IN_SILENT = "pref_play_Azan_In_Silent";

    public static String PREF_LTN = "ltn";
    public static String PREF_CALENDAR_MY_ID = "pref_Calendar_MyID";

    public static String PREF_REMINDER_SHOW_TYPE = "preferences_reminder_showtype";
    public static String PREF_REMINDER_RINGTONE = "preferences_reminder_ringtone";
    public static String PREF_REMINDER_VIBRATE = "preferences_reminder_vibrate";
    public static String PREF_REMINDER_KEEP_SCREEN = "preferences_reminder_keep_screen";
    public static String PREF_REMINDER_VOLUME = "preferences_reminder_volume";

    public static String PREF_AZAN_KEEP_SCREEN = "preferences_azan_keep_screen";
    public static String PREF_AZAN_CALC_METHOD = "preferences_azan_calcmethod";
    public static String PREF_AZAN_JURISTIC_METHOD = "preferences_azan_juristicmethod";
    public static String PREF_AZAN_LATITUDES_METHOD = "preferences_azan_latitudesmethod";

    public static String PREF_R1 = "r1";
    public static String PREF_R2 = "r2";
    public static String PREF_R3 = "r3";
    public static String PREF_R4 = "r4";


    public static String PREF_DUA_TEXT_SIZE_CONTENT = "pref_Dua_textSize_Content";
    public static String PREF_DUA_TEXT_SIZE_TRANSLATION = "pref_Dua_textSize_Translation";
    public static String PREF_DUA_SCREEN_ON = "pref_Dua_ScreenOn";

    public static String PREF_TASBIH_CURRENT_SOUND = "pref_Tasbih_Current_Sound";
    public static String PREF_TASBIH_LAST_ZEKR = "pref_Tasbih_Last_Zekr";
    public static String PREF_TASBIH_LAST_ZEKR_COUNT = "pref_Tasbih_Last_Zekr_Count";

    public static String PREF_THEME_TYPE = "pref_Theme_type";
    public static String PREF_THEME_COLOR = "pref_Theme_color";

    /**
     * Returns defaultValue when the key is absent. SharedPreferences throws ClassCastException if
     * the key holds a value of another type, for example one written by setIntPref or
     * setEncodedIntPref.
     */
    public static float getFloatPref(Context context, String key, float defaultValue) {
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    /**
     * All accessors get the store here. MODE_PRIVATE limits the file to this app, and renaming
     * "Main" would leave values saved earlier behind in the old file.
     */
    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("Main", Context.MODE_PRIVATE);
    }

    /**
     * defaultValue may be null, in which case a missing key returns null.
     */
    public static String getStringPref(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once, so a following get sees the new value. It writes
     * to disk in the background without reporting failure, and the setters below work the same
     * way.
     */
    public static void setFloatPref(Context context, String key, float value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setLongPref(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setStringPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key passes "" to ApiUrls.decode. defaultValue is returned only when the decoded
     * text is null or empty; any other text goes to Integer.parseInt, which throws
     * NumberFormatException if it is not a decimal int.
     */
    public static int getEncodedIntPref(Context context, String key, int defaultValue) {
        String v = ApiUrls.decode(getPreferences(context).getString(key, ""));
        return !TextUtils.isEmpty(v) ? Integer.parseInt(v) : defaultValue;
    }

    /**
     * Stores the int as text, for example 42 as ApiUrls.encode("42"), so calling getIntPref on the
     * same key would throw ClassCastException.
     */
    public static void setEncodedIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, ApiUrls.encode(String.valueOf(value)));
        editor.apply();
    }
}

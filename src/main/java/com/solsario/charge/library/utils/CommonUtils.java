/*
 * Static helpers with no mutable state. They cover device facts, a connectivity check,
 * phone-number cleanup and validation, number formatting, digit translation and zero padding. Some
 * helpers build on others: getDeviceName runs through capitalize, isValidMobileNumber checks the
 * output of normalizePhone, and toPersianDigits hands translateDigits one of two constant digit
 * tables. getSimOperatorType, getDeviceId and getAppVersion catch failures and return fallback
 * values.
 */
package com.solsario.charge.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CommonUtils {

    /**
     * Both tables are indexed by numeric value, so translation[n] is the character for digit n;
     * each table must keep ten entries in order from 0 to 9.
     */
    private static final char[] persianDigits = {'\u06f0', '\u06f1', '\u06f2', '\u06f3', '\u06f4', '\u06f5', '\u06f6', '\u06f7',
            '\u06f8', '\u06f9'};

    private static final char[] latinDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive and avoids repeating the maker: manufacturer "acme"
        // with model "acme X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public static String formatNumber(int number) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('\u066c');
        symbols.setDecimalSeparator('.');

        // The pattern groups by three, so 1234567 prints as 1,234,567 with the custom separator in
        // place of each comma.
        DecimalFormat format = new DecimalFormat("###,###,###", symbols);
        return format.format(number);
    }

    /**
     * Inputs with fewer than 10 digits return just "0". Otherwise the non-digits are removed and
     * the last 10 digits are kept behind a leading 0. For example, "912-000-1111" becomes
     * "09120001111".
     */
    public static String normalizePhone(String phone) {
        if (phone == null || phone.replaceAll("\\D", "").length() < 10)
            return "0";
        else {
            phone = phone.replaceAll("\\D", "");
            return "0" + phone.substring(phone.length() - 10, phone.length());
        }
    }

    public static String padRight(String string, int totalLength) {
        // A string already at or beyond totalLength is returned unchanged and is never cut.
        if (string.length() < totalLength) {
            return String.format("%0$-" + totalLength + "s", string).replace(" ", "0");
        }
        return string;
    }

    private static String translateDigits(String source, boolean fa) {
        char[] chars = new char[source.length()];

        char[] translation = fa ? persianDigits : latinDigits;

        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            // getNumericValue recognises digits from any script but gives letters 10 or more, so
            // "a1" keeps the 'a' and translates only the 1. Output keeps the input length.
            final int numericValue = Character.getNumericValue(ch);
            if (numericValue >= 0 && numericValue < 10) {
                ch = translation[numericValue];
            }
            chars[i] = ch;
        }
        return new String(chars);
    }

    public static boolean isNetworkConnected(Context context){
        // False if the Internet connection is disconnected, otherwise True.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        else {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                // The first network that is connected or still connecting makes the result true,
                // so true can come back before any link is usable.
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED
                            || networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean containsValue(int[] array, int value){
        // Returns true if the array contains a value.
        boolean result = false;
        for (int i : array) {
            if (i == value) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static String toPersianDigits(String source) {
        return translateDigits(source, true);
    }

    public static String padLeft(String stringToPad, int desiredLength) {
        if (stringToPad.length() < desiredLength)
            stringToPad = String.format("%0" + (desiredLength - stringToPad.length()) + "d%s", 0, stringToPad);
        return stringToPad;
    }

    public static int getSimOperatorType(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A blank or non-numeric operator string makes parseInt throw, so the catch returns -1
            // without trying the name.
            int simOperator = Integer.parseInt(telephonyManager.getSimOperator());
            // Known operator codes first, then fall back to the operator name.
            if (simOperator > 0) {
                if (simOperator == 43211 || simOperator == 43270) {
                    return 2;
                }
                if (simOperator == 43235) {
                    return 1;
                }
                if (simOperator == 43220) {
                    return 3;
                }
                if (simOperator == 43232) {
                    return 4;
                }
            }
            // Lower-casing with Locale.US makes the substring checks below case-insensitive; a
            // null name throws and the catch returns -1.
            String operatorName = telephonyManager.getSimOperatorName().toLowerCase(Locale.US);

            // A blank name gives -1, while a non-blank name that matches none of the checks below
            // gives 4.
            if (operatorName.equals("")) {
                return -1;
            }

            if (operatorName.contains("mci")
                    || operatorName.contains("tci")) {
                return 2;
            }

            if (operatorName.contains("irancell")) {
                return 1;
            }

            if (operatorName.contains("rightel")) {
                return 3;
            }
            return 4;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String capitalize(String value) {
        // Null and empty input both give "". Only the first character changes, so "acme x1"
        // becomes "Acme x1".
        if (value != null && value.length() != 0) {
            char first = value.charAt(0);
            if (Character.isUpperCase(first)) {
                return value;
            } else {
                return Character.toUpperCase(first) + value.substring(1);
            }
        } else {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        //Returns device unique id.

        String deviceId = "12320124852587541";
        // The hard-coded id is kept when the telephony manager reports null or when anything here
        // throws.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager.getDeviceId() != null)
                deviceId = telephonyManager.getDeviceId();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    public static String getAppVersion(Context context) {
        //Returns app version name.

        String versionName = "1.0.0";

        try {
            // Only NameNotFoundException keeps "1.0.0"; otherwise versionName is returned as it
            // is, even when it is null.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    public static boolean isValidMobileNumber(String mobile) {
        //Returns true if the mobile number is valid, otherwise returns false.

        String normalizedPhone = normalizePhone(mobile);
        // normalizePhone returns either "0" or exactly 11 characters, so the length test rejects
        // only short input. For example, "+98 912 000 1111" keeps "9120001111" and passes as
        // "09120001111".
        return normalizedPhone.length() >= 11 && (normalizedPhone.startsWith("090")
                || normalizedPhone.startsWith("091")
                || normalizedPhone.startsWith("092")
                || normalizedPhone.startsWith("093"));
    }

    public static String getSdkVersion() {
        //Returns sdk version of the device.

        return String.valueOf(Build.VERSION.SDK_INT);
    }
}

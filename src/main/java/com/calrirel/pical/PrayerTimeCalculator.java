/*
 * Computes seven daily sun-based times, in the order of prayerNames, for a date, latitude,
 * longitude and timezone, and returns them as text or raw numbers. getPrayerTimes splits the
 * Calendar into year, month and day, and computePrayerTimes stores the location and a
 * longitude-shifted Julian day in fields. computeDailyTimes then runs computeTimes for the set
 * number of passes, followed by adjustTimes, addMinuteCorrections and formatTimes. The helpers
 * read latitude, longitude, timezone and julianDay from fields rather than parameters, so one
 * instance must not serve two computations at once. calcMethod picks the methodParams row that
 * supplies twilight angles or minute offsets, and highLatitudeRule decides how times the sun never
 * reaches are filled in.
 */
package com.calrirel.pical;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PrayerTimeCalculator {
    public static int DEFAULT_CALC_METHOD;
    public static int DEFAULT_JURISTIC_METHOD;
    public static int DEFAULT_LATITUDE_METHOD;
    public int angleBasedRule;
    private int calcMethod;
    public int shafii;
    public int noneRule;
    private int time12NoSuffix;
    private int time12;
    /**
     * Number of computeTimes passes; each pass evaluates the sun at the times found by the
     * previous one.
     */
    private int iterations;
    /**
     * Julian day of the requested date at 0h UT minus longitude / 360. timeForAngle, asrTime and
     * solarNoon add a day fraction to it before evaluating the sun.
     */
    private double julianDay;
    // Per method: {fajr angle, maghrib-in-minutes flag, maghrib value, isha-in-minutes flag, isha value}
    private HashMap<Integer, double[]> methodParams;
    /**
     * Minutes added to the noon time (index 2) in adjustTimes.
     */
    private int minuteAdjustment;
    public int middleNightRule;
    private double latitude;
    private double longitude;
    /**
     * 0 or 1. computeTimes passes asrFactor + 1, so the Asr shadow factor is 1 or 2.
     */
    private int asrFactor;
    private int hanafi;
    private int highLatitudeRule;
    private String invalidTimeText;
    private double timezone;
    /**
     * Per-time minute offsets that addMinuteCorrections adds last, indexed like the times array.
     * The array must hold at least as many entries as the times array.
     */
    private int[] minuteCorrections;
    public int oneSeventhRule;
    /**
     * Compared in formatTimes against the time24, time12, time12NoSuffix and rawFormat ids.
     */
    private int outputMode;
    public int tehranMethod;
    public int jafariMethod;
    private int karachiMethod;
    private int isnaMethod;
    private int mwlMethod;
    private int makkahMethod;
    private int egyptMethod;
    private int customMethod;
    private ArrayList<String> prayerNames;
    private int time24;
    private int rawFormat;

    static {
        // 6 equals the tehranMethod id, 0 the shafii id and 3 the angleBasedRule id assigned in
        // the constructor.
        DEFAULT_CALC_METHOD = 6;
        DEFAULT_JURISTIC_METHOD = 0;
        DEFAULT_LATITUDE_METHOD = 3;
    }

    public PrayerTimeCalculator() {
        // 0 is the jafariMethod id, whose row gives angles for both Maghrib and Isha.
        setCalcMethod(0);
        // 0 is the shafii id, which gives a shadow factor of 1.
        setAsrFactor(0);
        setMinuteAdjustment(0);
        // 1 equals middleNightRule, which is set further down. The rule ids are 0 none, 1
        // middle of night, 2 one seventh and 3 angle based.
        setHighLatitudeRule(1);
        // 0 equals time24, so by default formatTime24 produces the output.
        setOutputMode(0);
        setJafariMethod(0);
        setKarachiMethod(1);
        setIsnaMethod(2);
        setMwlMethod(3);
        setMakkahMethod(4);
        setEgyptMethod(5);
        setTehranMethod(6);
        setCustomMethod(7);
        setShafii(0);
        setHanafi(1);
        setNoneRule(0);
        setMiddleNightRule(1);
        setOneSeventhRule(2);
        setAngleBasedRule(3);
        setTime24(0);
        setTime12(1);
        setTime12NoSuffix(2);
        setRawFormat(3);
        this.prayerNames = new ArrayList<>();
        this.prayerNames.add("اذان صبح");
        this.prayerNames.add("طلوع آفتاب");
        this.prayerNames.add("اذان ظهر");
        this.prayerNames.add("عصر");
        this.prayerNames.add("غروب آفتاب");
        this.prayerNames.add("اذان مغرب");
        this.prayerNames.add("عشا");
        this.invalidTimeText = "-----";
        setIterations(1);
        this.minuteCorrections = new int[7];
        this.minuteCorrections[0] = 0;
        this.minuteCorrections[1] = 0;
        this.minuteCorrections[2] = 0;
        this.minuteCorrections[3] = 0;
        this.minuteCorrections[4] = 0;
        this.minuteCorrections[5] = 0;
        this.minuteCorrections[6] = 0;
        this.methodParams = new HashMap<>();
        // Keys come from the method getters, so the setters above must run first. A calcMethod
        // with no key here makes every methodParams lookup throw NullPointerException.
        this.methodParams.put(getJafariMethod(), new double[]{16.0d, 0.0d, 4.0d, 0.0d, 14.0d});
        // In a row with the Maghrib flag set and value 0, adjustTimes puts Maghrib exactly at
        // sunset.
        this.methodParams.put(getKarachiMethod(), new double[]{18.0d, 1.0d, 0.0d, 0.0d, 18.0d});
        this.methodParams.put(getIsnaMethod(), new double[]{15.0d, 1.0d, 0.0d, 0.0d, 15.0d});
        this.methodParams.put(getMwlMethod(), new double[]{18.0d, 1.0d, 0.0d, 0.0d, 17.0d});
        // This is the only row whose Isha flag is set, so adjustTimes puts Isha 90 minutes after
        // Maghrib.
        this.methodParams.put(getMakkahMethod(), new double[]{18.5d, 1.0d, 0.0d, 1.0d, 90.0d});
        this.methodParams.put(getEgyptMethod(), new double[]{19.5d, 1.0d, 0.0d, 0.0d, 17.5d});
        this.methodParams.put(getTehranMethod(), new double[]{17.7d, 0.0d, 4.5d, 0.0d, 14.0d});
        this.methodParams.put(getCustomMethod(), new double[]{18.0d, 1.0d, 0.0d, 0.0d, 17.0d});
    }

    private double atan2Degrees(double value1, double value2) {
        return toDegrees(Math.atan2(value1, value2));
    }

    /**
     * Julian day at 0h UT of a Gregorian date, with January and February counted as months 13 and
     * 14 of the prior year. For 2000-01-01 the year becomes 1999, the month 13 and d = 19, so 4 -
     * 17 + 2452653 + 428 + 1 - 1524.5 = 2451544.5.
     */
    private double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year--;
            month += 12;
        }
        double d = Math.floor(year / 100.0d);
        return Math.floor(d / 4.0d) + (2.0d - d) + (Math.floor(365.25d * (year + 4716)) + Math.floor(30.6001d * (month + 1)) + day) - 1524.5d;
    }

    private ArrayList<String> computePrayerTimes(int year, int month, int day, double latitude, double longitude, double timezone) {
        setLatitude(latitude);
        setLongitude(longitude);
        setTimezone(timezone);
        setJulianDay(julianDate(year, month, day));
        // Shifts the day by the longitude so sun positions are taken near local time; longitude 90
        // east subtracts 0.25 day.
        setJulianDay(getJulianDay() - (longitude / 360.0d));
        return computeDailyTimes();
    }

    /**
     * Divides the previous hour estimates by 24 in place and recomputes every time from them.
     * Indexes 5 and 6 use the row values as angles even when they are minute counts, and
     * adjustTimes then overwrites those two.
     */
    private double[] computeTimes(double[] times) {
        times = toDayFractions(times);
        // Fajr passes 180 minus its angle. Since sin(180 - a) equals sin a, only the above-90 test
        // in timeForAngle changes, and the result falls before noon. 179.167 mirrors the 0.833
        // sunset angle for sunrise.
        return new double[]{timeForAngle(180.0 - this.methodParams.get(getCalcMethod())[0], times[0]), timeForAngle(179.167d, times[1]), solarNoon(times[2]), asrTime(getAsrFactor() + 1, times[3]), timeForAngle(0.833d, times[4]), timeForAngle(this.methodParams.get(getCalcMethod())[2], times[5]), timeForAngle(this.methodParams.get(getCalcMethod())[4], times[6])};
    }

    /**
     * Solves the hour angle at which the sun is the given angle below the horizon and divides
     * degrees by 15 to get hours. The result goes before noon for angles above 90 and after noon
     * otherwise. At the equator with declination 0 and angle 0.833, acos(-0.01454) is about 90.83
     * degrees, or 6.06 hours, so sunset is about 6 h 3 min after noon. If the sun never reaches
     * the angle, the acos argument leaves the range -1 to 1 and the result is NaN.
     */
    private double timeForAngle(double angle, double time) {
        double decl = sunDeclination(getJulianDay() + time);
        double noon = solarNoon(time);
        double diff = acosDegrees((-sinDegrees(angle) - (sinDegrees(decl) * sinDegrees(getLatitude()))) / (cosDegrees(decl) * cosDegrees(getLatitude()))) / 15.0;
        return (angle > 90.0d ? -diff : diff) + noon;
    }

    /**
     * Converts the estimates to the requested zone by adding timezone - longitude / 15. For
     * timezone 3.5 and longitude 51.4 this is 3.5 - 3.4267, about +4.4 minutes.
     */
    private double[] adjustTimes(double[] times) {
        for (int i = 0; i < times.length; i++) {
            times[i] = times[i] + (getTimezone() - (getLongitude() / 15.0d));
        }
        times[2] = times[2] + (getMinuteAdjustment() / 60.0d);
        // Maghrib must be set before Isha, because a minute-based Isha counts from times[5].
        if (this.methodParams.get(getCalcMethod())[1] == 1.0d) {
            times[5] = times[4] + (this.methodParams.get(getCalcMethod())[2] / 60.0d);
        }
        if (this.methodParams.get(getCalcMethod())[3] == 1.0d) {
            times[6] = times[5] + (this.methodParams.get(getCalcMethod())[4] / 60.0d);
        }
        // Skipped for noneRule. NaN times then pass through, and the formatter prints
        // invalidTimeText for them.
        if (getHighLatitudeRule() != getNoneRule()) {
            return adjustHighLatitudes(times);
        }
        return times;
    }

    /**
     * The Asr sun altitude is the arc-cotangent of factor + tan(|latitude - declination|). It is
     * negated so that timeForAngle places the time after noon. With factor 1, latitude 35.7 and
     * declination 20, tan 15.7 is 0.281 and the altitude is about 38 degrees.
     */
    private double asrTime(double factor, double time) {
        double decl = sunDeclination(getJulianDay() + time);
        return timeForAngle(-cot(factor + tanDegrees(Math.abs(getLatitude() - decl))), time);
    }

    /**
     * Raw mode returns every entry as String.valueOf; the other modes format exactly seven.
     * time12 mode yields 12-hour text with am/pm, time12NoSuffix the same without a suffix, and
     * any other mode zero-padded 24-hour text.
     */
    private ArrayList<String> formatTimes(double[] times) {
        ArrayList<String> result = new ArrayList<>();
        if (getOutputMode() == getRawFormat()) {
            for (double d : times) {
                result.add(String.valueOf(d));
            }
        } else {
            for (int i = 0; i < 7; i++) {
                if (getOutputMode() == getTime12()) {
                    result.add(formatTime(times[i], false));
                } else if (getOutputMode() == getTime12NoSuffix()) {
                    result.add(formatTime(times[i], true));
                } else {
                    result.add(formatTime24(times[i]));
                }
            }
        }
        return result;
    }

    /**
     * Forward gap from start to end around the 24-hour clock; from 18.0 to 5.0 it is 11.0 hours.
     */
    private double hoursBetween(double start, double end) {
        return wrapHours(end - start);
    }

    /**
     * Limits Fajr, Isha and Maghrib to a share of the night from sunset (index 4) to sunrise
     * (index 1), and fills NaN values the same way. With middleNightRule and a 10-hour night the
     * share is 5 hours, so a NaN Fajr becomes sunrise minus 5. With angleBasedRule and the Fajr
     * angle 17.7 the share is 17.7 / 60 × 10, about 2.95 hours.
     */
    private double[] adjustHighLatitudes(double[] times) {
        double night = hoursBetween(times[4], times[1]);
        double portion = highLatitudeFraction(this.methodParams.get(getCalcMethod())[0]) * night;
        if (Double.isNaN(times[0]) || hoursBetween(times[0], times[1]) > portion) {
            times[0] = times[1] - portion;
        }
        // A minute-based Isha has no angle, so 18 degrees sets its share; Maghrib likewise falls
        // back to 4.
        double angle = 18.0d;
        if (this.methodParams.get(getCalcMethod())[3] == 0.0d) {
            angle = this.methodParams.get(getCalcMethod())[4];
        }
        portion = highLatitudeFraction(angle) * night;
        if (Double.isNaN(times[6]) || hoursBetween(times[4], times[6]) > portion) {
            times[6] = times[4] + portion;
        }
        angle = 4.0d;
        if (this.methodParams.get(getCalcMethod())[1] == 0.0d) {
            angle = this.methodParams.get(getCalcMethod())[2];
        }
        portion = highLatitudeFraction(angle) * night;
        if (Double.isNaN(times[5]) || hoursBetween(times[4], times[5]) > portion) {
            times[5] = times[4] + portion;
        }
        return times;
    }

    /**
     * Scales only the first seven entries, in place, so the caller's array changes.
     */
    private double[] toDayFractions(double[] times) {
        for (int i = 0; i < 7; i++) {
            times[i] = times[i] / 24.0d;
        }
        return times;
    }

    /**
     * Brings any angle into the range 0 up to 360; -30 becomes 330.
     */
    private double wrapDegrees(double value) {
        value -= Math.floor(value / 360.0d) * 360.0d;
        return value < 0.0d ? value + 360.0d : value;
    }

    private void setJafariMethod(int jafariMethod) {
        this.jafariMethod = jafariMethod;
    }

    private double[] addMinuteCorrections(double[] times) {
        for (int i = 0; i < times.length; i++) {
            times[i] = times[i] + (this.minuteCorrections[i] / 60.0d);
        }
        return times;
    }

    /**
     * Brings hours into the range 0 up to 24; 25.5 becomes 1.5 and -1 becomes 23.
     */
    private double wrapHours(double value) {
        value -= Math.floor(value / 24.0d) * 24.0d;
        return value < 0.0d ? value + 24.0d : value;
    }

    private void setKarachiMethod(int karachiMethod) {
        this.karachiMethod = karachiMethod;
    }

    private double toDegrees(double radians) {
        return (180.0d * radians) / Math.PI;
    }

    private void setIsnaMethod(int isnaMethod) {
        this.isnaMethod = isnaMethod;
    }

    private double toRadians(double degrees) {
        return (degrees * Math.PI) / 180.0d;
    }

    private void setMwlMethod(int mwlMethod) {
        this.mwlMethod = mwlMethod;
    }

    private double sinDegrees(double degrees) {
        return Math.sin(toRadians(degrees));
    }

    private ArrayList<String> computeDailyTimes() {
        // Starting guesses in hours for the seven times; each pass replaces them with computed
        // values.
        double[] times = new double[]{5.0d, 6.0d, 12.0d, 13.0d, 18.0d, 18.0d, 18.0d};
        for (int i = 1; i <= getIterations(); i++) {
            times = computeTimes(times);
        }
        // Timezone and method adjustments run before the per-time minute corrections, and
        // formatting runs last.
        return formatTimes(addMinuteCorrections(adjustTimes(times)));
    }

    private void setMakkahMethod(int makkahMethod) {
        this.makkahMethod = makkahMethod;
    }

    private double cosDegrees(double degrees) {
        return Math.cos(toRadians(degrees));
    }

    private int getJafariMethod() {
        return this.jafariMethod;
    }

    private void setEgyptMethod(int egyptMethod) {
        this.egyptMethod = egyptMethod;
    }

    private double tanDegrees(double degrees) {
        return Math.tan(toRadians(degrees));
    }

    private int getKarachiMethod() {
        return this.karachiMethod;
    }

    private void setCustomMethod(int customMethod) {
        this.customMethod = customMethod;
    }

    private double asinDegrees(double value) {
        return toDegrees(Math.asin(value));
    }

    private int getIsnaMethod() {
        return this.isnaMethod;
    }

    private void setTehranMethod(int tehranMethod) {
        this.tehranMethod = tehranMethod;
    }

    private double acosDegrees(double value) {
        return toDegrees(Math.acos(value));
    }

    private int getMwlMethod() {
        return this.mwlMethod;
    }

    private void setShafii(int shafii) {
        this.shafii = shafii;
    }

    /**
     * Returns atan2(1, x) in degrees, which is the arc-cotangent of x, between 0 and 180; for
     * positive x it is below 90.
     */
    private double cot(double x) {
        return toDegrees(Math.atan2(1.0d, x));
    }

    private int getMakkahMethod() {
        return this.makkahMethod;
    }

    private void setHanafi(int hanafi) {
        this.hanafi = hanafi;
    }

    private int getEgyptMethod() {
        return this.egyptMethod;
    }

    private void setNoneRule(int noneRule) {
        this.noneRule = noneRule;
    }

    // Returns the sun's declination and the equation of time for the given Julian day.
    private double[] computeSunPosition(double julianDay) {
        // d counts days since the J2000.0 epoch. g is the sun's mean anomaly, q its mean
        // longitude, lambda its ecliptic longitude and e the obliquity of the ecliptic, all in
        // degrees.
        double d = julianDay - 2451545.0d;
        double g = wrapDegrees(357.529d + (0.98560028d * d));
        double q = wrapDegrees(280.459d + (0.98564736d * d));
        double L = q + (1.915d * sinDegrees(g));
        double lambda = wrapDegrees(L + (0.02d * sinDegrees(2.0d * g)));
        double e = 23.439d - (3.6E-7d * d);
        // Element 0 is the declination. Element 1 is the mean longitude in hours minus the right
        // ascension in hours, which is the equation of time.
        return new double[]{asinDegrees((sinDegrees(e)) * (sinDegrees(lambda))), (q / 15.0d) - wrapHours((atan2Degrees((cosDegrees(e)) * (sinDegrees(lambda)), cosDegrees(lambda)) / 15.0d))};
    }

    private double equationOfTime(double julianDay) {
        return computeSunPosition(julianDay)[1];
    }

    private int getCustomMethod() {
        return this.customMethod;
    }

    private void setMiddleNightRule(int middleNightRule) {
        this.middleNightRule = middleNightRule;
    }

    private double sunDeclination(double x) {
        return computeSunPosition(x)[0];
    }

    private int getTehranMethod() {
        return this.tehranMethod;
    }

    private void setOneSeventhRule(int oneSeventhRule) {
        this.oneSeventhRule = oneSeventhRule;
    }

    private double solarNoon(double t) {
        // Local solar noon in hours, before the zone shift; an equation of time of 0.25 hours
        // gives 11.75.
        return wrapHours(12.0d - equationOfTime(getJulianDay() + t));
    }

    private int getNoneRule() {
        return this.noneRule;
    }

    private void setAngleBasedRule(int angleBasedRule) {
        this.angleBasedRule = angleBasedRule;
    }

    private double highLatitudeFraction(double angle) {
        // Any rule id other than these three gives 0. adjustHighLatitudes then moves every
        // differing Fajr onto sunrise and every differing Isha and Maghrib onto sunset.
        double frac = 0.0d;
        if (this.highLatitudeRule == this.angleBasedRule) {
            frac = angle / 60.0d;
        } else if (this.highLatitudeRule == this.middleNightRule) {
            frac = 0.5d;
        } else if (this.highLatitudeRule == this.oneSeventhRule) {
            frac = 0.14286d;
        }
        return frac;
    }

    private int getTime12() {
        return this.time12;
    }

    private void setTime24(int time24) {
        this.time24 = time24;
    }

    private int getTime12NoSuffix() {
        return this.time12NoSuffix;
    }

    private void setTime12(int time12) {
        this.time12 = time12;
    }

    private int getRawFormat() {
        return this.rawFormat;
    }

    private void setTime12NoSuffix(int time12NoSuffix) {
        this.time12NoSuffix = time12NoSuffix;
    }

    private int getIterations() {
        return this.iterations;
    }

    private void setRawFormat(int rawFormat) {
        this.rawFormat = rawFormat;
    }

    private void setIterations(int iterations) {
        this.iterations = iterations;
    }

    public int getCalcMethod() {
        return this.calcMethod;
    }

    public String formatTime24(double t) {
        if (Double.isNaN(t)) return this.invalidTimeText;
        // Adding half a minute (1/120 hour) makes the floored minutes round to nearest. 5.999
        // becomes 6.0073 and prints 06:00, and 13.5 prints 13:30.
        t = wrapHours(t + (1.0d / 120));
        int hours = (int) Math.floor(t);
        double minutes = Math.floor((t - hours) * 60.0d);
        // The nested conditions only add a leading zero to hours and minutes below 10; after
        // wrapHours the hours are never negative.
        return (hours < 0 || hours > 9 || minutes < 0 || minutes > 9) ? (hours < 0 || hours > 9) ? (minutes < 0 || minutes > 9) ? hours + ":" + Math.round(minutes) : hours + ":0" + Math.round(minutes) : "0" + hours + ":" + Math.round(minutes) : "0" + hours + ":0" + Math.round(minutes);
    }

    public String formatTime(double time, boolean noSuffix) {
        if (Double.isNaN(time)) return this.invalidTimeText;
        time = wrapHours(time + (1.0d / 120.0d));
        int hours = (int) Math.floor(time);
        double minutes = Math.floor((time - hours) * 60.0d);
        // The suffix comes from the 24-hour value before remapping, so 0.25 prints 12:15 am.
        String suffix = hours >= 12 ? "pm" : "am";
        // Maps 0 to 12, 12 to 12 and 13 to 1; noSuffix drops only the suffix, and the hours
        // stay 1 to 12.
        hours = (((hours + 12) - 1) % 12) + 1;
        return !noSuffix ? (hours < 0 || hours > 9 || minutes < 0 || minutes > 9) ? (hours < 0 || hours > 9) ? (minutes < 0 || minutes > 9) ? hours + ":" + Math.round(minutes) + " " + suffix : hours + ":0" + Math.round(minutes) + " " + suffix : "0" + hours + ":" + Math.round(minutes) + " " + suffix : "0" + hours + ":0" + Math.round(minutes) + " " + suffix : (hours < 0 || hours > 9 || minutes < 0 || minutes > 9) ? (hours < 0 || hours > 9) ? (minutes < 0 || minutes > 9) ? hours + ":" + Math.round(minutes) : hours + ":0" + Math.round(minutes) : "0" + hours + ":" + Math.round(minutes) : "0" + hours + ":0" + Math.round(minutes);
    }

    public ArrayList<String> getPrayerTimes(Calendar cal, double latitude, double longitude, double tzone) {
        // MONTH counts from 0.
        return computePrayerTimes(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), latitude, longitude, tzone);
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public int getAsrFactor() {
        return this.asrFactor;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Expected to be the shafii (0) or hanafi (1) id; asrTime shows how it is used.
     */
    public void setAsrFactor(int asrFactor) {
        this.asrFactor = asrFactor;
    }

    public int getMinuteAdjustment() {
        return this.minuteAdjustment;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMinuteAdjustment(int minuteAdjustment) {
        this.minuteAdjustment = minuteAdjustment;
    }

    public int getHighLatitudeRule() {
        return this.highLatitudeRule;
    }

    public void setTimezone(double timezone) {
        this.timezone = timezone;
    }

    /**
     * Takes one of the rule ids; noneRule makes adjustTimes skip adjustHighLatitudes.
     */
    public void setHighLatitudeRule(int highLatitudeRule) {
        this.highLatitudeRule = highLatitudeRule;
    }

    public int getOutputMode() {
        return this.outputMode;
    }

    public void setJulianDay(double julianDay) {
        this.julianDay = julianDay;
    }

    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getTimezone() {
        return this.timezone;
    }

    public double getJulianDay() {
        return this.julianDay;
    }
}

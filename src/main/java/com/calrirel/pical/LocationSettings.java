/*
 * Holds one place's names, identifiers and coordinates, and builds its display labels. Each
 * coordinate comes either from its setter or, on the first read, from the key given to
 * setLatitudeKey or setLongitudeKey, passed through TextHelper.toDisplayText and parsed as a
 * double; a per-axis flag limits that lookup to one successful pass.
 */
package com.calrirel.pical;

import android.text.TextUtils;

public class LocationSettings {

    public String provinceName;
    public String cityName;
    public String localName;
    public String countryName;
    public String timeZoneName;
    public int id;
    private String latitudeKey;
    private String longitudeKey;
    private double latitude;
    private double longitude;
    public int rank;
    public boolean compactLabel = false;

    /**
     * Set by the first getter call or by a setter; once true the key is ignored, so a key must be
     * set before the first read.
     */
    private boolean latitudeLoaded = false;
    private boolean longitudeLoaded = false;

    public double getLatitude() {
        if (!latitudeLoaded) {
            // An empty result leaves the coordinate at 0.0 and still marks it loaded. A
            // non-numeric one makes parseDouble throw NumberFormatException before the flag is
            // set, so the next call tries again.
            String value = TextHelper.toDisplayText(latitudeKey);
            if (!TextUtils.isEmpty(value))
                latitude = Double.parseDouble(value);
            latitudeLoaded = true;
        }

        return latitude;
    }

    public void setLatitude(double lat) {
        latitude = lat;
        latitudeLoaded = true;
    }

    public void setLatitudeKey(String key) {
        latitudeKey = key;
    }

    public double getLongitude() {
        if (!longitudeLoaded) {
            String value = TextHelper.toDisplayText(longitudeKey);
            if (!TextUtils.isEmpty(value))
                longitude = Double.parseDouble(value);
            longitudeLoaded = true;
        }

        return longitude;
    }

    public void setLongitude(double value) {
        longitude = value;
        longitudeLoaded = true;
    }

    public void setLongitudeKey(String key) {
        longitudeKey = key;
    }

    public String getDisplayCity() {
        // Falls back to cityName when localName is null or empty.
        return !TextUtils.isEmpty(localName) ? localName : cityName;
    }

    public String getDisplayName() {
        if (compactLabel) {
            // Compact labels ignore country and localName.
            return String.format("%s ، %s", provinceName, cityName);
        } else {
            // Otherwise three labels are possible, all as "first ، second": with a country,
            // country and city; without one, province and city when cityName equals localName
            // ignoring case, else province and localName. cityName must be non-null on the
            // no-country path, since equalsIgnoreCase is called on it.
            return TextUtils.isEmpty(countryName) ? cityName.equalsIgnoreCase(localName) ? String.format("%s ، %s", provinceName, cityName) :
                    String.format("%s ، %s", provinceName, localName) :
                    String.format("%s ، %s", countryName, cityName);
        }
    }

    public boolean isCountryEmpty() {
        return TextUtils.isEmpty(countryName);
    }

}

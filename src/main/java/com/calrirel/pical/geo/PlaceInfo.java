/*
 * Resolves coordinates to a country, state and city. geocodePlace asks the Android Geocoder with a
 * Persian (Iran) locale and calls fetchPlace only to fill in a missing city. fetchPlace downloads
 * a JSON place from a web service through HttpUtil. Both methods return null on failure instead of
 * throwing, and the latitude and longitude fields are not filled by either method.
 */
package com.calrirel.pical.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.calrirel.pical.utils.ApiUrls;
import com.calrirel.pical.utils.HttpUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PlaceInfo {
    public String country;
    public String state;
    public String city;
    public double latitude;
    public double longitude;

    public static PlaceInfo geocodePlace(Context context, Coordinates coordinates) {
        // Without a Context no Geocoder can be built, so the lookup returns null.
        if (context == null)
            return null;
        Geocoder geocoder = new Geocoder(context, new Locale("fa", "IR"));
        PlaceInfo place = new PlaceInfo();
        int index = 0;
        try {
            // Asks for up to three results. An IOException from the Geocoder is caught below and
            // also yields null.
            List<Address> addresses = geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 3);
            if (addresses.size() == 0)
                return null;
            // Prefer the second result when only it has a province name starting with "ا"
            if (addresses.size() > 1) {
                String adminArea = addresses.get(0).getAdminArea();
                // The swap is considered only when the first result's country code is IR and its
                // province name is present.
                if ("IR".equalsIgnoreCase(addresses.get(0).getCountryCode()) && !TextUtils.isEmpty(adminArea) && !adminArea.startsWith("ا")) {
                    adminArea = addresses.get(1).getAdminArea();
                    if (!TextUtils.isEmpty(adminArea) && adminArea.startsWith("ا"))
                        index = 1;
                }
            }
            Address address = addresses.get(index);
            place.city = address.getLocality();
            place.country = address.getCountryName();
            place.state = address.getAdminArea();
            // Only the city is taken from the fallback, while country and state stay from the
            // Geocoder result.
            if (TextUtils.isEmpty(place.city)) {
                PlaceInfo tempPlace = fetchPlace(coordinates);
                if (tempPlace != null)
                    place.city = tempPlace.city;
            }
            return place;
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static PlaceInfo fetchPlace(Coordinates coordinates) {
        // The URL template comes from ApiUrls.decode and is filled with the latitude, then the
        // longitude, using Locale.ENGLISH number formatting.
        String url = String.format(Locale.ENGLISH, ApiUrls.decode("7kjY63s23ZuIpnYBybxXjP9Qe3RTTS5R41tOzDNZUA9/68QgufySj+m3X3weqEwb/U3Pp7niAoVsLIXUTp/rUA=="),
                coordinates.latitude, coordinates.longitude);
        PlaceInfo place = new PlaceInfo();
        try {
            String response = HttpUtil.downloadString(url);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws a JSONException when a key is missing. It is caught below, and
                // the method then returns null.
                place.city = jsonObject.getString("name");
                place.country = jsonObject.getString("country");
                place.state = jsonObject.getString("state");
                if (!TextUtils.isEmpty(place.city) && !place.city.equalsIgnoreCase("null")) {
                    // Removes every occurrence of that literal word from the city name, then trims
                    // the surrounding whitespace.
                    place.city = place.city.replace("شهرستان", "").trim();
                    place.city.length();
                    return place;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}

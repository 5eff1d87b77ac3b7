/*
 * Maps literal strings to values from a JSON asset. init reads settings/local.json into a static
 * map, and decode returns the mapped value or its input unchanged. Before init, or with the asset
 * missing or not valid JSON, decode returns every input as it is. encode and convert return their
 * input as it is.
 */
package com.calrirel.pical.utils;

import android.content.Context;

import com.calrirel.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the app's hidden-string decoder: the key is not part of the project, so nothing is
 * decoded. A hidden literal is looked up in the settings asset (assets/settings/local.json, a
 * JSON object mapping a literal to the value this deployment uses); any other text comes back
 * unchanged.
 */
public class ApiUrls {

    static final String SETTINGS_ASSET = "settings/local.json";

    /**
     * Shared by all callers. init only adds entries, so a second call overwrites matching keys and
     * keeps the rest.
     */
    private static final Map<String, String> values = new HashMap<>();

    /**
     * Loads the settings asset. Called once at application start.
     */
    public static void init(Context context) {
        String text = FileUtils.readAssetFile(context, SETTINGS_ASSET);
        // When readAssetFile gives null, the map stays as it was, so decode passes unknown text
        // through.
        if (text == null)
            return;
        try {
            JSONObject settings = new JSONObject(text);
            Iterator<String> keys = settings.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each top-level key of the object is stored with its value read as a string.
                values.put(key, settings.getString(key));
            }
        } catch (JSONException e) {
            // A parse failure is only logged; entries already put stay in the map.
            e.printStackTrace();
        }
    }

    /**
     * The local value of a hidden literal, else the text itself.
     */
    public static String decode(String text) {
        String value = values.get(text);
        return value != null ? value : text;
    }

    public static String encode(String text) {
        return text;
    }

    /**
     * Bundled database text; the shipped data is plain, so it passes through.
     */
    public static String convert(String text) {
        return text;
    }
}

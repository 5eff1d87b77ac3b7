/*
 * Static account helpers that read cached session values through Storage and send account requests
 * through ApiClient, with replies going to a RequestCallback. Login and signup normalise the phone
 * number first and add device and app details to the JSON body. Nothing here works before
 * SayanCharge.initialize has set the application context, because Storage and the device lookups
 * both read it.
 */
package com.solsario.charge.library;

import com.solsario.charge.library.callback.RequestCallback;
import com.solsario.charge.library.models.Error;
import com.solsario.charge.library.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue"})
public class Account {

    @SuppressWarnings("SdCardPath")
    public static String getUserId() {
        // Returns null when no user id has been stored under this key.
        return Storage.getString("SHARJAPP_userId", null);
    }

    public static void getCreditReport(int year, int month, RequestCallback callback) {
        ApiClient.request("GET", "/credit/report/" + year + "/" + month, new JSONObject(), callback);
    }

    public static void getReport(RequestCallback callback) {
        ApiClient.request("GET", "/report/20", new JSONObject(), callback);
    }

    public static void login(String phone, String password, RequestCallback callback) {
        phone = CommonUtils.normalizePhone(phone);
        JSONObject dataJO = new JSONObject();
        try {
            dataJO.put("imei", CommonUtils.getDeviceId(SayanCharge.appContext));
            dataJO.put("phn", phone);
            dataJO.put("pass", password);
            dataJO.put("phnmdl", CommonUtils.getDeviceName());
            dataJO.put("andvr", CommonUtils.getSdkVersion());
            dataJO.put("appvr", CommonUtils.getAppVersion(SayanCharge.appContext));
        } catch (JSONException e) {
            // A JSONException is only logged, and the request below still goes out with whatever
            // fields were put before it failed.
            e.printStackTrace();
        }
        ApiClient.request("POST", "/login", dataJO, callback);
    }

    public static void signup(String phone, String password, String email, RequestCallback callback) {
        phone = CommonUtils.normalizePhone(phone);
        // An invalid number is rejected locally: error -51 goes to the callback through
        // ResponseDispatcher and no request is made.
        if (!CommonUtils.isValidMobileNumber(phone)) {
            ResponseDispatcher.deliverError(callback, new Error(-51, ApiClient.getErrorMessage(-51)));
            return;
        }
        JSONObject dataJO = new JSONObject();
        try {
            dataJO.put("imei", CommonUtils.getDeviceId(SayanCharge.appContext));
            dataJO.put("eml", email);
            dataJO.put("phn", phone);
            dataJO.put("pass", password);
            dataJO.put("mkt", SayanCharge.marketId);
            dataJO.put("phnmdl", CommonUtils.getDeviceName());
            dataJO.put("andvr", CommonUtils.getSdkVersion());
            dataJO.put("appvr", CommonUtils.getAppVersion(SayanCharge.appContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.request("POST", "/signup", dataJO, callback);
    }

    public static boolean isLoggedIn() {
        String token = Storage.getString("SHARJAPP_token", null);
        // A missing token counts as logged out, and so does a stored token of 10 characters or
        // fewer.
        return token != null && token.length() > 10;
    }

    public static long getCredit() {
        // Reads the balance that SayanCharge.parseResult caches, and gives 0 until a result
        // carrying credit has been parsed.
        return Storage.getLong("credit", 0);
    }
}

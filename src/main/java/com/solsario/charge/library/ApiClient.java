/*
 * Sends JSON API requests and reports each outcome to a RequestCallback. request first checks the
 * library context and connectivity. It then starts a new thread that builds an OkHttp GET (params
 * as a query string via buildQuery) or POST (params as a JSON body), with the stored token and
 * userId as headers. A 2xx body whose "error" flag is true becomes an Error, with the message
 * taken from getErrorMessage or from "msg". Otherwise any token, usrid and credit under "data" are
 * saved to Storage before the JSON goes to the callback through ResponseDispatcher.
 */
package com.solsario.charge.library;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calrirel.pical.utils.ApiUrls;
import com.solsario.charge.library.callback.RequestCallback;
import com.solsario.charge.library.models.Error;
import com.solsario.charge.library.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ApiClient {

    /**
     * Maps a status code to a user-facing message; codes with no case, including -1, -200 and HTTP
     * statuses such as 404, fall to default, which returns the same text as -2.
     */
    static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case -2:
                return "خطایی در سیستم رخ داده است، از شما کاربر گرامی پوزش می طلبیم";
            case -3:
                return "اطلاعات به درستی وارد نشده است";
            case -4:
                return "کلمه عبور اشتباه است و یا در سیستم ثبت نام نکرده اید";
            case -5:
                return "عملیات با موفقیت انجام نشد. مبلغ کسر شده به اعتبار شما افزوده شد.";
            case -10:
                return "نام کاربری یا کلمه عبور اشتباه است";
            case -11:
                return "عملیات بدلیل کافی نبودن اعتبار لغو شد";
            case -50:
                return "مبلغ وارد شده صحیح نمی باشد";
            default:
                return "خطایی در سیستم رخ داده است، از شما کاربر گرامی پوزش می طلبیم";
        }
    }

    // Runs the request on a background thread; results are posted to the main thread.
    static void request(final String method, final String path, final JSONObject params, final RequestCallback callback) {

        // The check throws on the caller's thread before any callback is posted, so a missing
        // initialize call surfaces as an exception rather than through onError.
        if (SayanCharge.appContext == null) {
            throw new RuntimeException("applicationContext is null. You must call SayanCharge.initialize(Context, int) before using this library.");
        }

        // When offline, an Error with code -1 is posted and no thread is started; -1 has no case
        // of its own, so it carries the default message.
        if (!CommonUtils.isNetworkConnected(SayanCharge.appContext)) {
            ResponseDispatcher.deliverError(callback, new Error(-1, getErrorMessage(-1)));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                int responseCode;

                // A fresh client is built for each call; a connect or read longer than 15 seconds,
                // or a write longer than 30, fails with an IOException and is reported as -200.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();

                // Both values fall back to empty strings, so until a response has stored them the
                // headers go out empty.
                String token = Storage.getString("SHARJAPP_token", "");
                String userId = Storage.getString("SHARJAPP_userId", "");

                // The settings asset may name this deployment's server in place of the literal.
                String url = ApiUrls.decode("https://api.service.example/v2") + path;
                Log.i("ApiClientDebug", url);

                try {

                    Request request = null;

                    // The method is matched ignoring case, so "get" and "GET" behave alike.
                    if (method.equalsIgnoreCase("GET")) {

                        // An empty params object adds no "?", so the URL is sent as built.
                        if (params != null && params.length() >= 1) {
                            url += "?" + buildQuery(params);
                        }

                        Log.i("ApiClientDebug", url);

                        request = new Request.Builder()
                                .url(url)
                                .header("token", token)
                                .header("userId", userId)
                                .build();

                    } else if (method.equalsIgnoreCase("POST")) {

                        // With null params the body is an empty string, still sent under the JSON
                        // content type.
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params != null ? params.toString() : "");
                        request = new Request.Builder()
                                .url(url)
                                .header("token", token)
                                .header("userId", userId)
                                .post(body)
                                .build();

                    }

                    // execute blocks until the server answers or a timeout fires, which is why all
                    // of this runs on the worker thread.
                    Response response = client.newCall(request).execute();
                    responseCode = response.code();
                    String responseText = response.body().string();
                    Log.i("ApiClientDebug", String.valueOf(responseCode));

                    // Only 2xx bodies are parsed; a 2xx body that is not a JSON object throws
                    // JSONException and is reported as -200.
                    if (responseCode >= 200 && responseCode < 300) {

                        JSONObject json = new JSONObject(responseText);
                        if (json.has("error") && json.getBoolean("error")) {
                            int errorCode;
                            String finalErrorMessage;
                            try {
                                // "msg" is read as a number first: {"error":true,"msg":-11} yields
                                // code -11 and its mapped text; {"error":true,"msg":"busy"} fails
                                // getInt and yields code 0 with "busy" as the message; a missing
                                // "msg" yields -2.
                                errorCode = json.getInt("msg");
                                finalErrorMessage = getErrorMessage(errorCode);
                            } catch (JSONException e) {
                                errorCode = 0;
                                try {
                                    finalErrorMessage = json.getString("msg");
                                } catch (JSONException e1) {
                                    errorCode = -2;
                                    finalErrorMessage = getErrorMessage(-2);
                                }
                            }
                            ResponseDispatcher.deliverError(callback, new Error(errorCode, finalErrorMessage));
                        } else {

                            // Session fields are stored before deliverResponse, so onResponse
                            // already sees the new token, userId and credit; if "data" is not an
                            // object, the exception is only logged and the response is still
                            // delivered.
                            if (json.has("data")) {

                                try {
                                    JSONObject userInfo = json.getJSONObject("data");
                                    if (userInfo.has("token"))
                                        Storage.putString("SHARJAPP_token", userInfo.getString("token"));
                                    if (userInfo.has("usrid"))
                                        Storage.putString("SHARJAPP_userId", userInfo.getString("usrid"));
                                    if (userInfo.has("credit"))
                                        Storage.putLong("credit", userInfo.getLong("credit"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            ResponseDispatcher.deliverResponse(callback, responseCode, json);

                        }

                    } else {
                        // For other statuses the HTTP code itself becomes the Error code, for
                        // example 500 with the default message; a 304 posts nothing.
                        if (responseCode != 304)
                            ResponseDispatcher.deliverError(callback, new Error(responseCode, getErrorMessage(responseCode)));
                    }

                } catch (JSONException | IOException e) {
                    // Network failures and malformed JSON both end here as code -200, so callers
                    // cannot tell them apart by code.
                    ResponseDispatcher.deliverError(callback, new Error(-200, getErrorMessage(-200)));
                }

            }
        }).start();

    }

    /**
     * Builds key=value pairs joined by "&", percent-encoding only the values, in the order keys()
     * yields them; for example {"a":"x y","b":2} becomes a=x%20y&b=2.
     */
    private static String buildQuery(JSONObject params) {

        if (params == null)
            return "";

        List<String> paramList = new ArrayList<>();
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // A key whose value cannot be read is logged and left out, so the rest of the
                // query is still built.
                paramList.add(key + "=" + Uri.encode(params.get(key).toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return TextUtils.join("&", paramList);
    }
}

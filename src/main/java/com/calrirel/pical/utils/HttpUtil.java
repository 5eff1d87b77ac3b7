/*
 * Fetches URL bodies as strings with one shared OkHttp client, either blocking or through a
 * callback. downloadString waits on the calling thread and returns null on failure. downloadAsync
 * queues the request and reports the status code and body, or an exception, through HttpCallback.
 */
package com.calrirel.pical.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtil {
    /**
     * One client instance is shared by every call, so both methods use the same connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Blocks until the body is read, so it must not run on the Android main thread. The HTTP
     * status is not checked, so an error page's body comes back like any other. It returns null
     * only when an IOException occurs.
     */
    public static String downloadString(String url)  {
        Request request = new Request.Builder()
                .url(url)
                .build();
        String result = null;
        try {
            Response response = client.newCall(request).execute();
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    public static void downloadAsync(String url, final HttpCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // OkHttp runs these callbacks on its own background thread, so callers must switch threads
        // before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    // A non-success status closes the body and throws, so the catch below turns it
                    // into an onError call, just like a network failure.
                    if (!response.isSuccessful()) {
                        body.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    if (callback != null) {
                        // string() reads the whole body and closes it. An exception thrown here
                        // also ends in onError.
                        callback.onSuccess(response.code(), body.string());
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onError(e);
                }
            }
        });
    }

    public interface HttpCallback {
        void onSuccess(int code, String body);
        void onError(Exception e);
    }
}

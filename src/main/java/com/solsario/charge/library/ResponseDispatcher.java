/*
 * Posts RequestCallback calls to the main thread's Looper, so callback code can touch the UI. Each
 * call creates a new Handler, and the Runnable runs after the caller returns, in the order the
 * posts were made.
 */
package com.solsario.charge.library;

import android.os.Handler;
import android.os.Looper;

import com.solsario.charge.library.callback.RequestCallback;
import com.solsario.charge.library.models.Error;

import org.json.JSONObject;

class ResponseDispatcher {

    static void deliverResponse(final RequestCallback callback, final int status, final JSONObject json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(status, json);
            }
        });
    }

    static void deliverError(final RequestCallback callback, final Error error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}

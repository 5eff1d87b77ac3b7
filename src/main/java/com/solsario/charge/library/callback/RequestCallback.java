/*
 * Receives one request outcome: either an Error, or a response code with its parsed JSON body.
 */
package com.solsario.charge.library.callback;

import com.solsario.charge.library.models.Error;

import org.json.JSONObject;

public interface RequestCallback {
    void onError(Error error);

    void onResponse(int responseCode, JSONObject response);
}

/*
 * Loads the internet package groups for the market held in SayanCharge and hands them to a
 * PackageGroupsCallback, showing a progress dialog while the request runs. ApiClient posts its
 * callbacks on the main thread, so the dialog can be dismissed there. Each path through onResponse
 * and onError dismisses the dialog before calling onLoaded or onEmpty.
 */
package com.solsario.charge.library;

import android.app.ProgressDialog;
import android.content.Context;

import com.solsario.charge.library.callback.PackageGroupsCallback;
import com.solsario.charge.library.callback.RequestCallback;
import com.solsario.charge.library.models.Error;
import com.solsario.charge.library.models.InternetPackageGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetPackageLoader {

    public static void loadInternetPackages(final Context context, final PackageGroupsCallback callback) {

        // The dialog is created and shown on the caller's thread, so this method needs to be
        // called from the UI thread.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("لطفاً منتظر بمانید...");
        progressDialog.show();

        ApiClient.request("GET", "/internet_packages/" + SayanCharge.marketId + "/23", null, new RequestCallback() {
            @Override
            public void onResponse(int status, JSONObject response) {

                try {

                    // ApiClient calls onResponse only when "error" is absent or false, so a body
                    // with no "error" key throws here and ends in the catch as onEmpty.
                    if (response.getBoolean("error")) {
                        progressDialog.dismiss();
                        callback.onEmpty();
                    } else {

                        // Each entry is parsed on its own: one that cannot become an
                        // InternetPackageGroup is logged and skipped. The list may therefore be
                        // shorter than the array, or empty, and onLoaded is still called.
                        JSONArray infoArray = response.getJSONArray("data");
                        List<InternetPackageGroup> internetPackageGroups = new ArrayList<>();
                        for (int i = 0; i < infoArray.length(); i++) {
                            try {
                                internetPackageGroups.add(new InternetPackageGroup(infoArray.getJSONObject(i)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        progressDialog.dismiss();
                        callback.onLoaded(internetPackageGroups);

                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    callback.onEmpty();
                }

            }

            @Override
            public void onError(Error error) {
                // Offline, HTTP and parse failures all become onEmpty, and the Error's code and
                // message are not passed on.
                progressDialog.dismiss();
                callback.onEmpty();
            }
        });
    }
}

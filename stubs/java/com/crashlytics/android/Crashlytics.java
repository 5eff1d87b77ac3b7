// Stands in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry
// serves: reported exceptions go to this device's log; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logged exception", throwable);
    }
}

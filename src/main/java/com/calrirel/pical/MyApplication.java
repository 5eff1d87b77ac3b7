/*
 * Sets up app-wide services once per process at startup: URL helpers, the charge library with a
 * number decoded through ApiUrls, crash reporting, and the permission helper.
 */
package com.calrirel.pical;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.permission.PermissionHelper;
import com.calrirel.pical.utils.ApiUrls;
import com.solsario.charge.library.SayanCharge;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the ApiUrls.decode call on the next line.
        ApiUrls.init(this);
        // The decoded text must parse as an int. Otherwise parseInt throws during application
        // start.
        SayanCharge.initialize(this, Integer.parseInt(ApiUrls.decode("1wZxT1JVoFDKwLOtW+KPVg==")));
        Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(this, crashlyticsKit);
        PermissionHelper.init(this);
    }
}

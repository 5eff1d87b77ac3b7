package com.calrirel.pical;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.helper.PermissionHelper;
import com.calrirel.pical.utils.ApiUrls;
import com.solsario.charge.library.ChargeManager;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The decrypted text must parse as an int. Otherwise parseInt throws during application
        // start.
        ChargeManager.initialize(this, Integer.parseInt(ApiUrls.decrypt("1wZxT1JVoFDKwLOtW+KPVg==")));
        Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(this, crashlyticsKit);
        PermissionHelper.init(this);
    }
}

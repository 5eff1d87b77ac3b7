/*
 * Grants the two network permissions to the test application before MyApplication's own start
 * runs.
 */
package com.calrirel.pical;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * Robolectric creates this in place of MyApplication (the "Test" prefix). Android grants the normal permissions
 * the manifest asks for at install; Robolectric does not, and the start checks these two.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        // Granting must come before super.onCreate(), because the checks run during it.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}

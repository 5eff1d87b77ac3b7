/*
 * Keeps a callback for each request code in a static map until the forwarded result arrives, then
 * removes it and calls granted or denied.
 */
package com.calrirel.pical.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Requests one runtime permission at a time and answers through a PermissionCallback. Activities
 * (and fragments that receive results) forward onRequestPermissionsResult here; a result whose
 * request code this class did not issue is left alone.
 */
public class PermissionHelper {

    // Request codes stay within the lower 16 bits, as FragmentActivity requires.
    private static final int FIRST_REQUEST_CODE = 40000;

    /**
     * Set by init; hasPermission(String) needs init to have run first.
     */
    private static Context appContext;
    /**
     * Static and shared across activities, so a result forwarded by any activity reaches the
     * callback stored under its code.
     */
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static int requestCount;

    /**
     * Keeps the application Context for hasPermission(String).
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean hasPermission(String permission) {
        return hasPermission(appContext, permission);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Answers at once when the permission is already granted; otherwise asks the user and answers
     * when the activity forwards the result.
     */
    public static void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        // An already granted permission is answered before requestPermission returns, and nothing
        // is stored.
        if (hasPermission(activity, permission)) {
            callback.onPermissionGranted();
            return;
        }
        // Codes cycle through 40000 to 65535. The modulus is 0x10000 - 40000 = 25536, so the
        // 25537th request reuses 40000.
        int requestCode = FIRST_REQUEST_CODE + requestCount++ % (0x10000 - FIRST_REQUEST_CODE);
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null)
            return;
        // Removed before the callback runs, so a repeated result for the same code is ignored.
        pending.remove(requestCode);
        // Only the first result is read, because each request asks for one permission. An empty
        // array, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            callback.onPermissionGranted();
        else
            callback.onPermissionDenied();
    }
}

/*
 * Checks that PermissionHelper routes a permission result only to the callback of the request it
 * made. A result with another request code is ignored. After the first answer for the right code,
 * a second result with that code calls nothing. The request code is not fixed by the test: it is
 * read from the last request recorded on the activity.
 */
package com.calrirel.pical.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void onlyTheResultOfItsOwnRequestReachesTheCallbackOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        PermissionHelper.requestPermission(activity, Manifest.permission.CALL_PHONE, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                answers.add("granted");
            }

            @Override
            public void onPermissionDenied() {
                answers.add("denied");
            }
        });
        // The code the helper chose is read back so the results below can match it or miss it on
        // purpose.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] permissions = {Manifest.permission.CALL_PHONE};

        // IntroActivity forwards its own request code (15621) to every fragment.
        PermissionHelper.onRequestPermissionsResult(15621, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The foreign code reached no callback, even though it carried a grant.
        assertEquals(0, answers.size());

        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The first matching answer, denied, is delivered. The later grant with the same code is
        // ignored, so answers holds one entry.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[denied]", answers.toString());
    }
}

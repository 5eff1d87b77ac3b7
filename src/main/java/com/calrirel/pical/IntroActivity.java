/*
 * Shows a four-slide material intro screen and, from Android M on, asks at once for any of three
 * runtime permissions not yet granted. Permission results are passed on to every fragment in the
 * support fragment manager. When the activity is destroyed, prayer times are recomputed from the
 * stored location and their alarms are rebuilt.
 */
package com.calrirel.pical;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calrirel.pical.intro.CheckTimeIntroFragment;
import com.calrirel.pical.intro.CommonIntroFragment;
import com.calrirel.pical.intro.LocationIntroFragment;
import com.calrirel.pical.intro.OwqatIntroFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntroActivity extends agency.tango.materialintroscreen.MaterialIntroActivity {

    /**
     * Copies the list and removes every null entry before converting, so the caller's list is left
     * unchanged.
     */
    private String[] toNonNullArray(ArrayList<String> lst) {
        List<String> list = new ArrayList<String>(lst);
        list.removeAll(Collections.singleton(null));
        return list.toArray(new String[list.size()]);
    }

    private void requestMissingPermissions() {
        ArrayList<String> lstMissingPermissions = new ArrayList<String>();

        // Each permission is kept only if it is non-empty and not yet granted. The kept ones go
        // out in a single request with code 15621.
        String permissions[] = {
                android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CALL_PHONE
        };


        if (permissions != null) {
            for (String permission : permissions) {
                if (isNonEmpty(permission)
                        && android.support.v4.content.ContextCompat
                        .checkSelfPermission(IntroActivity.this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    lstMissingPermissions.add(permission);
                }
            }
        }

        // convert the missing permissions list to a non-null array
        String[] arrMissingPermissions = toNonNullArray(lstMissingPermissions);

        // requestPermissions is called only when at least one permission is missing.
        if (arrMissingPermissions != null
                && arrMissingPermissions.length > 0) {
            android.support.v4.app.ActivityCompat.requestPermissions(IntroActivity.this,
                    arrMissingPermissions, 15621);
        }
    }

    boolean isNonEmpty(String data) {
        return (data != null && !data.isEmpty());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back button fades in: the translation value v becomes its alpha.
        enableLastSlideAlphaExitTransition(true);

        getBackButtonTranslationWrapper()
                .setEnterTranslation(new agency.tango.materialintroscreen.animations.IViewTranslation() {
                    @Override
                    public void translate(View view, float v) {
                        view.setAlpha(v);
                    }
                });

        // Slides are shown in the order they are added.
        addSlide(new OwqatIntroFragment());
        addSlide(new CheckTimeIntroFragment());
        addSlide(new LocationIntroFragment());
        addSlide(new CommonIntroFragment());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions();
        }

    }


    @Override
    protected void onDestroy() {

        // The location is loaded before computeTimes so the times use the currently stored
        // location; alarms are then rescheduled from those times.
        PrayerTimes pt = PrayerTimes.getInstance(this);
        pt.loadLocation();
        pt.computeTimes();
        pt.updateAlarms(this);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // getFragments may return null, hence the check. Each fragment receives the same request
        // code and arrays.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fr : fragments) {
                fr.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


}

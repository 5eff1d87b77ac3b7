/*
 * Finds the device's rough position and turns it into a named place that the user can save as the
 * automatic location. On start it asks for coarse-location permission on Android 6.0 and later, or
 * goes straight on below that. It then registers a listener with the network provider, or with the
 * GPS provider when no network provider is listed. The first fix unregisters the listener and
 * geocodes the coordinates in a background task. On success the result fills the shared location
 * field and shows the select button, whose click writes the place into AppPrefs. Dismissal removes
 * the listener and reports to the set listener or to a DialogCallback activity.
 */
package com.calrirel.pical;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calrirel.pical.geo.Coordinates;
import com.calrirel.pical.geo.PlaceInfo;
import com.calrirel.pical.permission.PermissionCallback;
import com.calrirel.pical.permission.PermissionHelper;
import com.calrirel.util.DrawableCache;
import com.calrirel.util.FontManager;
import com.calrirel.util.NetworkUtils;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AutoLocationDialog extends DialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Found in onCreateDialog. The progress bar shows until geocoding ends; the image and select
     * button appear only on success.
     */
    MaterialProgressBar progressBar;
    TextView contentView;
    ImageView locationImage;
    PersianTextView selectButton;

    /**
     * Set in onCreateDialog, so startLocating and onDismiss depend on onCreateDialog having run
     * first.
     */
    LocationManager locationManager;

    /**
     * Stays null until geocoding succeeds. While it is null, the select button saves nothing.
     */
    PlaceInfo location;

    /**
     * Takes precedence over the host activity as the receiver of the dismiss notice.
     */
    private DialogCallback dismissListener;

    /**
     * Registered with PermissionHelper in requestLocation. A grant starts locating; a denial shows
     * a toast and closes the dialog.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            startLocating();
        }

        @Override
        public void onPermissionDenied() {
            ToastUtils.showToast(getActivity(), "جهت مکان یابی باید مجوز استفاده از مکان یاب را تایید میکردید!");
            dismissAllowingStateLoss();
        }
    };

    /**
     * Runtime permissions exist only from API 23, so older devices skip the request and start
     * locating at once.
     */
    private void requestLocation() {
        //check is marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionHelper.shouldShowRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {

                PermissionHelper.requestPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, permissionCallback);
            } else {
                PermissionHelper.requestPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, permissionCallback);
            }

        } else {
            startLocating();
        }
    }

    /**
     * Uses one provider: network when the device lists it, otherwise GPS. A provider that is
     * listed but disabled closes the dialog with a warning instead of waiting. Updates are asked
     * for every 1000 ms or 1 metre, but the listener removes itself after the first fix.
     */
    private void startLocating() {
        final List<String> locationProviders = locationManager.getAllProviders();
        // Without a provider list nothing can be located, so the dialog closes with a toast.
        if (locationProviders == null) {
            ToastUtils.showToast(getActivity(), R.string.no_gps_location);
            dismissAllowingStateLoss();
            return;
        }

        if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // When the network provider is off, one of two warnings is picked depending on
                // whether the device is online.
                if (!NetworkUtils.isOnline(getActivity())) {
                    ToastUtils.showWarning(getActivity(), "جهت مکان یابی باید به اینترنت متصل باشید!");
                } else {
                    ToastUtils.showWarning(getActivity(), "جهت مکان یابی باید GPS خود را روشن کنید!");
                }
                dismissAllowingStateLoss();
                return;
            }

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1.0f, locationListener);

        } else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                ToastUtils.showToast(getActivity(), R.string.turn_on_gps_location);
                dismissAllowingStateLoss();
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, locationListener);
        }
    }


    /**
     * Only the first fix is used, and it drives the whole resolve-and-display step.
     */
    private android.location.LocationListener locationListener = new android.location.LocationListener() {
        public void onLocationChanged(final Location fix) {
            // Removed at once so that later fixes do not start more geocoding tasks.
            locationManager.removeUpdates(locationListener);

            // Final so the background task can read it after this callback returns.
            final Coordinates coordinates = new Coordinates(fix.getLatitude(), fix.getLongitude());

            // resolve the position to a place in the background, trying up to three times

            new AsyncTask<Void, Void, PlaceInfo>() {

                @Override
                protected PlaceInfo doInBackground(Void... params) {
                    // The first non-null place wins. A null after the third call reaches
                    // onPostExecute and shows the error text.
                    PlaceInfo p = PlaceInfo.geocodePlace(getActivity(), coordinates);
                    if (p == null)
                        p = PlaceInfo.geocodePlace(getActivity(), coordinates);
                    if (p == null)
                        p = PlaceInfo.geocodePlace(getActivity(), coordinates);
                    return p;
                }

                @Override
                protected void onPostExecute(PlaceInfo placeInfo) {
                    if (placeInfo != null) {
                        YoYo.with(Techniques.StandUp).duration(500).playOn(locationImage);
                        // The fix's own coordinates replace whatever the geocoded place held, so
                        // the saved latitude and longitude are the ones the device reported.
                        placeInfo.latitude = fix.getLatitude();
                        placeInfo.longitude = fix.getLongitude();

                        progressBar.setVisibility(View.INVISIBLE);
                        locationImage.setVisibility(View.VISIBLE);
                        selectButton.setVisibility(View.VISIBLE);
                        // Shows the state and then the city, joined by an Arabic comma.
                        contentView.setText(placeInfo.state + "،" + placeInfo.city);

                        // Assigned after the coordinates are filled in, so the select button sees
                        // a complete place.
                        location = placeInfo;
                    } else {
                        // On failure the image and select button stay hidden, so the user can only
                        // close the dialog.
                        progressBar.setVisibility(View.INVISIBLE);
                        contentView.setText("خطا در دریافت اطلاعات،\nلطفا مجدد تلاش کنید");
                    }


                }
            }.execute();
        }

        // Status and enable/disable events are ignored; the provider is chosen only once, in
        // startLocating.
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * When set, this listener receives the dismiss notice instead of the activity.
     */
    public void setDismissListener(DialogCallback listener) {
        this.dismissListener = listener;
    }

    /**
     * Builds the view with the image and select button hidden and a waiting message, and gets the
     * LocationManager. Locating itself starts later, in onStart.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
        builder.setCancelable(true);
        View dialogView = inflater.inflate(R.layout.dialog_auto_location, null);

        progressBar = (MaterialProgressBar) dialogView.findViewById(R.id.progress);
        contentView = (TextView) dialogView.findViewById(R.id.content);
        selectButton = (PersianTextView) dialogView.findViewById(R.id.btnSelect);
        locationImage = (ImageView) dialogView.findViewById(R.id.imgLoc);

        locationImage.setVisibility(View.INVISIBLE);
        selectButton.setVisibility(View.INVISIBLE);

        Typeface byekanFont = FontManager.getTypeface(getActivity(), FontManager.fontByekan);
        contentView.setTypeface(byekanFont);
        contentView.setText("در حال یافتن مکان شما،صبر کنید...");

        Drawable locationDrawable = DrawableCache.getTintedDrawable(getActivity(), R.drawable.ic_location_on_black_36dp, R.color.myAccent);
        locationImage.setImageDrawable(locationDrawable);

        builder.setView(dialogView);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a resolved place, the click just closes the dialog.
                if (location != null) {
                    // Marks the location type as automatic, then stores the coordinates, city,
                    // country and state.
                    AppPrefs.setStringPref(getActivity(), AppPrefs.PREF_LOCATION_TYPE, AppPrefs.LOCATION_TYPE_AUTO);

                    // Latitude and longitude are narrowed from double to float for storage, which
                    // drops some precision.
                    AppPrefs.setFloatPref(getActivity(), AppPrefs.PREF_LOCATION_AUTO_LAT, (float) location.latitude);
                    AppPrefs.setFloatPref(getActivity(), AppPrefs.PREF_LOCATION_AUTO_LON, (float) location.longitude);
                    AppPrefs.setStringPref(getActivity(), AppPrefs.PREF_LOCATION_AUTO_CITY, location.city);
                    AppPrefs.setStringPref(getActivity(), AppPrefs.PREF_LOCATION_AUTO_COUNTRY, location.country);
                    AppPrefs.setStringPref(getActivity(), AppPrefs.PREF_LOCATION_AUTO_STATE, location.state);
                }
                dismissAllowingStateLoss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removing updates here stops a pending request from outliving the dialog, including when
        // it closes before any fix arrives.
        super.onDismiss(dialog);
        // A closed dialog waits for no fix.
        locationManager.removeUpdates(locationListener);

        FragmentActivity activity = getActivity();

        // A listener set through setDismissListener wins. The activity is notified only when no
        // listener is set and it implements DialogCallback.
        if (dismissListener != null)
            dismissListener.onDialogDismissed(dialog);
        else if (activity instanceof DialogCallback)
            ((DialogCallback) activity).onDialogDismissed(dialog);
    }

    /**
     * Passes results on to PermissionHelper, where permissionCallback was registered in
     * requestLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        // Runs after onCreateDialog, so the views and locationManager already exist. It runs again
        // each time the fragment restarts.
        super.onStart();
        //ask for the permission if needed, then start locating
        requestLocation();
    }
}

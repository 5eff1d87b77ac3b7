/*
 * Shows a qibla compass. The stored location from PrayerTimes supplies the first qibla bearing and
 * sun position, and both are animated onto a Kaaba needle and a sun image. Accelerometer and
 * magnetometer readings give the device heading, which is smoothed and used to turn the compass
 * layout and to update the turn-direction text. A single location fix, taken after the runtime
 * permission on newer platforms, replaces the stored coordinates. It shows the distance to Mecca,
 * reverse-geocodes the city off the UI thread, re-animates the needle and sun, and then loads a
 * map that places a rotated qibla marker. A menu item slides the compass aside to expand the map,
 * pausing the sensors until it collapses again. Fields shared across these paths include the
 * Double.MIN_VALUE coordinate sentinel, qiblaBearing, the last animation angles, and the
 * qiblaAnimated and sunAnimated flags that gate sensor handling.
 */
package com.calrirel.pical;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calrirel.pical.geo.Coordinates;
import com.calrirel.pical.geo.PlaceInfo;
import com.calrirel.pical.permission.PermissionCallback;
import com.calrirel.pical.permission.PermissionHelper;
import com.calrirel.util.AppUtils;
import com.calrirel.util.NetworkUtils;
import com.calrirel.util.PersianFormatter;
import com.calrirel.view.PersianTextView;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the sensor listener for heading updates, the receiver of permission results (forwarded
 * to PermissionHelper), and the map-ready callback for the embedded SupportMapFragment.
 */
public class ActivityQibla extends AppCompatActivity implements
        SensorEventListener, ActivityCompat.OnRequestPermissionsResultCallback, OnMapReadyCallback {

    ImageView compassImage;
    ImageView qiblaImage;
    ImageView sunImage;
    /**
     * Singleton from PrayerTimes.getInstance. It supplies the stored location, the qibla direction
     * and the sun position for given coordinates.
     */
    PrayerTimes qiblaCalculator;
    TextView warningText;
    FrameLayout compassLayout;
    LocationManager locationManager;
    SensorManager sensorManager;
    /**
     * Fixed target built in onCreate. It is used only for distanceTo, which measures along
     * latitude and longitude.
     */
    Location meccaLocation;
    LinearLayout compassRootLayout;
    /**
     * Top margin of the compass panel as laid out, read once in onCreate. toggleMap animates the
     * margin away from this value and back to it.
     */
    int compassTopMargin;
    SupportMapFragment mapFragment;
    FrameLayout mapFrame;

    /**
     * Called only on API 23 and above. When the permission is already held, updates start at once;
     * otherwise the start is deferred to permissionCallback.
     */
    private void requestLocationPermission() {
        if (PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocationUpdates();
        } else {
            PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, permissionCallback);
        }
    }

    /**
     * A denial does nothing, so no fix arrives and the stored coordinates from onCreate stay in
     * use.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            startLocationUpdates();
        }

        @Override
        public void onPermissionDenied() {
        }
    };

    LinearLayout retryLayout;
    PersianTextView retryText;
    PersianTextView retryButton;
    /**
     * Set only after a live fix. onMapReady moves the camera only when it is true.
     */
    boolean hasLocation = false;
    /**
     * Starts as the stored display city. It is replaced by the geocoded city when geocoding
     * returns a result.
     */
    String cityName = "";
    Location lastLocation = null;
    PersianTextView meccaDistanceText;
    PersianTextView qiblaDegreeText;
    /**
     * Only onLocationChanged acts; provider status changes are ignored.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Removing itself first makes this a one-shot listener, so only the first fix is
            // handled. A later fix needs startLocationUpdates again, for example through the retry
            // button.
            locationManager.removeUpdates(locationListener);
            lastLocation = location;

            // distanceTo returns metres; dividing by 1000 and casting truncates toward zero.
            // Example: 1,234,567.8 m becomes 1234.5678 and is shown as 1234 km.
            int distance = (int) (location.distanceTo(meccaLocation) / 1000);
            // Locale.ENGLISH is fixed here so the %d digits do not depend on the fa-IR default
            // locale that setPersianLocale installs. The result is then passed through
            // PersianFormatter.toPersianDigits.
            meccaDistanceText
                    .setText(PersianFormatter
                            .toPersianDigits(String
                                    .format(Locale.ENGLISH, "فاصله تا مکه: %d کیلومتر",
                                            distance)));

            final Coordinates coordinates = new Coordinates(
                    location.getLatitude(), location.getLongitude());

            // These overwrite the stored coordinates. Every later bearing, sun, sensor and map
            // step reads them.
            userLatitude = coordinates.latitude;
            userLongitude = coordinates.longitude;

            hasLocation = true;

            // Geocoding runs in doInBackground off the main thread. onPostExecute, and so
            // showPlace, runs back on the UI thread, where views may be touched.
            new AsyncTask<Void, Void, PlaceInfo>() {

                @Override
                protected PlaceInfo doInBackground(Void... params) {
                    return PlaceInfo.geocodePlace(ActivityQibla.this, coordinates);
                }

                @Override
                protected void onPostExecute(PlaceInfo result) {
                    showPlace(result);
                }

                private void showPlace(PlaceInfo placeInfo) {
                    // A null result keeps the city name already held.
                    if (placeInfo != null) {
                        cityName = placeInfo.city;
                    }

                    // This must run before animateQiblaImage, because it recomputes qiblaBearing
                    // from the new coordinates and the animation reads that field.
                    updateHeadingTitle();

                    // The needle and the sun turn to the bearing and sun of the fix.
                    animateQiblaImage();
                    animateSunImage();

                    // The map is requested only here, after a fix. So when onMapReady runs,
                    // hasLocation is true and moveMapToQibla builds its LatLng from live
                    // coordinates.
                    mapFragment.getMapAsync(ActivityQibla.this);
                }

            }.execute();

        }
    };
    /**
     * These hold the latest raw vectors from each sensor. Both must be present before an
     * orientation can be computed.
     */
    private float[] accelerometerValues;
    private float[] magneticValues;
    /**
     * Recreated on every registerSensors call, so the smoothing restarts after each resume or map
     * collapse.
     */
    private MovingAverage smoothingFilter;
    private MenuItem toggleMapItem;
    private Drawable pinDrawable;
    private com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * Tinted marker icon. It is built lazily on first use by either marker path and then reused.
     */
    private Bitmap qiblaMapBitmap;
    static String mapsApiKey = "YOUR_GOOGLE_MAPS_API_KEY";
    /**
     * Built once, on the first moveMapToQibla call, and not refreshed by later fixes.
     */
    private LatLng userLatLng;
    private LatLng meccaLatLng;

    /**
     * Start angles for the next RotateAnimation of each image, so every turn continues from where
     * the previous one was aimed.
     */
    private float lastSunAngle = 0, lastCompassAngle = 0, lastQiblaAngle = 0;
    /**
     * Double.MIN_VALUE marks coordinates not yet known; each guard in this class compares against
     * it.
     */
    private double userLatitude = Double.MIN_VALUE;
    private double userLongitude = Double.MIN_VALUE;
    private boolean sensorsRegistered = false;
    /**
     * onSensorChanged ignores readings until both flags are true. Each flag is set when its first
     * animation ends, or for the sun also when it is below the horizon.
     */
    private boolean qiblaAnimated = false;
    private boolean sunAnimated = false;
    /**
     * Stays 0 until updateHeadingTitle computes it. While it is 0 the title is left unchanged.
     */
    private float qiblaBearing = 0;
    private boolean firstResume = true;

    /**
     * angle is the smoothed dial rotation, which is the negated heading, so the sum gives the
     * qibla relative to where the device faces. Adding 540 before the second modulo keeps the
     * value positive, since Java's % keeps the sign. Example: bearing 250 with angle -30 gives
     * 220, then (220+540)%360 = 40, minus 180 gives -140, shown as 140 degrees left.
     */
    private void showDegreeText(float angle) {
        float bearing = Math.round(qiblaBearing);
        // The turn is wrapped into -180..180. Example: qiblaBearing -110 with angle 120 gives 10,
        // shown as 10 degrees right. A negative result is shown as degrees left.
        int turn = (int) (((bearing + angle) % 360 + 540) % 360 - 180);
        String deg = Math.abs(turn) + " درجه به سمت " + (turn < 0 ? "چپ" : "راست");
        qiblaDegreeText.setText(deg);
    }

    /**
     * A non-null text shows a red banner with white text; null hides the banner.
     */
    private void showWarning(String text) {
        if (text != null) {
            warningText.setText(text);
            warningText.setBackgroundColor(Color.RED);
            warningText.setTextColor(Color.WHITE);
            if (warningText.getVisibility() != View.VISIBLE) {
                warningText.setVisibility(View.VISIBLE);
            }
        } else {
            if (warningText.getVisibility() == View.VISIBLE) {
                warningText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * toggleMap flips this at the start of a toggle, so the animation listeners see the new state.
     */
    private boolean mapExpanded = false;

    /**
     * The network provider is preferred: when it exists, gps is never tried even if network is
     * disabled. Updates use a 1000 ms and 1 m minimum, though the listener removes itself after
     * the first fix.
     */
    private void startLocationUpdates() {
        List<String> providers = locationManager.getAllProviders();

        // With no provider list, the panel shows the no-GPS message and the retry button is
        // hidden.
        if (providers == null) {
            retryText.setText(getString(R.string.no_gps_qibla));
            retryLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            return;
        }

        if (providers.contains("network")) {
            if (!locationManager.isProviderEnabled("network")) {
                // When the network provider is disabled, the message depends on connectivity:
                // offline gets the internet text, online gets the turn-on-GPS string.
                if (!NetworkUtils.isOnline(this)) {
                    retryText.setText("جهت نمایش قبله در نقشه باید به اینترنت متصل باشید!");
                } else {
                    retryText.setText(getString(R.string.turn_on_gps_qibla));
                }
                retryLayout.setVisibility(View.VISIBLE);
            } else {
                if (!NetworkUtils.isOnline(this)) {
                    // Network is enabled but the device is offline. The panel is shown with
                    // whatever text it already holds, and updates are still requested below.
                    retryLayout.setVisibility(View.VISIBLE);
                } else {
                    retryLayout.setVisibility(View.GONE);
                }
                locationManager.requestLocationUpdates("network", 1000, 1,
                        locationListener);
            }

        } else if (providers.contains("gps")) {
            // The gps provider is used only when no network provider exists. If it is disabled,
            // the user is asked to turn it on.
            if (!locationManager.isProviderEnabled("gps")) {
                retryText.setText(getString(R.string.turn_on_gps_qibla));
                retryLayout.setVisibility(View.VISIBLE);
            } else {
                retryLayout.setVisibility(View.GONE);
                locationManager.requestLocationUpdates("gps", 1000, 1,
                        locationListener);
            }
        } else {
            // Neither provider exists, so the retry button is hidden because retrying cannot help.
            retryText.setText(getString(R.string.no_gps_qibla));
            retryLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the inflated layout resolves fa resources and, on API 17
        // and above, right-to-left direction.
        setPersianLocale(this);

        setContentView(R.layout.activity_qibla);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppUtils.styleToolbar(this, toolbar);

        retryButton = (PersianTextView) findViewById(R.id.btnRetry);
        retryLayout = (LinearLayout) findViewById(R.id.lytRtry);
        retryText = (PersianTextView) findViewById(R.id.txtRetry);
        mapFrame = (FrameLayout) findViewById(R.id.frmMap);

        meccaDistanceText = (PersianTextView) findViewById(R.id.txtMeccaDistance);
        qiblaDegreeText = (PersianTextView) findViewById(R.id.txtQiblaDegree);

        retryLayout.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLocationUpdates();
            }
        });

        // All gestures are off while the map sits behind the compass. toggleMap enables them only
        // while the map is expanded.
        mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions()
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false)
                .zoomGesturesEnabled(false)
                .scrollGesturesEnabled(false));
        // The fragment is attached now, but its map is requested only after the first fix.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.qiblaMapFragment, mapFragment)
                .commit();

        compassLayout = (FrameLayout) findViewById(R.id.compassLayout);
        compassImage = (ImageView) findViewById(R.id.compassImageView);
        qiblaImage = (ImageView) findViewById(R.id.qiblaImageView);
        sunImage = (ImageView) findViewById(R.id.sunImageView);
        warningText = (TextView) findViewById(R.id.qiblaWarningTextView);

        // Kept hidden until animateSunImage decides from the sun's altitude.
        sunImage.setVisibility(View.INVISIBLE);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        compassRootLayout = (LinearLayout) findViewById(R.id.compassRootLayout);
        // The cast requires the compass panel's parent to be a FrameLayout.
        compassTopMargin =
                ((FrameLayout.LayoutParams) compassRootLayout
                        .getLayoutParams()).topMargin;

        // An empty listener still makes the panel clickable, so taps on it are consumed by the
        // panel rather than passed on.
        compassRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        qiblaCalculator = PrayerTimes.getInstance(this);

        // Stored coordinates used until a live fix replaces them.
        LocationSettings settings = qiblaCalculator.getLocation();
        userLatitude = settings.getLatitude();
        userLongitude = settings.getLongitude();

        meccaLocation = new Location("Mecca");
        meccaLocation.setLatitude(21.422522);
        meccaLocation.setLongitude(39.826190);
        meccaLocation.setAltitude(307);
        meccaLocation.setAccuracy(1.0f);

        cityName = settings.getDisplayCity();

        setThemeImages();
        updateHeadingTitle();
        // Both flags are still false at this point in onCreate, so this branch always runs here.
        if (!sunAnimated && !qiblaAnimated) {
            animateQiblaImage();
            animateSunImage();
        }
        // Registration is skipped while the coordinates are unknown. onResume retries it.
        registerSensors();

        // Runtime location permission exists only from API 23; below that, updates start directly.
        if (Build.VERSION.SDK_INT >= 23) {
            requestLocationPermission();
        } else {
            startLocationUpdates();
        }
    }

    /**
     * This rotates the Kaaba needle from its last angle to the qibla bearing. qiblaAnimated is
     * set only when the animation ends, and that flag gates onSensorChanged.
     */
    private void animateQiblaImage() {
        // Rotates from the last target to qiblaBearing about the image centre. Fill-after keeps
        // the final rotation on screen.
        Animation qiblaRotateAnimation =
                new RotateAnimation(lastQiblaAngle, qiblaBearing, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        qiblaRotateAnimation.setDuration(200);
        qiblaRotateAnimation.setFillAfter(true);
        qiblaRotateAnimation.setFillBefore(true);
        qiblaRotateAnimation.setFillEnabled(true);
        qiblaRotateAnimation.setInterpolator(new AccelerateInterpolator());
        qiblaRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Recording the target at start means a call made mid-animation begins from this
                // target, not from the on-screen angle.
                lastQiblaAngle = qiblaBearing;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                qiblaAnimated = true;
            }
        });
        qiblaImage.startAnimation(qiblaRotateAnimation);
    }

    /**
     * With unknown coordinates this returns without setting sunAnimated, so sensor handling stays
     * blocked until a fix triggers another call.
     */
    private void animateSunImage() {
        if (userLatitude == Double.MIN_VALUE
                || userLongitude == Double.MIN_VALUE) {
            return;
        }

        // Sun position for the current moment in the device's default time zone.
        PrayerTimes.SunPosition sunPosition =
                qiblaCalculator.computeSunPosition(new Date(), TimeZone.getDefault(),
                        userLatitude, userLongitude);

        final float sunAngle = (float) sunPosition.azimuth;

        // The sun is shown while its altitude is above -5 degrees, so it stays visible slightly
        // below the horizon. Otherwise it is hidden and the flag is set directly, so sensors are
        // not blocked at night.
        if (sunPosition.altitude > -5) {
            sunImage.setVisibility(View.VISIBLE);
            Animation sunRotateAnimation =
                    new RotateAnimation(lastSunAngle, sunAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            sunRotateAnimation.setDuration(200);
            sunRotateAnimation.setFillAfter(true);
            sunRotateAnimation.setFillBefore(true);
            sunRotateAnimation.setFillEnabled(true);
            sunRotateAnimation.setInterpolator(new AccelerateInterpolator());
            sunRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    lastSunAngle = sunAngle;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sunAnimated = true;
                }
            });
            sunImage.startAnimation(sunRotateAnimation);
        } else {
            sunImage.setVisibility(View.INVISIBLE);
            sunAnimated = true;
        }
    }

    /**
     * Recomputes the bearing when coordinates are known, then normalises a rounded copy into
     * 0..359 for the title. Example: -110.4 rounds to -110 and is shown as 250.
     */
    private void updateHeadingTitle() {
        if (userLatitude != Double.MIN_VALUE
                && userLongitude != Double.MIN_VALUE) {
            qiblaBearing = (float) qiblaCalculator.qiblaDirection(userLatitude, userLongitude);
        }

        int qb = Math.round(qiblaBearing);
        if (qb < 0) {
            qb = 360 + qb;
        }

        if (qiblaBearing != 0) {
            setTitle(getString(R.string.qibla_heading, cityName, qb));
        }

    }

    /**
     * Fixed black-yellow dial and needle drawables.
     */
    private void setThemeImages() {
        compassImage.setImageResource(R.drawable.qibla_background_blackyellow);
        qiblaImage.setImageResource(R.drawable.kabaa_handle_blackyellow);
    }

    boolean markerShown = false;

    /**
     * Called only through the getMapAsync request made after a fix. The map starts with zoom
     * controls and all gestures disabled.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setAllGesturesEnabled(false);

        compassRootLayout.getHeight();
        if (hasLocation) {
            moveMapToQibla();
        }
    }

    /**
     * Needs both an accelerometer and a magnetometer. If either is missing, a warning is shown and
     * no listener is registered.
     */
    private void registerSensors() {
        if (userLatitude == Double.MIN_VALUE
                || userLongitude == Double.MIN_VALUE) {
            return;
        }
        // A fresh filter, so earlier headings do not carry into the new session.
        smoothingFilter = new MovingAverage(60);

        if (sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {

            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_GAME);
            sensorsRegistered = true;
        } else {
            showWarning("سنسور قطب نما روی دستگاه شما وجود ندارد!");
        }
    }

    /**
     * Removes this activity from every sensor it listens to.
     */
    private void unregisterSensors() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        sensorsRegistered = false;
    }

    /**
     * Adds item id 1, hidden at first. moveMapToQibla shows it once the marker is placed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        pinDrawable =
                getResources().getDrawable(R.drawable.ic_pin_drop_white_24dp);
        toggleMapItem =
                menu.add(0, 1, 1, "Toggle map")
                        .setIcon(pinDrawable);
        toggleMapItem.setVisible(false);
        MenuItemCompat.setShowAsAction(toggleMapItem,
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Matches the id given to the toggle item in onCreateOptionsMenu.
            case 1:
                toggleMap();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing until the map is ready and the coordinates are known.
     */
    private void toggleMap() {
        if (googleMap == null || (userLatitude == Double.MIN_VALUE
                && userLongitude == Double.MIN_VALUE)) {
            return;
        }

        // The height of the map frame's parent is the starting point when collapsing from the
        // expanded state.
        FrameLayout layout = (FrameLayout) findViewById(R.id.frmMap).getParent();
        int layoutHeight = layout.getHeight();

        int fromY, toY;

        if (mapExpanded) {
            mapExpanded = false;
            fromY = layoutHeight;
            toY = compassTopMargin;
        } else {
            mapExpanded = true;
            fromY = compassTopMargin;
            // The compass margin and the map frame height both follow the animated value. Example:
            // margin 100 and panel height 600 animate 100 to 700, pushing the compass down by its
            // own height while the map grows to 700.
            toY = compassTopMargin + compassRootLayout.getHeight();
        }

        ValueAnimator animation = ValueAnimator.ofInt(fromY, toY);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) compassRootLayout.getLayoutParams();
                lp.topMargin = (Integer) animation.getAnimatedValue();
                compassRootLayout.setLayoutParams(lp);

                findViewById(R.id.frmMap).getLayoutParams().height = (Integer) animation.getAnimatedValue();
                findViewById(R.id.frmMap).requestLayout();
            }
        });

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Sensors stop before the compass slides away. Markers are cleared in both
                // directions so the end handlers add a single fresh one.
                if (mapExpanded) {
                    unregisterSensors();
                    onMapExpanding();
                }
                googleMap.clear();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mapExpanded) {
                    toggleMapItem.setIcon(R.drawable.ic_compass);
                    googleMap.getUiSettings().setAllGesturesEnabled(true);

                    // Same lazy tinted-icon build as in moveMapToQibla; whichever path runs first
                    // creates it.
                    if (qiblaMapBitmap == null) {
                        Bitmap markerBitmap =
                                BitmapFactory.decodeResource(getResources(), R.drawable.qiblamap);
                        qiblaMapBitmap = Bitmap.createBitmap(markerBitmap.getWidth(), markerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(qiblaMapBitmap);
                        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                        p.setColorFilter(createTintFilter(getResources().getColor(R.color.mycolorPrimary)));
                        c.drawBitmap(markerBitmap, 0, 0, p);
                    }

                    // The marker is centred on the user and rotated by qiblaBearing, so its arrow
                    // points toward the qibla on the north-up map.
                    googleMap
                            .addMarker(
                                    new MarkerOptions()
                                            .position(userLatLng)
                                            .rotation(qiblaBearing)
                                            .anchor(0.5f, 0.5f)
                                            .zIndex(0.5f)
                                            .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(qiblaMapBitmap))
                            );

                } else {
                    // On collapse the camera re-centres and the marker is re-added. Gestures are
                    // locked again and the sensors restart with a fresh filter.
                    toggleMapItem.setIcon(pinDrawable);
                    moveMapToQibla();
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                    registerSensors();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }

    private void onMapExpanding() {

    }

    /**
     * LightingColorFilter multiplies RGB by the zero RGB of 0xFF000000 and then adds color. Every
     * pixel becomes color while its alpha is kept, giving a solid silhouette.
     */
    public static ColorFilter createTintFilter(int color) {
        return new LightingColorFilter(0xFF000000, color);
    }

    float mapZoom = 15.0f;

    /**
     * Both LatLng values are built lazily on first call. userLatLng keeps the coordinates of that
     * first call.
     */
    private void moveMapToQibla() {
        if (userLatLng == null)
            userLatLng = new LatLng(userLatitude, userLongitude);
        if (meccaLatLng == null)
            meccaLatLng = new LatLng(21.42252, 39.82621);

        googleMap.animateCamera(
                com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(userLatLng, mapZoom),
                new com.google.android.gms.maps.GoogleMap.CancelableCallback() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinish() {
                        // Runs after the camera finishes moving. It builds the icon if needed,
                        // places the marker and reveals the toggle item.
                        if (qiblaMapBitmap == null) {
                            Bitmap markerBitmap =
                                    BitmapFactory.decodeResource(getResources(), R.drawable.qiblamap);
                            qiblaMapBitmap = Bitmap.createBitmap(markerBitmap.getWidth(), markerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(qiblaMapBitmap);
                            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                            p.setColorFilter(createTintFilter(getResources().getColor(R.color.mycolorPrimary)));
                            c.drawBitmap(markerBitmap, 0, 0, p);
                        }

                        googleMap
                                .addMarker(
                                        new MarkerOptions()
                                                .position(userLatLng)
                                                .rotation(qiblaBearing)
                                                .anchor(0.5f, 0.5f)
                                                .zIndex(0.5f)
                                                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(qiblaMapBitmap))
                                );

                        markerShown = true;

                        // The options menu may not exist yet, so the item can still be null.
                        if (toggleMapItem != null) {
                            toggleMapItem.setVisible(true);
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor callbacks while the activity is not in the foreground.
        unregisterSensors();
    }

    @Override
    protected void onResume() {
        if (firstResume) {
            firstResume = false;
        }
        super.onResume();
        // Re-registers on every resume; registerSensors returns early while coordinates are
        // unknown.
        registerSensors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the first fix waits for none.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Cloned because the event's values array can be reused by the system for later
                // events.
                accelerometerValues = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = event.values.clone();
                break;
        }

        if (magneticValues == null || accelerometerValues == null) {
            return;
        }

        // getRotationMatrix accepts a 16-element array as a 4x4 matrix. Remapping X to X and Y to
        // Y leaves the axes unchanged.
        float[] R = new float[16];
        float[] RR = new float[16];
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticValues);
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, RR);

        float[] values = new float[3];

        SensorManager.getOrientation(RR, values);

        // getOrientation puts the azimuth in values[0], in radians within -pi..pi.
        float az = (float) Math.toDegrees(values[0]);
        Display display = getWindowManager().getDefaultDisplay();
        if (!qiblaAnimated || !sunAnimated) {
            return;
        }

        int rotation = display.getRotation();
        // In landscape the display is turned a quarter, so the heading is shifted by 90 degrees
        // toward the screen's top.
        if (rotation == Surface.ROTATION_90) {
            az += 90;
        } else if (rotation == Surface.ROTATION_270) {
            az -= 90;
        }

        // The heading is negated so the dial turns against the device. A 30° heading rotates the
        // dial by -30°.
        // Each reading is taken on the side of the average it is nearest, so facing south the
        // readings near +180 and -180 do not average out to 0.
        float heading = az * -1 - smoothingFilter.getAverage();
        // Worked example: average 170 and a negated reading of -175 give a heading of -345.
        // Math.round(-0.958) is -1, so 170 - 345 + 360 = 185 is added instead of -175. The stored
        // values are not wrapped back, so the average can pass ±360 as the user keeps turning; the
        // rotation shown is the same modulo 360.
        smoothingFilter.add(smoothingFilter.getAverage() + heading - 360 * Math.round(heading / 360));
        float angle = smoothingFilter.getAverage();

        rotateCompass(angle);
        showDegreeText(angle);
    }

    /**
     * Every reading starts a 200 ms rotation from the last target, and a new animation replaces
     * any running one on the layout.
     */
    private void rotateCompass(final float angle) {
        Animation compassAnimation =
                new RotateAnimation(lastCompassAngle, angle, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        compassAnimation.setDuration(200);
        compassAnimation.setFillAfter(true);
        compassAnimation.setFillBefore(true);
        compassAnimation.setFillEnabled(true);
        compassAnimation.setInterpolator(new AccelerateInterpolator());
        compassAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                lastCompassAngle = angle;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        compassLayout.startAnimation(compassAnimation);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper receives the result and invokes permissionCallback.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void startActivityForResult(Intent intent, int i) {
        try {
            super.startActivityForResult(intent, i);
        } catch (Exception e) {
            // Failures to launch the target activity are ignored.
        }
    }

    /**
     * Sets the JVM default locale as well as the resource configuration. That is why formatted
     * numbers elsewhere pin Locale.ENGLISH.
     */
    void setPersianLocale(Context context) {
        Resources res = context.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        Locale locale = new Locale("fa", "IR");
        Locale.setDefault(locale);
        conf.locale = locale;
        // Layout direction follows the locale only from API 17, where setLayoutDirection exists.
        if (Build.VERSION.SDK_INT >= 17) {
            conf.setLayoutDirection(conf.locale);
        }
        res.updateConfiguration(conf, dm);
    }

}

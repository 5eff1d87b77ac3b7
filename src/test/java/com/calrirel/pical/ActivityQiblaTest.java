/*
 * Tests the qibla screen with a stored city and simulated sensors. Before each test the cached
 * PrayerTimes is cleared, and the manual city, the location permission and both compass sensors
 * are put in place, so the screen built by start() reads them on creation. Sensor events and a
 * location fix are pushed in through Robolectric's shadows. The screen's rotation animations are
 * then played to their end to read the angles they leave the needle and the dial at.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrirel.util.PersianFormatter;

import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityQiblaTest {

    private Application app;
    private SensorManager sensors;

    /** Mashhad (region 651) is the stored city; the device has both compass sensors. */
    @Before
    public void storeCityAndSensors() {
        app = RuntimeEnvironment.getApplication();
        // PrayerTimes keeps a static instance. Clearing it makes newInstance build one from the
        // preferences set below instead of reusing one left by an earlier test.
        ReflectionHelpers.setStaticField(PrayerTimes.class, "instance", null);
        AppPrefs.setStringPref(app, AppPrefs.PREF_LOCATION_TYPE, AppPrefs.LOCATION_TYPE_MANUAL);
        AppPrefs.setBooleanPref(app, AppPrefs.PREF_LOCATION_IS_IRAN, true);
        AppPrefs.setIntPref(app, AppPrefs.PREF_LOCATION_ID, 651);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without both sensors the shadow SensorManager has no defaults to return, and the events
        // sent in the tests would have no sensor to name.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    private ActivityQibla start() {
        ActivityQibla activity = Robolectric.buildActivity(ActivityQibla.class).setup().get();
        // The one-second idle lets delayed main-thread work from setup run before any assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The angle a view is left at by its rotation animation, in -180..180. */
    private static float rotation(View view) {
        Animation animation = view.getAnimation();
        Transformation transformation = new Transformation();
        // Starting the animation at 0 and sampling one millisecond past its duration reads its
        // final transformation, whatever the test clock says.
        animation.setStartTime(0);
        animation.getTransformation(animation.getDuration() + 1, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // For a rotation the matrix holds the cosine at MSCALE_X and the sine at MSKEW_Y, so atan2
        // of the two gives the angle: a 90-degree turn has sin 1 and cos 0 and returns 90.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    @Test
    public void dialNeedleAndBearingFollowTheStoredCityAndTheCompass() {
        ActivityQibla activity = start();
        // A flat phone facing 100.5 degrees east of north.
        float heading = (float) Math.toRadians(100.5);
        // Gravity straight along z means the phone lies flat, face up.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0, 0, 9.81f}).build());
        // On a flat phone the azimuth from the rotation matrix works out to atan2(-x, y) of the
        // magnetic field. So x = -22 sin h and y = 22 cos h give exactly h, 100.5 degrees, and the
        // -40 vertical part drops out.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                new float[]{(float) -Math.sin(heading) * 22, (float) Math.cos(heading) * 22, -40}).build());
        shadowOf(Looper.getMainLooper()).idle();

        // The expected bearing comes from the same stored city the screen uses, so the test does
        // not hard-code the city's coordinates.
        LocationSettings city = PrayerTimes.newInstance(app).getLocation();
        double bearing = PrayerTimes.newInstance(app).qiblaDirection(city.getLatitude(), city.getLongitude());
        // Adding 360 before the modulo keeps negative bearings positive: -20.3 becomes 339.7,
        // which rounds to 340 and stays 340.
        int shown = (int) Math.round(bearing + 360) % 360;
        assertEquals(activity.getString(R.string.qibla_heading, city.getDisplayCity(), shown), activity.getTitle().toString());
        assertEquals(bearing, rotation(activity.findViewById(R.id.qiblaImageView)), 0.01);
        // The dial turns opposite to the heading, so a phone facing 100.5 degrees leaves it at
        // -100.5.
        assertEquals(-100.5, rotation(activity.findViewById(R.id.compassLayout)), 0.01);
        // The turn from the heading to the rounded bearing is wrapped into -180..180. A bearing of
        // 20 gives -80.5, shown as 80 to the left; a bearing of 250 gives 149.5, shown as 149 to
        // the right.
        double turn = ((Math.round(bearing) - 100.5) % 360 + 540) % 360 - 180;
        assertEquals(String.format(Locale.ENGLISH, "%d درجه به سمت %s", Math.abs((int) turn), turn < 0 ? "چپ" : "راست"),
                ((TextView) activity.findViewById(R.id.txtQiblaDegree)).getText().toString());
    }

    @Test
    public void fixShowsTheDistanceAndOpensTheMap() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling the network provider lets the screen request updates from it, which the
        // simulated fix then reaches.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityQibla activity = start();
        // The fix is at the longitude where the sun now stands highest, so the sun is above the horizon there.
        double longitude = 0;
        PrayerTimes sun = PrayerTimes.newInstance(app);
        // Steps through longitudes 15 degrees apart at latitude 35.6892, starting from 0, and
        // keeps the one where the sun now stands highest. This way the sun image is expected to be
        // visible whatever the test clock says.
        for (int lon = -180; lon < 180; lon += 15)
            if (sun.computeSunPosition(new Date(), TimeZone.getDefault(), 35.6892, lon).altitude
                    > sun.computeSunPosition(new Date(), TimeZone.getDefault(), 35.6892, longitude).altitude)
                longitude = lon;
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.6892);
        fix.setLongitude(longitude);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        float[] metres = new float[1];
        // Location.distanceBetween gives metres; the screen shows whole kilometres, truncated, in
        // Persian digits.
        Location.distanceBetween(35.6892, longitude, 21.422522, 39.826190, metres);
        assertEquals(PersianFormatter.toPersianDigits(String.format(Locale.ENGLISH, "فاصله تا مکه: %d کیلومتر", (int) (metres[0] / 1000))),
                ((TextView) activity.findViewById(R.id.txtMeccaDistance)).getText().toString());

        // The place lookup runs in the background; the map item shows once the camera is on the fix.
        MenuItem mapItem = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(1);
        // Polls up to 100 times at 50 ms, about five seconds in all, idling each time so the
        // results the background lookup posts to the main thread are handled.
        for (int i = 0; i < 100 && !mapItem.isVisible(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mapItem.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sunImageView).getVisibility());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the map opens above the compass, which moves down below it
        int mapHeight = activity.findViewById(R.id.frmMap).getLayoutParams().height;
        assertTrue(mapHeight > 0);
        // The compass root's top margin equals the map's height, so the two views don't overlap.
        assertEquals(mapHeight, ((FrameLayout.LayoutParams) activity.compassRootLayout.getLayoutParams()).topMargin);
        // closing the map gives the compass its sensors back
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // hasListener(activity) shows that the activity itself is registered again as the sensor
        // listener once the map closes.
        assertTrue(shadowOf(sensors).hasListener(activity));
    }

    @Test
    public void leavingBeforeAFixStopsListening() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<ActivityQibla> screen = Robolectric.buildActivity(ActivityQibla.class).setup();
        // Setup registers one location listener while it waits for a fix, and tearing the screen
        // down must remove it.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}

/*
 * Tests the dialog that finds the device location by itself. With a network fix, the shadowed
 * geocoder and the local test server name the place, and Select stores it. With the network
 * provider off, the dialog shows a toast and closes. Cancelled before a fix, it removes its
 * location listener. The show helper sets the activity and locationManager fields that every test
 * reads.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import localserver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AutoLocationDialogTest.ShadowFixedGeocoder.class)
public class AutoLocationDialogTest {

    /** The platform geocoder answers what the test gives it. */
    @Implements(Geocoder.class)
    public static class ShadowFixedGeocoder {
        /**
         * Shared by all geocoder instances; a test fills it before the dialog asks.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private AppCompatActivity activity;
    private LocationManager locationManager;

    /**
     * Builds a plain AppCompatActivity, grants coarse location, and turns the network provider on
     * or off. It then shows the dialog and idles, so the dialog's setup has run before the caller
     * checks anything.
     */
    private AutoLocationDialog show(boolean networkOn) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, networkOn);
        AutoLocationDialog dialog = new AutoLocationDialog();
        dialog.show(activity.getSupportFragmentManager(), "Loc");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void fixNamedByGeocoderAndServerIsStoredAsTheAutomaticLocation() throws Exception {
        // The geocoder gives two results; the first, taken, knows the province and country but
        // no country code and no city: the city comes from the server.
        Address address = new Address(new Locale("fa", "IR"));
        address.setAdminArea("قم");
        address.setCountryName("ایران");
        ShadowFixedGeocoder.addresses.add(address);
        ShadowFixedGeocoder.addresses.add(new Address(new Locale("fa", "IR")));
        // The server is stopped in finally, even if the wait or a click throws.
        HttpServer server = TestServer.start();
        try {
            AutoLocationDialog dialog = show(true);
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(34.64);
            fix.setLongitude(50.88);
            // Delivers the fix to listeners registered on the network provider.
            shadowOf(locationManager).simulateLocation(fix);
            TextView content = dialog.getDialog().findViewById(R.id.content);
            // Waits up to 100 × 50 ms (about 5 seconds) for the dialog text to become the two
            // names joined by "،".
            for (int i = 0; i < 100 && !content.getText().toString().equals("قم،قم"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("قم،قم", content.getText().toString());
            dialog.getDialog().findViewById(R.id.btnSelect).performClick();
        } finally {
            server.stop(0);
        }

        LocationSettings stored = PrayerTimes.newInstance(activity).getLocation();
        // The stored display name puts spaces around the separator, unlike the text the dialog
        // shows.
        assertEquals("قم ، قم", stored.getDisplayName());
        assertEquals("ایران", stored.countryName);
        // Coordinates must match the simulated fix within 1e-5 degrees.
        assertEquals(34.64, stored.getLatitude(), 1e-5);
        assertEquals(50.88, stored.getLongitude(), 1e-5);
    }

    @Test
    public void withLocationOffItSaysSoAndCloses() {
        AutoLocationDialog dialog = show(false);
        assertEquals("جهت مکان یابی باید GPS خود را روشن کنید!", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        // An empty location type shows that nothing was saved.
        assertEquals("", AppPrefs.getStringPref(activity, AppPrefs.PREF_LOCATION_TYPE, ""));
    }

    @Test
    public void closedBeforeAFixItStopsListening() {
        AutoLocationDialog dialog = show(true);
        // Exactly one listener is registered while the dialog waits for a fix.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stands in for Google Play services Maps' CameraUpdateFactory (see SupportMapFragment).
 */
public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // Both arguments are ignored.
        return new CameraUpdate();
    }
}

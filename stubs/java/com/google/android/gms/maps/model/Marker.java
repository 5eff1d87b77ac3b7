package com.google.android.gms.maps.model;

/**
 * Stands in for Google Play services Maps' Marker (see com.google.android.gms.maps.SupportMapFragment): a marker put
 * on the map, as its options gave it.
 */
public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }
}

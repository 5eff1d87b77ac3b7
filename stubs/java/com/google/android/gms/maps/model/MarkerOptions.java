package com.google.android.gms.maps.model;

/**
 * Stands in for Google Play services Maps' MarkerOptions (see com.google.android.gms.maps.SupportMapFragment): what a
 * marker is made with; the stand-in draws no marker.
 */
public class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}

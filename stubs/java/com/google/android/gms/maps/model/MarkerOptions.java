package com.google.android.gms.maps.model;

/**
 * Stands in for Google Play services Maps' MarkerOptions (see com.google.android.gms.maps.SupportMapFragment): what a
 * marker is made with.
 */
public class MarkerOptions {

    LatLng position;
    float rotation;
    float anchorU = 0.5f, anchorV = 1f;
    float zIndex;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}

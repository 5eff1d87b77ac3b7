package com.google.android.gms.maps.model;

/**
 * Stands in for Google Play services Maps' CameraPosition (see com.google.android.gms.maps.SupportMapFragment): where
 * the camera looks and how near.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

package com.google.android.gms.maps.model;

/**
 * Stands in for Google Play services Maps' Marker (see com.google.android.gms.maps.SupportMapFragment): a marker put
 * on the map, which the stand-in does not draw.
 */
public final class Marker {
}

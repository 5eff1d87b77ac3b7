package com.google.android.gms.maps.model;

/**
 * Stands in for Google Play services Maps' BitmapDescriptor (see com.google.android.gms.maps.SupportMapFragment): a
 * marker's image, which the stand-in does not draw.
 */
public final class BitmapDescriptor {
}

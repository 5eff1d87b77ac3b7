package com.google.android.gms.maps;

/**
 * Stands in for Google Play services Maps' CameraUpdate (see SupportMapFragment): a camera move, which the stand-in
 * map ends at once.
 */
public final class CameraUpdate {
}

package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stands in for Google Play services Maps' BitmapDescriptor (see com.google.android.gms.maps.SupportMapFragment): a
 * marker's image.
 */
public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

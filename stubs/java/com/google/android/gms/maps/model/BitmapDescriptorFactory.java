package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stands in for Google Play services Maps' BitmapDescriptorFactory (see com.google.android.gms.maps.SupportMapFragment).
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}

package com.google.android.gms.maps;

/**
 * Stands in for Google Play services Maps' UiSettings (see SupportMapFragment): the stand-in map has no
 * controls or gestures to switch.
 */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}

package com.google.android.gms.maps;

/**
 * Stands in for Google Play services Maps' UiSettings (see SupportMapFragment): it keeps the switches it is given.
 */
public class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean allGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}

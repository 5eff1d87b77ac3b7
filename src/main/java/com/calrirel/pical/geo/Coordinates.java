/*
 * Mutable latitude and longitude pair, passed to PlaceInfo's geocoding lookups.
 */
package com.calrirel.pical.geo;

public class Coordinates {
    public double latitude;
    public double longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

/*
 * Holds one position as two immutable coordinates, stored exactly as passed to the constructor
 * with no range check.
 */
package com.torvatec.b2v.cdalib.common;

/**
 * A geographic position in decimal degrees (WGS84).
 */
public final class BasicPosition {

    private final double latitude;

    private final double longitude;

    public BasicPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // %s prints each double through String.valueOf, so a latitude of 48.1 appears as "48.1"
        // with no fixed number of decimals.
        return String.format("BasicPosition {latitude = %s, longitude = %s}", latitude, longitude);
    }
}

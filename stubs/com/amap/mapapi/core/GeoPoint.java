// Stand-in for the map SDK's GeoPoint (the SDK can't be had here): a position in microdegrees.
package com.amap.mapapi.core;

/**
 * Immutable position: latitude and longitude in degrees times one million.
 */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(final int latitudeE6, final int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof GeoPoint && ((GeoPoint) other).latitudeE6 == latitudeE6
                && ((GeoPoint) other).longitudeE6 == longitudeE6;
    }

    @Override
    public int hashCode() {
        return 31 * latitudeE6 + longitudeE6;
    }

    @Override
    public String toString() {
        return latitudeE6 + "," + longitudeE6;
    }
}

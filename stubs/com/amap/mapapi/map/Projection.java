// Stand-in for the map SDK's Projection (the SDK can't be had here): converts between positions and pixels.
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

/**
 * Linear mapping around the map center: the center sits in the middle of the view, and one pixel is
 * {@link MapView#microDegreesPerPixel()} microdegrees in both directions (north is up).
 */
public class Projection {
    private final MapView mapView;

    Projection(final MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * @param out
     *            point to fill, or null for a new one
     * @return the pixel of the position in the view
     */
    public Point toPixels(final GeoPoint in, final Point out) {
        final Point pixel = out != null ? out : new Point();
        final GeoPoint center = mapView.getMapCenter();
        final double scale = mapView.microDegreesPerPixel();
        pixel.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) / scale);
        pixel.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) / scale);
        return pixel;
    }

    /**
     * @return the position at the pixel of the view
     */
    public GeoPoint fromPixels(final int x, final int y) {
        final GeoPoint center = mapView.getMapCenter();
        final double scale = mapView.microDegreesPerPixel();
        return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) * scale),
                (int) Math.round(center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) * scale));
    }
}

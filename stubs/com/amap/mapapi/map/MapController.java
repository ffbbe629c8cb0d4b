// Stand-in for the map SDK's MapController (the SDK can't be had here): moves and zooms a MapView.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

/**
 * Moves without animation.
 */
public class MapController {
    private final MapView mapView;

    MapController(final MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(final GeoPoint point) {
        mapView.show(point, mapView.getZoomLevel());
    }

    /**
     * @return the zoom level set, kept between the lowest and highest level
     */
    public int setZoom(final int zoomLevel) {
        mapView.show(mapView.getMapCenter(), zoomLevel);
        return mapView.getZoomLevel();
    }

    public void animateTo(final GeoPoint point) {
        setCenter(point);
    }

    /**
     * Centers the map on the point, then runs whenDone on the UI thread.
     */
    public void animateTo(final GeoPoint point, final Runnable whenDone) {
        setCenter(point);
        mapView.post(whenDone);
    }

    /**
     * Sets the highest zoom level at which the view shows the given spans (microdegrees); does nothing before the
     * view has a size.
     */
    public void zoomToSpan(final int latSpanE6, final int lonSpanE6) {
        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            return;
        }
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM && (latSpanE6 > mapView.getHeight() * MapView.microDegreesPerPixel(zoom)
                || lonSpanE6 > mapView.getWidth() * MapView.microDegreesPerPixel(zoom))) {
            zoom--;
        }
        setZoom(zoom);
    }
}

// Stand-in for the map SDK's OverlayItem (the SDK can't be had here): one marked point of an ItemizedOverlay.
package com.amap.mapapi.core;

import android.graphics.drawable.Drawable;

/**
 * A point with a title, a snippet and an optional own marker.
 */
public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private Drawable marker;

    public OverlayItem(final GeoPoint point, final String title, final String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Sets the item's own marker; null means the overlay's default marker is drawn.
     */
    public void setMarker(final Drawable marker) {
        this.marker = marker;
    }

    /**
     * @return the item's own marker, or null if it has none; the stand-in has one look for every state
     */
    public Drawable getMarker(final int stateBitset) {
        return marker;
    }
}

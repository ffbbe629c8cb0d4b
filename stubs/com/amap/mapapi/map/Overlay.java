// Stand-in for the map SDK's Overlay (the SDK can't be had here): a layer drawn over a MapView.
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.amap.mapapi.core.GeoPoint;

/**
 * Draws nothing and takes no touch; subclasses override what they need.
 */
public abstract class Overlay {

    /**
     * Called twice per frame, first with shadow true, then with shadow false.
     */
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
    }

    /**
     * @return true if the event is consumed
     */
    public boolean onTouchEvent(final MotionEvent e, final MapView mapView) {
        return false;
    }

    /**
     * @return true if the tap at the given position is handled
     */
    public boolean onTap(final GeoPoint p, final MapView mapView) {
        return false;
    }
}

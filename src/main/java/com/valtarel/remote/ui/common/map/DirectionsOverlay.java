/*
 * Strokes the route as one path: on the non-shadow draw pass it projects every point to screen
 * pixels and joins them with straight segments in list order.
 */
package com.valtarel.remote.ui.common.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;

import java.util.List;

/**
 * Draws a route as a line through its points, in the order given.
 */
public class DirectionsOverlay extends Overlay {

    private final List<GeoPoint> points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param points
     *            the route's points from start to end; fewer than two draw nothing
     */
    public DirectionsOverlay(final List<GeoPoint> points) {
        this.points = points;
        // The colour is ARGB; the top byte 0xB0 (176 of 255) makes the line partly transparent
        // over the map.
        paint.setColor(0xB01C5FC6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        // Returning on the shadow pass draws the route only once per frame.
        if (shadow || points.size() < 2) {
            return;
        }
        final Path path = new Path();
        // One Point is reused: toPixels with null creates it, and the loop's calls write into it,
        // so no Point is allocated per route point.
        final Point pixel = mapView.getProjection().toPixels(points.get(0), null);
        path.moveTo(pixel.x, pixel.y);
        for (int i = 1; i < points.size(); i++) {
            mapView.getProjection().toPixels(points.get(i), pixel);
            path.lineTo(pixel.x, pixel.y);
        }
        canvas.drawPath(path, paint);
    }
}

// Stand-in for the map SDK's ItemizedOverlay (the SDK can't be had here): an overlay of marked items.
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each item's marker (or the default marker) with its bounds placed at the item's point, and hands a tap
 * inside a marker to {@link #onTap(int)}. Items are taken from {@link #createItem(int)} by {@link #populate()}.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();
    private int lastFocusedIndex = -1;

    public ItemizedOverlay(final Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Reads the items anew, from createItem(0) to createItem(size() - 1).
     */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    /**
     * Sets the focused item, drawn above the others; -1 for none.
     */
    protected void setLastFocusedIndex(final int index) {
        lastFocusedIndex = index;
    }

    /**
     * @return true if the tap on the item with this index is handled
     */
    protected boolean onTap(final int index) {
        return false;
    }

    @Override
    public boolean onTap(final GeoPoint p, final MapView mapView) {
        final Projection projection = mapView.getProjection();
        final Point tap = projection.toPixels(p, null);
        final Point at = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            final Drawable marker = markerOf(items.get(i));
            if (marker != null && items.get(i).getPoint() != null) {
                projection.toPixels(items.get(i).getPoint(), at);
                if (marker.getBounds().contains(tap.x - at.x, tap.y - at.y)) {
                    lastFocusedIndex = i;
                    return onTap(i);
                }
            }
        }
        return false;
    }

    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        if (!shadow) {
            for (int i = 0; i < items.size(); i++) {
                if (i != lastFocusedIndex) {
                    drawItem(canvas, mapView, items.get(i));
                }
            }
            if (lastFocusedIndex >= 0 && lastFocusedIndex < items.size()) {
                drawItem(canvas, mapView, items.get(lastFocusedIndex));
            }
        }
    }

    private void drawItem(final Canvas canvas, final MapView mapView, final Item item) {
        final Drawable marker = markerOf(item);
        if (marker != null && item.getPoint() != null) {
            final Point at = mapView.getProjection().toPixels(item.getPoint(), null);
            canvas.save();
            canvas.translate(at.x, at.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    private Drawable markerOf(final Item item) {
        final Drawable marker = item.getMarker(0);
        return marker != null ? marker : defaultMarker;
    }
}

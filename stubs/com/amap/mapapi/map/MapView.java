// Stand-in for the map SDK's MapView (the SDK can't be had here): a plain background with the overlays drawn on it,
// no map tiles.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ZoomButtonsController;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the area around its center at its zoom level (see {@link Projection}), draws its overlays in list order
 * and its child views at their {@link LayoutParams#point}. A drag moves the map; a tap goes to the overlays,
 * topmost first, until one handles it.
 */
public class MapView extends android.view.ViewGroup {
    static final int MIN_ZOOM = 3;
    static final int MAX_ZOOM = 20;
    private static final int PLAIN_COLOR = 0xFFEDEAE2;
    private static final int SATELLITE_COLOR = 0xFF4A5A3C;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = 12;
    private boolean satellite = false;
    private ZoomButtonsController zoomButtonsController;
    private float lastX, lastY;
    private boolean dragging;

    /**
     * Starts where a map on the device would: at the device's last known location, if there is one.
     */
    public MapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (final String provider : locations.getProviders(true)) {
            final Location last = locations.getLastKnownLocation(provider);
            if (last != null) {
                center = new GeoPoint((int) (last.getLatitude() * 1E6), (int) (last.getLongitude() * 1E6));
                break;
            }
        }
    }

    /**
     * @return microdegrees per pixel at the zoom level: the world's 360 degrees are 256 * 2^zoom pixels wide
     */
    static double microDegreesPerPixel(final int zoom) {
        return 360E6 / (256L << zoom);
    }

    double microDegreesPerPixel() {
        return microDegreesPerPixel(zoomLevel);
    }

    /**
     * Centers the map on the point at the zoom level, kept between MIN_ZOOM and MAX_ZOOM.
     */
    void show(final GeoPoint point, final int zoom) {
        center = point;
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        requestLayout();
        invalidate();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * @return the latitude span of the view in microdegrees
     */
    public int getLatitudeSpan() {
        return (int) Math.round(getHeight() * microDegreesPerPixel());
    }

    /**
     * @return the longitude span of the view in microdegrees
     */
    public int getLongitudeSpan() {
        return (int) Math.round(getWidth() * microDegreesPerPixel());
    }

    /**
     * Satellite mode only darkens the background: the stand-in has no imagery.
     */
    public void setSatellite(final boolean on) {
        satellite = on;
        invalidate();
    }

    /**
     * The stand-in has no traffic layer, so this shows nothing.
     */
    public void setTraffic(final boolean on) {
    }

    /**
     * @return the zoom buttons of this view, made on first use
     */
    public ZoomButtonsController getZoomButtonsController() {
        if (zoomButtonsController == null) {
            zoomButtonsController = new ZoomButtonsController(this);
        }
        return zoomButtonsController;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.drawColor(satellite ? SATELLITE_COLOR : PLAIN_COLOR);
        for (final Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final List<Overlay> topFirst = new ArrayList<Overlay>(overlays);
        for (int i = topFirst.size() - 1; i >= 0; i--) {
            if (topFirst.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        final float dx = event.getX() - lastX;
        final float dy = event.getY() - lastY;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            dragging = false;
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                dragging = true;
                show(projection.fromPixels(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)),
                        zoomLevel);
                lastX = event.getX();
                lastY = event.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!dragging) {
                final GeoPoint tapped = projection.fromPixels(Math.round(event.getX()), Math.round(event.getY()));
                for (int i = topFirst.size() - 1; i >= 0; i--) {
                    if (topFirst.get(i).onTap(tapped, this)) {
                        break;
                    }
                }
                performClick();
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Places each child at its point plus its offset, aligned by its gravity (default: top left at the point).
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final Point at = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                final LayoutParams params = (LayoutParams) child.getLayoutParams();
                projection.toPixels(params.point, at);
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();
                int x = at.x + params.x;
                int y = at.y + params.y;
                final int horizontal = params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
                final int vertical = params.alignment & Gravity.VERTICAL_GRAVITY_MASK;
                x -= horizontal == Gravity.CENTER_HORIZONTAL ? width / 2 : horizontal == Gravity.RIGHT ? width : 0;
                y -= vertical == Gravity.CENTER_VERTICAL ? height / 2 : vertical == Gravity.BOTTOM ? height : 0;
                child.layout(x, y, x + width, y + height);
            }
        }
    }

    /**
     * Size, position and alignment (a {@link Gravity} value) of a child view on the map.
     */
    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        public final GeoPoint point;
        public final int x;
        public final int y;
        public final int alignment;

        public LayoutParams(final int width, final int height, final GeoPoint point, final int x, final int y,
                final int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}

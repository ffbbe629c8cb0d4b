// Stand-in for the map SDK's MyLocationOverlay (the SDK can't be had here): the phone's position from Android's
// LocationManager, drawn as a dot.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.amap.mapapi.core.GeoPoint;

/**
 * Listens to all enabled location providers while enabled and draws the last fix.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager locationManager;
    private final MapView mapView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location lastFix;

    public MyLocationOverlay(final Context context, final MapView mapView) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapView = mapView;
        paint.setColor(0xFF2A6FDB);
    }

    /**
     * @return false if no enabled provider could be listened to (none enabled, or no location permission)
     */
    public boolean enableMyLocation() {
        boolean listening = false;
        for (final String provider : locationManager.getProviders(true)) {
            try {
                locationManager.requestLocationUpdates(provider, 1000L, 0f, this);
                listening = true;
            } catch (SecurityException e) {
                // not allowed to use this provider
            }
        }
        return listening;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    /**
     * @return the stand-in has no compass: always false
     */
    public boolean enableCompass() {
        return false;
    }

    public void disableCompass() {
    }

    /**
     * @return the position of the last fix received, or null before the first one
     */
    public GeoPoint getMyLocation() {
        return lastFix == null ? null
                : new GeoPoint((int) Math.round(lastFix.getLatitude() * 1E6), (int) Math.round(lastFix.getLongitude() * 1E6));
    }

    /**
     * @return the last fix received, or before the first one the newest location the enabled providers know
     */
    public Location getLastFix() {
        Location newest = lastFix;
        if (newest == null) {
            for (final String provider : locationManager.getProviders(true)) {
                try {
                    final Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                        newest = known;
                    }
                } catch (SecurityException e) {
                    // not allowed to use this provider
                }
            }
        }
        return newest;
    }

    @Override
    public void onLocationChanged(final Location location) {
        lastFix = location;
        mapView.postInvalidate();
    }

    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        final GeoPoint myLocation = getMyLocation();
        if (!shadow && myLocation != null) {
            final Point at = mapView.getProjection().toPixels(myLocation, null);
            canvas.drawCircle(at.x, at.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
        }
    }
}

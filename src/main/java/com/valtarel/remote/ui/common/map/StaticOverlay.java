package com.valtarel.remote.ui.common.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.map.MapView;

import java.util.Collection;

/**
 * An implementation of the AbstractOverlay which has STATIC placemarks. Therefore the methods updatePlacemarks and showPlacemarkDetails have
 * no implementation. <br/>
 * Use this Overlay to display static Placemarks.
 */
public class StaticOverlay extends AbstractOverlay {

    /**
     * Placemarks are added once at construction and never refreshed.
     */
    public StaticOverlay(Drawable markerDrawable, MapView mapView, Activity activity,
            Collection<? extends PlacemarkOverlay> generalPlacemarks) {
        super(markerDrawable, mapView, activity);
        this.addPlacemarks(generalPlacemarks);
    }

    public StaticOverlay(Drawable markerDrawable, MapView mapView, Activity activity, PlacemarkOverlay generalPlacemark) {
        super(markerDrawable, mapView, activity);
        this.addPlacemark(generalPlacemark);
    }

    @Override
    public void updatePlacemarks() {
    }

    @Override
    protected boolean isPlacemarkVisible(PlacemarkOverlay placemark) {
        return true;
    }

    @Override
    protected void showPlacemarkDetails(PlacemarkOverlay placemark) {

    }
}

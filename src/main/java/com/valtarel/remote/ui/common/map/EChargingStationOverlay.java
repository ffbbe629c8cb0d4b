package com.valtarel.remote.ui.common.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.map.MapView;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.EChargingStationPlacemarkTO;
import com.valtarel.remote.ui.command.poidetails.EChargingStationDetailsActivity;
import com.valtarel.remote.ui.common.base.AbstractController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Overlay for eCharging Stations.
 * 
 */
public class EChargingStationOverlay extends StaticOverlay {

    private final Activity activity;

    /***
     * Creates overlay with the charging station marker.
     * 
     * @param mapView
     *            map view this overlay is shown on
     * @param controller
     *            which contains this overlay
     */
    public EChargingStationOverlay(final MapView mapView, final AbstractController<? extends Activity> controller) {
        // The marker comes from resources, not a caller argument.
        super(getMarkerDrawable(controller), mapView, controller.getActivity(), new ArrayList<PlacemarkOverlay>());
        // move marker to proper location
        final int quarterwidth = markerDrawable.getIntrinsicWidth() / 4;
        final int height = markerDrawable.getIntrinsicHeight();
        // Anchors the bottom at a quarter of the width, e.g. width 40 gives bounds (-10,-h,30,0).
        markerDrawable.setBounds(-quarterwidth, -height, quarterwidth * 3, 0);
        activity = controller.getActivity();

    }

    /***
     * Creates overlay with the charging station marker; the given marker is not used.
     * 
     * @param markerDrawable
     *            ignored
     * @param mapView
     *            map view this overlay is shown on
     * @param controller
     *            which contains this overlay
     */
    public EChargingStationOverlay(final Drawable markerDrawable, final MapView mapView,
            final AbstractController<? extends Activity> controller) {
        // The marker argument is ignored and the bounds set by the base class are kept.
        super(getMarkerDrawable(controller), mapView, controller.getActivity(), new ArrayList<PlacemarkOverlay>());
        activity = controller.getActivity();
    }

    @Override
    protected void showPlacemarkDetails(final PlacemarkOverlay placemark) {
        final Intent intent = new Intent(getMapView().getContext(), EChargingStationDetailsActivity.class);
        // The placemark must be Serializable or this cast throws.
        intent.putExtra("INTENT_EXTRAS_MAP_POI", (Serializable) placemark);
        // Request code 1 identifies this result.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Poi overlay doesn't have to take any visibility updates into account.
     */
    @Override
    public void updatePlacemarks() {
        // always visible
    }

    /**
     * Replace all POI placemarks at once.
     * 
     * @param items
     *            to display
     */
    public void replacePlacemarks(final Collection<EChargingStationPlacemarkTO> items) {
        // Old stations are always cleared, so null input leaves the map empty.
        clearPlacemarks();
        if (items != null) {
            addPlacemarks(items);
        } else {
            Log.e(getTag(), "No charging stations to display");
        }
    }

    private static Drawable getMarkerDrawable(final AbstractController<? extends Activity> controller) {
        return controller.getActivity().getResources().getDrawable(R.drawable.ic_map_chargingstation_normal);
    }

    /**
     * All POIs are visible at the moment.
     */
    @Override
    protected boolean isPlacemarkVisible(final PlacemarkOverlay placemark) {
        return true;
    }

}

/*
 * Map overlay that shows a set of Placemarks with one shared marker drawable, treats each
 * placemark as visible, and opens the POI details screen when a placemark's details are requested.
 * The three constructors take a collection, a single placemark or nothing, and each resolves the
 * marker and context from the controller's activity. replacePlacemarks swaps the whole set at
 * runtime.
 */
package com.valtarel.remote.ui.common.map;

import android.app.Activity;
import android.content.Intent;

import com.amap.mapapi.map.MapView;
import com.valtarel.remote.R;
import com.valtarel.remote.ui.command.poidetails.POIDetailsActivity;
import com.valtarel.remote.ui.common.base.AbstractController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class PlacemarkImplOverlay extends StaticOverlay {

    /**
     * Static drawable resource shared by every instance, resolved in each constructor through the
     * activity's resources.
     */
    private static int marker = R.drawable.ic_map_poi;

    private final Activity activity;

    public PlacemarkImplOverlay(MapView mapView, AbstractController<? extends Activity> controller,
            Collection<Placemark> placemarks) {
        super(controller.getActivity().getResources().getDrawable(marker), mapView, controller.getActivity(),
                placemarks);
        this.activity = controller.getActivity();
    }

    public PlacemarkImplOverlay(MapView mapView, AbstractController<? extends Activity> controller, Placemark placemark) {
        super(controller.getActivity().getResources().getDrawable(marker), mapView, controller.getActivity(), placemark);
        this.activity = controller.getActivity();
    }

    public PlacemarkImplOverlay(MapView mapView, AbstractController<? extends Activity> controller) {
        super(controller.getActivity().getResources().getDrawable(marker), mapView, controller.getActivity(),
                new ArrayList<Placemark>());
        this.activity = controller.getActivity();
    }

    public void replacePlacemarks(Collection<Placemark> placemarks) {
        // Clearing first makes the new collection replace the old one rather than extend it.
        // Visibility is refreshed afterwards so the map reflects the new set.
        this.placemarks.clear();
        addPlacemarks(placemarks);
        updatePlacemarkVisibility();
    }

    @Override
    protected boolean isPlacemarkVisible(PlacemarkOverlay placemark) {
        return true;
    }

    @Override
    protected void showPlacemarkDetails(PlacemarkOverlay placemark) {
        Intent intent = new Intent(getMapView().getContext(), POIDetailsActivity.class);

        // The cast requires the placemark to be Serializable, which Placemark is. Any other
        // PlacemarkOverlay would throw ClassCastException here.
        intent.putExtra("INTENT_EXTRAS_MAP_POI", (Serializable) placemark);

        // Request code 1 lets the activity recognise this details screen's result in
        // onActivityResult.
        activity.startActivityForResult(intent, 1);
    }
}

/*
 * Shows a single vehicle marker through AddressOverlay, using the R.drawable.map_ccp drawable and
 * an empty starting list. Both constructors turn details off and add one placemark at the
 * vehicle's location.
 */
package com.valtarel.remote.ui.common.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.common.base.AbstractController;

import java.util.ArrayList;

public class VehicleOverlay extends AddressOverlay {

    
	public VehicleOverlay(UserVehicleBE vehicle, MapView mapView, AbstractController<? extends Activity> controller) {
		super(getMarkerDrawable(controller), mapView, new ArrayList(), controller);
        this.detailsAvailable = false;
        initPlacemark(vehicle);
	}
	
	public VehicleOverlay(UserVehicleBE vehicle, Drawable markerDrawable, MapView mapView, AbstractController<? extends Activity> controller) {
		super(getMarkerDrawable(controller), mapView, new ArrayList(), controller);
        this.detailsAvailable = false;
        initPlacemark(vehicle);
	}

    /**
     * A vehicle without a location leaves the overlay empty and only logs a warning.
     */
    private void initPlacemark(UserVehicleBE vehicle) {
        GeoPoint loc = vehicle.getLocation();
        if (loc == null) {
            Log.w(getTag(), "Vehicle location is null - placemark will NOT be shown");
        } else {
            createAndAddPlacemark(loc);
        }
    }

	/**
	 * Left empty, so this overlay shows no placemark details.
	 */
	@Override
	protected void showPlacemarkDetails(PlacemarkOverlay placemark) {
		// Nothing to do here. Still, the method must be implemented
	} 	
	
	/**
	 * Resolved through the controller's activity, so that activity must already exist when a
	 * constructor runs.
	 */
	private static Drawable getMarkerDrawable(AbstractController<? extends Activity> controller){
		return controller.getActivity().getResources().getDrawable(R.drawable.map_ccp);
	}
}

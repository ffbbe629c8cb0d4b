/*
 * Drives a map screen that shows the current vehicle, charging stations and search results, and
 * acts as the controller for a search bar. initMap builds one overlay of each kind, and each
 * onResume puts any overlay missing from the map view's list back on it, redraws, and refreshes
 * the vehicle marker. The search bar asks this class for the map center, a default radius and
 * result limits, then reports back: found placemarks replace the placemark overlay and the map
 * focuses on them, while failures show error dialogs. The overlay fields are set only in initMap,
 * and updateVehicleLocation dereferences vehicleOverlay, so initMap has to run before onResume.
 */
package com.valtarel.remote.ui.status.carposition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.Overlay;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Constants;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.exception.ErrorCodeException;
import com.valtarel.remote.ui.common.map.EChargingStationOverlay;
import com.valtarel.remote.ui.common.map.GeneralMapController;
import com.valtarel.remote.ui.common.map.MapUtils;
import com.valtarel.remote.ui.common.map.Placemark;
import com.valtarel.remote.ui.common.map.PlacemarkImplOverlay;
import com.valtarel.remote.ui.common.map.PlacemarkSearchController;
import com.valtarel.remote.ui.common.map.VehicleOverlay;
import com.valtarel.remote.ui.common.views.SearchbarBuildingBlock;
import com.valtarel.remote.utils.UIUtils;

import java.util.List;

public class CarPositionMapController extends GeneralMapController implements PlacemarkSearchController, View.OnClickListener{

	private VehicleOverlay vehicleOverlay = null;
	private EChargingStationOverlay chargingStationOverlay = null;
	private PlacemarkImplOverlay placemarkOverlay = null;

	/**
	 * The search bar gets this controller, so its results and errors come back through the notify
	 * methods below.
	 */
	private final SearchbarBuildingBlock searchBarBuildingBlock = new SearchbarBuildingBlock(this);

	public CarPositionMapController(){
		
		// Registered through addLifeCycleObject so that the search bar is tied to this
		// controller's lifecycle.
		addLifeCycleObject(searchBarBuildingBlock);
		
		searchBarBuildingBlock.setSearchType(SearchbarBuildingBlock.SearchType.LocalAndIfNothingFoundAddressSearch);
	}



	@Override
	public void onClick(View v) {}

	@Override
	public void onCreate() {
		super.onCreate();
	
		bindActions();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {

		super.onResume();

		updateMapOverlays();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void bindActions() {
		super.bindActions();

	}

	/**
	 * Relies on initMap having set vehicleOverlay, or this throws a NullPointerException.
	 */
	protected void updateVehicleLocation () {

		this.vehicleOverlay.updatePlacemarks();

	}

	@Override
	protected void initMap() {

		UserVehicleBE vehicle = getApplication().getVehicleDataFacade().getCurrentVehicle();

		this.vehicleOverlay= new VehicleOverlay(vehicle, getActivity().getMapView(), this);
		this.chargingStationOverlay = new EChargingStationOverlay(getActivity().getMapView(), this);
		this.placemarkOverlay = new PlacemarkImplOverlay(getActivity().getMapView(), this);
	}

	/**
	 * The contains checks keep repeated resumes from stacking duplicate overlays on the shared
	 * overlay list. The placemark overlay is added last of the three.
	 */
	private void updateMapOverlays () {

		List<Overlay> overlays = getActivity().getMapView().getOverlays();

		if(!overlays.contains(this.vehicleOverlay)){

			overlays.add(this.vehicleOverlay);
		}

		if(!overlays.contains(this.chargingStationOverlay)){

			overlays.add(this.chargingStationOverlay);
		}

		if(!overlays.contains(this.placemarkOverlay)){

			overlays.add(this.placemarkOverlay);
		}

		// Invalidating after the list changes makes the map view redraw with the overlays just
		// added.
		getActivity().getMapView().invalidate();

		updateVehicleLocation();
	}

	@Override
	public void notifyPlacemarkSearchResult(List<Placemark> placemarks) {
		Log.i(getTag(), placemarks.size() + " placemarks found");

		// An empty result shows the "nothing found" dialog and leaves the placemark overlay
		// unchanged, so earlier results stay on the map.
		if (placemarks.size() != 0){
			for (Placemark p : placemarks) {
				Log.i(getTag(), " - " + p.getName() + " " + p.getLocation().getLatitudeE6() + "/" + p.getLocation().getLongitudeE6());
			}

			// put the found placemarks on the map
			placemarkOverlay.replacePlacemarks(placemarks);

			// center, zoom in map
			MapUtils.focusPlacemarks(getActivity().getMapView(), placemarks);
		} else {
			UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS1_LOCALSEARCH_MAIN_POI_SEARCH_EMPTY);
		}
	}

	@Override
	public void notifyPlacemarkSearchError(Throwable e) {
		e.printStackTrace();
		// An empty search string gets its own message and a search still in progress is ignored
		// without a dialog. Any other error code, or any other kind of Throwable, falls through to
		// the generic dialog built from the exception.
		if (e instanceof ErrorCodeException){
			ErrorCodeException ec = (ErrorCodeException) e;
			Log.e(getTag(), "placemark search did result in error " + ec.getErrorCode());
			switch (ec.getErrorCode()) {
			case APP_SEARCH_STRING_IS_EMPTY:
				UIUtils.showErrorDialog(getActivity(),  R.string.SID_MYBMW_ANDROID_BUILDINGBLOCK_SEARCHBAR_ERROR_NO_SEARCH_STRING);
				return;
			case APP_SEARCH_STILL_RUNNING:
				return;
			default :
				// do nothing
			}
		}
		UIUtils.showErrorDialog(getActivity(), e);
	}

	@Override
	public GeoPoint getLocalSearchLocation() {
		// Local search is centered on whatever the map shows now, so panning the map moves the
		// search area.
		return getActivity().getMapView().getMapCenter();
	}

	@Override
	public Integer getLocalSearchOffset() {
		// Offset 0 requests results from the start of the list, with no paging.
		return 0; // we start at the beginning of the local search result list
	}

	@Override
	public Double getLocalSearchRadiusInKm() {
		return Constants.DEFAULTS_LOCAL_SEARCH_KILOMETER_RADIUS;
	}

	@Override
	public GeoPoint getAddressSearchLowerLeft() {
		// Together with getAddressSearchUpperRight this returns null, giving address search no
		// bounding box. Results are capped at 5.
		return null;
	}

	@Override
	public GeoPoint getAddressSearchUpperRight() {
		return null;
	}

	@Override
	public Integer getAddressSearchMaxResults() {
		return 5;
	}

	@Override
	public void notifySearchIsFinished() {
		
	}

	@Override
	public void notifySearchIsStarted() {
		
	}

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	};
}

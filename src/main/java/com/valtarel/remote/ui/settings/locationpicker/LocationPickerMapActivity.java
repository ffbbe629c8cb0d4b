/*
 * Lets the user choose a home or work location by moving a map, using the location type passed in
 * the intent extra. On creation the map animates to the stored location of that type. A scroll
 * detection overlay reports when the map starts and stops moving: the start clears the shown
 * address, and the stop asks the controller to reverse-geocode the map centre and write the result
 * back through updateAddressLine. The overlay is added in onResume and removed and nulled in
 * onPause. onScrollingStarted recreates it if it is missing. saveLocation hands the type to the
 * controller, which stores the current map centre.
 */
package com.valtarel.remote.ui.settings.locationpicker;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.ui.common.map.GeneralMapActivity;
import com.valtarel.remote.ui.common.map.ScrollDetectionListener;
import com.valtarel.remote.ui.common.map.ScrollDetectionOverlay;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.LocationUtils;

public class LocationPickerMapActivity extends GeneralMapActivity implements ScrollDetectionListener {
	
	/**
	 * Id of the string that represents title of location picker:
	 * or Work POI or Home POI
	 */
	private int locationTypeId;
	/**
	 * Null after onPause until onResume or onScrollingStarted recreates it. At most one instance
	 * sits in the map's overlay list at a time.
	 */
	private ScrollDetectionOverlay scrollDetectionOverlay;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_locationpickermap;
	}
	
	@Override
	protected LocationPickerMapController createMapController() {
		return new LocationPickerMapController();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the superclass has already started finishing the activity, the remaining setup is
		// skipped.
		if (isFinishing()) return;
		
		// A missing value defaults to -1, which matches neither location id, so no title is set,
		// the map stays where it is and saving fails the controller's precondition.
		locationTypeId = getIntent().getExtras().getInt("INTENT_EXTRAS_TYPE", -1);
		
		// locationTypeId must be read first, because bindViews and initMap both branch on it.
		bindViews();
		initMap();
		bindActions();
		
	}
		
	protected void onResume() {
		super.onResume();
		initScrollDetectionOverlay();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A new overlay is built on resume, so the field is nulled so that
		// initScrollDetectionOverlay creates a fresh one.
		if(getMapView().getOverlays().contains(scrollDetectionOverlay)){
			getMapView().getOverlays().remove(scrollDetectionOverlay);
			
			/**
			 * Set scroll detection overlay to null because it will be restored on resume
			 */
			scrollDetectionOverlay = null;
		}
	}
	
	@Override
	protected void bindViews() {
		super.bindViews();
		
		adaptSearchingBlock();
		adaptTopPanel();
	}
	
	@Override
	protected void bindActions() {
		super.bindActions();
		adaptTopPanelActions();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected LocationPickerMapController getController() {
		return (LocationPickerMapController) super.getActivityControllerHelper().getController();
	}	
	
	private void adaptTopPanel() {
		TopPanel topPanel = (TopPanel)findViewById(R.id.top_panel);
		
		if (topPanel != null) {			
			// For any other id the title is left as the layout defines it.
			if (locationTypeId == R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_WORK_ID) {
				topPanel.setTitle(R.string.SID_MYBMW_ANDROID_LS15_LOCATIONSELECTOR_TITLE_WORK_LOCATION);
			} else if (locationTypeId == R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_HOME_ID) {
				topPanel.setTitle(R.string.SID_MYBMW_ANDROID_LS15_LOCATIONSELECTOR_TITLE_HOME_LOCATION);
			}
			
			topPanel.setIcon(R.drawable.btn_settings_menubar);
			
			// Hide buttons that are not used at this screen
			topPanel.setRefreshButtonVisibility(View.GONE);
			topPanel.setStatusVisibility(View.GONE);			
		}
	}
	
	private void adaptTopPanelActions() {
		TopPanel topPanel = (TopPanel)findViewById(R.id.top_panel);
		
		if (topPanel != null) {
			topPanel.setOnClickListenerForLeftButton(getController());
		}
	}
	
	@Override
	protected void initMap() {
		super.initMap();
		// This runs from onCreate before onResume, so callAnimateTo creates and adds the overlay
		// through onScrollingStarted. The later onResume then finds it already in the list and
		// adds nothing.
		if (locationTypeId == R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_WORK_ID) {
			callAnimateTo(((MyBmwRemoteApp) getApplication()).getUserDataFacade().getUserSettings().getUserWorkLocation());
		} 
		// if home location was passed to this screen
		else if (locationTypeId == R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_HOME_ID) {
			callAnimateTo(((MyBmwRemoteApp) getApplication()).getUserDataFacade().getUserSettings().getUserHomeLocation());
		}
	}
	
	private void adaptSearchingBlock() {
		findViewById(R.id.buildingblock_searchbar_button).setVisibility(View.VISIBLE);
		// The controller's onClick geocodes the text typed in the search field.
		findViewById(R.id.buildingblock_searchbar_button).setOnClickListener(getController());
		findViewById(R.id.buildingblock_searchbar_button_car_location).setVisibility(View.GONE);
		findViewById(R.id.buildingblock_searchbar_button_map_view).setVisibility(View.GONE);		
		findViewById(R.id.buildingblock_searchbar_button_my_location).setVisibility(View.GONE);
	}
	
	public void saveLocation(View view) {
		getController().saveLocation(locationTypeId);
	}

	public void goToMyLocation(View view) {
		// Does nothing until the location overlay has a fix.
		if (getLocationOverlay() != null && getLocationOverlay().getMyLocation() != null) {
			callAnimateTo(getLocationOverlay().getMyLocation());
		}
	}
	
	protected void callAnimateTo(GeoPoint toLocation){
		// The moving flag is set and the address cleared even for an invalid point. In that case
		// no animation runs, no finish callback fires, and so no address lookup is made.
		onScrollingStarted();
		if (LocationUtils.isValidLocation(toLocation)) {
		getMapView().getController().animateTo(toLocation, new Runnable(){
			@Override
			public void run() {
				// When the animation ends, the same controller lookup runs as when the user
				// finishes scrolling.
				onScrollingFinished();
			}			
		});
		}
	}

	
	/**
	 * The controller calls this with the resolved address, and onScrollingStarted calls it with an
	 * empty string to clear the line.
	 */
	public void updateAddressLine(String address) {
		((TextView)findViewById(R.id.tv_address)).setText(address);
	}
	
	/**ScrollDetectionListener methods so the location picker can react to user scrolling**/
	
	public void onScrollingFinished() {
		Log.i(getTag(), "Scrolling is finished");
		getController().onScrollingFinished();
	}

	public void onScrollingStarted() {
		
		// The field is null after onPause, and also before the first onResume.
		if (scrollDetectionOverlay == null) {
			initScrollDetectionOverlay();
		}
		
		scrollDetectionOverlay.setMapMoving(true);
		updateAddressLine("");
	}
	
	private void initScrollDetectionOverlay(){
		// A null field is never in the list, so a null field always leads to a new overlay being
		// added.
		if(!getMapView().getOverlays().contains(scrollDetectionOverlay)){
			scrollDetectionOverlay = new ScrollDetectionOverlay();
			scrollDetectionOverlay.setListener(this);
			getMapView().getOverlays().add(scrollDetectionOverlay);
		}
	}
}

/*
 * Drives the location picker screen. After the map stops moving, it reverse-geocodes the map
 * centre, cancelling any earlier lookup first. The search button geocodes the typed text and
 * animates the map to the first match, and that animation in turn triggers a new address lookup.
 * Saving combines the new centre with the other stored location and sends both in a
 * SaveUserSettingsTask. Local settings are changed only on success, after which the activity
 * finishes.
 */
package com.valtarel.remote.ui.settings.locationpicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.serveraccess.google.GeocoderTask;
import com.valtarel.remote.serveraccess.google.ReverseGeocoderTask;
import com.valtarel.remote.serveraccess.remoteservices.SaveUserSettingsTask;
import com.valtarel.remote.ui.common.map.GeneralMapController;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.UIUtils;

import java.util.List;

public class LocationPickerMapController extends GeneralMapController implements View.OnClickListener {	
	
	/**
	 * The most recent lookup. It is replaced, and the old one cancelled, each time resolveLocation
	 * runs.
	 */
	private ReverseGeocoderTask reverseGeocoderTask;
		
	@Override
	public void onCreate() {
		super.onCreate();
		bindActions();
	}
	
	/**
	 * Resolves the current map centre in the same way the end of a scroll does.
	 */
	public void actionResolveMapCenterLocation() {
		resolveLocation(getActivity().getMapView().getMapCenter());
	}
	
	private void resolveLocation(final GeoPoint location) {
		// Cancelling the older task is meant to stop its result from overwriting the address for a
		// newer centre.
		if (reverseGeocoderTask != null) {
			reverseGeocoderTask.cancel(true);
		}
				
		reverseGeocoderTask = new ReverseGeocoderTask(getApplication()) {
			
			@Override
			protected void onSuccess(List<Address> result) {
				Log.i(getTag(), "address resolved: " + (result == null ? 0 : result.size()));
				// With no match an error dialog is shown, and the address line stays empty because
				// it was cleared when scrolling started.
				if (result == null || result.size() == 0) {
					UIUtils.showErrorDialog(LocationPickerMapController.this.getActivity(), R.string.SID_MYBMW_ANDROID_LOCATIONPICKER_FAILED_RESOLVE_CUSTOM_ADDRESS);
					return;
				}
				
				if (result != null && !result.isEmpty()) {
					// Uses the first address line, plus the second when the highest line index is
					// at least 1. For example, two lines "A" and "B" give "A\n B".
					String address = result.get(0).getAddressLine(0);
					if (result.get(0).getMaxAddressLineIndex() >= 1) {
						address += "\n " + result.get(0).getAddressLine(1);			
					}
					
					if (LocationPickerMapController.this.getActivity() != null) {
						LocationPickerMapController.this.getActivity().updateAddressLine(address);
					}
				}
			}	
			
			
		};
		reverseGeocoderTask.setLocation(location);
		// Only the first result is used, so one result is enough.
		reverseGeocoderTask.setMaxResults(1);
		reverseGeocoderTask.execute();
	}
	
	@Override
	public LocationPickerMapActivity getActivity() {
		return (LocationPickerMapActivity)super.getActivity();
	}
	
	public void saveLocation(int locationTypeId) {
		// With the -1 default from a missing intent extra, this check fails.
		Precondition.check(locationTypeId == R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_WORK_ID || locationTypeId == R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_HOME_ID, "LocationId must be initialized either as WORK_ID or HOME_ID");
		
		GeoPoint mapCenter = getActivity().getMapView().getMapCenter();
		GeoPoint workLocation, homeLocation;
		
		// The task always takes both locations. For example, a work pick sends the map centre as
		// work and the stored value as home, so the unchanged location is sent as it was.
		if (locationTypeId == R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_WORK_ID) {
			workLocation = mapCenter;
			homeLocation = getApplication().getUserDataFacade().getUserSettings().getUserHomeLocation();
		} else {
			homeLocation = mapCenter; 
			workLocation = getApplication().getUserDataFacade().getUserSettings().getUserWorkLocation();
		}
				
		callSaveUserSettingTask(homeLocation, workLocation);
		
		
	}
	
	private void callSaveUserSettingTask(final GeoPoint userHomeLocation, final GeoPoint userWorkLocation) {		
		SaveUserSettingsTask task = new SaveUserSettingsTask(getApplication(), getApplication().getVehicleDataFacade().getCurrentVehicle(), userHomeLocation, userWorkLocation) { 
			// The dialog is built when the task is constructed, on the picker activity.
			private final ProgressDialog progressDialog = UIUtils.createProgressDialog(LocationPickerMapController.this.getActivity(), LocationPickerMapController.this.getActivity().getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}
			
			@Override
			protected void onSuccess(Boolean result) {
				super.onSuccess(result);
				// Stored settings change only after the server reports success. They are then
				// persisted and listeners notified before the screen closes.
				getApplication().getUserDataFacade().getUserSettings().setUserHomeLocation(userHomeLocation);
				getApplication().getUserDataFacade().getUserSettings().setUserWorkLocation(userWorkLocation);
				getApplication().getUserDataFacade().saveUserSettings();
				getApplication().notifyUserSettingsDataChange();
				progressDialog.hide();
				LocationPickerMapController.this.getActivity().finish();
			}
			
			@Override
			protected void onError(Throwable error) {
				super.onError(error);
				// On failure the screen stays open and the stored locations are left as they were.
				progressDialog.hide();
				UIUtils.showErrorDialog(LocationPickerMapController.this.getActivity(), error);
			}
		};
		
		task.execute();
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.buildingblock_searchbar_button:
			GeocoderTask addressSearchTask = new GeocoderTask(this){
				
				@Override
				protected void onSuccess(List<Address> result) {
					super.onSuccess(result);
					if (result != null && !result.isEmpty()){
						// Converts degrees to integer microdegrees. For example, 52.5 becomes
						// 52500000, and the cast drops any fraction beyond six decimals.
						int latE6 = (int) (1E6 * result.get(0).getLatitude());
						int lonE6 = (int) (1E6 * result.get(0).getLongitude());
						GeoPoint addressLocation = new GeoPoint(latE6, lonE6);
						// The activity's animation marks the start and end of scrolling, so the
						// found place also gets its address resolved.
						LocationPickerMapController.this.getActivity().callAnimateTo(addressLocation);
					}
				}
				@Override
				protected void onError(Throwable error) {
					super.onError(error);
				}
			};
			
			//hide the keyboard
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				    Context.INPUT_METHOD_SERVICE);
			// The keyboard is dismissed before the search runs, so the map is not covered while it
			// moves.
			imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.buildingblock_searchbar_search_text).getWindowToken(), 0);
			
			String queryStr = ((EditText)getActivity().findViewById(R.id.buildingblock_searchbar_search_text)).getText().toString();
			addressSearchTask.setLocationName(queryStr);
			addressSearchTask.execute();
			break;
			
		}
	}

	public void onScrollingFinished() {
		Log.i(getTag(), "Scrolling is finished");
		GeoPoint mapCenter = getActivity().getMapView().getMapCenter();
		// Called from the activity both when the user stops scrolling and when a programmatic
		// animation ends.
		resolveLocation(mapCenter);		
	}

}

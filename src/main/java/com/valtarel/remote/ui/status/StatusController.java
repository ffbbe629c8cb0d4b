/*
 * Controller behind the status screen that holds the car-location image and address as state and
 * pushes both into StatusActivity through updateActivity. onResume resets the retry counters and
 * calls updateCarLocation, which starts the static map load and the address lookup; the
 * position-change callback takes the same path. A failed map load schedules another attempt with a
 * CountDownTimer, and after five retries it shows an error dialog instead. onStop cancels loader
 * tasks and timers, and the change listeners registered in onCreate, which reload the activity's
 * list, are removed in onDestroy.
 */
package com.valtarel.remote.ui.status;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.PositionStateEnum;
import com.valtarel.remote.application.VehicleChangeListener;
import com.valtarel.remote.application.VehicleDataChangeListener;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.serveraccess.google.ReverseGeocoderTask;
import com.valtarel.remote.serveraccess.google.StaticMapLoaderTask;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceManager;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.ui.common.base.TemplateController;
import com.valtarel.remote.ui.common.base.UpdateableAddressDisplay;
import com.valtarel.remote.ui.common.map.MapInfoModeEnum;
import com.valtarel.remote.ui.setup.vehicledetails.VehicleDetailsActivity;
import com.valtarel.remote.ui.status.estatus.EStatusActivity;
import com.valtarel.remote.utils.MeasurementUtils;
import com.valtarel.remote.utils.UIUtils;

public class StatusController extends TemplateController implements VehicleChangeListener,
		VehicleDataChangeListener, UpdateableAddressDisplay, AdapterView.OnItemClickListener {

	/**
	 * Counts map load failures since the last onResume; the loader's onError increments it and
	 * compares it with maxCarLocationMapImageReloadTries.
	 */
	private Integer carLocationMapImageReloadTries = 0;
	private Integer carLocationAddressReloadTries = 0;

	/**
	 * Used as both the total time and the tick interval of the retry CountDownTimer, so with 5000
	 * the retry's onFinish fires about five seconds after a failure.
	 */
	protected long carLocationMapImageReloadDelayInMS = 5000;
	protected long carLocationAddressReloadDelayInMS = 5000;

	/**
	 * Location whose map is currently shown; it is set only after a successful load, and
	 * loadCarMapImage skips reloading while the vehicle reports an equal location.
	 */
	private GeoPoint carLocationMapImageGeoLocation = null;
	/**
	 * Compared with the vehicle location in resolveCarAddress, and read by actionShowCarLocation
	 * to pass start coordinates to the map screen.
	 */
	private final GeoPoint carLocationAddressGeoLocation = null;

	/**
	 * Current values shown by the activity; initData fills them with the unknown-location icon and
	 * an empty string only while they are still null.
	 */
	private Drawable carLocationImage;
	private String carLocationAddress;

	private CountDownTimer mapRetryCountdownTimer, addressRetryCountdownTimer;

	/**
	 * Doubles as a busy flag: while it is non-null, loadCarMapImage ignores new requests, and both
	 * callbacks set it back to null.
	 */
	private StaticMapLoaderTask mapLoaderTask;
	private ReverseGeocoderTask resolveCarAddressLoaderTask;

	private Boolean showCarLocationInProgress; // keeps track of whether the MapInfoActivity is being opened

	/**
	 * The counter is compared with '>', so failures one through five each schedule a retry and the
	 * sixth shows the error dialog.
	 */
	private static final Integer maxCarLocationMapImageReloadTries = 5;
	private static final Integer maxCarLocationAddressReloadTries = 5;

	@Override
	public StatusActivity getActivity() {
		// The cast requires this controller to be attached to a StatusActivity; any other activity
		// type makes it throw ClassCastException.
		return (StatusActivity) super.getActivity();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Both listeners are registered here. onDestroy removes both listeners.
		getApplication().registerVehicleChangeListener(this);
		getApplication().registerVehicleDataChangeListener(this);
	}

	/**
	 * Keeps a map or address loaded earlier across a stop and start, because only null fields get
	 * defaults before the values are pushed to the activity.
	 */
	private void initData() {
		if (carLocationImage == null) {
			carLocationImage = getApplication().getResources().getDrawable(
					R.drawable.icon_status_car_location_unknown);
		}
		if (carLocationAddress == null) {
			carLocationAddress = "";
		}
		updateActivity();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts with a fresh retry budget, so a map that ran out of retries is tried
		// again after the user returns.
		this.carLocationMapImageReloadTries = 0;
		this.carLocationAddressReloadTries = 0;

		// Clears the guard set by actionShowCarLocation, so the map button works again after
		// returning from MapInfoActivity.
		this.showCarLocationInProgress = false;
		updateCarLocation();

		updateActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stops pending loads and retry timers so that no callback or retry fires while the screen
		// is stopped.
		if (mapLoaderTask != null) {
			mapLoaderTask.cancel(true);
		}
		if (mapRetryCountdownTimer != null) {
			mapRetryCountdownTimer.cancel();
		}
		if (addressRetryCountdownTimer != null) {
			addressRetryCountdownTimer.cancel();
		}
		if (resolveCarAddressLoaderTask != null) {
			resolveCarAddressLoaderTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		// Undoes the two registrations made in onCreate before the base class tears down.
		getApplication().unregisterVehicleChangeListener(this);
		getApplication().unregisterVehicleDataChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// Branches on the clicked row view's id rather than on pos; only the car_info row has an
		// action.
		switch (view.getId()) {
			case (R.id.car_info): {
				Intent intent = new Intent(getActivity(), VehicleDetailsActivity.class);
				// Model, colour, VIN and plate of the current service vehicle are passed to
				// VehicleDetailsActivity as string extras.
				UserVehicleSO vehicle = getApplication().getVehicleDataFacade()
						.getCurrentServiceVehicle();
				String model = vehicle.getUserVehicleTO().getModel();
				String color = vehicle.getUserVehicleTO().getColour();
				String vin = vehicle.getUserVehicleTO().getVin();
				String plate = vehicle.getUserVehicleTO().getPlate();

				Bundle b = new Bundle();
				b.putString("INTENT_EXTRAS_TYPE", model);
				b.putString("INTENT_EXTRAS_COLOR", color);
				b.putString("INTENT_EXTRAS_VIN", vin);
				b.putString("INTENT_EXTRAS_PLATE", plate);
				intent.putExtras(b);
				getActivity().startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; afterwards only the fuel range bar opens
		// EStatusActivity, with request code 0.
		super.onClick(v);

		switch (v.getId()) {
			case (R.id.status_fuel_range_bar_layout): {
				Intent intent = new Intent(getActivity(), EStatusActivity.class);
				getActivity().startActivityForResult(intent, 0);
				break;
			}
			default: {
			}
		} // end of switch
	}

	// //////////////////////////////
	// Car location specific methods
	// //////////////////////////////

	private void loadCarMapImage() {
		// Starts at most one asynchronous static-map load. A missing vehicle or location shows the
		// unknown icon, an unchanged location keeps the current image, and any other location
		// starts a StatusMapLoaderTask-style load through an anonymous StaticMapLoaderTask.
		Log.d(getTag(), "Loading static map for car location");
		if (mapLoaderTask != null) {
			Log.d(getTag(), "Map is already being loaded -- ignoring request");
			return;
		}

		UserVehicleBE vehicle = null;
		// Errors from the data facade are logged and handled like a missing vehicle, which shows
		// the unknown-location icon.
		try {
			vehicle = getApplication().getVehicleDataFacade().getCurrentVehicle();
		} catch (Exception e) {
			Log.e(getTag(), "Failed to retrieve the current vehicle", e);
		}

		if (vehicle == null) {
			setCarLocationImage(R.drawable.icon_status_car_location_unknown);
			Log.e(getTag(), "Vehicle is null!");
		} else {
			GeoPoint geoLocation = vehicle.getLocation();
			if (geoLocation == null) {
				setCarLocationImage(R.drawable.icon_status_car_location_unknown);
				Log.w(getTag(), "Vehicle location is unknown!");
			} else if (geoLocation.equals(carLocationMapImageGeoLocation)) {
				Log.d(getTag(), "Vehicle location is unchanged");
				// we still already have the map for the same location -- no need to reload it
			} else {
				// An anonymous subclass lets the callbacks update this controller's image,
				// location and busy flag directly.
				mapLoaderTask = new StaticMapLoaderTask(this) {

					@Override
					protected void onSuccess(Bitmap bitmap) {
						super.onSuccess(bitmap);

						setCarLocationImage(new BitmapDrawable(bitmap));
						// Stores the location the task itself loaded, so a later call with an
						// equal position returns early without a reload.
						carLocationMapImageGeoLocation = this.getLocation();
						mapLoaderTask = null;
					};

					@Override
					protected void onError(Throwable t) {
						super.onError(t);

						// The count carries over between retries and is reset only in onResume.
						carLocationMapImageReloadTries++;

						if (carLocationMapImageReloadTries > maxCarLocationMapImageReloadTries) {
							Log.w(getTag(), "Car location map image loader retry count exceeded (exc - "
									+ maxCarLocationMapImageReloadTries + ")");

							UIUtils.showErrorDialog(getActivity(), "Map loading failed: " + t.toString());
						} else {
							Log.w(getTag(), "Retrying to resolve car location map; count "
									+ carLocationMapImageReloadTries);

							// Create timer which is retrying to load the car location map
							mapRetryCountdownTimer = new CountDownTimer(
									carLocationMapImageReloadDelayInMS, carLocationMapImageReloadDelayInMS) {
								@Override
								public void onTick(long millisUntilFinished) {
									Log.d(getTag(),
											"Retrying to load static map for car location ** nop tick");
								}

								@Override
								public void onFinish() {
									Log.d(getTag(), "Retrying to load static map for car location");
									// A retry goes back through the normal entry point, so it
									// reads the vehicle's current location again and also passes
									// the busy-flag and unchanged-location checks.
									loadCarMapImage();
								}
							};

							// aborted due to error -- so reset load; i.e. indicate we're not loading a map
							// anymore
							mapLoaderTask = null;
							// The busy flag was cleared just before this, so the timer's later
							// loadCarMapImage call is not ignored.
							mapRetryCountdownTimer.start();
						}
					};
				};
				// The requested map matches the size of the activity's image view at the moment
				// the load is set up.
				int width = getActivity().getCarLocationImageWidth();
				int height = getActivity().getCarLocationImageHeight();

				mapLoaderTask.setMapWidth(width);
				mapLoaderTask.setMapHeight(height);
				mapLoaderTask.setLocation(geoLocation);

				// show a marker
				mapLoaderTask.setShowMapMarker(true);

				// Runs only after size, location and marker are set, because the task reads them
				// when it loads.
				mapLoaderTask.execute();
			}
		}
	}

	/**
	 * Shows a fixed message for a missing vehicle or an unusable position state; otherwise it
	 * starts the remote position lookup and passes this controller as the display that receives
	 * the result.
	 */
	private void resolveCarAddress() {
		Log.d(getTag(), "Resolving car address");
		if (resolveCarAddressLoaderTask != null) {
			Log.d(getTag(), "Address is already being resolved -- ignoring request");
			return;
		}

		UserVehicleBE vehicle = null;
		try {
			// When getApplication returns null, vehicle stays null and the no-car message is
			// shown.
			if (getApplication() != null) {
				vehicle = getApplication().getVehicleDataFacade().getCurrentVehicle();
			}
		} catch (Exception ex) {
			Log.e(getTag(), "Failed to retrieve the current vehicle", ex);
		}

		if (vehicle == null) {
			setCarAddress(R.string.SID_MYBMW_ANDROID_STATUS_CURRENT_CAR_LOCATION_ERROR_NO_CAR);
			Log.e(getTag(), "Vehicle is null!");
		} else {
			GeoPoint geoLocation = vehicle.getLocation();
			if (geoLocation == null) {
				// With no location, the message depends on the position state; any state other
				// than UNKNOWN or TOOFARAWAY leaves the address text unchanged.
				if (vehicle.getPositionState() == PositionStateEnum.UNKNOWN) {
					setCarAddress(R.string.SID_MYBMW_ANDROID_LS15_VEHICLE_LOCATION_UNKNOWN);
					Log.w(getTag(), "Vehicle location is unknown!");
				} else if (vehicle.getPositionState() == PositionStateEnum.TOOFARAWAY) {
					Double distanceInKm = (getApplication().getUserDataFacade().isUSUser()) ? 1.0 : 1.0;
					// The kilometre value is formatted in the user's distance units and inserted
					// into the too-far message, which is set directly rather than through
					// setCarAddress.
					String distanceInLocaleUnits = MeasurementUtils.getDistanceStringInUserUnitsForKm(
							distanceInKm, getActivity());
					updateAddressInUI(getActivity().getResources().getString(
							R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_LOC_CAR_TOO_FAR_WITH_DISTANCE,
							distanceInLocaleUnits));

					Log.w(getTag(), "Vehicle location is too far away!");
				}
			} else if (geoLocation.equals(carLocationAddressGeoLocation)) {
				Log.d(getTag(), "Vehicle location is unchanged");
				// we still already have the address for the same location -- no need to reload it
			} else {
				// the street name is fetched on the server side
				RemoteServiceManager.startFindCarPositionRemoteTask(getApplication(), getActivity(),
						this, geoLocation, 5, 5000L);
			}
		}

	}

	// Button handling

	public void actionShowCarLocation() {
		// The check and the set happen under one lock, so repeated taps return early until
		// onResume clears the flag and MapInfoActivity is started only once.
		synchronized (showCarLocationInProgress) {
			if (showCarLocationInProgress != null && showCarLocationInProgress == true) {
				Log.d(getTag(), "showing car location on map - skipped; already triggered");
				return;
			}
			showCarLocationInProgress = true;
		}

		Log.d(getTag(), "showing car location on map");

		StatusActivity activity = getActivity();
		if (activity == null) {
			Log.w(getTag(), "ACTIVITY is null!");
		} else {
			Intent i = new Intent(getActivity(), MapInfoActivity.class);
			i.putExtra("INTENT_EXTRAS_MAP_MODE", MapInfoModeEnum.CAR_POSITION);
			// E6 coordinates are divided by 1E6 to get degrees, for example 48137000 becomes
			// 48.137; without a location the map screen gets no start coordinates.
			if (carLocationAddressGeoLocation != null) {
				i.putExtra("INTENT_EXTRAS_MAP_INITIAL_START_LOCATION_LAT__DOUBLE",
						carLocationAddressGeoLocation.getLatitudeE6() / new Double(1E6));
				i.putExtra("INTENT_EXTRAS_MAP_INITIAL_START_LOCATION_LON__DOUBLE",
						carLocationAddressGeoLocation.getLongitudeE6() / new Double(1E6));
			}
			getActivity().startActivityForResult(i, 0);
		}
	}

	/**
	 * Refreshes the map image and the address of the car location.
	 */
	public void updateCarLocation() {
		Log.i(getTag(), "updating car location!");

		loadCarMapImage();
		resolveCarAddress();
	}

	/**
	 * Both overloads store the image and push it to the activity right away.
	 */
	private void setCarLocationImage(int id) {
		carLocationImage = getActivity().getResources().getDrawable(id);
		updateActivity();
	}

	private void setCarLocationImage(Drawable draw) {
		carLocationImage = draw;
		updateActivity();
	}

	@Override
	public void updateAddressInUI(Object addressInfo) {
		// Dispatches on the runtime type; a value that is neither an Address nor a String is
		// ignored.
		if (addressInfo instanceof Address) {
			updateAddressInUI((Address) addressInfo);
		} else if (addressInfo instanceof String) {
			updateAddressInUI((String) addressInfo);
		}
	}

	private void updateAddressInUI(Address addressInfo) {
		// Joins the first two address lines, for example "Main St 1" and "Springfield" become
		// "Main St 1, Springfield"; when the highest line index is 0, only the first line is used.
		String addressString = addressInfo.getAddressLine(0);
		if (addressInfo.getMaxAddressLineIndex() >= 1) {
			addressString += ", " + addressInfo.getAddressLine(1);
		}
		updateAddressInUI(addressString);
	}

	private void updateAddressInUI(String addressInfo) {
		carLocationAddress = addressInfo;
		updateActivity();
	}

	private void setCarAddress(int id) {
		if (getActivity() != null) // the activity may not be attached
		{
			String addressString = getActivity().getResources().getString(id);
			updateAddressInUI(addressString);
		}
	}

	private void updateActivity() {
		// While no activity is attached, updates only change the fields; initData pushes them in
		// the next onStart.
		if (getActivity() != null) {
			getActivity().setCarLocationImage(carLocationImage);
			getActivity().setCarAddress(carLocationAddress);
		}
	}

	//
	// VehicleChangeListener/VehicleDataChangeListener support
	//
	@Override
	public void onVehicleChanged() {
		if (getActivity() != null) {
			// Vehicle switches and data changes both rebuild the activity's list, and both are
			// skipped while no activity is attached.
			getActivity().reloadList();
		}
	}

	@Override
	public void onVehicleDataChanged() {
		if (getActivity() != null) {
			getActivity().reloadList();
		}
	}

	@Override
	public void onVehiclePositionChanged() {
		// A position change refreshes both the map and the address; the map reload is skipped when
		// the location equals the one already shown.
		updateCarLocation();
	}

}

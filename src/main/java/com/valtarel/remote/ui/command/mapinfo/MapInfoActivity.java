/*
 * Shows a map screen in one of two layouts, local search or car position, picked once in onCreate
 * from the mode the MapInfoController reports. Creation binds views, sets up the map, wires
 * actions and adapts the top panel, in that order. For electric vehicles it asks the controller
 * for charging stations at the map center, then again whenever the center moves at least
 * UPDATE_DISTANCE from the last refresh point. Device location updates run only between onResume
 * and onPause and are handed to LocationUtils. Errors reach the user through the handler, which
 * shows the shared static errorMsg in a dialog.
 */
package com.valtarel.remote.ui.command.mapinfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.common.map.GeneralMapActivity;
import com.valtarel.remote.ui.common.map.MapInfoModeEnum;
import com.valtarel.remote.ui.common.views.RefreshButton;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.LocationUtils;
import com.valtarel.remote.utils.Precondition;

/**
 * <p>
 * Main Activity of the My BMW map presentation: My Location, Directions, Car
 * Location.
 * </p>
 * <p>
 * The different presentation modes are manage by the MapInfoController.
 * </p>
 * 
 * @see MapInfoController
 */
public class MapInfoActivity extends GeneralMapActivity implements
		AbsListView.OnScrollListener, LocationListener {

	/**
	 * resultCode that onActivityResult reacts to by drawing directions to the returned LAT/LON.
	 */
	public static final int RESULT_ROUTE = 1;
	public static final int RESULT_ROUTE_CHARGING_STATION = 2;
	/**
	 * Value of Message.what that makes the handler show the error dialog.
	 */
	public static final int SHOW_ERROR_DLG = 100;

	/**
	 * Distance in meters, compared with Location.distanceTo in onScroll.
	 */
	public static final int UPDATE_DISTANCE = 1000; // 1000m

	/**
	 * Static handle to the most recently created activity, set at the end of onCreate.
	 */
	public static MapInfoActivity instance = null;
	/**
	 * Read by the handler at the time SHOW_ERROR_DLG is handled, so it must be set before that
	 * message is posted.
	 */
	public static String errorMsg = "";
	// Map center at the last charging station refresh.
	private Location lastStoredLocation = null;

	/**
	 * Set once in onCreate from the current vehicle. It gates every charging-station refresh.
	 */
	private boolean isElectricVehicle = false;

	// For location service.
	private LocationManager locationManager = null;

	@Override
	protected MapInfoController createMapController() {
		return new MapInfoController();
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_mybmwmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Skip the setup when the activity is already finishing.
		if (isFinishing()) {
			return;
		}

		// adaptViewToMapMode runs after bindActions, so adaptTopPanel sets the refresh click
		// listener again, on the same controller.
		bindViews();
		initMap();
		bindActions();
		adaptViewToMapMode();

		// Show charging stations for electric vehicles.
		isElectricVehicle = ( (MyBmwRemoteApp) getApplication() )
				.getVehicleDataFacade().getCurrentVehicle().isElectric();
		if (isElectricVehicle) {
			// lastStoredLocation is still null here, so the first onScroll call asks for stations
			// again at the then-current center.
			getController().displayEChargingStationsOverlay(
					getMapView().getMapCenter());
		}

		instance = this;

		// For Location Service
		locationManager = ( (LocationManager) getSystemService(Context.LOCATION_SERVICE) );
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updates are requested here and removed in onPause, so location tracking is active only
		// while the screen is resumed.
		enableMyLocation();

	}

	@Override
	protected void onPause() {
		super.onPause();
		disableMyLocation();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The null check matters because onCreate can return early before locationManager is
		// assigned.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		locationManager = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Every finish reports RESULT_OK with SERVICE_ID set to SERVICE_CAR_POSITION, however the
		// screen was closed.
		Intent data = new Intent();
		Bundle extras = new Bundle();
		extras.putString("SERVICE_ID", "SERVICE_CAR_POSITION");
		data.putExtras(extras);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void bindViews() {
		super.bindViews();
	}

	@Override
	protected void bindActions() {
		super.bindActions();
		adaptActionsForRefreshButton();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return getController().isRouteDisplayed();
	}

	@Override
	protected void initMap() {
		super.initMap();
	}

	@Override
	public MapInfoController getController() {
		// The cast relies on the helper holding the MapInfoController built by
		// createMapController.
		return (MapInfoController) super.getActivityControllerHelper()
				.getController();
	}

	/**
	 * @return the refreshButton of the top panel
	 */
	public RefreshButton getRefreshButton() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		// Returns null when the layout has no top panel.
		return topPanel == null ? null : topPanel.getRefreshButton();
	}

	private void adaptTopPanel(int titleResourceId, int iconResourceId,
			int refreshButtonVisibility) {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		if (topPanel != null) {
			topPanel.setTitle(titleResourceId);
			topPanel.setIcon(iconResourceId);
			topPanel.setStatusVisibility(View.GONE);
			// Only set to running when refresh button visible.
			if (refreshButtonVisibility == View.VISIBLE) {
				MyBmwRemoteApp application = (MyBmwRemoteApp) getApplication();
				if (application.getTaskManager()
						.isRemoteServiceActiveOrScheduled(
								"SERVICE_CAR_POSITION")) {
					RefreshButton refreshButton = topPanel
							.getRefreshButton();

					refreshButton.onServiceStarted();
					application.registerAndNotifyRemoteServiceActivityListener(
							"SERVICE_CAR_POSITION", refreshButton);
				}
			}
			// Visibility is applied after that state change. The left and refresh clicks both go
			// to the controller.
			topPanel.setRefreshButtonVisibility(refreshButtonVisibility);
			topPanel.setOnClickListenerForLeftButton(getController());
			topPanel.setOnClickListenerForRefreshButton(getController());
		}
	}

	private void adaptActionsForRefreshButton() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		if (topPanel != null) {
			topPanel.setOnClickListenerForRefreshButton(getController());
			topPanel.setSupportRemoteTaskForRefreshButton(true);
		}
	}

	private void adaptViewToMapMode() {
		MapInfoModeEnum mode = getController().getMapInfoMode();
		// Only two modes have a layout. Any other mode reaches Precondition.check with false and a
		// message naming that mode.
		if (mode == MapInfoModeEnum.GOOGLE_LOCAL_SEARCH) {
			adaptViewToGoogleLocalSearch();
		} else if (mode == MapInfoModeEnum.CAR_POSITION) {
			adaptViewToCarPosition();
		} else {
			Precondition
					.check(false,
							new StringBuilder(String.valueOf(getTag()))
									.append(" - MapInfoModeEnum: ")
									.append(mode.toString())
									.append("was no considered.").toString());
		}
	}

	private void adaptViewToGoogleLocalSearch() {

		// The refresh button is GONE here, so no remote-service listener is registered in this
		// mode.
		adaptTopPanel(R.string.SID_MYBMW_LS1_LOCALSEARCH_TITLE_AUTONAVI,
				R.drawable.ic_menubar_command, View.GONE);

		EditText editText = (EditText) findViewById(R.id.buildingblock_searchbar_search_text);

		// The views are looked up on each focus change. When focused, the search and option
		// buttons show and the car-location, layers and my-location buttons hide; losing focus
		// reverses both groups.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View view_icon_search = findViewById(R.id.buildingblock_searchbar_button);
				View view_icon_search_option = findViewById(R.id.buildingblock_searchbar_option_button);

				View view_icon_car_location = findViewById(R.id.buildingblock_searchbar_button_car_location);
				View view_icon_layers = findViewById(R.id.buildingblock_searchbar_button_map_view);
				View view_icon_my_location = findViewById(R.id.buildingblock_searchbar_button_my_location);

				if (hasFocus) {

					view_icon_search.setVisibility(View.VISIBLE);
					view_icon_search_option.setVisibility(View.VISIBLE);

					// Hiden bottom
					view_icon_car_location.setVisibility(View.GONE);
					view_icon_layers.setVisibility(View.GONE);
					view_icon_my_location.setVisibility(View.GONE);

				} else {
					// Hiden top
					view_icon_search.setVisibility(View.GONE);
					view_icon_search_option.setVisibility(View.GONE);

					// Show bottom
					view_icon_car_location.setVisibility(View.VISIBLE);
					view_icon_layers.setVisibility(View.VISIBLE);
					view_icon_my_location.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	private void adaptViewToCarPosition() {
		UserVehicleBE currentVehicle = ( (MyBmwRemoteApp) getApplication() )
				.getVehicleDataFacade().getCurrentVehicle();
		// The button is shown if the vehicle is electric or the controller supports location for
		// it. Example: a non-electric vehicle without that support gets GONE, and the
		// save-position button appears below.
		final int refreshButtonVisibility = currentVehicle.isElectric()
				|| getController().supportsLocationOnByCurrentVehicle() ? View.VISIBLE
				: View.GONE;
		adaptTopPanel(
				R.string.SID_MYBMW_ANDROID_STATUS_CURRENT_CAR_LOCATION_LABEL,
				R.drawable.btn_status_menubar, refreshButtonVisibility);

		LinearLayout panelLayout = (LinearLayout) findViewById(R.id.activity_mybmwmap_top_panel_layout);

		EditText editText = ( (EditText) panelLayout
				.findViewById(R.id.buildingblock_searchbar_search_text) );
		// INVISIBLE hides the search bar pieces but keeps their layout space, unlike GONE.
		editText.setVisibility(View.INVISIBLE);

		ImageButton imgButton = ( (ImageButton) panelLayout
				.findViewById(R.id.buildingblock_searchbar_button) );
		imgButton.setVisibility(View.INVISIBLE);

		ImageButton imgOptionButton = ( (ImageButton) panelLayout
				.findViewById(R.id.buildingblock_searchbar_option_button) );
		imgOptionButton.setVisibility(View.INVISIBLE);

		if (!getController().supportsLocationOnByCurrentVehicle()) {
			// For vehicles having no LOCA, set the current position as car
			// position.
			findViewById(R.id.btn_save_position).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Triggered when click the button to set the current device location as
	 * car location.
	 * 
	 * @param target
	 */
	public void saveLocationAsVehicleLocation(View target) {
		// Passes the location overlay's current fix to the controller as the vehicle position.
		getController().setCurrentVehiclePosition(getLocationOverlay().getMyLocation());
	}

	public void refreshRTTI(View target) {
		Toast.makeText(this, "RTTI", Toast.LENGTH_SHORT).show();
		getController().showRTTITrafficFlow();
		return;
	}

	/* Section MapActivity */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes are ignored. A missing LAT or LON extra defaults to -1.
		if (resultCode == RESULT_ROUTE) {
			int destination_lat = data.getIntExtra("LAT", -1);
			int destination_lon = data.getIntExtra("LON", -1);

			GeoPoint destination = new GeoPoint(destination_lat,
					destination_lon);

			GeoPoint origin = getLocationOverlay().getMyLocation();
			// The origin is the location overlay's current fix.
			getController().displayDirectionsOverlay(origin, destination, true);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		GeoPoint newCenter = getMapView().getMapCenter();

		// GeoPoint stores degrees times 1e6. Example: 39904200 becomes 39.9042.
		Location newLocation = new Location("remote");
		newLocation.setLatitude(newCenter.getLatitudeE6() / 1000000.0);
		newLocation.setLongitude(newCenter.getLongitudeE6() / 1000000.0);

		// Example: a center 600 m from the stored point changes nothing and keeps that point. A
		// later center 1100 m from it replaces the point and refreshes stations if the vehicle is
		// electric.
		if (lastStoredLocation == null
				|| lastStoredLocation.distanceTo(newLocation) >= UPDATE_DISTANCE) {
			lastStoredLocation = newLocation;
			if (isElectricVehicle) {
				getController().displayEChargingStationsOverlay(newCenter);
			}
		}

		// Every scroll callback clears the mode, whether or not a refresh happened.
		getController().setMapInfoMode(MapInfoModeEnum.NO_MODE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Clear the mode flag during scroll.
		getController().setMapInfoMode(MapInfoModeEnum.NO_MODE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Call this function to enable detecting device location
	 * 
	 * @return : always true
	 * 
	 */
	public boolean enableMyLocation() {
		boolean result = true;

		// location update by the best available provider
		Criteria cri = new Criteria();
		// An empty Criteria sets no requirements, and enabledOnly=false lets a disabled provider
		// be chosen.
		String bestProvider = locationManager
				.getBestProvider(cri, false);
		// Updates come at most every 2000 ms and only after 10 m of movement, delivered to this
		// activity's onLocationChanged.
		locationManager.requestLocationUpdates(bestProvider, 2000, 10, this);

		return result;

	}

	/**
	 * Call this function to disable detecting device location
	 */
	public void disableMyLocation() {
		// Remove Location updates.

		locationManager.removeUpdates(this);

	}

	/*
	 * Section of Location listener
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Only the fix is used. The provider and status callbacks below do nothing.
		LocationUtils.setCurrentDeviceLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the thread that built
	 * the activity. getHandler lets other code post SHOW_ERROR_DLG to it.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ERROR_DLG:
				AlertDialog.Builder builder = null;
				// Initialize the dialog.
				builder = new AlertDialog.Builder(
						new ContextThemeWrapper(MapInfoActivity.this,
								R.style.MyDialogTheme));
				builder.setMessage(errorMsg);

				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_error_dialog,
						(ViewGroup) findViewById(R.id.layout_root));
				builder.setView(layout);
				// Any exception while showing the dialog or wiring its button is caught and
				// ignored. In that case the dialog may not appear, or may lack a working OK
				// button.
				try {
					final AlertDialog dialog = builder.show();
					Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);

					// Set the clickListener for the "OK" button.
					btn_ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// OK only dismisses the dialog. errorMsg is left unchanged.
							dialog.dismiss();
						}
					});
				} catch (Exception e) {

				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Exposes the handler so other code can post SHOW_ERROR_DLG after setting errorMsg.
	 */
	public Handler getHandler() {
		return this.handler;
	}
}

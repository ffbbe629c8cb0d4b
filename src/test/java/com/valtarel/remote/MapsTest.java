/*
 * Checks the map screens under Robolectric, in demo mode or after sign-in: car position, place and
 * address search, charging stations, picking the home location, the status map image and the
 * traffic layers. The helpers feed locations to the shadow LocationManager to set the phone's
 * position. Map interaction sends touch events at the pixel of a GeoPoint and reads the bubble
 * that opens. Background tasks run on a private pool that is closed after each test along with the
 * stored user, and tests that read pixels use native graphics.
 */
package com.valtarel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.valtarel.mapstub.MapServiceStub;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.BasicExecutionInfoBE;
import com.valtarel.remote.data.entities.SearchExecutionInfoBE;
import com.valtarel.remote.data.entities.UserSettingsBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.serveraccess.common.ExecutionStatusEnum;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.ui.command.poidetails.EChargingStationDetailsActivity;
import com.valtarel.remote.ui.command.poidetails.POIDetailsActivity;
import com.valtarel.remote.ui.common.map.EChargingStationOverlay;
import com.valtarel.remote.ui.common.map.TrafficEventsOverlay;
import com.valtarel.remote.ui.common.map.TrafficFlowOverlay;
import com.valtarel.remote.ui.common.map.DirectionsOverlay;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.settings.SettingsActivity;
import com.valtarel.remote.ui.settings.locationpicker.LocationPickerMapActivity;
import com.valtarel.remote.ui.status.StatusActivity;
import com.valtarel.remote.utils.DistanceUtil;
import com.valtarel.remote.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Maps and places: find my car, place search, charging stations, home and work, status thumbnail, traffic. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/**
	 * Each AsyncTask gets its own thread from this pool.
	 */
	private final ExecutorService background = Executors.newCachedThreadPool();

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopTasks() throws InterruptedException {
		// Here the stored user is removed first; then the pool's tasks are interrupted and given
		// up to 5 s to end.
		AppRunner.removeStoredUser();
		background.shutdownNow();
		background.awaitTermination(5, TimeUnit.SECONDS);
	}

	@Test
	public void findMyCarShowsCarAddressAndRouteAfterRefresh() {
		DashboardActivity dashboard = AppRunner.startDemo();
		// Switches to car CY50001 before the status button is pressed, so the map opens in
		// car-position mode.
		app().changeVehicle("CY50001");
		MapInfoActivity map = openCarPosition(dashboard);
		// The phone's position is set after the map has opened.
		setPhonePosition(31.2070, 121.4530);
		GeoPoint car = app().getVehicleDataFacade().getCurrentVehicle().getLocation();
		// The map opens centred on the car.
		assertEquals(car, map.getMapView().getMapCenter());

		// The address is looked up in the background, so the marker is tapped again until the
		// bubble shows the street.
		AppRunner.await(() -> "Hengshan Lu 10".equals(tapMarker(map, car)[0].getText().toString()), 5000);
		assertEquals("200031 Shanghai", tapMarker(map, car)[1].getText().toString());

		// with the phone's location turned off, the refresh offers the location settings
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the app cannot find the phone.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		AppRunner.click(map, R.id.refresh_button);
		// The first dialog's positive button leads to the message that location is off, and that
		// dialog's positive button opens the system location settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String off = map.getString(R.string.SID_MYBMW_ANDROID_LS1_GPS_DISABLED);
		AppRunner.await(() -> off.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		// setPhonePosition switches both providers on again.
		setPhonePosition(31.2070, 121.4530);

		AppRunner.click(map, R.id.refresh_button);
		// Now the refresh asks before fetching the car's position.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.SID_MYBMW_GET_CAR_LOCATION), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Allows up to 45 s for the route overlay to become the first overlay.
		AppRunner.await(() -> map.getMapView().getOverlays().get(0) instanceof DirectionsOverlay, 45000);
		GeoPoint center = map.getMapView().getMapCenter();
		// The map centres midway between phone and car: the phone's latitude 31.2070 is 31207000
		// in E6 units, averaged with the car's using integer division.
		assertEquals((31207000 + car.getLatitudeE6()) / 2, center.getLatitudeE6());
		assertEquals((121453000 + car.getLongitudeE6()) / 2, center.getLongitudeE6());
		// the history holds the position request
		assertEquals(map.getString(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_GETPOSITION),
				UIUtils.getTitleText(app().getUserDataFacade().findAllExecutionInfo().get(0), map));
	}

	@Test
	public void carWithoutPositionServiceTakesPhonePositionAsCarPosition() {
		DashboardActivity dashboard = AppRunner.startDemo();
		MapInfoActivity map = openCarPosition(dashboard);
		// The refresh button is hidden for this car, which has no position service.
		assertEquals(View.GONE, map.getRefreshButton().getVisibility());
		setPhonePosition(31.2060, 121.4505);
		// Saving stores the phone's position as the car's.
		AppRunner.click(map, R.id.btn_save_position);
		UserVehicleBE car = app().getVehicleDataFacade().getCurrentVehicle();
		assertEquals("C125432", car.getVin());
		assertEquals(31.2060, car.getLocationLatitude(), 1E-6);
		assertEquals(121.4505, car.getLocationLongitude(), 1E-6);
		// the address is looked up in the background: a new tap shows the bubble anew
		AppRunner.await(() -> "Hengshan Lu 10".equals(tapMarker(map, car.getLocation())[0].getText().toString()), 5000);
	}

	@Test
	public void carPositionIsShownOnlyWithinOneKilometreOfThePhone() {
		// One degree of latitude is about 111 km, so 0.0081° (about 0.90 km) is allowed, 0.0099°
		// (about 1.10 km) is not, and a missing phone location is never allowed.
		GeoPoint car = new GeoPoint(31205805, 121451640);
		assertTrue(DistanceUtil.isDistanceAllowed(app(), car, location(31.205805 + 0.0081, 121.45164)));
		assertFalse(DistanceUtil.isDistanceAllowed(app(), car, location(31.205805 + 0.0099, 121.45164)));
		assertFalse(DistanceUtil.isDistanceAllowed(app(), car, null));
	}

	@Test
	public void placeSearchShowsPlaceToCallRouteToAndSendToCar() {
		DashboardActivity dashboard = AppRunner.startDemo();
		// known before the map opens (where it starts) and after (a fix for its own position)
		setPhonePosition(31.2065, 121.4495);
		MapInfoActivity map = AppRunner.openLocalSearch(dashboard);
		setPhonePosition(31.2065, 121.4495);
		AppRunner.click(map, R.id.buildingblock_searchbar_button);
		// Searching with empty text shows the error for a missing search string.
		assertEquals(map.getString(R.string.SID_MYBMW_ANDROID_BUILDINGBLOCK_SEARCHBAR_ERROR_NO_SEARCH_STRING), latestMessage());

		((EditText) map.findViewById(R.id.buildingblock_searchbar_search_text)).setText("car park");
		AppRunner.click(map, R.id.buildingblock_searchbar_button);
		// The search is recorded in the history and must end as FINISHED_OK.
		AppRunner.await(() -> searchHistory().size() == 1 && searchHistory().get(0).getExecutionStatus() == ExecutionStatusEnum.FINISHED_OK, 5000);
		assertEquals("car park", searchHistory().get(0).getSearchString());
		// The car park that was found lies at this point.
		TextView[] bubble = tapMarker(map, new GeoPoint(31206000, 121450500));
		assertEquals("Hengshan Car Park", bubble[0].getText().toString());

		// The bubble's button opens the details screen.
		map.getMapView().findViewById(R.id.map_overlay_button).performClick();
		POIDetailsActivity details = AppRunner.next(map, POIDetailsActivity.class);
		assertEquals("Hengshan Car Park", text(details, R.id.activity_poi_details_name));
		AppRunner.click(details, R.id.activity_poi_details_poi_phone_layout);
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+86 21 64000001", call.getDataString());
		AppRunner.click(details, R.id.activity_poi_details_send_to_car_button);
		// Sending to the car is reported through a toast.
		AppRunner.await(() -> ShadowToast.getLatestToast() != null, 5000);

		AppRunner.click(details, R.id.activity_poi_details_poi_button_route);
		// Route finishes the details screen with a result, which is handed to the map here, paired
		// with the intent the map started for result.
		assertTrue(details.isFinishing());
		shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, shadowOf(details).getResultCode(),
				shadowOf(details).getResultIntent());
		// The route then shows as the first overlay.
		AppRunner.await(() -> map.getMapView().getOverlays().get(0) instanceof DirectionsOverlay, 5000);
	}

	@Test
	public void placeSearchWithoutNearbyHitFallsBackToAddressSearch() {
		DashboardActivity dashboard = AppRunner.startDemo();
		setPhonePosition(48.1374, 11.5755);
		MapInfoActivity map = AppRunner.openLocalSearch(dashboard);
		((EditText) map.findViewById(R.id.buildingblock_searchbar_search_text)).setText("Olympiapark");
		// The centre before the search, used to detect the map moving to the address that was
		// found.
		GeoPoint phone = map.getMapView().getMapCenter();
		AppRunner.click(map, R.id.buildingblock_searchbar_button);
		AppRunner.await(() -> !phone.equals(map.getMapView().getMapCenter()), 5000);
		TextView[] bubble = tapMarker(map, new GeoPoint(48173100, 11546600));
		assertEquals("Spiridon-Louis-Ring 21, 80809 München", bubble[0].getText().toString());
	}

	@Test
	public void chargingStationsOfElectricCarShowTheirDetails() {
		DashboardActivity dashboard = AppRunner.startDemo();
		app().changeVehicle("VN12345");
		setPhonePosition(31.2330, 121.4740);
		MapInfoActivity map = AppRunner.openLocalSearch(dashboard);
		// Two stations lie near this phone position.
		AppRunner.await(() -> overlay(map, EChargingStationOverlay.class).size() == 2, 5000);
		TextView[] bubble = tapMarker(map, new GeoPoint(31232500, 121475000));
		assertEquals("City Centre Charging Point", bubble[0].getText().toString());
		assertEquals("Nanjing Road 120, 200001 Shanghai, China", bubble[1].getText().toString());

		map.getMapView().findViewById(R.id.map_overlay_button).performClick();
		EChargingStationDetailsActivity details = AppRunner.next(map, EChargingStationDetailsActivity.class);
		assertEquals("City Centre Charging Point", text(details, R.id.activity_poi_details_name));
		ListView list = (ListView) details.findViewById(R.id.activity_poi_details_poi_reviews_list);
		List<String> rows = new ArrayList<>();
		// Builds every row from the adapter and leaves out rows that have no title view.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.listview_item_title) != null) {
				rows.add(text(row, R.id.listview_item_title) + ": " + text(row, R.id.listview_item_subtitle));
			}
		}
		// String.format uses the default locale, so the expected distance's decimal separator
		// follows the JVM's locale.
		assertEquals(Arrays.asList("Distanz: " + String.format("%.2f km", 0.35), "Address: Nanjing Road 120, 200001 Shanghai, China",
				"Opening hours: 0:00 - 24:00", "Parking: Public car park, level 1", "Payment: Pay per kWh", "Charging power: Fast",
				"Type 2: 22 kW (Comfort)", "CCS: 50 kW (Fast)"), rows);
	}

	@Test
	public void homeLocationOfElectricCarIsPickedOnMapAndSaved() throws Exception {
		DashboardActivity dashboard = AppRunner.startDemo();
		app().changeVehicle("VN12345");
		AppRunner.click(dashboard, R.id.activity_dashboard_settings_button);
		SettingsActivity settings = AppRunner.next(dashboard, SettingsActivity.class);
		ListView list = (ListView) settings.findViewById(R.id.activity_settings_listview);
		// clickRow finds the home row by its string id.
		AppRunner.clickRow(list, R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_HOME_ID);
		LocationPickerMapActivity picker = AppRunner.next(settings, LocationPickerMapActivity.class);
		setPhonePosition(31.2067, 121.4483);

		// The picker moves to the phone's position and looks up its address.
		AppRunner.click(picker, R.id.go_to_my_location);
		AppRunner.await(() -> "Hengshan Road\n Hengshan Lu, 200031 Shanghai".equals(text(picker, R.id.tv_address)), 5000);
		AppRunner.click(picker, R.id.btn_save_location);
		// Saving closes the picker.
		AppRunner.await(picker::isFinishing, 5000);
		// Read straight from the database, to show the location was stored and not only held in
		// memory.
		UserSettingsBE stored = app().getDatabaseHelper().getDao(UserSettingsBE.class).queryForAll().get(0);
		assertEquals(31.2067, stored.getUserHomeLocationLatitude(), 1E-6);
		assertEquals(121.4483, stored.getUserHomeLocationLongitude(), 1E-6);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void statusOfElectricCarShowsMapOfCarLocationAndAddress() throws Exception {
		DashboardActivity dashboard = AppRunner.startDemo();
		// The map service is started before the status screen asks for its image.
		MapServiceStub.start();
		app().changeVehicle("VN12345");
		AppRunner.click(dashboard, R.id.activity_dashboard_status_button);
		StatusActivity status = AppRunner.next(dashboard, StatusActivity.class);
		ImageView thumbnail = (ImageView) status.findViewById(R.id.status_car_location_map_image);
		// Waits until the image is a bitmap 75 pixels wide.
		AppRunner.await(() -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 75, 5000);
		Bitmap map = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		// Pixel (37, 37) is the middle of the 75-pixel image (75 / 2 = 37) and must be red; the
		// corner pixel (5, 5) must have the colour that the traffic test below checks against.
		assertEquals(Color.RED, map.getPixel(37, 37));
		assertEquals(0xFFEDEAE2, map.getPixel(5, 5));
		// The address arrives later than the image.
		AppRunner.await(() -> text(status, R.id.status_current_car_location_text).startsWith("Hengshan"), 5000);
		assertEquals("Hengshan Road, Hengshan Lu, 200031 Shanghai", text(status, R.id.status_current_car_location_text));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void trafficFlowOfDemoIsDrawnOverTheMap() throws Exception {
		DashboardActivity dashboard = AppRunner.startDemo();
		MapServiceStub.start();
		setPhonePosition(31.2065, 121.4495);
		MapInfoActivity map = AppRunner.openLocalSearch(dashboard);
		// Chooses the traffic flow layer by its button text.
		clickText(map, R.string.SID_MYBMW_ANDROID_LS2_BTN_MAP_TYPE_BMW_RTTI_TRAFFIC_FLOW);
		MapView view = map.getMapView();
		assertTrue(view.getOverlays().get(0) instanceof TrafficFlowOverlay);
		// Redraws the map until the corner pixel (2, 2) no longer has the colour the status image
		// showed at its corner.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		AppRunner.await(() -> {
			view.draw(new Canvas(screen));
			return screen.getPixel(2, 2) != 0xFFEDEAE2;
		}, 5000);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void trafficEventsLayerShowsTheEventsOfTheMapArea() throws Exception {
		MapServiceStub.start();
		DashboardActivity dashboard = AppRunner.loginToDashboard(AppRunner.CONVENTIONAL_VIN).get();
		setPhonePosition(31.2065, 121.4495);
		MapInfoActivity map = AppRunner.openLocalSearch(dashboard);
		AppRunner.click(map, R.id.buildingblock_searchbar_button_map_view);
		AlertDialog layers = ShadowAlertDialog.getLatestAlertDialog();
		// The layer list's third entry, index 2, is the traffic events layer.
		assertEquals(map.getString(R.string.SID_MYBMW_ANDROID_LS2_BTN_MAP_TYPE_BMW_RTTI_TRAFFIC_EVENTS),
				layers.getListView().getAdapter().getItem(2).toString());
		shadowOf(layers).clickOnItem(2);
		MapView view = map.getMapView();
		TrafficEventsOverlay events = overlay(map, TrafficEventsOverlay.class);
		// The map is drawn on every check, and the wait ends once the overlay holds one event.
		AppRunner.await(() -> {
			view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
			return events.size() == 1;
		}, 5000);
		// The event is tapped 4 pixels right of and below the map centre.
		TextView[] bubble = tap(map, view.getMapCenter(), 4, 4);
		assertEquals("Roadworks", bubble[0].getText().toString());
		assertEquals("One lane closed", bubble[1].getText().toString());

		// turned off, the layer stays off when the screen comes back
		shadowOf(layers).clickOnItem(2);
		// A pause and a resume through Instrumentation, as when the screen comes back.
		new Instrumentation().callActivityOnPause(map);
		new Instrumentation().callActivityOnResume(map);
		assertTrue(view.getOverlays().stream().noneMatch(overlay -> overlay instanceof TrafficEventsOverlay));
	}

	// ----- helpers -----

	private static MyBmwRemoteApp app() {
		return (MyBmwRemoteApp) RuntimeEnvironment.getApplication();
	}

	/** The phone's position, as the GPS and network providers report it. */
	private static void setPhonePosition(double lat, double lon) {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Each provider is switched on and given the fix, tagged with its own provider name.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			shadowOf(manager).setProviderEnabled(provider, true);
			Location location = location(lat, lon);
			location.setProvider(provider);
			shadowOf(manager).simulateLocation(location);
		}
		// The idle lets the location listeners receive the fix.
		AppRunner.idle(100);
	}

	private static Location location(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The current wall-clock and elapsed times, plus a 5 m accuracy, make a complete fix.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		location.setAccuracy(5);
		return location;
	}

	/** Dashboard -> Status of a conventional car: the map in car position mode. */
	private static MapInfoActivity openCarPosition(DashboardActivity dashboard) {
		AppRunner.click(dashboard, R.id.activity_dashboard_status_button);
		return AppRunner.next(dashboard, MapInfoActivity.class);
	}

	/** The first overlay of the class on the map. */
	private static <T extends Overlay> T overlay(MapInfoActivity map, Class<T> type) {
		for (Overlay overlay : map.getMapView().getOverlays()) {
			if (type.isInstance(overlay)) {
				return type.cast(overlay);
			}
		}
		// Fails the test when the map has no overlay of that class.
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Clicks the button of the screen that shows the text. */
	private static void clickText(Activity activity, int textId) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view may show the text, so the click cannot hit the wrong one.
		assertEquals(1, found.size());
		found.get(0).performClick();
		AppRunner.idle(200);
	}

	/** The message of the error dialog shown last. */
	private static String latestMessage() {
		// The idle comes first so that a dialog shown by the last click already exists.
		AppRunner.idle(100);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(Activity activity, int id) {
		// Searches the whole window.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The searches of the history, newest first. */
	private static List<SearchExecutionInfoBE> searchHistory() {
		// Keeps only searches, in the order the history returns them.
		List<SearchExecutionInfoBE> searches = new ArrayList<>();
		for (BasicExecutionInfoBE info : app().getUserDataFacade().findAllExecutionInfo()) {
			if (info instanceof SearchExecutionInfoBE) {
				searches.add((SearchExecutionInfoBE) info);
			}
		}
		return searches;
	}

	/** Taps the map just above the point (on the marker) and returns the title and snippet of the bubble that opens. */
	private static TextView[] tapMarker(MapInfoActivity map, GeoPoint point) {
		// Taps 4 pixels above the point.
		return tap(map, point, 0, -4);
	}

	/** Taps the map the given pixels off the point and returns the title and snippet of the bubble that opens. */
	private static TextView[] tap(MapInfoActivity map, GeoPoint point, int dx, int dy) {
		MapView view = map.getMapView();
		Point at = view.getProjection().toPixels(point, null);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same pixel, 50 ms apart, make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x + dx, at.y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x + dx, at.y + dy, 0));
		AppRunner.idle(100);
		TextView title = (TextView) view.findViewById(R.id.map_overlay_title_text);
		// Fails when no bubble opened.
		assertNotNull("no bubble at " + point, title);
		return new TextView[] { title, (TextView) view.findViewById(R.id.map_overlay_snippet_text) };
	}
}

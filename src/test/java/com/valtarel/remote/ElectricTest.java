/*
 * Drives the app under Robolectric while logged in with the electric car, covering its status,
 * charging, climate, statistics, map and push screens, and also checks the parsing of
 * state-of-charge answers directly. Each UI test logs in through login(), which places the phone
 * beside the car and waits for the first state of charge. Screen changes go through AppRunner, and
 * remote services are followed through the task manager until none is active or scheduled.
 * Background tasks run on a private thread pool, which tearDown shuts down before it removes the
 * stored user.
 */
package com.valtarel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.c2dm.C2DMessaging;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.VehicleChargingStateEnum;
import com.valtarel.remote.serveraccess.remoteservices.ESOCInfoBE;
import com.valtarel.remote.serveraccess.remoteservices.EUserVehicleParser;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.ui.command.precondition.PreconditionActivity;
import com.valtarel.remote.ui.common.map.EChargingStationOverlay;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.statistics.RangeActivity;
import com.valtarel.remote.ui.statistics.StatisticsActivity;
import com.valtarel.remote.ui.statistics.StatisticsHelpActivity;
import com.valtarel.remote.ui.status.StatusActivity;
import com.valtarel.remote.ui.status.estatus.EStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The electric car of the backend stand-in: status, charging, climate, statistics and push. */
@RunWith(RobolectricTestRunner.class)
public class ElectricTest {

	/**
	 * The application object the screens run in; the tests read the car and the task state from
	 * it.
	 */
	private final MyBmwRemoteApp app = (MyBmwRemoteApp) RuntimeEnvironment.getApplication();

	/**
	 * A cached pool creates threads as needed, so a long-polling remote service does not hold back
	 * the other tasks.
	 */
	private final ExecutorService background = Executors.newCachedThreadPool();

	/**
	 * Runs before each test, so that test's tasks go to that test's pool.
	 */
	@Before
	public void setUp() {
		// the remote tasks keep polling the car after placing; stopped after each test
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() throws InterruptedException {
		// shutdownNow interrupts the running tasks, and the wait gives them up to 5 s to end
		// before the stored user is removed.
		background.shutdownNow();
		background.awaitTermination(5, TimeUnit.SECONDS);
		AppRunner.removeStoredUser();
	}

	/**
	 * The cast holds only after logging in with the electric VIN; any other car would throw
	 * ClassCastException.
	 */
	private EUserVehicleBE car() {
		return (EUserVehicleBE) app.getVehicleDataFacade().getCurrentVehicle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in with the electric car and waits for the state of charge fetched after the login. The
	 * phone stands beside the car, so the app shows the car's position.
	 */
	private ActivityController<DashboardActivity> login() throws Exception {
		// Sets the same last known location on every provider, so whichever provider the app asks
		// returns this point.
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location beside = new Location(LocationManager.GPS_PROVIDER);
		beside.setLatitude(39.9150);
		beside.setLongitude(116.4100);
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setLastKnownLocation(provider, beside);
		}
		ActivityController<DashboardActivity> dashboard = AppRunner.loginToDashboard(AppRunner.ELECTRIC_VIN);
		// batteryLoad stays null until the state of charge fetched after login has been applied,
		// so a non-null value marks that fetch as done; the wait is limited to 10 s.
		AppRunner.await(() -> car().getBatteryLoad() != null, 10000);
		return dashboard;
	}

	/**
	 * Path to the electric status screen: the dashboard's status button, then the fuel range bar
	 * of the status screen.
	 */
	private EStatusActivity openEStatus(DashboardActivity dashboard) {
		AppRunner.click(dashboard, R.id.activity_dashboard_status_button);
		StatusActivity status = AppRunner.next(dashboard, StatusActivity.class);
		AppRunner.click(status, R.id.status_fuel_range_bar_layout);
		return AppRunner.next(status, EStatusActivity.class);
	}

	/** Waits until no remote service is placed or polled any more (the app polls after 30 s). */
	private void awaitServiceDone() {
		// The 60 s limit covers a service that is still polled after its 30 s wait, and the short
		// idle lets the UI apply the last result.
		AppRunner.await(() -> !app.getTaskManager().isRemoteServiceActiveOrScheduled(), 60000);
		AppRunner.idle(200);
	}

	@Test
	public void statusShowsChargeRangeAndRefreshes() throws Exception {
		DashboardActivity dashboard = login().get();
		AppRunner.click(dashboard, R.id.activity_dashboard_status_button);
		StatusActivity status = AppRunner.next(dashboard, StatusActivity.class);
		// The charge and range shown come from the car data fetched at login.
		assertEquals("62 %", text(status, R.id.listview_item_fuel_rangebar_available_fuel_textview));
		assertEquals("62 mi", text(status, R.id.listview_item_righttext));
		ListView rows = (ListView) status.findViewById(R.id.activity_status_listview);
		// Builds row 4 straight from the adapter, so the row need not be on screen.
		View mileage = rows.getAdapter().getView(4, null, rows);
		assertEquals(status.getString(R.string.SID_MYBMW_ANDROID_LS20_STATUS_MILEAGE), text(mileage, R.id.listview_item_title));
		assertEquals("5182 mi", text(mileage, R.id.listview_item_righttext));

		AppRunner.click(status, R.id.status_fuel_range_bar_layout);
		EStatusActivity estatus = AppRunner.next(status, EStatusActivity.class);
		assertEquals("62 %", text(estatus, R.id.activity_estatus_charge_state_percentage));
		assertEquals("62 mi", text(estatus, R.id.activity_estatus_range_prog_normal));
		assertEquals(View.INVISIBLE, estatus.findViewById(R.id.activity_estatus_charge_time_layout).getVisibility());
		// home 2.5 km and work 4.1 km from the car
		assertTrue(estatus.findViewById(R.id.home_location).isShown());
		assertEquals("1 mi", text(estatus, R.id.home_location_text));
		assertEquals("2 mi", text(estatus, R.id.work_location_text));

		// The refresh must move the location timestamp later, which shows that a new state was
		// applied.
		Date before = car().getLocationTimestamp();
		AppRunner.click(estatus, R.id.refresh_button);
		// Checked right after the click, before the service finishes and stops being listed.
		assertTrue(app.getTaskManager().isRemoteServiceActiveOrScheduled("SERVICE_UPDATE_SOC"));
		awaitServiceDone();
		assertTrue(car().getLocationTimestamp().after(before));
		// the car's own data of the answer stay
		assertEquals("B-EV 2002", car().getPlate());
		assertEquals("Sky blue", car().getColour());
	}

	@Test
	public void chargingStartsAndStops() throws Exception {
		EStatusActivity estatus = openEStatus(login().get());
		AppRunner.click(estatus, R.id.btn_plug);
		// The charge screen must open with the plugged-in title, matching the car state read at
		// login.
		PreconditionActivity ecommand = AppRunner.next(estatus, PreconditionActivity.class);
		assertEquals(ecommand.getString(R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_VEHICLE_PLUGGED_IN),
				text(ecommand, R.id.activity_precondition_status_title));

		AppRunner.click(ecommand, R.id.activity_precondition_button_charge_now);
		View progress = ecommand.findViewById(R.id.charge_now_progress);
		// The progress view shows while the start is running; once it is done, the same button
		// offers to stop charging.
		AppRunner.await(() -> progress.getVisibility() == View.VISIBLE, 10000);
		awaitServiceDone();
		assertTrue(car().isCurrentlyCharging());
		assertEquals(ecommand.getString(R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_PERFORM_STOP_CHARGING),
				text(ecommand, R.id.activity_precondition_button_charge_now));

		// The same button now stops charging.
		AppRunner.click(ecommand, R.id.activity_precondition_button_charge_now);
		awaitServiceDone();
		assertFalse(car().isCurrentlyCharging());
		assertEquals(ecommand.getString(R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_PERFORM_CHARGE_NOW),
				text(ecommand, R.id.activity_precondition_button_charge_now));
	}

	@Test
	public void climateStartsNow() throws Exception {
		EStatusActivity estatus = openEStatus(login().get());
		AppRunner.click(estatus, R.id.btn_precon);
		PreconditionActivity ecommand = AppRunner.next(estatus, PreconditionActivity.class);
		AppRunner.click(ecommand, R.id.activity_precondition_button_precondition_now);
		// Climate now asks for confirmation, and the service is placed only after the positive
		// button is pressed.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(200);
		assertTrue(app.getTaskManager().isRemoteServiceActiveOrScheduled("SERVICE_PRECON_START_NOW"));
		awaitServiceDone();
		assertTrue(car().isPreconditionActive());
		ListView list = (ListView) ecommand.findViewById(R.id.activity_precondition_listview);
		// An index of -1 means no row has the text, so the active-climate section must be listed.
		assertTrue(shadowOf(list).findIndexOfItemContainingText(
				ecommand.getString(R.string.SID_MYBMW_ANDROID_LS15_ECOMMAND_SECTION_PRECOND_ACTIVE)) >= 0);
	}

	/** Switches the timer of the row on the charging and climate screen. */
	private static ToggleButton switchTimer(PreconditionActivity ecommand, int row) {
		ListView list = (ListView) ecommand.findViewById(R.id.activity_precondition_listview);
		// the precondition timer is the last row, below the screen's end
		list.setSelection(list.getCount() - 1);
		AppRunner.idle(100);
		// Row views carry the string resource id of their title as their view id, which
		// findViewById on the list matches.
		ToggleButton toggle = (ToggleButton) list.findViewById(row).findViewById(R.id.listview_item_switch);
		toggle.performClick();
		// The idle lets the click's work run before the caller reads the switch.
		AppRunner.idle(200);
		return toggle;
	}

	@Test
	public void climateAndChargeTimersReachTheCar() throws Exception {
		EStatusActivity estatus = openEStatus(login().get());
		AppRunner.click(estatus, R.id.btn_precon);
		PreconditionActivity ecommand = AppRunner.next(estatus, PreconditionActivity.class);
		// The car as loaded has the climate timer on and the charge timer off, so switching each
		// one flips it.
		assertTrue(car().getPrecondTimer().isActive());
		assertFalse(car().getChargeTimer().isActive());

		// the charge timer is confirmed by the car's next state of charge
		assertTrue(switchTimer(ecommand, R.string.SID_MYBMW_ANDROID_CHARGE_TIMER).isChecked());
		// Switching the charge timer places the SERVICE_CLIMATE service.
		assertTrue(app.getTaskManager().isRemoteServiceActiveOrScheduled("SERVICE_CLIMATE"));
		awaitServiceDone();
		assertTrue(car().getChargeTimer().isActive());
		// The hour 22 comes from the car's charge timer.
		assertEquals(22, car().getChargeTimer().getDate().getHours());

		// Unchecked afterwards, because the climate timer is now off.
		assertFalse(switchTimer(ecommand, R.string.SID_MYBMW_ANDROID_PRECONDITION_TIMER).isChecked());
		awaitServiceDone();
		// the refreshed state of charge brings the car's timers
		AppRunner.click(ecommand, R.id.refresh_button);
		assertTrue(app.getTaskManager().isRemoteServiceActiveOrScheduled("SERVICE_UPDATE_SOC"));
		awaitServiceDone();
		assertFalse(car().getPrecondTimer().isActive());
		// The minute 30 is kept while the timer is off.
		assertEquals(30, car().getPrecondTimer().getDate().getMinutes());
		assertTrue(car().getChargeTimer().isActive());
	}

	@Test
	public void statisticsShowConsumptionRangeAndHelp() throws Exception {
		login();
		// Started straight from an intent rather than through the dashboard.
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class,
				new Intent(app, StatisticsActivity.class)).setup().get();
		// Statistics data arrive in the background, and the idle then lets the screen show them.
		AppRunner.await(() -> statistics.getController().getStatisticsData() != null, 10000);
		AppRunner.idle(200);
		// the last charge: 8.4 kWh driving, 1.2 comfort, 1.8 recuperated, 62 km
		assertEquals("8.4", text(statistics, R.id.activity_statistics_row_drive_value_user));
		// 7.8 = 8.4 + 1.2 − 1.8, that is driving plus comfort minus recuperated energy.
		assertEquals("7.8", text(statistics, R.id.activity_statistics_row_effective_cons_value_user));
		assertEquals("Energy in kWh", text(statistics, R.id.activity_statistics_table_header_title_user));
		// The 62 km of the last charge in miles: 62 / 1.609 ≈ 38.5, shown as 39 mi.
		assertEquals("39 mi", text(statistics, R.id.activity_statistics_range_value));

		// Picks views 0 and 1 from the picker dialog in turn; both must show the same effective
		// consumption of 7.8 kWh.
		for (int view : new int[] {0, 1}) {
			AppRunner.click(statistics, R.id.activity_statistics_btn_view_picker);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(view);
			AppRunner.idle(2000);
			assertEquals("7.8 kWh", text(statistics, R.id.activity_statistics_info_value));
		}
		assertEquals("8.4", text(statistics, R.id.ind_driving_value));
		// The gauge of the driving share is displayed after the second view is chosen.
		assertTrue(statistics.findViewById(R.id.absolute_view_gauge_drive).isShown());

		AppRunner.click(statistics, R.id.activity_statistics_bottom_panel);
		// The bottom panel opens the range screen.
		RangeActivity range = AppRunner.next(statistics, RangeActivity.class);
		assertEquals("39 mi", text(range, R.id.activity_range_last_value));
		assertEquals("211 mi", text(range, R.id.activity_range_last_5_value));
		assertEquals("257 mi", text(range, R.id.activity_range_total_value));
		// the range of a full charge at the best consumption: the car's, the community's, the scale's maximum
		AppRunner.idle(2000);
		assertEquals(Arrays.asList("112 mi", "144 mi", "186 mi"), comparedRanges(range));
		// Switching to the average changes the subtitle and the three compared ranges.
		AppRunner.click(range, R.id.activity_range_rbtn_average);
		assertEquals(range.getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_COMPARE_WITH_COMMUNITY_SUBTITLE_AVERAGE),
				text(range, R.id.activity_range_compare_text));
		AppRunner.idle(2000);
		assertEquals(Arrays.asList("99 mi", "87 mi", "112 mi"), comparedRanges(range));

		// On the statistics screen, the panel's refresh button opens the help page.
		AppRunner.click(statistics, R.id.refresh_button);
		StatisticsHelpActivity help = AppRunner.next(statistics, StatisticsHelpActivity.class);
		assertEquals(help.getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_HELP_TITLE_BARS), text(help, R.id.panel_title));
		String page = shadowOf((WebView) help.findViewById(R.id.activity_statistics_help_content)).getLastLoadedUrl();
		assertEquals("file:///android_asset/statisticsinfo/en-rGB/bars/index.html", page);
		// Opening the asset throws IOException when the file is absent, so this proves the loaded
		// page exists.
		help.getAssets().open(page.substring("file:///android_asset/".length())).close();
	}

	/** The range comparison: the car's range, the community's and the scale's maximum. */
	private static List<String> comparedRanges(RangeActivity range) {
		return Arrays.asList(text(range, R.id.statistics_comparision_ranges_range_user_value),
				text(range, R.id.statistics_comparision_ranges_range_community_value),
				text(range, R.id.statistics_comparision_ranges_max_range_title));
	}

	@Test
	public void chargingStationsBesideThePhoneShowOnTheMap() throws Exception {
		MapInfoActivity map = AppRunner.openLocalSearch(login().get());
		// Waits up to 10 s for a charging station overlay that holds at least one station.
		AppRunner.await(() -> map.getMapView().getOverlays().stream().anyMatch(
				overlay -> overlay instanceof EChargingStationOverlay && ((EChargingStationOverlay) overlay).size() > 0), 10000);
	}

	/** Runs the push client's service with each intent Android started it with. */
	private void runPushService() {
		// The idle comes first so that the service start caused by the last step is recorded.
		AppRunner.idle(200);
		Intent started = shadowOf(app).getNextStartedService();
		// At least one intent is required; the loop then handles every queued intent in order.
		assertNotNull("no push intent handed to the service", started);
		for (; started != null; started = shadowOf(app).getNextStartedService()) {
			assertEquals(C2DMReceiver.class.getName(), started.getComponent().getClassName());
			// Builds the receiver service with the intent and delivers it once, as start id 1.
			Robolectric.buildService(C2DMReceiver.class, started).create().startCommand(0, 1);
		}
	}

	@Test
	public void pushRegistersThenAMessageNotifiesAndRefreshes() throws Exception {
		ActivityController<DashboardActivity> dashboard = login();
		runPushService();
		// The registration id is an empty string until the registration answer has been stored.
		AppRunner.await(() -> !C2DMessaging.getRegistrationId(app).isEmpty(), 10000);
		// the registration is handed on to the backend
		AppRunner.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.tag.endsWith(".SetPushNotificationTask")
				&& log.msg.equals("Execution successful.")), 10000);

		// with the app in the background, a message is shown in the status bar and the car's state fetched
		dashboard.pause().stop();
		// An array so the listener lambda can set the flag that the wait reads.
		boolean[] refreshed = {false};
		app.registerVehicleDataChangeListener(() -> refreshed[0] = true);
		// The RECEIVE broadcast with the app's package as category delivers the message, and the
		// data key carries the name of the string resource to show.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra(C2DMReceiver.C2DM_DATA_KEY, "SID_MYBMW_LS2_EPUSHFEEDBACK_INFO"));
		runPushService();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both the listener call and exactly one notification are needed before the wait ends.
		AppRunner.await(() -> refreshed[0] && shadowOf(notifications).size() == 1, 10000);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The ticker shows the string named in the message.
		assertEquals(app.getString(R.string.SID_MYBMW_LS2_EPUSHFEEDBACK_INFO), notification.tickerText.toString());

		// an error message replaces it with the error text
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra(C2DMReceiver.C2DM_DATA_KEY, "SID_MYBMW_LS2_EPUSHFEEDBACK_ERROR"));
		runPushService();
		// The notification is replaced, not added: index 0 now carries the error text.
		AppRunner.await(() -> app.getString(R.string.SID_MYBMW_LS2_EPUSHFEEDBACK_ERROR)
				.equals(String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText)), 10000);
	}

	/**
	 * Builds a state-of-charge answer from the three given codes, around a fixed position, time
	 * and set of timers, and parses it with EUserVehicleParser.
	 */
	private static ESOCInfoBE soc(int loadingDisposition, int preconditioning, int remainingLoadTime) {
		return EUserVehicleParser.parse("{\"result\":{\"vehicleStatus\":{\"vin\":\"E1\",\"gpsPositionLatitude\":39.9,"
				+ "\"gpsPositionLongitude\":116.4,\"statusTime\":1700000000000,\"batteryLoad\":80,"
				+ "\"loadingDisposition\":" + loadingDisposition + ",\"currentStatusOfPreconditioning\":" + preconditioning
				+ ",\"remainingLoadTime\":" + remainingLoadTime + ",\"preconTimerHour\":7,\"preconTimerMinute\":30,"
				+ "\"preconTimerActive\":1,\"chargeTimerHour\":22,\"chargeTimerMinute\":5,\"chargeTimerActive\":0},"
				+ "\"settings\":{}}}");
	}

	/** As the status screen takes it: the parsed state copied onto the stored car. */
	private static EUserVehicleBE stored(ESOCInfoBE soc) {
		// A fresh car with the VIN of the answer receives the parsed content.
		EUserVehicleBE car = new EUserVehicleBE("E1");
		soc.getVehicle().copyContent(car);
		return car;
	}

	@Test
	public void socWhileChargingGivesChargingAndTimeLeft() {
		// Disposition 4 with 40 minutes left gives a car that is plugged in and charging.
		ESOCInfoBE soc = soc(4, 0, 40);
		EUserVehicleBE car = stored(soc);
		assertTrue(car.isCurrentlyCharging());
		assertTrue(car.isCurrentlyPluggedIn());
		assertEquals(VehicleChargingStateEnum.PLUGGED_IN_CHARGING_NOT_PRECONDITIONING, car.getChargingState());
		assertEquals(Integer.valueOf(40), car.getRemainingLoadingTime());
		assertEquals(Integer.valueOf(80), car.getBatteryLoad());
		// statusTime in milliseconds becomes the location timestamp unchanged.
		assertEquals(1700000000000L, soc.getVehicle().getLocationTimestamp().getTime());
	}

	@Test
	public void socPluggedInNotChargingHasTimersOfTheDay() {
		// Disposition 2 gives a car that is plugged in but not charging, so climate can start.
		ESOCInfoBE soc = soc(2, 0, 0);
		EUserVehicleBE car = stored(soc);
		assertFalse(car.isCurrentlyCharging());
		assertTrue(car.isCurrentlyPluggedIn());
		assertTrue(car.canStartPreconditioning());
		assertEquals(VehicleChargingStateEnum.PLUGGED_IN_NOT_CHARGING_NOT_PRECONDITIONING, car.getChargingState());
		assertTrue(soc.getVehicle().getPrecondTimer().isActive());
		// The hour 7 and the minute 5 come from preconTimerHour and chargeTimerMinute, and
		// chargeTimerActive 0 gives an inactive timer.
		assertEquals(7, soc.getVehicle().getPrecondTimer().getDate().getHours());
		assertFalse(soc.getVehicle().getChargeTimer().isActive());
		assertEquals(5, soc.getVehicle().getChargeTimer().getDate().getMinutes());
	}

	@Test
	public void socPreconditioningUnpluggedCannotStartAgain() {
		// Disposition 1 with preconditioning 1 gives a car that is unplugged with climate running,
		// so climate cannot be started again.
		EUserVehicleBE car = stored(soc(1, 1, 0));
		assertTrue(car.isPreconditionActive());
		assertFalse(car.canStartPreconditioning());
		assertFalse(car.isCurrentlyPluggedIn());
		assertEquals(VehicleChargingStateEnum.NOT_PLUGGED_IN_BUT_PRECONDITIONING, car.getChargingState());
	}
}

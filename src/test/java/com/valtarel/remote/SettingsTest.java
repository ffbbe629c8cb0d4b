/*
 * Robolectric tests that drive the settings screen through its list rows. Settings is opened
 * either from the demo dashboard or after a login through AppRunner, rows are found by the text of
 * their title or VIN view, and clicked rows are followed into the child activity they started.
 * Results of finished child screens are passed back to settings by hand with receiveResult before
 * settings is inspected again. Outcomes are checked through the user and vehicle facades of
 * MyBmwRemoteApp, through captured log messages and through the intents and toasts the shadows
 * recorded.
 */
package com.valtarel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torvatec.b2v.cdalib.common.PushUsage;
import com.valtarel.mapstub.MapServiceStub;
import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.settings.SettingsActivity;
import com.valtarel.remote.ui.setup.bmwservice.BMWServiceActivity;
import com.valtarel.remote.ui.setup.pin.PinActionEnum;
import com.valtarel.remote.ui.setup.pin.PinActivity;
import com.valtarel.remote.ui.setup.pin.PinStateEnum;
import com.valtarel.remote.ui.setup.tos.GoogleTOSActivity;
import com.valtarel.remote.ui.setup.tos.TermsOfServiceActivity;
import com.valtarel.remote.ui.setup.vehicledetails.VehicleDetailsActivity;
import com.valtarel.remote.ui.setup.vehiclelist.VehicleListActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs after every test, so each test starts from the state AppRunner.removeStoredUser leaves
	 * and not with the user a previous login or demo stored.
	 */
	@After
	public void removeStoredUser() {
		AppRunner.removeStoredUser();
	}

	/**
	 * Reaches settings the way a user does: it starts the demo, taps the dashboard's settings
	 * button and takes the settings activity that tap started.
	 */
	private static SettingsActivity openSettings() {
		DashboardActivity dashboard = AppRunner.startDemo();
		AppRunner.click(dashboard, R.id.activity_dashboard_settings_button);
		return AppRunner.next(dashboard, SettingsActivity.class);
	}

	/** The position of the list row whose title (or VIN) is the text, or -1. */
	private static int position(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds a fresh view for each position with no view to reuse, so the text is read
			// from the adapter's current data and not from what happens to be on screen.
			View v = adapter.getView(i, null, list);
			// Both views are checked because car rows are matched by their VIN while other rows
			// are matched by title; a row without one of these views gets null back and is
			// skipped.
			for (int id : new int[] { R.id.listview_item_title, R.id.listview_item_my_car_info_vin }) {
				TextView t = (TextView) v.findViewById(id);
				// contentEquals compares against any CharSequence, so styled text still matches;
				// the first match wins, so with duplicate titles the lowest position is returned.
				if (t != null && text.contentEquals(t.getText())) {
					return i;
				}
			}
		}
		return -1;
	}

	private static View row(ListView list, String text) {
		int pos = position(list, text);
		// Gives null when no row matches, which lets tests assert that a row is absent; otherwise
		// it is a newly built view, read for its state or its switch.
		return pos < 0 ? null : list.getAdapter().getView(pos, null, list);
	}

	private static void clickRow(ListView list, String text) {
		int pos = position(list, text);
		assertTrue("no row " + text, pos >= 0);
		// performItemClick goes through the list's item click listener with the position and id
		// taken from the adapter, as a tap on that row would.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		AppRunner.idle(200);
	}

	private static ListView list(SettingsActivity settings) {
		return (ListView) settings.findViewById(R.id.activity_settings_listview);
	}

	private static MyBmwRemoteApp app(Activity a) {
		return (MyBmwRemoteApp) a.getApplication();
	}

	@Test
	public void versionRowShowsAppAndLibraryVersion() {
		SettingsActivity settings = openSettings();
		View version = row(list(settings), "Version 1.0/1.4.1");
		assertNotNull(version);
		// The version row is shown but disabled, so it cannot be tapped.
		assertFalse(version.isEnabled());
	}

	/** Car pool: picks the car with the VIN in the vehicle list and hands the choice back to the settings. */
	private static void changeCar(SettingsActivity settings, String vin) {
		clickRow(list(settings), settings.getString(R.string.SID_MYBMW_ANDROID_SETTINGS_CAR_POOL));
		VehicleListActivity vehicles = AppRunner.next(settings, VehicleListActivity.class);
		// The demo data holds exactly three cars; this count fails if that data changes.
		assertEquals(3, vehicles.getListView().getAdapter().getCount());
		clickRow(vehicles.getListView(), vin);
		// Picking a car must finish the vehicle list, otherwise it has no result to give back.
		assertTrue(vehicles.isFinishing());
		// The vehicle list's result code and intent are handed to settings as its activity result;
		// this step is what tells settings which car was picked.
		shadowOf(settings).receiveResult(vehicles.getIntent(), shadowOf(vehicles).getResultCode(), shadowOf(vehicles).getResultIntent());
	}

	@Test
	public void carPoolChangesVehicle() {
		SettingsActivity settings = openSettings();
		// The demo starts with C125432 as the current car.
		assertEquals("C125432", app(settings).getVehicleDataFacade().getCurrentVehicle().getVin());
		changeCar(settings, "VN12345");
		assertEquals("VN12345", app(settings).getVehicleDataFacade().getCurrentVehicle().getVin());
		// A row showing the new VIN proves the list was rebuilt for the picked car.
		assertNotNull(row(list(settings), "VN12345"));
	}

	@Test
	public void serviceHotlineCallsTheNumberOfEachButton() {
		SettingsActivity settings = openSettings();
		clickRow(list(settings), settings.getString(R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_BMW_SERVICE));
		BMWServiceActivity service = AppRunner.next(settings, BMWServiceActivity.class);
		AppRunner.click(service, R.id.bmwservice_button2);
		// The shadow records started intents, so the call is checked as an ACTION_CALL intent with
		// a tel URI rather than placed.
		Intent call = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100002", call.getDataString());
	}

	@Test
	public void termsTextOpensTheMapTermsPage() throws Exception {
		TermsOfServiceActivity tos = AppRunner.startToTerms();
		AppRunner.click(tos, R.id.tos_description_text);
		GoogleTOSActivity terms = AppRunner.next(tos, GoogleTOSActivity.class);
		WebView web = (WebView) terms.findViewById(R.id.web_view);
		// The page loaded into the web view is exactly the link from the string resource.
		assertEquals(terms.getString(R.string.SID_MYBMW_LS1_DISCLAIMER_LINK_AUTONAVI), shadowOf(web).getLastLoadedUrl());
		// the map service serves the page
		MapServiceStub.start();
		// Opens a real HTTP connection to the loaded URL; it only answers once
		// MapServiceStub.start() has run, so the URL in the resource must point at what that
		// service serves.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
	}

	@Test
	public void legalRowOpensTheMapTermsPage() {
		SettingsActivity settings = openSettings();
		clickRow(list(settings), settings.getString(R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_LEGAL_AUTONAVI));
		GoogleTOSActivity terms = AppRunner.next(settings, GoogleTOSActivity.class);
		WebView web = (WebView) terms.findViewById(R.id.web_view);
		assertEquals(terms.getString(R.string.SID_MYBMW_LS1_DISCLAIMER_LINK_AUTONAVI), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pushSwitchOfElectricCarTogglesBetweenOnAndOnlyRefresh() {
		SettingsActivity settings = openSettings();
		String pushTitle = settings.getString(R.string.SID_MYBMW_ANDROID_LS15_SETTINGS_ROW_USE_PUSH);
		// The demo's first car has no push row; it only appears after switching to VN12345.
		assertNull(row(list(settings), pushTitle));
		changeCar(settings, "VN12345");
		ToggleButton toggle = (ToggleButton) row(list(settings), pushTitle).findViewById(R.id.listview_item_switch);
		// The switch maps on to PUSH_USAGE_ON and off to PUSH_USAGE_ONLY_REFRESH, never to a state
		// without push.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertEquals(PushUsage.RS_CDP_PUSH_USAGE_ONLY_REFRESH, app(settings).getUserDataFacade().getUserSettings().getPushUsage());
		toggle.performClick();
		assertEquals(PushUsage.RS_CDP_PUSH_USAGE_ON, app(settings).getUserDataFacade().getUserSettings().getPushUsage());
	}

	// ----- logged in through the backend stand-in: PIN 1234, auto login on -----

	/** Logs in through the backend stand-in and opens the settings of the car; the controller drives its lifecycle. */
	private static ActivityController<SettingsActivity> loginToSettings(String vin) throws Exception {
		// get() waits on the value AppRunner.loginToDashboard returns before the dashboard is
		// used.
		DashboardActivity dashboard = AppRunner.loginToDashboard(vin).get();
		AppRunner.click(dashboard, R.id.activity_dashboard_settings_button);
		// awaitStart gives the intent that started settings; building the activity from it and
		// calling setup runs create, start and resume.
		return Robolectric.buildActivity(SettingsActivity.class, AppRunner.awaitStart(SettingsActivity.class)).setup();
	}

	/** The finished child screen hands its result back and the settings screen comes to the front again. */
	private static void backTo(ActivityController<SettingsActivity> settings, Activity child) {
		assertTrue(child.isFinishing());
		// Settings is paused and stopped first, so the result arrives while it is stopped and its
		// restart and resume then see the new state, in the order the platform uses.
		settings.pause().stop();
		shadowOf(settings.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settings.restart().resume();
	}

	private static ToggleButton toggle(SettingsActivity settings, int titleId) {
		// Throws NullPointerException, not an assertion failure, when no row has this title.
		return (ToggleButton) row(list(settings), settings.getString(titleId)).findViewById(R.id.listview_item_switch);
	}

	@Test
	public void vehicleDetailsShowCarWithDefaultImageOfBackendLibrary() throws Exception {
		// CONVENTIONAL_VIN is used for this details check.
		SettingsActivity settings = loginToSettings(AppRunner.CONVENTIONAL_VIN).get();
		clickRow(list(settings), AppRunner.CONVENTIONAL_VIN);
		VehicleDetailsActivity details = AppRunner.awaitScreen(VehicleDetailsActivity.class);
		assertEquals(AppRunner.CONVENTIONAL_VIN, ((TextView) details.findViewById(R.id.vehicle_vin)).getText().toString());
		assertEquals("B-RC 1001", ((TextView) details.findViewById(R.id.vehicle_kez)).getText().toString());
		assertEquals("Coupe 330", ((TextView) details.findViewById(R.id.vehicle_type)).getText().toString());
		assertEquals("Titanium silver", ((TextView) details.findViewById(R.id.vehicle_color)).getText().toString());
		// The cast fails if the image view holds anything other than a BitmapDrawable.
		Bitmap shown = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.vehicleImage)).getDrawable()).getBitmap();
		try (InputStream asset = details.getAssets().open("default_vehicle.png")) {
			// sameAs compares size, config and pixels with the decoded default_vehicle.png asset;
			// try-with-resources closes the asset stream.
			assertTrue(shown.sameAs(BitmapFactory.decodeStream(asset)));
		}
	}

	@Test
	public void pinSwitchTurnsPinOffAndOnAgain() throws Exception {
		ActivityController<SettingsActivity> controller = loginToSettings(AppRunner.CONVENTIONAL_VIN);
		SettingsActivity settings = controller.get();
		String changePin = settings.getString(R.string.SID_MYBMW_ANDROID_LS1_SETTINGS_ROW_CHANGE_PIN);
		assertNotNull(row(list(settings), changePin));

		ToggleButton pinSwitch = toggle(settings, R.string.SID_MYBMW_ANDROID_LS1_SETTINGS_ROW_USE_PIN);
		assertTrue(pinSwitch.isChecked());
		pinSwitch.performClick();
		PinActivity pin = AppRunner.awaitScreen(PinActivity.class);
		// Switching the PIN off opens the PIN screen in DISABLE_PIN mode, which asks for the
		// current PIN.
		assertEquals(PinActionEnum.DISABLE_PIN, pin.getPinAction());
		AppRunner.typePin(pin, "9999");
		TextView secondLine = (TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.buildingblocks_two_lines_info_toast_second_line);
		// A wrong PIN shows a two-line toast asking to re-enter, and the PIN stays active.
		assertEquals(pin.getString(R.string.SID_MYBMW_ANDROID_PINSETUP_PLEASE_REENTER_PIN), secondLine.getText().toString());
		assertTrue(app(settings).getUserDataFacade().isPinActive());
		AppRunner.typePin(pin, "1234");
		backTo(controller, pin);
		assertFalse(app(settings).getUserDataFacade().isPinActive());
		// The change-PIN row is only listed while a PIN is active.
		assertNull(row(list(settings), changePin));

		toggle(settings, R.string.SID_MYBMW_ANDROID_LS1_SETTINGS_ROW_USE_PIN).performClick();
		pin = AppRunner.awaitScreen(PinActivity.class);
		// Switching it on again uses SET_NEW_PIN_IN_SETUP: no old PIN is asked, the new one is
		// typed twice, 5678 and 5678.
		assertEquals(PinActionEnum.SET_NEW_PIN_IN_SETUP, pin.getPinAction());
		AppRunner.typePin(pin, "5678");
		AppRunner.typePin(pin, "5678");
		backTo(controller, pin);
		assertTrue(app(settings).getUserDataFacade().isPinActive());
		assertTrue(app(settings).getUserDataFacade().checkPinEqualToSaved("5678"));
		assertNotNull(row(list(settings), changePin));
	}

	@Test
	public void changePinAsksOldPinThenNewPinTwice() throws Exception {
		ActivityController<SettingsActivity> controller = loginToSettings(AppRunner.CONVENTIONAL_VIN);
		SettingsActivity settings = controller.get();
		clickRow(list(settings), settings.getString(R.string.SID_MYBMW_ANDROID_LS1_SETTINGS_ROW_CHANGE_PIN));
		PinActivity pin = AppRunner.awaitScreen(PinActivity.class);
		assertEquals(PinActionEnum.SET_NEW_PIN_WITH_OLD_PIN, pin.getPinAction());
		AppRunner.typePin(pin, "1234");
		// The right old PIN 1234 moves the screen to ENTER_NEW_PIN; 4321 typed twice then becomes
		// the saved PIN.
		assertEquals(PinStateEnum.ENTER_NEW_PIN, pin.getPinState());
		AppRunner.typePin(pin, "4321");
		AppRunner.typePin(pin, "4321");
		backTo(controller, pin);
		assertTrue(app(settings).getUserDataFacade().checkPinEqualToSaved("4321"));
		// After the change the old PIN no longer matches.
		assertFalse(app(settings).getUserDataFacade().checkPinEqualToSaved("1234"));
	}

	@Test
	public void changePinRefusesWrongOldPin() throws Exception {
		SettingsActivity settings = loginToSettings(AppRunner.CONVENTIONAL_VIN).get();
		clickRow(list(settings), settings.getString(R.string.SID_MYBMW_ANDROID_LS1_SETTINGS_ROW_CHANGE_PIN));
		PinActivity pin = AppRunner.awaitScreen(PinActivity.class);
		AppRunner.typePin(pin, "9999");
		assertEquals(PinStateEnum.ASK_FOR_OLD_PIN, pin.getPinState());
		// A wrong old PIN keeps the screen asking for it, clears the typed digits and leaves it
		// open.
		assertEquals("", pin.getPin());
		assertFalse(pin.isFinishing());
		// The counter is an Integer, so it is compared boxed; one wrong try gives 1, and the saved
		// PIN stays 1234.
		assertEquals(Integer.valueOf(1), app(settings).getUserDataFacade().getUserSettings().getPinErrorCounter());
		assertTrue(app(settings).getUserDataFacade().checkPinEqualToSaved("1234"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the right old PIN then clears the count of wrong ones
		AppRunner.typePin(pin, "1234");
		assertEquals(PinStateEnum.ENTER_NEW_PIN, pin.getPinState());
		assertEquals(Integer.valueOf(0), app(settings).getUserDataFacade().getUserSettings().getPinErrorCounter());
	}

	@Test
	public void autoLoginSwitchIsStored() throws Exception {
		SettingsActivity settings = loginToSettings(AppRunner.CONVENTIONAL_VIN).get();
		// The auto-login row is looked up by the title resource LS2_SETTINGS_ROW_USE_PIN.
		ToggleButton autoLogin = toggle(settings, R.string.SID_MYBMW_ANDROID_LS2_SETTINGS_ROW_USE_PIN);
		assertTrue(autoLogin.isChecked());
		autoLogin.performClick();
		assertFalse(app(settings).getUserDataFacade().getUserSettings().isAutoLogin());
		// The switch is fetched again because row always builds a fresh view, so this reads the
		// state the adapter now holds.
		assertFalse(toggle(settings, R.string.SID_MYBMW_ANDROID_LS2_SETTINGS_ROW_USE_PIN).isChecked());
		toggle(settings, R.string.SID_MYBMW_ANDROID_LS2_SETTINGS_ROW_USE_PIN).performClick();
		assertTrue(app(settings).getUserDataFacade().getUserSettings().isAutoLogin());
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Matches any part of a message, not the whole of it, across all logs captured since
			// the last ShadowLog.clear.
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void changeUserDepairsSwitchesPushOffWipesAndReturnsToTerms() throws Exception {
		// ELECTRIC_VIN is used here, and the reset is expected to switch push off.
		SettingsActivity settings = loginToSettings(AppRunner.ELECTRIC_VIN).get();
		MyBmwRemoteApp app = app(settings);
		clickRow(list(settings), settings.getString(R.string.SID_MYBMW_ANDROID_LS1_SETTINGS_ROW_CHANGE_USER));
		// Logs are cleared before confirming, so the checks below only see what the reset wrote.
		ShadowLog.clear();
		// the push switch-off task runs where the reset starts it, before the local data is wiped
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Confirms the change-user dialog, which starts the reset.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(200);

		// The log must show the push call with a 200 status from the backend and the device
		// depairing, and no failure while deleting user data.
		assertTrue(logged("method: setPushNotification"));
		assertTrue(logged("setPushNotification data from backend: {\"STATUSCODE\":\"200\""));
		assertTrue(logged("method: dePairDeviceOEM"));
		assertFalse(logged("Exception occured during deleting all user data"));
		// Afterwards no user, PIN or vehicle remains and the app state is LOGGED_OUT.
		assertFalse(app.getUserDataFacade().hasUser());
		assertFalse(app.getUserDataFacade().isPinActive());
		assertTrue(app.getVehicleDataFacade().findAllVehicles().isEmpty());
		assertEquals(AppStateEnum.LOGGED_OUT, app.getAppState());
		// The reset ends by starting the terms screen.
		AppRunner.awaitStart(TermsOfServiceActivity.class);
	}
}

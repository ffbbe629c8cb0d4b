/*
 * Signs in through the vehicle backend under Robolectric and checks the app state, the stored user
 * and the PIN lock. AppRunner's login helpers walk through the terms, login, security questions,
 * PIN and car list screens. restartWithStoredUser closes the app and reruns the application's
 * onCreate over the data left behind, and the stored user is removed after every test.
 */
package com.valtarel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.LockStateEnum;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.setup.login.LoginActivity;
import com.valtarel.remote.ui.setup.pin.PinActivity;
import com.valtarel.remote.ui.setup.securityquestions.SecurityQuestionsActivity;
import com.valtarel.remote.ui.setup.tos.TermsOfServiceActivity;
import com.valtarel.remote.ui.setup.vehiclelist.VehicleListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in through the vehicle backend stand-in, and the PIN lock of a stored user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The application object whose state the tests read.
	 */
	private final MyBmwRemoteApp app = (MyBmwRemoteApp) RuntimeEnvironment.getApplication();

	@After
	public void removeStoredUser() {
		AppRunner.removeStoredUser();
	}

	/** Accept, log in, answer the security question, set a PIN, pick a car: the dashboard of that car. */
	@Test
	public void loginThroughBackendReachesDashboard() throws Exception {
		// The helper walks the whole sign-in and picks the conventional car.
		DashboardActivity dashboard = AppRunner.loginToDashboard(AppRunner.CONVENTIONAL_VIN).get();

		assertTrue(dashboard.findViewById(R.id.activity_dashboard_command_button).isShown());
		assertEquals(AppStateEnum.LOGGED_IN, app.getAppState());
		assertEquals(LockStateEnum.UNLOCKED, app.getLockState());
		assertEquals(AppRunner.USER, app.getUserDataFacade().getUserLoginName());
		assertEquals(AppRunner.CONVENTIONAL_VIN, app.getVehicleDataFacade().getCurrentVehicle().getVin());
		// The account holds two cars, and both are stored at sign-in.
		assertEquals(2, app.getVehicleDataFacade().findAllVehicles().size());
		assertTrue(app.getUserDataFacade().getUserSettings().isAutoLogin());
		// The PIN 1234 set during sign-in is saved.
		assertTrue(app.getUserDataFacade().checkPinEqualToSaved("1234"));
		// A token for the chosen car is stored as well.
		assertNotNull(app.getCarESI().readToken(AppRunner.CONVENTIONAL_VIN));
	}

	/** A wrong password is refused by the backend: the error dialog, no user stored, still on the login screen. */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = AppRunner.startLogin(AppRunner.USER, "not-the-password");
		AppRunner.click(login, R.id.login_button);
		// The refusal arrives asynchronously, so the wait allows up to 30 s.
		AppRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);

		assertEquals(login.getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_AUTHENTICATION),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(app.getUserDataFacade().hasUser());
		// The state stays LOGGING_IN, and no screen is started.
		assertEquals(AppStateEnum.LOGGING_IN, app.getAppState());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A wrong service PIN brings the questions back with the buttons usable; the right one goes on to the car list. */
	@Test
	public void wrongServicePinCanBeCorrected() throws Exception {
		LoginActivity login = AppRunner.startLogin(AppRunner.USER, AppRunner.PASSWORD);
		AppRunner.click(login, R.id.login_button);
		SecurityQuestionsActivity questions = AppRunner.awaitScreen(SecurityQuestionsActivity.class);
		((EditText) questions.findViewById(R.id.questions_item_answer_edit)).setText("0000");
		// Sends 0000 as the answer, which is not the service PIN.
		AppRunner.click(questions, R.id.questions_next_button);
		AppRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);

		assertEquals(questions.getString(R.string.SID_MYBMW_ANDROID_POPUP_SECURITYQUESTIONS_WRONG_ANSWERS_TEXT),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Both buttons must be clickable again after the error, so the answer can be corrected.
		assertTrue(questions.findViewById(R.id.questions_next_button).isClickable());
		assertTrue(questions.findViewById(R.id.questions_back_button).isClickable());
		((EditText) questions.findViewById(R.id.questions_item_answer_edit)).setText(AppRunner.SERVICE_PIN);
		AppRunner.click(questions, R.id.questions_next_button);
		// awaitStart returns the started intent, which is used to build the car list screen.
		ActivityController<VehicleListActivity> cars =
			Robolectric.buildActivity(VehicleListActivity.class, AppRunner.awaitStart(VehicleListActivity.class)).setup();

		// turning the phone rebuilds the car list; the sign-in goes on
		cars.recreate();
		// The rebuild must neither end nor restart the sign-in.
		assertEquals(AppStateEnum.LOGGING_IN, app.getAppState());
		ListView list = cars.get().getListView();
		// Clicking the first car finishes the sign-in.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppRunner.awaitStart(DashboardActivity.class);
		assertEquals(AppStateEnum.LOGGED_IN, app.getAppState());
	}

	/** With a stored user the app starts locked and asks for the PIN; the right PIN opens the dashboard. */
	@Test
	public void lockedStartIsUnlockedByPin() throws Exception {
		PinActivity pin = restartWithStoredUser();

		AppRunner.typePin(pin, "1234");
		DashboardActivity dashboard = AppRunner.awaitScreen(DashboardActivity.class);

		assertTrue(dashboard.findViewById(R.id.activity_dashboard_command_button).isShown());
		assertEquals(AppStateEnum.LOGGED_IN, app.getAppState());
		assertEquals(LockStateEnum.UNLOCKED, app.getLockState());
		assertEquals(AppRunner.CONVENTIONAL_VIN, app.getVehicleDataFacade().getCurrentVehicle().getVin());
	}

	/** Three wrong PINs: the reset dialog, and dismissing it wipes the user, the PIN and the cars. */
	@Test
	public void threeWrongPinsWipeTheApp() throws Exception {
		PinActivity pin = restartWithStoredUser();

		AppRunner.typePin(pin, "1111");
		AppRunner.typePin(pin, "2222");
		// After two wrong PINs the counter stands at 2.
		assertEquals(Integer.valueOf(2), app.getUserDataFacade().getUserSettings().getPinErrorCounter());
		AppRunner.typePin(pin, "3333");
		// The third wrong PIN shows the dialog saying no tries are left.
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pin.getString(R.string.SID_MYBMW_ANDROID_LS2_BMWSLIDERPIN_0TRIALS), shadowOf(reset).getMessage().toString());
		// Its neutral button resets the app.
		reset.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppRunner.idle(200);

		assertFalse(app.getUserDataFacade().hasUser());
		assertFalse(app.getUserDataFacade().isPinActive());
		assertTrue(app.getVehicleDataFacade().findAllVehicles().isEmpty());
		assertEquals(LockStateEnum.UNLOCKED, app.getLockState());
		assertEquals(AppStateEnum.LOGGED_OUT, app.getAppState());
		// The terms screen starts again, with the reset extra set.
		assertTrue(AppRunner.awaitStart(TermsOfServiceActivity.class).hasExtra("INTENT_RESET_APPLICATION"));
	}

	/** Logs in, closes the app and starts it anew over its stored data: locked, on the PIN screen. */
	private PinActivity restartWithStoredUser() throws Exception {
		// The dashboard goes through pause, stop and destroy, as when the app is closed.
		AppRunner.loginToDashboard(AppRunner.CONVENTIONAL_VIN).pause().stop().destroy();
		// Reruns the application start over the stored data; the stored user must make it start
		// LOCKED.
		app.onCreate();
		assertEquals(LockStateEnum.LOCKED, app.getLockState());
		// Starting at the terms screen leads to the PIN screen when a user is stored.
		AppRunner.startToTerms();
		return AppRunner.awaitScreen(PinActivity.class);
	}
}

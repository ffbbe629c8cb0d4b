package com.valtarel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.valtarel.backendstub.BackendStub;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.MyBmwRemoteMain;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.command.CommandActivity;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.setup.login.LoginActivity;
import com.valtarel.remote.ui.setup.pin.PinActivity;
import com.valtarel.remote.ui.setup.securityquestions.SecurityQuestionsActivity;
import com.valtarel.remote.ui.setup.vehiclelist.VehicleListActivity;
import com.valtarel.remote.ui.setup.tos.TermsOfServiceActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Drives the app as a user would: from the launcher through the screens it starts. */
public final class AppRunner {

	/**
	 * This class only holds static helpers and is never instantiated.
	 */
	private AppRunner() {
	}

	/** Lets the main looper run, including delayed work, for the given milliseconds. */
	public static void idle(long millis) {
		// idleFor moves the paused main looper's clock forward, so tasks posted with a delay
		// inside that window run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper along with real time until the condition holds, for background work: at most the given milliseconds. */
	public static void await(java.util.function.BooleanSupplier condition, long millis) {
		// The deadline is wall-clock time because the background threads run in real time, not on
		// the looper's clock.
		long end = System.currentTimeMillis() + millis;
		// This first runs main-looper work that is already due, so a condition that is already
		// true costs no sleep.
		idle(0);
		while (!condition.getAsBoolean()) {
			// The condition is checked before the deadline, so a condition met at the last moment
			// still passes.
			assertTrue("condition not met within " + millis + " ms", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of a silent early return.
				throw new AssertionError(e);
			}
			// This lets results that background threads posted to the main looper get handled
			// before the next check.
			idle(20);
		}
	}

	/** Starts the screen that the activity started last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// The 200 ms let a start that the click handler posts or delays happen before the queue is
		// read.
		idle(200);
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The screen is built from the started intent so its extras reach it.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Clicks a view of the activity by id. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		idle(200);
	}

	/**
	 * With no stored user, the launcher hands over straight to the terms screen.
	 */
	public static TermsOfServiceActivity startToTerms() {
		MyBmwRemoteMain main = Robolectric.buildActivity(MyBmwRemoteMain.class).setup().get();
		return next(main, TermsOfServiceActivity.class);
	}

	/** From the terms screen, "start demo" to the dashboard of the demo car. */
	public static DashboardActivity startDemo() {
		TermsOfServiceActivity tos = startToTerms();
		click(tos, R.id.tos_start_demo_button);
		return next(tos, DashboardActivity.class);
	}

	/** The user and cars of the backend stand-in (stubs/com/valtarel/backendstub/backend.json). */
	public static final String USER = "driver@example.com", PASSWORD = "Remote-2012", SERVICE_PIN = "4711";
	public static final String CONVENTIONAL_VIN = "VTXCR000000C10001", ELECTRIC_VIN = "VTXEV000000E20002";

	/**
	 * Leaves no stored user behind: the backend library keeps its database in statics that outlive
	 * each test's app in this JVM, so a user left there would make the next test's app start locked.
	 */
	public static void removeStoredUser() {
		MyBmwRemoteApp app = (MyBmwRemoteApp) RuntimeEnvironment.getApplication();
		// This deletes only when a user exists, so calling it after a demo-only test does nothing.
		if (app.getUserDataFacade().hasUser()) {
			app.getCarESI().deleteAllUserData();
		}
	}

	/** Waits (background work included) until a screen of the class is started, skipping other started screens. */
	public static Intent awaitStart(Class<? extends Activity> expected) {
		// The result sits in a one-element array because the lambda cannot assign a local
		// variable.
		Intent[] found = new Intent[1];
		await(() -> {
			Intent intent;
			// The queue is drained until a match turns up. Screens of other classes taken off it
			// here are gone for later calls.
			while (found[0] == null
					&& (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				found[0] = intent.getComponent().getClassName().equals(expected.getName()) ? intent : null;
			}
			return found[0] != null;
		}, 30000);
		return found[0];
	}

	/** Waits until a screen of the class is started and creates it. */
	public static <T extends Activity> T awaitScreen(Class<T> expected) {
		return Robolectric.buildActivity(expected, awaitStart(expected)).setup().get();
	}

	/** Types the digits on the PIN screen's keypad and presses OK. */
	public static void typePin(Activity pinScreen, String pin) {
		int[] keys = {R.id.pin_keyboard_0, R.id.pin_keyboard_1, R.id.pin_keyboard_2, R.id.pin_keyboard_3,
			R.id.pin_keyboard_4, R.id.pin_keyboard_5, R.id.pin_keyboard_6, R.id.pin_keyboard_7,
			R.id.pin_keyboard_8, R.id.pin_keyboard_9};
		for (char digit : pin.toCharArray()) {
			// The digit minus '0' indexes the keypad ids, so '7' presses pin_keyboard_7. A
			// non-digit character throws ArrayIndexOutOfBoundsException.
			click(pinScreen, keys[digit - '0']);
		}
		click(pinScreen, R.id.pin_keyboard_OK);
	}

	/** From the terms screen, "accept" to the login screen with the user name and password typed in. */
	public static LoginActivity startLogin(String user, String password) throws Exception {
		// The backend stub has to be up before the app's login reaches it.
		BackendStub.start();
		TermsOfServiceActivity tos = startToTerms();
		click(tos, R.id.tos_accept_button);
		LoginActivity login = next(tos, LoginActivity.class);
		((EditText) login.findViewById(R.id.username_edit)).setText(user);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		return login;
	}

	/**
	 * Logs in through the backend stand-in with auto-login on: answers the security question, sets
	 * the PIN 1234, picks the car with the VIN and returns the dashboard.
	 */
	public static ActivityController<DashboardActivity> loginToDashboard(String vin) throws Exception {
		LoginActivity login = startLogin(USER, PASSWORD);
		click(login, R.id.auto_login);
		click(login, R.id.login_button);
		SecurityQuestionsActivity questions = awaitScreen(SecurityQuestionsActivity.class);
		((EditText) questions.findViewById(R.id.questions_item_answer_edit)).setText(SERVICE_PIN);
		click(questions, R.id.questions_next_button);
		PinActivity pin = awaitScreen(PinActivity.class);
		typePin(pin, "1234");
		// The PIN screen takes the PIN twice before the vehicle list is started.
		typePin(pin, "1234");
		VehicleListActivity cars = awaitScreen(VehicleListActivity.class);
		ListView list = cars.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (((UserVehicleBE) list.getItemAtPosition(i)).getVin().equals(vin)) {
				// There is no break: every row with the VIN is clicked. If none matches,
				// awaitStart fails after 30 s.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The controller is returned, not the activity, so tests can drive its lifecycle, for
		// example pause and stop.
		return Robolectric.buildActivity(DashboardActivity.class, awaitStart(DashboardActivity.class)).setup();
	}

	/** Dashboard -> Command -> local search: the map in local search mode. */
	public static MapInfoActivity openLocalSearch(DashboardActivity dashboard) {
		click(dashboard, R.id.activity_dashboard_command_button);
		CommandActivity commands = next(dashboard, CommandActivity.class);
		clickRow(commands.commandListview, R.string.SID_MYBMW_ANDROID_COMMAND_GOOGLE_LOCAL_SEARCH_ID);
		return next(commands, MapInfoActivity.class);
	}

	/** Taps the list row whose view id is the given string id (as the list adapters set it). */
	public static void clickRow(ListView list, int rowId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row is built per position, so rows outside the visible area are found as
			// well.
			View row = list.getAdapter().getView(i, null, list);
			if (row.getId() == rowId) {
				// Rows are matched on their view id, which the adapters set to the string id of
				// the command.
				list.performItemClick(row, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + rowId);
	}

	/** Where the door slider's thumb stands: the x translation of its image. */
	public static float thumbLeft(View thumb) {
		float[] matrix = new float[9];
		((ImageView) thumb).getImageMatrix().getValues(matrix);
		// Only the x translation counts; scale and y are ignored.
		return matrix[Matrix.MTRANS_X];
	}

	/** Slides the door slider's thumb by dx pixels and lets it go. */
	public static void slide(View thumb, float dx) {
		// Touching the middle of the thumb makes dx the distance the finger moves, relative to
		// where it starts.
		float x = thumb.getWidth() / 2f;
		touch(thumb, MotionEvent.ACTION_DOWN, x);
		touch(thumb, MotionEvent.ACTION_MOVE, x + dx);
		touch(thumb, MotionEvent.ACTION_UP, x + dx);
		// The second lets the slider settle and any command it triggers get posted.
		AppRunner.idle(1000);
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Every event carries the same down and event time, with y fixed at half the view's height
		// and no meta keys.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}
}

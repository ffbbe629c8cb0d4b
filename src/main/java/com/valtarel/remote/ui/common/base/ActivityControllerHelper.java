/*
 * Keeps one controller alive across activity re-creation. onCreate(Activity) looks for a
 * controller in the map the activity retained from its last configuration change, builds a new one
 * through createController only when none is found, then attaches it and runs its onCreate. The
 * other lifecycle, menu and key callbacks are forwarded to the controller, each skipped while no
 * controller exists. createRetainNonConfigurationInstance stores the controller under a fixed key
 * in the controller's own map, which is how the next onCreate finds it.
 */
package com.valtarel.remote.ui.common.base;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.valtarel.remote.utils.Precondition;

import java.util.Map;

/**
 * Takes care to re-create the controller instance every time the underlying
 * activity is re-created.
 * 
 */
public abstract class ActivityControllerHelper<Controller extends ActivityController>
		implements ActivityLifecycle {

	/**
	 * Save and restore must use this same key, or a retained controller is never found again.
	 */
	private static final String CONTROLLER_TAG = "controller";

	private Controller controller = null;

	public Controller getController() {
		return controller;
	}

	public void onCreate(Activity activity) {

		@SuppressWarnings("unchecked")
		Map<String, Object> saveObject = (Map<String, Object>) activity
				.getLastNonConfigurationInstance();

		// Restore state from saveObject if it exists
		if (saveObject != null) {
			// If the map has no entry under the key, controller stays null and a new one is
			// created below.
			controller = (Controller) saveObject.get(CONTROLLER_TAG);
		}

		if (controller == null) {
			controller = createController();
		}

		// Attach comes before onCreate so the controller's own onCreate can already reach the
		// activity.
		controller.attach(activity);
		controller.onCreate();
	}

	@Override
	public void onCreate() {
		// The helper needs the activity instance to find and attach a controller, so the
		// no-argument form is refused.
		Precondition
				.fail("Invalid call - use the onCreate(ACTIVITY) method instead");
	}

	abstract protected Controller createController();

	@Override
	public void onRestart() {
		if (controller != null) {
			controller.onRestart();
		}
	}

	@Override
	public void onStart() {
		if (controller != null) {
			controller.onStart();
		}
	}

	@Override
	public void onResume() {
		if (controller != null) {
			controller.onResume();
		}
	}

	@Override
	public void onPause() {
		if (controller != null) {
			controller.onPause();
		}
	}

	@Override
	public void onStop() {
		if (controller != null) {
			controller.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (controller != null) {
			controller.onDestroy();
			// Detach follows onDestroy so the controller still has its activity while tearing
			// down; a retained controller is re-attached to the new instance in the next onCreate.
			controller.detach();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {
		if (controller != null) {
			controller.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (controller != null) {
			controller.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With no controller the item counts as not handled.
		return controller != null ? controller.onOptionsItemSelected(item)
				: false;
	}

	public void onBackKeyDown() {
		if (controller != null) {
			controller.onBackKeyDown();
		}
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled: holding the key repeats events with
		// counts 1, 2 and so on, which are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			onBackKeyDown();

		}
	}

	public Map<String, Object> createRetainNonConfigurationInstance() {
		Map<String, Object> saveObject = controller
				.createRetainNonConfigurationInstance();
		// The controller is added to the map it built itself.
		saveObject.put(CONTROLLER_TAG, controller);
		return saveObject;
	}
}

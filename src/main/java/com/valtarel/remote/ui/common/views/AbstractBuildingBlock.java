package com.valtarel.remote.ui.common.views;

import android.view.Menu;
import android.view.MenuItem;

import com.valtarel.remote.ui.common.base.ActivityController;
import com.valtarel.remote.ui.common.base.ActivityLifecycle;
import com.valtarel.remote.utils.Utils;

/**
 * Base of the building blocks: a part of a screen with its own logic, run by the screen's
 * controller, which adds the block as a lifecycle object and so forwards its lifecycle calls.
 * Blocks reach the views through the controller's activity.
 */
public abstract class AbstractBuildingBlock implements ActivityLifecycle {

	/**
	 * Computed once when the block is created and shared by all its log calls.
	 */
	private final String logTag = Utils.getTag(this);
	private final ActivityController controller;

	/**
	 * A block keeps this one controller for its whole life and reaches the views only through it.
	 */
	public AbstractBuildingBlock(ActivityController controller) {
		this.controller = controller;
	}

	protected String getTag() {
		return logTag;
	}

	protected ActivityController getController() {
		return controller;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {
		// no options menu items by default
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// no options menu items by default
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// not handled, so the controller asks its next lifecycle object
		return false;
	}
}

package com.valtarel.remote.ui.common.base;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Interface defining the lifecycle methods. This is an abstraction of the class
 * {@link android.app.Activity}.
 * 
 */
public interface ActivityLifecycle {

	/**
	 * Mirrors Activity's callbacks without a Bundle. Implementations such as
	 * ActivityControllerHelper may reject this variant.
	 */
	public void onCreate();

	public void onRestart();

	public void onStart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void onCreateOptionsMenu(Menu menu);

	public void onPrepareOptionsMenu(Menu menu);

	public boolean onOptionsItemSelected(MenuItem item);

}

package com.valtarel.remote.ui.common.base;

import android.app.Activity;
import android.view.View;

import com.valtarel.remote.application.MyBmwRemoteApp;

import java.util.Map;

/**
 * Interface for controllers (MVC pattern) of  activities.
 *
 */
public interface ActivityController extends ActivityLifecycle {

	/**
	 * Attaches an activity to this controller. The controller is able
	 * to interact with the GUI through this activity instance. 
	 */
	public void attach(Activity activity);
	
	/**
	 * Detaches an activity from this controller. The controller terminates
	 * its interaction with the activity.
	 */
	public void detach();
	
	/**
	 * Null is possible before attach() or after detach().
	 */
	public Activity getActivity();
	
	public MyBmwRemoteApp getApplication();
	
	/**
	 * Call this method to create the non-configuration instance
	 * object.
	 * 
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 * @see android.app.Activity#getLastNonConfigurationInstance()
	 */
	public Map<String,Object> createRetainNonConfigurationInstance();

	/**
	 * Handles the back key.
	 */
	public void onBackKeyDown();

	/**
	 * Handles clicks on buttons in the context menu.
	 * 
	 * @param buttonId the id of the menu button.
	 */
	public void onContextMenuItemClicked(View buttonId);

}

/*
 * A list activity that drives a TemplateController through an ActivityControllerHelper. Each
 * lifecycle callback calls super first and then the helper, which forwards to the controller.
 * onRetainNonConfigurationInstance returns the helper's map holding the controller, so after a
 * configuration change the helper's onCreate reuses that controller instead of building a new one.
 */
package com.valtarel.remote.ui.common.base;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.valtarel.remote.utils.Utils;

public class TemplateCustomBaseActivity extends ListActivity {

    // members
    private final String logTag = Utils.getTag(this);
    /**
     * The anonymous subclass supplies the factory, which the helper calls only when no retained
     * controller is found.
     */
    private final ActivityControllerHelper<TemplateController> activityControllerHelper = new ActivityControllerHelper<TemplateController>() {
            
        @Override
        protected TemplateController createController() {
            return new TemplateController();
        }
        
    };
    
    protected String getTag() {
        return logTag;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
         * All we care about is the controller activity helper
         */
		activityControllerHelper.onCreate(this);
		
        // These run after the helper has attached the controller to this activity.
        bindViews();
        bindActions();
    }
	
	@Override
    protected void onRestart() {
        super.onRestart();
        activityControllerHelper.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityControllerHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityControllerHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityControllerHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityControllerHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityControllerHelper.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	activityControllerHelper.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	activityControllerHelper.onPrepareOptionsMenu(menu);
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return activityControllerHelper.onOptionsItemSelected(item) ? false
                : super.onOptionsItemSelected(item);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // This map is what getLastNonConfigurationInstance returns in the next instance, where the
        // helper reads the controller back.
        return activityControllerHelper.createRetainNonConfigurationInstance();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The platform handles the key first and its result is returned as is; the helper only
        // passes a first back press on to the controller and cannot change the return value.
        boolean retval = super.onKeyDown(keyCode, event);
        activityControllerHelper.onKeyDown(keyCode, event);
        return retval;
    }
    
    private void bindViews() {
        // DO NOTHING
    }
    
    private void bindActions() {
        // DO NOTHING
    }
}

/*
 * Shows the settings list for the current service vehicle and routes row clicks, switch taps and
 * refresh clicks to SettingsController. The list adapter is rebuilt from the application's vehicle
 * data on every resume, on a cancelled sub-screen result while not logged out, and whenever the
 * controller asks. Results from screens started for result arrive in onActivityResult, which
 * passes successful ones that carry data to the controller and refreshes the top panel in every
 * case.
 */
package com.valtarel.remote.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;

public class SettingsActivity extends TemplateActivity{

	/**
	 * Set in bindViews; reloadList uses it, so bindViews must have run first.
	 */
	private ListView settingsListView = null;
	/**
	 * Replaced with a new instance on every reload.
	 */
	private SettingsListAdapter adapter = null;
	
	// -----------------------------------------------------------------------------------------
	// Methods of the Android Activity lifecycle
	// -----------------------------------------------------------------------------------------
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set before the base onCreate, because bindViews here looks up views in an existing
		// layout and does not inflate one.
		setContentView(R.layout.activity_settings_tab);
		
		super.onCreate(savedInstanceState);
		
		if (isFinishing()) {
			// place any logic that needs to be done only along finishing states
		}
    }
    
    @Override
	protected void onRestart() {
		super.onRestart();
	}
    
    @Override
    protected void onStart() {
        super.onStart();
        
    
    }


	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume makes changes made in a sub-screen show up on return.
		reloadList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override	
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// An OK result without data does nothing here beyond the top panel refresh below.
		if (resultCode == Activity.RESULT_OK && data != null) {
			((SettingsController)getController()).handleActivityResult(data);
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			AppStateEnum appState = ((MyBmwRemoteApp) getApplication()).getAppState();
			if (appState != AppStateEnum.LOGGED_OUT) {
				reloadList();
			}
		}
		
		// Runs for every result code, including those not handled above.
		refreshTopPanel();
	}
	  
    // -----------------------------------------------------------------------------------------
	// Controller methods (via TemplateActivity)
	// -----------------------------------------------------------------------------------------
    
	@Override
	protected SettingsController createController() {
		return new SettingsController();
	}

	@Override
	public SettingsController getController() {
		return (SettingsController) super.getController();
	}

	// -----------------------------------------------------------------------------------------
	// Methods of the Template-Pattern
	// -----------------------------------------------------------------------------------------

	@Override
	protected void bindViews() {		
		settingsListView = (ListView) findViewById(R.id.activity_settings_listview);
		
		UserVehicleSO currentVehicleSO = ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().getCurrentServiceVehicle(); 

		adapter = new SettingsListAdapter(this, currentVehicleSO);
		settingsListView.setAdapter(adapter);
		// Row clicks go to the controller, which picks the action from the row view's id.
		settingsListView.setOnItemClickListener(getController());
				
		adaptTopPanel();
	}
	
	@Override
	protected void bindActions() {
	}

	@Override
	protected void adaptTopPanel() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		if (topPanel != null) {
			topPanel.setTitle(R.string.SID_MYBMW_ANDROID_LS1_TAB_SETTINGS);
			topPanel.setIcon(R.drawable.btn_settings_menubar);
			topPanel.setSupportRemoteTaskForRefreshButton(true);
			topPanel.setOnClickListenerForRefreshButton(getController());
			this.adaptRefreshButtonVisibility();
			refreshTopPanel();
		}
	}
	
	@Override
	protected void adaptStatus() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		topPanel.setStatusVisibility(View.GONE);
	}

	/**
	 * Forwards only taps on the list-item switch; any other view passed here is ignored.
	 */
	public void actionSwitch(View switchView) {
		if (switchView.getId() == R.id.listview_item_switch){
			getController().actionSwitch(switchView);
		}
	}
	
	// rebuilds the list for the current service vehicle
	public void reloadList(){
		// A fresh adapter is built from the current service vehicle each time, so a vehicle change
		// or a saved setting appears without updating the old adapter.
		adapter = null;
		
		UserVehicleSO currentVehicleSO = ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().getCurrentServiceVehicle();
		adapter = new SettingsListAdapter(this, currentVehicleSO);

		settingsListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	

}

/*
 * Shows the home screen with command, settings and status buttons, whose layout and status label
 * depend on whether the current vehicle is electric. Clicks on each button and on its inner image
 * go to DashboardController, which picks and starts the next screen. On creation the launch intent
 * can name a screen to open straight away and a resume state to record in resumedFrom, both set
 * before the base onCreate. The activity registers with the application for vehicle changes so it
 * can rebuild its views, and unregisters on destroy.
 */
package com.valtarel.remote.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.ResumeStateEnum;
import com.valtarel.remote.application.VehicleChangeListener;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.map.MapInfoModeEnum;
import com.valtarel.remote.ui.common.views.DashboardButton;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.ErrorUtils;

public class DashboardActivity extends TemplateActivity implements
		VehicleChangeListener {

	// -----------------------------------------------------------------------------------------
	// Methods of the Android Activity lifecycle
	// -----------------------------------------------------------------------------------------
	
	@Override
	protected DashboardController createController() {
		return new DashboardController();
	}

	@Override
	public DashboardController getController() {
		// The cast holds because createController returns a DashboardController.
		return (DashboardController) super.getController();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    Log.i(getTag(),"DashboardActivity.onCreate: debug log");
	    ErrorUtils.logTasksDebugInfo(this);
		// register listener for vehicle changes
		((MyBmwRemoteApp) getApplication()).registerVehicleChangeListener(this);
		
		// check if a activity was defined for resume activity
		Intent intent = getIntent(); 
		// When INTENT_NEXT_ACTIVITY is present, the dashboard starts that activity at once on first creation,
		// without animation, and stays below it in the task.
		if (intent != null) {
			if (intent.hasExtra("INTENT_NEXT_ACTIVITY")) {
				// set resume 
				resumedFrom = ResumeStateEnum.ACTIVITY;
				
				// The extra is read as a Class; of the launch intent's other extras, only the map
				// mode is copied to the next screen.
				Intent nextIntent = new Intent(this, (Class<?>) intent.getSerializableExtra("INTENT_NEXT_ACTIVITY"));
				// check if interesting map info mode was given
				if (intent.hasExtra("INTENT_EXTRAS_MAP_MODE")) { 
					MapInfoModeEnum mapInfoMode = (MapInfoModeEnum)intent.getSerializableExtra("INTENT_EXTRAS_MAP_MODE");  
					nextIntent.putExtra("INTENT_EXTRAS_MAP_MODE", mapInfoMode);
				}
				nextIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Starts the screen only on a fresh creation, so a recreation from saved state
				// does not launch it a second time.
				if (savedInstanceState == null) {
					startActivity(nextIntent);
				}
			}
		}
		
		// check if resume was given over intent
		if (intent.hasExtra("INTENT_RESUME_STATE")) {
			// This runs after the forwarding block, so an explicit resume state wins: with both
			// extras present, resumedFrom ends as the INTENT_RESUME_STATE value, not ACTIVITY.
			resumedFrom = (ResumeStateEnum) intent.getSerializableExtra("INTENT_RESUME_STATE");
		}

		// resumedFrom is assigned before the base onCreate runs, so the base setup sees its final
		// value.
		super.onCreate(savedInstanceState);
		
		if (isFinishing()) {
			// place any logic that needs to be done only along finishing states
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        
		Intent intent = getIntent();
	    if (intent!=null){
	        // The launch intent keeps its extras, so every resume of a dashboard started with
	        // INTENT_NEXT_ACTIVITY marks resumedFrom as ACTIVITY again.
	        if (intent.hasExtra("INTENT_NEXT_ACTIVITY")){
	            // set resume 
	            resumedFrom = ResumeStateEnum.ACTIVITY;
	        }
	    }
	}

	/**
	 * The application is told of the destroy before the listener is removed, and the base
	 * onDestroy runs last.
	 */
	@Override
	protected void onDestroy() {
		// notify application about destroy
		((MyBmwRemoteApp) getApplication()).handleDashboardActivityDestroyed();
		// unregister listener for car changes
		((MyBmwRemoteApp) getApplication()).unregisterVehicleChangeListener(this);
		super.onDestroy();
	}

	@Override
    protected void onRestart() {
	    super.onRestart();
	    
        // Coming back to the dashboard after a logout closes it instead of showing it.
        if (((MyBmwRemoteApp)getApplication()).getAppState() == AppStateEnum.LOGGED_OUT) {
            finish();
        }
    }
	
	// -----------------------------------------------------------------------------------------
	// Methods of the Template-Pattern
	// -----------------------------------------------------------------------------------------

	@Override
	protected void bindViews() {
		// The layout is inflated here, so findViewById in bindActions and adaptTopPanel finds
		// views only after bindViews has run.
		setContentView(getContentLayoutId()); 
		
		adaptTopPanel();
	}

	@Override
	protected void bindActions() {
		// Command
		addControllerToButton(R.id.activity_dashboard_command_button, R.string.SID_MYBMW_ANDROID_TAB_COMMAND, R.drawable.dashboard_main_command);
        // Settings
		addControllerToButton(R.id.activity_dashboard_settings_button, R.string.SID_MYBMW_ANDROID_LS1_SETTINGS_TITLE, R.drawable.dashboard_main_settings);
        // Status
		if (((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().getCurrentVehicle().isElectric()) {
		    // electric vehicles use the status title
            addControllerToButton(R.id.activity_dashboard_status_button, R.string.SID_MYBMW_ANDROID_LS20_STATUS_TITLE, R.drawable.dashboard_main_status);
		} else {
            // Non-electric vehicles get a location label instead. In both cases the controller
            // decides the target screen when the button is clicked.
            addControllerToButton(R.id.activity_dashboard_status_button, R.string.SID_MYBMW_ANDROID_STATUS_CURRENT_CAR_LOCATION_LABEL_INTERRUPTED, R.drawable.dashboard_main_status);			
		}
	}

	@Override
	protected void adaptTopPanel() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		topPanel.setIcon(R.drawable.ic_menubar_mybmwlogo);
		topPanel.setTitle(R.string.SID_MYBMW_ANDROID_PINSETUP_TITLE);

		topPanel.setRefreshButtonVisibility(View.GONE);
	}

	// -----------------------------------------------------------------------------------------
	// Private helper methods
	// -----------------------------------------------------------------------------------------

	@Override
	protected void adaptStatus() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		topPanel.setStatusVisibility(View.GONE);
	}
	
	/**
	 * Wires both the button and its inner image to the controller and sets the label and icon. Ids
	 * missing from the inflated layout are skipped rather than failing.
	 */
	private void addControllerToButton(int buttonResourceId, int titleId, int imgButtonId) {
		DashboardButton button = (DashboardButton)findViewById(buttonResourceId);
		if (button != null){
			button.setOnClickListener(getController());
			button.setText(titleId);
			button.setImageResource(imgButtonId);
			button.setOnClickListenerForImageButton(getController());
		}
	}
	
	// layout depends on whether the current vehicle is electric
	private int getContentLayoutId() {
        return ((MyBmwRemoteApp) getApplication()).getVehicleDataFacade().getCurrentVehicle().isElectric() ? R.layout.activity_dashboard_electro
                : R.layout.activity_dashboard_conventional;
    }

   /**
    * setContentView replaces every view, so the top panel and the button listeners must be applied
    * again. The new layout follows the new vehicle's type.
    */
   @Override
    public void onVehicleChanged() {
        setContentView(getContentLayoutId());
        this.adaptTopPanel();
        this.bindActions();
    }

    @Override
    public void onVehiclePositionChanged() {
     // ignore
    }
}

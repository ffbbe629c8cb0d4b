/*
 * Base for activities with a top panel. After the parent onCreate, and only if the activity is not
 * finishing, subclasses bind views and actions, then the top panel is set up from the
 * application's current vehicle. The refresh button and status line are shown only when the
 * vehicle reports isElectric; the status is red when outdated and carries the location timestamp
 * or "---". Its controller is a TemplateController, which also handles the top panel's left and
 * refresh button clicks. The lifecycle overrides only call super.
 */
package com.valtarel.remote.ui.common.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.common.views.RefreshButton;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.DateUtils;

import java.util.Date;

/**
 * The basic Mybmw remote activity.
 * 
 * 
 */
public abstract class TemplateActivity extends
		AbstractActivity<TemplateController> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the activity is already finishing after super.onCreate, no views are bound and the
		// top panel is left untouched.
		if (!isFinishing()) {
			bindViews();
			bindActions();
			// These steps look up the top panel by id, so they come after bindViews.
			adaptRefreshButtonVisibility();
			adaptStatus();
			adaptTopPanel();
			adaptTopPanelActions();
			Log.d(getTag(), "use getTag() as standard log tag");
		}
	}

	protected abstract void bindViews();

	protected abstract void bindActions();

	protected abstract void adaptTopPanel();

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

	protected void adaptTopPanelActions() {
		// A layout without a top panel is allowed; no listeners are set then.
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		if (topPanel != null) {
			topPanel.setOnClickListenerForLeftButton(getController());
			topPanel.setOnClickListenerForRefreshButton(getController());
		}
	}

	protected void adaptRefreshButtonVisibility() {
		MyBmwRemoteApp application = (MyBmwRemoteApp) getApplication();
		// With no current vehicle the panel keeps its layout defaults.
		UserVehicleBE userVehicle = (UserVehicleBE) application.getVehicleDataFacade().getCurrentVehicle();
		if (userVehicle != null) {
			TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
			if (topPanel != null) {
				// INVISIBLE keeps the button's space in the panel, unlike the GONE used for the
				// status line.
				if (userVehicle.isElectric()) {
					topPanel.setRefreshButtonVisibility(View.VISIBLE);
				} else {
					topPanel.setRefreshButtonVisibility(View.INVISIBLE);
				}
			}

		}
	}

	protected void adaptStatus() {
		MyBmwRemoteApp application = (MyBmwRemoteApp) getApplication();
		UserVehicleBE userVehicle = (UserVehicleBE) application.getVehicleDataFacade().getCurrentVehicle();
		if (userVehicle != null) {
			TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
			if (topPanel != null) {
				if (userVehicle.isElectric()) {
					topPanel.setStatusVisibility(View.VISIBLE);
					if (userVehicle.isStatusOutdated()) {
						topPanel.setStatusTextColour(Color.RED);
					} else {
						topPanel.setStatusTextColour(Color.WHITE);
					}
					String statusText = (String) getResources().getText(R.string.SID_MYBMW_ANDROID_LS15_REFRESH_DATE);
					// Electric vehicles are cast to EUserVehicleBE to read the timestamp. Example:
					// the label, a space, the formatted date, a space and the formatted time;
					// without a timestamp, the label followed by " ---".
					if (((EUserVehicleBE)userVehicle).getLocationTimestamp() != null) {
						Date statusDate = ((EUserVehicleBE)userVehicle).getLocationTimestamp();
						statusText = statusText + " " + DateUtils.formatStatusDateToString(statusDate);
						statusText = statusText + " " + DateUtils.formatTimeToString(this, statusDate);
						Log.i(getTag(), "Status form: " + DateUtils.formatDateToString(statusDate));
					} else {
						statusText = statusText + " ---";
					}
					topPanel.setStatus(statusText);
				} else {
					// GONE removes the status line from the layout entirely for non-electric
					// vehicles.
					topPanel.setStatusVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Registers the currently active remote service to show progress via the top panel.
	 */
	protected void refreshTopPanel() {
		RefreshButton refreshBtn = getRefreshButton();
		// A missing or hidden button is skipped, so non-electric vehicles, whose button is
		// INVISIBLE, are never registered.
		if(refreshBtn != null && refreshBtn.getVisibility()==View.VISIBLE) {
			MyBmwRemoteApp application=(MyBmwRemoteApp) getApplication();
			// The button is registered as listener only while the SOC update service is running or
			// scheduled, so it can show that service's progress.
			if (application.getTaskManager().isRemoteServiceActiveOrScheduled("SERVICE_UPDATE_SOC")) {
				application.registerAndNotifyRemoteServiceActivityListener("SERVICE_UPDATE_SOC", refreshBtn);
			}
		}
	}



	protected RefreshButton getRefreshButton() {
		TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		// Returns null when the layout has no top panel, so callers must check.
		return topPanel == null ? null : topPanel.getRefreshButton();
	}
	
	@Override
	protected TemplateController createController() {
		return new TemplateController();
	}

}

/*
 * Turns dashboard clicks into navigation: onClick reduces the clicked view to one of the dashboard
 * button ids, and prepareIntentForViewWithId builds the Intent for that button, which the hosting
 * activity then starts. The status target is chosen at click time from the application's current
 * vehicle, so it differs between electric and other vehicles. The options menu and back key hooks
 * do nothing.
 */
package com.valtarel.remote.ui.dashboard;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.ui.command.CommandActivity;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.ui.common.base.TemplateController;
import com.valtarel.remote.ui.common.map.MapInfoModeEnum;
import com.valtarel.remote.ui.common.views.DashboardButton;
import com.valtarel.remote.ui.settings.SettingsActivity;
import com.valtarel.remote.ui.status.StatusActivity;
import com.valtarel.remote.utils.Precondition;

public class DashboardController extends TemplateController implements View.OnClickListener {

	// -----------------------------------------------------------------------------------------
	// Methods of the OnClickListener interface
	// -----------------------------------------------------------------------------------------
	
	@Override
	public void onClick(View v) {
		Intent nextIntent = null;
		switch (v.getId()) {
		case R.id.activity_dashboard_status_button:
		    nextIntent = prepareIntentForViewWithId(R.id.activity_dashboard_status_button);
			break;

		case R.id.activity_dashboard_command_button:
			nextIntent = prepareIntentForViewWithId(R.id.activity_dashboard_command_button);
			break;

		case R.id.activity_dashboard_settings_button:
		// The top panel's refresh button, when wired to this listener, opens settings just like
		// the settings button.
		case R.id.refresh_button:
			nextIntent = prepareIntentForViewWithId(R.id.activity_dashboard_settings_button);
			break;

		// The image inside a DashboardButton reports its own id, and the DashboardButton two
		// parent levels up supplies the id that selects the target. For example, tapping the
		// status button's image resolves to activity_dashboard_status_button.
		case R.id.dashboard_btn_image:
			if ((v.getParent() != null) && (v.getParent().getParent() != null)){
			    Precondition.check(v.getParent().getParent() instanceof DashboardButton, "Expected type is DashboardButton not "+v.getParent().getParent().getClass().getName()+".");
				nextIntent = prepareIntentForViewWithId(((DashboardButton)v.getParent().getParent()).getId());
			}
			break;

		default:
			break;
		}
		
		// Unknown ids, and images without two parent levels, leave nextIntent null, so nothing
		// starts.
		if (nextIntent != null) {
			getActivity().startActivity(nextIntent);
		}
	}

	// -----------------------------------------------------------------------------------------
	// Methods of the TemplateController
	// -----------------------------------------------------------------------------------------
	
    @Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public void onBackKeyDown() {
	}
	
	private Intent prepareIntentForViewWithId(Integer viewId) {
		Intent nextIntent = null;
		switch (viewId) {
		case R.id.activity_dashboard_status_button:
		    UserVehicleBE selectedVehicle = getApplication().getVehicleDataFacade().getCurrentVehicle();
		    // Electric vehicles open the status screen. Others open the map in car-position mode,
		    // starting at the vehicle's latitude and longitude.
		    if (selectedVehicle.isElectric()){
		        // electric vehicles use StatusActivity
		        nextIntent = new Intent(getActivity(), StatusActivity.class);
		    } else {
                nextIntent = new Intent(getActivity(), MapInfoActivity.class);
                nextIntent.putExtra("INTENT_EXTRAS_MAP_MODE", MapInfoModeEnum.CAR_POSITION);
                nextIntent.putExtra("INTENT_EXTRAS_MAP_INITIAL_START_LOCATION_LAT__DOUBLE", selectedVehicle.getLocationLatitude());
                nextIntent.putExtra("INTENT_EXTRAS_MAP_INITIAL_START_LOCATION_LON__DOUBLE", selectedVehicle.getLocationLongitude());
		    }
			break;

		case R.id.activity_dashboard_command_button:
			nextIntent = new Intent(getActivity(), CommandActivity.class);
			break;

		case R.id.activity_dashboard_settings_button:
			nextIntent = new Intent(getActivity(), SettingsActivity.class);
			break;

		default:
			break;
		}
		
		// Returns null for any id other than the three dashboard buttons.
		return nextIntent;
	}

}

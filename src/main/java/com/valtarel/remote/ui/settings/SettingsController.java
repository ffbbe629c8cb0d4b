/*
 * Drives the settings screen: row clicks pick a sub-screen, toggle switches change stored user
 * settings, and results returned to SettingsActivity are applied here. Most sub-screens are
 * started for result with request code 0, so their return passes through
 * SettingsActivity.onActivityResult and, on success with data, handleActivityResult. User settings
 * change through the application's user data facade and are saved at once; the push switch also
 * starts a server task. The controller registers for vehicle changes when created and reloads the
 * activity's list when one occurs.
 */
package com.valtarel.remote.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ToggleButton;

import com.torvatec.b2v.cdalib.common.PushUsage;
import com.valtarel.remote.R;
import com.valtarel.remote.application.VehicleChangeListener;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.internal.UserVehicleSO;
import com.valtarel.remote.serveraccess.cdp.SetPushNotificationTask;
import com.valtarel.remote.ui.common.base.TemplateController;
import com.valtarel.remote.ui.settings.events.EventListActivity;
import com.valtarel.remote.ui.settings.locationpicker.LocationPickerMapActivity;
import com.valtarel.remote.ui.setup.bmwservice.BMWServiceActivity;
import com.valtarel.remote.ui.setup.pin.PinActionEnum;
import com.valtarel.remote.ui.setup.pin.PinActivity;
import com.valtarel.remote.ui.setup.tos.GoogleTOSActivity;
import com.valtarel.remote.ui.setup.vehicledetails.VehicleDetailsActivity;
import com.valtarel.remote.ui.setup.vehiclelist.VehicleListActivity;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingsController extends TemplateController
implements 
    VehicleChangeListener, 
    DialogInterface.OnClickListener,
    AdapterView.OnItemClickListener,
    View.OnClickListener {

	@Override
	public void onCreate() {
		// Registering here is what lets onVehicleChanged rebuild the list later.
		super.onCreate();
		
		// register listener for car changes
		getApplication().registerVehicleChangeListener(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();	
	}
	
    @Override
    public void onStart() {
        super.onStart();
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button resets. The reset dialog passes null as its negative listener,
        // so cancel just dismisses.
        if (which == DialogInterface.BUTTON_POSITIVE){
            handleApplicationReset();
        }
    }

	
	// -----------------------------------------------------------------------------------------
	// Methods of the OnItemClickListener interface
	// -----------------------------------------------------------------------------------------
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		// The cases compare the row view's id with string resource ids, so each row must carry the
		// id of its label string. A row with any other id does nothing.
		switch (view.getId()) {
		
		case R.string.SID_MYBMW_ANDROID_SETTINGS_CAR_POOL_ID:
			// Handle change vehicle
			handleChangeVehicle();
			break;

		case R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_CHANGE_PIN_ID:
			// Handle Change PIN 
			handleChangePin();
			break;

		case R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_CHANGE_USER_ID:
			// Handle Reset application
			showResetApplicationInfoDialog();
			break;

		case R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_COMMUNICATION_HISTORY_ID:
			// Handle Communication History
			handleHistory();
			break;

		case R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_HOME_ID:
			// Handle Set POI Home
			handleSetLocation(R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_HOME_ID);
			break;

		case R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_LEGAL_ID:
			// Handle Legal -> TOS
			Intent intent = new Intent(getActivity(), GoogleTOSActivity.class);
			// Started for result, so its return passes through SettingsActivity.onActivityResult.
			getActivity().startActivityForResult(intent, 0);
			break;

		case R.string.SID_MYBMW_ANDROID_SETTINGS_MY_CAR_ID:
			// Handle View Vehicle Details
			handleViewVehicleDetails();
			break;

		case R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_WORK_ID:
			// Handle Set POI Work
			handleSetLocation(R.string.SID_MYBMW_ANDROID_SETTINGS_MY_POIS_WORK_ID);
			break;

		case R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_BMW_SERVICE_ID:
			// Handle BMW Service
			handleBMWService();
			break;
		}
	}

	public void actionSwitch(View switchView) {
		 // Switches without a tag are ignored. The tag string, compared case-insensitively,
		 // chooses the setting, and an unknown tag is reported through Precondition.fail.
		 if (switchView.getTag() != null){
			 String dataTag = (String)switchView.getTag();
			 // Every tagged switch is cast to ToggleButton, and its checked state after the tap is
			 // the new value.
			 boolean isChecked = ((ToggleButton)switchView).isChecked();
			 if (dataTag.equalsIgnoreCase("SWITCH_AUTO_LOGIN")) {
				 handleOnOffAutoLogin(isChecked);
			 } 
			 else if (dataTag.equalsIgnoreCase("SWITCH_PIN_REQUEST")) {
			     handleOnOffPin(isChecked);
			 }
			 else if (dataTag.equalsIgnoreCase("SWITCH_PIN_USAGE")) {
			     handleOnOffPushage(isChecked);
			 }
			 else {
			    Precondition.fail(Utils.getTag(this) + " : ID " + dataTag + " wasn't considered!");
			 }
		 }
	}
		
	public void handleActivityResult(Intent data) {
		// The extras are checked in this order and only the first match acts: a VIN change wins
		// over auto-login, which wins over reset.
		if (data.hasExtra("INTENT_EXTRAS_VEHICLE_VIN__STRING")) {
			String vin = data.getStringExtra("INTENT_EXTRAS_VEHICLE_VIN__STRING");
			// changeVehicle signals failure with false, which shows the error dialog instead of
			// switching vehicles.
			if (!getApplication().changeVehicle(vin)) {
				showDataErrorInfoDialog();
			}
		}
		else if (data.hasExtra("INTENT_SAVE_AUTO_LOGIN")) {
			// A returned auto-login request turns the setting on and saves it at once.
			getApplication().getUserDataFacade().getUserSettings().setAutoLogin(true);
			getApplication().getUserDataFacade().saveUserSettings();
		}
		// check if action RESET APPLICATION was demanded
		 else if (data.hasExtra("INTENT_RESET_APPLICATION")) {
			// The settings screen is finished first, then the reset runs and the start screen is
			// shown.
			getActivity().finish();
			handleApplicationReset();
		}
	}
	
	// -----------------------------------------------------------------------------------------
	// Methods of the VehicleChangeListener interface
	// -----------------------------------------------------------------------------------------
	
	@Override
	public void onVehicleChanged() {
        // Skipped when no activity is attached.
        if (getActivity() != null){
          ((SettingsActivity)getActivity()).reloadList();  
        }
	}

	@Override
	public void onVehiclePositionChanged() {
	    // ignore
	}

	
	// -----------------------------------------------------------------------------------------
	// Private helper methods
	// -----------------------------------------------------------------------------------------
	
	private void handleChangeVehicle() {
		Intent intent = new Intent(getActivity(), VehicleListActivity.class);
		List<UserVehicleBE> userVehiclesList = getApplication().getVehicleDataFacade().findAllVehicles();
		ArrayList<UserVehicleBE> vehiclesArray = (ArrayList<UserVehicleBE>) Utils.toArrayList(userVehiclesList);
		intent.putExtra("INTENT_EXTRAS_VEHICLES", vehiclesArray);
		// The current VIN goes along with the vehicle list. A chosen vehicle returned under the
		// same VIN key is switched to in handleActivityResult.
		intent.putExtra("INTENT_EXTRAS_VEHICLE_VIN__STRING", getApplication().getVehicleDataFacade().getCurrentVehicle().getVin());
		getActivity().startActivityForResult(intent, 0);
	}

	private void handleSetLocation(int locationType) {
		Intent intent = new Intent(getActivity(), LocationPickerMapActivity.class);
		// The row's own string id is sent as the type, which tells the picker whether home or work
		// is being set.
		intent.putExtra("INTENT_EXTRAS_TYPE", locationType);
		getActivity().startActivityForResult(intent, 0);
	}

	private void handleApplicationReset() {
		// The reset runs first, then the start screen is shown from the current activity.
		getApplication().performApplicationReset();
		getApplication().showStartActivity(getActivity());
	}

	private void handleChangePin() {
        // With no active PIN, the change-PIN row does nothing.
        if (getApplication().getUserDataFacade().getUserSettings().isPinActive()){
            startPinActivity(PinActionEnum.SET_NEW_PIN_WITH_OLD_PIN, true);
        }
	}

	private void handleBMWService() {
		Intent intent = new Intent(getActivity(), BMWServiceActivity.class);
		getActivity().startActivityForResult(intent, 0);
	}

	private void handleHistory() {
		Intent intent = new Intent(getActivity(), EventListActivity.class);
		getActivity().startActivityForResult(intent, 0);
	}
	
	private void handleViewVehicleDetails() {
		Intent intent = new Intent(getActivity(), VehicleDetailsActivity.class);
		UserVehicleSO userVehicle = getApplication().getVehicleDataFacade().getCurrentServiceVehicle();
		// The details are read from the service vehicle's transfer object and passed as separate
		// string extras.
		String type = userVehicle.getUserVehicleTO().getModel();
		String color = userVehicle.getUserVehicleTO().getColour();
		String vin = userVehicle.getUserVehicleTO().getVin();
		String plate = userVehicle.getUserVehicleTO().getPlate();
		Bundle extras = new Bundle();
		extras.putString("INTENT_EXTRAS_TYPE", type);
		extras.putString("INTENT_EXTRAS_COLOR", color);
		extras.putString("INTENT_EXTRAS_VIN", vin);
		extras.putString("INTENT_EXTRAS_PLATE", plate);

		intent.putExtras(extras);
		// A plain start, not for result, so returning from it does not pass through
		// handleActivityResult.
		getActivity().startActivity(intent);
	}

    private void handleOnOffPin(boolean isChecked) {
        if (isChecked) {
            // Switching on starts the setup of a new PIN, and switching off starts the disable
            // flow. Both are started for result, so a cancel leads to a list rebuild in
            // SettingsActivity.
            startPinActivity(PinActionEnum.SET_NEW_PIN_IN_SETUP, true);
        } else {
            startPinActivity(PinActionEnum.DISABLE_PIN, true);
        }
    }
	
	/**
	 * Both branches store the value, save it, and rebuild the list, so the displayed switch is
	 * rebuilt after the save.
	 */
	private void handleOnOffAutoLogin(boolean isChecked) {
		// set entry
		if (isChecked) {
			getApplication().getUserDataFacade().getUserSettings().setAutoLogin(isChecked);
			// store entry
			getApplication().getUserDataFacade().saveUserSettings();
			// reload list
			((SettingsActivity)getActivity()).reloadList();
		}
		else {
			getApplication().getUserDataFacade().getUserSettings().setAutoLogin(isChecked);
			// store entry
			getApplication().getUserDataFacade().saveUserSettings();
			// reload list
			((SettingsActivity)getActivity()).reloadList();
		}
	}
	
    private void handleOnOffPushage(boolean isChecked) {
        PushUsage newPushUsage;
        if (isChecked){
            newPushUsage = PushUsage.RS_CDP_PUSH_USAGE_ON;
        } else {
            // Switching off does not stop push entirely; it selects the refresh-only usage.
            newPushUsage = PushUsage.RS_CDP_PUSH_USAGE_ONLY_REFRESH;
        }
        // Save in Settings
        getApplication().getUserDataFacade().getUserSettings().setPushUsage(newPushUsage);
        // The value is saved locally first, and the server task then receives the same value.
        getApplication().getUserDataFacade().saveUserSettings();
        // Sync with server
        SetPushNotificationTask updateTask = new SetPushNotificationTask(getApplication(), newPushUsage);
        updateTask.execute();
    }
	
	/**
	 * Starts the {@link PinActivity} with the given pin action as extra of the Intent.
	 * 
	 * @param remoteSetupPinAction
	 * @param waitForResult
	 */
	private void startPinActivity(PinActionEnum remoteSetupPinAction, boolean waitForResult) {
			// All PIN flows use request code 0, like the other sub-screens, so a returned result
			// is told apart only by its extras.
			Intent intent = new Intent(getActivity(), PinActivity.class);
			intent.putExtra("INTENT_EXTRAS_REMOTE_SETUP_PIN_ACTION", remoteSetupPinAction );
			if (waitForResult){
			    getActivity().startActivityForResult(intent, 0);
			} else {
			    getActivity().startActivity(intent);
			}
	}
	
	public void showResetApplicationInfoDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.SID_MYBMW_ANDROID_LS1_CHANGE_USER_INFO_TITLE);
		builder.setMessage(R.string.SID_MYBMW_ANDROID_LS1_CHANGE_USER_INFO_MESSAGE);
		// This controller is the positive listener, so OK reaches onClick and resets the
		// application.
		builder.setPositiveButton(R.string.SID_MYBMW_ANDROID_LS1_BTN_OK, this);
		builder.setNegativeButton(R.string.SID_MYBMW_ANDROID_LS1_BTN_CANCEL, null);
		builder.show();
	}
	
	
	public void showDataErrorInfoDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.SID_MYBMW_ANDROID_LS1_CHANGE_USER_INFO_TITLE);
		builder.setMessage(R.string.SID_MYBMW_ANDROID_LS2_ERROR_VEHICLE_SAVED_DATA);
		builder.setPositiveButton(R.string.SID_MYBMW_ANDROID_LS1_BTN_OK, this);
		builder.show();
	}
}

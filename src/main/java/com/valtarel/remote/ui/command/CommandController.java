/*
 * Drives the command screen: it turns list-row and refresh-button clicks into launches of the
 * remote-action, preconditioning and map activities, and reloads the list of the hosting
 * CommandActivity when the vehicle or its data changes. onCreate fetches the application's car
 * data manager into a static field and registers this controller for vehicle and vehicle-data
 * changes, and onDestroy unregisters both, so those callbacks are tied to that span. Every
 * activity it launches is started for a result with request code 0 through the host activity, and
 * handleActivityResult reacts only to the climate service. A flag shared by actionShowCarLocation
 * and onResume allows one map launch per resume.
 */
package com.valtarel.remote.ui.command;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.VehicleChangeListener;
import com.valtarel.remote.application.VehicleDataChangeListener;
import com.valtarel.remote.serveraccess.google.ReverseGeocoderTask;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceManager;
import com.valtarel.remote.ui.command.doorlock.RemoteDoorLockUnlockActivity;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.ui.command.precondition.PreconditionActivity;
import com.valtarel.remote.ui.command.signal.RemoteSignalActivity;
import com.valtarel.remote.ui.command.signal.SignalActivityTypeEnum;
import com.valtarel.remote.ui.common.base.TemplateController;
import com.valtarel.remote.ui.common.list.ListViewUtils;
import com.valtarel.remote.ui.common.map.MapInfoModeEnum;
import com.valtarel.remote.utils.DateUtils;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.UIUtils;

public class CommandController extends TemplateController implements VehicleChangeListener, VehicleDataChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static, so every instance shares it; it is set in onCreate, so handleRefresh and
	 * calculatePreconditionTimerAndConvertItIntoString depend on onCreate having run first.
	 */
	private static RemoteServiceManager manager;
	
	// ----------------------------------------------------------------------------------------
	// android activity lifecycle methods

	@Override
	public void onCreate() {
		super.onCreate();
		
		// init variables
		manager = getApplication().getCarDataManager();
		
		// listen to vehicle change
		getApplication().registerVehicleChangeListener(this);
		getApplication().registerVehicleDataChangeListener(this);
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
		
		// Clears the map-launch guard each time the screen comes back to the front, so
		// actionShowCarLocation can open the map again after the user returns from it.
		showCarLocationInProgress = false;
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
		// Undoes both registrations made in onCreate, which ends the onVehicleChanged and
		// onVehicleDataChanged callbacks that reload the list through the activity.
		getApplication().unregisterVehicleChangeListener(this);
		getApplication().unregisterVehicleDataChangeListener(this);
		super.onDestroy();
	}

	// ----------------------------------------------------------------------------------------
	// view on click listener

	@Override
	public void onClick(View v) {
		// The base class sees every click first; only the refresh button is handled here, and any
		// other id falls through with no further action.
		super.onClick(v);

		switch (v.getId()) {
			case R.id.refresh_button:
				handleRefresh(v);
				break;
		}

	}

	// ----------------------------------------------------------------------------------------
	// adapter view on item click listener - ListView

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// while a remote service is pending only the local search may be opened
		if(getApplication().getTaskManager().isRemoteServiceActiveOrScheduled() && v.getId() != R.string.SID_MYBMW_ANDROID_COMMAND_GOOGLE_LOCAL_SEARCH_ID) {
			// The message is loaded from the application's string resources and shown over the
			// current activity; nothing is launched in this branch.
			String exceptionMsg = getApplication().getString(R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_TEXT_SERVICE_PENDING);
			UIUtils.showErrorDialog(getActivity(), exceptionMsg);
		} else {
			// The cases are the R.string ids that CommandListAdapter assigns to its rows; the
			// three door ids share one handler, which tells them apart by the same id.
			switch (v.getId()) {
				case R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_BLOW_HORN_ID:
					handleBlowHornRemoteTask(v);
					break;
					
				case R.string.SID_MYBMW_ANDROID_STATUS_CURRENT_CAR_LOCATION_ID:
					handleCurrentCarPosition();
					break;
					
				case R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK_ID:
				case R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_UNLOCK_ID:
				case R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK_UNLOCK_ID:
					handleDoorLockUnlockRemoteTask(v);
					break;
					
				case R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_LIGHT_FLASH_ID:
					handleLightFlashRemoteTask(v);
					break;
					
				case R.string.SID_MYBMW_ANDROID_COMMAND_GOOGLE_LOCAL_SEARCH_ID:
					handleGoogleLocalSearch();
					break;
					
				case R.string.SID_MYBMW_ANDROID_COMMAND_PRECONDITION_ID:
					handlePreconditionRemoteTask(v);
					break;
					
				default:
					break;
			}					
		}
	}
	
	/**
	 * Called with the SERVICE_ID of a finished activity; nothing happens when the controller has
	 * no activity, the id is not SERVICE_CLIMATE, or the app state is LOGGED_OUT. serviceId must
	 * not be null, because equals is called on it.
	 */
	public void handleActivityResult(String serviceId) {
		if (getActivity() != null) {
			if (serviceId.equals("SERVICE_CLIMATE")) {
				AppStateEnum appState = getApplication().getAppState();
				if (appState != AppStateEnum.LOGGED_OUT) {
					((CommandActivity) getActivity()).reloadList();
				}
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------
	// ListView item actions
	/**
	 * Refresh action
	 */
	private void handleRefresh(View item) {
		// Asks the manager for the minutes until the precondition timer, lets ListViewUtils turn
		// them into subtitle text, and has the host activity put that text into the precondition
		// row.
		Integer numberOfMinutes = manager.calculatePreconditionTimerInMinutes();
		String preconditionTimer = ListViewUtils.createSubtitleForPreconditionListViewItem(numberOfMinutes, getActivity());

		((CommandActivity) getActivity()).adaptListViewItemForPrecondition(preconditionTimer);
	}

	/**
	 * Local search action
	 */
	protected void handleGoogleLocalSearch() {
		// Both map actions go through actionShowCarLocation, and they differ only in the map mode
		// handed on to MapInfoActivity.
		actionShowCarLocation(MapInfoModeEnum.GOOGLE_LOCAL_SEARCH);
	}

	/**
	 * status action
	 */
	protected void handleCurrentCarPosition() {
		actionShowCarLocation(MapInfoModeEnum.CAR_POSITION);
	}
	
	/**
	 * A null from the manager means no timer is set and yields the no-timer text; otherwise the
	 * result is the starting-in text, a space and DateUtils' rendering of the minutes, so 90
	 * minutes gives that prefix, a space and formatTimeFromNumberOfMinutes(90).
	 */
	public String calculatePreconditionTimerAndConvertItIntoString() {
		String preconditionTimer = null;
		Integer numberOfMinutes = manager.calculatePreconditionTimerInMinutes();
		
		if (numberOfMinutes == null) {
    		preconditionTimer = getActivity().getString(R.string.SID_MYBMW_ANDROID_LS20_COMMAND_PRECONDITION_NO_TIMER_SET_TITLE);
    	} else {
    		String tmp = getActivity().getString(R.string.SID_MYBMW_ANDROID_COMMAND_PRECOND_STARTING_IN);
    		preconditionTimer = tmp +  " " + DateUtils.formatTimeFromNumberOfMinutes(numberOfMinutes);
    	}

		return preconditionTimer;
	}

	/**
	 * Remote control: blow horn
	 */
	protected void handleBlowHornRemoteTask(View item) {
		// handle remote blow horn task
		Intent remoteSignalActivity = new Intent(getActivity(), RemoteSignalActivity.class);
		// RemoteSignalActivity serves both horn and light flash; the serializable enum under
		// INTENT_EXTRAS_REMOTE_SIGNAL_TYPE is the only difference from handleLightFlashRemoteTask.
		Bundle intentExtras = new Bundle();
		intentExtras.putSerializable("INTENT_EXTRAS_REMOTE_SIGNAL_TYPE", SignalActivityTypeEnum.BLOW_HORN);
		remoteSignalActivity.putExtras(intentExtras);
		getActivity().startActivityForResult(remoteSignalActivity, 0);
	}

	/**
	 * Remote control: light flash
	 */
	protected void handleLightFlashRemoteTask(View item) {
		// handle remote light flash task
		Intent remoteSignalActivity = new Intent(getActivity(), RemoteSignalActivity.class);
		Bundle intentExtras = new Bundle();
		// Same launch as the horn action, with LIGHT_FLASH as the signal type.
		intentExtras.putSerializable("INTENT_EXTRAS_REMOTE_SIGNAL_TYPE", SignalActivityTypeEnum.LIGHT_FLASH);
		remoteSignalActivity.putExtras(intentExtras);
		getActivity().startActivityForResult(remoteSignalActivity, 0);
	}

	/**
	 * Remote control: door lock-unlock 
	 * Only one lock/unlock service should be called at a time
	 */
	protected void handleDoorLockUnlockRemoteTask(View item) {
		// handle door lock-unlock task
		Intent remoteService = new Intent(getActivity(), RemoteDoorLockUnlockActivity.class);
		// Turns the row id into the SERVICE_ID extra; the adapter shows the combined row only when
		// the vehicle supports both lock and unlock, and otherwise shows the single one it
		// supports.
		if (item.getId() == R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK_UNLOCK_ID) {
			remoteService.putExtra("SERVICE_ID", "SERVICE_DOOR_LOCK_UNLOCK");				
		} else if (item.getId() == R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_UNLOCK_ID) {
			remoteService.putExtra("SERVICE_ID", "SERVICE_DOOR_UNLOCK");
		} else if (item.getId() == R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK_ID) {
			remoteService.putExtra("SERVICE_ID", "SERVICE_DOOR_LOCK");
		} else {
			// Any other id is reported through Precondition.fail, with the controller's tag in the
			// message.
			Precondition.fail(getTag() + " - unkonown remote service id.");
		}
		getActivity().startActivityForResult(remoteService, 0);
	}

	// ----------------------------------------------------------------------------------------
	// actions and processors
	
	/**
	 * Way to make sure that startActivity has been triggered only once
	 */
	private Boolean showCarLocationInProgress;

	private void actionShowCarLocation(MapInfoModeEnum mapMode) {
		// make sure that it is executed only once
		synchronized (showCarLocationInProgress) {
			// True means a map launch has already happened since the last onResume, so repeated
			// taps do nothing until the screen is resumed again.
			if (showCarLocationInProgress != null && showCarLocationInProgress) {
				Log.d(getTag(), "showing car location on map - skipped; already triggered");
				return;
			} else {
				showCarLocationInProgress = true;
			}
		}
		
		Log.d(getTag(), "showing car location on map");

		CommandActivity activity = (CommandActivity) getActivity();
		
		if (activity == null) {
			Log.w(getTag(), "ACTIVITY is null!");
			return;
		}

		Intent mapInfoActivity = new Intent(getActivity(), MapInfoActivity.class);
		// The chosen map mode is the only extra passed to MapInfoActivity.
		mapInfoActivity.putExtra("INTENT_EXTRAS_MAP_MODE", mapMode);
		getActivity().startActivityForResult(mapInfoActivity, 0);
	}
	private ReverseGeocoderTask resolveCarAddressLoaderTask;
	
	/**
	 * Preconditioning
	 */
	protected void handlePreconditionRemoteTask(View item) {
		// handle preconditioning task
		Intent remoteService = new Intent(getActivity(), PreconditionActivity.class);
		// SERVICE_CLIMATE is the id that handleActivityResult reloads the list for.
		remoteService.putExtra("SERVICE_ID", "SERVICE_CLIMATE");
		getActivity().startActivityForResult(remoteService, 0);
	}

	// ----------------------------------------------------------------------------------------
	// listeners

	@Override
	public void onVehicleChanged() {
		// Both data callbacks rebuild the list through the host activity and are skipped while the
		// controller has no activity; a position change leaves the list as it is.
		if (getActivity() != null) ((CommandActivity)getActivity()).reloadList();
	}

	@Override
	public void onVehiclePositionChanged() {
	}

	@Override
	public void onVehicleDataChanged() {
		if (getActivity() != null) ((CommandActivity)getActivity()).reloadList();
	}

}

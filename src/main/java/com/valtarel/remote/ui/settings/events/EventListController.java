/*
 * Loads the execution history from the user data facade, keeps every entry that is not a
 * remote-service entry and keeps remote-service entries only when their type is in the displayed
 * set. The filtered list is pushed to the activity and kept here, so the adapter and this
 * controller share one list object. The controller registers itself as a listener under seven
 * service keys on create and unregisters on destroy. Each finished service and each resume reloads
 * the list. The refresh button opens a confirmation dialog whose positive answer deletes the whole
 * history and reloads.
 */
package com.valtarel.remote.ui.settings.events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.data.entities.BasicExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceActivityListener;
import com.valtarel.remote.ui.common.base.AbstractListController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventListController extends AbstractListController implements RemoteServiceActivityListener, DialogInterface.OnClickListener {

	/** Remote-Service-Typen, die in der Historie angezeigt werden */
	private static final List<RemoteServiceTypeEnum> DISPLAYED_REMOTE_SERVICE_TYPES = Arrays.asList(
		RemoteServiceTypeEnum.BLOW_HORN,
		RemoteServiceTypeEnum.CLIMATE,
		RemoteServiceTypeEnum.CLIMATE_NOW,
		RemoteServiceTypeEnum.DOOR_LOCK,
		RemoteServiceTypeEnum.DOOR_UNLOCK,
		RemoteServiceTypeEnum.FLASH_LIGHT,
		RemoteServiceTypeEnum.VEHICLE_FINDER
	);

	/** Daten */
	private List<BasicExecutionInfoBE> executionInfos=null;
	
	// ------------------------------------------------------------------------
	// Activity-Lifecycle

	@Override
	public void onCreate() {
		super.onCreate();

		// The same listener is registered under seven service keys, while onDestroy removes it
		// with a single call.
		getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_HORN_BLOW", this);
		getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CLIMATE", this);
		getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_PRECON_START_NOW", this);
		getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_DOOR_UNLOCK", this);
		getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_DOOR_LOCK", this);
		getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_FLASH_LIGHT", this);
		getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_CAR_POSITION", this);
		
	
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
		// Reloading on every resume picks up entries added or deleted while the screen was hidden.
		updateData();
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
		getApplication().unregisterRemoteServiceActivityListener(this);
	}
	
	// ------------------------------------------------------------------------
	// Events

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// Only the refresh button's id is handled here; all other ids are ignored.
		switch (view.getId()) {
		case R.id.refresh_button:
			// The confirmation opens only when at least one entry is loaded; a null or empty list
			// makes the button do nothing.
			if(executionInfos != null && executionInfos.size()>0){
				AlertDialog.Builder deleteHistoryDialog = new AlertDialog.Builder(getActivity());
				deleteHistoryDialog.setTitle(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_DELETE);
				deleteHistoryDialog.setMessage(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_DELETE_MESSAGE);
				// Both dialog buttons report to this controller's onClick(DialogInterface, int),
				// which tells them apart by the which value.
				deleteHistoryDialog.setPositiveButton(R.string.SID_MYBMW_ANDROID_LS1_BTN_OK,  this);
				deleteHistoryDialog.setNegativeButton(R.string.SID_MYBMW_ANDROID_LS1_BTN_CANCEL, this);
				deleteHistoryDialog.show();
			}
			break;

		default:
			break;
		}
	}
	
	
	// ------------------------------------------------------------------------
	// Methoden fuer Darstellung ExecutionInfos
	
	/**
	 * Datenobjekte zur Liste der Remote Services setzen
	 * @param executionInfos	Datenobjekte zur Liste der Remote Services
	 */
	public void setData(List<BasicExecutionInfoBE> executionInfos) {
		this.executionInfos = executionInfos;
	}

	private void updateData() {
		List<BasicExecutionInfoBE> data = getApplication().getUserDataFacade().findAllExecutionInfo();

		List<BasicExecutionInfoBE> filteredData = new ArrayList<BasicExecutionInfoBE>();
	
		// Example: entries [DOOR_LOCK remote service, remote service of a type not listed,
		// non-remote entry] keep the first and third, in their original order.
		for (BasicExecutionInfoBE event : data) {
			if (event instanceof RemoteServiceExecutionInfoBE) {
				if (DISPLAYED_REMOTE_SERVICE_TYPES.contains(((RemoteServiceExecutionInfoBE) event).getType())) {
					filteredData.add(event);
				}
			} else {
				filteredData.add(event);
			}
		}
		
		((EventListActivity) getActivity()).setData(filteredData);
		
		// Stores the same list object the activity was given, so the emptiness check in onClick
		// reflects what is shown.
		setData(filteredData);
	}
	
	// ------------------------------------------------------------------------
	// Implementierung von DialogInterface.OnClickListener
			
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button deletes; the cancel button just closes the dialog.
		if(which==DialogInterface.BUTTON_POSITIVE){
			getApplication().getUserDataFacade().deleteEventHistory();
			// Reloading right after deletion makes the list show the empty result and keeps
			// executionInfos in step.
			updateData();
		}
		dialog.dismiss();
	}

	// ------------------------------------------------------------------------
	// Implementierung von RemoteServiceActivityListener
	
	@Override
	public void onServiceStarted() {
	}

	@Override
	public void onServiceFinished() {
		// Each finished service reloads the history, so its new entry and status appear while the
		// screen stays open.
		updateData();
	}

	
}

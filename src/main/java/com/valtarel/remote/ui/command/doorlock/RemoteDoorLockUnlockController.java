/*
 * Controller for the door lock screen: it subscribes to remote-service activity for the services
 * the screen offers, forwards slider commands to the car data manager, and refreshes the screen's
 * status when a service run finishes.
 */
package com.valtarel.remote.ui.command.doorlock;

import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceActivityListener;
import com.valtarel.remote.ui.common.base.TemplateController;

public class RemoteDoorLockUnlockController extends TemplateController implements RemoteServiceActivityListener {

	public RemoteDoorLockUnlockController() {
		// nothing
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The two-way service listens to both lock and unlock, a one-way service only to its own;
		// the activity's service id must be set before this runs.
		if (getActivity().getServiceId().equalsIgnoreCase("SERVICE_DOOR_LOCK_UNLOCK")) {
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_DOOR_LOCK", this);
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_DOOR_UNLOCK", this);
		} else if (getActivity().getServiceId().equalsIgnoreCase("SERVICE_DOOR_LOCK")){
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_DOOR_LOCK", this);
			
		} else if (getActivity().getServiceId().equalsIgnoreCase("SERVICE_DOOR_UNLOCK")){
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_DOOR_UNLOCK", this);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Removes this listener, undoing the registrations made in onCreate.
		getApplication().unregisterRemoteServiceActivityListener(this);
		super.onDestroy();
	}

	public void handleRemoteDoorLock() {
		getApplication().getCarDataManager().startDoorLockRemoteTask(getActivity());
	}

	public void handleRemoteDoorUnlock() {
		getApplication().getCarDataManager().startDoorUnlockRemoteTask(getActivity());
	}

	@Override
	public RemoteDoorLockUnlockActivity getActivity() {
		return (RemoteDoorLockUnlockActivity) super.getActivity();
	}

	@Override
	public void onServiceStarted() {
		// Nothing...
		
	}

	@Override
	public void onServiceFinished() {
		// The null check covers a finish callback arriving when no activity is attached.
		if (getActivity() != null)
			getActivity().statusAdaptation();
	}

}

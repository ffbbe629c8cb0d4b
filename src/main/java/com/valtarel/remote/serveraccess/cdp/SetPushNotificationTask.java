/*
 * Through CarESI, asks the server to send push notifications for one vehicle to this device's C2DM
 * registration id, and to switch them off for another vehicle. The short constructor targets only
 * the current vehicle, and only if it exists and is electric. The long constructor sets both VINs
 * directly, and either one may be null to skip that side.
 */
package com.valtarel.remote.serveraccess.cdp;

import com.torvatec.b2v.cdalib.common.PushUsage;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.serveraccess.remoteservices.CarESI;
import com.google.android.c2dm.C2DMessaging;

public class SetPushNotificationTask extends AbstractFetchTask<Void> {

	private String oldVin = null;
	private String newVin = null;
	private PushUsage pushUsage;
	
	public SetPushNotificationTask(MyBmwRemoteApp application, PushUsage pushUsage) {
		super(application);
		// With no current vehicle, or one that is not electric, newVin and pushUsage stay null, so
		// doExecute sends nothing.
		if (application.getVehicleDataFacade().getCurrentVehicle() != null &&
				application.getVehicleDataFacade().getCurrentVehicle().isElectric()) {
			this.newVin = application.getVehicleDataFacade().getCurrentVehicle().getVin();
			this.pushUsage = pushUsage;
		}
	}

	public SetPushNotificationTask(MyBmwRemoteApp application, String newVin, String oldVin, PushUsage pushUsage) {
		super(application);
		this.newVin = newVin;
		this.oldVin = oldVin;
		this.pushUsage = pushUsage;
	}

	/**
	 * Enables push notifications for the new vehicle and disables them for the old one.
	 */
	@Override
	protected Void doExecute() throws Exception {
		CarESI esi = getApplication().getCarESI();

		// The device token is read on every run and is sent only for the new vehicle.
		String deviceToken = C2DMessaging.getRegistrationId(getApplication());

		Log.i(getTag(), "Setting push notification for new vehicle with VIN: "+this.newVin + ", for old vehicle with VIN: "+ oldVin + ".");

		if (this.newVin != null) {
			// The new vehicle is enabled before the old one is disabled, so an exception here
			// leaves the old vehicle's setting unchanged.
			esi.setPushNotification(this.newVin, null, deviceToken, pushUsage);
		}
		if (oldVin != null) {
			// Switching off needs no device token, so null is sent with the OFF usage.
			esi.setPushNotification(this.oldVin, null, null, PushUsage.RS_CDP_PUSH_USAGE_OFF);
		}
		
		return null;
	}
}

/*
 * Wraps a stored user-vehicle entity and answers capability questions about the matching vehicle
 * record. getVehicle loads that record once by VIN through the application's vehicle data facade
 * and then caches it. The context passed in must be the application object, because getVehicle and
 * the horn check cast it to MyBmwRemoteApp. Service checks scan the vehicle's services and their
 * backend names case-insensitively, and option-code checks scan the vehicle's full SA list.
 */
package com.valtarel.remote.data.internal;

import android.content.Context;

import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.common.User;
import com.torvatec.b2v.cdalib.common.Vehicle;
import com.torvatec.b2v.cdalib.common.VehicleImage;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.UserVehicleBE;

public class UserVehicleSO  {
	private final UserVehicleBE userVehicle;
	private Vehicle vehicle;
	private final Context context;
	
	public UserVehicleSO (UserVehicleBE userVehicleTO, Context context) {
		this.userVehicle = userVehicleTO;
		this.context = context;
	}

	public UserVehicleBE getUserVehicleTO () {
		return userVehicle;
	}
	
	/**
	 * A service counts only if it is not DEACTIVATED and one of its backend names matches the
	 * enum's string; the first match ends the search. For BLOW_HORN, the current user's customer
	 * owner is also checked, and a matching owner makes the result false.
	 */
	public boolean supportsService( Service.FineRSType serviceType) {
		boolean support = false;
		String serviceTypeString = serviceType.toString();
		Vehicle v = getVehicle();
		services:
		for (Service service : v.getServices()) {
			if (service.getStatus() != Service.Status.DEACTIVATED) {
				for (String serviceName : service.serviceNamesForBackend()) {
					if (serviceName.equalsIgnoreCase(serviceTypeString)) {
						// horn is not offered to customers of this owner
						if (serviceName.equalsIgnoreCase("BLOW_HORN") ) {
							MyBmwRemoteApp app = ((MyBmwRemoteApp)this.context);
							User user = app.getCarESI().getUser();
							if (user.getCustomerOwner().equalsIgnoreCase("BMW_ZG")) {
								return false;
                            }
                        }
						support = true;
						break services;
					}
				}
			}
		}
		
		
		return support;
	}
	
	/**
	 * Unlike supportsService, this matches services regardless of their status.
	 */
	public boolean supportsMyInfoService() {
		Vehicle v = getVehicle();

		boolean support = false;
		v:
		for (Service service : v.getServices()) {
			for (String serviceName : service.serviceNamesForBackend()) {
				if (serviceName.equalsIgnoreCase("MYINFO")) {
					support = true;
					break v;
				}
			}
		}

		return support;
	}

	/**
	 * getVehicle() is called twice but loads only once because its result is cached; a null result
	 * from the facade gives null here.
	 */
	public String getVehicleModelRage() {
		return getVehicle() != null ? getVehicle().getModelRange() : null; 

	}

	public String getVehicleComUnitType () {
		return getVehicle() != null ? getVehicle().getComUnitType() : null; 

	}

	public VehicleImage getVehicleImage() {
		return getVehicle() != null ? getVehicle().getImage() : null; 

	}

	private Vehicle getVehicle() {
		if (this.vehicle == null ) {
			MyBmwRemoteApp app = ((MyBmwRemoteApp)this.context);
			String vin = getUserVehicleTO().getVin();
			// If the facade returns null, the field stays null and the next call queries the
			// facade again.
			this.vehicle = app.getVehicleDataFacade().getVehicle(vin);
		}
		return vehicle;
	}

	/**
	 * A null code returns false without loading the vehicle.
	 */
	public boolean supportsSA(String sa) {
		boolean support = false;
		if (sa != null) {
			for (String code : getVehicle().getFullSAList()) {
				if (sa.equalsIgnoreCase(code)) {
					support = true;
					break;
				}
			}
		}
		return support;
	}

	public boolean supportsDWA() {
		return supportsSA("0302");
	}

}

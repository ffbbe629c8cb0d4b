/*
 * Asks the vehicle to stop charging now, then judges a later state-of-charge reading against that
 * request. doRemotePlace sends the stop command through CarESI with the VIN and "en". The result
 * check returns false while the reading has no vehicle. It returns true for NOT_LOADING,
 * PLUGGED_IN or LOADING_FINISHED, and throws an ApplicationException with a stop-charging error
 * code for any other disposition.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;

public class ChargeStopNowTask extends AbstractESOCServiceTask {

    public ChargeStopNowTask(MyBmwRemoteApp application, EUserVehicleBE vehicle) {
        super(application, vehicle, RemoteServiceTypeEnum.CHARGE_STOP_NOW, "SERVICE_CHARGE_STOP_NOW");
    }

    @Override
    protected boolean checkResultForExpectedStatusChange(ESOCInfoBE soc) {
        // Missing vehicle data means the change is not yet visible, so the check answers false
        // instead of failing.
        if (soc.getVehicle() == null) {
            return false;
        }
        switch (soc.getVehicle().getLoadingDisposition()) {
        default:
            throw new ApplicationException(ErrorCodeEnum.APP_ELECTRIC_STOP_CHARGING_STATE_INVALID);
        case LOADING_DISRUPTION:
        case LOADING_ERROR:
            throw new ApplicationException(ErrorCodeEnum.APP_ELECTRIC_STOP_CHARGING_STATE_ERROR);
        // A vehicle still charging means the stop did not take effect, which is reported as its
        // own error.
        case LOADING:
            throw new ApplicationException(ErrorCodeEnum.APP_ELECTRIC_STOP_CHARGING_STATE_LOADING);
        case NOT_LOADING:
            return true;
        // Still plugged in but no longer charging counts as a successful stop.
        case PLUGGED_IN:
            return true;
        case LOADING_FINISHED:
            return true;
        }
    }

    @Override
    protected void doRemotePlace() throws Exception {
        CarESI carEsi = getApplication().getCarESI();
        carEsi.stopCharging(getVehicle().getVin(), "en");
    }
}

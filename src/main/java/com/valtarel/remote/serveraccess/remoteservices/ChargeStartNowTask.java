/*
 * Asks the vehicle to start charging now, then judges a later state-of-charge reading against that
 * request. doRemotePlace sends the command through the application's CarESI with the vehicle's VIN
 * and the fixed language "en". checkResultForExpectedStatusChange returns false while the reading
 * carries no vehicle. It returns true once the loading disposition is LOADING or LOADING_FINISHED,
 * and throws an ApplicationException with a start-charging error code for any other disposition.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;

public class ChargeStartNowTask extends AbstractESOCServiceTask {

    public ChargeStartNowTask(MyBmwRemoteApp application, EUserVehicleBE vehicle) {
        super(application, vehicle, RemoteServiceTypeEnum.CHARGE_START_NOW, "SERVICE_CHARGE_START_NOW");
    }

    @Override
    protected boolean checkResultForExpectedStatusChange(ESOCInfoBE soc) {
        // A reading without vehicle data counts as the change not yet being visible, so it yields
        // false rather than an error.
        if (soc.getVehicle() == null) {
            return false;
        }
        switch (soc.getVehicle().getLoadingDisposition()) {
        // Any disposition without its own case below ends in the generic invalid-state error.
        default:
            throw new ApplicationException(ErrorCodeEnum.APP_ELECTRIC_START_CHARGING_STATE_INVALID);
        case NOT_LOADING:
            throw new ApplicationException(ErrorCodeEnum.APP_ELECTRIC_START_CHARGING_STATE_NOT_LOADING);
        case LOADING_DISRUPTION:
        case LOADING_ERROR:
            throw new ApplicationException(ErrorCodeEnum.APP_ELECTRIC_START_CHARGING_STATE_ERROR);
        // Plugged in but not charging is reported with the same not-loading code as NOT_LOADING.
        case PLUGGED_IN:
            throw new ApplicationException(ErrorCodeEnum.APP_ELECTRIC_START_CHARGING_STATE_NOT_LOADING);
        case LOADING:
            return true;
        // A finished charge also counts as the start having taken effect.
        case LOADING_FINISHED:
            return true;
        }
    }

    @Override
    protected void doRemotePlace() throws Exception {
        CarESI carEsi = getApplication().getCarESI();
        carEsi.startCharging(getVehicle().getVin(), "en");
    }

}

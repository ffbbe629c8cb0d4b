package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.PreconditioningStatusEnum;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;

/** Calls the server service which triggers the start of the preconditioning. */
public class PreconStartNowTask extends AbstractESOCServiceTask {

    /**
     * Creates a new PreconStartNowTask object.
     * 
     * @param application
     *            the application.
     * @param vehicle
     *            the vehicle to update.
     */
    public PreconStartNowTask(MyBmwRemoteApp application, EUserVehicleBE vehicle) {
        super(application, vehicle, RemoteServiceTypeEnum.PRECON_START_NOW, "SERVICE_PRECON_START_NOW");
    }

    @Override
    protected void doRemotePlace() throws Exception {
        CarESI carESI = getApplication().getCarESI();
        // The language argument is fixed as "en" whatever the device locale is.
        carESI.startPreconditioning(getVehicle().getVin(), "en");
    }

    @Override
    protected boolean checkResultForExpectedStatusChange(ESOCInfoBE socInfo) {
        // Returning false means the expected state has not been seen yet and the task waits for
        // the next status update; throwing ends the task with an error.
        boolean result = true;
        if (socInfo.getVehicle() == null) {
            // we have no information about the status -> wait for next update:
            result = false;
        } else {
            PreconditioningStatusEnum status = socInfo.getVehicle().getPreconditioningStatus();

            // check status:
            switch (status) {
            case ACTIVE:
                break;
            case DISABLED:
                throw new ApplicationException(ErrorCodeEnum.APP_ELECTRIC_START_PRECON_STATE_DISABLED);
            case ERROR_LINE_VOLTAGE:
            case ERROR_AVAILABLE_POWER:
            case ERROR_SOC_TOO_LOW:
                // throw an exception which says that an error code was returned by the server and forward that one to
                // the generic error handling
                throw new ApplicationException(ErrorCodeEnum.APP_ELECTRIC_START_PRECON_STATE_ERROR);
            default:
                // Every status not listed above, including inactive ones, is treated as invalid
                // right away rather than waited on.
                throw new ApplicationException(ErrorCodeEnum.APP_ELECTRIC_START_PRECON_STATE_INVALID);
            }
        }
        return result;
    }
}

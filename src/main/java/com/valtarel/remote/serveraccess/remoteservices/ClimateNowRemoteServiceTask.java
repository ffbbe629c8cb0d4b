/*
 * Base task for switching the climate on immediately. The constructor fixes the service type to
 * CLIMATE_NOW and identifies the task by the vehicle's VIN together with CLIMATE_ON. doRemotePlace
 * places a single doClimate call on CarESI that activates the first climate action and gives no
 * action for the second. The startClimate flag starts as true and is read and written only through
 * its accessor pair.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.ClimateAction;
import com.torvatec.b2v.cdalib.common.NotificationChannel;
import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;

/**
 * ClimateNowRemoteServiceTask.
 */
public abstract class ClimateNowRemoteServiceTask extends AbstractSimpleRemoteServiceTask {

    /**
     * startClimate.
     */
    private boolean startClimate = true;

    /**
     * ClimateNowRemoteServiceTask.
     * 
     * @param application
     *            MyBmwRemoteApp
     * @param vehicle
     *            UserVehicleBE
     */
    protected ClimateNowRemoteServiceTask(MyBmwRemoteApp application, UserVehicleBE vehicle) {
        // ClimateRemoteServiceTask builds the same VIN plus CLIMATE_ON id, so both climate task
        // kinds share one task id per vehicle.
        super(application, vehicle, RemoteServiceTypeEnum.CLIMATE_NOW, new RemoteTaskId(vehicle.getVin(), Service.FineRSType.CLIMATE_ON));
    }

    @Override
    protected void doRemotePlace() throws Exception {

        ClimateAction clima1 = ClimateAction.ACTIVATE;
        // Both durations stay null, so no run time is passed for either action.
        Integer duration1 = null;
        ClimateAction clima2 = ClimateAction.NO_ACTION;
        Integer duration2 = null;
        // No notification channel is passed with the request.
        NotificationChannel orderId = null;
        getApplication().getCarESI().doClimate(getVehicle().getVin(), clima1, duration1, clima2, duration2, orderId);
    }

    /**
     * setStartClimate.
     * 
     * @param b
     *            Boolean
     */
    public void setStartClimate(Boolean b) {
        // b must not be null, because it is unboxed into the primitive field and a null would
        // throw NullPointerException.
        this.startClimate = b;
    }

    /**
     * getStartClimate.
     * 
     * @return Boolean
     */
    public Boolean getStartClimate() {
        // Boxed from the primitive field, so the result is never null.
        return this.startClimate;
    }
}

/*
 * Base task for a timer-based climate request. The two timers are set through their setters and
 * then handed, together with the application and vehicle, to
 * RemoteServiceTaskHelper.doRemotePlaceForClimateTask when the task is placed. The constructor
 * fixes the service type to CLIMATE and uses the same VIN plus CLIMATE_ON id as
 * ClimateNowRemoteServiceTask.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.entities.VehicleTimerBE;

/**
 * ClimateRemoteServiceTask.
 */
public abstract class ClimateRemoteServiceTask extends AbstractSimpleRemoteServiceTask {

    /**
     * First timer for the helper; it stays null until setTimer1 is called and is passed on as it
     * is.
     */
    private VehicleTimerBE timer1;

    /**
     * Second timer for the helper, with the same null default as timer1.
     */
    private VehicleTimerBE timer2;

    /**
     * ClimateRemoteServiceTask.
     * 
     * @param application
     *            MyBmwRemoteApp
     * @param vehicle
     *            UserVehicleBE
     */
    protected ClimateRemoteServiceTask(MyBmwRemoteApp application, UserVehicleBE vehicle) {
        super(application, vehicle, RemoteServiceTypeEnum.CLIMATE, new RemoteTaskId(vehicle.getVin(), Service.FineRSType.CLIMATE_ON));
    }

    @Override
    protected void doRemotePlace() throws Exception {
        // Reads both timer fields at placement time, so the setters must be called before the task
        // is placed.
        RemoteServiceTaskHelper.doRemotePlaceForClimateTask(getApplication(), getVehicle(), timer1, timer2);
    }

    /**
     * @param timer1
     *            the timer1 to set
     */
    public void setTimer1(VehicleTimerBE timer1) {
        this.timer1 = timer1;
    }

    /**
     * @return the timer1
     */
    public VehicleTimerBE getTimer1() {
        return timer1;
    }

    /**
     * @param timer2
     *            the timer2 to set
     */
    public void setTimer2(VehicleTimerBE timer2) {
        this.timer2 = timer2;
    }

    /**
     * @return the timer2
     */
    public VehicleTimerBE getTimer2() {
        return timer2;
    }
}

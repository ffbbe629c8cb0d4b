package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.application.Constants;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;

/** Triggers the flash light remote service of a vehicle. */
public abstract class FlashLightRemoteServiceTask extends AbstractSimpleRemoteServiceTask {

    private Integer numFlashes = Constants.DEFAULT_REMOTESERVICE_FLASHLIGHT_COUNT;
    private Integer pause = Constants.DEFAULT_REMOTESERVICE_FLASHLIGHT_PAUSE;

    /**
     * Creates a new FlashLightRemoteServiceTask object.
     * 
     * @param application
     *            the application.
     * @param vehicle
     *            the vehicle to flash the lights of.
     */
    protected FlashLightRemoteServiceTask(MyBmwRemoteApp application, UserVehicleBE vehicle) {
        // The task id combines the VIN with the service type, which makes each flash request
        // specific to one vehicle and this service.
        super(application, vehicle, RemoteServiceTypeEnum.FLASH_LIGHT, new RemoteTaskId(vehicle.getVin(),
                Service.FineRSType.FLASH_LIGHT));
    }

    @Override
    protected void doRemotePlace() throws Exception {
        // The current values of numFlashes and pause are read when the request is placed, so
        // setters called before then take effect.
        getApplication().getCarESI().doFlashLight(getVehicle().getVin(), numFlashes, pause, null);
    }

    /**
     * @return the numFlashes
     */
    public Integer getNumFlashes() {
        return numFlashes;
    }

    /**
     * @param numFlashes
     *            the numFlashes to set
     */
    public void setNumFlashes(Integer numFlashes) {
        this.numFlashes = numFlashes;
    }

    /**
     * @return the pause
     */
    public Integer getPause() {
        return pause;
    }

    /**
     * @param pause
     *            the pause to set
     */
    public void setPause(Integer pause) {
        this.pause = pause;
    }
}

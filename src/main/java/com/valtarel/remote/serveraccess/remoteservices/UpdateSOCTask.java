package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;

/**
 * Task to update the SOC of the vehicle.
 * 
 * 
 */
public class UpdateSOCTask extends AbstractESOCServiceTask
{

    /**
     * Constructor.
     * 
     * @param application The application.
     * @param vehicle The vehicle.
     */
    public UpdateSOCTask(MyBmwRemoteApp application, EUserVehicleBE vehicle)
    {
        // The string id must match the id that listeners register for, or they are never notified.
        super(application, vehicle, RemoteServiceTypeEnum.UPDATE_SOC, "SERVICE_UPDATE_SOC");
    }

    @Override
    protected void doRemotePlace() throws Exception
    {
        CarESI carESI = getApplication().getCarESI();
        // The second argument to startSOCUpdate is always null.
        carESI.startSOCUpdate(getVehicle().getVin(), null);
    }

    /**
     * Does not check result.
     * 
     * @return Does not check result for expected status and always returns true.
     */
    @Override
    protected boolean checkResultForExpectedStatusChange(ESOCInfoBE result)
    {
        // Any polled result counts as success, since the SOC update implies no particular status
        // change to wait for.
        return true;
    }

}

/*
 * Abstract remote-service task that unlocks a vehicle's doors. The constructor tags it as
 * DOOR_UNLOCK with an id pairing the VIN and UNLOCK_DOOR. doRemotePlace sends the unlock for that
 * VIN through the application's getCarESI, with null as the second argument.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;

public abstract class DoorUnlockRemoteServiceTask extends
        AbstractSimpleRemoteServiceTask
{
    protected DoorUnlockRemoteServiceTask(MyBmwRemoteApp application,
            UserVehicleBE vehicle)
    {
        super(application, vehicle, RemoteServiceTypeEnum.DOOR_UNLOCK,
                new RemoteTaskId(vehicle.getVin(), Service.FineRSType.UNLOCK_DOOR));
    }

    @Override
    protected void doRemotePlace() throws Exception
    {
        getApplication().getCarESI().doDoorUnLock(getVehicle().getVin(), null);
    }
}

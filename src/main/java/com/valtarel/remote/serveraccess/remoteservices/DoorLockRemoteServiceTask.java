/*
 * Abstract remote-service task that locks a vehicle's doors. The constructor tags it as DOOR_LOCK
 * with an id pairing the VIN and LOCK_DOOR. doRemotePlace sends the lock for that VIN through the
 * application's getCarESI, with null as the second argument.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;

public abstract class DoorLockRemoteServiceTask extends
        AbstractSimpleRemoteServiceTask
{
    protected DoorLockRemoteServiceTask(MyBmwRemoteApp application,
            UserVehicleBE vehicle)
    {
        super(application, vehicle, RemoteServiceTypeEnum.DOOR_LOCK,
                new RemoteTaskId(vehicle.getVin(), Service.FineRSType.LOCK_DOOR));
    }

    @Override
    protected void doRemotePlace() throws Exception
    {
        getApplication().getCarESI().doDoorLock(getVehicle().getVin(), null);
    }
}

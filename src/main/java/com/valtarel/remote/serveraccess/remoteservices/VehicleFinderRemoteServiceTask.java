/*
 * Base for the vehicle-finder remote service. It sends a position request to CarESI for the
 * vehicle and turns each polled execution status into a location result. The task id pairs the
 * vehicle's VIN with POSITION_ON, which RemoteTaskId maps to the service id
 * "SERVICE_CAR_POSITION". Subclasses supply the remaining behaviour, since the class is abstract.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.PositionQueryType;
import com.torvatec.b2v.cdalib.common.RSExecution;
import com.torvatec.b2v.cdalib.common.Service;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.ErrorCodeException;

/**
 * Vehicle finder remote service task.
 * 
 * 
 */
public abstract class VehicleFinderRemoteServiceTask extends AbstractRemoteServiceTask<VehicleFinderResult>
{

    /**
     * Protected constructor.
     * 
     * @param application The {@link MyBmwRemoteApp}
     * @param vehicle The vehicle.
     */
    protected VehicleFinderRemoteServiceTask(MyBmwRemoteApp application, UserVehicleBE vehicle)
    {
        // The vehicle must not be null, because its VIN is read while the task id is built.
        super(application, vehicle, RemoteServiceTypeEnum.VEHICLE_FINDER, new RemoteTaskId(
            vehicle.getVin(), Service.FineRSType.POSITION_ON));
    }

    /**
     * Start the remote service.
     * @throws Exception Exception of car esi.
     */
    @Override
    protected void doRemotePlace() throws Exception
    {
        // This asks for the last stored position. The GPS keep-alive value passed is 0 and the
        // final argument is null.
        PositionQueryType queryType = PositionQueryType.LAST_STORED_POSITION;
        int keepGPSAlive = 0;
        getApplication().getCarESI().doPositionOn(getVehicle().getVin(), keepGPSAlive, queryType, null);
    }   

    @Override
    protected VehicleFinderResult extractPollingResult(RSExecution status) throws ErrorCodeException
    {
        VehicleFinderResult result = null;
        // A null or NA status gives null, and so does any status other than ACK or NACK.
        if (status.getStatus() != null && status.getStatus() != RSExecution.Status.NA)
        {
            if (status.getStatus() == RSExecution.Status.ACK)
            {
                // On ACK the result is filled from the status: coordinates plus the engine,
                // ignition and moving flags.
                result = new VehicleFinderResult();
                result.setLatitude(status.getLatitude());
                result.setLongitude(status.getLongitude());
                result.setEngineOn(status.isEngineOn());
                result.setIgnitionOn(status.isIgnitionOn());
                result.setMoving(status.isMoving());
            }
            else if (status.getStatus() == RSExecution.Status.NACK)
            {
                // NACK is turned into an application error instead of a result.
                throw new ApplicationException(ErrorCodeEnum.APP_REMOTESERVICE_CAR_DID_SEND_NACK);
            }
        }

        return result;
    }
}

package com.valtarel.remote.serveraccess.remoteservices;

import com.torvatec.b2v.cdalib.common.RSExecution;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.ErrorCodeException;

/**
 * Base class for all simple service tasks (such as blow horn) whose results include only a
 * success or an error
 * 
 */
public abstract class AbstractSimpleRemoteServiceTask extends AbstractRemoteServiceTask<Boolean>
{
    /**
     * Creates a new simple remote service task
     */
    protected AbstractSimpleRemoteServiceTask(MyBmwRemoteApp application, UserVehicleBE vehicle, RemoteServiceTypeEnum type, RemoteTaskId remoteTaskId)
    {
        super(application,vehicle, type, remoteTaskId);
    }

	@Override
    protected Boolean extractPollingResult(RSExecution status) throws ErrorCodeException
    {
        Boolean result = null;

		// A null or NA status returns null, which means "keep polling".
		if (status.getStatus() != null && status.getStatus() != RSExecution.Status.NA)
		{
			// ACK is the only status that gives true; a NACK throws, so a result is never false.
			if (status.getStatus() == RSExecution.Status.ACK)
				result = true;
			else if (status.getStatus() == RSExecution.Status.NACK)
				throw new ApplicationException(ErrorCodeEnum.APP_REMOTESERVICE_CAR_DID_SEND_NACK);
		}

        // Statuses other than ACK, NACK and NA also give null and keep polling.
        return result;
    }
}

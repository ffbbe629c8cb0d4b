package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.RemoteServiceExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.ErrorCodeException;
import com.valtarel.remote.exception.TechnicalException;
import com.valtarel.remote.serveraccess.common.AbstractFetchAndPollTask;
import com.valtarel.remote.serveraccess.common.FetchAndPollStatusCodeEnum;
import com.valtarel.remote.utils.ErrorUtils;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.UIUtils;

import java.util.Date;

/**
 * Generic implementation for services based on the ESOC
 * REST interface.
 */
public abstract class AbstractESOCServiceTask extends AbstractFetchAndPollTask<Void, ESOCInfoBE> {

	// *** fields ***
	private final EUserVehicleBE vehicle;
	private final String serviceId;
	private final RemoteServiceExecutionInfoBE executionInfo;
	
	/**
	 * Location timestamp of the vehicle before the service was placed.
	 */
	private Date referenceTimestamp;
	
	/**
	 * @see #getLatestSOCResult()
	 */
	private ESOCInfoBE latestSOCResult;

	/**
	 * Constructor.
	 * 
	 * @param application the application
	 * @param vehicle the vehicle to use the service on
	 * @param type the type of the remote service
	 * @param serviceId the ID of the service
	 */
	protected AbstractESOCServiceTask(MyBmwRemoteApp application, EUserVehicleBE vehicle, RemoteServiceTypeEnum type, String serviceId) {
		// The polling timeout is set to 240000 ms, which is 4 minutes.
		super(application);
		Precondition.notNull(type, "type");
		Precondition.notNull(vehicle, "vehicle");
		Precondition.notNull(serviceId, "serviceId");
		
		setPollingTimeoutInMS(240000); // 4 minutes
		
		this.vehicle = vehicle;
		this.serviceId = serviceId;

		// Registration happens in the constructor, so constructing a task throws
		// ApplicationException when another remote service is active or scheduled. The registered
		// task stays with the task manager until onSuccess or onError unregisters it.
		registerSelf();
		this.executionInfo = new RemoteServiceExecutionInfoBE(type);
		this.executionInfo.setVin(vehicle.getVin());
	}

	/**
	 * Tries to register this object as a remote role and throws an exception
	 * in case of an already existing remote role.
	 * 
	 * @throws ErrorCodeException in case of an already existing remote role
	 */
	private void registerSelf() throws ErrorCodeException {
		// The check and the registration are not atomic; two tasks constructed concurrently could
		// both pass the check.
		if (getApplication().getTaskManager().isRemoteServiceActiveOrScheduled()) {
			throw new ApplicationException(ErrorCodeEnum.APP_OTHER_REMOTESERVICE_IS_EXECUTING);
		}		
		getApplication().getTaskManager().registerTask(this);
	}
	
	/**
	 * Unregisters this task from the task manager.
	 */
	private void unregisterSelf() {
		getApplication().getTaskManager().unregisterTask(this);
	}
	
	/**
	 * Checks whether the status change was successful or not.
	 * 
	 * @param socInfo the soc info (to analyse)
	 * @return <code>true</code> on successful status change, <code>false</code> if no status change found so far (keeps polling)
	 */
	protected abstract boolean checkResultForExpectedStatusChange(ESOCInfoBE socInfo);	
	
	/**
	 * Executes the remote service request.
	 * 
	 * @throws Exception in case of any error and/or in case the remote service
	 *         could not be placed successfully
	 */
	protected abstract void doRemotePlace() throws Exception;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ESOCInfoBE doPollOnce() throws ErrorCodeException {
		ESOCInfoBE retval;
		// doPlace must run first because it sets referenceTimestamp.
		Precondition.check(referenceTimestamp != null, "referenceTimestamp must have been set (most likely coding error in subclass)");

		// preview soc
		executionInfo.setPollTimestamp(new Date());
		try {
			// latestSOCResult is updated on every poll, even when the result is later discarded.
			CarESI esi = getApplication().getCarESI();
			String result = esi.getSOC(vehicle.getVin(), null);
			retval = EUserVehicleParser.parse(result);
			latestSOCResult = retval;
			// Returning null means no result yet, so polling continues.
			if (retval == null) {
				return null;
			}
		} catch (TechnicalException e) {
			// Unknown external CDP errors and SSL connection errors are treated as transient and
			// polling continues; any other TechnicalException ends the polling.
			if (e.getErrorCode() == ErrorCodeEnum.TEC_CDP_UNKNOWN_EXTERNAL) {
				Log.e(getTag(), "Polling operation failed - polling does however continue: " + e, e);
				return null;
			} else if (ErrorUtils.isInternetSslConnectionError(e)) {
				Log.e(getTag(), "Polling operation failed - polling does however continue: " + e, e);
				return null;
			} else {
				Log.e(getTag(), "Remote polling operation failed: " + e, e);
				throw e;
			}
		}

		// return the data only in case of a timestamp that is newer than the
		// current vehicle location timestamp
		Date vehicleDataTimestamp = null;
		if (retval.getVehicle() != null && retval.getVehicle().getLocationTimestamp() != null) {
			vehicleDataTimestamp = retval.getVehicle().getLocationTimestamp();
		}
		Log.d(getTag(), "ESOC-Status got timestamp " + vehicleDataTimestamp + " (reference is " + referenceTimestamp + ")");
		// Only data with a location timestamp strictly later than the reference counts as a
		// response to the service. Equal or older timestamps keep polling.
		if (vehicleDataTimestamp == null) {
			// should not be possible in a sane system
			retval = null;
		} else if (referenceTimestamp.before(vehicleDataTimestamp)) {
			// The finish timestamp is overwritten on every newer poll, even if the status has not
			// changed yet.
			executionInfo.setFinishTimestamp(new Date());
			// in case the status did not change yet then keep polling
			if (!checkResultForExpectedStatusChange(retval)) {
				retval = null;
			}
		} else {
			retval = null;
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final Void doPlace() throws ErrorCodeException {
		// get status: we need the statuses LocationTimestamp to obtain a reference
		// value for the polling
		ESOCInfoBE retval;
		// The first getSOC failure aborts placing. The data supplies the reference timestamp that
		// later polls are compared against.
		try {
			CarESI esi = getApplication().getCarESI();
			String result = esi.getSOC(vehicle.getVin(), null);
			retval = EUserVehicleParser.parse(result);
			latestSOCResult = retval;
		} catch (TechnicalException e) {
			Log.e(getTag(), "First getSOC for E-Service failed: " + e, e);
			throw e;
		}
		// Without a usable vehicle timestamp, the current device time is used as the reference.
		// Polls must then report a later vehicle time.
		if (retval == null || retval.getVehicle() == null || retval.getVehicle().getLocationTimestamp() == null) {
			referenceTimestamp = new Date();
			Log.d(getTag(), "ESOC-Status did not get reference timestamp, using now instead");
		} else {
			referenceTimestamp = retval.getVehicle().getLocationTimestamp();
			Log.d(getTag(), "ESOC-Status got reference timestamp " + referenceTimestamp);
		}
		
		// propagate
		executionInfo.setPlaceTimestamp(new Date());
		// Any subclass failure is wrapped as APP_REMOTESERVICE_PLACING_FAILED.
		try {
			doRemotePlace();
		} catch (Exception e) {
			Log.e(getTag(), "Remote service execution failed: " + e);
			e.printStackTrace();
			throw new ApplicationException(e, ErrorCodeEnum.APP_REMOTESERVICE_PLACING_FAILED);
		}
		
		return null;
	}
	
	/**
	 * Is called when the remote service terminates/is finished. 
	 */
	public void terminateEvent() {
		// do nothing
	}

	/**
	 * Marks the service as running.
	 */
	@Override
	protected void onPlaceSuccess(Void result) {
		super.onPlaceSuccess(result);
		// The execution info is stored with true after placing and with false in onSuccess and
		// onError.
		getApplication().getUserDataFacade().createOrUpdateRemoteServiceExecutionInfo(getExecutionInfo(), true);
		getApplication().notifyRemoteServiceActivityListenerServiceStarted(serviceId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSuccess(ESOCInfoBE socInfo) {
		super.onSuccess(socInfo);
		getApplication().getUserDataFacade().createOrUpdateRemoteServiceExecutionInfo(getExecutionInfo(), false);
		// Cleanup order is: persist, terminate hook, unregister from the task manager, then notify
		// and remove the activity listener.
		terminateEvent();
		unregisterSelf();
		getApplication().notifyRemoteServiceActivityListenerServiceFinished(serviceId);
		getApplication().unregisterRemoteServiceActivityListener(serviceId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onError(Throwable error) {
		super.onError(error);
		getApplication().getUserDataFacade().createOrUpdateRemoteServiceExecutionInfo(getExecutionInfo(), false);
		terminateEvent();
		unregisterSelf();

		// depending on whether the remote service could not be placed or it
		// was just the polling part that stopped, we need to remove the remote
		// activity listener
		if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
			// After a placing error only a toast is shown. The activity listener is not notified
			// or removed on this path.
			UIUtils.showToastRemoteTaskPlacingError(getApplication().getActiveActivity(), error);
		} else if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.POLLING_ERROR ||
			   getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.POLLING_TIMEOUT) {
			getApplication().notifyRemoteServiceActivityListenerServiceFinished(serviceId);
			getApplication().unregisterRemoteServiceActivityListener(serviceId);

			UIUtils.showErrorDialog(getApplication().getActiveActivity(), error);
		} else {
			// Any other status reaching onError is treated as a failed precondition.
			Precondition.fail("Unrecognised remote error type!");
		}
	}

	/**
	 * Returns the vehicle on which the service gets executed.
	 * 
	 * @return the vehicle on which the service gets executed
	 */
	public EUserVehicleBE getVehicle() {
		return vehicle;
	}

	/**
	 * Returns the service id.
	 * 
	 * @return the service id
	 */
	public String getServiceId() {
		return serviceId;
	}
	
	/**
	 * Returns the latest result from the SOC service
	 * 
	 * @return the latest SOC result
	 */
	public ESOCInfoBE getLatestSOCResult() {
		return latestSOCResult;
	}

	/**
	 * Returns the {@link RemoteServiceExecutionInfoBE}.
	 * 
	 * @return the {@link RemoteServiceExecutionInfoBE}
	 */
	public RemoteServiceExecutionInfoBE getExecutionInfo() {
		// The detailed status is refreshed from the current fetch-and-poll status on every call.
		executionInfo.setDetailedStatus(getFetchAndPollStatus());
		return executionInfo;
	}
}

package com.valtarel.remote.serveraccess.remoteservices;

import android.os.Handler;
import android.view.WindowManager;

import com.torvatec.b2v.cdalib.common.RSExecution;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.RemoteServiceExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;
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
 * This is the base class of all remoteservices.
 * 
 * This is the main state machine that goes through the remoteservice task states. I.e. it controls placing the task on the
 * CDP and polling its status until it is successful or fails. It handles those cases immediately by displaying feedback
 * to end user in order to relieve the outer code (that starts the remoteservice) from the burden of checking status
 * regularly.
 * 
 */
public abstract class AbstractRemoteServiceTask<PollingResult> extends AbstractFetchAndPollTask<Void, PollingResult>
{
    /** The userVehicle the remote service is executed on */
    private final UserVehicleBE vehicle;

    private final RemoteTaskId remoteTaskId;
    
    private final RemoteServiceExecutionInfoBE executionInfo;
    
    /**
     * Set once by terminateEvent and never reset; no shown code reads it back.
     */
    private boolean eventIdTerminated;

    /**
     * Creates a new remote service task
     */
    protected AbstractRemoteServiceTask(MyBmwRemoteApp application, UserVehicleBE vehicle, RemoteServiceTypeEnum type, RemoteTaskId remoteTaskId)
    {
        super(application);
        // Checked before registerSelf so a task without an id is never handed to the task manager.
        Precondition.notNull(remoteTaskId, "remoteTaskId");
        
        this.remoteTaskId = remoteTaskId;
        
        // remote services may only run if
        // no other remote service is active or scheduled
        registerSelf();

        // Assigned only after registerSelf succeeds, so a rejected task throws out of the
        // constructor with nothing else set up.
        this.vehicle = vehicle;

        this.eventIdTerminated = false;
        
        // Type, VIN and RS type are fixed here; the timestamps and detailed status are filled in
        // as the task moves through its states.
        this.executionInfo = new RemoteServiceExecutionInfoBE(type);
        this.executionInfo.setVin(remoteTaskId.getVin());
        this.executionInfo.setRSType(remoteTaskId.getRSType());
    }

    /**
     * Registers this remote service task with the remote service task manager. If the method returns with an exception then
     * this object is not registered!
     * 
     * @throws ErrorCodeException
     *             If another remote service is already active or scheduled
     */
    private void registerSelf() throws ErrorCodeException
    {
        // only register if no other remote service is executing
        if (this.getApplication().getTaskManager().isRemoteServiceActiveOrScheduled()) throw new ApplicationException(ErrorCodeEnum.APP_OTHER_REMOTESERVICE_IS_EXECUTING);

        // Registration happens inside the constructor, so every constructed task must reach
        // onSuccess or onError, which unregister it; otherwise later remote services are refused
        // as still executing.
        getApplication().getTaskManager().registerTask(this);
    }

    /**
     * Unregisters this remote service task from the remote service task manager
     */
    private void unregisterSelf()
    {
        getApplication().getTaskManager().unregisterTask(this);
    }

	@Override
    protected PollingResult doPollOnce() throws ErrorCodeException
    {
		// Stamped on every poll attempt, so the stored value is the time of the latest poll.
		this.executionInfo.setPollTimestamp(new Date());
        
        RSExecution rsStatus = null;

        // Remote Service status polling
        if (this.getRemoteTaskId() == null)
            Precondition.fail("RemoteTaskId is null - check if onPlaceSuccess was overwritten by a concrete class w/o a super call.");
        
        // do actual polling
        try
        {
        	rsStatus = this.getApplication().getCarESI().getRSStatus(this.getRemoteTaskId().getVin(), this.getRemoteTaskId().getRSType());
        }
        // unknown external errors and connection errors do not stop the polling
        catch (TechnicalException e)
        {
            if (e.getErrorCode() == ErrorCodeEnum.TEC_CDP_UNKNOWN_EXTERNAL)
            {
                Log.e(this.getTag(), "Polling operation failed - polling does however continue: " + e, e);

                // Returning null means "no result yet" and keeps the polling loop running instead
                // of failing the task.
                return null;
            }
            else if (ErrorUtils.isInternetSslConnectionError(e))
            {
                Log.e(this.getTag(), "Polling operation failed - polling does however continue: " + e, e);
                return null;
            }
            else
            {
                Log.e(this.getTag(), "Remote polling operation failed: " + e, e);

                // Only these other technical errors end polling; they reach onError with a polling
                // status.
                throw e;
            }
        }
        Log.d(this.getTag(), "RSSTATUS IS: " + rsStatus);
        // Overwritten on every poll that gets a status, even when that status is not final yet.
        this.executionInfo.setFinishTimestamp(new Date());
        PollingResult result = this.extractPollingResult(rsStatus);
        
        return result;
    }
	
	@Override
	protected final Void doPlace() throws ErrorCodeException
    {
		this.executionInfo.setPlaceTimestamp(new Date());
		// execute remote service
        try
        {
            // Any exception from the concrete placing call, checked or not, is wrapped so the base
            // class only sees ApplicationException with APP_REMOTESERVICE_PLACING_FAILED.
            doRemotePlace();
        }
        catch (Exception e)
        {
            Log.e(this.getTag(), "Remote service execution failed: " + e);
            e.printStackTrace();
            throw new ApplicationException(e, ErrorCodeEnum.APP_REMOTESERVICE_PLACING_FAILED);
        }

        return null;
    }

    /**  marks the running event as terminated */
    public void terminateEvent()
    {
        // Has an effect only on the first call; later calls change nothing.
        if (this.remoteTaskId != null && !this.eventIdTerminated)
        {
            this.eventIdTerminated = true;
        }
    }

    @Override
    protected void onPlaceSuccess(Void result)
    {
        // The super call must stay; the subclass relies on it before polling starts.
        super.onPlaceSuccess(result);

		// The flag passed is true only here, after a successful placing; every finishing path
		// passes false.
		this.getApplication().getUserDataFacade().createOrUpdateRemoteServiceExecutionInfo(this.getExecutionInfo(), true);
        this.getApplication().notifyRemoteServiceActivityListenerServiceStarted(this.remoteTaskId.getServiceId());
   }

    @Override
    protected void onSuccess(PollingResult result)
    {
        super.onSuccess(result);

        // Both branches pass the same arguments, so a false result is stored the same way as any
        // other.
        if (result instanceof Boolean && !(Boolean) result)
            this.getApplication().getUserDataFacade().createOrUpdateRemoteServiceExecutionInfo(this.getExecutionInfo(), false);
        else
            this.getApplication().getUserDataFacade().createOrUpdateRemoteServiceExecutionInfo(this.getExecutionInfo(), false);

        this.terminateEvent();

        // Unregistering frees the slot checked by registerSelf so the next remote service may
        // start.
        this.unregisterSelf();
        this.getApplication().notifyRemoteServiceActivityListenerServiceFinished(this.remoteTaskId.getServiceId());
        this.getApplication().unregisterRemoteServiceActivityListener(this.remoteTaskId.getServiceId());
    }

    @Override
    protected void onError(Throwable error) {
        super.onError(error);

        this.getApplication().getUserDataFacade().createOrUpdateRemoteServiceExecutionInfo(this.getExecutionInfo(), false);
        this.terminateEvent();

        // Runs before the status branches, so the task is released even if showing the error
        // fails.
        this.unregisterSelf();

        // A placing error only shows a toast; the activity listener is neither notified nor
        // removed, since onPlaceSuccess never announced a start.
        if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
            UIUtils.showToastRemoteTaskPlacingError(this.getApplication().getActiveActivity(), error);
        }
        else if(getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.POLLING_ERROR ||
        		getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.POLLING_TIMEOUT) {

            this.getApplication().notifyRemoteServiceActivityListenerServiceFinished(this.remoteTaskId.getServiceId());
            this.getApplication().unregisterRemoteServiceActivityListener(this.remoteTaskId.getServiceId());

            // Built but never read.
            String errorAddition = "";
            if(error instanceof ErrorCodeException) {
            	errorAddition = "ErrorCodeEnum: " + ((ErrorCodeException) error).getErrorCode().toString() + "; ";
            }
            
            final Throwable throwableError = error;
            try {
                UIUtils.showErrorDialog(this.getApplication().getActiveActivity(), error);
            } catch (WindowManager.BadTokenException e) {
            	// the activity window is not ready yet, retry showing the dialog later
            	Handler sHandler = new Handler();
            	// Retried once after one second on the main-thread Handler; the second attempt is
            	// not guarded against the same exception.
            	sHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UIUtils.showErrorDialog(AbstractRemoteServiceTask.this.getApplication().getActiveActivity(), throwableError);

                    }
                }, 1000);
				Log.e(getTag(), "Error Pop up could not be displayed " + e, e);
			}
        }
        else if(getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.POLLING_NOK) {
            // Same handling as a polling error or timeout, without building an error code text.
            this.getApplication().notifyRemoteServiceActivityListenerServiceFinished(this.remoteTaskId.getServiceId());
            this.getApplication().unregisterRemoteServiceActivityListener(this.remoteTaskId.getServiceId());

            final Throwable throwableError = error;
            try {
                UIUtils.showErrorDialog(this.getApplication().getActiveActivity(), error);
            } catch (WindowManager.BadTokenException e) {
            	// the activity window is not ready yet, retry showing the dialog later
            	Handler sHandler = new Handler();
            	sHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UIUtils.showErrorDialog(AbstractRemoteServiceTask.this.getApplication().getActiveActivity(), throwableError);

                    }
                }, 1000);
				Log.e(getTag(), "Error Pop up could not be displayed " + e, e);
			}
        }
        else {
        	// Any other status reaching onError is treated as a broken precondition.
        	Precondition.fail("Unrecognised remote error type!");
        }
    }

    public UserVehicleBE getVehicle()
    {
        return this.vehicle;
    }

    public RemoteTaskId getRemoteTaskId()
    {
        return remoteTaskId;
    }

	/**
	 * Used by concrete classes to execute the remotetask logic
	 * 
	 * @throws Exception
	 * 			If remoteExecution fails; it is wrapped into an ApplicationException by doPlace()
	 */
	protected abstract void doRemotePlace() throws Exception;

	/**
	 * Needs to be overwritten by concrete remote service (implementation) to extract the polling result from properties of
	 * the status object.
	 * 
	 * @param status
	 *            The status deserialized from service response
	 * @throws ErrorCodeException
	 *            If the status reports an error
	 */
	protected abstract PollingResult extractPollingResult(RSExecution status) throws ErrorCodeException;

	public RemoteServiceExecutionInfoBE getExecutionInfo() {
		// Detailed status is refreshed from the current state on every read, so stored info shows
		// the state at the moment it is saved.
		this.executionInfo.setDetailedStatus(this.getFetchAndPollStatus());
		return executionInfo;
	}
}

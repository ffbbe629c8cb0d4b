package com.valtarel.remote.serveraccess.common;

import android.os.AsyncTask;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.utils.Utils;

/**
 * Runs doExecute on an AsyncTask thread and dispatches onSuccess or onError on the UI thread based
 * on whether an exception was stored.
 */
public abstract class AbstractFetchTask<Result>
        extends AsyncTask<Void, Object, Result> {
    
	// ~ Instance fields ==============================================================================================

	private final MyBmwRemoteApp application;

	/**
	 * An exception object that gets set when doExecute() throws
	 * within the background task running on another thread.
	 * If exception==null onPostExecute() assumes that everything is ok.
	 */
	private Throwable error = null;

	private final String logTag;

	private ExecutionStatusEnum executionStatus;

    
    // ~ Constructors =================================================================================================
    
    public AbstractFetchTask(final MyBmwRemoteApp application) {
        this.logTag = Utils.getTag(this);
        setExecutionStatus(ExecutionStatusEnum.IDLE);
        this.application = application;
    }
    
    
    // ~ Methods ======================================================================================================
    
    public String getTag() {
        return this.logTag;
    }
    
    
    /**
     * Exceptions are caught and stored, not thrown, so the AsyncTask always finishes normally; the
     * result is null on error.
     */
    @Override
    protected final Result doInBackground(Void... params)
    {
        Result result = null;

        Log.d(getTag(), "doInBackground");

        try {
            Log.i(getTag(), "Asynchronous request execute: " + this.getClass().getName());

            setExecutionStatus(ExecutionStatusEnum.EXECUTING);

            result = doExecute();
            
            Log.i(getTag(), "Asynchronous request finish");
        } catch (Exception e) {
            /* store this error for later */
            this.error = e;
        }

        return result;
    }


    @Override
    protected final void onPostExecute(Result result) {

        Log.d(getTag(), "onPostExecute");
        
        /*
         * Call what the child class wants to execute. If it returns TRUE the remaining standard callback will not executed 
         */
        boolean superShortcutRequest = onPostExecuteCustom(result);
		// When the subclass returns true, executionStatus stays EXECUTING and neither onSuccess
		// nor onError runs.
		if(superShortcutRequest) {
			Log.d(getTag(), "standard callback skipped due to request by implementing class");
        	return;
        }
        
        // Success is decided by the stored error, not by the result, so a null result from
        // doExecute still counts as success.
        if(this.error == null){
        	setExecutionStatus(ExecutionStatusEnum.FINISHED_OK);
            onSuccess(result);
        }
        else
        {
        	setExecutionStatus(ExecutionStatusEnum.FINISHED_ERROR);
            onError(this.error);
        }
    }

    /**
     * Override this method to execute some custom logic BEFORE normal callback execution. 
     * @return
     * 		TRUE: super callback will be skipped<br>
     * 		FALSE: super callback will be executed
     */
    protected boolean onPostExecuteCustom(final Result result) {
    	return false;
    }


	protected void onSuccess(Result result) {
		Log.i(getTag(), "Execution successful.");
	}

    
    protected void onError(Throwable error) {
        Log.e(getTag(), "Error while fetching", error);
    }


	@Override
	protected void onCancelled() {
		Log.i(getTag(), "Task was cancelled");
		super.onCancelled();
	}
	
	
	protected abstract Result doExecute() throws Exception;
	
	
	/**
	 * Runs {@link #doExecute()} directly on the calling thread.
	 * The asynchronous (i.e. AsyncTask) execution should be preferred;
	 * this is meant for NON-GUI threads only.
	 *                
	 * @return
	 */
	public Result executeSync() throws Exception {
		// Status stays IDLE on success here; only failure updates it, to FINISHED_ERROR.
		try{
			Log.i(getTag(), "Synchronous request execute: " + this.getClass().getName());
			final Result result = doExecute();
			Log.i(getTag(), "Synchronous request finish: " + this.getClass().getName());
			return result;
		}
		catch (Exception e) {
			setExecutionStatus(ExecutionStatusEnum.FINISHED_ERROR);
			error = e;
			throw e;
		}
	}
	

    public MyBmwRemoteApp getApplication() {
		return application;
	}


	public ExecutionStatusEnum getExecutionStatus() {
		return executionStatus;
	}


	private void setExecutionStatus(ExecutionStatusEnum executionStatus) {
		this.executionStatus = executionStatus;
	}
    
}

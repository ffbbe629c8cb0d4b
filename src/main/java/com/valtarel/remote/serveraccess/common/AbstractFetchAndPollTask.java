/*
 * Runs a two-phase remote operation inside AbstractFetchTask's doExecute. It places a request once
 * through doPlace, then calls doPollOnce repeatedly until a non-null result arrives, a poll
 * throws, or the polling time budget runs out. The status field records each phase for callers of
 * getFetchAndPollStatus. The placing result is sent through publishProgress to onProgressUpdate,
 * which calls onPlaceSuccess. Timing comes from three Integer settings that the constructor fills
 * with defaults and that subclasses may change through the protected setters before execution.
 * Every failure is rethrown, so AbstractFetchTask stores it and later reports it through onError.
 */
package com.valtarel.remote.serveraccess.common;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.ErrorCodeException;

import java.util.Date;

public abstract class AbstractFetchAndPollTask<PlacingResult, PollingResult>  extends AbstractFetchTask<PollingResult> {

	// ~ Static fields/initializers ===================================================================================

	protected static final int DEFAULT_POLLING_TIMEOUT_IN_MS=5*60*1000;	// 5 minutes

	protected static final int DEFAULT_POLLING_TIMEOUT_IN_MS_ELECTRIC=4*60*1000;	// 4 minutes

	protected static final int DEFAULT_SLEEP_STEP_UNTIL_FIRST_POLLED_IN_MS=30*1000;		// 30 seconds

	protected static final int DEFAULT_SLEEP_STEP_SUBSEQUENT_POLL_STEPS_IN_MS=10*1000;		// 10 seconds

    
	// ~ Instance fields ==============================================================================================

	private FetchAndPollStatusCodeEnum status;
	
	/**
	 * Must not be null when doExecute runs, because the timeout check unboxes it; the same holds
	 * for the two sleep settings, which Thread.sleep also unboxes.
	 */
	private Integer pollingTimeoutInMS;

	private Integer sleepStepUntilFirstPolledInMS;
	
	private Integer sleepStepSubsequentPollStepsInMS;
	
	// ~ Constructors =================================================================================================

	
	protected AbstractFetchAndPollTask(final MyBmwRemoteApp application) {
		super(application);
		// Until doExecute starts, the task reports IDLE, which getStatus maps to
		// ExecutionStatusEnum.IDLE.
		setFetchAndPollStatus(FetchAndPollStatusCodeEnum.IDLE);
		
		setPollingTimeoutInMS(DEFAULT_POLLING_TIMEOUT_IN_MS);
		setSleepStepUntilFirstPolledInMS(DEFAULT_SLEEP_STEP_UNTIL_FIRST_POLLED_IN_MS);
		setSleepStepSubsequentPollStepsInMS(DEFAULT_SLEEP_STEP_SUBSEQUENT_POLL_STEPS_IN_MS);
	}
	
	// ~ Methods ======================================================================================================

	/**
	 * This method is executed on a background(!) thread. Work with GUI components not allowed.
	 * It performs the following steps in order:
	 * <ol>
	 * <li>{@link #doPlace()}: the "fetch" command is performed and a "fetch" success or failure is indicated by throwing an exception.</li>
	 * <li>{@link #onPlaceSuccess(Object)}: This is a callback indicating that the initial placing was successful. The first parameter is the result from {@link #doPlace()}.</li>
	 * <li>iteration of {@link #doPollOnce()}: polling is executed until a result arrives, timeout happens or an exception occurs</li> 
	 * <li>{@link #getPollingTimeoutInMS()}</li>
	 * <li>{@link #getSleepStepUntilFirstPolledInMS()}</li>
	 * <li>{@link #getSleepStepSubsequentPollStepsInMS()}</li>
	 * </ol>
	 * 
	 */
	@Override
	protected final PollingResult doExecute() throws Exception {
		Log.d(getTag(), "operation started; values: timeout("+this.pollingTimeoutInMS+"ms), prePollSleep("+this.sleepStepUntilFirstPolledInMS+"ms), pollSleep("+this.sleepStepSubsequentPollStepsInMS+"ms)");
		// Assigned only inside the try block, and the catch always rethrows, so the value is
		// definitely set when it is published.
		final PlacingResult doPlaceResult;
		try {
			setFetchAndPollStatus(FetchAndPollStatusCodeEnum.PLACING_IN_PROGRESS);
			Log.d(getTag(), "performing placing");
			doPlaceResult = doPlace();
			Log.i(getTag(), "placing operation successful");
			setFetchAndPollStatus(FetchAndPollStatusCodeEnum.PLACING_OK);
		} catch (Exception e) {
			e.printStackTrace();
			// The status is set before rethrowing, so getFetchAndPollStatus shows PLACING_ERROR
			// while AbstractFetchTask stores the exception.
			setFetchAndPollStatus(FetchAndPollStatusCodeEnum.PLACING_ERROR);
			Log.e(getTag(), "placing operation failed: "+e);
			throw e;
		}
		
		// Hands the placing result to the UI thread, where onProgressUpdate turns it into an
		// onPlaceSuccess call while polling goes on here.
		publishProgress(new ProgressInfo( doPlaceResult, ProgressResult.PlacingResult));
		
		Log.d(getTag(), "sleeping for "+this.sleepStepUntilFirstPolledInMS+"ms");
		// An InterruptedException thrown here propagates with the status still at PLACING_OK,
		// which isExecuting counts as running.
		Thread.sleep(this.sleepStepUntilFirstPolledInMS);

		// Polling time is measured from here, so the placing call and the first sleep do not count
		// against pollingTimeoutInMS.
		final long pollingStartMark = new Date().getTime();
		long pollingCurrentMark;
		
		// start polling
		setFetchAndPollStatus(FetchAndPollStatusCodeEnum.POLLING_IN_PROGRESS);
		while(true) {
			final PollingResult doPollResult;
			
			try {
				Log.d(getTag(), "performing polling - "+(new Date().getTime()-pollingStartMark)+"ms passed up to now");
				doPollResult = doPollOnce();
			} catch (Exception e) {
				e.printStackTrace();
				
				// A NACK error code from the car is kept apart as POLLING_NOK; any other exception
				// becomes POLLING_ERROR. Both map to FINISHED_ERROR.
				if ((e instanceof ApplicationException) == true && ((ApplicationException) e).getErrorCode() == ErrorCodeEnum.APP_REMOTESERVICE_CAR_DID_SEND_NACK) {
					setFetchAndPollStatus(FetchAndPollStatusCodeEnum.POLLING_NOK);
				} else {
					setFetchAndPollStatus(FetchAndPollStatusCodeEnum.POLLING_ERROR);
				}
				
				Log.e(getTag(), "polling operation failed: "+e);
				throw e;
			}
			
			pollingCurrentMark = new Date().getTime();
			
			// A null result means the answer is not there yet, so a real polling result can never
			// be null.
			if(doPollResult == null) {
				Log.d(getTag(), "polling operation did not result in awaited result - "+(pollingCurrentMark-pollingStartMark)+"ms passed up to now");
			} else {
				Log.i(getTag(), "polling operation was successful - "+(pollingCurrentMark-pollingStartMark)+"ms passed");
				setFetchAndPollStatus(FetchAndPollStatusCodeEnum.POLLING_OK);
				return doPollResult;
			}
			
			// The timeout is raised only once the elapsed time exceeds the timeout plus one sleep
			// step. With the defaults of 300000 and 10000 ms, a poll that completes at 305000 ms
			// elapsed still loops, and one at 311000 ms throws.
			if(this.pollingTimeoutInMS + pollingStartMark < pollingCurrentMark - sleepStepSubsequentPollStepsInMS) {
				Log.w(getTag(), "polling timeout reached - "+(pollingCurrentMark-pollingStartMark)+"ms passed");
				setFetchAndPollStatus(FetchAndPollStatusCodeEnum.POLLING_TIMEOUT);
				// The second mark is the time of the last completed poll, not start plus timeout.
				throw new FetchAndPollException(pollingStartMark, pollingCurrentMark);
			}
			
			Log.d(getTag(), "sleeping for "+this.sleepStepSubsequentPollStepsInMS+"ms");
			Thread.sleep(this.sleepStepSubsequentPollStepsInMS);
		}		
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {		
		super.onProgressUpdate(values);
		// Ignores progress values that were not published by doExecute as a ProgressInfo.
		if(values.length > 0 && values[0] instanceof ProgressInfo) {
			final ProgressInfo progressInfo = (ProgressInfo) values[0];
			if(ProgressResult.PlacingResult.equals(progressInfo.getState())) {
				// AsyncTask runs this on the UI thread, so onPlaceSuccess overrides may touch GUI
				// components, unlike doPlace and doPollOnce.
				onPlaceSuccess((PlacingResult)progressInfo.getResult());
			}
		}		
	}
	
	/**
	 * Implement this method to obtain notification when placing was successful.
	 * @param placingResult
	 */
	protected void onPlaceSuccess(final PlacingResult placingResult) {
		Log.i(getTag(), "Placing successful.");
	}
	

	/**
	 * Private, so the only code that changes the status is the constructor and doExecute.
	 */
	private void setFetchAndPollStatus(FetchAndPollStatusCodeEnum newStatus) {
		this.status = newStatus;
	}


	public FetchAndPollStatusCodeEnum getFetchAndPollStatus() {
		return this.status;
	}
	
	protected Integer getPollingTimeoutInMS() {
		return pollingTimeoutInMS;
	}

	protected void setPollingTimeoutInMS(Integer pollingTimeoutInMS) {
		this.pollingTimeoutInMS = pollingTimeoutInMS;
	}

	protected Integer getSleepStepUntilFirstPolledInMS() {
		return sleepStepUntilFirstPolledInMS;
	}

	protected void setSleepStepUntilFirstPolledInMS(
			Integer sleepStepUntilFirstPolledInMS) {
		this.sleepStepUntilFirstPolledInMS = sleepStepUntilFirstPolledInMS;
	}

	protected Integer getSleepStepSubsequentPollStepsInMS() {
		return sleepStepSubsequentPollStepsInMS;
	}

	protected void setSleepStepSubsequentPollStepsInMS(
			Integer sleepStepSubsequentPollStepsInMS) {
		this.sleepStepSubsequentPollStepsInMS = sleepStepSubsequentPollStepsInMS;
	}
	
	
	
	/**
	 * Return null to keep polling. Throw an ApplicationException with
	 * APP_REMOTESERVICE_CAR_DID_SEND_NACK to end with POLLING_NOK.
	 */
	protected abstract PollingResult doPollOnce() throws ErrorCodeException;
	protected abstract PlacingResult doPlace() throws ErrorCodeException;
	
	

	// ~ Inner classes ================================================================================================
	
	private enum ProgressResult {
		PlacingResult,
	}
	
	/**
	 * Wraps the placing result with a tag, so onProgressUpdate can tell it apart from other values
	 * in the untyped progress array.
	 */
	private static class ProgressInfo {
		
		private final Object result;
		
		private final ProgressResult state;

		public ProgressInfo(final Object result, final ProgressResult state) {
			
			this.result = result;
			this.state = state;
		}

		public Object getResult() {
			return result;
		}

		public ProgressResult getState() {
			return state;
		}
		
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing task. It pairs a success flag
	 * with a polling result.
	 */
	public class ResultPair
	{
		public Boolean executionSuccessful;
		public PollingResult result;

		public ResultPair(final Boolean executionSuccessful, final PollingResult newResult) {
			this.executionSuccessful = executionSuccessful;
			this.result = newResult;
		}
	}


}

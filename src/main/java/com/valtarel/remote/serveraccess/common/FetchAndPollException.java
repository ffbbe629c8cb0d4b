/*
 * Signals a polling timeout from AbstractFetchAndPollTask, using error code
 * APP_REMOTESERVICE_TIMEOUT. It carries two millisecond timestamps: when polling began and when
 * the last poll completed. Their difference is the polling time that passed, for example 1000000
 * and 1311000 give 311000 ms.
 */
package com.valtarel.remote.serveraccess.common;

import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;

public class FetchAndPollException extends ApplicationException {

	// ~ Static fields/initializers ===================================================================================
	
	private static final long serialVersionUID = 5914997085833045206L;

	// ~ Instance fields ==============================================================================================
	
	private final long pollingStartMark;
	
	/**
	 * Filled from the time of the last completed poll, so it is later than start plus timeout by
	 * up to one sleep step plus the poll duration.
	 */
	private final long pollingTimeoutMark;
	
	// ~ Constructors =================================================================================================

	
	public FetchAndPollException(final long pollingStartMark, final long pollingTimeoutMark) {
		super(ErrorCodeEnum.APP_REMOTESERVICE_TIMEOUT);
		this.pollingStartMark = pollingStartMark;
		this.pollingTimeoutMark = pollingTimeoutMark;
	}
	
	// ~ Methods ======================================================================================================

	public long getPollingStartMark() {
		return pollingStartMark;
	}

	public long getPollingTimeoutMark() {
		return pollingTimeoutMark;
	}

}

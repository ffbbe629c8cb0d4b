/*
 * Lists the fine-grained phases of a fetch-and-poll task. Three predicates group them, and
 * getStatus folds them into ExecutionStatusEnum, checking for success first, then error, then
 * running. IDLE matches no predicate and falls through to ExecutionStatusEnum.IDLE.
 */
package com.valtarel.remote.serveraccess.common;

public enum FetchAndPollStatusCodeEnum {

	IDLE, 

	PLACING_IN_PROGRESS,
	PLACING_OK,
	PLACING_ERROR,

	POLLING_IN_PROGRESS,
	POLLING_OK,
	POLLING_TIMEOUT,
	POLLING_ERROR,
	POLLING_NOK,;

	public boolean isFinishedError() {
		boolean ret = false;
		switch (this) {
			case PLACING_ERROR: ret = true; break;
			case POLLING_TIMEOUT: ret = true; break;
			case POLLING_ERROR: ret = true; break;
			case POLLING_NOK: ret = true; break;
		}
		return ret;
	}

	public boolean isExecuting()
	{
		boolean ret = false;
		switch (this) {
			case PLACING_IN_PROGRESS: ret = true; break;
			// PLACING_OK still counts as running because polling has not started yet.
			case PLACING_OK: ret = true; break;
			case POLLING_IN_PROGRESS: ret = true; break;
		}
		return ret;
	}
	
	public boolean isFinishedOk() {
		boolean ret = false;
		switch (this) {
			// POLLING_OK is the only state that maps to FINISHED_OK.
			case POLLING_OK: ret = true; break;
		}
		return ret;
	}
	
	/**
	 * Maps the "fine grained" status info to the coarser {@link ExecutionStatusEnum}
	 * @return
	 */
	public ExecutionStatusEnum getStatus() {
		
		return (this.isFinishedOk()   ? ExecutionStatusEnum.FINISHED_OK :
			   (this.isFinishedError() ? ExecutionStatusEnum.FINISHED_ERROR :
			   (this.isExecuting()     ? ExecutionStatusEnum.EXECUTING :
		                                 ExecutionStatusEnum.IDLE )));
		
	}
	
}

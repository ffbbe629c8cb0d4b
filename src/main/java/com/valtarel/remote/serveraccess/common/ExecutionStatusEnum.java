package com.valtarel.remote.serveraccess.common;

/**
 * Coarse lifecycle state shared by all fetch tasks.
 */
public enum ExecutionStatusEnum {

	/**
	 * Call {@link AbstractFetchTask#executeSync()} or
	 *  {@link AbstractFetchTask#execute(Object...params)} to start execution
	 */
	IDLE,
	
	/**
	 * Execution is running
	 */
	EXECUTING,
	
	/**
	 * Finished successfully
	 */
	FINISHED_OK, 
	
	/**
	 * Finished with an error
	 */
	FINISHED_ERROR,
	
}

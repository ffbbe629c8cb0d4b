package com.torvatec.b2v.cdalib.logging;

import java.util.Map;

/**
 * Interface for logging contexts.
 *
 */
public interface LoggingContextIF extends LoggingAttributes {

	/**
	 * Deletes all logging contexts belonging to the current thread
	 */
	public void destroy();

	/**
	 * Sets a new request id for this logging context.
	 * 
	 * @param reqId the request id to set
	 */
	public void setRequestId(String reqId);

	/**
	 * Set application id for this logging context.
	 * 
	 * @param appId the application id to set
	 */
	public void setApplicationId(String appId);

	/**
	 * Sets a new user id for this logging context.
	 * 
	 * @param userId the user to set
	 */
	public void setUserId(String userId);

	/**
	 * Sets a new vin for this logging context.
	 * 
	 * @param vin the vin to set
	 */
	public void setVin(String vin);

	/**
	 * Get attribute map for logging.
	 * 
	 * @return the attributes as a String Map
	 */
	public Map<String, Object> getAttributes();

	/**
	 * Get time-category attributes.
	 * 
	 * @return timeAttributes the timeAttributes as a String, Long Map
	 */
	public Map<String, Long> getTimeAttributes();

}

package com.torvatec.b2v.cdalib.logging;

/**
 * Enumeration of possible categories for logging.
 */
public enum Category {

	/**
	 * Application.
	 */
	APPLICATION,
	
	/**
	 * Usually initialisation phases executed at system startup.
	 */
	CONFIGURATION,
	
	/**
	 * CAN Communication.
	 */
	COMMUNICATION, 
	
	/**
	 * Database.
	 */
	DATABASE, 
	
	/**
	 * GUI.
	 */
	GUI,
	
	/**
	 * Queue Communication.
	 */
	MQS, 
	
	/**
	 * Security and Service Activation.
	 */
	SECURITY,
	
	/**
	 * Operating System.
	 */
	SYSTEM, 
	
	/**
	 * Test.
	 */
	TEST,
	/**
	 * Unknown.
	 */
	UNKNOWN,
	
	/**
	 * Trace logs for developers.
	 */
	TRACE

}

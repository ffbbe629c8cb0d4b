/*
 * Declares the attribute names used as keys for log data; LoggingContext stores request,
 * application, user and vin values under four of them, and LogRecord reads those back by the same
 * strings.
 */
package com.torvatec.b2v.cdalib.logging;

/**
 * The log line attributes that will be written to the log database.
 * 
 */
public interface LoggingAttributes {
	String ATT_APP_ID = "b2v.appID";
	String ATT_CATEGORY = "category";
	String ATT_COMPONENT = "b2v.component";
	String ATT_CONTEXT = "context";
	String ATT_EXCP = "b2v.excp";
	String ATT_HOST_NAME = "hostname";
	String ATT_INFO = "info";
	String ATT_LEVEL = "level";
	String ATT_LOG_ID = "b2v.logID";
	String ATT_MSG = "msg";
	String ATT_ORIGIN = "b2v.origin";
	String ATT_REQUEST_ID = "b2v.reqID";
	String ATT_THREAD = "thread";
	String ATT_TIME = "time";
	String ATT_TIME_LONG = "time.long";
	String ATT_USER_ID = "userid";
	String ATT_VIN = "b2v.vin";
}

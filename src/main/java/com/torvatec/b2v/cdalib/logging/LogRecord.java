/*
 * Captures one log entry as a snapshot fixed at construction: the message, level, category name,
 * exception, origin, the device id from Configurator, a log id drawn from the logging context, the
 * thread id and the current time, plus request, application, user and vin values copied from the
 * context's attributes. Formatters read these back through the package-private getters.
 */
package com.torvatec.b2v.cdalib.logging;

import android.text.format.DateFormat;

import com.torvatec.b2v.cdalib.Configurator;

import java.util.Map;

/**
 * A POJO containing all information about a specific log entry.
 *
 */
class LogRecord {

	private static final String COMPONENT = "CDaLib";
	private static final String VERSION = COMPONENT + " 1.4.1";
	private static final String DATE_FORMAT = "E MMM dd kk:mm:ss 'GMT'z yyyy";

	private final String category;

	private final String component;

	private final Throwable exception;

	private final String host;

	private final String info;

	private final Level level;

	private final String logId;

	private final String message;

	private final String origin;

	private final long thread;

	private final String time;

	private final long timeLong;

	private final String requestId;

	private final String targetApp;

	private final String user;

	private final String vin;

	private final Object[] params;

	/**
	 * A null context is rejected before any field is set; category must be non-null because its
	 * toString is called, while message, level, exception and origin may be null.
	 */
	LogRecord(String message, Level level, Category category,
			Throwable exception, LoggingContext context, String origin,
			Object... params) {
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		} else {
			this.category = category.toString();
			this.component = COMPONENT;
			this.exception = exception;
			this.host = Configurator.getInstance().getDeviceId();
			this.info = VERSION;
			this.level = level;
			// Each call advances the context's counter, so records built from the same context get
			// distinct ids.
			this.logId = context.nextLogId();
			this.message = message;
			this.origin = origin;
			this.thread = Thread.currentThread().getId();
			this.timeLong = System.currentTimeMillis();
			// time is the same instant as timeLong, rendered with DATE_FORMAT.
			this.time = DateFormat.format(DATE_FORMAT, timeLong).toString();

			Map<String, Object> contextAttributes = context.getAttributes();
			// Keys absent from the context map leave these fields null; a non-String value under
			// one of these keys would throw ClassCastException.
			this.requestId = (String) contextAttributes.get("b2v.reqID");
			this.targetApp = (String) contextAttributes.get("b2v.appID");
			this.user = (String) contextAttributes.get("userid");
			this.vin = (String) contextAttributes.get("b2v.vin");
			this.params = params;
		}
	}

	String getCategory() {
		return category;
	}

	String getComponent() {
		return component;
	}

	Throwable getException() {
		return exception;
	}

	String getInfo() {
		return info;
	}

	String getHost() {
		return host;
	}

	String getLogId() {
		return logId;
	}

	Level getLevel() {
		return level;
	}

	String getMessage() {
		return message;
	}

	String getOrigin() {
		return origin;
	}

	String getRequestId() {
		return requestId;
	}

	String getTargetApp() {
		return targetApp;
	}

	long getThread() {
		return thread;
	}

	String getTime() {
		return time;
	}

	long getTimeLong() {
		return timeLong;
	}

	String getUser() {
		return user;
	}

	String getVin() {
		return vin;
	}

	Object[] getParams() {
		return params;
	}

}

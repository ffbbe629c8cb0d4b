package com.torvatec.b2v.cdalib.logging;

import android.util.Log;

/**
 * A log appender for Android Log.
 *
 */
class ConsoleAppender implements Appender {

	/**
	 * Tag for every console line; FATAL lines prefix it so they can be filtered apart from ERROR.
	 */
	private static final String TAG = "CDaLib";
	
	/** The log formatter used by this appender. */
	private final LogFormatter formatter;

	/**
	 * Create a new console appender using the given formatter.
	 * 
	 * @param formatter the log formatter used by this appender. Must not be
	 *            <code>null</code>.
	 */
	ConsoleAppender(LogFormatter formatter) {
		// Fail at construction so writeLogRecord never has to check the formatter.
		if (formatter == null) {
			throw new IllegalArgumentException("formatter is mandatory");
		} else {
			this.formatter = formatter;
		}
	}

	/**
	 * @see com.torvatec.b2v.cdalib.logging.Appender#writeLogRecord(com.torvatec.b2v.cdalib.logging.LogRecord)
	 */
	@Override
	public void writeLogRecord(LogRecord logRecord) {
		// A null record is ignored, as the Appender contract requires.
		if (logRecord != null) {

			// format log record
			String logEntry = formatter.format(logRecord);

			// Write ...
			switch (logRecord.getLevel()) {
			// DEBUG maps to verbose and TRACE to debug, because DEBUG ranks below TRACE in Level.
			case DEBUG:
				Log.v(TAG, logEntry);
				break;
			case TRACE:
				Log.d(TAG, logEntry);
				break;
			case INFO:
				Log.i(TAG, logEntry);
				break;
			case WARN:
				Log.w(TAG, logEntry);
				break;
			case ERROR:
				Log.e(TAG, logEntry);
				break;
			case FATAL:
				Log.e("FATAL !-->" + TAG, logEntry);
				break;
			// A null level throws from the switch before this point; any other value is silently
			// dropped.
			default:
			}
		}
	}
}

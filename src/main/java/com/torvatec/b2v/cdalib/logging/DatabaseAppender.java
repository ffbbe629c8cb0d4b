package com.torvatec.b2v.cdalib.logging;

import com.torvatec.b2v.cdalib.database.DatabaseManager;

/**
 * A log appender for the C&DaLib database.
 *
 */
class DatabaseAppender implements Appender {

	/** The log formatter used by this appender. */
	private final LogFormatter formatter;
	
	/** The C&Da_Lib database manager. */
	private final DatabaseManager dbManager;

	/**
	 * Create a new database appender using the given formatter.
	 * 
	 * @param formatter the log formatter used by this appender. Must not be
	 *            <code>null</code>.
	 */
	DatabaseAppender(LogFormatter formatter) {
		// Fail at construction so writeLogRecord never has to check the formatter.
		if (formatter == null) {
			throw new IllegalArgumentException("formatter is mandatory");
		} else {
			this.formatter = formatter;
			// The database manager is fetched once per appender, so it must be available whenever
			// a logger is created.
			dbManager = DatabaseManager.getInstance();
		}
	}

	/**
	 * @see com.torvatec.b2v.cdalib.logging.Appender#writeLogRecord(com.torvatec.b2v.cdalib.logging.LogRecord)
	 */
	@Override
	public void writeLogRecord(LogRecord logRecord) {
		if (logRecord != null) {
			// format log record
			String logEntry = formatter.format(logRecord);

			// Only the formatted string is stored; the record itself is not kept.
			dbManager.writeLogRecord(logEntry);
		}
	}
}

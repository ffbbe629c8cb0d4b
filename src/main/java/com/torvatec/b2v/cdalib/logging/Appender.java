package com.torvatec.b2v.cdalib.logging;

/**
 * An abstract log appender.
 *
 */
interface Appender {

	/**
	 * Write the given log record to the log.
	 * 
	 * @param logRecord the log record to write. May be <code>null</code>. If
	 *            <code>logRecord</code> is <code>null</code> nothing happens
	 *            and the method returns immediately. <b>Note:</b> This
	 *            implementation does <b>not</b> check whether the given
	 *            <code>logRecord</code> has a log level >= this appender's
	 *            configured level. This check must be performed by the caller
	 *            before invoking this method.
	 */
	void writeLogRecord(LogRecord logRecord);
}

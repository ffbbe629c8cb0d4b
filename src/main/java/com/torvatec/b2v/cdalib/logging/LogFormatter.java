package com.torvatec.b2v.cdalib.logging;

/**
 * A formatter for converting a {@link LogRecord} into a {@link String}.
 *
 */
public interface LogFormatter {

	/**
	 * Format a log record.
	 * 
	 * @param logRecord the log record to format. Must not be <code>null</code>;
	 *            the values of its properties may be <code>null</code>.
	 * @return the string representation of the log record, i.e.
	 *         <code>logRecord</code>
	 */
	String format(LogRecord logRecord);
}

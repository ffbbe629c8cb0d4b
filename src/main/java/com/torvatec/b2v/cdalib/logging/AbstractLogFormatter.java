package com.torvatec.b2v.cdalib.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Abstract base class to maintain common behavior of concrete formatters.
 *
 */
abstract class AbstractLogFormatter implements LogFormatter {

	/**
	 * Format a stack trace into a string.
	 * 
	 * @param throwable the stack trace to format
	 * @return the stack trace formatted into a string. The first line (=first
	 *         row) contains the custom string representation of the exception,
	 *         the following lines the standard string representation, i.e. stack
	 *         trace.
	 */
	String formatException(Throwable throwable) {
		// A null throwable yields an empty string rather than null, so callers can embed the
		// result directly.
		String ret = "";
		if (throwable != null) {
			StringWriter logStringWriter = new StringWriter();
			throwable.printStackTrace(new PrintWriter(logStringWriter));
			// The first line repeats toString() even though printStackTrace also starts with it,
			// so the exception text appears twice.
			ret = throwable.toString() + "\n" + logStringWriter.toString();
		}
		return ret;
	}
}

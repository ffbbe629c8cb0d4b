package com.torvatec.b2v.cdalib.logging;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

import java.text.MessageFormat;

/**
 * A formatter creating simple textual log entries.
 *
 */
class SimpleFormatter extends AbstractLogFormatter {

	/** The format string used for all simple logs. */
	private static final String FORMAT = "[%s] [%s] %s";

	/**
	 * @see com.torvatec.b2v.cdalib.logging.LogFormatter#format(com.torvatec.b2v.cdalib.logging.LogRecord)
	 */
	@Override
	public String format(LogRecord logEntry) {

		// The LogFormatter contract excludes null records; this fails loudly instead.
		if (logEntry == null) {
			throw new TechnicalException(
					TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
		}

		String msg = logEntry.getMessage();
		// Apply the params, if any, and replace square brackets so they don't
		// clash with the brackets of the format.
		if (msg != null) {
			Object[] params = logEntry.getParams();
			if (params != null) {
				msg = MessageFormat.format(msg, params);
			}
			// Brackets are replaced so the message can't be mistaken for the level and origin
			// fields.
			msg = escapeText(msg);
		}

		String stack = null;
		if (logEntry.getException() != null) {
			stack = formatException(logEntry.getException());
			stack = escapeText(stack);
		}
		if (stack != null) {
			// A null msg with an exception becomes "null" followed by the stack.
			msg += "\n" + stack;
		}

		return String.format(
				FORMAT,
				new Object[] { logEntry.getLevel(), logEntry.getOrigin(), msg });
	}

	/**
	 * Replaces square brackets in a text string by parentheses.
	 * 
	 * @param text
	 * @return the escaped string
	 */
	private static String escapeText(String text) {
		return text.replace('[', '(').replace(']', ')');
	}
}

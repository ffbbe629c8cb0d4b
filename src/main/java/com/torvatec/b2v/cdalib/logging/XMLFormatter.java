/*
 * Renders a LogRecord as one XML log element whose attributes carry the record's metadata and
 * whose msg, info and excp children hold CDATA-wrapped text; AppenderFactory pairs this formatter
 * with DatabaseAppender, which hands the result to the database manager.
 */
package com.torvatec.b2v.cdalib.logging;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

import java.text.MessageFormat;

/**
 * A formatter creating xml log entries.
 *
 */
class XMLFormatter extends AbstractLogFormatter {

	/** The format string used for all xml logs. */
	private static final String FORMAT = "<log level=\"%s\" time=\"%s\" timel=\"%d\" id=\"%s\" cat=\"%s\" comp=\"%s\" host=\"%s\" req=\"%s\" app=\"%s\" usr=\"%s\" vin=\"%s\" thread=\"%s\" origin=\"%s\"><msg>%s</msg><info>%s</info><excp>%s</excp></log>";

	/** Wraps the string in a CDATA section, splitting any embedded end marker. */
	private static String escapeXml(String s) {
		// Example: "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>, so the first section ends after
		// "a]]" and ">b" opens a second one, keeping the text intact.
		return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	/**
	 * @see com.torvatec.b2v.cdalib.logging.LogFormatter#format(com.torvatec.b2v.cdalib.logging.LogRecord)
	 */
	@Override
	public String format(LogRecord logEntry) {

		if (logEntry == null) {
			throw new TechnicalException(
					TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
		}

		String msg = logEntry.getMessage();
		// A null message stays null and %s prints it as the text null inside msg.
		if (msg != null) {
			Object[] params = logEntry.getParams();
			if (params != null) {
				msg = MessageFormat.format(msg, params);
			}
			msg = escapeXml(msg);
		}

		String info = logEntry.getInfo();
		if (info != null) {
			info = escapeXml(info);
		}

		// Without an exception excp is left empty rather than null.
		String exc = "";
		if (logEntry.getException() != null) {
			exc = formatException(logEntry.getException());
			exc = escapeXml(exc);
		}

		return String
				.format(FORMAT, logEntry.getLevel(), logEntry.getTime(),
						logEntry.getTimeLong(), logEntry.getLogId(),
						logEntry.getCategory(), logEntry.getComponent(),
						logEntry.getHost(), logEntry.getRequestId(),
						logEntry.getTargetApp(), logEntry.getUser(),
						logEntry.getVin(), logEntry.getThread(),
						logEntry.getOrigin(), msg, info, exc);
	}

}

package com.torvatec.b2v.cdalib.logging;

/**
 * A factory class of {@link Appender}.
 * <p>
 * This class is used internally by {@link Logger} only and implements the
 * factory method pattern. Using this pattern we hide the causes of creating
 * concrete {@link Appender} subclasses from its clients.
 *
 */
class AppenderFactory {

	/**
	 * Create a new database appender using a {@link XMLFormatter}.
	 * 
	 * @return the new appender instance
	 */
	static DatabaseAppender createDatabaseAppender() {
		// Every logger gets its own database appender; the XML formatter is fixed here, not
		// configurable.
		return new DatabaseAppender(new XMLFormatter());
	}

	/**
	 * Create a new console appender using a {@link SimpleFormatter}.
	 * 
	 * @return the new appender instance
	 */
	static ConsoleAppender createConsoleAppender() {
		// Console output always uses the plain bracketed format.
		return new ConsoleAppender(new SimpleFormatter());
	}
}

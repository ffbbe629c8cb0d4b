package com.torvatec.b2v.cdalib.logging;

import com.torvatec.b2v.cdalib.Configurator;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * A logging facility for common b2v applications.
 * <p>
 * Create an instance of {@link Logger} for each class you want to log for using
 * {@link Logger#getLogger(String)} or {@link Logger#getLogger(Class)}. Thereby,
 * convention over configuration is to identify a {@link Logger} instance by the
 * name of the class it is created for. Example:
 * <p>
 * 
 * <pre>
 * private static final Logger logger = Logger.getLogger(MyClass.class);
 * </pre>
 *
 */
public final class Logger {

	/** All appenders currently active for this logger instance. */
	private final Set<Appender> appenders;

	/**
	 * The "origin" as String. It usual the name of the class or the
	 * origin/origin name given at logger creation.
	 */
	private final String origin;

	/**
	 * Create a new logger instance for a given class.
	 * 
	 * @param forClass the class which this logger is created for. Must not be
	 *            <code>null</code>.
	 */
	private Logger(Class<?> forClass) {
		// A null class throws NullPointerException here; getLogger checks first.
		this(forClass.getName());
	}

	/**
	 * Create a new logger instance for a given name.
	 * 
	 * @param originName the name of the origin or the origin for which this
	 *            class is created for. Must not be <code>null</code>.
	 */
	private Logger(String originName) {
		// A fresh set per instance, so appenders are never shared between loggers.
		this.appenders = new HashSet<Appender>();
		this.origin = originName;

		// create initial appenders
		appenders.add(AppenderFactory.createDatabaseAppender());

		/*
		 * create log console appender, if console is enabled
		 */
		if (Configurator.getInstance().getBooleanProperty(
				"Logging.EnableConsoleLogging")) {
			// The console setting is read once, at creation; changing it later does not affect
			// existing loggers.
			appenders.add(AppenderFactory.createConsoleAppender());
		}
	}

	/**
	 * Get a logger instance.
	 * 
	 * @param forClass the class for which you need the logger object. Must not
	 *            be <code>null</code>.
	 * @return the Logger object for the class.
	 */
	public final static Logger getLogger(Class<?> forClass) {
		if (forClass == null) {
			throw new IllegalArgumentException("forClass is mandatory");
		} else {
			// No caching: each call builds a new logger with new appenders.
			return new Logger(forClass);
		}
	}

	/**
	 * Get a logger instance.
	 * 
	 * @param name the name of the origin for which you need the logger object.
	 *            Must not be <code>null</code>.
	 * @return the Logger object for the class.
	 */
	public final static Logger getLogger(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name is mandatory");
		} else {
			return new Logger(name);
		}
	}

	/**
	 * Indicates if a log record with the given <code>targetLevel</code> would
	 * be logged by this logger.
	 * 
	 * @param targetLevel the level to check.
	 * @return <code>true</code> if logger's level is lower or equal to
	 *         <code>targetLevel</code>.
	 */
	public boolean isEnabled(Level targetLevel) {
		boolean ret = false;
		if (targetLevel != null) {
			// Enabled when the configured level is at or below the target, e.g. configured WARN(3)
			// logs ERROR(4) but not INFO(2).
			if (getLevel().toInt() <= targetLevel.toInt()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Get the log level as configured in the {@link Configurator}.
	 */
	public Level getLevel() {
		// Read on every call, so level changes in the Configurator apply immediately.
		return Configurator.getInstance().getLogLevel();
	}

	/**
	 * Write the given log message to the log using {@link Level#DEBUG} and
	 * {@link Category#APPLICATION}.
	 * 
	 * @param msg the log message
	 * 
	 * @see #log(String, Level, Category, Throwable)
	 */
	public void debug(String msg) {
		log(msg, Level.DEBUG, Category.APPLICATION);
	}

	/**
	 * Write the given log message to the log using {@link Level#TRACE} and
	 * {@link Category#APPLICATION}.
	 * 
	 * @param msg the log message
	 * 
	 * @see #log(String, Level, Category, Throwable)
	 */
	public void trace(String msg) {
		log(msg, Level.TRACE, Category.APPLICATION);
	}

	/**
	 * Write the given log message to the log using {@link Level#INFO} and
	 * {@link Category#APPLICATION}.
	 * 
	 * @param msg the log message
	 * 
	 * @see #log(String, Level, Category, Throwable)
	 */
	public void info(String msg) {
		log(msg, Level.INFO, Category.APPLICATION);
	}

	/**
	 * Write the given log message to the log using {@link Level#WARN} and
	 * {@link Category#APPLICATION}.
	 * 
	 * @param msg the log message
	 * 
	 * @see #log(String, Level, Category, Throwable)
	 */
	public void warn(String msg) {
		log(msg, Level.WARN, Category.APPLICATION);
	}

	/**
	 * Write the given log message to the log using {@link Level#ERROR} and
	 * {@link Category#APPLICATION}.
	 * 
	 * @param msg the log message
	 * 
	 * @see #log(String, Level, Category, Throwable)
	 */
	public void error(String msg) {
		log(msg, Level.ERROR, Category.APPLICATION);
	}

	/**
	 * Write the given log message to the log using {@link Level#FATAL} and
	 * {@link Category#APPLICATION}.
	 * 
	 * @param msg the log message
	 * 
	 * @see #log(String, Level, Category, Throwable)
	 */
	public void fatal(String msg) {
		log(msg, Level.FATAL, Category.APPLICATION);
	}

	/**
	 * Write the given log message under the given log level and the given
	 * category to the log.
	 * 
	 * @param msg the log message. If msg is <code>null</code>, an empty string
	 *            will be used as a message.
	 * @param level the log level
	 * @param category the log category
	 * 
	 * @see #log(String, Level, Category, Throwable)
	 */
	public void log(String msg, Level level, Category category) {
		// Passing null args skips MessageFormat, so braces in msg are left as written.
		log(msg, level, category, (Throwable) null, (Object[]) null);
	}

	/**
	 * Write the given message number and a message under the given log level
	 * and the given category to the log.
	 * 
	 * @param msgno the message number.
	 * @param msg the log message. If msg is <code>null</code>, an empty string
	 *            will be used as a message.
	 * @param level the log level
	 * @param category the log category
	 * 
	 * @see #log(String, Level, Category, Throwable)
	 */
	public void log(MessageNo msgno, String msg, Level level, Category category) {
		log(msgno, msg, level, category, (Throwable) null, (Object[]) null);
	}

	/**
	 * Write the given log message, log level, category and exception to the
	 * log.
	 * <p>
	 * The specified log level is compared against the log level currently
	 * configured for this logger. In case the loggers level is lower or equal
	 * than the given one, the log entry will actually be written by all
	 * appenders attached to this logger. In case the given level is lower than
	 * the configured method returns immediately without any side effect.
	 * 
	 * @param msg the log message. If msg is <code>null</code>, an empty string
	 *            will be used as a message.
	 * @param level the log level
	 * @param category the log category
	 * @param t the log exception
	 * 
	 * @see Appender#writeLogRecord(LogRecord)
	 */
	public void log(String msg, Level level, Category category, Throwable t) {
		log(msg, level, category, t, (Object[]) null);
	}

	/**
	 * Write the given message number, log message, log level, category and
	 * exception to the log.
	 * <p>
	 * The specified log level is compared against the log level currently
	 * configured for this logger. In case the loggers level is lower or equal
	 * than the given one, the log entry will actually be written by all
	 * appenders attached to this logger. In case the given level is lower than
	 * the configured method returns immediately without any side effect.
	 * 
	 * @param msgno the message number.
	 * @param msg the log message. If msg is <code>null</code>, an empty string
	 *            will be used as a message.
	 * @param level the log level
	 * @param category the log category
	 * @param t the log exception
	 * 
	 * @see Appender#writeLogRecord(LogRecord)
	 */
	public void log(MessageNo msgno, String msg, Level level,
			Category category, Throwable t) {
		log(msgno, msg, level, category, t, (Object[]) null);
	}

	/**
	 * Write the given message number, log level, category the args to the log.
	 * 
	 * @param msgno the message number.
	 * @param level the log level
	 * @param category the log category
	 * @param t the log exception
	 * 
	 * @see Appender#writeLogRecord(LogRecord)
	 */
	public void log(MessageNo msgno, Level level, Category category, Throwable t) {
		// An empty message means only the message number text is logged.
		log(msgno, "", level, category, t, (Object[]) null);
	}

	/**
	 * Write the given log message, log level, category and the optional args to
	 * the log.
	 * <p>
	 * The specified log level is compared against the log level currently
	 * configured for this logger. In case the loggers level is lower or equal
	 * than the given one, the log entry will actually be written by all
	 * appenders attached to this logger. In case the given level is lower than
	 * the configured method returns immediately without any side effect.
	 * 
	 * @param msg the log message. If msg is <code>null</code>, an empty string
	 *            will be used as a message.
	 * @param level the log level
	 * @param category the log category
	 * @param args Optional arguments referenced by the format specifiers in the
	 *            message method
	 * 
	 * @see MessageFormat#format(Object[])
	 * @see Appender#writeLogRecord(LogRecord)
	 */
	public void log(String msg, Level level, Category category, Object... args) {
		log(msg, level, category, (Throwable) null, args);
	}

	/**
	 * Write the given message number, log message, log level, category and the
	 * optional args to the log.
	 * <p>
	 * The specified log level is compared against the log level currently
	 * configured for this logger. In case the loggers level is lower or equal
	 * than the given one, the log entry will actually be written by all
	 * appenders attached to this logger. In case the given level is lower than
	 * the configured method returns immediately without any side effect.
	 * 
	 * @param msgno the message number.
	 * @param msg the log message. If msg is <code>null</code>, an empty string
	 *            will be used as a message.
	 * @param level the log level
	 * @param category the log category
	 * @param args Optional arguments referenced by the format specifiers in the
	 *            message method
	 * 
	 * @see MessageFormat#format(Object[])
	 * @see Appender#writeLogRecord(LogRecord)
	 */
	public void log(MessageNo msgno, String msg, Level level,
			Category category, Object... args) {
		log(msgno, msg, level, category, (Throwable) null, args);
	}

	/**
	 * Write the given log message, log level, category and exception to the log
	 * enriched with the optional args.
	 * <p>
	 * The specified log level is compared against the log level currently
	 * configured for this logger. In case the loggers level is lower or equal
	 * than the given one, the log entry will actually be written by all
	 * appenders attached to this logger. In case the given level is lower than
	 * the configured method returns immediately without any side effect.
	 * 
	 * @param msg the log message. If msg is <code>null</code>, an empty string
	 *            will be used as a message.
	 * @param level the log level
	 * @param category the log category
	 * @param t the log exception
	 * @param args Optional arguments referenced by the format specifiers in the
	 *            message method
	 * 
	 * @see MessageFormat#format(Object[])
	 * @see Appender#writeLogRecord(LogRecord)
	 */
	public void log(String msg, Level level, Category category, Throwable t,
			Object... args) {

		// Each call needs an active context on the calling thread; it is resolved before the level
		// check, so even disabled calls throw without one.
		String loggingContextName = LoggingContext.getActive();

		if (loggingContextName == null) {
			throw new IllegalStateException(
					"No active LoggingContext set. "
							+ "Please call LoggingContext#set(String) first to set an active LoggingContext.");
		}

		// A missing named context makes LoggingContext.get throw IllegalStateException.
		log(null, msg, level, category, t,
				LoggingContext.get(loggingContextName), args);
	}

	/**
	 * Write the given message number, log message, log level, category and
	 * exception to the log enriched with the optional args.
	 * <p>
	 * The specified log level is compared against the log level currently
	 * configured for this logger. In case the loggers level is lower or equal
	 * than the given one, the log entry will actually be written by all
	 * appenders attached to this logger. In case the given level is lower than
	 * the configured method returns immediately without any side effect.
	 * 
	 * @param msgno the message number.
	 * @param msg the log message. If msg is <code>null</code>, an empty string
	 *            will be used as a message.
	 * @param level the log level
	 * @param category the log category
	 * @param t the log exception
	 * @param args Optional arguments referenced by the format specifiers in the
	 *            message method
	 * 
	 * @see MessageFormat#format(Object[])
	 * @see Appender#writeLogRecord(LogRecord)
	 */
	public void log(MessageNo msgno, String msg, Level level,
			Category category, Throwable t, Object... args) {

		// Same context requirement as the overload without a message number.
		String loggingContextName = LoggingContext.getActive();

		if (loggingContextName == null) {
			throw new IllegalStateException(
					"No active LoggingContext set. "
							+ "Please call LoggingContext#set(String) first to set an active LoggingContext.");
		}

		log(msgno, msg, level, category, t,
				LoggingContext.get(loggingContextName), args);
	}

	private void log(MessageNo msgno, String msg, Level level,
			Category category, Throwable t, LoggingContext loggingContext,
			Object... args) {

		// If the passed message is null, create a message with empty string.
		String fullMsg = "";
		// A null msg yields "" and args are ignored; MessageFormat also treats single quotes as
		// escapes.
		if (msg != null) {
			if (args != null) {
				fullMsg = MessageFormat.format(msg, args);
			} else {
				fullMsg = msg;
			}
		}

		if (msgno != null) {
			// MessageNo.toString ends with ": ", e.g. "(ABC-007) short: " followed by the message.
			fullMsg = msgno + fullMsg;
		}

		// Add all configuration information to LogRecord here, as this saves
		// "ugly" detours in formatter.
		// The message is already formatted, so no params are handed on.
		if (isEnabled(level)) {
			// Params are already applied above, so null is passed to keep formatters from
			// formatting the text a second time.
			LogRecord logRecord = new LogRecord(fullMsg, level, category, t,
					loggingContext, this.origin, (Object[]) null);
			// HashSet order, so appenders write in no fixed order; an exception from one stops the
			// rest.
			for (Appender appender : appenders) {
				appender.writeLogRecord(logRecord);
			}
		}
	}
}

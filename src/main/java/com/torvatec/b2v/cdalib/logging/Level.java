/*
 * Defines six logging levels with integers from DEBUG 0 to FATAL 5; Logger writes a record only
 * when the configured level's integer is at most the record's.
 */
package com.torvatec.b2v.cdalib.logging;

/**
 * Enumeration of possible logging levels.
 *
 */
public enum Level {
	FATAL(5), ERROR(4), WARN(3), INFO(2), TRACE(1), DEBUG(0);

	public static final int FATAL_INT = 5;
	public static final int ERROR_INT = 4;
	public static final int WARN_INT = 3;
	public static final int INFO_INT = 2;
	public static final int TRACE_INT = 1;
	public static final int DEBUG_INT = 0;

	private int levelValue;

	private Level(int levelValue) {
		this.levelValue = levelValue;
	}

	public int toInt() {
		return levelValue;
	}

}

/*
 * Static wrappers with the same arguments as android.util.Log's d, i, w and e methods; each
 * forwards its arguments unchanged when the flag is set and otherwise does nothing.
 */
package com.valtarel.remote.application;

/**
 * Application logging over android.util.Log, written only while Constants.LOGGING_ON is set.
 */
public final class Log {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private Log() {
	}

	public static void d(String tag, String msg) {
		if (Constants.LOGGING_ON) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Constants.LOGGING_ON) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (Constants.LOGGING_ON) {
			android.util.Log.i(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (Constants.LOGGING_ON) {
			android.util.Log.w(tag, msg);
		}
	}

	/**
	 * Logs the throwable without a message of its own.
	 */
	public static void w(String tag, Throwable tr) {
		if (Constants.LOGGING_ON) {
			android.util.Log.w(tag, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (Constants.LOGGING_ON) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (Constants.LOGGING_ON) {
			android.util.Log.e(tag, msg, tr);
		}
	}
}

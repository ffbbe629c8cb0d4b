package com.torvatec.b2v.cdalib.logging;

import com.torvatec.b2v.cdalib.Configurator;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The logging context provides with a container to store current logging
 * values.
 *
 */
public class LoggingContext implements LoggingContextIF {

	/*
	 * Thread local variables in order to avoid the necessity for synchronize
	 * methods for access to attributeMap.
	 */
	private final static ThreadLocal<Map<String, LoggingContext>> threadLocalInstance = new ThreadLocal<Map<String, LoggingContext>>();
	/**
	 * Per-thread request counter, shared by all contexts the thread creates.
	 */
	private final static ThreadLocal<Integer> lastRequestNr = new ThreadLocal<Integer>();
	/**
	 * Name of the context that Logger uses for the calling thread.
	 */
	private final static ThreadLocal<String> activeContext = new ThreadLocal<String>();

	/*
	 * The attributes of this logging context (request id, application id, user
	 * id and vin), keyed by the names from LoggingAttributes.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * Accumulated durations per attribute key.
	 */
	private final Map<String, Long> timeAttributes = new HashMap<String, Long>();

	/**
	 * Per-context counter; not synchronized, which relies on contexts staying on their own thread.
	 */
	private int nextLogId = 0;

	private final String logIdStem;

	/**
	 * Create a logging context and register it under the given name for the
	 * current thread. Use the add(String) method to create a logging context.
	 * 
	 * @param name the name for the logging context. The name must not be
	 *            <code>null</code>.
	 */
	private LoggingContext(String name) {
		// Create a clean (chars and digits) hex string unique to the thread
		String myThreadName = "T"
				+ Integer.toHexString(System.identityHashCode(Thread
						.currentThread()));

		// Create stem
		String deviceId = Configurator.getInstance().getDeviceId();
		// Stem is "deviceId-millisHex-Thash-", e.g. with millis 0x18a and hash 0x1f:
		// "dev-18a-T1f-".
		this.logIdStem = deviceId + "-"
				+ Long.toHexString(System.currentTimeMillis()) + "-"
				+ myThreadName + "-";

		// The first context on a thread gets request number 0, each later one the next number,
		// e.g. "T1f-0", "T1f-1".
		Integer requestNr = lastRequestNr.get();
		if (requestNr == null) {
			requestNr = 0;
		} else {
			requestNr += 1;
		}
		lastRequestNr.set(requestNr);
		setRequestId(myThreadName + "-" + Integer.toString(requestNr));

		Map<String, LoggingContext> contexts = threadLocalInstance.get();
		if (contexts == null) {
			contexts = new HashMap<String, LoggingContext>();
			threadLocalInstance.set(contexts);
		}
		// Registering under an existing name replaces the previous context, but its request number
		// is still consumed.
		contexts.put(name, this);
	}

	/**
	 * Adds a new logging context with the given name for the current thread to
	 * the thread.
	 * 
	 * @param name the name for the logging context. The name must not be
	 *            <code>null</code>.
	 * @return the logging context that was added.
	 */
	public static LoggingContext add(String name) {
		if (name != null) {
			return new LoggingContext(name);
		} else {
			throw new IllegalArgumentException("name may not be null.");
		}
	}

	/**
	 * Adds a new logging context with the given name for the current thread to
	 * the thread and sets it active.
	 * 
	 * @param name the name for the logging context. The name must not be
	 *            <code>null</code>.
	 * @return the logging context that was added.
	 */
	public static LoggingContext addAndSetActive(String name) {
		LoggingContext context = add(name);
		// setActive looks the name up again, which succeeds because add just registered it.
		setActive(name);
		return context;
	}

	/**
	 * Gets the logging context with the given name.
	 * 
	 * @param name the name for the logging context.
	 * @return the logging context with the given name from the thread. Throws
	 *         an {@link IllegalStateException} if it does not exist.
	 */
	public static LoggingContext get(String name) {
		if (name != null) {
			Map<String, LoggingContext> contexts = threadLocalInstance.get();
			// An empty map is reported as "no context" rather than as an unknown name.
			if (contexts != null && !contexts.isEmpty()) {
				LoggingContext context = contexts.get(name);
				if (context != null) {
					return context;
				} else {
					throw new IllegalStateException(
							"LoggingContext with name \""
									+ name
									+ "\" does not exist for thread named \""
									+ Thread.currentThread().getName() + "\".");
				}
			} else {
				throw new IllegalStateException(
						"No LoggingContext exists for thread named \""
								+ Thread.currentThread().getName() + "\".");
			}
		} else {
			throw new IllegalArgumentException("name may not be null.");
		}
	}

	/**
	 * Sets the logging context with the given name active.
	 * 
	 * @param name the name for the logging context.
	 */

	public static void setActive(String name) {
		// Called only for its exception: an unknown name cannot become active.
		LoggingContext.get(name);
		activeContext.set(name);
	}

	/**
	 * Removes the logging context with the given name from the thread.
	 * 
	 * @param name The name of the logging context that shall be deleted.
	 */
	public static void remove(String name) {
		if (!(name != null)) {
			throw new IllegalArgumentException("name may not be null.");
		} else {
			Map<String, LoggingContext> contexts = threadLocalInstance.get();
			if (contexts != null && !contexts.isEmpty()) {
				// Removing an absent name is silently ignored, as long as the thread has some
				// context.
				contexts.remove(name);
			} else {
				throw new IllegalStateException(
						"No LoggingContext exists for thread named \""
								+ Thread.currentThread().getName() + "\".");

			}

			// Clears the active name so Logger fails fast instead of looking up a removed context.
			if (name.equals(activeContext.get())) {
				activeContext.remove();
			}
		}
	}

	/**
	 * Check if a logging context with the given name exists.
	 * 
	 * @param name the name for the logging context.
	 * @return A boolean that indicates if a logging context with the given name
	 *         exists.
	 */
	public static boolean exists(String name) {
		boolean ret = false;

		if (name != null) {
			Map<String, LoggingContext> contexts = threadLocalInstance.get();
			if (contexts != null) {
				ret = contexts.containsKey(name);
			}
		}
		return ret;
	}

	/**
	 * Get the names of the LoggingContextes of the thread.
	 * 
	 * @return Names of the of the LoggingContextes belonging to the thread.
	 */
	public static Set<String> getNames() {
		Set<String> ret;
		Map<String, LoggingContext> contexts = threadLocalInstance.get();
		if (contexts != null) {
			// This is the live key set, so it reflects later changes and removals through it alter
			// the registry.
			ret = contexts.keySet();
		} else {
			ret = new HashSet<String>();
		}
		return ret;
	}

	/**
	 * Get the name of the active LoggingContext of the thread.
	 * 
	 * @return The name of the active LoggingContext if there is one, else null.
	 */
	public static String getActive() {
		return activeContext.get();
	}

	/**
	 * Delete all logging contexts belonging to the current thread.
	 */
	@Override
	public void destroy() {
		// Removes every context of the current thread, not just this one; the request counter is
		// kept.
		threadLocalInstance.remove();
		activeContext.remove();
	}

	/**
	 * Method setRequestID.
	 * 
	 * @see com.torvatec.b2v.cdalib.logging.LoggingContextIF#setRequestId(java.lang.String)
	 */
	@Override
	public void setRequestId(String reqId) {
		attributes.put(LoggingAttributes.ATT_REQUEST_ID, reqId);
	}

	/**
	 * Set application id for this logging context.
	 * 
	 * @param targetApp the application id to set
	 */
	@Override
	public void setApplicationId(String targetApp) {
		attributes.put(LoggingAttributes.ATT_APP_ID, targetApp);
	}

	/**
	 * Sets the user id for this logging context.
	 * 
	 * @param userId the user id to set
	 */
	@Override
	public void setUserId(String userId) {
		attributes.put(LoggingAttributes.ATT_USER_ID, userId);
	}

	/**
	 * Sets the vin for this logging context.
	 * 
	 * @param vin the vin to set
	 * @see com.torvatec.b2v.cdalib.logging.LoggingContextIF#setVin(String)
	 */
	@Override
	public void setVin(String vin) {
		attributes.put(LoggingAttributes.ATT_VIN, vin);
	}

	/**
	 * Get attribute map for logging.
	 * 
	 * @return the attributes as a String Map
	 */
	@Override
	public Map<String, Object> getAttributes() {
		// Read-only view; it reflects later setter calls.
		return Collections.unmodifiableMap(attributes);
	}

	@Override
	public Map<String, Long> getTimeAttributes() {
		return Collections.unmodifiableMap(timeAttributes);
	}

	/**
	 * Sums durations per key, e.g. 30 then 20 gives 50.
	 */
	void addTimeForAttribute(String attr, long value) {
		Long old = timeAttributes.get(attr);
		if (old == null) {
			timeAttributes.put(attr, value);
		} else {
			timeAttributes.put(attr, old + value);
		}
	}

	/**
	 * Create a new logger-ID. Stem was created upon creation, the counter is
	 * kept per logging context.
	 */
	String nextLogId() {
		// Post-increment, so the first id ends in 0, e.g. stem + "0", then stem + "1".
		return logIdStem + (nextLogId++);
	}

}

package com.torvatec.b2v.cdalib;

import android.content.Context;

import com.torvatec.b2v.cdalib.backend.DataMapper;
import com.torvatec.b2v.cdalib.backend.HTTPConnectionManager;
import com.torvatec.b2v.cdalib.exception.TechnicalException;

/**
 * Internal class factory used to apply dependency injection.
 */
public final class ClassFactory {

	/** Class factory instance (Singleton). */
	private static ClassFactory instance;

	/** Configurator instance (Singleton). */
	private final Configurator configurator;

	/**
	 * Static like the other cached instances, so they are shared by everything that uses the
	 * single factory.
	 */
	private static AuthManager authManager;

	/** HTTP connection manager instance (Singleton). */
	private static HTTPConnectionManager connectionManager;

	/** DataMapper instance (Singleton). */
	private static DataMapper dataMapper;

	/** CommandDispatcher instance (Singleton). */
	private static CommandDispatcher commandDispatcher;

	/**
	 * Cached like commandDispatcher but resolved from its own property,
	 * ClassMapping.CommandDispatcherMCVClass.
	 */
	private static CommandDispatcherMCV commandDispatcherMCV;

	/**
	 * Private constructor as part of Singleton implementation.
	 * 
	 * @throws TechnicalException
	 */
	private ClassFactory() throws TechnicalException {
		// The configurator is obtained once. Its class-mapping properties decide which
		// implementation each getter creates.
		configurator = Configurator.getInstance();
	}

	public static void setContext(Context context) {
		// A null context is rejected here so it is never stored in ContextHolder.
		if (context == null) {
			throw new TechnicalException(
					TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
		}
		ContextHolder.setContext(context);
	}

	/**
	 * Singleton access.
	 * 
	 * @return ClassFactory instance
	 * @throws TechnicalException
	 */
	public static synchronized ClassFactory getInstance() throws TechnicalException {
		// The method is synchronized, so concurrent first calls still create exactly one factory.
		if (instance == null) {
			instance = new ClassFactory();
		}
		return instance;
	}

	/**
	 * Returns an instance to <code>HTTPConnectionManager</code>, creating it if
	 * necessary.
	 * 
	 * @return HTTPConnectionManager instance
	 * @throws TechnicalException
	 */
	public synchronized HTTPConnectionManager getHttpConnectionManager()
			throws TechnicalException {

		// check if connection manager object must be created
		if (connectionManager == null) {

			// read instance class from properties
			final String CLASS_NAME = configurator.getStringProperty("ClassMapping.HTTPConnectionManagerClass");
			// The implementation class comes from configuration. Without the property, nothing is
			// cached and every call throws again.
			if (CLASS_NAME != null) {

				// instantiate connection manager class
				connectionManager = createInstanceForClassName(CLASS_NAME);

			} else {
				throw new TechnicalException(
						TechnicalException.Reason.PROPERTY_NOT_FOUND,
						"Missing property: ClassMapping.HTTPConnectionManagerClass");
			}
		}
		return connectionManager;
	}

	/**
	 * Returns an instance to <code>AuthManager</code>, creating it if
	 * necessary.
	 * 
	 * @return AuthManager instance
	 * @throws TechnicalException
	 */
	public synchronized AuthManager getAuthManager() throws TechnicalException {

		// check if auth manager object must be created
		if (authManager == null) {
			// Unlike the other getters, the class is fixed instead of read from configuration, but
			// it is still created reflectively through the same path.
			final String CLASS_NAME = com.torvatec.b2v.cdalib.AuthManager.class.getName();

			// instantiate auth manager instance
			authManager = createInstanceForClassName(CLASS_NAME);
		}
		return authManager;
	}

	/**
	 * Returns an instance to <code>DataMapper</code>, creating it if necessary.
	 * 
	 * @return DataMapper instance
	 * @throws TechnicalException
	 */
	public synchronized DataMapper getDataMapper() throws TechnicalException {

		// check if data mapper object must be created
		if (dataMapper == null) {

			// read instance class from properties
			final String CLASS_NAME = configurator
					.getStringProperty("ClassMapping.DataMapperClass");
			// Missing configuration leaves dataMapper null, so a later call retries the lookup.
			if (CLASS_NAME != null) {

				// instantiate data mapper class
				dataMapper = createInstanceForClassName(CLASS_NAME);

			} else {
				throw new TechnicalException(
						TechnicalException.Reason.PROPERTY_NOT_FOUND,
						"Missing property: ClassMapping.DataMapperClass");
			}
		}
		return dataMapper;
	}

	/**
	 * Returns an instance to <code>CommandDispatcher</code>, creating it if
	 * necessary.
	 * 
	 * @return CommandDispatcher instance
	 * @throws TechnicalException
	 */
	public synchronized CommandDispatcher getCommandDispatcher()
			throws TechnicalException {

		// check if command dispatcher object must be created
		if (commandDispatcher == null) {

			// read instance class from properties
			final String CLASS_NAME = configurator
					.getStringProperty("ClassMapping.CommandDispatcherClass");
			// Only a non-null class name is instantiated; an empty string would go on to fail in
			// Class.forName.
			if (CLASS_NAME != null) {

				// instantiate command dispatcher class
				commandDispatcher = createInstanceForClassName(CLASS_NAME);

			} else {
				throw new TechnicalException(
						TechnicalException.Reason.PROPERTY_NOT_FOUND,
						"Missing property: ClassMapping.CommandDispatcherClass");
			}
		}
		return commandDispatcher;
	}
	
	/**
	 * Returns an instance to <code>CommandDispatcherMCV</code>, creating it if
	 * necessary.
	 * 
	 * @return CommandDispatcherMCV instance
	 * @throws TechnicalException
	 */
	public synchronized CommandDispatcherMCV getCommandDispatcherMCV()
			throws TechnicalException {
	
		// check if command dispatcher object must be created
		if (commandDispatcherMCV == null) {
	
			// read instance class from properties
			final String CLASS_NAME = configurator
					.getStringProperty("ClassMapping.CommandDispatcherMCVClass");
			// Same lazy pattern as the other getters: created once under the factory lock and
			// reused afterwards.
			if (CLASS_NAME != null) {
	
				// instantiate command dispatcher class
				commandDispatcherMCV = createInstanceForClassName(CLASS_NAME);
	
			} else {
				throw new TechnicalException(
						TechnicalException.Reason.PROPERTY_NOT_FOUND,
						"Missing property: ClassMapping.CommandDispatcherMCVClass");
			}
		}
		return commandDispatcherMCV;
	}

	/**
	 * Creates a class instance from a class name with a generic type E.
	 * 
	 * @param className
	 *            Name of the class to instantiate
	 * @return Instance of the class with generic type E
	 */
	@SuppressWarnings("unchecked")
	private <E> E createInstanceForClassName(String className)
			throws TechnicalException {

		Class<?> clazz;
		try {
			// Needs a fully qualified class name that is visible to this class's loader.
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e1) {
			throw new TechnicalException(
					TechnicalException.Reason.CLASS_INSTANTIATION_FAILED, e1);
		}
		try {
			// Class.newInstance needs an accessible no-argument constructor. Exceptions thrown by
			// that constructor are not wrapped here and reach the caller as they are.
			return (E) clazz.newInstance();
		} catch (IllegalAccessException e) {
			throw new TechnicalException(
					TechnicalException.Reason.CLASS_INSTANTIATION_FAILED, e);
		} catch (InstantiationException e) {
			throw new TechnicalException(
					TechnicalException.Reason.CLASS_INSTANTIATION_FAILED, e);
		}
	}
}

package com.torvatec.b2v.cdalib;

import com.torvatec.b2v.cdalib.backend.HTTPConnectionManager;
import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.database.DatabaseManager;
import com.torvatec.b2v.cdalib.exception.ExternalException;
import com.torvatec.b2v.cdalib.exception.InternalException;
import com.torvatec.b2v.cdalib.exception.TechnicalException;
import com.torvatec.b2v.cdalib.logging.Category;
import com.torvatec.b2v.cdalib.logging.Level;
import com.torvatec.b2v.cdalib.logging.Logger;
import com.torvatec.b2v.cdalib.logging.LoggingContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the statistics, ranking, charging profile and app registration calls. Every vin based
 * method follows the same order: set the logging context, reject a null vin, check the vehicle
 * exists in the local database, then call the backend. ExternalException from the backend is
 * always rethrown as InternalException, so callers of this class get InternalException for backend
 * failures too.
 */
public class CommandDispatcherMCVImpl implements CommandDispatcherMCV
{

	/* --------- LOGGER SECTION ---------- */
	private static final Logger LOGGER = Logger.getLogger(AuthManager.class);

	/* --------- CLASS VARIABLES ---------- */
	private final DatabaseManager dbManager;
	/**
	 * Shared connection manager from ClassFactory; every backend request of this class goes
	 * through it.
	 */
	private final HTTPConnectionManager conManager;
	/**
	 * Needed only by getRangeSpider, which sends the locally permitted service names to the
	 * backend.
	 */
	private final AuthManager authManager;

	/* --------- CLASS LIFECYCLE ---------- */
	public CommandDispatcherMCVImpl()
	{
		/* Activate a logging context and initialize the logging system. */
		LoggingContext.addAndSetActive("CDaLib");
		// The context is activated before any other step so that the initialization logging
		// already runs inside the CDaLib context.
		LOGGER.info("Initializing CDaLib 1.4.1");

		/* Prepare database access */
		dbManager = DatabaseManager.getInstance();

		/* Start REST client. */
		conManager = ClassFactory.getInstance().getHttpConnectionManager();

		/* Get the authentication manager. */
		authManager = ClassFactory.getInstance().getAuthManager();

	}

	/* --------- LOCAL VARIABLES ---------- */
	private static final String B2V_SPUTIL = "sputil";

	/* --------- INTERFACE METHODS ---------- */
	@Override
	public void registerApp(String vin, String appId, String pushToken)
			throws InternalException, ExternalException {

		// All methods wrap their body in one try so that TechnicalException and ExternalException
		// are both turned into InternalException before leaving the method.
		try {
			/* Set the logging context relevant to this service invocation. */
			LoggingContext context = LoggingContext
					.addAndSetActive("CDaLib");
			// The vin is put into the logging context before it is validated, so even the log
			// entry for a rejected call carries the vin (which may be null).
			context.setVin(vin);
			context.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.registerApp()");

			/*
			 * Perform the necessary validation steps to proceed with
			 * processing.
			 */
			if (vin == null) {
				// The null check runs first so a null vin never reaches the database lookup or the
				// backend.
				throw new TechnicalException(
						TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			/* Check that the vehicle exists in the database. */
			LOGGER.debug("Checking if vehicle with VIN " + vin
					+ " exists in database");
			// Checked locally before the backend is contacted, so an unknown vin fails with
			// VEHICLE_NOT_FOUND without a network request.
			if (!dbManager.vehicleExists(vin)) {
				throw new InternalException(
						InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			/* Register the app at the backend. */
			LOGGER.debug("Requesting registerApp service for VIN " + vin
					+ " from backend");
			// The platform is sent as the fixed value ANDROID; unregisterApp sends the same value,
			// and the two must match for the backend to pair them.
			String response = conManager.registerApp(vin,appId,pushToken,"ANDROID");
			LOGGER.info("registerApp data from backend: " + response);

			LOGGER.trace("Leaving CommandDispatcherImpl.registerApp()");

		} catch (TechnicalException te) {
			/* Exceptions of type TechnicalException are always fatal. */
			LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
			// The TechnicalException is kept as cause, so its reason, for example
			// MANDATORY_PARAMETER_MISSING, stays visible to the caller.
			throw new InternalException(te);
		} catch (ExternalException e) {
			// Only the reason UNEXPECTED_EXCEPTION is passed on; the ExternalException itself
			// appears only in this log entry, not in the thrown exception.
			LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}
	
	/**
	 * Removes the app registration for vin and appId; same validation order and exception mapping
	 * as registerApp.
	 */
	@Override
	public void unregisterApp(String vin, String appId) throws InternalException, ExternalException {
		try {
			/* Set the logging context relevant to this service invocation. */
			LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
			context.setVin(vin);
			context.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.unregisterApp()");

			/*
			 * Perform the necessary validation steps to proceed with processing.
			 */
			if (vin == null) {
				throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			/* Check that the vehicle exists in the database. */
			LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
			if (!dbManager.vehicleExists(vin)) {
				throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			/* Unregister the app at the backend. */
			LOGGER.debug("Requesting unregisterApp service for VIN " + vin + " from backend");
			// Uses the same fixed platform value as registerApp.
			String response = conManager.unregisterApp(vin,appId,"ANDROID");
			LOGGER.info("deregisterApp data from backend: " + response);

			LOGGER.trace("Leaving CommandDispatcherImpl.unregisterApp()");

		} catch (TechnicalException te) {
			/* Exceptions of type TechnicalException are always fatal. */
			LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
			throw new InternalException(te);
		} catch (ExternalException e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
			throw new InternalException(InternalException.Reason.UNEXPECTED_EXCEPTION);
		}

	}	
	

	/**
	 * Returns the backend response unchanged; it is also logged in full at info level.
	 */
	@Override
	public String retrieveStatistics(String vin) throws InternalException, ExternalException
	{
		try {
			/* Set the logging context relevant to this service invocation. */
			LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
			context.setVin(vin);
			context.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.retrieveStatistics()");

			/*
			 * Perform the necessary validation steps to proceed with
			 * processing.
			 */
			if (vin == null) {
				throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			/* Check that the vehicle exists in the database. */
			LOGGER.debug("Checking if vehicle with VIN " + vin
					+ " exists in database");
			if (!dbManager.vehicleExists(vin)) {
				throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			/* Retrieve data from backend. */
			LOGGER.debug("Requesting retrieveStatictics service for VIN " + vin + " from backend");
			String response = conManager.retrieveStatistics(vin);
			LOGGER.info("retrieveStatistics data from backend: " + response);

			/* Return the data to the caller. */
			LOGGER.trace("Leaving CommandDispatcherImpl.retrieveStatistics()");

			return response;

		} catch (TechnicalException te) {
			/* Exceptions of type TechnicalException are always fatal. */
			LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
			throw new InternalException(te);
		} catch (ExternalException e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
			throw new InternalException(InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * The ranking arguments are passed to the backend without checks here; only the vin is
	 * validated.
	 */
	@Override
	public String retrieveRankings(String vin, int numTopElements, int numBeforeAfterElements,
			List<String> StatisticsAttributeNames) throws InternalException, ExternalException
	{
		try {
			/* Set the logging context relevant to this service invocation. */
			LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
			context.setVin(vin);
			context.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.retrieveRankings()");

			/*
			 * Perform the necessary validation steps to proceed with
			 * processing.
			 */
			if (vin == null) {
				throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			/* Check that the vehicle exists in the database. */
			LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
			if (!dbManager.vehicleExists(vin)) {
				throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			
			/* Retrieve data from backend. */
			LOGGER.debug("Requesting retrieveRankings service for VIN " + vin + " from backend");
			
			
			// Zero, negative or empty ranking arguments are forwarded as they are, so the backend
			// decides how to treat them.
			String response = conManager.retrieveRankings(vin,numTopElements,numBeforeAfterElements,StatisticsAttributeNames);
			LOGGER.info("retrieveRankings data from backend: " + response);
			
			

			/* Return the data to the caller. */
			LOGGER.trace("Leaving CommandDispatcherImpl.retrieveRankings()");

			return response;

		} catch (TechnicalException te) {
			/* Exceptions of type TechnicalException are always fatal. */
			LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
			throw new InternalException(te);
		} catch (ExternalException e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
			throw new InternalException(InternalException.Reason.UNEXPECTED_EXCEPTION);
		}

	}

	/**
	 * The backend response is only logged; the caller gets no result and learns of failure only
	 * through an exception.
	 */
	@Override
	public void resetStatisticsAndRankings(String vin) throws InternalException, ExternalException
	{

		
		try {
			/* Set the logging context relevant to this service invocation. */
			LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
			context.setVin(vin);
			context.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.resetStatistics()");

			/*
			 * Perform the necessary validation steps to proceed with processing
			 */
			if (vin == null) {
				throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			/* Check that the vehicle exists in the database. */
			LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
			if (!dbManager.vehicleExists(vin)) {
				throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			/* Reset Statistics and Rankings data at backend. */
			LOGGER.debug("Requesting resetStatistics service for VIN " + vin + " from backend");
			
			
			// Resets both statistics and rankings in one backend call.
			String response = conManager.resetStatisticsAndRankings(vin);
			LOGGER.info("resetStatistics data from backend: " + response);
			
			

			LOGGER.trace("Leaving CommandDispatcherImpl.resetStatistics()");
			return;

		} catch (TechnicalException te) {
			/* Exceptions of type TechnicalException are always fatal. */
			LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
			throw new InternalException(te);
		} catch (ExternalException e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
			throw new InternalException(InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
		
	}

	/**
	 * The profile attributes are forwarded as given; only the vin is checked, so a null profile
	 * still reaches the backend.
	 */
	@Override
	public String setChargingProfile(String vin, String chargingProfileAttributes)
			throws InternalException, ExternalException {
	
		try {
			/* Set the logging context relevant to this service invocation. */
			LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
			context.setVin(vin);
			context.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.setChargingProfile()");

			/*
			 * Perform the necessary validation steps to proceed with processing
			 */
			if (vin == null) {
				throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			/* Check that the vehicle exists in the database. */
			LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
			if (!dbManager.vehicleExists(vin)) {
				throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			/* Send the charging profile to the backend. */
			LOGGER.debug("Requesting setChargingProfile service for VIN " + vin + " from backend");
			
			
			String response = conManager.setChargingProfile(vin, chargingProfileAttributes);
			LOGGER.info("setChargingProfile data from backend: " + response);
			
			

			/* Return the data to the caller. */
			LOGGER.trace("Leaving CommandDispatcherImpl.setCharging()");
			return response;

		} catch (TechnicalException te) {
			/* Exceptions of type TechnicalException are always fatal. */
			LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
			throw new InternalException(te);
		} catch (ExternalException e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
			throw new InternalException(InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * Returns the charging profile response unchanged.
	 */
	@Override
	public String retrieveChargingProfile(String vin) throws InternalException, ExternalException {
		try {
			/* Set the logging context relevant to this service invocation. */
			LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
			context.setVin(vin);
			context.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.getChargingProfile()");

			/*
			 * Perform the necessary validation steps to proceed with
			 * processing.
			 */
			if (vin == null) {
				throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			/* Check that the vehicle exists in the database. */
			LOGGER.debug("Checking if vehicle with VIN " + vin
					+ " exists in database");
			if (!dbManager.vehicleExists(vin)) {
				throw new InternalException(
						InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			/* Retrieve data from backend. */
			LOGGER.debug("Requesting getChargingProfile data for VIN " + vin
					+ " from backend");
			String response = conManager.retrieveChargingProfile(vin);
			LOGGER.info("getChargingProfile data from backend: " + response);

			/* Return the data to the caller. */
			LOGGER.trace("Leaving CommandDispatcherImpl.getChargingProfile()");

			return response;

		} catch (TechnicalException te) {
			/* Exceptions of type TechnicalException are always fatal. */
			LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
			throw new InternalException(te);
		} catch (ExternalException e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * Returns the vehicle information response unchanged.
	 */
	@Override
	public String getVehicleInformation(String vin) throws InternalException, ExternalException {

		try {
			/* Set the logging context relevant to this service invocation. */
			LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
			context.setVin(vin);
			context.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.getVehicleInformation()");

			/*
			 * Perform the necessary validation steps to proceed with processing.
			 */
			if (vin == null) {
				throw new TechnicalException(
						TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			/* Check that the vehicle exists in the database. */
			LOGGER.debug("Checking if vehicle with VIN " + vin
					+ " exists in database");
			if (!dbManager.vehicleExists(vin)) {
				throw new InternalException(
						InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			/* Retrieve data from backend. */
			LOGGER.debug("Requesting getVehicleInformation data for VIN " + vin + " from backend");
			String response = conManager.getVehicleInformation(vin);
			LOGGER.info("getVehicleInformation data from backend: " + response);

			/* Return the data to the caller. */
			LOGGER.trace("Leaving CommandDispatcherImpl.getVehicleInformation()");

			return response;

		} catch (TechnicalException te) {
			/* Exceptions of type TechnicalException are always fatal. */
			LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
			throw new InternalException(te);
		} catch (ExternalException e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
		
	}

	/**
	 * Unlike the other vin methods, this one also sends the names of the locally permitted
	 * services, so the backend request depends on the local authorization state.
	 */
	@Override
	public String getRangeSpider(String vin) throws InternalException,
	    ExternalException
	{
		String response;

		try
		{
			/* Set the logging context relevant to this service invocation. */
			LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
			context.setVin(vin);
			context.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.getRangeSpider()");

			/*
			 * Perform the necessary validation steps to proceed with processing.
			 */
			if (vin == null)
			{
				throw new TechnicalException(
				    TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			/* Check that the vehicle exists in the database. */
			LOGGER.debug("Checking if vehicle with VIN " + vin
			    + " exists in database");
			if (!dbManager.vehicleExists(vin))
			{
				throw new InternalException(
				    InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			/* Collect the backend names of the locally permitted services. */
			final Set<Service> services1 = authManager.getLocalServices(vin);
			// A set is used because several services can map to the same backend name; each name
			// is sent only once.
			final Set<String> serviceNames = new HashSet<String>();

			// With no locally permitted services the set stays empty and the backend is still
			// called with it.
			for (final Service service : services1)
			{
				// One service may contribute several backend names.
				serviceNames.addAll(service.serviceNamesForBackend());
			}

			/* Retrieve data from backend. */
			LOGGER.debug("Requesting getRangeSpider data for VIN " + vin
			    + " from backend");
			// The backend receives the vin and the collected service names together.
			response = conManager.getRangeSpider(vin, serviceNames);
			LOGGER.info("getVehicleInformation data from backend: " + response);

			/* Return the data to the caller. */
			LOGGER.trace("Leaving CommandDispatcherImpl.getRangeSpider()");

			return response;
		}
		catch (TechnicalException te)
		{
			/* Exceptions of type TechnicalException are always fatal. */
			LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
			throw new InternalException(te);
		}
		catch (ExternalException e)
		{
			LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
			throw new InternalException(
			    InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * Needs no vin, so there is no validation or database check and the logging context gets no
	 * vin; the coordinates, radius and maxResults are forwarded as they are.
	 */
	@Override
	public String searchChargingStationsPoi(double latitude, double longitude,
	    double radius, int maxResults) throws InternalException, ExternalException
	{
		try
		{
			/* Set the logging context relevant to this service invocation. */
			LoggingContext.addAndSetActive("CDaLib").setApplicationId(
			    B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.getStatDynPOIData()");

			/* Retrieve data from backend. */
			final String response = conManager.searchChargingStationsPoi(latitude,
			    longitude, radius, maxResults);
			LOGGER.info("getStatDynPOIData data from backend: " + response);

			/* Return the data to the caller. */
			LOGGER.trace("Leaving CommandDispatcherImpl.getStatDynPOIData()");
			return response;
		}
		catch (TechnicalException te)
		{
			/* Exceptions of type TechnicalException are always fatal. */
			LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
			// Same mapping as the vin based methods: technical errors keep their cause, backend
			// errors become UNEXPECTED_EXCEPTION.
			throw new InternalException(te);
		}
		catch (ExternalException e)
		{
			LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
			throw new InternalException(
			    InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}
}

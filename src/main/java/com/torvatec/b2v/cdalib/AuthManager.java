package com.torvatec.b2v.cdalib;

import com.torvatec.b2v.cdalib.backend.HTTPConnectionManager;
import com.torvatec.b2v.cdalib.backend.serialization.CreateTokenResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetServicesResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetVehiclesResponse;
import com.torvatec.b2v.cdalib.backend.serialization.ModifyTokenResponse;
import com.torvatec.b2v.cdalib.backend.serialization.UserData;
import com.torvatec.b2v.cdalib.backend.serialization.VehicleImageRaw;
import com.torvatec.b2v.cdalib.common.Question;
import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.common.TokenInfo;
import com.torvatec.b2v.cdalib.common.TokenResult;
import com.torvatec.b2v.cdalib.common.User;
import com.torvatec.b2v.cdalib.common.Vehicle;
import com.torvatec.b2v.cdalib.database.DatabaseManager;
import com.torvatec.b2v.cdalib.exception.ExternalException;
import com.torvatec.b2v.cdalib.exception.InternalException;
import com.torvatec.b2v.cdalib.exception.TechnicalException;
import com.torvatec.b2v.cdalib.logging.Category;
import com.torvatec.b2v.cdalib.logging.Level;
import com.torvatec.b2v.cdalib.logging.Logger;
import com.torvatec.b2v.cdalib.logging.LoggingContext;

import java.util.Map;
import java.util.Set;

/**
 * Entry point for user registration, vehicle, service and token handling.
 */
public class AuthManager {

	/**
	 * Static so that every AuthManager instance logs through the same logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(AuthManager.class);

	/** Version */
	private static final String VERSION = "1.4.1";

	// Application-IDs
	private static final String B2V_SPUTIL = "sputil";
	/**
	 * Application IDs are set on the logging context so that log entries show which back end a
	 * call went to: SEC for registration and SPUTIL for vehicles, services and tokens.
	 */
	private static final String B2V_SEC = "sec";

	private final DatabaseManager dbManager;
	private final HTTPConnectionManager conManager;

	/**
	 * Creates the manager and obtains the database and connection managers.
	 */
	public AuthManager() {
		// initialize logging context
		LoggingContext.addAndSetActive("CDaLib");

		// The version logged here is the same constant that getVersion() returns, so logs and
		// callers report the same value.
		LOGGER.info("Initializing CDaLib " + VERSION);

		// get database manager
		dbManager = DatabaseManager.getInstance();
		
		// This runs while ClassFactory.getAuthManager() may still hold the factory's lock. Java
		// monitors are reentrant, so the nested synchronized call from the same thread does not
		// block.
		conManager = ClassFactory.getInstance().getHttpConnectionManager();
	}

	/**
	 * Returns the version of the library.
	 * 
	 * @return library version
	 */
	public String getVersion() {
		return VERSION;
	}

	/**
	 * Method to be called before registration By calling this method questions
	 * (if there are any) may be pre-fetched which will optimize user
	 * interaction time. With calling this method deleteAllUserData() must not
	 * be called
	 * 
	 * @param loginName
	 *            login name
	 * @param password
	 *            password
	 * @param vin
	 *            The vehicle's VIN
	 * @param services
	 *            The services which should be included in the token
	 * @param language
	 *            language of the questions to return
	 * @return questions in the given language, {@code null} if there are none
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public Set<Question> preRegisterUser(String loginName, String password, String vin,
			Set<Service> services, String language) throws InternalException,
			ExternalException {
		// Stays null when no token result arrives, when the result carries no question map, or
		// when the map has no entry for the requested language.
		Set<Question> result = null;
		// register user with auto-login
		registerUser(loginName, password, true);
		// get vehicle to have vin available
		getVehicles();
		// call get services (if already a token exists for this services the
		// token is read from database)
		getServices(vin);

		// The steps above must run in this order. registerUser clears the database, and
		// getVehicles then writes the vehicles back. Without that, the vehicleExists check in
		// createToken fails with VEHICLE_NOT_FOUND.
		TokenResult tokenResult = createToken(vin, services,
				null);
		Map<String, Set<Question>> questions = null;
		// Guards against a null result so that a missing result yields null instead of a
		// NullPointerException.
		if(tokenResult != null) {
			questions = tokenResult.getQuestions();
		}
		
		if (questions != null) {
			// A map lookup, so a language with no entry gives null, the same result as having no
			// questions at all.
			result = questions.get(language);
		}
		
		return result;
	}

	/**
	 * This method must be called if user registered before calling
	 * preRegisterUser.
	 * 
	 * @return {@code true} if the token was created and no questions remain
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public boolean finalizeRegisterUser(String vin, Set<Service> services,
			Set<Question> questionAnswers) throws InternalException,
			ExternalException {
		// Sends the answers collected after preRegisterUser. A null set here behaves like the
		// first call in preRegisterUser.
		TokenResult tokenResult = createToken(vin, services,
				questionAnswers);
		
		// Success alone is not enough: any remaining questions mean registration is still
		// incomplete, so false is returned.
		return tokenResult != null && tokenResult.isSuccess() && tokenResult.getQuestions() == null;
	}

	/**
	 * Registers user in various back ends (currently SPUTIL and SEC) and
	 * synchronizes user data between the back end and the application's local
	 * database.
	 * 
	 * Can be used only with usage of finalizeRegisterUser: deleteAllUserData()
	 * must not be called between.
	 * 
	 * @param loginName
	 *            login name
	 * @param password
	 *            password
	 * @param autologin
	 *            whether Auto-Login is used
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public void registerUser(String loginName, String password, boolean autologin)
			throws InternalException, ExternalException {
		// TechnicalException is caught before the generic Exception so that it keeps its reason.
		// Any other exception, including one thrown by the back end, is replaced by
		// UNEXPECTED_EXCEPTION.
		try {
			LoggingContext ctx = LoggingContext.addAndSetActive("CDaLib");
			// The raw login name is used for logging because the normalized name is only known
			// after the back end call.
			ctx.setUserId(loginName);
			ctx.setApplicationId(B2V_SEC);

			LOGGER.trace("Entering CommandDispatcherImpl.registerUser()");

			// check for valid input parameters
			if (loginName == null || password == null) {
				// Checked before the database is cleared, so a missing parameter leaves existing
				// local data untouched.
				throw new TechnicalException(
						TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			// remove old user data
			LOGGER.info("Clearing database");
			// Cleared before authenticating. If the back end call below fails, the previous user's
			// local data is already gone.
			dbManager.clearDatabase();

			// perform authentication against B2V-SEC and retrieve normalized
			// login name
			LOGGER.debug("Performing authentication against B2V-SEC");
			String normalizedLoginName = conManager.registerUser(loginName,
					password, autologin);
			LOGGER.debug("Normalized login name: " + normalizedLoginName);

			// get user data
			LOGGER.debug("Retrieving user data from backend");
			UserData userData = conManager.getUserData();
			// The normalized name from SEC replaces whatever login name the user data carried, so
			// the stored user matches the back end spelling.
			userData.setLoginName(normalizedLoginName);

			// write user data
			LOGGER.debug("Writing user data");
			dbManager.writeUser(userData);

			LOGGER.trace("Leaving CommandDispatcherImpl.registerUser()");
		} catch (TechnicalException e) {
			LOGGER.log("A technical error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(e);
		} catch (Exception e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * Reads stored information related to the currently logged in user. The
	 * user is the one, whose credentials where last passed to
	 * {@link #registerUser(String, String, boolean)}.
	 * 
	 * @return User information
	 * @throws InternalException
	 *             if no user is stored in the database
	 */
	public User getUser() throws InternalException {
		try {
			LoggingContext.addAndSetActive("CDaLib");
			LOGGER.trace("Entering CommandDispatcherImpl.getUser()");

			// read user from database
			LOGGER.debug("Reading user from database");
			// Only one user is read. registerUser clears the database first, so at most the last
			// registered user is stored.
			User user = dbManager.readUser();
			if (user == null) {
				// Only TechnicalException is caught below, so this InternalException reaches the
				// caller with USER_NOT_FOUND intact.
				throw new InternalException(InternalException.Reason.USER_NOT_FOUND);
			}
			LOGGER.info("User from database: " + user);

			LOGGER.trace("Leaving CommandDispatcherImpl.getUser()");
			return user;
		} catch (TechnicalException e) {
			LOGGER.log("A technical error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(e);
		}
	}

	/**
	 * Retrieves vehicles from SPUTIL and synchronizes them in the application's
	 * local database: Obsolete vehicles will be deleted, new vehicles will be
	 * added, existing vehicles will be updated.
	 * 
	 * @return Set of Vehicles
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public Set<Vehicle> getVehicles() throws InternalException,
			ExternalException {
		try {
			LoggingContext ctx = LoggingContext.addAndSetActive("CDaLib");
			ctx.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.getVehicles()");

			// call SPUTIL
			LOGGER.debug("Retrieving vehicles from backend");

			// Vehicles are always fetched from the back end. The local copy is only read by
			// getLocalVehicles.
			GetVehiclesResponse getVehiclesResponse = conManager.getVehicles();

			// get vehicles
			Set<Vehicle> vehicles = getVehiclesResponse.getVehicles();
			LOGGER.info("Vehicles from backend: " + vehicles);

			// synchronize database
			LOGGER.debug("Synchronizing vehicles in database");
			// Synchronizing deletes local vehicles missing from this set. An empty set from the
			// back end therefore removes every stored vehicle.
			dbManager.synchronizeVehicles(vehicles);

			// write vehicle images
			Map<String, VehicleImageRaw> vehicleImages = getVehiclesResponse.getVehicleImages();

			LOGGER.debug("Writing vehicle images to database");

			// Images are written after the vehicles, so they refer to vehicles that are already
			// stored.
			dbManager.writeOrReplaceVehicleImages(vehicleImages);

			LOGGER.trace("Leaving CommandDispatcherImpl.getVehicles()");
			return vehicles;
		} catch (TechnicalException e) {
			LOGGER.log("A technical error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(e);
		} catch (Exception e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * Reads stored information related to all vehicles belonging to the
	 * currently logged in user.
	 * 
	 * @return Set of Vehicles
	 * @throws InternalException
	 */
	public Set<Vehicle> getLocalVehicles() throws InternalException {
		try {
			LoggingContext.addAndSetActive("CDaLib");
			LOGGER.trace("Entering CommandDispatcherImpl.getLocalVehicles()");

			// read vehicles from database
			LOGGER.debug("Reading vehicles from database");
			// Reads only the local database; no back end call is made.
			Set<Vehicle> vehicles = dbManager.readVehicles();
			LOGGER.info("Vehicles from database: " + vehicles);

			LOGGER.trace("Leaving CommandDispatcherImpl.getLocalVehicles()");
			return vehicles;
		} catch (TechnicalException e) {
			LOGGER.log("A technical error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(e);
		} catch (Exception e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * Retrieves services for a vehicle from SPUTIL and synchronizes them in the
	 * application's local database, using the locally stored token if any.
	 * 
	 * Obsolete services will be deleted, new services will be added, existing
	 * services will be updated.
	 * 
	 * @param vin
	 *            The vehicle's vin
	 * @return Set of Service
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public Set<Service> getServices(String vin)
			throws InternalException, ExternalException {
		try {
			LoggingContext ctx = LoggingContext.addAndSetActive("CDaLib");
			ctx.setApplicationId(B2V_SPUTIL);
			// The VIN is set on the context before the null check, so a null VIN is logged as
			// such.
			ctx.setVin(vin);

			LOGGER.trace("Entering CommandDispatcherImpl.getServices()");

			// check for valid input parameters
			if (vin == null) {
				throw new TechnicalException(
						TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			// check if vehicle exists in database
			LOGGER.debug("Checking if vehicle with VIN " + vin
					+ " exists in database");
			// Services are stored per vehicle, so the VIN must already be known locally, normally
			// from getVehicles.
			boolean vehicleExists = dbManager.vehicleExists(vin);
			if (!vehicleExists) {
				throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			// read token string from database
			LOGGER.debug("Reading token for vehicle with vin " + vin);
			// A missing token is allowed here; the back end is then called with a null token
			// string.
			String tokenString = dbManager.readTokenString(vin);
			LOGGER.info("Token for vehicle with vin " + vin + " from database: "
					+ (tokenString != null ? "present" : "absent"));

			LOGGER.trace("Leaving CommandDispatcherImpl.getServices()");

			return getServices(vin, tokenString);

		} catch (TechnicalException e) {
			LOGGER.log("A technical error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(e);
		} catch (Exception e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * Shared by getServices, createToken and modifyToken. Callers must have checked that the VIN
	 * is non-null and that the vehicle exists, because no exception wrapping happens here.
	 */
	private Set<Service> getServices(String vin, String tokenString)
			throws InternalException, ExternalException {

		LOGGER.trace("Entering CommandDispatcherImpl.getServices()");
		// Only checked when assertions are enabled; the public callers reject null beforehand.
		assert vin != null;

		// call SPUTIL
		LOGGER.debug("Retrieving services for vehicle with VIN " + vin
				+ " from backend");
		GetServicesResponse getServicesResponse = conManager.getServices(vin,
				tokenString);
		Set<Service> services = getServicesResponse.getServices();
		LOGGER.info("Services for vehicle with VIN " + vin + " from backend: " + services);

		// synchronize database
		LOGGER.debug("Synchronizing services for vehicle with VIN " + vin + " in database");
		// Replaces the stored service set for this VIN: obsolete services are deleted, new ones
		// added and existing ones updated.
		dbManager.synchronizeServices(vin, services);

		LOGGER.trace("Leaving CommandDispatcherImpl.getServices()");
		return services;
	}

	/**
	 * Reads stored services information for a vehicle that belongs to the
	 * currently logged in user.
	 * 
	 * @param vin
	 *            The vehicle's VIN
	 * @return Set of Service
	 * @throws InternalException
	 */
	public Set<Service> getLocalServices(String vin)
			throws InternalException {
		try {
			LoggingContext ctx = LoggingContext.addAndSetActive("CDaLib");
			ctx.setVin(vin);

			LOGGER.trace("Entering CommandDispatcherImpl.getLocalServices()");

			// check for valid input parameters
			if (vin == null) {
				throw new TechnicalException(
						TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			// check if vehicle exists in database
			LOGGER.debug("Checking if vehicle with VIN " + vin
					+ " exists in database");
			boolean vehicleExists = dbManager.vehicleExists(vin);
			if (!vehicleExists) {
				throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			// read services from database
			LOGGER.debug("Reading services for vehicle with VIN " + vin
					+ " from database");
			// Reads only the local database; the result reflects the last back end
			// synchronization.
			Set<Service> services = dbManager
					.readServices(vin);

			LOGGER.info("Services for vehicle with VIN " + vin
					+ " from database: " + services);
			LOGGER.trace("Leaving CommandDispatcherImpl.getLocalServices()");
			return services;
		} catch (TechnicalException e) {
			LOGGER.log("A technical error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(e);
		} catch (Exception e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * Creates a remote token for the given services of a vehicle that belongs
	 * to the currently logged in user. If successful, the token is stored in
	 * the application's local database.
	 * 
	 * @param vin
	 *            The vehicle's VIN
	 * @param services
	 *            The services which should be included in the token
	 * @param questionAnswers
	 *            An object which contains question answers that could be
	 *            obtained from a previous call to preRegisterUser.
	 * @return TokenResult
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public TokenResult createToken(String vin,
			Set<Service> services, Set<Question> questionAnswers)
			throws InternalException, ExternalException {
		try {
			LoggingContext ctx = LoggingContext.addAndSetActive("CDaLib");
			ctx.setApplicationId(B2V_SPUTIL);
			ctx.setVin(vin);

			LOGGER.trace("Entering CommandDispatcherImpl.createToken()");

			// check for valid input parameters
			if (vin == null) {
				throw new TechnicalException(
						TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			LOGGER.debug("Checking if vehicle with VIN " + vin
					+ " exists in database");
			// The token is stored per VIN, so the vehicle must exist locally before the back end
			// is asked.
			boolean vehicleExists = dbManager.vehicleExists(vin);
			if (!vehicleExists) {
				throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			// request token creation from backend
			LOGGER.debug("Requesting creation of token from backend");
			// A null questionAnswers is passed through unchanged, as in the first call from
			// preRegisterUser.
			CreateTokenResponse createTokenResponse = conManager.createToken(
					vin, services, questionAnswers);
			
			TokenResult tokenResult = createTokenResponse
					.getTokenResult();
			
			LOGGER.info("Token result from backend: " + tokenResult);

			// Only a successful result changes local state. An unsuccessful result, for example
			// one carrying questions, is returned without touching the database.
			if (tokenResult.isSuccess()) {

				LOGGER.info("Token was retrieved - writing it to the database");

				// write new token
				dbManager.writeOrReplaceToken(vin,
						createTokenResponse.getToken(),
						createTokenResponse.getEntryTime(),
						createTokenResponse.getExpirationTime());

				LOGGER.info("Requesting current services from backend in order to synchronize it in database");

				// The new token is passed in rather than read from the database, so the services
				// are synchronized with the token just written.
				getServices(vin, createTokenResponse.getToken());
			}

			LOGGER.trace("Leaving CommandDispatcherImpl.createToken()");
			return tokenResult;
		} catch (TechnicalException e) {
			LOGGER.log("A technical error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(e);
		} catch (Exception e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * Modifies a remote token on a vehicle that belongs to the currently logged
	 * in user by adding and/or removing services to/from the given token.
	 * 
	 * If the back end reports the token as deleted, it is removed from the
	 * application's local database.
	 * 
	 * @param vin
	 *            The vehicle's VIN
	 * @param addServices
	 *            The services which should be added to the token (add/overwrite
	 *            mode)
	 * @param deleteServices
	 *            The services which should be removed from the token (remove
	 *            mode)
	 * @param questionAnswers
	 *            An object which contains question answers that could be
	 *            obtained from a previous call to preRegisterUser.
	 * @return TokenResult
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public TokenResult modifyToken(String vin,
			Set<Service> addServices,
			Set<Service> deleteServices, Set<Question> questionAnswers)
			throws InternalException, ExternalException {

		try {

			LoggingContext ctx = LoggingContext.addAndSetActive("CDaLib");
			ctx.setApplicationId(B2V_SPUTIL);
			ctx.setVin(vin);

			LOGGER.trace("Entering CommandDispatcherImpl.modifyToken()");

			// At least one of the two sets must be non-null and non-empty. For example, add={}
			// with delete=null is rejected, while add={} with delete={s} is accepted.
			if (vin == null
					|| (addServices == null && deleteServices == null)
					|| (addServices != null && addServices
							.isEmpty() && deleteServices == null)
					|| (deleteServices != null && deleteServices
							.isEmpty() && addServices == null)
					|| (addServices != null
							&& addServices.isEmpty()
							&& deleteServices != null && deleteServices
								.isEmpty())) {
				throw new TechnicalException(
						TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			// check if vehicle exists in database
			LOGGER.debug("Checking if vehicle with VIN " + vin
					+ " exists in database");
			boolean vehicleExists = dbManager.vehicleExists(vin);
			if (!vehicleExists) {
				throw new InternalException(
						InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			// read the token string from db
			LOGGER.debug("Reading token string from database");
			// A modification needs an existing token. Unlike getServices, an absent token is an
			// error here.
			String tokenString = dbManager.readTokenString(vin);
			if (tokenString == null) {
				throw new InternalException(
						InternalException.Reason.TOKEN_STRING_NOT_FOUND);
			}

			// request token modification from backend
			LOGGER.debug("Requesting modification of token from backend");
			ModifyTokenResponse modifyTokenResponse = conManager.modifyToken(
					vin, tokenString, addServices, deleteServices,
					questionAnswers);

			TokenResult tokenResult = modifyTokenResponse.getTokenResult();

			LOGGER.info("Token result from backend: " + tokenResult);

			if (tokenResult.isSuccess()) {

				// When the back end reports that every service was removed, the local token row is
				// dropped too.
				if (modifyTokenResponse.isDeleted()) {
					// delete token, all services are deleted
					LOGGER.info("Deleting token in database because all associated services have beem deleted");
					dbManager.deleteToken(vin);
				}

				// finally get services for vehicle from backend and store them
				// in database
				LOGGER.info("Requesting current services from backend in order to synchronize it in database");
				// Uses the token string read before the call, even when the token was just deleted
				// locally.
				getServices(vin, tokenString);
			}

			LOGGER.trace("Leaving CommandDispatcherImpl.modifyToken()");
			return tokenResult;

		} catch (Exception e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * Gets information of the token that is currently assigned to a vehicle
	 * which belongs to the currently logged in user.
	 * 
	 * @param vin
	 *            The vehicle's VIN
	 * @return TokenInfo
	 * @throws InternalException
	 */
	public TokenInfo readToken(String vin)
			throws InternalException {

		try {
			LoggingContext ctx = LoggingContext.addAndSetActive("CDaLib");
			ctx.setApplicationId(B2V_SPUTIL);
			ctx.setVin(vin);

			LOGGER.trace("Entering CommandDispatcherImpl.readToken()");
			// check for valid input parameters
			if (vin == null) {
				throw new TechnicalException(
						TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}

			// check if vehicle exists in database
			LOGGER.debug("Checking if vehicle with VIN " + vin
					+ " exists in database");
			boolean vehicleExists = dbManager.vehicleExists(vin);
			if (!vehicleExists) {
				throw new InternalException(
						InternalException.Reason.VEHICLE_NOT_FOUND);
			}

			LOGGER.debug("Reading token information from database");
			// Reads only the local database; the result reflects the last token written by
			// createToken.
			TokenInfo tokenInfo = dbManager.readToken(vin);
			LOGGER.info("Token information from databasee: " + tokenInfo);

			LOGGER.trace("Leaving CommandDispatcherImpl.readToken()");
			return tokenInfo;
		} catch (TechnicalException e) {
			LOGGER.log("A technical error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(e);
		} catch (Exception e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}
	}

	/**
	 * De-pairs the device from the user's vehicles in the back end, if any; and
	 * deletes all information of the currently logged in user from the
	 * application's local database.
	 * 
	 * The database is cleared even if de-pairing at the back end fails; the
	 * de-pairing error is reported afterwards.
	 * 
	 * @throws InternalException
	 * @throws ExternalException
	 */
	public void deleteAllUserData() throws InternalException,
			ExternalException {
		try {
			LoggingContext ctx = LoggingContext.addAndSetActive("CDaLib");
			ctx.setApplicationId(B2V_SPUTIL);

			LOGGER.trace("Entering CommandDispatcherImpl.deleteAllUserData()");

			// remove user data from backend
			ExternalException dePairDeviceException = null;
			// Only ExternalException is held back so that the database is still cleared. Any other
			// exception from de-pairing skips the clearing.
			try {
				LOGGER.debug("Requesting deparing of device from backend");
				conManager.dePairDevice();
			} catch (ExternalException e) {
				// remember SPUTIL exception for later re-throw
				dePairDeviceException = e;
			}

			// clear user data from database
			LOGGER.debug("Clearing database");
			// Runs whether or not de-pairing succeeded, so local user data is always removed in
			// the ExternalException case.
			dbManager.clearDatabase();

			if (dePairDeviceException != null) {
				// Rethrown after the clearing. It falls into the generic catch below and reaches
				// the caller as an InternalException.
				throw dePairDeviceException;
			}

			LOGGER.trace("Leaving CommandDispatcherImpl.deleteAllUserData()");
		} catch (TechnicalException e) {
			LOGGER.log("A technical error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(e);
		} catch (Exception e) {
			LOGGER.log("An unexpected error occurred.", Level.ERROR,
					Category.APPLICATION, e);
			throw new InternalException(
					InternalException.Reason.UNEXPECTED_EXCEPTION);
		}

	}
}

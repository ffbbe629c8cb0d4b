/*
 * Gives client code one entry point for a vehicle backend: raw HTTP passthrough, remote vehicle
 * commands, status queries, vehicle images, log handling and a group of string-returning backend
 * calls. Registration, user, vehicle, service and token calls are forwarded to the auth manager
 * unchanged. Most other methods first activate the "CDaLib" logging context and tag it with an
 * application id and VIN, then check their required arguments. Vehicle-bound commands continue
 * only once the database holds the vehicle and a token for the needed service type, and then call
 * the connection manager. TechnicalException and RuntimeException are logged and rethrown as
 * InternalException.
 */
package com.torvatec.b2v.cdalib;

import android.util.Log;

import com.torvatec.b2v.cdalib.backend.HTTPConnectionManager;
import com.torvatec.b2v.cdalib.backend.serialization.BlowHornParameters;
import com.torvatec.b2v.cdalib.backend.serialization.ClimateOnParameters;
import com.torvatec.b2v.cdalib.backend.serialization.FlashLightParameters;
import com.torvatec.b2v.cdalib.backend.serialization.GetImageResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetRSStatusResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetServicesResponse;
import com.torvatec.b2v.cdalib.backend.serialization.PositionOnParameters;
import com.torvatec.b2v.cdalib.backend.serialization.RemoteService;
import com.torvatec.b2v.cdalib.backend.serialization.RemoteServiceParameters;
import com.torvatec.b2v.cdalib.backend.serialization.VehicleImageRaw;
import com.torvatec.b2v.cdalib.common.BasicPosition;
import com.torvatec.b2v.cdalib.common.ClimateAction;
import com.torvatec.b2v.cdalib.common.MyInfoMessage;
import com.torvatec.b2v.cdalib.common.NotificationChannel;
import com.torvatec.b2v.cdalib.common.PositionQueryType;
import com.torvatec.b2v.cdalib.common.PushUsage;
import com.torvatec.b2v.cdalib.common.Question;
import com.torvatec.b2v.cdalib.common.RSExecution;
import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.common.TokenInfo;
import com.torvatec.b2v.cdalib.common.TokenResult;
import com.torvatec.b2v.cdalib.common.TrafficDataType;
import com.torvatec.b2v.cdalib.common.User;
import com.torvatec.b2v.cdalib.common.Vehicle;
import com.torvatec.b2v.cdalib.common.VehicleImage;
import com.torvatec.b2v.cdalib.database.DatabaseManager;
import com.torvatec.b2v.cdalib.exception.ExternalException;
import com.torvatec.b2v.cdalib.exception.InternalException;
import com.torvatec.b2v.cdalib.exception.TechnicalException;
import com.torvatec.b2v.cdalib.logging.Category;
import com.torvatec.b2v.cdalib.logging.Level;
import com.torvatec.b2v.cdalib.logging.Logger;
import com.torvatec.b2v.cdalib.logging.LoggingContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

/**
 * Keeps no mutable state beyond its three final collaborators, so calls do not depend on each
 * other through this object; they interact only through what the database and backend hold.
 */
public class CommandDispatcherImpl implements CommandDispatcher {

    /**
     * Application id put into the logging context by the remote-command, status, POI, user-data,
     * image-reload and vehicle-service methods, so their log records are attributed to it.
     */
    private static final String B2V_SPUTIL = "sputil";
    /**
     * Application id used only by sendLogData, which tags log uploads differently from the vehicle
     * commands.
     */
    private static final String B2V_COM = "com";

    /**
     * One logger for the class; every wrapped method writes a trace line on entry and on normal
     * exit, and an error line with the cause before translating an exception.
     */
    private static final Logger LOGGER = Logger.getLogger(CommandDispatcherImpl.class);

    /**
     * Database used to check that a vehicle is stored and to read the per-service token string; it
     * is also written by getServices, reloadVehicleImage, deleteVehicleImage, deleteAllUserData
     * and getLogData.
     */
    private final DatabaseManager dbManager;

    /**
     * Backend client through which every network call here passes, including the traffic lookup,
     * which reaches it through doGet.
     */
    private final HTTPConnectionManager conManager;

    /**
     * Receives the registration, user, vehicle, service and token calls; those forwarders add no
     * logging context and no exception translation of their own.
     */
    private final AuthManager authManager;

    /**
     * The logging context is activated before the first log line, so the version message is
     * recorded under "CDaLib"; the collaborators are fetched through getInstance() accessors
     * rather than built here.
     */
    public CommandDispatcherImpl() {
        LoggingContext.addAndSetActive("CDaLib");

        LOGGER.info("Initializing CDaLib " + getVersion());

        // Obtained before the connection and auth managers, so a failure here stops construction
        // before they are fetched.
        this.dbManager = DatabaseManager.getInstance();

        this.conManager = ClassFactory.getInstance().getHttpConnectionManager();
        this.authManager = ClassFactory.getInstance().getAuthManager();
    }

    @Override
    public String getVersion() {
        return "1.4.1";
    }


    /**
     * Generic GET passthrough: it tags logs with the caller's application id, requires only a path
     * and returns the backend's HttpResponse without reading its body. A null path becomes
     * TechnicalException MANDATORY_PARAMETER_MISSING, which the catch below wraps into
     * InternalException; any RuntimeException from the connection manager becomes
     * InternalException with reason UNEXPECTED_EXCEPTION.
     */
    @Override
    public HttpResponse doGet( final String applicationId,
            final String pathComponent, final String query,
            final Map<String, String> headerFields) throws InternalException {
        try {
            LoggingContext.addAndSetActive("CDaLib").setApplicationId(applicationId);

            LOGGER.trace("Entering CommandDispatcherImpl.doGet()");

            // Only the path is checked; query and headerFields go to the connection manager as
            // given, null included, as getTrafficURL does when it passes null headers.
            if (pathComponent == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Call conManager.*/
            LOGGER.debug("Sending GET request to backend");
            final HttpResponse response = this.conManager.doGet(applicationId, pathComponent, query, headerFields);

            LOGGER.trace("Leaving CommandDispatcherImpl.doGet()");

            return response;
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Same contract as doGet, plus a request body: data is passed to the connection manager
     * without any null or length check, so an empty or null body is sent as the connection manager
     * treats it.
     */
    @Override
    public HttpResponse doPost( final String applicationId,
            final String pathComponent, final String query,
            final Map<String, String> headerFields,
            final byte[] data ) throws InternalException {
        try {
            LoggingContext.addAndSetActive("CDaLib").setApplicationId(applicationId);

            LOGGER.trace("Entering CommandDispatcherImpl.doPost()");

            // A missing path is rejected before any network work, so no POST is attempted with a
            // null path.
            if (pathComponent == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /*Call conManager.*/
            LOGGER.debug("Sending POST request to backend");
            final HttpResponse response = this.conManager.doPost(applicationId, pathComponent, query, headerFields, data);

            LOGGER.trace("Leaving CommandDispatcherImpl.doPost()");

            return response;
        } catch (final TechnicalException te) {
            // Translation is identical to doGet, so callers of both methods handle one exception
            // type.
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }

    }



    /**
     * Forwarded as is; the autologin flag goes to the auth manager with the credentials and no
     * check is made here.
     */
    @Override
    public void registerUser( final String loginName, final String password,
            boolean autologin) throws InternalException, ExternalException {
        this.authManager.registerUser(loginName, password,autologin);
    }


    /**
     * Declares only InternalException, so no ExternalException reaches callers of this method.
     */
    @Override
    public User getUser() throws InternalException {
        return this.authManager.getUser();
    }


    /**
     * Returns whatever set the auth manager builds; this method adds no logging context or
     * caching.
     */
    @Override
    public Set<Vehicle> getVehicles() throws InternalException,
            ExternalException {
        return this.authManager.getVehicles();
    }


    /**
     * Unlike getVehicles it declares no ExternalException, matching the other local lookups
     * delegated to the auth manager.
     */
    @Override
    public Set<Vehicle> getLocalVehicles() throws InternalException {
        return this.authManager.getLocalVehicles();
    }

    /**
     * The interface version of the service query; the two-argument overload below takes an
     * explicit token instead.
     */
    @Override
    public Set<Service> getServices(final String vin) throws InternalException,
            ExternalException {
        return this.authManager.getServices(vin);
    }

    public Set<Service> getServices(final String vin, final String token) throws InternalException,
            ExternalException {
        LOGGER.trace("Entering CommandDispatcherImpl.getServices()");

        assert vin != null;


        /* Retrieve services from backend.*/
        LOGGER.debug("Retrieving services for vehicle with VIN " + vin + " from backend");
        // The backend call comes first, so if it throws, the sync below is skipped and the stored
        // services stay as they were.
        final GetServicesResponse response = this.conManager.getServices(vin, token);
        final Set<Service> services = response.getServices();

        LOGGER.info("Services for vehicle with VIN " + vin + " from backend: " + services);

        /* Write service to database.*/
        LOGGER.debug("Synchronizing services for vehicle with VIN " + vin + " in database");
        // Runs only after a response was received, so the database reflects the latest successful
        // fetch.
        this.dbManager.synchronizeServices(vin, services);

        LOGGER.trace("Leaving CommandDispatcherImpl.getServices()");

        return services;
    }

    /**
     * Local counterpart of getServices(vin); declares only InternalException and passes the VIN
     * through unchecked.
     */
    @Override
    public Set<Service> getLocalServices(final String vin)
            throws InternalException {
        return this.authManager.getLocalServices(vin);
    }


    /**
     * Token creation for the chosen services and answers is done entirely by the auth manager; the
     * sets are passed without null checks.
     */
    @Override
    public TokenResult createToken( final String vin,
            final Set<Service> services,
            final Set<Question> questionAnswers) throws InternalException,
            ExternalException {
        return this.authManager.createToken(vin, services, questionAnswers);
    }


    /**
     * Additions and deletions are passed as two separate sets, so a service present in both is
     * resolved by the auth manager, not here.
     */
    @Override
    public TokenResult modifyToken( final String vin,
            final Set<Service> addServices,
            final Set<Service> deleteServices,
            final Set<Question> questionAnswers) throws InternalException,
            ExternalException {
        return this.authManager.modifyToken(vin, addServices, deleteServices,
                questionAnswers);
    }


    /**
     * Returns the auth manager's token information for the VIN; no VIN check is made here.
     */
    @Override
    public TokenInfo readToken( final String vin)
            throws InternalException {
        return this.authManager.readToken(vin);
    }

    /**
     * Climate command: after the shared checks it sends a CLIMATE_ON remote service carrying two
     * action/time pairs, using the token stored under coarse type RCC. It returns nothing; the
     * execution status is read separately through getRSStatus with FineRSType.CLIMATE_ON.
     */
    @Override
    public void doClimate(final String vin, final ClimateAction action1,
            final Integer time1, final ClimateAction action2,
            final Integer time2, final NotificationChannel channel)
                    throws InternalException, ExternalException {
        try {
            // The VIN is written into the context before it is validated, so a null VIN is still
            // recorded there.
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setApplicationId(B2V_SPUTIL);
            context.setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.doClimate()");

            // The null VIN check runs before any database work; the resulting TechnicalException
            // is converted by the catch below.
            if (vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
            // The vehicle check precedes the token read, so an unknown VIN reports
            // VEHICLE_NOT_FOUND rather than a missing token.
            final boolean exists = this.dbManager.vehicleExists(vin);

            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database");
            // The token is looked up by the enum constant's toString(), so renaming RCC changes
            // the key that is searched.
            final String tokenString = this.dbManager.readTokenString(vin, Service.CoarseRSType.RCC
                    .toString());

            // No backend call is made without a token; the caller gets
            // TOKEN_STRING_FOR_SERVICE_NOT_FOUND instead.
            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Create remote service object.*/
            final RemoteServiceParameters parameters = new ClimateOnParameters(action1, time1, action2, time2);
            // The boxed times, including null, and both actions go into the parameters object
            // without checks here.
            final RemoteService remoteService = new RemoteService(Service.FineRSType.CLIMATE_ON, parameters);

            /* Request execution of remote service from backend.*/
            LOGGER.debug("Requesting execution of remote service from backend");
            // The notification channel is passed through unchecked; the remote service is built
            // only after both database checks passed.
            this.conManager.executeRemoteService(tokenString,
                    channel, remoteService);

            LOGGER.trace("Leaving CommandDispatcherImpl.doClimate()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            // Reached for the null VIN check, with the TechnicalException kept as cause.
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Horn command: the same validation and token sequence as doClimate, using coarse type RHL and
     * a BLOW_HORN service whose count, duration and pause are passed unchecked, so zero or
     * negative values reach the backend as given.
     */
    @Override
    public void doBlowHorn(final String vin,
            final int number, final int duration, final int pause,
            final NotificationChannel channel)
                    throws InternalException,
                    ExternalException {
        try {
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setApplicationId(B2V_SPUTIL);
            context.setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.doBlowHorn()");

            if (vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
            final boolean exists = this.dbManager.vehicleExists(vin);

            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database");
            // RHL is also the token doFlashLight reads, so one stored token serves both the horn
            // and the light commands.
            final String tokenString = this.dbManager.readTokenString(vin,
                    Service.CoarseRSType.RHL.toString());

            if (tokenString == null) {
                throw new InternalException(
                        InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Create remote service object.*/
            final RemoteServiceParameters parameters = new BlowHornParameters(number, duration, pause);
            final RemoteService remoteService = new RemoteService(Service.FineRSType.BLOW_HORN, parameters);

            /* Request execution of remote service from backend.*/
            LOGGER.debug("Requesting execution of remote service from backend");
            // Sent only after the vehicle and token checks succeeded.
            this.conManager.executeRemoteService(tokenString,
                    channel, remoteService);

            LOGGER.trace("Leaving CommandDispatcherImpl.doBlowHorn()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }


    /**
     * Light command: same sequence as doBlowHorn with a FLASH_LIGHT service holding count and
     * pause only; it reads the same RHL token.
     */
    @Override
    public void doFlashLight( final String vin,
            final int number, final int pause,
            final NotificationChannel channel)
                    throws InternalException, ExternalException {
        try {
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setApplicationId(B2V_SPUTIL);
            context.setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.doFlashLight()");

            if (vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
            final boolean exists = this.dbManager.vehicleExists(vin);

            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database");
            // Shares the RHL token key with doBlowHorn, so removing that token disables both
            // commands.
            final String tokenString = this.dbManager.readTokenString(vin,
                    Service.CoarseRSType.RHL.toString());

            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Create remote service object.*/
            final RemoteServiceParameters parameters = new FlashLightParameters(number, pause);
            // Built with the two-value parameters object, unlike the three-value horn variant.
            final RemoteService remoteService = new RemoteService(Service.FineRSType.FLASH_LIGHT, parameters);

            /* Request execution of remote service from backend.*/
            LOGGER.debug("Requesting execution of remote service from backend");
            // The channel is forwarded unchecked, as in the other remote commands.
            this.conManager.executeRemoteService(tokenString,
                    channel, remoteService);

            LOGGER.trace("Leaving CommandDispatcherImpl.doFlashLight()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }



    /**
     * Door-lock command: it builds a LOCK_DOOR remote service with no parameters object and uses
     * the token stored under coarse type RD, the same key doDoorUnLock reads.
     */
    @Override
    public void doDoorLock( final String vin,
            final NotificationChannel channel)
                    throws InternalException, ExternalException {
        try {
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setApplicationId(B2V_SPUTIL);
            context.setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.doDoorLock()");

            if (vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
            final boolean exists = this.dbManager.vehicleExists(vin);

            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database");
            // RD is the only token this command needs, so it works without the RHL or RCC tokens
            // being stored.
            final String tokenString = this.dbManager.readTokenString(vin,
                    Service.CoarseRSType.RD.toString());

            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Create remote service object.*/
            final RemoteService remoteService = new RemoteService(Service.FineRSType.LOCK_DOOR);

            /* Request execution of remote service from backend.*/
            LOGGER.debug("Requesting execution of remote service from backend");
            // The request carries only the token, channel and service type, because LOCK_DOOR has
            // no parameters.
            this.conManager.executeRemoteService(tokenString,
                    channel, remoteService);

            LOGGER.trace("Leaving CommandDispatcherImpl.doDoorLock()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }


    /**
     * Door-unlock command, identical to doDoorLock except for the UNLOCK_DOOR service type; both
     * depend on the same RD token.
     */
    @Override
    public void doDoorUnLock( final String vin,
            final NotificationChannel channel)
                    throws InternalException, ExternalException {
        try {
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setApplicationId(B2V_SPUTIL);
            context.setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.doDoorUnLock()");

            if (vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
            final boolean exists = this.dbManager.vehicleExists(vin);

            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database");
            // Same RD lookup as doDoorLock, so a single token covers locking and unlocking.
            final String tokenString = this.dbManager.readTokenString(vin, Service.CoarseRSType.RD
                    .toString());

            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Create remote service object.*/
            final RemoteService remoteService = new RemoteService(Service.FineRSType.UNLOCK_DOOR);

            /* Request execution of remote service from backend.*/
            LOGGER.debug("Requesting execution of remote service from backend");
            // Returns as soon as the request is sent; the result has to be queried with
            // getRSStatus using UNLOCK_DOOR.
            this.conManager.executeRemoteService(tokenString,
                    channel, remoteService);

            LOGGER.trace("Leaving CommandDispatcherImpl.doDoorUnLock()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Position-on command: it uses the token stored under coarse type VF and sends POSITION_ON
     * with keepGPSAlive and the query type, both unchecked here, so a null queryType is sent
     * inside the parameters.
     */
    @Override
    public void doPositionOn( final String vin,
            final int keepGPSAlive, final PositionQueryType queryType,
            final NotificationChannel channel)
                    throws InternalException, ExternalException {
        try {
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setApplicationId(B2V_SPUTIL);
            context.setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.doPositionOn()");

            if (vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
            final boolean exists = this.dbManager.vehicleExists(vin);

            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database");
            // VF is also read by doPositionOff, so the two position commands share one token.
            final String tokenString = this.dbManager.readTokenString(vin,
                    Service.CoarseRSType.VF.toString());

            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Create remote service object.*/
            final RemoteServiceParameters parameters = new PositionOnParameters(keepGPSAlive, queryType);
            // The parameters object carries keepGPSAlive and queryType in that order.
            final RemoteService remoteService = new RemoteService(Service.FineRSType.POSITION_ON, parameters);

            /* Request execution of remote service from backend.*/
            LOGGER.debug("Requesting execution of remote service from backend");
            // The channel is forwarded unchecked, as elsewhere.
            this.conManager.executeRemoteService(tokenString,
                    channel, remoteService);

            LOGGER.trace("Leaving CommandDispatcherImpl.doPositionOn()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }


    /**
     * Position-off command: it sends POSITION_OFF with no parameters, using the same VF token as
     * doPositionOn.
     */
    @Override
    public void doPositionOff( final String vin,
            final NotificationChannel channel)
                    throws InternalException, ExternalException {
        try {
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setApplicationId(B2V_SPUTIL);
            context.setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.doPositionOff()");

            if (vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
            final boolean exists = this.dbManager.vehicleExists(vin);

            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database");
            // A missing VF token blocks this command and doPositionOn alike.
            final String tokenString = this.dbManager.readTokenString(vin,
                    Service.CoarseRSType.VF.toString());

            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Create remote service object.*/
            final RemoteService remoteService = new RemoteService(Service.FineRSType.POSITION_OFF);

            /* Request execution of remote service from backend.*/
            LOGGER.debug("Requesting execution of remote service from backend");
            // Sent only after both database checks succeed.
            this.conManager.executeRemoteService(tokenString,
                    channel, remoteService);

            LOGGER.trace("Leaving CommandDispatcherImpl.doPositionOff()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }



    /**
     * Asks the backend for the execution status of the last command of one fine type for a VIN.
     * Unlike the commands it neither checks that the vehicle is stored nor reads a token, and it
     * puts no VIN into the logging context.
     */
    @Override
    public RSExecution getRSStatus( final String vin,
            final Service.FineRSType rsType)
                    throws InternalException, ExternalException {
        try {
            LoggingContext.addAndSetActive("CDaLib").setApplicationId(B2V_SPUTIL);

            LOGGER.trace("Entering CommandDispatcherImpl.getRSStatus()");

            // Both arguments are required; either being null ends the call before any backend
            // request.
            if (vin == null || rsType == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Request execution status from backend.*/
            LOGGER.debug("Requesting execution status for remote service type " + rsType + " and VIN " + vin + " from backend");
            // Only the status field of the response is returned; other response content is
            // dropped.
            final GetRSStatusResponse response = this.conManager.getRSStatus(vin, rsType);
            final RSExecution status = response.getStatus();

            LOGGER.info("Execution status for remote service type " + rsType + " and VIN " + vin + " from backend: " + status);

            LOGGER.trace("Leaving CommandDispatcherImpl.getRSStatus()");

            return status;
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Sends a point of interest for a VIN straight to the backend; both the message and the VIN
     * are required, and no vehicle or token check against the database is made first.
     */
    @Override
    public void sendPOI( final MyInfoMessage myInfoMessage, final String vin )
            throws InternalException, ExternalException {
        try {
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setApplicationId(B2V_SPUTIL);
            context.setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.sendPOI()");

            if (myInfoMessage == null || vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Request sending of POI from backend.*/
            LOGGER.trace("Requesting sending of POI from backend");
            // No result is returned; the method completes once the connection manager returns.
            this.conManager.sendPOI(myInfoMessage, vin);

            LOGGER.trace("Leaving CommandDispatcherImpl.sendPOI()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Removes all local data and asks the backend to depair the device. The database is cleared
     * even when depairing fails, and the depair error is rethrown only afterwards. If clearing
     * itself throws, that exception is what leaves the method and the stored depair error is not
     * thrown.
     */
    @Override
    public void deleteAllUserData() throws InternalException, ExternalException {
        try {
            LoggingContext.addAndSetActive("CDaLib").setApplicationId(B2V_SPUTIL);

            LOGGER.trace("Entering CommandDispatcherImpl.deleteAllUserData()");

            // Holds a depair failure until the local clear has run; stays null when depairing
            // succeeds.
            ExternalException dePairDeviceException = null;

            try {
                /* Depair device from backend; the database is cleared even if this fails.*/
                LOGGER.debug("Requesting deparing of device from backend");
                // Only ExternalException is deferred; a TechnicalException or RuntimeException
                // here skips the clear and goes straight to the outer handlers.
                this.conManager.dePairDevice();
            } catch (final ExternalException e) {
                dePairDeviceException = e;
            }

            /* Clear database.*/
            LOGGER.debug("Clearing database");
            // Runs on both depair outcomes, so local data is removed whether or not the backend
            // was reached.
            this.dbManager.clearDatabase();

            // The deferred error is surfaced after the clear, so the caller learns the backend
            // step failed while local data is already gone.
            if (dePairDeviceException != null) {
                throw dePairDeviceException;
            }

            LOGGER.trace("Leaving CommandDispatcherImpl.deleteAllUserData()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }



    /**
     * Builds a VehicleImage for the VIN without checking that the vehicle is stored; only a null
     * VIN is rejected. The logging context gets the VIN but no application id.
     */
    @Override
    public VehicleImage getVehicleImage( final String vin)
            throws InternalException {
        try {
            LoggingContext.addAndSetActive("CDaLib").setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.getVehicleImage()");

            if (vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            // All work beyond the VIN check happens in the VehicleImage constructor; nothing else
            // is done here.
            final VehicleImage result = new VehicleImage(vin);

            LOGGER.trace("Leaving CommandDispatcherImpl.getVehicleImage()");

            return result;
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Fetches the vehicle image from the backend and stores it, replacing any earlier one. The
     * vehicle must be stored, but no service token is read for this call.
     */
    @Override
    public void reloadVehicleImage( final String vin)
            throws InternalException, ExternalException {
        try {
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setApplicationId(B2V_SPUTIL);
            context.setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.reloadVehicleImage()");

            if (vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
            final boolean exists = this.dbManager.vehicleExists(vin);

            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Request image for vehicle from backend.*/
            LOGGER.debug("Requesting image for vehicle with VIN " + vin + " from backend");
            // The response is unpacked in three steps; a null image object or field in the
            // response raises a RuntimeException that the catch below turns into
            // UNEXPECTED_EXCEPTION.
            final GetImageResponse response = this.conManager.getImage(vin);
            final VehicleImageRaw imageRaw = response.getVehicleImage();
            final String image = imageRaw.getImage();
            final String type = imageRaw.getType();

            /* Write or replace image in database.*/
            LOGGER.debug("Replacing image for vehicle with VIN " + vin + " in database");
            // Image data and type are stored together, so a later read returns the pair fetched
            // here.
            this.dbManager.writeOrReplaceVehicleImage(vin, image, type);

            LOGGER.trace("Leaving CommandDispatcherImpl.reloadVehicleImage()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }


    /**
     * Deletes the stored image of a known vehicle; the backend is not contacted. Like
     * getVehicleImage it sets only the VIN in the logging context.
     */
    @Override
    public void deleteVehicleImage( final String vin)
            throws InternalException {
        try {
            LoggingContext.addAndSetActive("CDaLib").setVin(vin);

            LOGGER.trace("Entering CommandDispatcherImpl.deleteVehicleImage()");

            if (vin == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database");
            // A VIN not in the database is reported as VEHICLE_NOT_FOUND instead of being passed
            // to the delete.
            final boolean exists = this.dbManager.vehicleExists(vin);

            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Delete image in database.*/
            LOGGER.debug("Deleting image for vehicle with VIN " + vin + " in database");
            // Runs only for a stored vehicle, after the VIN and existence checks.
            this.dbManager.deleteVehicleImage(vin);

            LOGGER.trace("Leaving CommandDispatcherImpl.deleteVehicleImage()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Returns the stored log records and then deletes them, so each record is handed out at most
     * once. If the delete throws, the method ends with an InternalException and the list already
     * read is not returned.
     */
    @Override
    public List<String> getLogData() throws InternalException {
        try {
            LoggingContext.addAndSetActive("CDaLib");

            LOGGER.trace("Entering CommandDispatcherImpl.getLogData()");

            /* Read log records from database.*/
            LOGGER.debug("Reading log records from database");
            // The read happens before the delete; reversing the two would always return an empty
            // result.
            final List<String> records = this.dbManager.readLogRecords();

            /* Delete log records in database.*/
            LOGGER.debug("Deleting log records in database");
            // The delete runs before the records are returned, so a second call returns only
            // records written after this point.
            this.dbManager.deleteLogRecords();

            LOGGER.trace("Leaving CommandDispatcherImpl.getLogData()");

            return records;
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }


    /**
     * Uploads log records supplied by the caller, tagged with the "com" application id. A null
     * list is rejected; an empty list is passed to the connection manager as is.
     */
    @Override
    public void sendLogData( final List<String> logData)
            throws InternalException {
        try {
            LoggingContext.addAndSetActive("CDaLib").setApplicationId(B2V_COM);

            LOGGER.trace("Entering CommandDispatcherImpl.sendLogData()");

            if (logData == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Send log records to backend.*/
            LOGGER.debug("Sending log records to backend");
            // Nothing is deleted here; pairing with getLogData is what removes records from the
            // database.
            this.conManager.sendLogData(logData);

            LOGGER.trace("Leaving CommandDispatcherImpl.sendLogData()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }


    /**
     * Raises the log level to DEBUG through the Configurator; resetLogLevel undoes it.
     */
    @Override
    public void setDebug() throws InternalException {
        try {
            LoggingContext.addAndSetActive("CDaLib");

            LOGGER.trace("Entering CommandDispatcherImpl.setDebug()");

            final Configurator configurator = Configurator.getInstance();

            /* Set log level to DEBUG.*/
            LOGGER.debug("Setting log level to DEBUG");
            // Level changes go only through the Configurator instance, not through this class's
            // logger.
            configurator.setLogLevel(Level.DEBUG);

            LOGGER.trace("Leaving CommandDispatcherImpl.setDebug()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }


    /**
     * Returns logging to the level the Configurator treats as configured, reversing setDebug.
     */
    @Override
    public void resetLogLevel() throws InternalException {
        try {
            LoggingContext.addAndSetActive("CDaLib");

            LOGGER.trace("Entering CommandDispatcherImpl.resetLogLevel()");

            final Configurator configurator = Configurator.getInstance();

            /* Set log level to configured level.*/
            LOGGER.debug("Setting log level to configured level");
            // The configured level is whatever the Configurator holds; this method does not decide
            // it.
            configurator.resetLogLevel();

            LOGGER.trace("Leaving CommandDispatcherImpl.resetLogLevel()");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Looks up a traffic data URL: it picks a query fragment for the data type, sends a GET
     * through doGet, unzips the body and takes the text between the first "<Url>" and the first
     * "</Url>". It returns null when the body cannot be read or the extracted text is not a valid
     * URL. A null trafficDataType makes the switch throw NullPointerException, which ends as
     * UNEXPECTED_EXCEPTION.
     */
    @Override
    public URL getTrafficURL(final TrafficDataType trafficDataType) throws InternalException, ExternalException {
        try {
            // Stays null on every path that does not reach a successful URL construction.
            URL trafficUrl = null;

            String addtionalUrlFragment = ""; //$NON-NLS-1$
            // Any enum value other than the two listed leaves the fragment empty, so the GET is
            // sent with an empty query.
            switch (trafficDataType) {
            case TRAFFIC_FLOW:
                addtionalUrlFragment = "OP=gtfw"; //$NON-NLS-1$
                break;
            case TRAFFIC_EVENTS:
                addtionalUrlFragment = "OP=gtew"; //$NON-NLS-1$
                break;
            default:
                break;
            }

            // An empty path passes doGet's null check; doGet re-activates the logging context with
            // application id "scngw" and wraps its own failures into InternalException.
            final HttpResponse response = doGet("scngw", "",addtionalUrlFragment, null); //$NON-NLS-1$

            // The body is read through the connection manager's unzip helper rather than from the
            // response entity directly.
            final InputStream is = conManager.getUngzippedContent(response);

            String xmlData = null;
            try {
                // IOUtils.toString(InputStream) decodes with the platform default charset; on an
                // IOException xmlData stays null and only a debug line is written.
                xmlData = IOUtils.toString(is);
            } catch (final IOException e) {
                if(e!= null) {
                    LOGGER.debug("caught traffic conv error " + e.getMessage() );
                }
            }
            if (xmlData == null) {
                LOGGER.debug("Bad XML: " + xmlData); //$NON-NLS-1$
            } else if ((xmlData != null) && (xmlData.indexOf("<Url>") == 0)) { //$NON-NLS-1$
                LOGGER.debug("Bad XML: " + xmlData); //$NON-NLS-1$
            } else {
                LOGGER.debug("TrafficDataInputSource: " + xmlData); //$NON-NLS-1$

                /* Extract the text between <Url> and </Url>.*/
                int start = xmlData.indexOf("<Url>")+5; //$NON-NLS-1$
                // When "</Url>" is absent, end is -1, substring throws
                // StringIndexOutOfBoundsException and the outer catch reports
                // UNEXPECTED_EXCEPTION.
                int end = xmlData.indexOf("</Url>"); //$NON-NLS-1$

                // Only the first tag pair is used; any later <Url> elements in the body are
                // ignored.
                String returnURL = xmlData.substring(start, end);
                LOGGER.debug("returnURL: " + returnURL); //$NON-NLS-1$

                try {
                    // MalformedURLException is an IOException, so text such as "abc" with no
                    // protocol is caught here and logged to the Android log; trafficUrl stays
                    // null.
                    trafficUrl = new URL(returnURL);
                } catch (final IOException ioe) {
                    Log.e("SAX XML", "sax parse io error", ioe);
                }
            }

            // Null here means no usable URL was found, so callers must handle a null return.
            return trafficUrl;
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te);
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e);
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Starts preconditioning for a stored vehicle using the token under service type TSBG_E82E and
     * the caller's language, which is passed unchecked. The backend's string is returned
     * unchanged, not interpreted.
     */
    @Override
    public String startPreconditioning( final String vin, final String language) throws InternalException, ExternalException {
        try {
            /* Set loggingContext.*/
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setVin(vin);
            context.setApplicationId(B2V_SPUTIL);
            LOGGER.trace("Entering CommandDispatcherImpl.startPreconditioning()"); //$NON-NLS-1$
            if (vin == null) {
                throw new TechnicalException(
                        TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database"); //$NON-NLS-1$ //$NON-NLS-2$
            final boolean exists = this.dbManager.vehicleExists(vin);
            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database"); //$NON-NLS-1$
            // This key comes from Service.Type, not the CoarseRSType used by the remote commands;
            // the charging, settings, push, SOC, station and statistics calls below read the same
            // token.
            final String tokenString = this.dbManager.readTokenString(vin, Service.Type.TSBG_E82E.toString());
            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Request start of preconditioning from backend.*/
            LOGGER.debug("Requesting startPreconditioning data for VIN " + vin + " from backend"); //$NON-NLS-1$ //$NON-NLS-2$
            // The language may be null; it is forwarded with the token as given.
            final String statusCode = this.conManager.startPreconditioning(language, tokenString);

            LOGGER.info("startPreconditioning data from backend: " + statusCode); //$NON-NLS-1$

            LOGGER.trace("Leaving CommandDispatcherImpl.startPreconditioning()"); //$NON-NLS-1$

            return statusCode;
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te); //$NON-NLS-1$
            // The TechnicalException from the null VIN check arrives here and becomes the cause of
            // the InternalException.
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e); //$NON-NLS-1$
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Starts charging with the same checks and TSBG_E82E token as startPreconditioning and returns
     * the backend's string unchanged.
     */
    @Override
    public String startCharging( final String vin, final String language) throws InternalException, ExternalException {
        try {
            /* Set loggingContext.*/
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setVin(vin);
            context.setApplicationId(B2V_SPUTIL);
            LOGGER.trace("Entering CommandDispatcherImpl.startCharging()"); //$NON-NLS-1$
            if (vin == null) {
                throw new TechnicalException(
                        TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database"); //$NON-NLS-1$ //$NON-NLS-2$
            final boolean exists = this.dbManager.vehicleExists(vin);
            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database"); //$NON-NLS-1$
            // One stored token covers this call, stopCharging and the other TSBG_E82E calls.
            final String tokenString = this.dbManager.readTokenString(vin, Service.Type.TSBG_E82E.toString());
            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Request start of charging from backend.*/
            LOGGER.debug("Requesting startCharging data for VIN " + vin + " from backend"); //$NON-NLS-1$ //$NON-NLS-2$
            // Any interpretation of the returned string is left to the caller.
            final String statusCode = this.conManager.startCharging(language, tokenString);

            LOGGER.info("startCharging data from backend: " + statusCode); //$NON-NLS-1$

            LOGGER.trace("Leaving CommandDispatcherImpl.startCharging()"); //$NON-NLS-1$

            return statusCode;
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te); //$NON-NLS-1$
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e); //$NON-NLS-1$
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }



    /**
     * Stops charging; the mirror of startCharging, with the same checks, token and unchanged
     * string result.
     */
    @Override
    public String stopCharging( final String vin, final String language) throws InternalException, ExternalException {
        try {
            /* Set loggingContext.*/
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setVin(vin);
            context.setApplicationId(B2V_SPUTIL);
            LOGGER.trace("Entering CommandDispatcherImpl.stopCharging()"); //$NON-NLS-1$
            if (vin == null) {
                throw new TechnicalException(
                        TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database"); //$NON-NLS-1$ //$NON-NLS-2$
            final boolean exists = this.dbManager.vehicleExists(vin);
            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database"); //$NON-NLS-1$
            // Same TSBG_E82E key, so a vehicle able to start charging can also stop it.
            final String tokenString = this.dbManager.readTokenString(vin, Service.Type.TSBG_E82E.toString());
            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Request stop of charging from backend.*/
            LOGGER.debug("Requesting stopCharging data for VIN " + vin + " from backend"); //$NON-NLS-1$ //$NON-NLS-2$
            // The returned string is logged at info level and passed back as is.
            final String statusCode = this.conManager.stopCharging(language, tokenString);

            LOGGER.info("stopCharging data from backend: " + statusCode); //$NON-NLS-1$

            LOGGER.trace("Leaving CommandDispatcherImpl.stopCharging()"); //$NON-NLS-1$

            return statusCode;
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te); //$NON-NLS-1$
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e); //$NON-NLS-1$
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }


    /**
     * Stores home and work positions through the backend and reduces the reply to a boolean. Both
     * positions and the language are passed unchecked, so either position may be null.
     */
    @Override
    public boolean storeSettings( final String vin, final String language, final BasicPosition homeGPSPosition, final BasicPosition workGPSPosition) throws InternalException, ExternalException {
        try {
            /* Set loggingContext.*/
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setVin(vin);
            context.setApplicationId(B2V_SPUTIL);
            LOGGER.trace("Entering CommandDispatcherImpl.storeSettings()"); //$NON-NLS-1$
            if ((vin == null)) {
                throw new TechnicalException(
                        TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database"); //$NON-NLS-1$ //$NON-NLS-2$
            final boolean exists = this.dbManager.vehicleExists(vin);
            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database"); //$NON-NLS-1$
            // The TSBG_E82E token authorises this call as it does the charging calls.
            final String tokenString = this.dbManager.readTokenString(vin, Service.Type.TSBG_E82E.toString());
            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Store settings in backend.*/
            LOGGER.debug("Requesting storeSettings data for VIN " + vin + " from backend"); //$NON-NLS-1$ //$NON-NLS-2$
            String statusCode = this.conManager.storeSettings(language, tokenString, homeGPSPosition, workGPSPosition);
            // Upper-casing makes the OK test case-insensitive; a null reply throws
            // NullPointerException here, which ends as UNEXPECTED_EXCEPTION.
            statusCode = statusCode.toUpperCase();

            LOGGER.info("storeSettings data from backend: " + statusCode); //$NON-NLS-1$

            LOGGER.trace("Leaving CommandDispatcherImpl.storeSettings()"); //$NON-NLS-1$

            // Both substrings must be present anywhere in the text. Example: "http/1.1 200 ok"
            // becomes "HTTP/1.1 200 OK" and yields true; "201 CREATED" or "OK" alone yields false.
            return statusCode.contains("200") && statusCode.contains("OK");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te); //$NON-NLS-1$
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e); //$NON-NLS-1$
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }

    }

    /**
     * Registers a device token for push messages about a vehicle and reduces the backend reply to
     * a boolean with the same "200" and "OK" test as storeSettings. The deviceToken and language
     * are not checked.
     */
    @Override
    public boolean setPushNotification( final String vin, final String language, final String deviceToken, final PushUsage usage) throws InternalException, ExternalException {
        try {
            /* Set loggingContext.*/
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setVin(vin);
            context.setApplicationId(B2V_SPUTIL);
            LOGGER.trace("Entering CommandDispatcherImpl.setPushNotification()"); //$NON-NLS-1$
            if ( vin == null) {
                throw new TechnicalException(
                        TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database"); //$NON-NLS-1$ //$NON-NLS-2$
            final boolean exists = this.dbManager.vehicleExists(vin);
            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database"); //$NON-NLS-1$
            // Same TSBG_E82E token as the other string and boolean backend calls.
            final String tokenString = this.dbManager.readTokenString(vin, Service.Type.TSBG_E82E.toString());
            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Register push notification in backend.*/
            LOGGER.debug("Requesting setPushNotification data for VIN " + vin + " from backend"); //$NON-NLS-1$ //$NON-NLS-2$
            // Reads usage.ordinal() before the backend call, so a null usage throws
            // NullPointerException here and is reported as UNEXPECTED_EXCEPTION with nothing sent.
            LOGGER.debug("usageValue = " + usage.ordinal() );
            LOGGER.debug("tokenString read from database");
            // The token value itself is not logged, only the fact that it was read.
            String statusCode = this.conManager.setPushNotification(language, tokenString, deviceToken, usage);

            statusCode = statusCode.toUpperCase();

            LOGGER.info("setPushNotification data from backend: " + statusCode); //$NON-NLS-1$

            LOGGER.trace("Leaving CommandDispatcherImpl.setPushNotification()"); //$NON-NLS-1$

            // True only if the upper-cased reply contains both "200" and "OK"; any other reply,
            // such as an error code, gives false rather than an exception.
            return statusCode.contains("200") && statusCode.contains("OK");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te); //$NON-NLS-1$
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e); //$NON-NLS-1$
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }

    }

    /**
     * Requests a state-of-charge update and reports success with the same "200" and "OK" substring
     * test as storeSettings; the SOC value itself is fetched with getSOC.
     */
    @Override
    public boolean startSOCUpdate(final String vin, final String language) throws InternalException, ExternalException {
        try {
            /* Set loggingContext.*/
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setVin(vin);
            context.setApplicationId(B2V_SPUTIL);
            LOGGER.trace("Entering CommandDispatcherImpl.startSOCUpdate()"); //$NON-NLS-1$
            if (vin == null) {
                throw new TechnicalException(
                        TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database"); //$NON-NLS-1$ //$NON-NLS-2$
            final boolean exists = this.dbManager.vehicleExists(vin);
            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database"); //$NON-NLS-1$
            // Another TSBG_E82E lookup; the call fails before contacting the backend if that token
            // is missing.
            final String tokenString = this.dbManager.readTokenString(vin, Service.Type.TSBG_E82E.toString());
            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Request SOC update from backend.*/
            LOGGER.debug("Requesting startSOCUpdate data for VIN " + vin + " from backend"); //$NON-NLS-1$ //$NON-NLS-2$
            String statusCode = this.conManager.startSOCUpdate(language, tokenString);

            // A null reply fails here with NullPointerException, reported as UNEXPECTED_EXCEPTION.
            statusCode = statusCode.toUpperCase();

            LOGGER.info("startSOCUpdate data from backend: " + statusCode); //$NON-NLS-1$

            LOGGER.trace("Leaving CommandDispatcherImpl.startSOCUpdate()"); //$NON-NLS-1$

            // Example: "200 OK" gives true, "500 ERROR" gives false.
            return statusCode.contains("200") && statusCode.contains("OK");
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te); //$NON-NLS-1$
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e); //$NON-NLS-1$
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Queries charging stations around a position. The radius, result count and phase are passed
     * to the backend unchanged, with no range checks, so a zero or negative radius or count is
     * sent as given. The backend's string is returned as is.
     */
    @Override
    public String getChargingStationsWithAttributes( final String vin, final BasicPosition position, final String language, final double radius, final int numberOfResults, final String phase) throws InternalException, ExternalException {
        try {
            /* Set loggingContext.*/
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setVin(vin);
            context.setApplicationId(B2V_SPUTIL);
            LOGGER.trace("Entering CommandDispatcherImpl.getChargingStationsWithAttributes()"); //$NON-NLS-1$
            if (vin == null) {
                throw new TechnicalException(
                        TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database"); //$NON-NLS-1$ //$NON-NLS-2$
            final boolean exists = this.dbManager.vehicleExists(vin);
            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database"); //$NON-NLS-1$
            // Same TSBG_E82E token as the other e-service calls.
            final String tokenString = this.dbManager.readTokenString(vin, Service.Type.TSBG_E82E.toString());
            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }
            LOGGER.debug("tokenString read from database");

            /* Get charging stations from backend.*/
            LOGGER.debug("Requesting getChargingStationsWithAttributes data for VIN " + vin + " from backend"); //$NON-NLS-1$ //$NON-NLS-2$
            // The position may be null; it is forwarded with the other arguments in the order the
            // connection manager expects.
            final String statusCode = this.conManager.getChargingStationsWithAttributes(language, tokenString, position, radius, numberOfResults, phase);
            LOGGER.info("getChargingStationsWithAttributes data from backend: " + statusCode); //$NON-NLS-1$

            LOGGER.trace("Leaving CommandDispatcherImpl.getChargingStationsWithAttributes()"); //$NON-NLS-1$

            // Returned without parsing; the caller interprets the backend's text.
            return statusCode;
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te); //$NON-NLS-1$
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e); //$NON-NLS-1$
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }

    }

    /**
     * Fetches statistic data for a stored vehicle with the TSBG_E82E token and returns the
     * backend's string unchanged.
     */
    @Override
    public String getStatisticData( final String vin, final String language) throws InternalException, ExternalException {
        try {
            /* Set loggingContext.*/
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setVin(vin);
            context.setApplicationId(B2V_SPUTIL);
            LOGGER.trace("Entering CommandDispatcherImpl.getStatisticData()"); //$NON-NLS-1$
            if (vin == null) {
                throw new TechnicalException(
                        TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database"); //$NON-NLS-1$ //$NON-NLS-2$
            final boolean exists = this.dbManager.vehicleExists(vin);
            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database"); //$NON-NLS-1$
            // A missing token ends the call with TOKEN_STRING_FOR_SERVICE_NOT_FOUND before any
            // request.
            final String tokenString = this.dbManager.readTokenString(vin, Service.Type.TSBG_E82E.toString());
            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Get statistic data from backend.*/
            LOGGER.debug("Requesting getStatisticData data for VIN " + vin + " from backend"); //$NON-NLS-1$ //$NON-NLS-2$
            // The language is forwarded unchecked, null included.
            final String statusCode = this.conManager.getStatisticData(language, tokenString);
            LOGGER.info("getStatisticData data from backend: " + statusCode); //$NON-NLS-1$

            LOGGER.trace("Leaving CommandDispatcherImpl.getStatisticData()"); //$NON-NLS-1$

            return statusCode;

        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te); //$NON-NLS-1$
            // Same translation as the other wrapped methods: the TechnicalException becomes the
            // cause of an InternalException.
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e); //$NON-NLS-1$
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }

    }

    /**
     * Reads the state of charge for a stored vehicle with the TSBG_E82E token and returns the
     * backend's string unchanged; startSOCUpdate is the separate call that requests an update.
     */
    @Override
    public String getSOC(final String vin, final String language) throws InternalException, ExternalException {
        try {
            /* Set loggingContext.*/
            final LoggingContext context = LoggingContext.addAndSetActive("CDaLib");
            context.setVin(vin);
            context.setApplicationId(B2V_SPUTIL);
            LOGGER.trace("Entering CommandDispatcherImpl.getSOC()"); //$NON-NLS-1$
            if (vin == null) {
                throw new TechnicalException(
                        TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }

            /* Check if vehicle exists.*/
            LOGGER.debug("Checking if vehicle with VIN " + vin + " exists in database"); //$NON-NLS-1$ //$NON-NLS-2$
            final boolean exists = this.dbManager.vehicleExists(vin);
            if (!exists) {
                throw new InternalException(InternalException.Reason.VEHICLE_NOT_FOUND);
            }

            /* Read token from database.*/
            LOGGER.debug("Reading token from database"); //$NON-NLS-1$
            // Read after the existence check, so an unknown VIN reports VEHICLE_NOT_FOUND first.
            final String tokenString = this.dbManager.readTokenString(vin, Service.Type.TSBG_E82E.toString());
            if (tokenString == null) {
                throw new InternalException(InternalException.Reason.TOKEN_STRING_FOR_SERVICE_NOT_FOUND);
            }

            /* Get SOC data from backend.*/
            LOGGER.debug("Requesting SOC data for VIN " + vin + " from backend"); //$NON-NLS-1$ //$NON-NLS-2$
            // The result is logged at info level and returned without parsing.
            final String statusCode = this.conManager.getSOC(language, tokenString);

            LOGGER.info("SOC data from backend: " + statusCode); //$NON-NLS-1$

            LOGGER.trace("Leaving CommandDispatcherImpl.getSOC()"); //$NON-NLS-1$

            return statusCode;
        } catch (final TechnicalException te) {
            LOGGER.log("A technical error occurred.", Level.ERROR, Category.APPLICATION, te); //$NON-NLS-1$
            // Reached for the null VIN check; a RuntimeException from the backend call goes to the
            // next branch instead.
            throw new InternalException(te);
        } catch (final RuntimeException e) {
            LOGGER.log("An unexpected error occurred.", Level.ERROR, Category.APPLICATION, e); //$NON-NLS-1$
            throw new InternalException(
                    InternalException.Reason.UNEXPECTED_EXCEPTION);
        }
    }


}

/*
 * Sends the library's requests to the backend service over HTTPS and turns the replies into result
 * objects, raw text or exceptions. Most public calls build a request object and pass it to
 * handleSputilRequest, which decodes the reply into a typed object, or to handleCDPRequest, which
 * returns the body text. Both go through handleBackendRequest, executeSputilRequest and doPost,
 * which posts the JSON to the smartphone path with a "method" header naming the backend operation.
 * handleRequest then builds the URI, gzips large bodies, adds the fixed device headers and
 * executes with one HttpClient and one HttpContext. The context is bound to a shared cookie store,
 * so the USERAUTH cookie obtained by registerUser goes out with later requests.
 */
package com.torvatec.b2v.cdalib.backend;

import android.util.Log;

import com.torvatec.b2v.cdalib.ClassFactory;
import com.torvatec.b2v.cdalib.Configurator;
import com.torvatec.b2v.cdalib.ContextHolder;
import com.torvatec.b2v.cdalib.backend.serialization.BackendErrorResponse;
import com.torvatec.b2v.cdalib.backend.serialization.CDPErrorResponse;
import com.torvatec.b2v.cdalib.backend.serialization.CreateTokenRequest;
import com.torvatec.b2v.cdalib.backend.serialization.CreateTokenResponse;
import com.torvatec.b2v.cdalib.backend.serialization.DePairDeviceRequest;
import com.torvatec.b2v.cdalib.backend.serialization.DeregisterAppRequest;
import com.torvatec.b2v.cdalib.backend.serialization.ExecuteRemoteServiceRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetChargingProfileRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetChargingStationsWithAttributesRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetImageRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetImageResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetRSStatusRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetRSStatusResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetRangeSpiderRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetSOCRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetServicesRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetServicesResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetStatDynPOIDataRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetStatisticDataRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetVehicleInformationRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetVehiclesRequest;
import com.torvatec.b2v.cdalib.backend.serialization.GetVehiclesResponse;
import com.torvatec.b2v.cdalib.backend.serialization.ModifyTokenRequest;
import com.torvatec.b2v.cdalib.backend.serialization.ModifyTokenResponse;
import com.torvatec.b2v.cdalib.backend.serialization.RegisterAppRequest;
import com.torvatec.b2v.cdalib.backend.serialization.RemoteService;
import com.torvatec.b2v.cdalib.backend.serialization.ResetStatisticsRequest;
import com.torvatec.b2v.cdalib.backend.serialization.RetrieveRankingsRequest;
import com.torvatec.b2v.cdalib.backend.serialization.RetrieveStatisticsRequest;
import com.torvatec.b2v.cdalib.backend.serialization.SPUTILErrorResponse;
import com.torvatec.b2v.cdalib.backend.serialization.SendPOIRequest;
import com.torvatec.b2v.cdalib.backend.serialization.SetChargingProfileRequest;
import com.torvatec.b2v.cdalib.backend.serialization.SetPushNotificationRequest;
import com.torvatec.b2v.cdalib.backend.serialization.StartChargingRequest;
import com.torvatec.b2v.cdalib.backend.serialization.StartPreconditioningRequest;
import com.torvatec.b2v.cdalib.backend.serialization.StartSOCUpdateRequest;
import com.torvatec.b2v.cdalib.backend.serialization.StopChargingRequest;
import com.torvatec.b2v.cdalib.backend.serialization.StoreSettingsRequest;
import com.torvatec.b2v.cdalib.backend.serialization.UserData;
import com.torvatec.b2v.cdalib.common.BasicPosition;
import com.torvatec.b2v.cdalib.common.MyInfoMessage;
import com.torvatec.b2v.cdalib.common.NotificationChannel;
import com.torvatec.b2v.cdalib.common.PushUsage;
import com.torvatec.b2v.cdalib.common.Question;
import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.exception.ExternalException;
import com.torvatec.b2v.cdalib.exception.InternalException;
import com.torvatec.b2v.cdalib.exception.TechnicalException;
import com.torvatec.b2v.cdalib.exception.TechnicalException.Reason;
import com.torvatec.b2v.cdalib.logging.Logger;
import com.torvatec.b2v.cdalib.util.MaskHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * <p>
 * This class manges the HTTP connections between the BMW smartphone app and the b2vCOM backend service.
 * </p>
 */
public final class HTTPConnectionManagerImpl implements HTTPConnectionManager {

	/**
	 * Tells createRequest which request to build: an HttpPost that may carry a body, or an HttpGet
	 * that carries none.
	 */
	enum HttpMethod {
		GET, POST; 
	}

	/**
	 * the standard b2vCOM timeout for responses from the backend in ms
	 * (30 seconds)
	 */
	private static final int B2V_RESPONSE_TIMEOUT = 30000;

	/**
	 * the HTTP communication between the smartphone and the b2vCOM service always has the "https"
	 * scheme
	 */
	private static final String SCHEME = "https";

	/**
	 * the HTTP communication between the smartphone and the b2vCOM service always has the service
	 * path segment "com"
	 */
	private static final String B2VCOM = "com";

	/**
	 * the HTTP communication between the smartphone and the b2vCOM service always has the path
	 * segment "sputil" for accessing SPU services
	 */
	private static final String SPUTIL = "sputil";

	/**
	 * the HTTP communication between the smartphone and the b2vCOM service always has the path
	 * segment "logimport"
	 */
	private static final String LOGIMPORT = "logimport";

	/**
	 * the HTTP smartphone client always uses the header field name "method" for the SPUTIL method
	 */
	private static final String HEADER_SPUTIL_METHOD = "method";

	/**
	 * the HTTP smartphone client always uses the header field name "BMW-DeviceId" for the device
	 * identifier
	 */
	private static final String HEADER_BMW_DEVICE_ID = "BMW-DeviceId";

	/**
	 * the HTTP smartphone client always uses the header field name "BMW-Vin" for the smartphone VIN
	 */
	private static final String HEADER_BMW_VIN = "BMW-Vin";

	/**
	 * the HTTP smartphone client always uses the header field name "b2vResponseTimeout" for the
	 * response timeout
	 */
	private static final String HEADER_B2V_RESPONSE_TIMEOUT = "b2vResponseTimeout";

	/**
	 * the header field name used for the CDaLib version
	 */
	private static final String HEADER_BMW_CDALIB_VERSION = "BMW-CDaLib-Version";

	/**
	 * the SPUTIL method to be used for registering the app
	 */
	private static final String SPUTIL_METHOD_REGISTER_APP = "registerApp";

	/**
	 * the SPUTIL method to be used for deregistering the app
	 */
	private static final String SPUTIL_METHOD_DEREGISTER_APP = "unregisterApp";
	
	/**
	 * the SPUTIL method to be used for retrieving the user data
	 */
	private static final String SPUTIL_METHOD_GET_USER_DATA = "getUserDataOEM";

	/**
	 * the SPUTIL method to be used to get the list of vehicles for a b2v user
	 */
	private static final String SPUTIL_METHOD_GET_VEHICLES = "getVehiclesOEM";

	/**
	 * the SPUTIL method to be used get to list of remote services for a specific vehicle
	 */
	private static final String SPUTIL_METHOD_GET_SERVICES = "getServicesOEM";

	/**
	 * the SPUTIL method to be used to create a mobile token
	 */
	private static final String SPUTIL_METHOD_CREATE_MOBILE_TOKEN = "createMobileTokenOEM";

	/**
	 * the SPUTIL method to be used to get the image of a vehicle
	 */
	private static final String SPUTIL_METHOD_GET_IMAGE = "getImageOEM_V2";

	/**
	 * the SPUTIL method to be used to modify a mobile token
	 */
	private static final String SPUTIL_METHOD_MODIFY_MOBILE_TOKEN = "modifyMobileTokenOEM";

	/**
	 * the SPUTIL method to be used to execute a remote service
	 */
	private static final String SPUTIL_METHOD_EXECUTE_RS = "executeRSOEM";

	/**
	 * the SPUTIL method to be used to get the status of a remote services
	 */
	private static final String SPUTIL_METHOD_GET_RS_STATUS = "getRSStatusOEM";

	/**
	 * The SPUTIL method to be used to de-pair a device from a vehicle
	 */
	private static final String SPUTIL_METHOD_DE_PAIR_DEVICE = "dePairDeviceOEM";

	/**
	 * the default connection timeout in ms to be used for handling an HTTP request
	 * if no timeout was specified within the backend configuration
	 */
	private static final Integer DEFAULT_CONNECTION_TIMEOUT = Integer.valueOf(30000);

	/**
	 * the name of the USERAUTH cookie to be found within available cookies
	 */
	private static final String USERAUTH_COOKIE_NAME = "USERAUTH";

	/**
	 * the constant execution channel used to identify the smartphone OS
	 */
	private static final String EXECUTION_CHANNEL = "android";

	/**
	 * the minimum number of bytes of the JSON encoded request string for compressing it wit gzip
	 */
	private static final int MIN_GZIP_SIZE = 256;

	/**
	 * the SPUTIL method to be used for sending a POI
	 */
	private static final String SPUTIL_METHOD_SEND_POI = "sendPOI";

	/**
	 * the SPUTIL method to be used for terminating an event
	 */
	private static final String SPUTIL_METHOD_TERMINATE_EVENT = "terminateEventOEM";
	
	/**
	 * Backend method name used by setPushNotification; every method name from here on is sent
	 * through handleCDPRequest, so the caller receives the reply body as text rather than a
	 * decoded object.
	 */
	private static final String SPUTIL_METHOD_SET_PUSH_NOTIFICATION = "setPushNotification";
	
	/**
	 * Used by getSOC, which accepts a null language and checks only the token.
	 */
	private static final String SPUTIL_METHOD_GET_SOC = "getSOC";
	
	/**
	 * Used by startSOCUpdate, which, like getSOC, checks only the token for null.
	 */
	private static final String SPUTIL_METHOD_START_SOC_UPDATE = "startSOCUpdate";

	/**
	 * Used by startPreconditioning, which requires both language and token.
	 */
	private static final String SPUTIL_METHOD_START_PRECONDITIONING = "startPreconditioning";

	/**
	 * Used by startCharging, which requires both language and token.
	 */
	private static final String SPUTIL_METHOD_START_CHARGING = "startCharging";

	/**
	 * Used by stopCharging, which has the same checks as startCharging.
	 */
	private static final String SPUTIL_METHOD_STOP_CHARGING = "stopCharging";

	/**
	 * Used by storeSettings, which requires the token and both positions but not the language.
	 */
	private static final String SPUTIL_METHOD_STORE_SETTINGS = "storeSettings";
	
	/**
	 * Used by getChargingStationsWithAttributes, which checks only the token.
	 */
	private static final String SPUTIL_METHOD_GET_CHARGING_STATION_WITH_ATTRIBUTES = "getChargingStationsWithAttributes";
	
	/**
	 * Used by getStatisticData, which checks only the token.
	 */
	private static final String SPUTIL_METHOD_GET_STATISTIC_DATA = "getStatisticData";

	/* Method to set Charging Profile */
	
	private static final String SPUTIL_METHOD_SET_CHARGING_PROFILE = "setChargingProfile";

	/* Method to get Vehicle Information */
	
	private static final String SPUTIL_METHOD_GET_VEHICLE_INFORMATION = "getVehicleInformation";
	
	/* Method to retrieve charging profile */
	private static final String SPUTIL_METHOD_GET_CHARGING_PROFILE = "retrieveChargingProfile";
	
	/**
	 * Used by retrieveStatistics, which identifies the vehicle by VIN alone.
	 */
	private static final String SPUTIL_METHOD_RETRIEVE_STATISTICS = "retrieveStatistics";
	
	/**
	 * Used by getRangeSpider, which needs a VIN and a set of service names.
	 */
	private static final String SPUTIL_METHOD_GET_RANGE_SPIDER = "getRangeSpider";

	/**
	 * Used by searchChargingStationsPoi, which sends coordinates instead of a VIN or token.
	 */
	private static final String SPUTIL_METHOD_GET_DYN_POI_DATA = "getStatDynPOIDataBMWi";
	
	/**
	 * The SPUTIL method to be used to Retrieve Ranking
	 */
	private static final String SPUTIL_METHOD_RETRIEVE_RANKINGS = "retrieveRankings";
	
	/**
	 * The SPUTIL method to be used to reset saved Statistics and rankings
	 */
	private static final String SPUTIL_METHOD_RESET_STATISTICS_AND_RANKINGS = "resetStatisticsAndRankings"; 

	/**
	 * the host name of the b2v COM service within the backend
	 */
	private final String b2vComHost;

	/**
	 * the port number used for connecting to the b2v COM service within the backend
	 */
	private final Integer b2vComPort;

	/**
	 * the sequence of characters that is to be used for masking the password before sending it to
	 * the BE
	 */
	private final String passwordMask;

	/**
	 * the path segment used for registering a new user
	 */
	private final String registerUserPath;

	/**
	 * the connection timeout specified within the properties configuration file and converted to
	 * ms
	 */
	private final Integer connectionTimeout;

	/**
	 * the smartphone VIN to be used as a HEADER_BMW_VIN part of the HTTP header
	 */
	private final String smartphoneVin;

	/**
	 * the device identifier to be used as a HEADER_BMW_DEVICE_ID part of the HTTP header
	 */
	private final String deviceId;

	/**
	 * the HTTP context used for executing requests (e.g. for sharing cookies)
	 */
	private final HttpContext httpContext;

	/**
	 * the data mapper responsible for serializing and deserializing JSON data
	 */
	private final DataMapper dataMapper;

	/**
	 * the common cookie store for every HttpClient in this JVM instance (e.g. for sharing cookies)
	 */
	private final CookieStore cookieStore;

	/**
	 * the path segment used to request the smartphone API
	 */
	 private final String smartphonePath;

	/**
	 * the path segment used to import log data
	 */
	private final String logimportPath;

	/**
	 * Receives request and response summaries and the causes of I/O failures; android Log records
	 * only the method name and status line.
	 */
	private static final Logger LOGGER = Logger.getLogger(HTTPConnectionManagerImpl.class);

	/**
	 * the HTTP client that provides all connection related capabilities
	 */
	private final HttpClient httpClient;
	
	/**
	 * the background of the desired image
	 */
	private final String imageBackground;

	/**
	 * the view of the desired image
	 */
	private final String imageView;

	/**
	 * the image height
	 */
	private final String imageHeight;

	/**
	 * the image width
	 */
	private final String imageWidth;
	
	/**
	 * standard Constructor
	 * 
	 */
	public HTTPConnectionManagerImpl() {

		// All settings are read once here, and every field is final, so configuration changes made
		// later take effect only in a new instance.
		final Configurator configurator = Configurator.getInstance();

		// The device id and smartphone VIN read here are added to the headers of every request by
		// extendHeaderFields.
		this.deviceId = configurator.getDeviceId();
		this.smartphoneVin = configurator.getStringPropertyOrThrow("Services.SmartphoneVin");
		this.b2vComHost = configurator.getB2VCOMHost();
		this.b2vComPort = configurator.getB2VCOMPort();
		this.passwordMask = configurator.getPasswordMask();
		// registerUserPath serves registerUser's GET, smartphonePath every backend method call,
		// and logimportPath the log upload in sendLogData.
		this.registerUserPath = configurator.getStringPropertyOrThrow("Services.RegisterUserPath");
		this.smartphonePath = configurator.getStringPropertyOrThrow("Services.SmartphonePath");
		this.logimportPath = configurator.getStringPropertyOrThrow("Services.LogImportPath");
		// The four image values go into the GetVehiclesRequest and GetImageRequest bodies;
		// getVehicles passes height before width while getImage passes width before height, so
		// check the constructor order when changing either call.
		this.imageBackground = configurator.getStringPropertyOrThrow("Image.Background");
		this.imageView = configurator.getStringPropertyOrThrow("Image.View");
		this.imageHeight = configurator.getStringPropertyOrThrow("Image.Height");
		this.imageWidth = configurator.getStringPropertyOrThrow("Image.Width");
		
		// Proxy settings are only handed to HTTPClientFactory and are not kept as fields.
		final String proxyHost = configurator.getProxyHost();
		final Integer proxyPort = configurator.getProxyPort();
		final String proxyUser = configurator.getProxyUsername();
		final String proxyPwd = configurator.getProxyPassword();
		// The configured value is in seconds; the converted result is also passed to the client
		// factory.
		final Integer timeout = configurator.getIntegerProperty("Services.ConnectionTimeout");

		// convert the configured timeout from seconds to ms
		if (timeout != null) {
			// For example, a configured 20 becomes 20000 ms, and without the property the 30000 ms
			// default applies; the int multiplication overflows for values above 2147483 seconds.
			this.connectionTimeout = Integer.valueOf(timeout.intValue() * 1000);
		} else {
			this.connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
		}

		// create an HTTP context for managing cookies
		this.httpContext = new SyncBasicHttpContext(new BasicHttpContext());
		// initialize cookie store
		this.cookieStore = PersistentCookieStore.getInstance();
		// Expired cookies are dropped from the shared store before it is bound to the context, so
		// none of them goes out with the first request.
		this.cookieStore.clearExpired(new Date());
		// Registering the store under ClientContext.COOKIE_STORE makes each httpClient.execute
		// with this context send cookies from it and save reply cookies into it; this is how
		// registerUser later finds the USERAUTH cookie.
		this.httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		// create the client
		this.httpClient = HTTPClientFactory.createHttpClient(ContextHolder.getContext(),
			this.connectionTimeout, proxyHost, proxyPort, proxyUser, proxyPwd);
		// The mapper encodes request objects, decodes replies and supplies the Content-Type for
		// backend calls.
		this.dataMapper = ClassFactory.getInstance().getDataMapper();
	}

	/* (non-Javadoc)
	 * @see
	 * com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#doGet(java.lang.String, java.lang.String,
	 * java.lang.String, java.util.Map)
	 */
	@Override
	public HttpResponse doGet(final String applicationId, final String pathComponent,
		final String query,
		final Map<String, String> headerFields) {
		// A null path is rejected because createRequestUri calls pathComponent.length();
		// applicationId, query and headerFields may be null.
		if (pathComponent == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		// Returns the response with its entity unread; the caller must consume or close that
		// entity.
		return handleRequest(HttpMethod.GET, applicationId, pathComponent, query, headerFields,
			null);
	}

	/* (non-Javadoc)
	 * @see
	 * com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#doPost(java.lang.String, java.lang.String,
	 * java.lang.String, java.util.Map, byte[])
	 */
	@Override
	public HttpResponse doPost(final String applicationId, final String pathComponent,
		final String query,
		final Map<String, String> headerFields, final byte[] data) {
		// Same check as doGet; data may be null, which gives a POST without an entity.
		if (pathComponent == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		return handleRequest(HttpMethod.POST, applicationId, pathComponent, query, headerFields,
			data);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#registerUser(java.lang.String,
	 * java.lang.String, boolean)
	 */
	@Override
	public String registerUser(final String loginName, final String password,
		final boolean autologin) throws
		Exception {
		// Both credentials are required because both are formatted into the query.
		if (loginName == null || password == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		// The password is masked with the configured mask before it leaves the device, and only
		// the masked form is placed in the query.
		final String maskedPassword = MaskHelper.maskUTF8Password(password, this.passwordMask);
		// With autologin true the query has the form u=<login>&p=<masked password>&a=1.
		final String query = createRegisterUserQuery(loginName, maskedPassword, autologin);

		// A null applicationId gives a path of /com followed by registerUserPath; the request runs
		// through the shared context, so cookies set by the reply are stored.
		final HttpResponse response = this.doGet(null, this.registerUserPath, query, null);

		final int statusCode = response.getStatusLine().getStatusCode();
		// The body is not used; consuming it returns the connection to the client's pool.
		if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}

		// 401 means the credentials were rejected and 403 a locked account; any other status apart
		// from 200 becomes a technical error that carries the code in its message.
		if (statusCode != HttpStatus.SC_OK) {
			if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				throw new InternalException(InternalException.Reason.AUTHENTICATION_FAILED);
			} else if (statusCode == HttpStatus.SC_FORBIDDEN) {
				throw new InternalException(InternalException.Reason.ACCOUNT_LOCKED);
			} else {
				throw new TechnicalException(Reason.UNEXPECTED_HTTP_STATUS_CODE, "HTTP status code was " + statusCode + ".");
			}
		}

		// The result comes from the cookie store, not from the body: a successful login must have
		// left a USERAUTH cookie, matched without regard to case.
		final Cookie userAuthCookie = getCookieWithName(USERAUTH_COOKIE_NAME);

		// A missing cookie, or one without a value, fails the call with
		// NORMALIZED_LOGIN_NAME_NOT_FOUND even though the status was 200.
		if (userAuthCookie == null || userAuthCookie.getValue() == null) {
			throw new TechnicalException(Reason.NORMALIZED_LOGIN_NAME_NOT_FOUND);
		}

		return userAuthCookie.getValue();
	}

	/* (non-Javadoc)
	 * @see
	 * com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#getUserData()
	 */
	@Override
	public UserData getUserData()
		throws InternalException, ExternalException {
		// With no request object the POST has no entity; only the method header and the fixed
		// headers are sent, and the reply is decoded into UserData.
		return handleSputilRequest(SPUTIL_METHOD_GET_USER_DATA, null, UserData.class);
	}

	/* (non-Javadoc)
	 * @see
	 * com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#getVehicles()
	 */
	@Override
	public GetVehiclesResponse getVehicles()
		throws InternalException, ExternalException {
		// The configured image background, view, height and width are sent along with the vehicle
		// list request.
		GetVehiclesRequest request = new GetVehiclesRequest(imageBackground, imageView, imageHeight, imageWidth);
		return handleSputilRequest(SPUTIL_METHOD_GET_VEHICLES, request, GetVehiclesResponse.class);
	}

	/* (non-Javadoc)
	 * @see
	 * com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#getServices(java.lang.String, java.lang.String)
	 */
	@Override
	public GetServicesResponse getServices(final String vin, final String token)
		throws InternalException, ExternalException {
		// Only the VIN is required; the token may be null and is passed on as given.
		if (vin == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final GetServicesRequest request = new GetServicesRequest(vin, token);

		return handleSputilRequest(SPUTIL_METHOD_GET_SERVICES, request, GetServicesResponse.class);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#createToken(java.lang.String,
	 * java.util.Set, java.util.Set)
	 */
	@Override
	public CreateTokenResponse createToken(final String vin, final Set<Service> services,
		final Set<Question> questionAnswers)
		throws InternalException, ExternalException {
		// vin and services are required, while questionAnswers may be null.
		if (vin == null || services == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		// The device name is read from the Configurator on each call rather than cached in the
		// constructor.
		final String deviceName = Configurator.getInstance().getDeviceName();
		final CreateTokenRequest request = new CreateTokenRequest(vin, deviceName, services, questionAnswers);

		return handleSputilRequest(SPUTIL_METHOD_CREATE_MOBILE_TOKEN, request,
			CreateTokenResponse.class);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#getImage(java.lang.String)
	 */
	@Override
	public GetImageResponse getImage(final String vin) throws InternalException,
		ExternalException {
		if (vin == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		// This constructor takes width before height, the reverse of the GetVehiclesRequest built
		// in getVehicles.
		final GetImageRequest getImageRequest = new GetImageRequest(vin, this.imageBackground, this.imageView, this.imageWidth, this.imageHeight);
		return handleSputilRequest(SPUTIL_METHOD_GET_IMAGE, getImageRequest, GetImageResponse.class);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#modifyToken(java.lang.String,
	 * java.lang.String, java.util.Set, java.util.Set, java.util.Set)
	 */
	@Override
	public ModifyTokenResponse modifyToken(final String vin, final String tokenString,
		final Set<Service> addServices, final Set<Service> deleteServices,
		final Set<Question> questionAnswers)
		throws InternalException, ExternalException {
		// Only the VIN is checked; the token string, both service sets and the answers are passed
		// on as given, possibly null.
		if (vin == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final ModifyTokenRequest request = new ModifyTokenRequest(vin, tokenString, addServices,
			deleteServices, questionAnswers);

		return handleSputilRequest(SPUTIL_METHOD_MODIFY_MOBILE_TOKEN, request,
			ModifyTokenResponse.class);
	}

	/* (non-Javadoc)
	 * @see
	 * com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#executeRemoteService(java.lang
	 * .String, com.torvatec.b2v.cdalib.common.NotificationChannel,
	 * com.torvatec.b2v.cdalib.backend.serialization.RemoteService)
	 */
	@Override
	public void executeRemoteService(final String tokenString,
		final NotificationChannel channel, final RemoteService remoteService)
		throws InternalException, ExternalException {
		if (tokenString == null || remoteService == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		// The fixed OS channel "android" is sent together with the caller's notification channel,
		// which is not checked for null.
		final ExecuteRemoteServiceRequest request = new ExecuteRemoteServiceRequest(tokenString,
			EXECUTION_CHANNEL, channel, remoteService);
		// The variant without a response type checks the reply only for a SPUTIL error and then
		// discards it.
		handleSputilRequest(SPUTIL_METHOD_EXECUTE_RS, request);
	}

	/* (non-Javadoc)
	 * @see
	 * com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#getRSStatus(java.lang.String,
	 * com.torvatec.b2v.cdalib.common.Service.FineRSType)
	 */
	@Override
	public GetRSStatusResponse getRSStatus(final String vin, final Service.FineRSType rsType)
		throws InternalException,
		ExternalException {
		if (vin == null || rsType == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		// Both the VIN and the remote service type are required; the OS channel is added
		// automatically.
		final GetRSStatusRequest request = new GetRSStatusRequest(vin, rsType, EXECUTION_CHANNEL);
		return handleSputilRequest(SPUTIL_METHOD_GET_RS_STATUS, request, GetRSStatusResponse.class);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#sendPOI(com.torvatec.b2v.cdalib.common.MyInfoMessage, java.lang.String)
	 */
	@Override
	public void sendPOI(final MyInfoMessage myInfoMessage, final String vin)
		throws InternalException, ExternalException {

		if (myInfoMessage == null || vin == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final SendPOIRequest request = new SendPOIRequest(myInfoMessage, vin);
		// The reply is checked for a SPUTIL error and then discarded, as in executeRemoteService.
		handleSputilRequest(SPUTIL_METHOD_SEND_POI, request);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#dePairDevice()
	 */
	@Override
	public void dePairDevice() throws InternalException, ExternalException {
		// The body carries only the execution channel; the device id and VIN headers added by
		// extendHeaderFields are the only other identifying data sent.
		final DePairDeviceRequest request = new DePairDeviceRequest(EXECUTION_CHANNEL);

		handleSputilRequest(SPUTIL_METHOD_DE_PAIR_DEVICE, request);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#sendLogData(java.util.List)
	 */
	@Override
	public void sendLogData(final List<String> logData) throws InternalException {
		if (logData == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}
		// Each record is followed by a newline, so the records a and b become "a\nb\n", and an
		// empty list gives an empty body.
		String logDataString = concatenateLogRecords(logData);
		// getBytes() uses the platform default charset; bodies of 256 bytes or more are then
		// gzipped by createRequest.
		byte[] data = logDataString.getBytes();
		// Posted under /com/logimport followed by logimportPath with no caller headers;
		// extendHeaderFields still adds the device headers and asks for gzip.
		final HttpResponse response = doPost(LOGIMPORT, this.logimportPath, null, null, data);

		final int statusCode = response.getStatusLine().getStatusCode();
		// The body is not used; consuming it returns the connection to the client's pool.
		final HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				// Unlike in registerUser, a failure to drain the body is only logged, so the
				// status check below still runs.
				entity.consumeContent();
			} catch (final IOException e) {
				LOGGER.error(e.toString());
			}
		}

		// 401 becomes AUTHENTICATION_REQUIRED; every other status apart from 200 raises a
		// technical error without the code in its message.
		if (statusCode != HttpStatus.SC_OK) {
			if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				throw new InternalException(InternalException.Reason.AUTHENTICATION_REQUIRED);
			} else {
				throw new TechnicalException(Reason.UNEXPECTED_HTTP_STATUS_CODE);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#getSOC(java.lang.String, java.lang.String)
	 */
	@Override
	public String getSOC(String language, final String tokenString)
			throws InternalException, ExternalException {
		// The language may be null here and goes into the request unchecked.
		if (tokenString == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final GetSOCRequest getSOCRequest = new GetSOCRequest(language, tokenString);
		// The reply body is returned as text once it has been checked against the SPUTIL and CDP
		// error formats.
		return handleCDPRequest(SPUTIL_METHOD_GET_SOC, getSOCRequest);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#startPreconditioning(java.lang.String, java.lang.String)
	 */
	@Override
	public String startPreconditioning(String language, final String tokenString)
			throws InternalException, ExternalException {
		// Preconditioning, charging start and charging stop all require both language and token.
		if (tokenString == null || language == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final StartPreconditioningRequest startPreconditioningRequest = new StartPreconditioningRequest(language, tokenString);
		return handleCDPRequest(SPUTIL_METHOD_START_PRECONDITIONING, startPreconditioningRequest);
	}

	/**
	 * Same checks and flow as startPreconditioning, under the startCharging method name.
	 */
	@Override
	public String startCharging(String language, String tokenString)
			throws InternalException, ExternalException {
		if (tokenString == null || language == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final StartChargingRequest startChargingRequest = new StartChargingRequest(language, tokenString);
		return handleCDPRequest(SPUTIL_METHOD_START_CHARGING, startChargingRequest);
	}

	/**
	 * Same checks and flow as startCharging, under the stopCharging method name.
	 */
	@Override
	public String stopCharging(String language, String tokenString)
			throws InternalException, ExternalException {
		if (tokenString == null || language == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final StopChargingRequest stopChargingRequest = new StopChargingRequest(language, tokenString);
		return handleCDPRequest(SPUTIL_METHOD_STOP_CHARGING, stopChargingRequest);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#storeSettings(java.lang.String, java.lang.String, com.torvatec.b2v.cdalib.common.BasicPosition, com.torvatec.b2v.cdalib.common.BasicPosition)
	 */
	@Override
	public String storeSettings(String language, String tokenString,
			BasicPosition homeGPSPosition, BasicPosition workGPSPosition) throws InternalException,
			ExternalException {
		// The language is not checked, but both positions must be present.
		if (tokenString == null || homeGPSPosition == null || workGPSPosition == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final StoreSettingsRequest storeSettingsRequest = new StoreSettingsRequest(language, tokenString, homeGPSPosition, workGPSPosition);
		return handleCDPRequest(SPUTIL_METHOD_STORE_SETTINGS, storeSettingsRequest);
	}

	@Override
	public String setPushNotification(String language, String tokenString, String deviceToken, PushUsage usage)
			throws InternalException, ExternalException {
		// Only the token and the usage are checked; language and deviceToken may be null.
		if (tokenString == null || usage == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		// The usage is sent as its enum ordinal, so reordering or inserting PushUsage constants
		// changes the number the backend receives.
		final SetPushNotificationRequest startChargingRequest = new SetPushNotificationRequest(language, tokenString, deviceToken, usage.ordinal());
		return handleCDPRequest(SPUTIL_METHOD_SET_PUSH_NOTIFICATION, startChargingRequest);
	}
	
	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#startSOCUpdate(java.lang.String, java.lang.String)
	 */
	
	@Override
	public String startSOCUpdate(String language, final String tokenString)
			throws InternalException, ExternalException {
		// As in getSOC, only the token is required.
		if (tokenString == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final StartSOCUpdateRequest startSOCRequest = new StartSOCUpdateRequest(language, tokenString);
		return handleCDPRequest(SPUTIL_METHOD_START_SOC_UPDATE, startSOCRequest);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#getChargingStationsWithAttributes(java.lang.String, java.lang.String, com.torvatec.b2v.cdalib.common.BasicPosition, double, int, java.lang.String)
	 */
	@Override
	public String getChargingStationsWithAttributes(String language,
			String tokenString, BasicPosition position, double radius,
			int numberOfResults, String phase) throws InternalException, ExternalException {
		// Only the token is checked; position may be null, and radius and result count are sent
		// without the range checks that searchChargingStationsPoi applies.
		if (tokenString == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}
		// This constructor takes the token before the language, the reverse of the other
		// language-and-token requests built here.
		final GetChargingStationsWithAttributesRequest getChargingStationWithAttributesRequest = new GetChargingStationsWithAttributesRequest(tokenString, language, position, radius, numberOfResults, phase);
		return handleCDPRequest(SPUTIL_METHOD_GET_CHARGING_STATION_WITH_ATTRIBUTES, getChargingStationWithAttributesRequest);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#getStatisticData(java.lang.String, java.lang.String)
	 */
	@Override
	public String getStatisticData(String language, String tokenString)
			throws InternalException, ExternalException {
		// Only the token is required; a null language is passed on.
		if(tokenString == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}
		final GetStatisticDataRequest getStatisticDataRequest = new GetStatisticDataRequest(language, tokenString);
		return handleCDPRequest(SPUTIL_METHOD_GET_STATISTIC_DATA, getStatisticDataRequest);
	}

	/* ******************************************************************************************************************
	 * PRIVATE
	 ****************************************************************************************************************** */
	private String concatenateLogRecords(List<String> logData) {
		// The record count only sets the builder's starting capacity, and the builder grows as
		// records are appended.
		final StringBuilder builder = new StringBuilder(logData.size());
		for (String logEntry : logData) {
			builder.append(logEntry);
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * Passing a null response type makes handleBackendRequest skip decoding and return null, while
	 * error checking still takes place.
	 */
	private void handleSputilRequest(final String sputilMethod, final Object jsonObject)
		throws InternalException,
		ExternalException {
		// invoke regular method implementation without specifying a response class
		handleSputilRequest(sputilMethod, jsonObject, null);
	}

	private <T> T handleSputilRequest(final String sputilMethod, final Object jsonObject,
		final Class<T> responseObjectType) throws InternalException, ExternalException {
		// The typed calls check only the SPUTIL error format.
		List<Class<? extends BackendErrorResponse>> errorResponses = new ArrayList<>();
		errorResponses.add(SPUTILErrorResponse.class);
		return handleBackendRequest(sputilMethod, jsonObject, responseObjectType, errorResponses);
	}

	private String handleCDPRequest(final String sputilMethod, final Object jsonObject)
			throws InternalException, ExternalException {

		// CDP calls check the SPUTIL format first and then the CDP format; the first that decodes
		// to an available error other than OK is thrown.
		List<Class<? extends BackendErrorResponse>> errorResponses = new ArrayList<>();
		errorResponses.add(SPUTILErrorResponse.class);
		errorResponses.add(CDPErrorResponse.class);
		// String.class makes handleBackendRequest return the body text without decoding it.
		return handleBackendRequest(sputilMethod, jsonObject, String.class, errorResponses);
	}

	/**
	 * Sends the call, maps the HTTP status, reads the body as UTF-8 text, tests it against each
	 * error format, then decodes it into responseObjectType, returns the text for String, or
	 * returns null when no type is given.
	 */
	private <T> T handleBackendRequest(final String sputilMethod, final Object jsonObject, final Class<T> responseObjectType, List<Class<? extends BackendErrorResponse>> responseTypes) throws InternalException, ExternalException {
		final HttpResponse response = executeSputilRequest(sputilMethod, jsonObject);

		final int statusCode = response.getStatusLine().getStatusCode();

		// executeSputilRequest lets only 200 and 401 through, and a 401 becomes
		// AUTHENTICATION_REQUIRED here.
		if (statusCode != HttpStatus.SC_OK) {
			if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				throw new InternalException(InternalException.Reason.AUTHENTICATION_REQUIRED);
			} else {
				throw new TechnicalException(Reason.UNEXPECTED_HTTP_STATUS_CODE,
					"HTTP status code was " + statusCode + ".");
			}
		}

		T responseObject = null;

		// The body may be gzip-compressed because extendHeaderFields usually requests it;
		// getUngzippedContent unwraps it and returns null when there is no entity, which leaves
		// responseString null.
		InputStream is = getUngzippedContent(response);
		String responseString = null;
		if (is != null) {
			try {
				// The whole stream is read as UTF-8 text, and the finally block closes it whether
				// reading succeeds or fails.
				responseString = org.apache.commons.io.IOUtils.toString(is, "UTF-8");
			} catch (final IOException e) {
				if (e.getCause() != null) {
					LOGGER.error(e.getCause().toString());
				}
				throw new TechnicalException(Reason.HTTP_RESPONSE_HANDLING_FAILED, e);
			} finally {
				org.apache.commons.io.IOUtils.closeQuietly(is);
			}
		}

		if (responseTypes != null) {
			for (Class<? extends BackendErrorResponse> backendErrorResponseType : responseTypes) {
				// The same body is decoded as each error type in turn, and a decoded object counts
				// only when isAvailable() is true.
				BackendErrorResponse responseErrorObject = dataMapper.decode(responseString, backendErrorResponseType);
				// An error whose exception message reads OK in any letter case is treated as
				// success, so a message "ok" does not throw.
				if (responseErrorObject != null && responseErrorObject.isAvailable()
						&& !(responseErrorObject.toException().getMessage().toUpperCase().equals("OK"))) {
					throw responseErrorObject.toException();
				}
			}
		}

		if (responseObjectType != null) {
			if (responseObjectType.equals(String.class)) {
				// The unchecked cast holds because T is String in this branch.
				responseObject = (T) responseString;
			} else {
				// Typed calls get an object decoded from the same text that passed the error
				// checks.
				responseObject = dataMapper.decode(responseString, responseObjectType);
			}

		}

		return responseObject;
	}

	/**
	 * Executes the HTTP Request via sputil... to b2vComBackend.
	 *
	 * @param sputilMethod
	 *            used as header field (call)
	 * @param jsonObject
	 *            to send to backend as (content) payload
	 * @return the HttpResponse
	 */
	private HttpResponse executeSputilRequest(final String sputilMethod,
		final Object jsonObject) {
		// The assert only runs when assertions are enabled; every caller here passes a constant
		// method name.
		assert (sputilMethod != null);

		// The backend method travels in the "method" header and the JSON in the body, with the
		// Content-Type taken from the data mapper.
		Map<String, String> headerFields = new HashMap<String, String>();
		headerFields
			.put(HEADER_SPUTIL_METHOD, sputilMethod);
		headerFields.put(HTTP.CONTENT_TYPE, dataMapper.getMimeType());
		byte[] jsonData = null;

		// A null object yields a POST without an entity, as for getUserData.
		if (jsonObject != null) {
			String jsonString = dataMapper.encode(jsonObject);
			// getBytes() uses the platform default charset; bodies of 256 bytes or more are
			// gzipped later in createRequest.
			jsonData = jsonString.getBytes();
			// the payload may contain tokens, so only the method is logged
			Log.i("JSON", "sending json-------->" + sputilMethod);
		}
		// Posted under /com/sputil followed by smartphonePath; the header map built here is copied
		// and extended by handleRequest.
		final HttpResponse response = this.doPost(SPUTIL, this.smartphonePath, null,
			headerFields, jsonData);
		
		// Every non-200 status other than 401 is rejected here with UNEXPECTED_HTTP_STATUS_CODE;
		// a 401 is passed on so that handleBackendRequest reports AUTHENTICATION_REQUIRED.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
			&& response.getStatusLine().getStatusCode() != HttpStatus.SC_UNAUTHORIZED) {
			throw new TechnicalException(Reason.UNEXPECTED_HTTP_STATUS_CODE);
		}
		// Only the status line is logged, not the body.
		Log.i("JSON", "recieving json-------->" + "..." + response.getStatusLine());
		return response;
		
	}

	private HttpResponse handleRequest(final HttpMethod method, final String applicationId,
		final String pathComponent, final String query, final Map<String, String> headerFields,
		final byte[] data) {
		assert (pathComponent != null);
		assert (method != null);

		// Steps run in order: build URI, build request with body, add headers, log, execute, log
		// response.
		final URI requestUri = createRequestUri(applicationId, pathComponent, query);
		final HttpUriRequest request = createRequest(method, requestUri, data);

		// The fixed device headers are put after the caller's entries are copied, so they override
		// any caller value under the same names.
		final Map<String, String> extendedHeaderFields = extendHeaderFields(headerFields);

		// Each name occurs once in the map, so this loop adds each header only once.
		for (final Map.Entry<String, String> entry : extendedHeaderFields.entrySet()) {
			request.addHeader(entry.getKey(), entry.getValue());
		}


		// The URI is logged without its query, which keeps registerUser's login name and masked
		// password out of the log.
		logRequest(request);


		final HttpResponse response;
		try {
			// Executing with the shared context applies and updates the cookie store on every
			// call.
			response = httpClient.execute(request, httpContext);
		} catch (final ClientProtocolException e) {
			if (e.getCause() != null) {
				LOGGER.error(e.getCause().toString());
			}
			throw new TechnicalException(Reason.HTTP_REQUEST_HANDLING_FAILED, e);
		} catch (final IOException e) {
			if (e.getCause() != null) {
				LOGGER.error(e.getCause().toString());
			}
			throw new TechnicalException(Reason.HTTP_REQUEST_HANDLING_FAILED, e);
		}

		// The response is logged before its entity is read, so only the status code and headers
		// appear.
		logResponse(response);

		return response;
	}

	private URI createRequestUri(final String applicationId, final String pathComponent,
		final String pQuery) {
		final StringBuilder pathBuilder = new StringBuilder();

		// For example, applicationId sputil with pathComponent api gives /com/sputil/api, a
		// pathComponent of /api gives the same path because no extra slash is added, and a null
		// applicationId gives /com/api.
		pathBuilder.append("/");
		pathBuilder.append(B2VCOM);
		if (applicationId != null) {
			pathBuilder.append("/");
			pathBuilder.append(applicationId);
		}

		// An empty pathComponent adds nothing, leaving /com or /com/<applicationId>.
		if (pathComponent.length() != 0 && !pathComponent.startsWith("/")) {
			pathBuilder.append("/");
		}

		pathBuilder.append(pathComponent);

		try {
			// The multi-argument URI constructor percent-encodes characters that are illegal in
			// the path or query; user info and fragment are left out, and host and port come from
			// configuration.
			final URI requestUri = new URI(SCHEME, null, this.b2vComHost, this.b2vComPort,
				pathBuilder.toString(), pQuery, null);
			return requestUri;
		} catch (final URISyntaxException e) {
			if (e.getCause() != null) {
				LOGGER.error(e.getCause().toString());
			}
			// A malformed host or path is reported as WRONG_URI_SYNTAX with the original exception
			// as cause.
			throw new TechnicalException(Reason.WRONG_URI_SYNTAX, e);
		}
	}

	private HttpUriRequest createRequest(final HttpMethod method, final URI uri,
		final byte[] data) {
		assert (method != null);

		HttpUriRequest request = null;

		if (method.equals(HttpMethod.POST)) {
			final HttpPost httpPost = new HttpPost(uri);

			if (data != null) {
				final ByteArrayEntity entity;
				// A 300-byte body is gzipped and marked with Content-Encoding gzip, while a
				// 255-byte body is sent as it is.
				if (data.length >= MIN_GZIP_SIZE) {
					try {
						entity = new ByteArrayEntity(com.torvatec.b2v.cdalib.util.IOUtils.gzip(data));
					} catch (final IOException ioe) {
						if (ioe.getCause() != null) {
							LOGGER.error(ioe.getCause().toString());
						}
						throw new TechnicalException(
							Reason.GZIP_COMPRESSION_FAILED, ioe);
					}
					// The encoding is set on the entity so that the compressed body is labelled as
					// gzip.
					entity.setContentEncoding("gzip");
				} else {
					entity = new ByteArrayEntity(data);
				}

				httpPost.setEntity(entity);
			}

			request = httpPost;
		} else if (method.equals(HttpMethod.GET)) {
			// A GET is built from the URI alone, so any data passed with GET is dropped.
			request = new HttpGet(uri);
		}

		return request;
	}

	private String createRegisterUserQuery(final String loginName, final String password,
		final boolean autologin) {
		assert (loginName != null);
		assert (password != null);

		// Login name user1, masked password m and autologin false produce u=user1&p=m&a=0.
		return String.format("u=%s&p=%s&a=%d", loginName, password,
			Integer.valueOf(autologin ? 1 : 0));
	}

	private Cookie getCookieWithName(final String name) {
		assert (name != null);

		// Returns the first cookie whose name matches without regard to case, so a cookie named
		// userauth also matches; null when none matches.
		for (final Cookie cookie : this.cookieStore.getCookies()) {
			if (cookie.getName().equalsIgnoreCase(name)) {
				return cookie;
			}
		}

		return null;
	}

	@Override
	public InputStream getUngzippedContent(final HttpResponse response) {
		// A null response is rejected, while a response without an entity yields null.
		if (response == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final HttpEntity entity = response.getEntity();

		InputStream is = null;

		if (entity != null) {
			try {
				is = entity.getContent();
			} catch (final IOException e) {
				if (e.getCause() != null) {
					LOGGER.error(e.getCause().toString());
				}
				org.apache.commons.io.IOUtils.closeQuietly(is);
				throw new TechnicalException(Reason.HTTP_RESPONSE_HANDLING_FAILED, e);
			}

			try {
				// The stream is wrapped only when Content-Encoding contains gzip; the
				// GZIPInputStream constructor reads the gzip header at once, so a corrupt or empty
				// compressed body fails here as GZIP_DECOMPRESSION_FAILED.
				if (containsGzippedContent(entity)) {
					is = new GZIPInputStream(is);
				}
			} catch (final IOException e) {
				if (e.getCause() != null) {
					LOGGER.error(e.getCause().toString());
				}
				// The raw stream is closed before the exception is thrown so it is not left open.
				org.apache.commons.io.IOUtils.closeQuietly(is);
				throw new TechnicalException(Reason.GZIP_DECOMPRESSION_FAILED, e);
			}
		}

		// The caller owns the returned stream and must close it, as handleBackendRequest does.
		return is;
	}

	private boolean containsGzippedContent(final HttpEntity entity) {
		boolean ret = false;

		if (entity != null) {
			final Header header = entity.getContentEncoding();
			if (header != null) {
				final String encoding = header.getValue();
				// A substring test, so values such as x-gzip or a list containing gzip also count.
				if (encoding != null && encoding.contains("gzip")) {
					ret = true;
				}
			}
		}

		return ret;
	}

	private Map<String, String> extendHeaderFields(final Map<String, String> headerFields) {
		final Map<String, String> extHeaderFields;
		if (headerFields != null) {
			// The caller's map is copied, so it is never changed by the additions below.
			extHeaderFields = new HashMap<String, String>(headerFields);
		} else {
			extHeaderFields = new HashMap<String, String>();
		}

		// These four headers go on every request, including registerUser and sendLogData, and the
		// response timeout is sent as the text 30000.
		extHeaderFields.put(HEADER_BMW_DEVICE_ID, this.deviceId);
		extHeaderFields.put(HEADER_BMW_VIN, this.smartphoneVin);
		extHeaderFields.put(HEADER_BMW_CDALIB_VERSION, "1.4.1");
		extHeaderFields.put(HEADER_B2V_RESPONSE_TIMEOUT, String.valueOf(B2V_RESPONSE_TIMEOUT));

		final String method = extHeaderFields.get(HEADER_SPUTIL_METHOD);

		// Gzip replies are requested unless the method header is terminateEventOEM or sendPOI;
		// requests without a method header, such as the log upload or user registration, always
		// ask for gzip.
		if ((method == null)
			|| (!method.equals(SPUTIL_METHOD_TERMINATE_EVENT) && !method.equals(SPUTIL_METHOD_SEND_POI))) {
			extHeaderFields.put("Accept-Encoding", "gzip");
		}

		return extHeaderFields;
	}

	private void logRequest(final HttpUriRequest request) {
		if (request != null) {
			// Header values are logged, so the device id and VIN appear in the log; cookies are
			// added by the client during execution and are not yet among these headers.
			final String logMsg = String.format(">>> request:\nURL (without query) = %s\nmethod = %s\nheader fields (without cookies) = %s",
				uriToStringWithoutQuery(request.getURI()), request.getMethod(), java.util.Arrays.asList(request.getAllHeaders()));
			LOGGER.info(logMsg);
		}
	}

	private void logResponse(final HttpResponse response) {
		if (response != null) {
			// All response headers are logged, which can include Set-Cookie values.
			final String logMsg = String.format("<<< response:\nstatus code = %d\nheader fields = %s",
				response.getStatusLine().getStatusCode(), java.util.Arrays.asList(response.getAllHeaders()));
			LOGGER.info(logMsg);
		}
	}

	private String uriToStringWithoutQuery(final URI uri) {
		if (uri == null) {
			return null;
		}

		final StringTokenizer tokenizer = new StringTokenizer(uri.toString(), "\\?");
		return tokenizer.nextToken();
	}

	@Override
	public String setChargingProfile(String vin,
			String chargingProfile) throws InternalException,
			ExternalException {
		// Both the VIN and the profile are required.
		if (vin == null || chargingProfile == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}
		// The profile text is passed unchanged, and the backend's text reply is returned.
		final SetChargingProfileRequest request = new SetChargingProfileRequest((vin), chargingProfile);
		return handleCDPRequest(SPUTIL_METHOD_SET_CHARGING_PROFILE, request);
	}

	@Override
	public String getVehicleInformation(String vin)
			throws InternalException, ExternalException {
		if (vin == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}

		final GetVehicleInformationRequest request = new GetVehicleInformationRequest(vin);
		return handleCDPRequest(SPUTIL_METHOD_GET_VEHICLE_INFORMATION, request);
	}

	@Override
	public String retrieveChargingProfile(String vin)
			throws InternalException, ExternalException {
		if (vin == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}
		final GetChargingProfileRequest getChargingProfileRequest = new GetChargingProfileRequest((vin));
		return handleCDPRequest(SPUTIL_METHOD_GET_CHARGING_PROFILE, getChargingProfileRequest);
	}

	@Override
	public String registerApp(String vin, String appId,
							  String pushToken, String deviceType)
			throws InternalException, ExternalException {
		// All four values are required before registration is sent.
		if (vin == null || appId == null || pushToken == null || deviceType == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}
		final RegisterAppRequest request = new RegisterAppRequest(vin, appId, pushToken, deviceType);
		// The reply is checked against both error formats and returned as raw text.
		return handleCDPRequest(SPUTIL_METHOD_REGISTER_APP, request);
	}

	@Override
	public String unregisterApp(String vin, String appId, String deviceType)
			throws InternalException, ExternalException {
		if (vin == null || appId == null || deviceType == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}
		// All three values are required; the push token is not part of deregistration.
		final DeregisterAppRequest request = new DeregisterAppRequest(vin, appId, deviceType);

		return handleCDPRequest(SPUTIL_METHOD_DEREGISTER_APP, request);
	}

		/*
		 * (non-Javadoc)
		 *
		 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#
		 * retrieveStatistics(java.lang.String)
		 */
	@Override
		public String retrieveStatistics(final String vin) throws InternalException, ExternalException {
			if (vin == null) {
				throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
			}
			// Only the VIN is sent, and the statistics come back as text.
			RetrieveStatisticsRequest retrieveStatisticsRequest = new RetrieveStatisticsRequest(vin);
			return handleCDPRequest(SPUTIL_METHOD_RETRIEVE_STATISTICS, retrieveStatisticsRequest);
	}

			/*
			 * (non-Javadoc)
			 *
			 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#getRangeSpider(java
			 * .lang.String, java.util.Set)
			 */
	@Override
		public String getRangeSpider(final String vin, final Set<String> serviceNames) throws InternalException,
			ExternalException {
			if (vin == null || serviceNames == null) {
				throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
			}

			// The channel is the upper-case literal ANDROID here, not the lower-case
			// EXECUTION_CHANNEL used by the other requests.
			final GetRangeSpiderRequest getRangeSpiderRequest = new GetRangeSpiderRequest(vin, "ANDROID", serviceNames);
			return handleCDPRequest(SPUTIL_METHOD_GET_RANGE_SPIDER, getRangeSpiderRequest);
	}

			/*
			 * (non-Javadoc)
			 *
			 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#
			 * searchChargingStationsPoi(double, double, double, int)
			 */
	@Override
		public String searchChargingStationsPoi(final double latitude, final double longitude, final double radius, final int maxResults) throws InternalException,
			ExternalException {
			// latitude must lie within ±90 and longitude within ±180, and radius and maxResults
			// must be positive; latitude 91 or maxResults 0 is rejected and reported as
			// MANDATORY_PARAMETER_MISSING.
			if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180 || radius <= 0 || maxResults <= 0) {
				throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
			}

			final GetStatDynPOIDataRequest getStatDynPOIDataRequest = new GetStatDynPOIDataRequest(latitude, longitude, radius, maxResults);
			return handleCDPRequest(SPUTIL_METHOD_GET_DYN_POI_DATA, getStatDynPOIDataRequest);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.b2v.cdalib.backend.HTTPConnectionManager#retrieveRankings(java.lang.String, int, int, java.util.List)
	 */
	@Override
	public String retrieveRankings(String vin, int numTopElements, int numBeforeAfterElements,
			List<String> StatisticsAttributeNames) throws InternalException, ExternalException {
		if (vin == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}
		
		// The two counts and the attribute list, which may be null, are sent without checks.
		RetrieveRankingsRequest request = new RetrieveRankingsRequest(vin,numTopElements,numBeforeAfterElements,StatisticsAttributeNames);
		return handleCDPRequest(SPUTIL_METHOD_RETRIEVE_RANKINGS, request);
	}

	@Override
	public String resetStatisticsAndRankings(String vin) throws InternalException, ExternalException {
		if (vin == null) {
			throw new TechnicalException(Reason.MANDATORY_PARAMETER_MISSING);
		}
		
		// Only the VIN is sent; the reply is checked for both error formats and returned as text.
		ResetStatisticsRequest request = new ResetStatisticsRequest(vin);
		return handleCDPRequest(SPUTIL_METHOD_RESET_STATISTICS_AND_RANKINGS, request);
	}

}

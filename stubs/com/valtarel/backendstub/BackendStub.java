/*
 * Stand-in for the vehicle backend, the server that commands the cars, which can't be had here: a
 * small HTTPS server on this machine (port 8443, self-signed certificate localhost.p12 beside this
 * file) that answers the app's backend client (cdalib) as HTTPConnectionManagerImpl calls it: the
 * login GET, the POSTs to /com/sputil/smartphone named by their "method" header and the traffic
 * URL GET. Its user and cars come from backend.json beside it; commands change the cars' state in
 * memory. Started by BackendStub.start() (tests) or by its main method.
 */
package com.valtarel.backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStub implements HttpHandler {

	public static final int PORT = 8443;
	private static final String STORE_PASSWORD = "backendstub";
	private static final String SESSION_COOKIE = "B2VSESSION";
	private static final String ELECTRIC_SERVICE = "TSBG_E82E";
	private static final long YEAR_MS = 365L * 24 * 60 * 60 * 1000;
	private static boolean started;

	private final SecureRandom random = new SecureRandom();
	private final JsonObject data;
	private final JsonObject user;
	private final Map<String, Car> cars = new LinkedHashMap<>();
	/** session id -> device id of the logged-in app */
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	private final long startTime = System.currentTimeMillis();

	/** A token of one device for some services of one car. */
	private static final class Token {
		String vin;
		String deviceId;
		Set<String> services;
	}

	/** A placed remote service: pending until its status was asked once, then executed. */
	private static final class Execution {
		JsonObject service;
		boolean reported;
		boolean executed;
	}

	/** A car of the user with the state that commands change. */
	private static final class Car {
		JsonObject data;
		JsonObject electric;
		String doors;
		String climate;
		double soc;
		boolean pluggedIn;
		long chargingSince = -1;
		long preconditioningUntil;
		long statusTime;
		final List<JsonObject> inbox = new ArrayList<>();
		final Map<String, Execution> executions = new HashMap<>();
		final Map<String, JsonObject> settings = new HashMap<>();
	}

	private BackendStub() throws IOException {
		try (InputStream in = BackendStub.class.getResourceAsStream("backend.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		user = data.getAsJsonObject("user");
		for (JsonElement element : data.getAsJsonArray("vehicles")) {
			JsonObject vehicle = element.getAsJsonObject();
			Car car = new Car();
			car.data = vehicle;
			car.doors = vehicle.get("doors").getAsString();
			car.climate = vehicle.get("climate").getAsString();
			car.statusTime = startTime;
			car.electric = vehicle.getAsJsonObject("electric");
			if (car.electric != null) {
				car.soc = car.electric.get("soc").getAsDouble();
				car.pluggedIn = car.electric.get("pluggedIn").getAsBoolean();
				car.settings.put("home", car.electric.getAsJsonObject("home"));
				car.settings.put("work", car.electric.getAsJsonObject("work"));
			}
			cars.put(vehicle.get("vin").getAsString(), car);
		}
	}

	/** Starts the stand-in once per JVM; a server already listening on the port is used as it is. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// idle connections stay open longer than the app waits (30 s) before its first status poll
		if (System.getProperty("sun.net.httpserver.idleInterval") == null) {
			System.setProperty("sun.net.httpserver.idleInterval", "300");
		}
		HttpsServer server;
		try {
			server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
		} catch (BindException e) {
			started = true;
			return;
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = BackendStub.class.getResourceAsStream("localhost.p12")) {
			keyStore.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keyStore, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new BackendStub());
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		started = true;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Vehicle backend stand-in listening on https://localhost:" + PORT);
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (method.equals("GET") && path.equals("/com/registeruser")) {
				login(exchange);
			} else if (method.equals("GET") && path.equals("/com/scngw")) {
				trafficUrl(exchange);
			} else if (method.equals("GET") && path.equals("/com/scngw/tile")) {
				trafficTile(exchange);
			} else if (method.equals("POST") && path.equals("/com/sputil/smartphone")) {
				sputil(exchange);
			} else {
				send(exchange, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	// ---------------------------------------------------------------------------------------
	// login and session

	/** GET /com/registeruser?u=&lt;login&gt;&amp;p=&lt;hex of the password XORed with the mask&gt;&amp;a=&lt;0|1&gt; */
	private synchronized void login(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String loginName = user.get("loginName").getAsString();
		String password = unmask(query.get("p"));
		if (!loginName.equalsIgnoreCase(query.get("u")) || !user.get("password").getAsString().equals(password)) {
			send(exchange, 401, "text/plain", "wrong user name or password");
			return;
		}
		String session = randomHex(16);
		sessions.put(session, exchange.getRequestHeaders().getFirst("BMW-DeviceId"));
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// a persistent login: the cookies last a year, as auto-login keeps the user signed in
		String attributes = "; Path=/; Expires=" + format.format(new Date(System.currentTimeMillis() + YEAR_MS));
		exchange.getResponseHeaders().add("Set-Cookie", "USERAUTH=" + loginName.toLowerCase(Locale.ROOT) + attributes);
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + attributes);
		send(exchange, 200, "text/plain", "");
	}

	private String unmask(String masked) {
		if (masked == null || masked.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] bytes = HexFormat.of().parseHex(masked);
			byte mask = HexFormat.of().parseHex(data.get("passwordMask").getAsString())[0];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] ^= mask;
			}
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The device id of the session whose cookie the request carries, or null. */
	private String session(HttpExchange exchange) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String cookie : header.split(";")) {
					String[] nameValue = cookie.trim().split("=", 2);
					if (nameValue.length == 2 && nameValue[0].equals(SESSION_COOKIE) && sessions.containsKey(nameValue[1])) {
						return sessions.get(nameValue[1]);
					}
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------
	// SPUTIL and CDP calls

	private synchronized void sputil(HttpExchange exchange) throws IOException {
		String deviceId = session(exchange);
		if (deviceId == null) {
			send(exchange, 401, "text/plain", "login required");
			return;
		}
		InputStream in = exchange.getRequestBody();
		String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
		if (encoding != null && encoding.contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		JsonObject request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		String method = String.valueOf(exchange.getRequestHeaders().getFirst("method"));
		JsonObject answer;
		switch (method) {
		case "getUserDataOEM":
			answer = new JsonObject();
			answer.addProperty("loginName", user.get("loginName").getAsString());
			answer.addProperty("userId", user.get("userId").getAsString());
			answer.addProperty("customerOwner", user.get("customerOwner").getAsString());
			break;
		case "getVehiclesOEM":
			answer = vehicles();
			break;
		case "getServicesOEM":
			answer = services(request, deviceId);
			break;
		case "createMobileTokenOEM":
			answer = createToken(request, deviceId);
			break;
		case "executeRSOEM":
			answer = executeRemoteService(request, deviceId);
			break;
		case "getRSStatusOEM":
			answer = remoteServiceStatus(request);
			break;
		case "sendPOI":
			answer = sendPoi(request);
			break;
		case "dePairDeviceOEM":
			tokens.values().removeIf(token -> token.deviceId.equals(deviceId));
			answer = new JsonObject();
			break;
		case "getSOC":
		case "startSOCUpdate":
		case "startPreconditioning":
		case "startCharging":
		case "stopCharging":
		case "storeSettings":
		case "setPushNotification":
		case "getChargingStationsWithAttributes":
		case "getStatisticData":
			answer = electric(method, request, deviceId);
			break;
		default:
			answer = sputilError("1001", "unknown method " + method);
		}
		send(exchange, 200, "application/json; charset=utf-8", answer.toString());
	}

	private static JsonObject sputilError(String code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("errorCode", "x-y-" + code);
		error.addProperty("errorMessage", message);
		return error;
	}

	private static JsonObject cdpStatus(String code, String message) {
		JsonObject status = new JsonObject();
		status.addProperty("statusCode", code);
		status.addProperty("statusMessage", message);
		return status;
	}

	private JsonObject vehicles() {
		JsonObject list = new JsonObject();
		int i = 0;
		for (Car car : cars.values()) {
			JsonObject vehicle = new JsonObject();
			for (String key : new String[] {"vin", "model", "modelRange", "color", "plate", "yearOfConstruction"}) {
				vehicle.add(key, car.data.get(key));
			}
			list.add(String.valueOf(i++), vehicle);
		}
		JsonObject answer = new JsonObject();
		answer.add("vehicles", list);
		return answer;
	}

	/** The car's services; those in a valid token of this device have the status "token". */
	private JsonObject services(JsonObject request, String deviceId) {
		Car car = cars.get(string(request, "vin"));
		if (car == null) {
			return sputilError("2004", "no such vehicle for this user");
		}
		Token token = tokens.get(string(request, "token"));
		boolean tokenValid = token != null && token.deviceId.equals(deviceId) && token.vin.equals(string(request, "vin"));
		JsonArray services = new JsonArray();
		for (Map.Entry<String, JsonElement> service : car.data.getAsJsonObject("services").entrySet()) {
			JsonObject entry = new JsonObject();
			entry.addProperty(service.getKey(), tokenValid && token.services.contains(service.getKey()) ? "token" : service.getValue().getAsString());
			services.add(entry);
		}
		JsonObject answer = new JsonObject();
		answer.add("services", services);
		return answer;
	}

	/** Without right answers the security questions come back; with them a token for the services. */
	private JsonObject createToken(JsonObject request, String deviceId) {
		String vin = string(request, "vin");
		Car car = cars.get(vin);
		if (car == null) {
			return sputilError("2004", "no such vehicle for this user");
		}
		if (!answersRight(request.getAsJsonObject("questionAnswers"))) {
			JsonObject localized = new JsonObject();
			JsonObject english = new JsonObject();
			for (JsonElement question : user.getAsJsonArray("questions")) {
				english.addProperty(question.getAsJsonObject().get("id").getAsString(), question.getAsJsonObject().get("en").getAsString());
			}
			localized.add("en", english);
			JsonObject questions = new JsonObject();
			questions.add("questions", localized);
			JsonObject answer = new JsonObject();
			answer.add("questions", questions);
			return answer;
		}
		Token token = new Token();
		token.vin = vin;
		token.deviceId = deviceId;
		token.services = new TreeSet<>();
		JsonObject carServices = car.data.getAsJsonObject("services");
		if (request.has("services")) {
			for (JsonElement service : request.getAsJsonArray("services")) {
				String group = serviceGroup(service.getAsString());
				if (carServices.has(group) && !carServices.get(group).getAsString().equals("deactivated")) {
					token.services.add(group);
				}
			}
		}
		if (token.services.isEmpty()) {
			return sputilError("2009", "none of these services can be executed on this vehicle");
		}
		String tokenString = randomHex(20);
		tokens.put(tokenString, token);
		long now = System.currentTimeMillis();
		JsonObject result = new JsonObject();
		result.addProperty("token", tokenString);
		result.addProperty("entryTime", now);
		result.addProperty("expirationTime", now + YEAR_MS);
		JsonObject answer = new JsonObject();
		answer.add("tokenResult", result);
		return answer;
	}

	private boolean answersRight(JsonObject answers) {
		if (answers == null) {
			return false;
		}
		for (JsonElement question : user.getAsJsonArray("questions")) {
			String id = question.getAsJsonObject().get("id").getAsString();
			String expected = question.getAsJsonObject().get("answer").getAsString();
			if (!answers.has(id) || !expected.equalsIgnoreCase(answers.get(id).getAsString().trim())) {
				return false;
			}
		}
		return true;
	}

	/** The service group (as the backend lists services) of a remote service type. */
	private static String serviceGroup(String name) {
		switch (name) {
		case "LOCK_DOOR":
		case "UNLOCK_DOOR":
			return "RD";
		case "BLOW_HORN":
		case "FLASH_LIGHT":
			return "RHL";
		case "POSITION_ON":
		case "POSITION_OFF":
			return "VF";
		case "CLIMATE_ON":
			return "RCC";
		default:
			return name;
		}
	}

	private JsonObject executeRemoteService(JsonObject request, String deviceId) {
		Token token = tokens.get(string(request, "rsToken"));
		JsonObject service = request.getAsJsonObject("remoteService");
		if (token == null || !token.deviceId.equals(deviceId) || service == null
				|| !token.services.contains(serviceGroup(string(service, "type")))) {
			return sputilError("2009", "remote service not allowed with this token");
		}
		Execution execution = new Execution();
		execution.service = service;
		Car car = cars.get(token.vin);
		car.executions.put(string(service, "type"), execution);
		JsonObject parameters = service.getAsJsonObject("parameters");
		if (car.electric != null && parameters != null && parameters.has("rcc")) {
			setTimers(car, parameters.getAsJsonObject("rcc"));
		}
		return new JsonObject();
	}

	/**
	 * The timers of a climate request on the electric car: slot 1 is its charge timer, slot 2 its
	 * precondition timer. A slot with an activation time (seconds since 2000-01-01 0:00, car time)
	 * is set to that time of day, active when its action is "activate".
	 */
	private static void setTimers(Car car, JsonObject rcc) {
		for (int slot = 1; slot <= 2; slot++) {
			JsonObject time = rcc.getAsJsonObject("activationTime" + slot);
			if (time != null) {
				JsonObject timer = car.electric.getAsJsonObject(slot == 1 ? "chargeTimer" : "preconTimer");
				long minuteOfDay = time.get("seconds").getAsLong() / 60 % (24 * 60);
				timer.addProperty("hour", minuteOfDay / 60);
				timer.addProperty("minute", minuteOfDay % 60);
				timer.addProperty("active", "activate".equals(string(rcc, "timer" + slot + "Active")) ? 1 : 0);
				// the car reports its new status
				car.statusTime = Math.max(System.currentTimeMillis(), car.statusTime + 1);
			}
		}
	}

	/** The last placed service of the type: pending (NA) when first asked, then executed (ACK). */
	private JsonObject remoteServiceStatus(JsonObject request) {
		Car car = cars.get(string(request, "vin"));
		String type = string(request, "rsType");
		if (car == null) {
			return sputilError("2004", "no such vehicle for this user");
		}
		Execution execution = car.executions.get(type);
		if (execution == null) {
			return sputilError("1002", "no remote service of this type was placed");
		}
		if (!execution.reported) {
			execution.reported = true;
		} else if (!execution.executed) {
			execution.executed = true;
			if (type.equals("LOCK_DOOR")) {
				car.doors = "LOCKED";
			} else if (type.equals("UNLOCK_DOOR")) {
				car.doors = "UNLOCKED";
			} else if (type.equals("CLIMATE_ON")) {
				car.climate = "ON";
			}
		}
		JsonObject status = new JsonObject();
		status.addProperty("rsType", type);
		status.addProperty("status", execution.executed ? "ACK" : "NA");
		status.add("latitude", car.data.get("latitude"));
		status.add("longitude", car.data.get("longitude"));
		status.addProperty("ignitionOn", false);
		status.addProperty("engineOn", false);
		status.addProperty("moving", false);
		JsonObject answer = new JsonObject();
		answer.add("rsStatus", status);
		return answer;
	}

	private JsonObject sendPoi(JsonObject request) {
		Car car = cars.get(string(request, "vin"));
		if (car == null) {
			return sputilError("2004", "no such vehicle for this user");
		}
		if (!car.data.getAsJsonObject("services").has("MYINFO") || !request.has("POI")) {
			return sputilError("2009", "the vehicle cannot receive messages");
		}
		car.inbox.add(request.getAsJsonObject("POI"));
		return new JsonObject();
	}

	// ---------------------------------------------------------------------------------------
	// electric car (CDP calls; the car is found by the token of its electric service)

	private JsonObject electric(String method, JsonObject request, String deviceId) {
		Token token = tokens.get(string(request, "token"));
		if (token == null || !token.deviceId.equals(deviceId) || !token.services.contains(ELECTRIC_SERVICE)) {
			return cdpStatus("401", "no valid token for the electric services");
		}
		Car car = cars.get(token.vin);
		long now = System.currentTimeMillis();
		updateCharge(car, now);
		switch (method) {
		case "getSOC":
			return soc(car, now);
		case "startSOCUpdate":
			break;
		case "startPreconditioning":
			car.preconditioningUntil = now + car.electric.get("preconditioningMinutes").getAsLong() * 60000;
			break;
		case "startCharging":
			if (car.pluggedIn && car.soc < 100) {
				car.chargingSince = now;
			}
			break;
		case "stopCharging":
			car.chargingSince = -1;
			break;
		case "storeSettings":
			car.settings.put("home", position(request.get("homeGpsPositionLatitude"), request.get("homeGpsPositionLongitude")));
			car.settings.put("work", position(request.get("workGpsPositionLatitude"), request.get("workGpsPositionLongitude")));
			return cdpStatus("200", "OK");
		case "setPushNotification":
			car.settings.put("push", request);
			return cdpStatus("200", "OK");
		case "getChargingStationsWithAttributes":
			return chargingStations(request);
		default:
			return statistics(car);
		}
		// the car reports its new status
		car.statusTime = Math.max(now, car.statusTime + 1);
		return cdpStatus("200", "OK");
	}

	private static JsonObject position(JsonElement latitude, JsonElement longitude) {
		JsonObject position = new JsonObject();
		position.add("latitude", latitude);
		position.add("longitude", longitude);
		return position;
	}

	/** Charging raises the state of charge with the time; at 100 % it stops by itself. */
	private static void updateCharge(Car car, long now) {
		if (car.chargingSince >= 0) {
			double rate = car.electric.get("chargePercentPerMinute").getAsDouble();
			car.soc = Math.min(100, car.soc + (now - car.chargingSince) * rate / 60000);
			car.chargingSince = car.soc >= 100 ? -1 : now;
		}
	}

	private JsonObject soc(Car car, long now) {
		JsonObject e = car.electric;
		boolean charging = car.chargingSince >= 0;
		boolean preconditioning = now < car.preconditioningUntil;
		int soc = (int) Math.floor(car.soc);
		long range = Math.round(soc * e.get("rangeFullSoc").getAsDouble() / 100);
		JsonObject status = new JsonObject();
		status.addProperty("vin", car.data.get("vin").getAsString());
		status.add("colour", car.data.get("color"));
		status.add("plate", car.data.get("plate"));
		status.add("gpsPositionLatitude", car.data.get("latitude"));
		status.add("gpsPositionLongitude", car.data.get("longitude"));
		status.addProperty("statusTime", car.statusTime);
		for (String key : new String[] {"outdoorTemperature", "indoorTemperature", "batteryTemperature", "mileageInKm", "nextServiceInKm"}) {
			status.add(key, e.get(key));
		}
		status.addProperty("rangePrognosisNormal", range);
		status.addProperty("rangePrognosisRangePlusEco", Math.round(range * e.get("ecoRangeFactor").getAsDouble()));
		status.add("rangePrognosisFullSOC", e.get("rangeFullSoc"));
		status.addProperty("batteryLoad", soc);
		status.addProperty("chargeCurrent", charging ? 16 : 0);
		status.addProperty("remainingLoadTime", charging ? Math.round((100 - car.soc) / e.get("chargePercentPerMinute").getAsDouble()) : 0);
		// loading disposition: 1 not loading, 2 plugged in, 4 loading, 8 loading finished
		status.addProperty("loadingDisposition", !car.pluggedIn ? 1 : charging ? 4 : soc >= 100 ? 8 : 2);
		status.addProperty("currentStatusOfPreconditioning", preconditioning ? 1 : 0);
		// charging state: 1 not plugged in, 2/3 plugged in idle/charging, 4/5 the same while
		// preconditioning, 6 preconditioning while not plugged in
		int chargingState = !car.pluggedIn ? (preconditioning ? 6 : 1) : (charging ? 3 : 2) + (preconditioning ? 2 : 0);
		status.addProperty("chargingState", chargingState);
		for (String timer : new String[] {"precon", "charge"}) {
			JsonObject t = e.getAsJsonObject(timer + "Timer");
			status.add(timer + "TimerHour", t.get("hour"));
			status.add(timer + "TimerMinute", t.get("minute"));
			status.add(timer + "TimerActive", t.get("active"));
		}
		JsonObject settings = new JsonObject();
		settings.add("homeLocationGpsLatitude", car.settings.get("home").get("latitude"));
		settings.add("homeLocationGpsLongitude", car.settings.get("home").get("longitude"));
		settings.add("workLocationGpsLatitude", car.settings.get("work").get("latitude"));
		settings.add("workLocationGpsLongitude", car.settings.get("work").get("longitude"));
		JsonObject result = new JsonObject();
		result.add("vehicleStatus", status);
		result.add("settings", settings);
		JsonObject answer = new JsonObject();
		answer.add("result", result);
		return answer;
	}

	/** The stations within the radius (km) of the position, nearest first, at most numberOfResults. */
	private JsonObject chargingStations(JsonObject request) {
		double latitude = request.get("latitude").getAsDouble();
		double longitude = request.get("longitude").getAsDouble();
		double radius = request.get("radius").getAsDouble();
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement element : data.getAsJsonArray("chargingStations")) {
			JsonObject station = element.getAsJsonObject().deepCopy();
			double dist = distanceKm(latitude, longitude, station.get("lat").getAsDouble(), station.get("lng").getAsDouble());
			if (dist <= radius) {
				station.addProperty("dist", Math.round(dist * 100) / 100.0);
				JsonObject connectors = new JsonObject();
				connectors.add("connector", station.remove("connector"));
				station.add("connectorList", connectors);
				found.add(station);
			}
		}
		found.sort((a, b) -> Double.compare(a.get("dist").getAsDouble(), b.get("dist").getAsDouble()));
		JsonArray poi = new JsonArray();
		for (Iterator<JsonObject> it = found.iterator(); it.hasNext() && poi.size() < request.get("numberOfResults").getAsInt();) {
			poi.add(it.next());
		}
		JsonObject response = new JsonObject();
		response.add("poi", poi);
		JsonObject search = new JsonObject();
		search.addProperty("status", 200);
		search.add("response", response);
		JsonObject answer = new JsonObject();
		answer.add("localSearchResult", search);
		return answer;
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Consumption (kWh) of the car's charges: last, last five, all, and best/average per 100 km,
	 * each of these with the range of a full charge at that consumption (the car's full range is
	 * what its average consumption gives).
	 */
	private JsonObject statistics(Car car) {
		List<JsonObject> charges = new ArrayList<>();
		car.electric.getAsJsonArray("charges").forEach(c -> charges.add(c.getAsJsonObject()));
		JsonObject best = null;
		for (JsonObject charge : charges) {
			if (best == null || per100(charge, "drive") + per100(charge, "comfort") - per100(charge, "recuperation")
					< per100(best, "drive") + per100(best, "comfort") - per100(best, "recuperation")) {
				best = charge;
			}
		}
		JsonObject total = sum(charges);
		JsonObject community = data.getAsJsonObject("community");
		JsonObject statistics = new JsonObject();
		statistics.addProperty("lastTimeStamp", String.valueOf(startTime));
		statistics.add("lastCharge", consumption(charges.get(charges.size() - 1), 1, true));
		statistics.add("lastFiveCharges", consumption(sum(charges.subList(Math.max(0, charges.size() - 5), charges.size())), 1, true));
		statistics.add("totalCharges", consumption(total, 1, true));
		statistics.add("bestConsumptionVin", consumption(best, 100 / best.get("range").getAsDouble(), false));
		statistics.add("bestConsumptionCommunity", consumption(community.getAsJsonObject("best"), 1, false));
		statistics.add("averageConsumptionVin", consumption(total, 100 / total.get("range").getAsDouble(), false));
		statistics.add("averageConsumptionCommunity", consumption(community.getAsJsonObject("average"), 1, false));
		double fullChargeEnergy = car.electric.get("rangeFullSoc").getAsDouble()
				* (per100(total, "drive") + per100(total, "comfort") - per100(total, "recuperation"));
		for (String view : new String[] {"bestConsumptionVin", "bestConsumptionCommunity", "averageConsumptionVin", "averageConsumptionCommunity"}) {
			JsonObject values = statistics.getAsJsonObject(view);
			values.addProperty("range", format(fullChargeEnergy / values.get("consumptionEffective").getAsDouble()));
		}
		JsonObject answer = new JsonObject();
		answer.add("statisticData", statistics);
		return answer;
	}

	private static double per100(JsonObject charge, String key) {
		return charge.get(key).getAsDouble() * 100 / charge.get("range").getAsDouble();
	}

	private static JsonObject sum(List<JsonObject> charges) {
		JsonObject sum = new JsonObject();
		for (String key : new String[] {"drive", "comfort", "recuperation", "range"}) {
			double value = 0;
			for (JsonObject charge : charges) {
				value += charge.get(key).getAsDouble();
			}
			sum.addProperty(key, value);
		}
		return sum;
	}

	private static JsonObject consumption(JsonObject energy, double factor, boolean withRange) {
		double drive = energy.get("drive").getAsDouble() * factor;
		double comfort = energy.get("comfort").getAsDouble() * factor;
		double recuperation = energy.get("recuperation").getAsDouble() * factor;
		JsonObject values = new JsonObject();
		values.addProperty("drive", format(drive));
		values.addProperty("comfort", format(comfort));
		values.addProperty("consumptionTotal", format(drive + comfort));
		values.addProperty("recuperation", format(recuperation));
		values.addProperty("consumptionEffective", format(drive + comfort - recuperation));
		if (withRange) {
			values.addProperty("range", format(energy.get("range").getAsDouble()));
		}
		return values;
	}

	private static String format(double value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	// ---------------------------------------------------------------------------------------
	// traffic

	/** GET /com/scngw?OP=gtfw (flow) or OP=gtew (events): where the traffic tiles are served. */
	private void trafficUrl(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String mode = "OP=gtfw".equals(query) ? "flow" : "OP=gtew".equals(query) ? "events" : null;
		if (mode == null) {
			send(exchange, 400, "text/plain", "unknown operation");
			return;
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Url>https://"
				+ host + "/com/scngw/tile?mod=" + mode + "</Url></Response>");
	}

	/** A traffic tile: a transparent 256 x 256 image, as no traffic is known here. */
	private void trafficTile(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, png.size());
		exchange.getResponseBody().write(png.toByteArray());
	}

	// ---------------------------------------------------------------------------------------

	private String randomHex(int bytes) {
		byte[] value = new byte[bytes];
		random.nextBytes(value);
		return HexFormat.of().formatHex(value);
	}

	private static String string(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

/*
 * Implements CarESI without contacting a server. Vehicle, service and status data come from
 * DemoData and from JSON files bundled in the assets, and most commands only sleep for the
 * emulated server latency before returning. A few fields hold state that startCharging,
 * stopCharging, startPreconditioning, doClimate and storeSettings change. getSOC writes that state
 * into the JSON it returns for VN12345, so a command followed by getSOC shows the change.
 * initDemoDataSettings clears the charging, preconditioning and timer fields but leaves the home
 * and work locations in place.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torvatec.b2v.cdalib.ClassFactory;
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
import com.valtarel.remote.R;
import com.valtarel.remote.application.Constants;
import com.valtarel.remote.data.entities.LoadingDispositionEnum;
import com.valtarel.remote.data.entities.PreconditioningStatusEnum;
import com.valtarel.remote.data.entities.VehicleChargingStateEnum;
import com.valtarel.remote.data.entities.VehicleTimerBE;
import com.valtarel.remote.utils.FileUtils;
import com.valtarel.remote.utils.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoCarESI implements CarESI {

	private final Context context;

	/**
	 * Only initDemoDataSettings assigns this, so it stays null and getSOC keeps the chargingState
	 * value from the asset file.
	 */
	private VehicleChargingStateEnum chargingState;
	/**
	 * Set by startCharging (LOADING) and stopCharging (PLUGGED_IN) for VN12345; while null, getSOC
	 * keeps the asset value.
	 */
	private LoadingDispositionEnum loadingDisposition;
	private PreconditioningStatusEnum preconditioningStatus;
	/**
	 * Set by storeSettings and not cleared by initDemoDataSettings; while null, getSOC keeps the
	 * home coordinates from the asset file.
	 */
	private BasicPosition changedHomeLocation;
	private BasicPosition changedWorkLocation;
	/**
	 * Set or cleared by doClimate; getSOC reads its active flag and the hour and minute of its
	 * date.
	 */
	private VehicleTimerBE chargeTimer;

	public DemoCarESI(Context studioContext) {
		context = studioContext;
	}

	@Override
	public void registerUser(String loginName, String password, boolean autologin) {
		return;
	}

	@Override
	public User getUser() {
		return DemoData.getInstance().getUser();
	}

	/**
	 * Matches three VINs ignoring case, so "VN12345" selects the same image as "vn12345"; any
	 * other VIN, including null, gets the placeholder image.
	 */
	public Bitmap getVehicleImageAsBitmap(String vin) {
		Drawable vehicleDrawable = null;
		if ("vn12345".equalsIgnoreCase(vin)) {
			vehicleDrawable = context.getResources().getDrawable(R.drawable.demo_vehicle3_image);
		} else if ("cy50001".equalsIgnoreCase(vin)) {
			vehicleDrawable = context.getResources().getDrawable(R.drawable.demo_vehicle1_image);
		} else if ("c125432".equalsIgnoreCase(vin)) {
			vehicleDrawable = context.getResources().getDrawable(R.drawable.demo_vehicle2_image);
		} else {
			vehicleDrawable = context.getResources().getDrawable(R.drawable.placeholder_car);
		}

		// The cast requires each chosen resource to load as a BitmapDrawable; any other drawable
		// type throws ClassCastException.
		Bitmap vehicleBitmap = ((BitmapDrawable) vehicleDrawable).getBitmap();
		return vehicleBitmap;
	}

	public String getVersion() {
		return ClassFactory.getInstance().getCommandDispatcher().getVersion();
	}

	public void deleteVehicleImage(String vin) {
	}

	public void reloadVehicleImage(String vin) {
	}

	public void deleteAllUserData() {
		DemoData.getInstance().deleteDemoVehicles();
	}

	@Override
	public void setDebug() {
	}

	@Override
	public Set<Vehicle> getLocalVehicles() {
		return DemoData.getInstance().getVehicles(context);
	}

	/**
	 * Sleeps to imitate a server round trip, then returns the same set as getLocalVehicles; an
	 * interrupt is only printed, and the data is still returned.
	 */
	@Override
	public Set<Vehicle> getVehicles() {
		try {
			Thread.sleep(Constants.DEFAULT_REMOTESERVICE_EMULATED_SERVER_LATENCY_IN_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return getLocalVehicles();
	}

	@Override
	public Set<Service> getLocalServices(String vin) {
		return DemoData.getInstance().getServices(vin, context);
	}

	@Override
	public Set<Service> getServices(String vin) {
		try {
			Thread.sleep(Constants.DEFAULT_REMOTESERVICE_EMULATED_SERVER_LATENCY_IN_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return getLocalServices(vin);
	}

	/**
	 * Ignores all arguments and only waits for the emulated latency; the remaining command methods
	 * below work the same way.
	 */
	@Override
	public void doBlowHorn(String arg0, int arg1, int arg2, int arg3, NotificationChannel arg4) {
		try {
			Thread.sleep(Constants.DEFAULT_REMOTESERVICE_EMULATED_SERVER_LATENCY_IN_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only action1 and time1 are used; action2, time2 and the channel are ignored. A null time1
	 * clears the timer. An interrupt during the sleep skips the timer update, so the old timer
	 * stays.
	 */
	@Override
	public void doClimate(String vin, ClimateAction action1, Integer time1, ClimateAction action2, Integer time2, NotificationChannel channel) {
		try {
			Thread.sleep(Constants.DEFAULT_REMOTESERVICE_EMULATED_SERVER_LATENCY_IN_MS);
			if (time1 != null) {
				boolean z = action1 == ClimateAction.ACTIVATE;
				// Timer values are seconds since 2000-01-01 00:00 in the vehicle time zone
				Calendar cal = new GregorianCalendar();
				cal.setTimeZone(RemoteServiceTaskHelper.getTimeZone());
				cal.set(2000, 0, 1, 0, 0, 0);
				long timerSecondsRefdate = cal.getTimeInMillis() / 1000;
				// If the vehicle zone is in daylight time now, the reference is moved back by the
				// DST offset, e.g. getDSTSavings() of 3600000 ms shifts it 3600 seconds earlier.
				if (RemoteServiceTaskHelper.getTimeZone().inDaylightTime(new Date())) {
					timerSecondsRefdate -= RemoteServiceTaskHelper.getTimeZone().getDSTSavings() / 1000;
				}
				// Adding the int to the long reference keeps the sum in long, so the product does
				// not overflow int. Worked example: time1 = 3600 gives a date one hour after the
				// adjusted reference, i.e. 01:00 on 2000-01-01 in that zone outside daylight time.
				long timer1time = 1000 * (time1.intValue() + timerSecondsRefdate);
				Date date = new Date(timer1time);
				chargeTimer = new VehicleTimerBE(z, date);
			} else {
				chargeTimer = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doDoorLock(String arg0, NotificationChannel arg1) {
		try {
			Thread.sleep(Constants.DEFAULT_REMOTESERVICE_EMULATED_SERVER_LATENCY_IN_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doDoorUnLock(String vin, NotificationChannel arg1) {
		try {
			Thread.sleep(Constants.DEFAULT_REMOTESERVICE_EMULATED_SERVER_LATENCY_IN_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doFlashLight(String arg0, int arg1, int arg2, NotificationChannel arg3) {
		try {
			Thread.sleep(Constants.DEFAULT_REMOTESERVICE_EMULATED_SERVER_LATENCY_IN_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doPositionOff(String arg0, NotificationChannel arg1) {
		try {
			Thread.sleep(Constants.DEFAULT_REMOTESERVICE_EMULATED_SERVER_LATENCY_IN_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doPositionOn(String arg0, int arg1, PositionQueryType arg2, NotificationChannel arg3) {
		try {
			Thread.sleep(Constants.DEFAULT_REMOTESERVICE_EMULATED_SERVER_LATENCY_IN_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public RSExecution getRSStatus(String vin, Service.FineRSType rsType) {
		return DemoData.getInstance().getRSStatus(vin, rsType);
	}

	/**
	 * Always reports success and echoes the answers keyed by the device language code (e.g. "en");
	 * the VIN and services are ignored. modifyToken builds the same result.
	 */
	@Override
	public TokenResult createToken(String vin, Set<Service> services, Set<Question> questionAnswers) {
		Map<String, Set<Question>> qmap = new HashMap<String, Set<Question>>();
		qmap.put(Locale.getDefault().getLanguage(), questionAnswers);
		TokenResult token = new TokenResult(true, qmap);

		return token;
	}

	@Override
	public TokenResult modifyToken(String vin, Set<Service> addServices, Set<Service> deleteServices, Set<Question> questionAnswers) {
		Map<String, Set<Question>> qmap = new HashMap<String, Set<Question>>();
		qmap.put(Locale.getDefault().getLanguage(), questionAnswers);
		TokenResult token = new TokenResult(true, qmap);

		return token;
	}

	/**
	 * There is no token data, so callers get null.
	 */
	@Override
	public TokenInfo readToken(String vin) {
		return null;
	}

	/**
	 * Returns getSOC to the asset values for charging state, loading disposition, preconditioning
	 * and timer. Changed home and work locations stay as they were.
	 */
	public void initDemoDataSettings() {
		chargingState = null;
		loadingDisposition = null;
		preconditioningStatus = null;
		chargeTimer = null;
	}

	@Override
	public HttpResponse doGet(String applicationId, String pathComponent, String query, Map<String, String> headerFields) {
		return null;
	}

	@Override
	public HttpResponse doPost(String applicationId, String pathComponent, String query, Map<String, String> headerFields, byte[] data) {
		return null;
	}

	@Override
	public boolean setPushNotification(String appId, String lang, String pushToken, PushUsage usage) {
		return false;
	}

	@Override
	public void sendPOI(MyInfoMessage myInfoMessage, String vin) {
		try {
			Thread.sleep(Constants.DEFAULT_REMOTESERVICE_EMULATED_SERVER_LATENCY_IN_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public List<String> getLogData() {
		return new ArrayList<String>();
	}

	public void resetLogLevel() {
	}

	public void sendLogData(List<String> listLogFileNames) {
	}

	/**
	 * Builds the URL from the configured map service base plus a fixed query. If that fails, the
	 * exception is printed and null is returned.
	 */
	@Override
	public URL getTrafficURL(TrafficDataType trafficDataType) {
		URL url = null;
		try {
			url = new URL(Utils.getMapServiceURL(context, "TrafficURL") + "?mod=flow&key=YOUR_TRAFFIC_API_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Every argument is ignored; the same bundled charging station list is returned for any
	 * position or range.
	 */
	public String getChargingStationsWithAttributes(String vin, BasicPosition pos, String lang, double range, int maxSearchResult, String attributes) {
		return FileUtils.readFileFromAssets(context, "json/demo_chargingstations.json");
	}

	/**
	 * Only VN12345 (ignoring case) has status data; any other VIN returns null, and a null VIN
	 * throws NullPointerException. The asset JSON is parsed and statusTime is set to now in epoch
	 * milliseconds. Each state field that is not null then overwrites its matching value, so
	 * commands given earlier show up in the result.
	 */
	public String getSOC(String vin, String lang) {
		if (vin.equalsIgnoreCase("VN12345")) {
			String rawSOC = FileUtils.readFileFromAssets(context, "json/demo_getsoc2_VN12345.json");
			JSONObject soc;
			try {
				soc = new JSONObject(rawSOC);
				JSONObject result = soc.getJSONObject("result");
				JSONObject vehicleStatus = result.getJSONObject("vehicleStatus");
				vehicleStatus.put("statusTime", new Date().getTime());

				if (loadingDisposition != null) {
					vehicleStatus.put("loadingDisposition", loadingDisposition.getValue());
				}

				if (preconditioningStatus != null) {
					vehicleStatus.put("currentStatusOfPreconditioning", preconditioningStatus.getValue());
				}

				if (chargingState != null) {
					vehicleStatus.put("chargingState", chargingState.getValue());
				}

				// Hour and minute come from the deprecated Date getters, which use the device's
				// default time zone, not the vehicle zone used in doClimate.
				if (chargeTimer != null && chargeTimer.getDate() != null) {
					vehicleStatus.put("chargeTimerActive", chargeTimer.isActive() ? 1 : 0);
					vehicleStatus.put("chargeTimerHour", chargeTimer.getDate().getHours());
					vehicleStatus.put("chargeTimerMinute", chargeTimer.getDate().getMinutes());
				}

				// Both location pairs are written only when storeSettings has set them; a null
				// position keeps the asset coordinates.
				JSONObject settings = result.getJSONObject("settings");
				if (changedHomeLocation != null) {
					settings.put("homeLocationGpsLatitude", changedHomeLocation.getLatitude());
					settings.put("homeLocationGpsLongitude", changedHomeLocation.getLongitude());
				}
				if (changedWorkLocation != null) {
					settings.put("workLocationGpsLatitude", changedWorkLocation.getLatitude());
					settings.put("workLocationGpsLongitude", changedWorkLocation.getLongitude());
				}

				return soc.toString();

			} catch (JSONException e) {
				// Wraps a JSONException, such as a missing "result", "vehicleStatus" or "settings"
				// object, in an unchecked exception, so callers see no checked error.
				throw new RuntimeException("JSON Manipulation error: " + e, e);
			}
		}
		return null;
	}

	public String getStatisticData(String s, String s1) {
		return FileUtils.readFileFromAssets(context, "json/demo_statistics.json");
	}

	public boolean startSOCUpdate(String s, String s1) {
		return false;
	}

	/**
	 * Always returns null. Only VN12345 changes state, which getSOC later reports as LOADING.
	 */
	public String startCharging(String vin, String lang) {
		if (vin.equalsIgnoreCase("VN12345")) {
			loadingDisposition = LoadingDispositionEnum.LOADING;
		}
		return null;
	}

	/**
	 * Sets PLUGGED_IN for VN12345 only, so the vehicle shows as plugged in but not charging;
	 * always returns null.
	 */
	public String stopCharging(String vin, String lang) {
		if (vin.equalsIgnoreCase("VN12345")) {
			loadingDisposition = LoadingDispositionEnum.PLUGGED_IN;
		}
		return null;
	}

	/**
	 * Stores both positions for any VIN and always returns true; the VIN and the string argument
	 * are not used. Passing null for a position drops its earlier override.
	 */
	@Override
	public boolean storeSettings(String vin, String s, BasicPosition homePosition, BasicPosition workPosition) {
		changedHomeLocation = homePosition;
		changedWorkLocation = workPosition;
		return true;
	}

	/**
	 * Marks preconditioning ACTIVE for VN12345 only. Nothing in this class sets it back except
	 * initDemoDataSettings, and the method always returns null.
	 */
	@Override
	public String startPreconditioning(String vin, String s) {
		if (vin.equalsIgnoreCase("VN12345")) {
			preconditioningStatus = PreconditioningStatusEnum.ACTIVE;

		}
		return null;
	}

}

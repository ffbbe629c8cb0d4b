/*
 * Stands in for a `CommandDispatcher` whose every operation fails at once. Each overridden method
 * ignores its arguments and throws `UnsupportedOperationException`. The class keeps no state, so
 * call order does not matter. Any code path that reaches one of these methods ends in that
 * unchecked exception rather than in a return value or a side effect.
 */
package com.torvatec.b2v.cdalib;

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

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * Has no fields and no constructor logic, so instances can be created freely and shared. Because
 * `UnsupportedOperationException` is unchecked, callers need no throws clause, but nothing is
 * caught on their behalf either.
 */
public class CommandDispatcherMock implements CommandDispatcher {

	/**
	 * Throws rather than returning a placeholder string, so version checks against this dispatcher
	 * fail instead of comparing against a made-up value.
	 */
	@Override
	public String getVersion() {
		throw new UnsupportedOperationException();
	}


	/**
	 * No `HttpResponse` is ever built, so callers never receive a null response from here; they
	 * receive the exception instead.
	 */
	@Override
	public HttpResponse doGet(String applicationId, String pathComponent,
			String query, Map<String, String> headerFields) {
		throw new UnsupportedOperationException();
	}

	@Override
	public HttpResponse doPost(String applicationId, String pathComponent,
			String query, Map<String, String> headerFields, byte[] data) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws before any credential handling, so no user is registered and the `autologin` flag has
	 * no effect.
	 */
	@Override
	public void registerUser(String loginName, String password, boolean autologin) {
		throw new UnsupportedOperationException();
	}

	@Override
	public User getUser() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<Vehicle> getVehicles() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<Vehicle> getLocalVehicles() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<Service> getLocalServices(String vin) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<Service> getServices(String vin) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The service and question sets are never read, so passing null or empty sets makes no
	 * difference to the outcome.
	 */
	@Override
	public TokenResult createToken(String vin, Set<Service> services,
			Set<Question> questionAnswers) {
		throw new UnsupportedOperationException();
	}

	@Override
	public TokenResult modifyToken(String vin, Set<Service> addServices,
			Set<Service> deleteServices, Set<Question> questionAnswers) {
		throw new UnsupportedOperationException();
	}

	@Override
	public TokenInfo readToken(String vin) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The nullable `Integer` times and both actions are ignored; no combination of arguments
	 * avoids the exception.
	 */
	@Override
	public void doClimate(String vin, ClimateAction action1, Integer time1,
			ClimateAction action2, Integer time2,
			NotificationChannel channel) {
		throw new UnsupportedOperationException();
	}

	/**
	 * `number`, `duration` and `pause` are not validated, so zero or negative values fail in the
	 * same way as valid ones.
	 */
	@Override
	public void doBlowHorn(String vin, int number, int duration, int pause,
			NotificationChannel channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void doFlashLight(String vin, int number, int pause,
			NotificationChannel channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void doDoorLock(String vin, NotificationChannel channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void doDoorUnLock(String vin, NotificationChannel channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void doPositionOn(String vin, int keepGPSAlive,
			PositionQueryType queryType, NotificationChannel channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void doPositionOff(String vin, NotificationChannel channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public RSExecution getRSStatus(String vin, Service.FineRSType rsType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendPOI(MyInfoMessage myInfoMessage, String vin) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throwing here means nothing is deleted, so a caller cannot treat a return from this method
	 * as confirmation of deletion.
	 */
	@Override
	public void deleteAllUserData() {
		throw new UnsupportedOperationException();
	}

	@Override
	public VehicleImage getVehicleImage(String vin) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void reloadVehicleImage(String vin) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteVehicleImage(String vin) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Never returns a list, not even an empty one, so callers iterating the result will not get
	 * that far.
	 */
	@Override
	public List<String> getLogData() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendLogData(List<String> logData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDebug() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetLogLevel() {
		throw new UnsupportedOperationException();
	}

	@Override
	public URL getTrafficURL(TrafficDataType trafficDataType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String startPreconditioning(String vin, String language) {
		throw new UnsupportedOperationException();
	}


	@Override
	public String startCharging(String vin, String language) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String stopCharging(String vin, String language) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Declared to return `boolean`, yet it never returns `false` either; failure is reported only
	 * through the exception.
	 */
	@Override
	public boolean storeSettings(String vin, String language,
			BasicPosition homeGPSPosition,
			BasicPosition workGPSPosition) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setPushNotification(String vin, String language,
			String deviceToken, PushUsage usage) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean startSOCUpdate(String vin, String language) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getChargingStationsWithAttributes(String vin,
			BasicPosition position, String language, double radius,
			int numberOfResults, String phase) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getStatisticData(String vin, String language) {
		throw new UnsupportedOperationException();
	}


    /**
     * Like every other override in this class, it throws before the `vin` or `language` arguments
     * are looked at.
     */
    @Override
    public String getSOC(String vin, String language) {
        throw new UnsupportedOperationException();
    }
}

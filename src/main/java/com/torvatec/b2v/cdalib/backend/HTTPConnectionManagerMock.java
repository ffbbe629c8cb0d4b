/*
 * Stands in for the backend without any network. Every method throws UnsupportedOperationException
 * except getSOC, which returns null. None of the overrides declare the interface's checked
 * exceptions, so code that exercises this class sees only unchecked failures. No argument is ever
 * read and the class has no fields, so every instance behaves the same.
 */
package com.torvatec.b2v.cdalib.backend;

import com.torvatec.b2v.cdalib.backend.serialization.CreateTokenResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetImageResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetRSStatusResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetServicesResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetVehiclesResponse;
import com.torvatec.b2v.cdalib.backend.serialization.ModifyTokenResponse;
import com.torvatec.b2v.cdalib.backend.serialization.RemoteService;
import com.torvatec.b2v.cdalib.backend.serialization.UserData;
import com.torvatec.b2v.cdalib.common.BasicPosition;
import com.torvatec.b2v.cdalib.common.MyInfoMessage;
import com.torvatec.b2v.cdalib.common.NotificationChannel;
import com.torvatec.b2v.cdalib.common.PushUsage;
import com.torvatec.b2v.cdalib.common.Question;
import com.torvatec.b2v.cdalib.common.Service;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * Mock implementation of {@link HTTPConnectionManager}.
 */
public class HTTPConnectionManagerMock implements HTTPConnectionManager {

    /**
     * The body helper and both raw request methods throw as well, so any path that reaches the raw
     * request layer fails here.
     */
    @Override
    public InputStream getUngzippedContent(HttpResponse httpResponse) {
        throw new UnsupportedOperationException();
    }

    @Override
    public HttpResponse doGet(String authHeader, String urlPath, String requestId, Map<String, String> parameters) {
        throw new UnsupportedOperationException();
    }

    @Override
    public HttpResponse doPost(String authHeader, String urlPath, String requestId, Map<String, String> parameters, byte[] body) {
        throw new UnsupportedOperationException();
    }

    /**
     * The throws clause is narrowed to nothing, so callers catching ExternalException or Exception
     * from registerUser get an UnsupportedOperationException instead.
     */
    @Override
    public String registerUser(String loginName, String password, boolean confirmationCode) {
        throw new UnsupportedOperationException();
    }

    /**
     * getUserData, getVehicles and getServices all throw, so a flow that starts with an account or
     * vehicle lookup stops at its first call.
     */
    @Override
    public UserData getUserData() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GetVehiclesResponse getVehicles() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GetServicesResponse getServices(String vin, String externalRequestOriginId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The service and question sets are never read, so null or empty sets make no difference
     * before the throw.
     */
    @Override
    public CreateTokenResponse createToken(String vin, Set<Service> services, Set<Question> questionAnswers) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModifyTokenResponse modifyToken(String vin, String tokenString, Set<Service> addedServiceSet, Set<Service> removedServiceSet, Set<Question> updatedQuestionnaire) {
        throw new UnsupportedOperationException();
    }

    /**
     * void methods such as this one also throw rather than silently succeeding, so a caller cannot
     * mistake the mock for a completed remote action.
     */
    @Override
    public void executeRemoteService(String token, NotificationChannel type, RemoteService service) {
        throw new UnsupportedOperationException();
    }

    @Override
    public GetRSStatusResponse getRSStatus(String token, Service.FineRSType type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendPOI(MyInfoMessage newPoint, String externalRequestOriginId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dePairDevice() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GetImageResponse getImage(String externalRequestOriginId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws UnsupportedOperationException, not the InternalException the interface declares, so
     * handlers written for that declared error will not catch it.
     */
    @Override
    public void sendLogData(List<String> logPayload) {
        throw new UnsupportedOperationException();
    }

    /**
     * The only method that returns normally. It yields null for any arguments, so callers receive
     * null instead of an SOC string.
     */
    @Override
    public String getSOC(String username, String tokenString) {
        return null;
    }

    /**
     * startPreconditioning, startCharging and stopCharging throw even though getSOC beside them
     * succeeds, so only SOC reads can run against this mock.
     */
    @Override
    public String startPreconditioning(String username, String tokenString) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String startCharging(String username, String tokenString) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String stopCharging(String username, String tokenString) {
        throw new UnsupportedOperationException();
    }

    /**
     * The positions are not read, so null home or work positions raise no error of their own.
     */
    @Override
    public String storeSettings(String tokenString, String vin, BasicPosition homePosition, BasicPosition workPosition) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String setPushNotification(String externalRequestOriginId, String deviceToken, String language, PushUsage pushUsage) {
        throw new UnsupportedOperationException();
    }

    /**
     * Neither radius nor count is range-checked before the throw, so even a negative count gives
     * UnsupportedOperationException.
     */
    @Override
    public String getChargingStationsWithAttributes(String tokenString, String externalRequestOriginId, BasicPosition position, double radius, int count, String chargeMode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getStatisticData(String vin, String externalRequestOriginId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String startSOCUpdate(String tokenString, String vin) {
        throw new UnsupportedOperationException();
    }

    /**
     * The charging profile string is passed through unread, and retrieveChargingProfile below
     * likewise throws, so no profile round trip works here.
     */
    @Override
    public String setChargingProfile(String vin, String chargingProfile) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getVehicleInformation(String externalRequestOriginId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String retrieveChargingProfile(String vin) {
        throw new UnsupportedOperationException();
    }

    /**
     * registerApp and unregisterApp both throw, so push registration cannot be exercised through
     * this class.
     */
    @Override
    public String registerApp(String externalRequestOriginId, String deviceToken, String deviceType, String pushToken) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String unregisterApp(String externalRequestOriginId, String deviceType, String pushToken) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String retrieveStatistics(String vin) {
        throw new UnsupportedOperationException();
    }

    /**
     * The types list is not read, so a null list fails with UnsupportedOperationException rather
     * than NullPointerException.
     */
    @Override
    public String retrieveRankings(String vin, int resultCount, int position, List<String> types) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String resetStatisticsAndRankings(String vin) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getRangeSpider(String externalRequestOriginId, Set<String> serviceNames) {
        throw new UnsupportedOperationException();
    }

    /**
     * The last service method; like every method but getSOC, it throws.
     */
    @Override
    public String searchChargingStationsPoi(double latitude, double longitude, double radius, int maxResults) {
        throw new UnsupportedOperationException();
    }
}

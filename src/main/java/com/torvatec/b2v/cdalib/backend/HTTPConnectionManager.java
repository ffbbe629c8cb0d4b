/*
 * Declares the backend transport contract. It has two raw request methods and a body helper, plus
 * one method for each backend service. The earlier service calls mostly return decoded response
 * types such as UserData or GetVehiclesResponse, while every call from getSOC on returns a String.
 * Service calls signal failure through the checked InternalException and ExternalException, and
 * registerUser may also throw any Exception. The raw request methods declare no checked exceptions
 * at all. HTTPConnectionManagerMock implements this interface.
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
import com.torvatec.b2v.cdalib.exception.ExternalException;
import com.torvatec.b2v.cdalib.exception.InternalException;
import com.torvatec.b2v.cdalib.exception.TechnicalException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

public interface HTTPConnectionManager {

    /**
     * Failure here is declared only as TechnicalException, so stream and I/O errors must be
     * wrapped into it.
     */
    InputStream getUngzippedContent(HttpResponse httpResponse) throws TechnicalException;

    /**
     * The caller supplies the auth header, path, request id and parameters. No checked exception
     * is declared, so implementations can fail only with unchecked exceptions or report errors
     * through the returned response.
     */
    HttpResponse doGet(String authHeader, String urlPath, String requestId, Map<String, String> parameters);

    /**
     * Like doGet, but also carries a body that is already serialised bytes, so any encoding
     * happens before this call.
     */
    HttpResponse doPost(String authHeader, String urlPath, String requestId, Map<String, String> parameters, byte[] body);

    /**
     * Service for user registration.
     */
    String registerUser(String loginName, String password, boolean confirmationCode) throws InternalException, ExternalException, Exception;

    /**
     * Retrieves the user data.
     */
    UserData getUserData() throws InternalException, ExternalException;

    /**
     * Service for getting the vehicles of the current user.
     */
    GetVehiclesResponse getVehicles() throws InternalException, ExternalException;

    /**
     * Service for getting the services of a vehicle.
     */
    GetServicesResponse getServices(String vin, String externalRequestOriginId) throws InternalException, ExternalException;

    /**
     * Service for creating a vehicle token.
     */
    CreateTokenResponse createToken(String vin, Set<Service> services, Set<Question> questionAnswers) throws InternalException, ExternalException;

    /**
     * Service for modification of vehicle token.
     */
    ModifyTokenResponse modifyToken(String vin, String tokenString, Set<Service> addedServiceSet, Set<Service> removedServiceSet, Set<Question> updatedQuestionnaire) throws InternalException, ExternalException;

    /**
     * Service which is used to execute vehicle services.
     */
    void executeRemoteService(String token, NotificationChannel type, RemoteService service) throws InternalException, ExternalException;

    /**
     * Takes a token and a Service.FineRSType rather than a VIN, and returns a decoded
     * GetRSStatusResponse.
     */
    GetRSStatusResponse getRSStatus(String token, Service.FineRSType type) throws InternalException, ExternalException;

    /**
     * Returns nothing, so success is simply the absence of an exception.
     */
    void sendPOI(MyInfoMessage newPoint, String externalRequestOriginId) throws InternalException, ExternalException;

    /**
     * Takes no arguments, so whatever identifies the device cannot come from the caller.
     */
    void dePairDevice() throws InternalException, ExternalException;

    GetImageResponse getImage(String externalRequestOriginId) throws InternalException, ExternalException;

    /**
     * Declares InternalException only, unlike the surrounding service calls, which also declare
     * ExternalException.
     */
    void sendLogData(List<String> logPayload) throws InternalException;

    /**
     * getSOC and the three calls below share the (tokenString, vin) order. Both are plain strings,
     * so swapping them in an implementation or a call still compiles.
     */
    String getSOC(String tokenString, String vin) throws InternalException, ExternalException;

    String startPreconditioning(String tokenString, String vin) throws InternalException, ExternalException;

    String startCharging(String tokenString, String vin) throws InternalException, ExternalException;

    String stopCharging(String tokenString, String vin) throws InternalException, ExternalException;

    /**
     * Takes the home and work positions as BasicPosition objects after the same token and vin
     * pair.
     */
    String storeSettings(String tokenString, String vin, BasicPosition homePosition, BasicPosition workPosition) throws InternalException, ExternalException;

    /**
     * Identified by externalRequestOriginId rather than a vin; pushUsage is an enum-like
     * PushUsage, not a string.
     */
    String setPushNotification(String externalRequestOriginId, String deviceToken, String language, PushUsage pushUsage) throws InternalException, ExternalException;

    /**
     * Callers receive the String as is; radius and count are not constrained by the signature.
     */
    String getChargingStationsWithAttributes(String tokenString, String externalRequestOriginId, BasicPosition position, double radius, int count, String chargeMode) throws InternalException, ExternalException;

    String getStatisticData(String vin, String externalRequestOriginId) throws InternalException, ExternalException;

    /**
     * Uses the (tokenString, vin) order again. setChargingProfile, retrieveChargingProfile and the
     * statistics calls below take the vin without a token.
     */
    String startSOCUpdate(String tokenString, String vin) throws InternalException, ExternalException;

    String setChargingProfile(String vin, String chargingProfile) throws InternalException, ExternalException;

    String getVehicleInformation(String externalRequestOriginId) throws InternalException, ExternalException;

    String retrieveChargingProfile(String vin) throws InternalException, ExternalException;

    /**
     * registerApp takes a deviceToken, but its counterpart unregisterApp does not; both take
     * deviceType and pushToken.
     */
    String registerApp(String externalRequestOriginId, String deviceToken, String deviceType, String pushToken) throws InternalException, ExternalException;

    String unregisterApp(String externalRequestOriginId, String deviceType, String pushToken) throws InternalException, ExternalException;

    String retrieveStatistics(String vin) throws InternalException, ExternalException;

    /**
     * resultCount and position are plain ints, and types is a list of strings, so the signature
     * enforces no range or allowed values.
     */
    String retrieveRankings(String vin, int resultCount, int position, List<String> types) throws InternalException, ExternalException;

    String resetStatisticsAndRankings(String vin) throws InternalException, ExternalException;

    /**
     * Service names are passed as strings here, not as Service objects as in createToken and
     * modifyToken.
     */
    String getRangeSpider(String externalRequestOriginId, Set<String> serviceNames) throws InternalException, ExternalException;

    /**
     * The only call that takes raw latitude and longitude instead of a BasicPosition, and the only
     * one with neither a vin nor an origin id.
     */
    String searchChargingStationsPoi(double latitude, double longitude, double radius, int maxResults) throws InternalException, ExternalException;
}

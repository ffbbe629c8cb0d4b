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
import com.torvatec.b2v.cdalib.exception.ExternalException;
import com.torvatec.b2v.cdalib.exception.InternalException;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * The {@code CommandDispatcher} is the interface by which application services will request CDA services.
 * Methods that require a valid VIN include, among others:
 * <ul>
 * <li>{@link #getServices(String)}</li>
 * <li>{@link #getSOC(String, String)}</li>
 * <li>{@link #getRSStatus(String, Service.FineRSType)}</li>
 * </ul>
 */
public interface CommandDispatcher {
	
	/**
	 * Returns the current version of the CDaLib.
	 * 
	 * @return version information
	 */
	String getVersion();
	
	/**
	 * Requests a list of all user's vehicles from the ConnectedDrive backend.
	 * 
	 * @return Set of all available vehicles.
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	Set<Vehicle> getVehicles() throws InternalException, ExternalException;
	
	/**
	 * Requests a list of the locally known vehicles.
	 * 
	 * @return Set of all available vehicles.
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	Set<Vehicle> getLocalVehicles() throws InternalException, ExternalException;
	
	/**
	 * Requests a list of available and accessible vehicle services from the ConnectedDrive backend.
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @return Set of all available and accessible vehicle services
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	Set<Service> getServices(String vin) throws InternalException, ExternalException, ExternalException;
	
	/**
	 * Requests the services currently permitted for the provided vin. 
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @return Set of all services permitted for the provided vin
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	Set<Service> getLocalServices(String vin) throws InternalException, ExternalException;
	
	/**
	 * Requests the state of charge for a given vin.
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @param forceRefresh whether a refresh of the data is requested
	 * @return a String containing the SOC related information.
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	String getSOC(String vin, String forceRefresh) throws InternalException, ExternalException;
	
	
	/**
	 * Starts charging for the given vin; settings is passed as a plain String and the result comes
	 * back as a String, so both formats are agreed with the backend rather than typed here.
	 */
	String startCharging(String vin, String settings) throws InternalException, ExternalException;
	
	
	/**
	 * Stops charging for the given vin; takes and returns plain Strings in the same way as
	 * startCharging.
	 */
	String stopCharging(String vin, String settings) throws InternalException, ExternalException;
	
	
	/**
	 * Starts preconditioning for the given vin; settings and result are plain Strings, so callers
	 * must build and parse them themselves.
	 */
	String startPreconditioning(String vin, String settings)throws InternalException, ExternalException;
	
	
	/**
	 * Registers the push target (appID, pushID) for the vin and the given usage; the boolean
	 * reports whether registration was accepted.
	 */
	boolean  setPushNotification(String vin, String appID, String pushID, PushUsage pushUsage) throws InternalException, ExternalException;
	

	/**
	 * Requests statistic data for the vin; options is a plain String whose format is agreed with
	 * the backend.
	 */
	String getStatisticData(String vin, String options)throws InternalException, ExternalException;
	
	
	/**
	 * Requests the status of a remote service. 
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @param serviceType the service to be requested
	 * @return an object containing the current state of the execution
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	RSExecution getRSStatus(String vin, Service.FineRSType serviceType) throws InternalException, ExternalException;
	
	
	/**
	 * Request to lock the vehicles doors. 
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	void doDoorLock(String vin, NotificationChannel notificationChannel) throws InternalException, ExternalException;
	
	
	/**
	 * Request to unlock the vehicles doors. 
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	void doDoorUnLock(String vin, NotificationChannel notificationChannel) throws InternalException, ExternalException;

	
	/**
	 * Request to blow the vehicle horn. 
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	void doBlowHorn(String vin, int duration, int iterations, int repetitions, NotificationChannel notificationChannel) throws InternalException, ExternalException;
	
	
	/**
	 * Request to flash the vehicle head light. 
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	void doFlashLight(String vin, int duration, int repetitions, NotificationChannel notificationChannel) throws InternalException, ExternalException;
	
	
	/**
	 * Request to position the vehicle. 
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	void doPositionOn(String vin, int duration, PositionQueryType type, NotificationChannel notificationChannel) throws InternalException, ExternalException;
	
	
	/**
	 * Request to switch vehicle positioning off. 
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	void doPositionOff(String vin, NotificationChannel notificationChannel) throws InternalException, ExternalException;
	
	
	/**
	 * Request to set the vehicle climate parameters. 
	 * 
	 * @param vin the VehicleIdentificationNumber
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	void doClimate(String vin, ClimateAction action, Integer duration,  ClimateAction action2, Integer duration2, NotificationChannel notificationChannel) throws InternalException, ExternalException;
	
	
	
	/**
	 * Accepts a Set of services, questions to the user, and creates a token with the defined access rights. 
	 * 
	 * @param message optional, message to display to the user why a token is requested.
	 * @param services mandatory, a list of the services to access rights are requested
	 * @param questions optional, additional questions to the owner (not necessarily related to a service)
	 * @return the result of the token creation
	 * @throws InternalException Any problem during the execution inside the CDaLib (e.g. login problems)
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	TokenResult createToken(String message, Set<Service> services, Set<Question> questions) throws InternalException, ExternalException;
	
	
	/**
	 * Reads token information.
	 * 
	 * @param tokenId the tokens id
	 * @return the requested token data
	 * @throws InternalException Any problem during the execution inside the CDaLib (e.g. login problems)
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */

	TokenInfo readToken(String tokenId) throws InternalException, ExternalException;
	
	
	/**
	 * Modifies the access rights of an existing token. 
	 * 
	 * @param tokenId the tokens id
	 * @param servicesToBeAdded mandatory, a list of the services to access rights are to be added
	 * @param servicesToBeRemoved mandatory, a list of the services to access rights are to be removed
	 * @param questions optional, additional questions to the owner (not necessarily related to a service)
	 * @return the result of the token modification
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	TokenResult modifyToken(String tokenId, Set<Service> servicesToBeAdded, Set<Service> servicesToBeRemoved, Set<Question> questions) throws InternalException, ExternalException;
	
	
	/**
	 * Deletes all locally stored user information.
	 * 
	 * @throws InternalException Any problem during the execution inside the CDaLib 
	 */
	void deleteAllUserData() throws InternalException, ExternalException;

	
	/**
	 * This method acts as a "direct path" to an arbitrary URL on the backend. 
	 * 
	 * @param vin the vin to relate to the URL
	 * @param appendURL mandatory, the part of the URL to add to the base URL
	 * @param accept the accepted result type
	 * @param args arguments for additional parameters
	 */
	HttpResponse doGet(String vin, String appendURL, String accept, Map<String,String> args) throws InternalException, ExternalException;
	
	
	/**
	 * This method acts as a "direct path" to an arbitrary URL on the backend. 
	 * 
	 * @param vin the vin to relate to the URL
	 * @param appendURL mandatory, the part of the URL to add to the base URL
	 * @param accept the accepted result type
	 * @param args arguments for additional parameters
	 * @param content the content to post
	 */
	HttpResponse doPost(String vin, String appendURL, String accept, Map<String,String> args, byte[] content) throws InternalException, ExternalException;
	
	
	/**
	 * Puts the CDaLib into the "in depth logging" mode. 
	 * 
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 */
	void setDebug() throws InternalException;
	
	
	/**
	 * Resets the CDaLibs log level back to "normal".
	 * 
	 * @throws InternalException Any problem during the execution inside the CDaLib
	 */
	void resetLogLevel() throws InternalException;
	
	
	/**
	 * Requests a list of log entries.
	 * 
	 * @return List of all available log entries.
	 * @throws InternalException Any problem during execution inside the CDaLib
	 */
	List<String> getLogData() throws InternalException, ExternalException;
	
	
	/**
	 * Sends list of log entries to server.
	 * 
	 * @param log_entries List of log entries to be transmitted to the backend.
	 * @throws InternalException Any problem during execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	void sendLogData(List<String> log_entries) throws InternalException, ExternalException;
	
	
	/**
	 * Sends a point of interest to the vehicle.
	 * 
	 * @param msg the message containing the point of interest
	 * @param vin the requested VIN
	 * @throws InternalException Any problem during the execution inside the CDaLib 
	 */
	void sendPOI(MyInfoMessage msg, String vin) throws InternalException, ExternalException;
	
	
	/**
	 * Requests the traffic URL for the given data type from the backend.
	 * 
	 * @param suffix the requested traffic data type
	 * @return the requested URL
	 * @throws InternalException Any problem during execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	URL getTrafficURL(TrafficDataType suffix) throws InternalException, ExternalException;
	
	
	/**
	 * Stores the home and work positions of the given type for the vin; the boolean reports
	 * whether storing succeeded.
	 */
	boolean storeSettings(
			String vin, 
			String type, 
			BasicPosition home, 
			BasicPosition work)  throws InternalException, ExternalException;
	
	
	/**
	 * Triggers a state of charge update; note the argument order is type first and vin second,
	 * unlike most methods here, so swapping them still compiles.
	 */
	boolean startSOCUpdate(
			String type, 
			String vin)  throws InternalException, ExternalException;
	
	
	/**
	 * Retrieves charging stations with a list of attributes 
	 * from the backend:
	 * 
	 * @param attributes a comma separated list of requested attributes
	 * @param radius the suggested distance to search around the current location
	 * @param maxResults suggested max. number of results
	 * @param language the requested language
	 * @return a String containing the charging stations
	 * @throws InternalException Any problem during execution inside the CDaLib
	 * @throws ExternalException Any problem during the communication to ConnectedDrive backend
	 */
	public String getChargingStationsWithAttributes(
			String vin, BasicPosition aUserLocation, String aAttributes, double radius, int maxResults, String language)
					throws InternalException, ExternalException;
	
	
	/**
	 * Returns the user known to the CDaLib.
	 */
	public User getUser() throws InternalException, ExternalException;
	/**
	 * Removes the stored image of the vehicle with the given vin.
	 */
	public void deleteVehicleImage(String vin) throws InternalException, ExternalException;
	/**
	 * Returns the stored vehicle image; it declares only InternalException, so callers need not
	 * handle backend communication errors here.
	 */
	public VehicleImage getVehicleImage(String vin) throws InternalException;
	/**
	 * Fetches the vehicle image for the vin again.
	 */
	public void reloadVehicleImage(String vin) throws InternalException, ExternalException;
	/**
	 * Registers a new user; termsAndConditions carries whether the user accepted them.
	 */
	public void registerUser(String username, String password, boolean termsAndConditions) throws InternalException, ExternalException;
}

package com.valtarel.remote.serveraccess.remoteservices;

import android.graphics.Bitmap;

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

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * Interface definition for a connector to the CDP.
 * 
 * The methods of this interface are a wrapper for the CDP in a ready-to-application format.
 * The wraping inculdes especially the exception transformation into the exceptions framework.
 * Furthermore the CDP results are transformed into a android based format.
 */
public interface CarESI {

  /**
   * Implements token creation by forwarding to this
   * {@link CommandDispatcher#createToken(String, Set, Set)}.
   * 
   * @param vin VIN of a vehicle
   * @param requestedServiceSet
   *          services for which the token shall be generated
   * @param questionAnswers
   *          set of QuestionAnswer objects
   *          for the service request
   * @return a token result object
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#createToken(String, Set, Set)
   */
  TokenResult createToken(String vin, Set<Service> requestedServiceSet, Set<Question> questionAnswers);

  /**
   * Implements deletion of all user's data by forwarding to this
   * {@link CommandDispatcher#deleteAllUserData()}.
   * 
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#deleteAllUserData()
   */
  void deleteAllUserData();

  /**
   * Implements remote-service request to delete the vehicle image by forwarding to this
   * {@link CommandDispatcher#deleteVehicleImage(String)}.
   * 
   * @param vin VIN of a vehicle
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#deleteVehicleImage(String)
   */
  void deleteVehicleImage(String vin);

  /**
   * Implements remote-service request 'horn blow' to search for a vehicle by forwarding
   * to this {@link CommandDispatcher#doBlowHorn(String, int, int, int, NotificationChannel)}.
   * 
   * @param vin VIN of a vehicle
   * @param intervaltime time between the blowings
   * @param length length of a blow
   * @param blows number of blowings
   * @param notificationChannel an application implementation of the
   *        {@link com.torvatec.b2v.cdalib.common.NotificationChannel} interface or NULL
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#doBlowHorn(String, int, int, int, NotificationChannel)
   */
  void doBlowHorn(String vin, int intervaltime, int length, int blows, NotificationChannel notificationChannel);

  /**
   * Implements remote-service request 'climate' to remotely start and stop a vehicle's air condition by
   * forwarding to this {@link CommandDispatcher#doClimate(String, ClimateAction, Integer, ClimateAction,
   * Integer, NotificationChannel)}.
   * 
   * @param vin VIN of a vehicle
   * @param action1
   *          action to execute (start/ stop)
   * @param duration1
   * 	      time to run
   * @param action2
   *          action to execute (start/ stop) as final state
   * @param duration2
   * 	      time to run
   * @param notificationChannel
   *          an application implementation of the
   *          {@link com.torvatec.b2v.cdalib.common.NotificationChannel} interface or NULL
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#doClimate(String, ClimateAction, Integer,
   *      ClimateAction, Integer, NotificationChannel)
   */
  void doClimate(String vin, ClimateAction action1, Integer duration1, ClimateAction action2, Integer duration2, NotificationChannel notificationChannel);

  /**
   * Implements remote-service request 'lock' to lock a vehicle remotely by
   * forwarding to this {@link CommandDispatcher#doDoorLock(String, NotificationChannel)}.
   * 
   * @param vin VIN of a vehicle
   * @param notificationChannel an application implementation of the
   *        {@link com.torvatec.b2v.cdalib.common.NotificationChannel} interface or NULL
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#doDoorLock(String, NotificationChannel)
   */
  void doDoorLock(String vin, NotificationChannel notificationChannel);

  /**
   * Implements remote-service request 'unlock' to unlock a vehicle remotely by
   * forwarding to this {@link CommandDispatcher#doDoorUnLock(String, NotificationChannel)}.
   * 
   * @param vin VIN of a vehicle
   * @param notificationChannel an application implementation of the
   *        {@link com.torvatec.b2v.cdalib.common.NotificationChannel} interface or NULL
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#doDoorUnLock(String, NotificationChannel)
   */
  void doDoorUnLock(String vin, NotificationChannel notificationChannel);

  /**
   * Implements remote-service request 'flash blinker lights' to search for a vehicle by forwarding 
   * to this {@link CommandDispatcher#doFlashLight(String, int, int, NotificationChannel)}.
   * 
   * @param vin VIN of a vehicle
   * @param intervaltime
   *          time interval between flashes
   * @param flashes
   *          number of flashes
   * @param notificationChannel
   *          an application implementation of the
   *          {@link com.torvatec.b2v.cdalib.common.NotificationChannel} interface or NULL
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#doFlashLight(String, int, int, NotificationChannel)
   */
  void doFlashLight(String vin, int intervaltime, int flashes, NotificationChannel notificationChannel);

  /**
   * Implements HTTP-GET functionality by forwarding to this
   * {@link CommandDispatcher#doGet(String, String, String, java.util.Map)}.
   * 
   * @param applicationId the application ID of the request
   * @param pathComponent the path component of the requested resource
   * @param query the query of the request
   * @param headerFields
   *          additional header fields to be included
   * @return Http response
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#doGet(String, String, String, java.util.Map)
   */
  HttpResponse doGet(String applicationId, String pathComponent, String query, Map<String, String> headerFields);

  /**
   * Implements periodic position transmission stop by forwarding to this {@link CommandDispatcher#doPositionOff(String, NotificationChannel)}.
   * 
   * @param vin VIN of a vehicle
   * @param notificationChannel an application implementation of the
   *        {@link com.torvatec.b2v.cdalib.common.NotificationChannel} interface or NULL
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#doPositionOff(String, NotificationChannel)
   */
  void doPositionOff(String vin, NotificationChannel notificationChannel);

  /**
   * Implements periodic position transmission request by forwarding to this {@link CommandDispatcher#doPositionOn(String, int,
   * PositionQueryType, NotificationChannel)}.
   * 
   * @param vin VIN of a vehicle
   * @param hourValue the position interval
   * @param allData the type of the position query
   * @param notificationChannel an application implementation of the
   *        {@link com.torvatec.b2v.cdalib.common.NotificationChannel} interface or NULL
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#doPositionOn(String, int, PositionQueryType, NotificationChannel)
   */
  void doPositionOn(String vin, int hourValue, PositionQueryType allData, NotificationChannel notificationChannel);

  /**
   * Implements HTTP-POST functionality by forwarding to this
   * {@link CommandDispatcher#doPost(String, String, String, Map, byte[])}.
   * 
   * @param applicationId the application ID of the request
   * @param pathComponent the path component of the requested resource
   * @param query the query of the request
   * @param headerFields
   *          additional header fields to be included
   * @param data
   *          data to be sent to the server
   * @return Http response
   */
  HttpResponse doPost(String applicationId, String pathComponent, String query, Map<String, String> headerFields, byte[] data);

  /**
   * Returns the services stored locally for the vehicle
   * by forwarding to this {@link CommandDispatcher#getLocalServices(String)}.
   * 
   * @param vin VIN of a vehicle
   * @return a set of supported services
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getLocalServices(String)
   */
  Set<Service> getLocalServices(String vin);

  /**
   * Implements read access to vehicles stored locally by forwarding to this
   * {@link CommandDispatcher#getLocalVehicles()}.
   * 
   * @return the locally known vehicles
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getLocalVehicles()
   */
  Set<Vehicle> getLocalVehicles();

  /**
   * Implements remote-service request to obtain the remote service status by forwarding to this
   * {@link CommandDispatcher#getRSStatus(String, com.torvatec.b2v.cdalib.common.Service.FineRSType)}.
   * 
   * @param vin VIN of a vehicle
   * @param serviceId the requested remote service type
   * @return the remote service status
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getRSStatus(String, com.torvatec.b2v.cdalib.common.Service.FineRSType)
   */
  RSExecution getRSStatus(String vin, Service.FineRSType serviceId);

  /**
   * Returns the services for the requested vehicle by forwarding to this
   * {@link CommandDispatcher#getServices(String vin)}.
   * 
   * @param vin VIN of a vehicle
   * @return set of supported services
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getServices(java.lang.String)
   */
  Set<Service> getServices(String vin);

  /**
   * Implements read access to user data by forwarding to this
   * {@link CommandDispatcher#getUser()}.
   * 
   * @return all relevant user data or null, if the user does not exist.
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getUser()
   */
  User getUser();

  /**
   * Gets an image associated with a given vehicle by forwarding to this {@link CommandDispatcher#getVehicleImage(String)}.
   * 
   * @param vin VIN of a vehicle
   * 
   * @return the image or a replacement if none available
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getVehicleImage(String)
   */
  Bitmap getVehicleImageAsBitmap(String vin);

  /**
   * Implements read access to vehicles with CDP by forwarding to this
   * {@link CommandDispatcher#getVehicles()}.
   * 
   * @return the known vehicles
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getVehicles()
   */
  Set<Vehicle> getVehicles();

  /**
   * Returns the CDPLib version.
   * 
   * @return the version of the CDPLib.
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getVersion()
   */
  String getVersion();

  /**
   * Implements token modification by forwarding this {@link CommandDispatcher#modifyToken(String, Set, Set, Set)}.
   * 
   * @param vin VIN of a vehicle
   * @param addedServiceSet
   *          set of services that shall be added in the token
   * @param deletedServiceSet
   *          set of services that shall be removed from the token
   * @param questionAnswers
   *          set of QuestionAnswer objects
   *          for the service request
   * @return a token result object
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#modifyToken(String, Set, Set, Set)
   */
  TokenResult modifyToken(String vin, Set<Service> addedServiceSet, Set<Service> deletedServiceSet,
      Set<Question> questionAnswers);

  /**
   * Implements reading a token by 
   * forwarding to this {@link CommandDispatcher#readToken(String)}.
   * @param vin VIN of a vehicle
   * @return a token information object
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#readToken(String)
   */
  TokenInfo readToken(String vin);

  /**
   * Implements user registration with CDP by forwarding to this
   * {@link CommandDispatcher#registerUser(String, String, boolean)}.
   * 
   * @param loginName
   *          the login name of the user
   * @param password
   *          the password of the user
   * @param autologin
   *          the auto-login flag
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#registerUser(String, String, boolean)
   */
  void registerUser(String loginName, String password, boolean autologin);

  /**
   * Reloads the image of the given vehicle.
   */
  void reloadVehicleImage(String vin);

  /**
   * Implements POI transmission to the vehicle by forwarding to this {@link CommandDispatcher#sendPOI(MyInfoMessage, String)}.
   * 
   * @param myInfoMessage the MyInfo message
   * @param vin VIN of a vehicle
   * @throws ApplicationException or TechnicalException if the CDP call fails
   */
  void sendPOI(MyInfoMessage myInfoMessage, String vin);
  
  /**
   * Switches the CDP to debug logging.
   */
  void setDebug();
  
  /**
   * Resets the CDP log level.
   */
  void resetLogLevel();
  
  /**
   * Returns the log data of the CDP.
   * @return the list of log data, every string represents one logfile
   */
  List<String> getLogData();
  
  /**
   * Sends the given log data via the CDP.
   * @param logData the List of all Strings to be send. Every string represents one logfile
   */
  void sendLogData(List<String> logData);

  /**
   * Ruft über CDP die Ladestationen ab, die sich im Umkreis von Position
   * <code>c</code> befinden.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @param c Position, um die sich der Umkreis befindet
   * @param radius Radius des Umkreises
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getChargingStationsWithAttributes(String,
   *      BasicPosition, String, double, int, String)
   */
  String getChargingStationsWithAttributes(String vin, BasicPosition c, String locale, double radius, int maxResults,
      String attribute);

  /**
   * Ruft über CDP den aktuellen SOC-Wert ab.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return den aktuellen SOC-Wert
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getSOC(String, String)
   */
  String getSOC(String vin, String locale);

  /**
   * Ruft über CDP die statistischen Fahrdaten ab.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return die statistischen Fahrdaten
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#getStatisticData(String, String)
   */
  String getStatisticData(String vin, String locale);

  /**
   * Return URL under which traffic data is available
   * @param type Type of data the URL shall point to
   * @return URL under which traffic data is available, or null on failure
   */
  URL getTrafficURL(TrafficDataType type);

  /**
   * Setzt über CDP die Push-Benachrichtigung in Verbindung mit dem deviceToken eines Gerätes.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return the result of the CDP call
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#setPushNotification(String, String, String, PushUsage)
   */

  boolean setPushNotification(String vin, String locale, String deviceToken, PushUsage usage);

  /**
   * Startet über CDP den SOC-Update-Prozess.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return <code>true</code>, wenn SOC-Update-Prozess gestartet ist, ansonsten
   *        <code>false</code>
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#startSOCUpdate(String, String)
   */
  boolean startSOCUpdate(String vin, String locale);

  /**
   * Sendet über CDP den Startbefehl, um die Fahrzeugbatterie aufzuladen.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return die Antwort des Servers
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#startCharging(String, String)
   */
  String startCharging(String vin, String locale);

  /**
   * Sendet über CDP den Stopbefehl, um die Ladung zu beenden
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return die Antwort des Servers
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#stopCharging(String, String)
   */
  String stopCharging(String vin, String locale);

  /**
   * Speichert über CDP die Heim- und Arbeitsposition.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return das Ergebnis des CDP-Aufrufs
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#storeSettings(String, String, BasicPosition, BasicPosition)
   */
  boolean storeSettings(String vin, String locale, BasicPosition home, BasicPosition workplace);

  /**
   * Starts the preconditioning of a vehicle via the CDP.
   *
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   *
   * @param vin VIN of a vehicle
   * @param language the language of the request
   * @return die Antwort des Servers
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#startPreconditioning
   */
  String startPreconditioning(String vin, String language);
}

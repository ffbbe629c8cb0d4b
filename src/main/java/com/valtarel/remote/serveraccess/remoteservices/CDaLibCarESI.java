package com.valtarel.remote.serveraccess.remoteservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvatec.b2v.cdalib.ClassFactory;
import com.torvatec.b2v.cdalib.CommandDispatcher;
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
import com.torvatec.b2v.cdalib.exception.ExternalException;
import com.torvatec.b2v.cdalib.exception.InternalException;
import com.torvatec.b2v.cdalib.exception.InternalException.Reason;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.TechnicalException;
import com.valtarel.remote.utils.Utils;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * Implementation of the {@link CarESI} based on the CDaLib.
 */
public class CDaLibCarESI implements CarESI {

  /**
   * Tag used for every log call in this class, built from the class by Utils.getTag.
   */
  private static final String TAG = Utils.getTag(CDaLibCarESI.class);

  /** The CDP (command dispatcher). */
  private final CommandDispatcher commandDispatcher;

  private final Context context;

  /**
   * Guards that a server exception is not reported as general server exception, but
   * as authentication exception.
   * It is set BEFORE the CommandDispatcher is called and reset AFTER the CommandDispatcher
   * calls.
   */
  private boolean isLogonProcess = false;

  /**
   * Same role as isLogonProcess, but for createToken. It is set before the CDaLib call and cleared
   * in a finally block, so a failed token request cannot leave it set.
   */
  private boolean isCreateTokenProcess = false;

  /**
   * Creates a new instance of this class and initializes the CommandDispatcher.
   * 
   * @param applicationContext the context handed to the CDaLib
   */
  public CDaLibCarESI(Context applicationContext) {
    // The context must be handed to the ClassFactory before getInstance() is called, so that the
    // CommandDispatcher it creates has the context available. The same context is kept for loading
    // the placeholder image.
    ClassFactory.setContext(applicationContext);
    this.commandDispatcher = ClassFactory.getInstance().getCommandDispatcher();
    this.context = applicationContext;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.valtarel.remote.serveraccess.remoteservices.CarESI#createToken(java.lang.
   * String, java.util.Set, java.util.Set)
   */
  @Override
  public TokenResult createToken(String vin, Set<Service> services, Set<Question> questionAnswers) {
    // The value stays null only if the dispatcher returns null. A failed call never reaches the
    // return statement, because the mapping method always throws.
    TokenResult result = null;
    try {
      // The flag is set inside the try block, before the dispatcher call. That way an
      // InternalException from createToken is mapped while the flag is still true. The finally
      // block then clears it whether the call succeeded, was mapped, or threw something unchecked.
      isCreateTokenProcess = true;
      result = this.commandDispatcher.createToken(vin, services, questionAnswers);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    } finally {
      isCreateTokenProcess = false;
    }
    // A result is returned only after the finally block has reset isCreateTokenProcess, so later
    // calls on this instance are no longer mapped as authentication failures.
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#deleteAllUserData()
   */
  @Override
  public void deleteAllUserData() {
    try {
      this.commandDispatcher.deleteAllUserData();
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.valtarel.remote.serveraccess.remoteservices.CarESI#deleteVehicleImage(java
   * .lang.String)
   */
  @Override
  public void deleteVehicleImage(String vin) {
    try {
      this.commandDispatcher.deleteVehicleImage(vin);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#doBlowHorn(java.
   * lang.String, int, int, int,
   * com.torvatec.b2v.cdalib.common.NotificationChannel)
   */
  @Override
  public void doBlowHorn(final String vin, final int gapTime, final int length, final int numberOfRepetitions,
      NotificationChannel notificationChannel) {
    try {
      this.commandDispatcher.doBlowHorn(vin, gapTime, length, numberOfRepetitions, notificationChannel);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#doClimate(java.
   * lang.String, com.torvatec.b2v.cdalib.common.ClimateAction,
   * java.lang.Integer, com.torvatec.b2v.cdalib.common.ClimateAction, java.lang.Integer,
   * com.torvatec.b2v.cdalib.common.NotificationChannel)
   */
  @Override
  public void doClimate(String vin, ClimateAction start, Integer startDuration, ClimateAction stop, Integer stopDuration,
      NotificationChannel notificationChannel) {
    try {
      this.commandDispatcher.doClimate(vin, start, startDuration, stop, stopDuration, notificationChannel);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#doDoorLock(java.
   * lang.String, com.torvatec.b2v.cdalib.common.NotificationChannel)
   */
  @Override
  public void doDoorLock(final String vin, NotificationChannel notificationChannel) {
    try {
      this.commandDispatcher.doDoorLock(vin, notificationChannel);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#doDoorUnLock(java
   * .lang.String, com.torvatec.b2v.cdalib.common.NotificationChannel)
   */
  @Override
  public void doDoorUnLock(String vin, NotificationChannel notificationChannel) {
    try {
      this.commandDispatcher.doDoorUnLock(vin, notificationChannel);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#doFlashLight(java.
   * lang.String, int, int,
   * com.torvatec.b2v.cdalib.common.NotificationChannel)
   */
  @Override
  public void doFlashLight(String vin, int length, int numberOfRepetitions, NotificationChannel notificationChannel) {
    try {
      this.commandDispatcher.doFlashLight(vin, length, numberOfRepetitions, notificationChannel);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#doGet(java.
   * lang.String, java.lang.String, java.lang.String, java.util.Map)
   */
  @Override
  public HttpResponse doGet(String applicationId, String pathComponent, String query, Map<String, String> headerFields) {
    try {
      return this.commandDispatcher.doGet(applicationId, pathComponent, query, headerFields);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    // This line is reached only if the dispatcher returns normally, which means the try block
    // already returned. Both catch blocks throw, so no null is ever produced by a failure here.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#doPositionOff(java
   * .lang.String, com.torvatec.b2v.cdalib.common.NotificationChannel)
   */
  @Override
  public void doPositionOff(String vin, NotificationChannel notificationChannel) {
    try {
      this.commandDispatcher.doPositionOff(vin, notificationChannel);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#doPositionOn(java.
   * lang.String, int, com.torvatec.b2v.cdalib.common.PositionQueryType,
   * com.torvatec.b2v.cdalib.common.NotificationChannel)
   */
  @Override
  public void doPositionOn(String vin, int range, PositionQueryType positionQueryType, NotificationChannel notificationChannel) {
    try {
      this.commandDispatcher.doPositionOn(vin, range, positionQueryType, notificationChannel);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#doPost(java.
   * lang.String, java.lang.String, java.lang.String, java.util.Map, byte[])
   */
  @Override
  public HttpResponse doPost(String applicationId, String pathComponent, String query, Map<String, String> headerFields, byte[] data) {
    HttpResponse response = null;
    try {
      // An InternalException still goes through transformCdpException and is thrown. A null return
      // therefore only follows an external failure, or a null from the dispatcher itself.
      response = this.commandDispatcher.doPost(applicationId, pathComponent, query, headerFields, data);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      // Unlike the other methods, an ExternalException from doPost is not mapped or rethrown; only
      // its stack trace is printed. The method then returns null, so callers must handle a null
      // response when the call fails.
      e.printStackTrace();
    }
    return response;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.valtarel.remote.serveraccess.remoteservices.CarESI#getLocalServices(java.
   * lang.String)
   */
  @Override
  public Set<Service> getLocalServices(String vin) {
    Set<Service> localServices = null;
    try {
      localServices = this.commandDispatcher.getLocalServices(vin);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return localServices;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#getLocalVehicles()
   */
  @Override
  public Set<Vehicle> getLocalVehicles() {
    // Only this getter logs its call. The other forwarding methods log nothing on success.
    Log.i(TAG, "Getting local vehicles ..");
    Set<Vehicle> vehicles = null;
    try {
      vehicles = this.commandDispatcher.getLocalVehicles();
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return vehicles;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#getRSStatus(java
   * .lang.String, com.torvatec.b2v.cdalib.common.Service.FineRSType)
   */
  @Override
  public RSExecution getRSStatus(String vin, Service.FineRSType fineRSType) {
    // As with the other status lookups, failures turn into ApplicationException or
    // TechnicalException, which are thrown out of the method. The method therefore never returns
    // null for a failed call.
    RSExecution rsExecution = null;
    try {
      rsExecution = this.commandDispatcher.getRSStatus(vin, fineRSType);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return rsExecution;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#getServices(java.
   * lang.String)
   */
  @Override
  public Set<Service> getServices(String vin) {
    Set<Service> services = null;
    try {
      services = this.commandDispatcher.getServices(vin);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return services;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#getUser()
   */
  @Override
  public User getUser() {
    User user = null;
    try {
      user = this.commandDispatcher.getUser();
    } catch (InternalException e) {
      // A missing user is not an error here. USER_NOT_FOUND is swallowed and the method returns
      // null, as the interface promises. Every other reason is still mapped and thrown.
      if (e.getReason() != Reason.USER_NOT_FOUND) {
        transformCdpException(e);
      }
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return user;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.valtarel.remote.serveraccess.remoteservices.CarESI#getVehicleImageAsBitmap
   * (java.lang.String)
   */
  @Override
  public Bitmap getVehicleImageAsBitmap(String vin) {
    Bitmap vehicleImage;
    try {
      // Only InternalException is handled in this method. Any such failure is logged at info level
      // and replaced by the bundled placeholder image instead of being mapped. Callers therefore
      // always get a bitmap for this case and never an ApplicationException.
      vehicleImage = this.commandDispatcher.getVehicleImage(vin).getImage();
    } catch (InternalException e) {
      // The VIN is included in the log message so that the failing vehicle can be identified.
      Log.i(TAG, "Failed to fetch image for vin " + vin, e);

      // The placeholder is decoded from resources on every failure, using the application context
      // given to the constructor.
      vehicleImage = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.placeholder_car);
    }
    return vehicleImage;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#getVehicles()
   */
  @Override
  public Set<Vehicle> getVehicles() {
    Set<Vehicle> vehicles = null;
    try {
      vehicles = this.commandDispatcher.getVehicles();
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return vehicles;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#getVersion()
   */
  @Override
  public String getVersion() {
    // This method does not need error checks.
    return this.commandDispatcher.getVersion();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#modifyToken(java
   * .lang.String, java.util.Set, java.util.Set, java.util.Set)
   */
  @Override
  public TokenResult modifyToken(String vin, Set<Service> serviceSet, Set<Service> serviceSetForDeletion, Set<Question> questionAnswers) {
    TokenResult result = null;
    try {
      result = this.commandDispatcher.modifyToken(vin, serviceSet, serviceSetForDeletion, questionAnswers);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#readToken(java.
   * lang.String)
   */
  @Override
  public TokenInfo readToken(String vin) {
    TokenInfo result = null;
    try {
      result = this.commandDispatcher.readToken(vin);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.valtarel.remote.serveraccess.remoteservices.CarESI#registerUser(java.lang
   * .String, java.lang.String, boolean)
   */
  @Override
  public void registerUser(String loginName, String password, boolean autologin) {
    try {
      Log.i(TAG, "Call register user");
      // The flag must be true while the dispatcher call runs and the catch blocks map the error.
      // It is cleared only in the finally block, after mapping, so an unrecognised registration
      // failure surfaces as authentication failed rather than an unknown internal error.
      isLogonProcess = true;
      this.commandDispatcher.registerUser(loginName, password, autologin);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    } finally {
      isLogonProcess = false;
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.valtarel.remote.serveraccess.remoteservices.CarESI#reloadVehicleImage(java
   * .lang.String)
   */
  @Override
  public void reloadVehicleImage(String vin) {
    try {
      this.commandDispatcher.reloadVehicleImage(vin);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#sendPOI(com.torvatec.b2v.cdalib.common.MyInfoMessage,
   * java.lang.String)
   */
  @Override
  public void sendPOI(MyInfoMessage message, String vin) {
    try {
      this.commandDispatcher.sendPOI(message, vin);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }

  }

  /**
   * Switches the CDP to debug logging.
   * 
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#setDebug
   */
  @Override
  public void setDebug() {
    try {
    // Only InternalException is caught here and in resetLogLevel. Any other exception thrown by
    // the dispatcher passes through unmapped.
    this.commandDispatcher.setDebug();

    } catch (InternalException e) {
      transformCdpException(e);
    }
  }

  /**
   * Resets the CDP log level.
   * 
   * @throws ApplicationException or TechnicalException if the CDP call fails
   * @see com.torvatec.b2v.cdalib.CommandDispatcher#resetLogLevel
   */
  @Override
  public void resetLogLevel() {
    try {
      // Same handling as setDebug: an internal failure is mapped and thrown, and nothing is caught
      // for external failures.
      this.commandDispatcher.resetLogLevel();
    } catch (InternalException e) 
    {
      transformCdpException(e);
    }
  }

  /**
   * Returns the log data of the CDP.
   * 
   * @return the list of log data, every string represents one logfile
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#getLogData()
   */
  @Override
  public List<String> getLogData() {
    try {   
      return this.commandDispatcher.getLogData();
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    // As in doGet, both catch blocks always throw. A caller only sees null here if the dispatcher
    // itself returns null.
    return null;
  }

  /**
   * Sends the given log data via the CDP.
   * @param logData the List of all Strings to be send. Every string represents one logfile
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#sendLogData(java.util.List)
   */
  @Override
  public void sendLogData(List<String> logData) {
    try {
      this.commandDispatcher.sendLogData(logData);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
  }

  /**
   * Ruft über CDP die Ladestationen ab, die sich im Umkreis von
   * <code>position</code> befinden.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @param position Position, um die sich der Umkreis befindet
   * @param radius Radius des Umkreises
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#getChargingStationsWithAttributes(java.lang.String,
   * com.torvatec.b2v.cdalib.common.BasicPosition, java.lang.String, double, int, java.lang.String)
   */
  @Override
  public String getChargingStationsWithAttributes(String vin, BasicPosition position, String locale, double radius, int maxCount,
      String operatorAttributes) {
    String chargingstations = null;
    try {
      chargingstations = this.commandDispatcher
          .getChargingStationsWithAttributes(vin, position, locale, radius, maxCount, operatorAttributes);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return chargingstations;
  }

  /**
   * Ruft über CDP den aktuellen SOC-Wert ab.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return den aktuellen SOC-Wert
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#getSOC(java.lang.String, java.lang.String)
   */
  @Override
  public String getSOC(String vin, String language) {
    String soc = null;

    try {
      soc = this.commandDispatcher.getSOC(vin, language);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return soc;
  }

  /**
   * Ruft über CDP die statistischen Fahrdaten ab.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return die statistischen Fahrdaten 
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#getStatisticData(java.lang.String, java.lang.String)
   */
  @Override
  public String getStatisticData(String vin, String language) {
    String result = null;
    try {
      result = this.commandDispatcher.getStatisticData(vin, language);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return result;
  }

  /**
   * Startet über CDP den SOC-Update-Prozess.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return <code>true</code>, wenn SOC-Update-Prozess gestartet ist, ansonsten
   * <code>false</code>
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#startSOCUpdate(java.lang.String, java.lang.String)
   */
  @Override
  public boolean startSOCUpdate(String vin, String language) {
    // A false result means the dispatcher reported that the update was not started. A failed call
    // throws instead of returning false.
    boolean updateStarted = false;
    try {
      updateStarted = this.commandDispatcher.startSOCUpdate(vin, language);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return updateStarted;
  }

  /**
   * Sendet über CDP den Startbefehl, um die Fahrzeugbatterie aufzuladen.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return die Antwort des Servers
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#startCharging(java.lang.String, java.lang.String)
   */
  @Override
  public String startCharging(String vin, String language) {
    String success = null;
    try {
      success = this.commandDispatcher.startCharging(vin, language);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return success;
  }

  /**
   * Speichert über CDP die Heim- und Arbeitsposition.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return das Ergebnis des CDP-Aufrufs
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#storeSettings(java.lang.String,
   * java.lang.String, com.torvatec.b2v.cdalib.common.BasicPosition, com.torvatec.b2v.cdalib.common.BasicPosition)
   */
  @Override
  public boolean storeSettings(String vin, String language, BasicPosition home, BasicPosition work) {
    // False comes only from the dispatcher. Errors are thrown as mapped exceptions and never turn
    // into a false return value.
    boolean success = false;
    try {
      success = this.commandDispatcher.storeSettings(vin, language, home, work);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return success;
  }

  /**
   * Sendet über CDP den Stopbefehl, um die Ladung zu beenden
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return die Antwort des Servers
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#stopCharging(java.lang.String,
   * java.lang.String)
   */
  @Override
  public String stopCharging(String vin, String language) {
    String success = null;
    try {
      success = this.commandDispatcher.stopCharging(vin, language);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return success;
  }

  /**
   * Sets the push notification for the vehicle.
   * 
   * Falls Fehler auftreten, wird eine CDP-<code>Exception</code> gecatcht und
   * eine <code>ApplicationException</code> bzw. <code>TechnicalException</code> geworfen.
   * 
   * @return the result of the CDP call
   * @see com.valtarel.remote.serveraccess.remoteservices.CarESI#setPushNotification(java.lang.String,
   * java.lang.String, java.lang.String, com.torvatec.b2v.cdalib.common.PushUsage)
   */
  @Override
  public boolean setPushNotification(String vin, String language, String deviceToken, PushUsage type) {
    // As in storeSettings, false is the dispatcher's own answer, and failures are thrown.
    boolean success = false;
    try {
      success = this.commandDispatcher.setPushNotification(vin, language, deviceToken, type);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return success;
  }

  /**
   * Starts a preconditioning for a vehicle from the commandDispatcher
   * 
   * @param vin VIN of a vehicle
   * @param language the language of the request
   * @return the server response
   */
  @Override
  public String startPreconditioning(String vin, String language) {
    String success = null;
    try {
      success = this.commandDispatcher.startPreconditioning(vin, language);
    } catch (InternalException e) {
      transformCdpException(e);
    } catch (ExternalException e) {
      transformCdpException(e);
    }
    return success;
  }

  /**
   * This method does not use the exception mapping. Every exception, including unchecked ones, is
   * caught and logged at error level. The method then returns null, as the interface documents.
   */
  @Override
  public URL getTrafficURL(TrafficDataType type) {
    URL trafficUrl = null;
    try {
      trafficUrl = this.commandDispatcher.getTrafficURL(type);
    } catch (Exception e) {
      // The requested data type is logged together with the exception, because the caller only
      // receives null.
      Log.e(TAG, "Exception during getting traffic url. TrafficDataType: " + type, e);
    }
    return trafficUrl;
  }

  /**
   * Maps a CDP internal exception to an application or technical exception and throws it.
   * 
   * @param internalEx the exception reported by the CDP
   * @return never returns normally
   */
  private Exception transformCdpException(InternalException internalEx) {

    // Every branch of this switch throws, so the declared return type is never used and the method
    // never returns normally. Callers still write "return ..." after their catch blocks only to
    // satisfy the compiler. Reasons that map to a specific error code take precedence over the
    // logon and create-token flags checked in the default branch.
    switch (internalEx.getReason()) {
    case USER_NOT_FOUND:
      throw new ApplicationException(internalEx, ErrorCodeEnum.APP_CDP_USER_NOT_FOUND);
    case VEHICLE_NOT_FOUND:
      throw new TechnicalException(internalEx, ErrorCodeEnum.TEC_CDP_ILLEGAL_STATE);
    case TOKEN_STRING_FOR_SERVICE_NOT_FOUND:
    case TOKEN_STRING_NOT_FOUND:
      throw new ApplicationException(internalEx, ErrorCodeEnum.APP_CDP_MISSING_TOKEN);
    case AUTHENTICATION_FAILED:
      throw new ApplicationException(internalEx, ErrorCodeEnum.APP_CDP_AUTHENTICATION_FAILED);
    case AUTHENTICATION_REQUIRED:
      throw new ApplicationException(internalEx, ErrorCodeEnum.APP_CDP_AUTHENTICATION_REQUIRED);
    case ACCOUNT_LOCKED:
      throw new ApplicationException(internalEx, ErrorCodeEnum.APP_CDP_ACCOUNT_LOCKED);
    // Any reason not listed above ends up here, including reasons the CDaLib may add later. While
    // registerUser or createToken is running, such a failure is reported as AUTHENTICATION_FAILED.
    // In that case a new InternalException is built and wrapped, so the original CDaLib exception
    // and its reason are not carried along. Outside those two calls, the original exception is
    // wrapped as an unknown internal error.
    default:
      // if the exception happened SOLELY during the login process
      // or during create token
      if (isLogonProcess || isCreateTokenProcess) {
        // indicate AUTHENTICATION failed instead of UNKNOWN
        throw new ApplicationException(new InternalException(Reason.AUTHENTICATION_FAILED), ErrorCodeEnum.APP_CDP_AUTHENTICATION_FAILED);
      } else {
        // wrap the exception as unknown internal error
        throw new TechnicalException(internalEx, ErrorCodeEnum.TEC_CDP_UNKNOWN_INTERNAL);
      }

    }
  }

  /**
   * Wraps a CDP external exception into a technical exception and throws it.
   * 
   * @param externalEx the exception reported by the CDP
   * @return never returns normally
   */
  private Exception transformCdpException(ExternalException externalEx) {

    // External exceptions are never told apart by reason. They always become
    // TEC_CDP_UNKNOWN_EXTERNAL, even during logon or token creation, because the logon and
    // create-token flags are only checked for internal exceptions.
    throw new TechnicalException(externalEx, ErrorCodeEnum.TEC_CDP_UNKNOWN_EXTERNAL);

  }
}

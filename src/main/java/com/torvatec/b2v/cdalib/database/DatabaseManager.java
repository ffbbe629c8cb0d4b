/*
 * Stores the library's user, vehicles, vehicle images, services, access tokens, HTTP cookies and a
 * bounded log in one SQLite database, behind a singleton that is created on first use. The
 * constructor opens the database through the nested open helper, which builds eight tables on
 * first use and turns on foreign keys, so deleting a vehicle also deletes its image, service and
 * token rows. Most SQL is compiled once into statements held in fields, and nearly every public
 * method is synchronized because those statements are shared. Child rows are keyed by the
 * vehicle's row id, which methods first look up from the VIN.
 */
package com.torvatec.b2v.cdalib.database;

import static com.torvatec.b2v.cdalib.exception.TechnicalException.Reason.DATABASE_ERROR;
import static com.torvatec.b2v.cdalib.exception.TechnicalException.Reason.MANDATORY_PARAMETER_MISSING;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.torvatec.b2v.cdalib.Configurator;
import com.torvatec.b2v.cdalib.ContextHolder;
import com.torvatec.b2v.cdalib.backend.serialization.UserData;
import com.torvatec.b2v.cdalib.backend.serialization.VehicleImageRaw;
import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.common.TokenInfo;
import com.torvatec.b2v.cdalib.common.User;
import com.torvatec.b2v.cdalib.common.Vehicle;
import com.torvatec.b2v.cdalib.common.VehicleImage;
import com.torvatec.b2v.cdalib.exception.TechnicalException;
import com.torvatec.b2v.cdalib.util.ImageUtils;
import com.torvatec.b2v.cdalib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Only one instance exists per process, and getInstance creates it. The private constructor opens
 * the database and compiles every statement, so the first getInstance call bears that cost and
 * later calls reuse the open handle.
 */
public final class DatabaseManager
{
    /**
     * File name passed to the open helper, which resolves it inside the app's database directory.
     */
    private static final String DATABASE_NAME = "cdalib.db";
    private static final String USER_TABLE = "cdalib_user";
    private static final String VEHICLE_TABLE = "cdalib_vehicle";
    private static final String VEHICLEIMAGE_TABLE = "cdalib_vehicle_image";
    private static final String SERVICE_TABLE = "cdalib_service";
    private static final String TOKEN_TABLE = "cdalib_token";
    private static final String LOGRECORD_TABLE = "cdalib_log_record";
    private static final String LOGRECORDID_TABLE = "cdalib_log_record_id";
    private static final String COOKIE_TABLE = "cdalib_cookie";
    /**
     * Every table's first column is an INTEGER PRIMARY KEY named _id. Each INSERT statement passes
     * NULL in that position, so SQLite assigns the row id itself.
     */
    private static final String USER_ATTRIBUTE_ID = "_id";
    private static final String USER_ATTRIBUTE_CUSTOMER_OWNER = "customer_owner";
    private static final String USER_ATTRIBUTE_LOGIN_NAME = "login_name";
    private static final String USER_ATTRIBUTE_USER_ID = "user_id";
    private static final String VEHICLE_ATTRIBUTE_ID = "_id";
    private static final String VEHICLE_ATTRIBUTE_COLOR = "color";
    private static final String VEHICLE_ATTRIBUTE_COM_UNIT_TYPE = "com_unit_type";
    private static final String VEHICLE_ATTRIBUTE_DEVICE_TYPE = "device_type";
    private static final String VEHICLE_ATTRIBUTE_FULL_SA_LIST = "full_sa_list";
    private static final String VEHICLE_ATTRIBUTE_MODEL = "model";
    private static final String VEHICLE_ATTRIBUTE_MODEL_KEY = "model_key";
    private static final String VEHICLE_ATTRIBUTE_MODEL_RANGE = "model_range";
    private static final String VEHICLE_ATTRIBUTE_NSC = "nsc";
    private static final String VEHICLE_ATTRIBUTE_PLATE = "plate";
    private static final String VEHICLE_ATTRIBUTE_VIN = "vin";
    private static final String VEHICLE_ATTRIBUTE_YEAR_OF_CONSTRUCTION = "year_of_construction";
    private static final String VEHICLEIMAGE_ATTRIBUTE_ID = "_id";
    private static final String VEHICLEIMAGE_ATTRIBUTE_IMAGE = "image";
    private static final String VEHICLEIMAGE_ATTRIBUTE_TYPE = "type";
    private static final String VEHICLEIMAGE_ATTRIBUTE_VEHICLE = "vehicle";
    private static final String SERVICE_ATTRIBUTE_ID = "_id";
    private static final String SERVICE_ATTRIBUTE_NAME = "name";
    private static final String SERVICE_ATTRIBUTE_STATUS = "status";
    private static final String SERVICE_ATTRIBUTE_VEHICLE = "vehicle";
    private static final String TOKEN_ATTRIBUTE_ID = "_id";
    private static final String TOKEN_ATTRIBUTE_ENTRY_TIME = "entry_time";
    private static final String TOKEN_ATTRIBUTE_EXPIRATION_TIME = "expiration_time";
    private static final String TOKEN_ATTRIBUTE_TOKEN_STRING = "token_string";
    private static final String TOKEN_ATTRIBUTE_VEHICLE = "vehicle";
    private static final String LOGRECORD_ATTRIBUTE_ID = "_id";
    private static final String LOGRECORD_ATTRIBUTE_MESSAGE = "message";
    private static final String LOGRECORD_ATTRIBUTE_RECORD_ID = "record_id";
    private static final String LOGRECORDID_ATTRIBUTE_ID = "_id";
    private static final String LOGRECORDID_ATTRIBUTE_CURRENT_ID = "current_id";
    private static final String COOKIE_ATTRIBUTE_ID = "_id";
    private static final String COOKIE_ATTRIBUTE_DOMAIN = "domain";
    private static final String COOKIE_ATTRIBUTE_EXPIRY_DATE = "expiry_date";
    private static final String COOKIE_ATTRIBUTE_NAME = "name";
    private static final String COOKIE_ATTRIBUTE_PATH = "path";
    private static final String COOKIE_ATTRIBUTE_VALUE = "value";
    private static final String COOKIE_ATTRIBUTE_VERSION = "version";
    /**
     * Schema version handed to SQLiteOpenHelper. onUpgrade is empty, so raising this number would
     * run no migration on an existing file.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Number of log slots used when the configuration has no Logging.LogRecordLimit value. With
     * this default, record ids run from 0 to 9999 before wrapping.
     */
    private static final int DEFAULT_LOG_RECORD_LIMIT = 10000;
    /**
     * Assigned only in getInstance and only after the constructor returns successfully, so the
     * same open database is shared for the life of the process.
     */
    private static DatabaseManager instance;
    /**
     * Built in the field initializer, which runs before the constructor body, so it takes whatever
     * context ContextHolder holds when getInstance is first called.
     */
    private final DatabaseOpenHelper openHelper = new DatabaseOpenHelper(
            ContextHolder.getContext());
    /**
     * Writable handle obtained once in the constructor. Every compiled statement and raw query
     * below runs against it.
     */
    private SQLiteDatabase database;

    // user
    private final SQLiteStatement selectCountFromUser;
    /**
     * Has no WHERE clause, so it rewrites every user row. writeUser runs it only once a row exists
     * and inserts otherwise, which keeps the table at a single row.
     */
    private final SQLiteStatement updateUser;
    private final SQLiteStatement insertUser;
    private final SQLiteStatement deleteAllUsers;
    // vehicle
    private final SQLiteStatement insertVehicle;
    /**
     * Single-column lookup of a vehicle's row id by VIN. When no row matches, simpleQueryForLong
     * throws SQLiteDoneException, which is a subclass of SQLException.
     */
    private final SQLiteStatement selectVehicleIdFromVehicle;
    private final SQLiteStatement selectCountFromVehicleByVin;
    private final SQLiteStatement deleteVehiclesByVins;
    private final SQLiteStatement deleteAllVehicles;
    // vehicle image
    private final String selectVehicleImageByVin;
    private final SQLiteStatement selectCountFromVehicleImage;
    private final SQLiteStatement insertVehicleImage;
    private final SQLiteStatement updateVehicleImage;
    private final SQLiteStatement deleteVehicleImage;
    private final SQLiteStatement deleteAllVehicleImages;
    // service
    private final SQLiteStatement insertService;
    /**
     * These two queries, like the token queries below, are SQL strings run through rawQuery
     * because they return several columns per row.
     */
    private final String selectServicesByVin;
    private final String selectServicesByVinAndStatus;
    private final SQLiteStatement deleteServices;
    private final SQLiteStatement deleteAllServices;
    // token
    private final String selectTokenByVin;
    private final String selectTokenByVinAndService;
    private final SQLiteStatement selectCountFromTokenByVin;
    private final SQLiteStatement insertToken;
    private final SQLiteStatement updateToken;
    private final SQLiteStatement deleteToken;
    private final SQLiteStatement deleteAllTokens;
    // log record
    private final SQLiteStatement insertLogRecord;
    private final SQLiteStatement updateLogRecord;
    private final SQLiteStatement selectCountFromLogRecord;
    private final SQLiteStatement deleteAllLogRecords;
    /**
     * Ring size for log records, read from the configuration in the constructor.
     * getNextLogRecordId wraps the slot id back to 0 when it reaches this value.
     */
    private final int logRecordLimit;
    // log record id
    private final SQLiteStatement insertLogRecordId;
    private final SQLiteStatement updateLogRecordId;
    private final SQLiteStatement deleteAllLogRecordIds;
    // cookie
    private final SQLiteStatement deleteCookie;
    private final SQLiteStatement deleteAllCookies;
    private final SQLiteStatement insertCookie;

    /**
     * The class-level lock ensures that threads racing on first use build only one instance. If
     * the constructor throws, instance stays null and the next call tries again.
     */
    public static synchronized DatabaseManager getInstance()
            throws TechnicalException
    {
        if (instance == null)
        {
            instance = new DatabaseManager();
        }
        return instance;
    }

    private DatabaseManager() throws TechnicalException
    {
        super();
        try
        {
            // Opens or creates the database file. For a new file, SQLiteOpenHelper calls onCreate
            // to build the tables and then onOpen to enable foreign keys before returning the
            // handle.
            database = openHelper.getWritableDatabase();
            // A missing property yields null and falls back to DEFAULT_LOG_RECORD_LIMIT. A
            // configured value is used as given, with no range check.
            Integer rawLogRecordLimit = Configurator.getInstance()
                    .getIntegerProperty("Logging.LogRecordLimit");
            if (rawLogRecordLimit != null)
            {
                logRecordLimit = rawLogRecordLimit.intValue();
            }
            else
            {
                logRecordLimit = DEFAULT_LOG_RECORD_LIMIT;
            }

            // Each statement is compiled once here and reused. Callers bind parameters, execute,
            // then call clearBindings, so the next call starts from unbound parameters.
            selectCountFromUser = database.compileStatement("SELECT COUNT(*) FROM " + USER_TABLE + ";");
            updateUser = database.compileStatement("UPDATE " + USER_TABLE
                    + " SET " + USER_ATTRIBUTE_CUSTOMER_OWNER + " = ?, "
                    + USER_ATTRIBUTE_LOGIN_NAME + " = ?, "
                    + USER_ATTRIBUTE_USER_ID + " = ?;");

            // The VALUES order must follow the CREATE TABLE column order: _id (NULL, assigned by
            // SQLite), then customer_owner, login_name and user_id. The bind indexes 1 to 3 in
            // insertUser and updateUser rely on this order.
            insertUser = database.compileStatement("INSERT INTO " + USER_TABLE
                    + " VALUES (NULL, ?, ?, ?);");

            deleteAllUsers = database.compileStatement("DELETE FROM "
                    + USER_TABLE + ";");
            // The eleven placeholders after the NULL id match the columns color through
            // year_of_construction in table order. insertVehicle binds them by position from 1 to
            // 11, so adding a column means shifting those indexes.
            insertVehicle = database.compileStatement("INSERT INTO "
                    + VEHICLE_TABLE + " VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            // SQLite's LIKE compares ASCII letters without regard to case and treats % and _ as
            // wildcards. VIN matching here and in the joins below is therefore not an exact string
            // comparison.
            selectVehicleIdFromVehicle = database
                    .compileStatement("SELECT " + VEHICLE_ATTRIBUTE_ID
                            + " FROM " + VEHICLE_TABLE + " WHERE "
                            + VEHICLE_ATTRIBUTE_VIN + " LIKE ?;");
            selectCountFromVehicleByVin = database
                    .compileStatement("SELECT COUNT(*) FROM " + VEHICLE_TABLE
                            + " WHERE " + VEHICLE_ATTRIBUTE_VIN + " LIKE ?;");
            deleteVehiclesByVins = database.compileStatement("DELETE FROM "
                    + VEHICLE_TABLE + " WHERE " + VEHICLE_ATTRIBUTE_VIN
                    + " NOT IN (?);");
            deleteAllVehicles = database.compileStatement("DELETE FROM "
                    + VEHICLE_TABLE + ";");
            // Joins the vehicle table to image rows through the image's vehicle column. The VIN is
            // the only parameter, and the image blob and type text come back in one row.
            selectVehicleImageByVin = "SELECT " + VEHICLEIMAGE_TABLE + "."
                    + VEHICLEIMAGE_ATTRIBUTE_IMAGE + ", " + VEHICLEIMAGE_TABLE
                    + "." + VEHICLEIMAGE_ATTRIBUTE_TYPE + " FROM "
                    + VEHICLE_TABLE + ", " + VEHICLEIMAGE_TABLE + " WHERE "
                    + VEHICLE_TABLE + "." + VEHICLE_ATTRIBUTE_VIN
                    + " LIKE ? AND " + VEHICLE_TABLE + "."
                    + VEHICLE_ATTRIBUTE_ID + " = " + VEHICLEIMAGE_TABLE + "."
                    + VEHICLEIMAGE_ATTRIBUTE_VEHICLE;
            selectCountFromVehicleImage = database
                    .compileStatement("SELECT COUNT(*) FROM "
                            + VEHICLEIMAGE_TABLE + " WHERE "
                            + VEHICLEIMAGE_ATTRIBUTE_VEHICLE + " = ?;");
            insertVehicleImage = database.compileStatement("INSERT INTO "
                    + VEHICLEIMAGE_TABLE + " VALUES (NULL, ?, ?, ?);");
            updateVehicleImage = database.compileStatement("UPDATE "
                    + VEHICLEIMAGE_TABLE + " SET "
                    + VEHICLEIMAGE_ATTRIBUTE_IMAGE + " = ?, "
                    + VEHICLEIMAGE_ATTRIBUTE_TYPE + " = ?  WHERE "
                    + VEHICLEIMAGE_ATTRIBUTE_VEHICLE + " = ?;");
            deleteVehicleImage = database.compileStatement("DELETE FROM "
                    + VEHICLEIMAGE_TABLE + " WHERE "
                    + VEHICLEIMAGE_ATTRIBUTE_VEHICLE + " = ?;");
            deleteAllVehicleImages = database.compileStatement("DELETE FROM "
                    + VEHICLEIMAGE_TABLE + ";");
            insertService = database.compileStatement("INSERT INTO "
                    + SERVICE_TABLE + " VALUES (NULL, ?, ?, ?);");
            // Returns the name and status of every service attached to the vehicle with the given
            // VIN, joined on the vehicle's row id.
            selectServicesByVin = "SELECT " + SERVICE_TABLE + "."
                    + SERVICE_ATTRIBUTE_NAME + ", " + SERVICE_TABLE + "."
                    + SERVICE_ATTRIBUTE_STATUS + " FROM " + VEHICLE_TABLE + ", "
                    + SERVICE_TABLE + " WHERE " + VEHICLE_TABLE + "."
                    + VEHICLE_ATTRIBUTE_VIN + " LIKE ? AND " + VEHICLE_TABLE
                    + "." + VEHICLE_ATTRIBUTE_ID + " = " + SERVICE_TABLE + "."
                    + SERVICE_ATTRIBUTE_VEHICLE;
            // Appends a second LIKE parameter, so callers pass the VIN first and then the status
            // name.
            selectServicesByVinAndStatus = selectServicesByVin + " AND "
                    + SERVICE_TABLE + "." + SERVICE_ATTRIBUTE_STATUS
                    + " LIKE ?";
            deleteServices = database.compileStatement("DELETE FROM "
                    + SERVICE_TABLE + " WHERE " + SERVICE_TABLE + "."
                    + SERVICE_ATTRIBUTE_VEHICLE + " = ?;");
            deleteAllServices = database.compileStatement("DELETE FROM "
                    + SERVICE_TABLE + ";");
            selectTokenByVin = "SELECT " + TOKEN_TABLE + "."
                    + TOKEN_ATTRIBUTE_TOKEN_STRING + ", " + TOKEN_TABLE + "."
                    + TOKEN_ATTRIBUTE_ENTRY_TIME + ", " + TOKEN_TABLE + "."
                    + TOKEN_ATTRIBUTE_EXPIRATION_TIME + " FROM "
                    + VEHICLE_TABLE + ", " + TOKEN_TABLE + " WHERE "
                    + VEHICLE_TABLE + "." + VEHICLE_ATTRIBUTE_VIN
                    + " LIKE ? AND " + VEHICLE_TABLE + "."
                    + VEHICLE_ATTRIBUTE_ID + " = " + TOKEN_TABLE + "."
                    + TOKEN_ATTRIBUTE_VEHICLE;
            // Three-way join: a token is returned only if the same vehicle also has a service with
            // the given name whose status is TOKEN. The status literal comes from the enum name
            // when the instance is built, which leaves two parameters: the VIN, then the service
            // name.
            selectTokenByVinAndService = "SELECT " + TOKEN_TABLE + "."
                    + TOKEN_ATTRIBUTE_TOKEN_STRING + " FROM " + VEHICLE_TABLE
                    + ", " + TOKEN_TABLE + ", " + SERVICE_TABLE
                    + " WHERE " + VEHICLE_TABLE + "."
                    + VEHICLE_ATTRIBUTE_VIN + " LIKE ? AND " + VEHICLE_TABLE
                    + "." + VEHICLE_ATTRIBUTE_ID + " = " + TOKEN_TABLE + "."
                    + TOKEN_ATTRIBUTE_VEHICLE + " AND " + VEHICLE_TABLE + "."
                    + VEHICLE_ATTRIBUTE_ID + " = " + SERVICE_TABLE + "."
                    + SERVICE_ATTRIBUTE_VEHICLE + " AND " + SERVICE_TABLE + "."
                    + SERVICE_ATTRIBUTE_STATUS + " LIKE '"
                    + Service.Status.TOKEN.name() + "' AND " + SERVICE_TABLE + "."
                    + SERVICE_ATTRIBUTE_NAME + " LIKE ?";
            // Counts the token rows for the VIN. The final comparison names the bare column
            // vehicle, which in this join exists only in the token table.
            selectCountFromTokenByVin = database
                    .compileStatement("SELECT COUNT(*) FROM "
                            + VEHICLE_TABLE + ", " + TOKEN_TABLE + " WHERE "
                            + VEHICLE_TABLE + "."
                            + VEHICLE_ATTRIBUTE_VIN + " LIKE ? AND "
                            + VEHICLE_TABLE + "." + VEHICLE_ATTRIBUTE_ID
                            + " = vehicle;");

            insertToken = database.compileStatement("INSERT INTO "
                    + TOKEN_TABLE + " VALUES (NULL, ?, ?, ?, ?);");
            // The update is keyed by the vehicle row id, so it rewrites every token row of that
            // vehicle. writeOrReplaceToken inserts only when none exists, which keeps that to one
            // row.
            updateToken = database.compileStatement("UPDATE " + TOKEN_TABLE
                    + " SET " + TOKEN_ATTRIBUTE_ENTRY_TIME + " = ?, "
                    + TOKEN_ATTRIBUTE_EXPIRATION_TIME + " = ?, "
                    + TOKEN_ATTRIBUTE_TOKEN_STRING + " = ? WHERE "
                    + TOKEN_ATTRIBUTE_VEHICLE + " = ?;");
            deleteToken = database.compileStatement("DELETE FROM "
                    + TOKEN_TABLE + " WHERE " + TOKEN_ATTRIBUTE_VEHICLE
                    + " = ?;");
            deleteAllTokens = database.compileStatement("DELETE FROM "
                    + TOKEN_TABLE + ";");
            insertLogRecord = database.compileStatement("INSERT INTO "
                    + LOGRECORD_TABLE + " VALUES (NULL, ?, ?);");
            // Matches rows by record_id, the ring slot number, not by the _id primary key.
            updateLogRecord = database.compileStatement("UPDATE "
                    + LOGRECORD_TABLE + " SET "
                    + LOGRECORD_ATTRIBUTE_MESSAGE + " = ? WHERE "
                    + LOGRECORD_ATTRIBUTE_RECORD_ID + " = ?;");
            selectCountFromLogRecord = database
                    .compileStatement("SELECT COUNT(*) FROM "
                            + LOGRECORD_TABLE + " WHERE "
                            + LOGRECORD_ATTRIBUTE_RECORD_ID + " = ?;");
            deleteAllLogRecords = database.compileStatement("DELETE FROM "
                    + LOGRECORD_TABLE + ";");
            insertLogRecordId = database.compileStatement("INSERT INTO "
                    + LOGRECORDID_TABLE + " VALUES (NULL, ?);");
            // Has no WHERE clause, so it rewrites current_id in every row of the id table.
            // getNextLogRecordId inserts that row only when the table is empty, so there is
            // normally one.
            updateLogRecordId = database.compileStatement("UPDATE "
                    + LOGRECORDID_TABLE + " SET "
                    + LOGRECORDID_ATTRIBUTE_CURRENT_ID + " = ?;");
            deleteAllLogRecordIds = database.compileStatement("DELETE FROM "
                    + LOGRECORDID_TABLE + ";");
            // The name must match exactly (==), while the domain uses LIKE, so domain matching
            // ignores ASCII case and treats % and _ as wildcards.
            deleteCookie = database.compileStatement("DELETE FROM "
                    + COOKIE_TABLE + " WHERE " + COOKIE_ATTRIBUTE_NAME
                    + " == ? AND " + COOKIE_ATTRIBUTE_DOMAIN + " LIKE ?;");
            deleteAllCookies = database.compileStatement("DELETE FROM "
                    + COOKIE_TABLE + ";");
            insertCookie = database.compileStatement("INSERT INTO "
                    + COOKIE_TABLE + " VALUES (NULL, ?, ?, ?, ?, ?, ?);");
        }
        catch (SQLException e)
        {
            // A failure while opening the database or compiling any statement aborts construction.
            // getInstance then propagates the exception and stores no partly built instance.
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Runs all eight deletes in one transaction. Either every table is emptied or, if a
     * SQLException occurs before setTransactionSuccessful, endTransaction rolls all of them back.
     * Clearing the id table also resets the log counter, so the next log record goes to slot 0.
     */
    public synchronized void clearDatabase() throws TechnicalException
    {
        database.beginTransaction();
        try
        {
            deleteAllUsers.execute();
            deleteAllVehicles.execute();
            deleteAllVehicleImages.execute();
            deleteAllServices.execute();
            deleteAllTokens.execute();
            deleteAllLogRecords.execute();
            deleteAllLogRecordIds.execute();
            deleteAllCookies.execute();
            database.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * query returns a cursor already on its first row, or null when the table is empty, so an
     * empty table yields null. Only the first row is read, and only two of its three stored
     * columns. user_id is stored by writeUser but is not returned here.
     */
    public synchronized User readUser() throws TechnicalException
    {
        try
        {
            Cursor cursor = query(false, USER_TABLE, new String[] {
                    USER_ATTRIBUTE_LOGIN_NAME, USER_ATTRIBUTE_CUSTOMER_OWNER},
                    null, null, null);
            User user = null;
            if (cursor != null)
            {
                String loginName = cursor.getString(cursor
                        .getColumnIndexOrThrow(USER_ATTRIBUTE_LOGIN_NAME));
                assert loginName != null;
                String customerOwner = cursor.getString(cursor
                        .getColumnIndexOrThrow(USER_ATTRIBUTE_CUSTOMER_OWNER));
                assert customerOwner != null;
                cursor.close();
                user = new User(loginName, customerOwner);
            }
            return user;
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Chooses update or insert by counting rows, which keeps a single user row. Null fields of
     * userData are stored as empty strings through stringOrEmptyString.
     */
    public synchronized void writeUser(UserData userData)
            throws TechnicalException
    {
        try
        {
            if (userExists())
            {
                updateUser(userData);
            }
            else
            {
                insertUser(userData);
            }
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    private void insertUser(UserData userData)
    {
        insertUser.bindString(1, stringOrEmptyString(userData.getCustomerOwner()));
        insertUser.bindString(2, stringOrEmptyString(userData.getLoginName()));
        insertUser.bindString(3, stringOrEmptyString(userData.getUserId()));
        insertUser.execute();
        insertUser.clearBindings();
    }

    private void updateUser(UserData userData)
    {
        updateUser.bindString(1, stringOrEmptyString(userData.getCustomerOwner()));
        updateUser.bindString(2, stringOrEmptyString(userData.getLoginName()));
        updateUser.bindString(3, stringOrEmptyString(userData.getUserId()));
        updateUser.execute();
        updateUser.clearBindings();
    }

    /**
     * Counts every row in the user table. Any count above zero means writeUser updates instead of
     * inserting.
     */
    private boolean userExists()
    {
        long userEntriesCount = selectCountFromUser.simpleQueryForLong();
        return userEntriesCount > 0;
    }

    /**
     * Precondition: a vehicle with this VIN exists. If none does, simpleQueryForLong throws
     * SQLiteDoneException. The public callers' catch blocks turn that into a TechnicalException
     * with DATABASE_ERROR, and inside a transaction the change rolls back.
     */
    private long readVehicleId(String vin)
    {
        assert vin != null;
        selectVehicleIdFromVehicle.bindString(1, vin);
        long vehicleId = selectVehicleIdFromVehicle.simpleQueryForLong();
        selectVehicleIdFromVehicle.clearBindings();
        return vehicleId;
    }

    /**
     * Counts matching rows instead of reading the id, so an unknown VIN returns false rather than
     * throwing as readVehicleId would. The synchronized lock is re-entered when
     * synchronizeVehicles calls it from inside its own transaction.
     */
    public synchronized boolean vehicleExists(String vin)
            throws TechnicalException
    {
        if (vin == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        try
        {
            selectCountFromVehicleByVin.bindString(1, vin);
            long vehicleEntriesCount = selectCountFromVehicleByVin
                    .simpleQueryForLong();
            selectCountFromVehicleByVin.clearBindings();
            return vehicleEntriesCount > 0;
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Builds one Vehicle per row and loads its services by row id in a nested query while the
     * vehicle cursor is still open. The image is only a VehicleImage carrying the VIN; the bitmap
     * and type are read separately through readVehicleImage and readVehicleImageType. An empty
     * table yields an empty set.
     */
    public synchronized Set<Vehicle> readVehicles() throws TechnicalException
    {
        try
        {
            Set<Vehicle> vehicles = new HashSet<Vehicle>();
            Cursor cursor = query(false, VEHICLE_TABLE, null, null, null, null);
            if (cursor != null)
            {
                do
                {
                    long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_ID));
                    String color = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_COLOR));
                    String comUnitType = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_COM_UNIT_TYPE));
                    String deviceType = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_DEVICE_TYPE));
                    // full_sa_list is stored as one string. It is turned back into a list with
                    // StringUtils.fullSAListFromString, the counterpart of fullSAListToString used
                    // in insertVehicle.
                    String fullSAList = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_FULL_SA_LIST));
                    String model = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_MODEL));
                    String modelKey = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_MODEL_KEY));
                    String modelRange = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_MODEL_RANGE));
                    String nsc = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_NSC));
                    String plate = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_PLATE));
                    String vin = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_VIN));
                    assert vin != null;
                    // Read with getShort, so the stored INTEGER is narrowed to a short before
                    // reaching the builder.
                    short yearOfConstruction = cursor.getShort(cursor.getColumnIndexOrThrow(VEHICLE_ATTRIBUTE_YEAR_OF_CONSTRUCTION));
                    Set<Service> services = readServices(vehicleId);
                    VehicleImage vehicleImage = new VehicleImage(vin);
                    Vehicle vehicle = new Vehicle.Builder(vin).color(color).comUnitType(comUnitType).deviceType(deviceType)
                            .fullSAList(StringUtils.fullSAListFromString(fullSAList)).image(vehicleImage)
                            .model(model).modelKey(modelKey).modelRange(modelRange).nsc(nsc).plate(plate).services(services)
                            .yearOfConstruction(yearOfConstruction).build();
                    vehicles.add(vehicle);
                } while (cursor.moveToNext());
                cursor.close();
            }
            return vehicles;
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Makes the set of stored VINs match the given set. Rows whose VIN is not in the set are
     * deleted, then vehicles not yet present are inserted. Rows that already exist are not
     * updated, so changed fields of a known vehicle are not written. A null set does nothing, and
     * all steps share one transaction.
     */
    public synchronized void synchronizeVehicles(Set<Vehicle> vehicles)
            throws TechnicalException
    {
        if (vehicles != null)
        {
            Set<String> vins = vinSetFromVehicleSet(vehicles);
            database.beginTransaction();
            try
            {
                // Builds one placeholder per VIN and binds the VINs as arguments; for example, two
                // VINs give "vin NOT IN (?,?)". Because onOpen turns foreign keys on, each deleted
                // vehicle also loses its image, service and token rows through ON DELETE CASCADE.
                database.delete(VEHICLE_TABLE, VEHICLE_ATTRIBUTE_VIN + " NOT IN ("
                        + TextUtils.join(",", Collections.nCopies(vins.size(), "?")) + ")",
                        vins.toArray(new String[vins.size()]));
                for (Vehicle vehicle : vehicles)
                {
                    // TechnicalException is unchecked, since deleteServices throws it without
                    // declaring it. If vehicleExists throws, the exception skips the SQLException
                    // catch below, and the finally block ends the transaction without marking it
                    // successful, so the delete rolls back.
                    if (!vehicleExists(vehicle.getVin()))
                    {
                        // The existence check is needed because the vin column is UNIQUE.
                        // Inserting a VIN that is already stored would raise a constraint
                        // exception and abort the whole synchronization.
                        insertVehicle(vehicle);
                    }
                }
                database.setTransactionSuccessful();
            }
            catch (SQLException e)
            {
                throw new TechnicalException(DATABASE_ERROR, e);
            }
            finally
            {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns the new row id from executeInsert; synchronizeVehicles does not use it. Null text
     * fields become empty strings, so readVehicles later returns "" for them rather than null.
     */
    private long insertVehicle(Vehicle vehicle)
    {
        assert vehicle != null;
        insertVehicle.bindString(1,
                stringOrEmptyString(vehicle.getColor()));
        insertVehicle.bindString(2, stringOrEmptyString(vehicle.getComUnitType()));
        insertVehicle.bindString(3, stringOrEmptyString(vehicle.getDeviceType()));
        String fullSAList = StringUtils.fullSAListToString(vehicle.getFullSAList());
        insertVehicle.bindString(4, stringOrEmptyString(fullSAList));
        insertVehicle.bindString(5, stringOrEmptyString(vehicle.getModel()));
        insertVehicle.bindString(6, stringOrEmptyString(vehicle.getModelKey()));
        insertVehicle.bindString(7, stringOrEmptyString(vehicle.getModelRange()));
        insertVehicle.bindString(8, stringOrEmptyString(vehicle.getNsc()));
        insertVehicle.bindString(9, stringOrEmptyString(vehicle.getPlate()));
        insertVehicle.bindString(10, stringOrEmptyString(vehicle.getVin()));
        insertVehicle.bindLong(11, vehicle.getYearOfConstruction());
        long id = insertVehicle.executeInsert();
        insertVehicle.clearBindings();
        return id;
    }

    /**
     * Returns an empty set when the VIN is unknown or has no services, because rawQuery returns
     * null for an empty result and readServices(Cursor) turns null into an empty set.
     */
    public synchronized Set<Service> readServices(String vin)
            throws TechnicalException
    {
        if (vin == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        try
        {
            Cursor cursor = rawQuery(selectServicesByVin, new String[] {vin});
            return readServices(cursor);
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Used by readToken to collect the services whose stored status matches the given enum name
     * through LIKE.
     */
    private Set<Service> readServices(String vin, Service.Status status)
    {
        assert vin != null;
        assert status != null;
        Cursor cursor = rawQuery(selectServicesByVinAndStatus, new String[] {
                vin, status.name()});
        return readServices(cursor);
    }

    /**
     * The selection puts the numeric id straight into the SQL text. DISTINCT collapses services
     * that repeat with the same name and status.
     */
    private Set<Service> readServices(long vehicleId)
    {
        Cursor cursor = query(true, SERVICE_TABLE,
                new String[] {SERVICE_ATTRIBUTE_NAME, SERVICE_ATTRIBUTE_STATUS},
                SERVICE_ATTRIBUTE_VEHICLE + " = " + vehicleId, null, null);
        return readServices(cursor);
    }

    /**
     * Shared reader for the three overloads above. It expects a cursor already on its first row,
     * or null, and closes the cursor after the last row. Each row becomes a Service built from its
     * name and status strings.
     */
    private Set<Service> readServices(Cursor cursor)
    {
        Set<Service> services = new HashSet<Service>();
        if (cursor != null)
        {
            do
            {
                String serviceName = cursor.getString(cursor
                        .getColumnIndexOrThrow(SERVICE_ATTRIBUTE_NAME));
                assert serviceName != null;
                String serviceStatus = cursor.getString(cursor
                        .getColumnIndexOrThrow(SERVICE_ATTRIBUTE_STATUS));
                assert serviceStatus != null;
                Service service = new Service(serviceName, serviceStatus);
                services.add(service);
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        return services;
    }

    /**
     * Looks up the vehicle id once, then reuses the compiled insert for each service. The status
     * is stored as the enum constant's name, which the status queries match against.
     */
    private void insertServices(String vin, Set<Service> services)
    {
        assert vin != null;
        assert services != null;
        long vehicleId = readVehicleId(vin);
        for (Service service : services)
        {
            insertService.bindString(1, stringOrEmptyString(service.getName()));
            // getStatus() must not be null here, because name() is called on it directly without
            // the empty-string fallback used for the name.
            insertService.bindString(2, service.getStatus().name());
            insertService.bindLong(3, vehicleId);
            insertService.execute();
            insertService.clearBindings();
        }
    }

    /**
     * Replaces the vehicle's whole service list by deleting and then inserting inside one
     * transaction, so a failure leaves the previous list in place. An unknown VIN fails in
     * readVehicleId and rolls back. A null set leaves the services untouched, while an empty set
     * deletes them all.
     */
    public synchronized void synchronizeServices(String vin,
            Set<Service> services) throws TechnicalException
    {
        if (vin == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        if (services != null)
        {
            database.beginTransaction();
            try
            {
                deleteServices(vin);
                insertServices(vin, services);
                database.setTransactionSuccessful();
            }
            catch (SQLException e)
            {
                throw new TechnicalException(DATABASE_ERROR, e);
            }
            finally
            {
                database.endTransaction();
            }
        }
    }

    /**
     * Wraps SQLException itself even though it is private. The resulting TechnicalException is
     * unchecked, passes through synchronizeServices' SQLException catch, and that method's finally
     * block then rolls back the transaction.
     */
    private void deleteServices(String vin)
    {
        if (vin != null)
        {
            try
            {
                long vehicleId = readVehicleId(vin);
                deleteServices.bindLong(1, vehicleId);
                deleteServices.execute();
                deleteServices.clearBindings();
            }
            catch (SQLException e)
            {
                throw new TechnicalException(DATABASE_ERROR, e);
            }
        }
    }

    /**
     * Returns the token string from the first joined row for the VIN, or null when that vehicle
     * has no token row or the VIN is unknown.
     */
    public synchronized String readTokenString(String vin)
            throws TechnicalException
    {
        if (vin == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        try
        {
            String token = null;
            Cursor cursor = rawQuery(selectTokenByVin, new String[] {vin});
            if (cursor != null)
            {
                token = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(TOKEN_ATTRIBUTE_TOKEN_STRING));
                cursor.close();
            }
            return token;
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Returns a token only if the vehicle also has a service with this name whose status is TOKEN;
     * otherwise it returns null. Both parameters are required.
     */
    public synchronized String readTokenString(String vin, String serviceName)
            throws TechnicalException
    {
        if (vin == null || serviceName == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        try
        {
            String token = null;
            Cursor cursor = rawQuery(selectTokenByVinAndService, new String[] {
                    vin, serviceName});
            if (cursor != null)
            {
                token = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(TOKEN_ATTRIBUTE_TOKEN_STRING));
                cursor.close();
            }
            return token;
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Returns null when there is no token row for the VIN. The times are stored as epoch
     * milliseconds and wrapped in Date objects. The cursor is closed before the services query
     * opens a second one.
     */
    public synchronized TokenInfo readToken(String vin)
            throws TechnicalException
    {
        if (vin == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        try
        {
            TokenInfo tokenInfo = null;
            Cursor cursor = rawQuery(selectTokenByVin, new String[] {vin});
            if (cursor != null)
            {
                Date entryDate = new Date(cursor.getLong(cursor
                        .getColumnIndexOrThrow(TOKEN_ATTRIBUTE_ENTRY_TIME)));
                Date expirationDate = new Date(cursor.getLong(cursor
                        .getColumnIndexOrThrow(TOKEN_ATTRIBUTE_EXPIRATION_TIME)));
                cursor.close();
                // Services are read with a separate query, so the TokenInfo carries every service
                // of the vehicle whose status is TOKEN, not just the one that produced the token.
                Set<Service> services = readServices(vin, Service.Status.TOKEN);
                tokenInfo = new TokenInfo(entryDate, expirationDate, services);
            }
            return tokenInfo;
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Writes or replaces the token keyed by vehicle. Resolving the vehicle id first makes an
     * unknown VIN fail before the token table is touched. There is no transaction, but the
     * instance lock keeps the synchronized methods of this class from running between the
     * existence check and the write.
     */
    public synchronized void writeOrReplaceToken(String vin, String tokenString,
            long entryDate, long expirationDate) throws TechnicalException
    {
        if (vin == null || tokenString == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        try
        {
            long vehicleId = readVehicleId(vin);
            if (tokenExists(vin))
            {
                updateToken(tokenString, entryDate, expirationDate, vehicleId);
            }
            else
            {
                insertToken(tokenString, entryDate, expirationDate, vehicleId);
            }
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Bound by position in table order: entry_time, expiration_time, token_string, then the
     * vehicle id. The string is run through stringOrEmptyString even though the caller has already
     * rejected null.
     */
    private void insertToken(String tokenString, long entryDate,
            long expirationDate, long vehicleId)
    {
        assert tokenString != null;
        insertToken.bindLong(1, entryDate);
        insertToken.bindLong(2, expirationDate);
        insertToken.bindString(3, stringOrEmptyString(tokenString));
        insertToken.bindLong(4, vehicleId);
        insertToken.execute();
        insertToken.clearBindings();
    }

    /**
     * Rewrites every token row for the vehicle. With writeOrReplaceToken as the only writer, there
     * is at most one such row.
     */
    private void updateToken(String tokenString, long entryDate,
            long expirationDate, long vehicleId)
    {
        assert tokenString != null;
        updateToken.bindLong(1, entryDate);
        updateToken.bindLong(2, expirationDate);
        updateToken.bindString(3, tokenString);
        updateToken.bindLong(4, vehicleId);
        updateToken.execute();
        updateToken.clearBindings();
    }

    /**
     * An unknown VIN makes readVehicleId throw, which is reported as DATABASE_ERROR rather than
     * treated as nothing to delete.
     */
    public synchronized void deleteToken(String vin) throws TechnicalException
    {
        if (vin == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        try
        {
            long vehicleId = readVehicleId(vin);
            deleteToken.bindLong(1, vehicleId);
            deleteToken.execute();
            deleteToken.clearBindings();
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Counts token rows by VIN through the join rather than by the vehicle id the caller already
     * holds, so the VIN lookup runs a second time.
     */
    private boolean tokenExists(String vin)
    {
        assert vin != null;
        selectCountFromTokenByVin.bindString(1, vin);
        long tokenEntriesCount = selectCountFromTokenByVin
                .simpleQueryForLong();
        selectCountFromTokenByVin.clearBindings();
        return tokenEntriesCount > 0;
    }

    /**
     * Reads the blob of the first image row and decodes it through ImageUtils only when it is not
     * null. Returns null when the VIN has no image row.
     */
    public synchronized Bitmap readVehicleImage(String vin)
            throws TechnicalException
    {
        if (vin == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        try
        {
            Bitmap bitmap = null;
            Cursor cursor = rawQuery(selectVehicleImageByVin, new String[] {vin});
            if (cursor != null)
            {
                byte[] imageBinary = cursor.getBlob(cursor
                        .getColumnIndexOrThrow(VEHICLEIMAGE_ATTRIBUTE_IMAGE));
                cursor.close();
                if (imageBinary != null)
                {
                    bitmap = ImageUtils.decodeBitmapFromByteArray(imageBinary);
                }
            }
            return bitmap;
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Maps the stored type text with Enum.valueOf, which throws IllegalArgumentException for text
     * that names no constant. writeOrReplaceVehicleImage stores the type string as given, without
     * checking it against the enum.
     */
    public synchronized VehicleImage.Type readVehicleImageType(String vin)
            throws TechnicalException
    {
        if (vin == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        try
        {
            VehicleImage.Type imageType = null;
            Cursor cursor = rawQuery(selectVehicleImageByVin, new String[] {vin});
            if (cursor != null)
            {
                String type = cursor.getString(cursor
                        .getColumnIndexOrThrow(VEHICLEIMAGE_ATTRIBUTE_TYPE));
                cursor.close();
                imageType = VehicleImage.Type.valueOf(type);
            }
            return imageType;
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Decodes the Base64 text before the try block, so malformed input raises
     * IllegalArgumentException from android.util.Base64 rather than a TechnicalException. A null
     * image is stored as a zero-length blob, not as SQL NULL.
     */
    public synchronized void writeOrReplaceVehicleImage(String vin,
            String imageBase64, String type) throws TechnicalException
    {
        if (vin == null || type == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        byte[] imageBinary;
        if (imageBase64 != null)
        {
            imageBinary = Base64.decode(imageBase64, Base64.DEFAULT);
        }
        else
        {
            imageBinary = new byte[0];
        }
        try
        {
            long vehicleId = readVehicleId(vin);
            // Updating or inserting by vehicle id keeps one image row per vehicle.
            if (vehicleImageExists(vehicleId))
            {
                updateVehicleImage(vehicleId, imageBinary, type);
            }
            else
            {
                insertVehicleImage(vehicleId, imageBinary, type);
            }
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Not synchronized itself: each entry takes the lock separately through
     * writeOrReplaceVehicleImage, so the batch is not atomic. An exception stops the loop with
     * earlier entries already stored. Map keys are VINs.
     */
    public void writeOrReplaceVehicleImages(
            Map<String, VehicleImageRaw> vehicleImages) throws TechnicalException
    {
        if (vehicleImages == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        for (Map.Entry<String, VehicleImageRaw> entry : vehicleImages.entrySet())
        {
            String vin = entry.getKey();
            VehicleImageRaw vehicleImage = entry.getValue();
            String image = vehicleImage.getImage();
            String type = vehicleImage.getType();
            writeOrReplaceVehicleImage(vin, image, type);
        }
    }

    /**
     * Counts image rows for the vehicle id. Any count above zero selects the update path.
     */
    private boolean vehicleImageExists(long vehicleId)
    {
        selectCountFromVehicleImage.bindLong(1, vehicleId);
        long entriesCount = selectCountFromVehicleImage.simpleQueryForLong();
        selectCountFromVehicleImage.clearBindings();
        return entriesCount > 0;
    }

    /**
     * Binds the blob, the type and the vehicle id in table column order after the NULL _id.
     */
    private void insertVehicleImage(long vehicleId, byte[] imageBinary,
            String type)
    {
        assert type != null;
        insertVehicleImage.bindBlob(1, imageBinary);
        insertVehicleImage.bindString(2, stringOrEmptyString(type));
        insertVehicleImage.bindLong(3, vehicleId);
        insertVehicleImage.execute();
        insertVehicleImage.clearBindings();
    }

    private void updateVehicleImage(long vehicleId, byte[] imageBinary,
            String type)
    {
        assert type != null;
        updateVehicleImage.bindBlob(1, imageBinary);
        updateVehicleImage.bindString(2, stringOrEmptyString(type));
        updateVehicleImage.bindLong(3, vehicleId);
        updateVehicleImage.execute();
        updateVehicleImage.clearBindings();
    }

    /**
     * An unknown VIN throws from readVehicleId and is reported as DATABASE_ERROR. A known vehicle
     * without an image row simply deletes nothing.
     */
    public synchronized void deleteVehicleImage(String vin)
        throws TechnicalException
    {
        if (vin == null)
        {
            throw new TechnicalException(MANDATORY_PARAMETER_MISSING);
        }
        try
        {
            long vehicleId = readVehicleId(vin);
            deleteVehicleImage.bindLong(1, vehicleId);
            deleteVehicleImage.execute();
            deleteVehicleImage.clearBindings();
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Null messages are dropped without notice. Each message takes the next ring slot, and if that
     * slot already holds a row after wrapping, its message is overwritten, so at most
     * logRecordLimit records are kept. Example with a limit of 3: messages a, b, c, d land in
     * slots 0, 1, 2, 0, leaving d, b, c.
     */
    public synchronized void writeLogRecord(String message)
        throws TechnicalException
    {

        if (message != null)
        {
            try
            {
                // The slot counter advances in its own committed transaction before the message is
                // written, so a failing write still uses up the slot.
                long logRecordId = getNextLogRecordId();
                if (logRecordExists(logRecordId))
                {
                    updateLogRecord(logRecordId, message);
                }
                else
                {
                    insertLogRecord(logRecordId, message);
                }
            }
            catch (SQLException e)
            {
                throw new TechnicalException(DATABASE_ERROR, e);
            }
        }
    }

    /**
     * Checks whether the ring slot already has a row, which decides between update and insert.
     * Every slot is empty until the ring wraps for the first time.
     */
    private boolean logRecordExists(long logRecordId)
    {
        selectCountFromLogRecord.bindLong(1, logRecordId);
        long logRecordIdCount = selectCountFromLogRecord.simpleQueryForLong();
        selectCountFromLogRecord.clearBindings();
        return logRecordIdCount > 0;
    }

    private void insertLogRecord(long logRecordId, String message)
    {
        assert message != null;
        insertLogRecord.bindString(1, message);
        insertLogRecord.bindLong(2, logRecordId);
        insertLogRecord.execute();
        insertLogRecord.clearBindings();
    }

    private void updateLogRecord(long logRecordId, String message)
    {
        assert message != null;
        updateLogRecord.bindString(1, message);
        updateLogRecord.bindLong(2, logRecordId);
        updateLogRecord.execute();
        updateLogRecord.clearBindings();
    }

    /**
     * Returns messages ordered by slot number, not by write time. After the ring wraps, the newest
     * records in low slots come first; in the limit-3 example this gives d, b, c. An empty table
     * yields an empty list.
     */
    public synchronized List<String> readLogRecords() throws TechnicalException
    {
        List<String> logRecordList = new ArrayList<String>();
        try
        {
            Cursor cursor = query(false, LOGRECORD_TABLE, new String[] {
                LOGRECORD_ATTRIBUTE_MESSAGE}, null, null, LOGRECORD_ATTRIBUTE_RECORD_ID
                + " ASC");
            if (cursor != null)
            {
                do
                {
                    String logRecord = cursor.getString(cursor
                            .getColumnIndexOrThrow(LOGRECORD_ATTRIBUTE_MESSAGE));
                    logRecordList.add(logRecord);
                }
                while (cursor.moveToNext());
                cursor.close();
            }
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
        return logRecordList;
    }

    // Log records are kept as a ring buffer of logRecordLimit entries; the id wraps to 0.
    private long getNextLogRecordId()
    {
        // Example with the default limit: a stored 9999 gives 10000, which equals the limit and
        // becomes 0. On the very first call readLogRecordId returns -1, so 0 is inserted and
        // returned. The read and the update share one transaction.
        long nextLogRecordId = 0;
        database.beginTransaction();
        try
        {
            long currentLogRecordId = readLogRecordId();
            if (currentLogRecordId >= 0)
            {
                nextLogRecordId = currentLogRecordId + 1;
                if (nextLogRecordId == logRecordLimit)
                {
                    nextLogRecordId = 0;
                }
                updateLogRecordId(nextLogRecordId);
            }
            else
            {
                insertLogRecordId(nextLogRecordId);
            }
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
        return nextLogRecordId;
    }

    /**
     * -1 signals an empty id table. getNextLogRecordId relies on it to insert the first row
     * instead of updating.
     */
    private long readLogRecordId()
    {
        long logRecordId = -1;
        Cursor cursor = query(false, LOGRECORDID_TABLE, new String[] {
            LOGRECORDID_ATTRIBUTE_CURRENT_ID}, null, null, null);
        if (cursor != null)
        {
            logRecordId = cursor.getLong(cursor
                    .getColumnIndexOrThrow(LOGRECORDID_ATTRIBUTE_CURRENT_ID));
            cursor.close();
        }
        return logRecordId;
    }

    private void insertLogRecordId(long logRecordId)
    {
        insertLogRecordId.bindLong(1, logRecordId);
        insertLogRecordId.execute();
        insertLogRecordId.clearBindings();
    }

    private void updateLogRecordId(long logRecordId)
    {
        updateLogRecordId.bindLong(1, logRecordId);
        updateLogRecordId.execute();
        updateLogRecordId.clearBindings();
    }

    /**
     * Clears the messages but keeps the slot counter, so the next record continues after the last
     * slot used rather than starting at 0. clearDatabase resets both.
     */
    public synchronized void deleteLogRecords() throws TechnicalException
    {
        try
        {
            deleteAllLogRecords.execute();
        }
        catch (SQLException e)
        {
            throw new TechnicalException(DATABASE_ERROR, e);
        }
    }

    /**
     * Rebuilds a BasicClientCookie from each row, with the expiry stored as epoch milliseconds.
     * Unlike most methods here, it lets a SQLException through unwrapped. An empty table yields an
     * empty list.
     */
    public synchronized List<Cookie> readCookies()
    {
        Cursor cursor = query(false, COOKIE_TABLE, new String[] {
                COOKIE_ATTRIBUTE_DOMAIN, COOKIE_ATTRIBUTE_EXPIRY_DATE,
                COOKIE_ATTRIBUTE_NAME, COOKIE_ATTRIBUTE_PATH,
                COOKIE_ATTRIBUTE_VALUE, COOKIE_ATTRIBUTE_VERSION}, null, null, null);
        List<Cookie> cookies = new ArrayList<Cookie>();
        if (cursor != null)
        {
            do
            {
                String domain = cursor.getString(cursor.getColumnIndexOrThrow(COOKIE_ATTRIBUTE_DOMAIN));
                Date expiryDate = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(COOKIE_ATTRIBUTE_EXPIRY_DATE)));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(COOKIE_ATTRIBUTE_NAME));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(COOKIE_ATTRIBUTE_PATH));
                String value = cursor.getString(cursor.getColumnIndexOrThrow(COOKIE_ATTRIBUTE_VALUE));
                int version = cursor.getInt(cursor.getColumnIndexOrThrow(COOKIE_ATTRIBUTE_VERSION));
                BasicClientCookie cookie = new BasicClientCookie(name, value);
                cookie.setDomain(domain);
                cookie.setExpiryDate(expiryDate);
                cookie.setPath(path);
                cookie.setVersion(version);
                cookies.add(cookie);
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        return cookies;
    }

    /**
     * Always inserts and never replaces, so writing a cookie with the same name and domain twice
     * leaves two rows. Without an expiry date, index 2 stays unbound and is stored as NULL, since
     * the previous use ended with clearBindings. The domain is bound without the empty-string
     * fallback used for the other text fields.
     */
    public synchronized void writeCookie(Cookie cookie)
    {
        if (cookie != null)
        {
            insertCookie.bindString(1, cookie.getDomain());
            Date expiryDate = cookie.getExpiryDate();
            if (expiryDate != null)
            {
                insertCookie.bindLong(2, expiryDate.getTime());
            }
            insertCookie.bindString(3, stringOrEmptyString(cookie.getName()));
            insertCookie.bindString(4, stringOrEmptyString(cookie.getPath()));
            insertCookie.bindString(5, stringOrEmptyString(cookie.getValue()));
            insertCookie.bindLong(6, cookie.getVersion());
            insertCookie.execute();
            insertCookie.clearBindings();
        }
    }

    /**
     * Removes rows whose name matches exactly and whose domain matches through LIKE. The path is
     * not compared, so same-named cookies on different paths of one domain are all removed.
     */
    public synchronized void deleteCookie(Cookie cookie)
    {
        if (cookie != null)
        {
            deleteCookie.bindString(1, stringOrEmptyString(cookie.getName()));
            deleteCookie.bindString(2, stringOrEmptyString(cookie.getDomain()));
            deleteCookie.execute();
            deleteCookie.clearBindings();
        }
    }

    /**
     * Empties the cookie table without a transaction, and unlike most methods here it does not
     * wrap a SQLException.
     */
    public synchronized void deleteCookies()
    {
        deleteAllCookies.execute();
    }

    /**
     * Deletes rows whose expiry is at or before the given instant; for example, a date of 1000 ms
     * removes rows storing 1000 or less. Rows with a NULL expiry stay, because comparing NULL is
     * never true. Returns the number of rows removed, or 0 for a null date.
     */
    public synchronized int deleteExpiredCookies(Date date)
    {
        if (date == null)
        {
            return 0;
        }
        else
        {
            return database.delete(COOKIE_TABLE, COOKIE_ATTRIBUTE_EXPIRY_DATE
                    + " <= " + date.getTime(), null);
        }
    }

    /**
     * Duplicate VINs collapse in the set, so each VIN gets one placeholder in synchronizeVehicles'
     * NOT IN list. A null argument yields an empty set.
     */
    private Set<String> vinSetFromVehicleSet(Set<Vehicle> vehicles)
    {
        Set<String> vinSet = new HashSet<String>();
        if (vehicles != null)
        {
            for (Vehicle vehicle : vehicles)
            {
                vinSet.add(vehicle.getVin());
            }
        }
        return vinSet;
    }

    private String scalarListFromSet(Set<String> stringSet)
    {
        StringBuilder stringBuilder = new StringBuilder();
        if (stringSet != null)
        {
            Iterator<String> iter = stringSet.iterator();
            while (iter.hasNext())
            {
                stringBuilder.append("'");
                stringBuilder.append(iter.next());
                stringBuilder.append("'");
                if (iter.hasNext())
                {
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns a cursor already moved to its first row, or null, with the cursor closed, when there
     * are no rows. Callers rely on this: they read the current row before moveToNext in a do/while
     * loop, treat null as empty, and must close any non-null cursor.
     */
    private Cursor query(boolean distinct, String table, String[] columns,
                         String selection, String[] selectionArgs, String orderBy)
    {
        Cursor cursor = database.query(distinct, table, columns, selection,
                selectionArgs, null, null, orderBy, null);
        if (cursor == null)
        {
            cursor = null;
        }
        else if (!cursor.moveToFirst())
        {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Same contract as query, for the hand-written join SQL with ? arguments.
     */
    private Cursor rawQuery(String sql, String[] selectionArgs)
    {
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        if (cursor == null)
        {
            cursor = null;
        }
        else if (!cursor.moveToFirst())
        {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * bindString rejects null, so nullable fields pass through here before binding. As a result,
     * readers get "" back where null was written.
     */
    private String stringOrEmptyString(String string)
    {
        if (string == null)
        {
            return "";
        }
        else
        {
            return string;
        }
    }

    /**
     * Creates the schema and configures each connection. SQLiteOpenHelper invokes its callbacks
     * from getWritableDatabase in the DatabaseManager constructor.
     */
    private static class DatabaseOpenHelper extends SQLiteOpenHelper
    {
        private DatabaseOpenHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database)
        {
            if (database != null)
            {
                // onCreate runs only when the database file does not exist yet. IF NOT EXISTS
                // makes each statement skip a table that is already present.
                database.execSQL("CREATE TABLE IF NOT EXISTS "
                        + USER_TABLE
                        + " ("
                        + USER_ATTRIBUTE_ID
                        + " INTEGER PRIMARY KEY,"
                        + USER_ATTRIBUTE_CUSTOMER_OWNER
                        + " TEXT, "
                        + USER_ATTRIBUTE_LOGIN_NAME
                        + " TEXT, "
                        + USER_ATTRIBUTE_USER_ID
                        + " TEXT);"
                );
                // vin is UNIQUE, which is why synchronizeVehicles checks for an existing row
                // before each insert.
                database.execSQL("CREATE TABLE IF NOT EXISTS "
                        + VEHICLE_TABLE
                        + " ("
                        + VEHICLE_ATTRIBUTE_ID
                        + " INTEGER PRIMARY KEY, "
                        + VEHICLE_ATTRIBUTE_COLOR
                        + " TEXT, "
                        + VEHICLE_ATTRIBUTE_COM_UNIT_TYPE
                        + " TEXT, "
                        + VEHICLE_ATTRIBUTE_DEVICE_TYPE
                        + " TEXT, "
                        + VEHICLE_ATTRIBUTE_FULL_SA_LIST
                        + " TEXT, "
                        + VEHICLE_ATTRIBUTE_MODEL
                        + " TEXT, "
                        + VEHICLE_ATTRIBUTE_MODEL_KEY
                        + " TEXT, "
                        + VEHICLE_ATTRIBUTE_MODEL_RANGE
                        + " TEXT, "
                        + VEHICLE_ATTRIBUTE_NSC
                        + " TEXT, "
                        + VEHICLE_ATTRIBUTE_PLATE
                        + " TEXT, "
                        + VEHICLE_ATTRIBUTE_VIN + " TEXT UNIQUE, "
                        + VEHICLE_ATTRIBUTE_YEAR_OF_CONSTRUCTION
                        + " INTEGER);"
                 );
                // Image, service and token rows reference the vehicle _id with ON DELETE CASCADE
                // and are declared NOT NULL. The cascades act only while foreign_keys is on, which
                // onOpen sets for each writable connection.
                database.execSQL("CREATE TABLE IF NOT EXISTS "
                        + VEHICLEIMAGE_TABLE
                        + " ("
                        + VEHICLEIMAGE_ATTRIBUTE_ID
                        + " INTEGER PRIMARY KEY, "
                        + VEHICLEIMAGE_ATTRIBUTE_IMAGE + " BLOB, "
                        + VEHICLEIMAGE_ATTRIBUTE_TYPE + " TEXT, "
                        + VEHICLEIMAGE_ATTRIBUTE_VEHICLE
                        + " INTEGER NOT NULL, FOREIGN KEY ("
                        + VEHICLEIMAGE_ATTRIBUTE_VEHICLE
                        + ") REFERENCES "
                        + VEHICLE_TABLE + " ("
                        + VEHICLE_ATTRIBUTE_ID + ") ON DELETE CASCADE ON UPDATE CASCADE);"
                );
                database.execSQL("CREATE TABLE IF NOT EXISTS "
                        + SERVICE_TABLE
                        + " ("
                        + SERVICE_ATTRIBUTE_ID
                        + " INTEGER PRIMARY KEY, "
                        + SERVICE_ATTRIBUTE_NAME
                        + " TEXT, "
                        + SERVICE_ATTRIBUTE_STATUS
                        + " TEXT, "
                        + SERVICE_ATTRIBUTE_VEHICLE
                        + " INTEGER NOT NULL, FOREIGN KEY ("
                        + SERVICE_ATTRIBUTE_VEHICLE
                        + ") REFERENCES "
                        + VEHICLE_TABLE + " (" + VEHICLE_ATTRIBUTE_ID
                        + ") ON DELETE CASCADE ON UPDATE CASCADE);"
                );
                database.execSQL("CREATE TABLE IF NOT EXISTS "
                        + TOKEN_TABLE
                        + " ("
                        + TOKEN_ATTRIBUTE_ID
                        + " INTEGER PRIMARY KEY, "
                        + TOKEN_ATTRIBUTE_ENTRY_TIME
                        + " INTEGER, "
                        + TOKEN_ATTRIBUTE_EXPIRATION_TIME
                        + " INTEGER, "
                        + TOKEN_ATTRIBUTE_TOKEN_STRING
                        + " INTEGER, "
                        + TOKEN_ATTRIBUTE_VEHICLE
                        + " INTEGER NOT NULL, FOREIGN KEY ("
                        + TOKEN_ATTRIBUTE_VEHICLE
                        + ") REFERENCES "
                        + VEHICLE_TABLE + " (" + VEHICLE_ATTRIBUTE_ID
                        + ") ON DELETE CASCADE ON UPDATE CASCADE);"
               );
                // record_id holds the ring slot, 0 to limit minus 1. It is separate from the _id
                // primary key, which keeps growing with each insert.
                database.execSQL("CREATE TABLE IF NOT EXISTS "
                        + LOGRECORD_TABLE
                        + " ("
                        + LOGRECORD_ATTRIBUTE_ID
                        + " INTEGER PRIMARY KEY, "
                        + LOGRECORD_ATTRIBUTE_MESSAGE
                        + " TEXT, "
                        + LOGRECORD_ATTRIBUTE_RECORD_ID
                        + " INTEGER);"
                );
                // Holds one row with the last slot used. getNextLogRecordId inserts it on first
                // use and updates it afterwards.
                database.execSQL("CREATE TABLE IF NOT EXISTS "
                        + LOGRECORDID_TABLE + " ("
                        + LOGRECORDID_ATTRIBUTE_ID + " INTEGER PRIMARY KEY, "
                        + LOGRECORDID_ATTRIBUTE_CURRENT_ID + " INTEGER);"
                );
                // expiry_date holds epoch milliseconds and is left NULL when a cookie has no
                // expiry. deleteExpiredCookies compares against this value.
                database.execSQL("CREATE TABLE IF NOT EXISTS "
                        + COOKIE_TABLE
                        + " ("
                        + COOKIE_ATTRIBUTE_ID
                        + " INTEGER PRIMARY KEY, "
                        + COOKIE_ATTRIBUTE_DOMAIN
                        + " TEXT, "
                        + COOKIE_ATTRIBUTE_EXPIRY_DATE
                        + " INTEGER, "
                        + COOKIE_ATTRIBUTE_NAME
                        + " TEXT, "
                        + COOKIE_ATTRIBUTE_PATH
                        + " TEXT, "
                        + COOKIE_ATTRIBUTE_VALUE
                        + " TEXT, "
                        + COOKIE_ATTRIBUTE_VERSION
                        + " INTEGER);"
                );
            }
        }

        @Override
        public void onOpen(SQLiteDatabase sqLiteDatabase)
        {
            super.onOpen(sqLiteDatabase);
            if (!sqLiteDatabase.isReadOnly())
            {
                sqLiteDatabase.execSQL("PRAGMA foreign_keys = ON;");
            }
        }

        /**
         * Empty: at version 1 there is nothing to migrate, and a higher DATABASE_VERSION would
         * leave existing tables unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
        {
        }
    }
}

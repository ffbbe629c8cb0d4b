/*
 * Wraps ORMLite DAOs from the application's DatabaseHelper to create, read, update and delete user
 * settings, two kinds of user vehicle (EUserVehicleBE and CUserVehicleBE, each in its own table),
 * vehicle timers and execution-history records. Each call fetches the helper again through the
 * stored Context, so that Context must be the application object. Many methods wrap SQLException
 * in a TechnicalException with an error code, while the execution-info writers, history deletion,
 * vehicle deletion and findAllExecutionInfo only log or print the failure. Storing a first timer
 * for a vehicle deletes the vehicle row and inserts it again so that it references the stored
 * timer.
 */
package com.valtarel.remote.data.internal;

import android.content.Context;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.BasicExecutionInfoBE;
import com.valtarel.remote.data.entities.CClimaVehicleTimerBE;
import com.valtarel.remote.data.entities.CUserVehicleBE;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.RemoteServiceExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.SearchExecutionInfoBE;
import com.valtarel.remote.data.entities.UserSettingsBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.entities.VehicleTimerBE;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.ErrorCodeException;
import com.valtarel.remote.exception.TechnicalException;
import com.valtarel.remote.serveraccess.common.ExecutionStatusEnum;
import com.valtarel.remote.serveraccess.common.FetchAndPollStatusCodeEnum;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Wrapper class for database accesses
 * 
 */
public class DatabaseFacade {

	private final String TAG = Utils.getTag(this);
	
	/**
	 * getDatabaseHelper casts this to the application class, so passing any other Context fails
	 * with a ClassCastException on the first database access.
	 */
	private final Context context;

	public DatabaseFacade(Context context) {
		this.context = context;
	}

	/**
	 * Only for a new object: a settings object that already has an ID trips the Precondition
	 * check. The same instance that was passed in is returned after the insert.
	 */
	public UserSettingsBE createUserSettings(UserSettingsBE userSettings) {
		Precondition.notNull(userSettings, "userSettings");
		Precondition.check(userSettings.getId() == null,
				"userSettings must not have an ID");

		try {
			Dao<UserSettingsBE, Integer> dao = getDatabaseHelper()
					.getUserSettingsDao();
			Log.i(TAG, "Creating new UserSettingsBE");
			dao.create(userSettings);
			return userSettings;
		} catch (SQLException e) {
			throw new TechnicalException(
					ErrorCodeEnum.TEC_DATABASE_OBJECT_CREATION_FAILED);
		}
	}

	/**
	 * At most one settings row may exist. With none, null is returned, and two or more trip the
	 * Precondition check.
	 */
	public UserSettingsBE findUserSettings() {
		UserSettingsBE retval = null;
		try {
			Dao<UserSettingsBE, Integer> dao = getDatabaseHelper()
					.getUserSettingsDao();
			List<UserSettingsBE> settings = dao.queryForAll();
			Precondition.check(settings.size() == 1
					|| settings.size() == 0,
					"Two or more UserSettingsBE objects available!");

			if (settings.size() > 0) {
				retval = settings.get(0);
			}
		} catch (SQLException e) {
			throw new TechnicalException(e,
					ErrorCodeEnum.TEC_DATABASE_QUERY_FAILED);
		}
		return retval;
	}

	/**
	 * Inserts each vehicle whose vin is not yet in either vehicle table. Existing vehicles are
	 * left unchanged and not updated, null elements are skipped, and an empty set does nothing.
	 * The first SQLException stops the loop, so vehicles earlier in iteration order stay stored.
	 */
	public void saveUserVehicles(Set<UserVehicleBE> userVehicles) {
		Precondition.notNull(userVehicles, "userVehicles");

		try {
			for (UserVehicleBE vehicle : userVehicles) {
				createUserVehicleIfNotExisting(vehicle);
			}
		} catch (SQLException e) {
			throw new TechnicalException(e,
					ErrorCodeEnum.TEC_DATABASE_OBJECT_CREATION_FAILED);
		}
	}

	/**
	 * Dispatches on the runtime class to the matching DAO. A vehicle that is neither
	 * EUserVehicleBE nor CUserVehicleBE is not stored and raises no error.
	 */
	private void createUserVehicleIfNotExisting(UserVehicleBE userVehicle)
			throws SQLException {
		if (userVehicle == null) {
			return;
		}
		// findVehicle with a null vin returns any stored vehicle, so a vehicle without a vin is
		// inserted only when both tables are empty.
		UserVehicleBE vehicle = findVehicle(userVehicle.getVin());
		if (vehicle != null) {
			return;
		}
		if (userVehicle instanceof EUserVehicleBE) {
			Log.i(TAG, "Creating new EUserVehicle " + userVehicle.getVin());
			Dao<EUserVehicleBE, Integer> dao = getDatabaseHelper()
					.getEUserVehicleDao();
			dao.create((EUserVehicleBE) userVehicle);
		}
		if (userVehicle instanceof CUserVehicleBE) {
			Log.i(TAG, "Creating new CUserVehicle " + userVehicle.getVin());
			Dao<CUserVehicleBE, Integer> dao = getDatabaseHelper()
					.getCUserVehicleDao();
			dao.create((CUserVehicleBE) userVehicle);
		}
	}

	/**
	 * Updates the row with the vehicle's ID. isElectric() must agree with the runtime class,
	 * because it alone decides which cast and DAO are used. An update count other than 1, for
	 * example 0 when no row has that ID, is only logged.
	 */
	public void saveUserVehicle(UserVehicleBE vehicle) {
		Precondition.notNull(vehicle, "vehicle");
		Precondition.notNull(vehicle.getId(), "vehicle.id");

		try {
			if (vehicle.isElectric()) {
				if (getDatabaseHelper().getEUserVehicleDao().update(
						(EUserVehicleBE) vehicle) != 1)
					Log.e(TAG,
							"Failed in updating the database entry for user vehicle "
									+ vehicle);
			} else {
				if (getDatabaseHelper().getCUserVehicleDao().update(
						(CUserVehicleBE) vehicle) != 1)
					Log.e(TAG,
							"Failed in updating the database entry for user vehicle "
									+ vehicle);
			}
		} catch (SQLException e) {
			throw new TechnicalException(e,
					ErrorCodeEnum.TEC_DATABASE_OBJECT_UPDATE_FAILED);
		}
	}

	/**
	 * Updates the existing row matched by ID. The ID must already be set, for example by
	 * createUserSettings.
	 */
	public void saveUserSettings(UserSettingsBE userSettings) {
		Precondition.notNull(userSettings, "userSettings");
		Precondition.notNull(userSettings.getId(), "userSettings.id");

		try {
			Dao<UserSettingsBE, Integer> dao = getDatabaseHelper()
					.getUserSettingsDao();
			dao.update(userSettings);
		} catch (SQLException e) {
			throw new TechnicalException(e,
					ErrorCodeEnum.TEC_DATABASE_OBJECT_CREATION_FAILED);
		}
	}
	
	/**
	 * Searches the C table first and falls back to the E table. With a null vin this yields the
	 * first stored C vehicle, or the first E vehicle if the C table is empty.
	 */
	public UserVehicleBE findVehicle(String vin) {
		UserVehicleBE retval = findCUserVehicle(vin);
		if(retval == null) {
			retval = findEUserVehicle(vin);
		}
		return retval;
	}
	
	public EUserVehicleBE findEUserVehicle(String vin) {
		Log.d(TAG, "Querying for EUserVehicle " + vin);
		EUserVehicleBE retval = null;
		// A null vin means any vehicle will do: the first row of queryForAll is returned, in
		// whatever order the database yields, or null when the table is empty.
		if (vin == null) {
			Log.w(TAG, "vin is null - returning random vehicle");
			List<? extends EUserVehicleBE> vehicles = findAllEUserVehicles();
			if (vehicles.size() > 0) {
				retval = vehicles.get(0);
			}
		} else {
			try {
				Dao<EUserVehicleBE, Integer> dao = getDatabaseHelper()
						.getEUserVehicleDao();
				 // Builds WHERE vin = ?. queryForFirst returns null when nothing matches and only
				 // the first row if several share the vin.
				 QueryBuilder<EUserVehicleBE, Integer> queryBuilder = dao.queryBuilder();
				 Where<EUserVehicleBE, Integer> where = queryBuilder.where();
				 where.eq("vin", vin);
				 PreparedQuery<EUserVehicleBE> query = where.prepare();				 
				 retval = dao.queryForFirst(query);
				 
			} catch (SQLException e) {
				throw new TechnicalException(e,
						ErrorCodeEnum.TEC_DATABASE_QUERY_FAILED);
			}
		}
		Log.d(TAG, "EUserVehicle retrieved: " + retval);
		return retval;
	}

	/**
	 * Mirror of findEUserVehicle for the C table, including the null-vin fallback to the first
	 * stored row.
	 */
	public CUserVehicleBE findCUserVehicle(String vin) {
		Log.d(TAG, "Querying for CUserVehicle " + vin);
		CUserVehicleBE retval = null;
		if (vin == null) {
			Log.w(TAG, "vin is null - returning random vehicle");
			List<? extends CUserVehicleBE> vehicles = findAllCUserVehicles();
			if (vehicles.size() > 0) {
				retval = vehicles.get(0);
			}
		} else {
			try {
				Dao<CUserVehicleBE, Integer> dao = getDatabaseHelper()
						.getCUserVehicleDao();
				 QueryBuilder<CUserVehicleBE, Integer> queryBuilder = dao.queryBuilder();
				 Where<CUserVehicleBE, Integer> where = queryBuilder.where();
				 where.eq("vin", vin);
				 PreparedQuery<CUserVehicleBE> query = where.prepare();				 
				 retval = dao.queryForFirst(query);
			} catch (SQLException e) {
				throw new TechnicalException(e,
						ErrorCodeEnum.TEC_DATABASE_QUERY_FAILED);
			}
		}
		Log.d(TAG, "CUserVehicle retrieved: " + retval);
		return retval;
	}
	
	/**
	 * E vehicles come before C vehicles in the list, the reverse of the lookup order in
	 * findVehicle.
	 */
	public List<? extends UserVehicleBE> findAllVehicles() {
		List<UserVehicleBE> retval = new ArrayList<UserVehicleBE>();
		retval.addAll(findAllEUserVehicles());
		retval.addAll(findAllCUserVehicles());
		return retval;
	}
	
	public List<? extends EUserVehicleBE> findAllEUserVehicles() {
		Log.d(TAG, "Querying for EUserVehicles");
		try {
			Dao<EUserVehicleBE, Integer> dao = getDatabaseHelper()
					.getEUserVehicleDao();
			List<? extends EUserVehicleBE> retval = dao.queryForAll();
			Log.d(TAG, retval.size() + " EUserVehicles retrieved");
			return retval;
		} catch (SQLException e) {
			throw new TechnicalException(e,
					ErrorCodeEnum.TEC_DATABASE_QUERY_FAILED);
		}
	}

	public List<? extends CUserVehicleBE> findAllCUserVehicles() {
		Log.d(TAG, "Querying for CUserVehicles");
		try {
			Dao<CUserVehicleBE, Integer> dao = getDatabaseHelper()
					.getCUserVehicleDao();
			List<? extends CUserVehicleBE> retval = dao.queryForAll();
			Log.d(TAG, retval.size() + " CUserVehicles retrieved");
			return retval;
		} catch (SQLException e) {
			throw new TechnicalException(e,
					ErrorCodeEnum.TEC_DATABASE_QUERY_FAILED);
		}
	}
	
	/**
	 * Returns the most recently finished execution of the given type for the vin whose
	 * detailedStatus is POLLING_OK or POLLING_ERROR, or null if there is none. A null type returns
	 * null without querying.
	 */
	public RemoteServiceExecutionInfoBE findLastRemoteServiceExecutionInfoOfType(
			RemoteServiceTypeEnum rsType, String vin) {
		RemoteServiceExecutionInfoBE retval = null;
		if (rsType == null) {
			Log.w(TAG, "RSType is null - returning null");
		} else {
			Log.d(TAG,
					"Querying for RemoteServiceExecutionInfoBE for the Type "
							+ rsType.toString());
			try {
				Dao<RemoteServiceExecutionInfoBE, Integer> dao = getDatabaseHelper()
						.getRemoteServiceExecutionInfoDao();
				QueryBuilder<RemoteServiceExecutionInfoBE, Integer> queryBuilder = dao
						.queryBuilder();
				// Sorting by finishTimestamp descending makes queryForFirst yield the newest match
				// rather than an arbitrary one.
				queryBuilder.orderBy("finishTimestamp", false);
				
				// where.and(a, b, c) joins all three clauses, and the nested where.or accepts
				// either polling status. The result is vin AND type AND (POLLING_OK OR
				// POLLING_ERROR).
				Where<RemoteServiceExecutionInfoBE, Integer> where =queryBuilder.where();
				where.and(where.eq("vin", vin),
						where.eq("type", rsType),
						where.or(where.eq("detailedStatus", FetchAndPollStatusCodeEnum.POLLING_OK),
							where.eq("detailedStatus", FetchAndPollStatusCodeEnum.POLLING_ERROR)));
				PreparedQuery<RemoteServiceExecutionInfoBE> query = where.prepare();
				retval = dao.queryForFirst(query);
			} catch (SQLException e) {
				throw new TechnicalException(e,
						ErrorCodeEnum.TEC_DATABASE_QUERY_FAILED);
			}
			Log.d(TAG, "RemoteServiceExecutionInfoBE retrieved: " + retval);
		}
		return retval;
	}

	public void createOrUpdateSearchServiceExecutionInfo(
			SearchExecutionInfoBE executionInfo,boolean create) {
		// The start timestamp is overwritten with the current time on both insert and update.
		executionInfo.setStartTimestamp(new Date());
		try {
			Dao<SearchExecutionInfoBE, Integer> dao = getDatabaseHelper()
					.getSearchExecutionInfoDao();
			// The create flag chooses between insert and update. A row count other than 1 and any
			// SQLException are only logged, so the caller is never told that the write failed.
			if(create){
				if (dao.create(executionInfo) != 1)
					Log.e(TAG,
							"Failed in creating database entry for search execution info "
									+ executionInfo);
			}else{
				if (dao.update(executionInfo) != 1)
					Log.e(TAG,
							"Failed in updating the database entry for search execution info "
									+ executionInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG,
					"Failed in creating database entry for search execution info");
		}
	}

	/**
	 * Same insert-or-update contract as the search variant, except that no timestamp is set here.
	 */
	public void createOrUpdateRemoteServiceExecutionInfo(
			RemoteServiceExecutionInfoBE executionInfo,boolean create) {
		try {
			Dao<RemoteServiceExecutionInfoBE, Integer> dao = getDatabaseHelper()
					.getRemoteServiceExecutionInfoDao();
			
			if(create){
				if (dao.create(executionInfo) != 1)
					Log.e(TAG,
							"Failed in creating database entry for service execution info "
									+ executionInfo);
			}else{
				if (dao.update(executionInfo) != 1)
					Log.e(TAG,
							"Failed in updating the database entry for service execution info "
									+ executionInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG,
					"Failed in creating database entry for service execution info");
		}
	}

	/**
	 * Clears the history: deletes every remote-service record whose executionStatus is not
	 * EXECUTING, then all search records. Both steps share one try block, so a failure in the
	 * first skips the second and is only printed.
	 */
	public void deleteEventHistory() {
		try {
			Dao<RemoteServiceExecutionInfoBE, Integer> remoteDao = getDatabaseHelper()
					.getRemoteServiceExecutionInfoDao();
			DeleteBuilder<RemoteServiceExecutionInfoBE, Integer> deleteRSBuilder = remoteDao
					.deleteBuilder();
			QueryBuilder<RemoteServiceExecutionInfoBE, Integer> queryRSBuilder = remoteDao
					.queryBuilder();
			Where<RemoteServiceExecutionInfoBE, Integer> whereRemote = queryRSBuilder
					.where();
			// Keep remote service entries that are still executing
			whereRemote.ne("executionStatus", ExecutionStatusEnum.EXECUTING);
			// The Where built from the query builder becomes the delete's filter. Without it, the
			// delete builder would remove every row, including executing ones.
			deleteRSBuilder.setWhere(whereRemote);
			remoteDao.delete(deleteRSBuilder.prepare());

			Dao<SearchExecutionInfoBE, Integer> searchDao = getDatabaseHelper()
					.getSearchExecutionInfoDao();

			// Loads every search record and deletes them as a collection.
			searchDao.delete(searchDao.queryForAll());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null vehicle does nothing. If the vehicle already has a preconditioning timer with a date,
	 * the given timer row is updated in place. Otherwise the vehicle row is deleted, the timer is
	 * inserted and attached, and the vehicle is inserted again.
	 */
	public void savePrecondTimer(EUserVehicleBE vehicle,
			VehicleTimerBE timer) {

		try {
			if (vehicle != null) {
				if (vehicle.getPrecondTimer() != null
						&& vehicle.getPrecondTimer().getDate() != null) {
					getDatabaseHelper().getVehicleTimerDao().update(timer);
				} else {
					// Re-create the vehicle so it references the newly stored timer
					deleteVehicle(vehicle);
					getDatabaseHelper().getVehicleTimerDao().create(timer);
					vehicle.setPrecondTimer(timer);
					createUserVehicleIfNotExisting(vehicle);
				}
			}

		} catch (SQLException e) {
			throw new TechnicalException(e,
					ErrorCodeEnum.TEC_DATABASE_OBJECT_CREATION_FAILED);
		}
	}
	
	/**
	 * createOrUpdate inserts the timer or updates the existing row with its ID. A null timer is
	 * ignored.
	 */
	public void savePrecondTimer(CClimaVehicleTimerBE timer) {

		try {
			if (timer != null) {
				getDatabaseHelper().getCClimaVehicleTimerDao().createOrUpdate(timer);
			}
		} catch (SQLException e) {
			throw new TechnicalException(e,
					ErrorCodeEnum.TEC_DATABASE_OBJECT_CREATION_FAILED);
		}
	}
	
	/**
	 * Deletes the timer row and ignores null.
	 */
	public void removePrecondTimer(CClimaVehicleTimerBE timer){
		try {
			if (timer != null) {
				getDatabaseHelper().getCClimaVehicleTimerDao().delete(timer);
			}
		} catch (SQLException e) {
			throw new TechnicalException(e,
					ErrorCodeEnum.TEC_DATABASE_OBJECT_CREATION_FAILED);
		}
	}

	/**
	 * Same delete-and-recreate scheme as savePrecondTimer, but for timer2, and for either vehicle
	 * type. The vehicle must be non-null, because no check guards the first dereference.
	 */
	public void saveChargeTimer(UserVehicleBE vehicle,
			VehicleTimerBE timer) {

		try {

			if (vehicle.getTimer2() != null
					&& vehicle.getTimer2().getDate() != null) {
				getDatabaseHelper().getVehicleTimerDao().update(timer);
			} else {
				// Re-create the vehicle so it references the newly stored timer
				deleteVehicle(vehicle);
				getDatabaseHelper().getVehicleTimerDao().create(timer);
				vehicle.setTimer2(timer);
				createUserVehicleIfNotExisting(vehicle);
			}

		} catch (SQLException e) {
			throw new TechnicalException(e,
					ErrorCodeEnum.TEC_DATABASE_OBJECT_CREATION_FAILED);
		}

	}

	/**
	 * Any vehicle that is not an EUserVehicleBE is cast to CUserVehicleBE. SQL failures are only
	 * printed, so callers continue as if the row were gone.
	 */
	private void deleteVehicle(UserVehicleBE vehicle) {
		try {
			if (vehicle instanceof EUserVehicleBE) {
				getDatabaseHelper().getEUserVehicleDao().delete(
						(EUserVehicleBE) vehicle);
			} else {
				getDatabaseHelper().getCUserVehicleDao().delete(
						(CUserVehicleBE) vehicle);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries clearDatabase first and falls back to deleteDatabase if that throws
	 * ErrorCodeException. A second failure is only printed, and a null helper means nothing is
	 * done.
	 */
	public void resetDatabase() {
		if (getDatabaseHelper() != null) {
			try {
				getDatabaseHelper().clearDatabase();
			} catch (ErrorCodeException e) {
				e.printStackTrace();
				try {
					getDatabaseHelper().deleteDatabase();
				} catch (ErrorCodeException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Merges remote-service and search records into one list ordered by TimestampComparator. Both
	 * queries run before either addAll, so if either query fails the list stays empty, but it is
	 * still returned.
	 */
	public List<BasicExecutionInfoBE> findAllExecutionInfo() {
		List<BasicExecutionInfoBE> data = new ArrayList<BasicExecutionInfoBE>();
		try {
			List<RemoteServiceExecutionInfoBE> remoteInfos = getDatabaseHelper()
					.getRemoteServiceExecutionInfoDao().queryForAll();
			List<SearchExecutionInfoBE> searchInfos = getDatabaseHelper()
					.getSearchExecutionInfoDao().queryForAll();
			data.addAll(remoteInfos);
			data.addAll(searchInfos);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Collections.sort(data, new BasicExecutionInfoBE.TimestampComparator());
		return data;
	}

	/**
	 * Unlike resetDatabase, this has no fallback: an ErrorCodeException from clearDatabase
	 * propagates to the caller.
	 */
	public void clearAllData() {
		getDatabaseHelper().clearDatabase();
	}

	/**
	 * Not cached: the helper is fetched from the application object on every call.
	 */
	private DatabaseHelper getDatabaseHelper() {
		return ((MyBmwRemoteApp) context).getDatabaseHelper();
	}
	
}

/*
 * Manages the app's SQLite database through ORMLite. onCreate builds one table per entity class,
 * and onUpgrade drops every known table and rebuilds them, so any version change wipes stored
 * rows. Per-entity getters create DAOs lazily and cache them in fields. close() releases the
 * connection and clears these caches, so the next getter call after close fetches a fresh DAO.
 * clearDatabase empties the tables through the getters but keeps the schema, whereas
 * deleteDatabase closes the helper and then removes the whole database file, throwing
 * TechnicalException if the platform reports that the deletion failed.
 */
package com.valtarel.remote.data.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.entities.CClimaVehicleTimerBE;
import com.valtarel.remote.data.entities.CUserVehicleBE;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.RemoteServiceExecutionInfoBE;
import com.valtarel.remote.data.entities.SearchExecutionInfoBE;
import com.valtarel.remote.data.entities.UserSettingsBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.entities.VehicleTimerBE;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.TechnicalException;
import com.valtarel.remote.utils.Utils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = Utils.getTag(DatabaseHelper.class);
	private static final String DATABASE_NAME = "mybmwremote.db";
	/**
	 * Raising this value makes the platform call onUpgrade on existing installs, which drops all
	 * tables and the data in them.
	 */
	private static final int DATABASE_VERSION = 19;

	private final Context context;

	/**
	 * Cached DAO; it stays null until its getter first runs and is reset to null by close(), like
	 * the other DAO fields below.
	 */
	private Dao<UserSettingsBE, Integer> userSettingsDao = null;
	private Dao<EUserVehicleBE, Integer> eUserVehicleDao = null;
	private Dao<CUserVehicleBE, Integer> cUserVehicleDao = null;

	private Dao<CClimaVehicleTimerBE, Integer> cClimaVehicleTimerDao = null;
	private Dao<VehicleTimerBE, Integer> vehicleTimerDao = null;

	private Dao<RemoteServiceExecutionInfoBE, Integer> remoteServiceExecutionInfoDao = null;
	private Dao<SearchExecutionInfoBE, Integer> searchExecutionInfoDao = null;

	/**
	 * Only stores the context, which deleteDatabase needs later; the parent helper opens the
	 * database file when a connection is first requested.
	 */
	public DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
		try {
			Log.i(TAG, "onCreate");
			// A SQLException from any of these calls is logged and rethrown as an unchecked
			// RuntimeException, so the failure reaches whoever opened the database.
			TableUtils.createTable(connectionSource, UserSettingsBE.class);
			TableUtils.createTable(connectionSource, EUserVehicleBE.class);
			TableUtils.createTable(connectionSource, CUserVehicleBE.class);
			TableUtils.createTable(connectionSource, VehicleTimerBE.class);
			TableUtils.createTable(connectionSource, CClimaVehicleTimerBE.class);
			TableUtils.createTable(connectionSource, RemoteServiceExecutionInfoBE.class);
			TableUtils.createTable(connectionSource, SearchExecutionInfoBE.class);
		} catch (final SQLException e) {
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion,
			final int newVersion) {
		try {
			// forced delete of all old tables
			Log.i(TAG, "onUpgrade");
			// The true flag makes ORMLite ignore errors such as a missing table, so the drop works
			// whatever schema the old version had; UserVehicleBE is dropped here although onCreate
			// does not recreate it.
			TableUtils.dropTable(connectionSource, UserSettingsBE.class, true);
			TableUtils.dropTable(connectionSource, UserVehicleBE.class, true);
			TableUtils.dropTable(connectionSource, EUserVehicleBE.class, true);
			TableUtils.dropTable(connectionSource, CUserVehicleBE.class, true);
			TableUtils.dropTable(connectionSource, VehicleTimerBE.class, true);
			TableUtils.dropTable(connectionSource, CClimaVehicleTimerBE.class, true);
			TableUtils.dropTable(connectionSource, RemoteServiceExecutionInfoBE.class, true);
			TableUtils.dropTable(connectionSource, SearchExecutionInfoBE.class, true);
			// Rebuilds the current schema, so after an upgrade every table exists but is empty.
			onCreate(db, connectionSource);
		} catch (final SQLException e) {
			Log.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lazy getter pattern shared by all the DAO getters below: the first call asks ORMLite for the
	 * DAO, and later calls return the cached instance until close() clears it.
	 */
	public Dao<UserSettingsBE, Integer> getUserSettingsDao() throws SQLException {
		if (userSettingsDao == null) {
			userSettingsDao = getDao(UserSettingsBE.class);
		}
		return userSettingsDao;
	}

	public Dao<EUserVehicleBE, Integer> getEUserVehicleDao() throws SQLException {
		if (eUserVehicleDao == null) {
			eUserVehicleDao = getDao(EUserVehicleBE.class);
		}
		return eUserVehicleDao;
	}

	public Dao<CUserVehicleBE, Integer> getCUserVehicleDao() throws SQLException {
		if (cUserVehicleDao == null) {
			cUserVehicleDao = getDao(CUserVehicleBE.class);
		}
		return cUserVehicleDao;
	}

	public Dao<VehicleTimerBE, Integer> getVehicleTimerDao() throws SQLException {
		if (vehicleTimerDao == null) {
			vehicleTimerDao = getDao(VehicleTimerBE.class);
		}
		return vehicleTimerDao;
	}

	public Dao<CClimaVehicleTimerBE, Integer> getCClimaVehicleTimerDao() throws SQLException {
		if (cClimaVehicleTimerDao == null) {
			cClimaVehicleTimerDao = getDao(CClimaVehicleTimerBE.class);
		}
		return cClimaVehicleTimerDao;
	}

	public Dao<RemoteServiceExecutionInfoBE, Integer> getRemoteServiceExecutionInfoDao() throws SQLException {
		if (remoteServiceExecutionInfoDao == null) {
			remoteServiceExecutionInfoDao = getDao(RemoteServiceExecutionInfoBE.class);
		}

		return remoteServiceExecutionInfoDao;
	}

	public Dao<SearchExecutionInfoBE, Integer> getSearchExecutionInfoDao() throws SQLException {
		if (searchExecutionInfoDao == null) {
			searchExecutionInfoDao = getDao(SearchExecutionInfoBE.class);
		}
		return searchExecutionInfoDao;
	}

	public void deleteDatabase() {
		// Closing first releases open connections and cached DAOs before the file is removed.
		close();
		Log.d(TAG, "deleting database");
		if (!context.deleteDatabase("mybmwremote.db")) {
			throw new TechnicalException(ErrorCodeEnum.TEC_DATABASE_DELETION_FAILED);
		}
	}

	/**
	 * Empties every entity table; DAOs not cached since the last close() are fetched first.
	 */
	public void clearDatabase() {
		try {
			// Each table is read in full and the returned rows are deleted; the first SQLException
			// stops the sequence, so later tables keep their rows, and it is reported as
			// TechnicalException.
			getUserSettingsDao().delete(getUserSettingsDao().queryForAll());
			getEUserVehicleDao().delete(getEUserVehicleDao().queryForAll());
			getCUserVehicleDao().delete(getCUserVehicleDao().queryForAll());
			getVehicleTimerDao().delete(getVehicleTimerDao().queryForAll());
			getCClimaVehicleTimerDao().delete(getCClimaVehicleTimerDao().queryForAll());
			getRemoteServiceExecutionInfoDao().delete(getRemoteServiceExecutionInfoDao().queryForAll());
			getSearchExecutionInfoDao().delete(getSearchExecutionInfoDao().queryForAll());
		} catch (final SQLException e) {
			e.printStackTrace();
			throw new TechnicalException(ErrorCodeEnum.TEC_DATABASE_CLEARING_FAILED);
		}
	}

	@Override
	public void close() {
		Log.d(TAG, "closing database");

		try {
			// Exceptions from the parent close are only logged, so the DAO caches below are always
			// reset.
			super.close();
		} catch (final Exception e) {
			Log.e(TAG, "Error while closing database connections: " + e);
		}
		// Cleared so that the next getter call asks ORMLite again instead of returning a DAO
		// cached before close.
		userSettingsDao = null;
		eUserVehicleDao = null;
		cUserVehicleDao = null;
		vehicleTimerDao = null;
		cClimaVehicleTimerDao = null;
		remoteServiceExecutionInfoDao = null;
		searchExecutionInfoDao = null;
	}
}

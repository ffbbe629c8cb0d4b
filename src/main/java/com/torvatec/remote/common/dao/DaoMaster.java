/*
 * Schema root for the three greenDAO tables. It creates or drops all of them in one place,
 * registers their DAOs for building sessions, and supplies the SQLite open helpers. OpenHelper
 * creates every table when the database is first created. DevOpenHelper drops and recreates
 * everything when the version changes. Each session it makes shares its database and clones its
 * DAO configs.
 */
package com.torvatec.remote.common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing DevOpenHelper database run
     * onUpgrade and lose all stored rows.
     */
    public static final int SCHEMA_VERSION = 1000;

    /** Creates all tables available for this schema. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SearchHistoryItemDao.createTable(db, ifNotExists);
        ContactItemDao.createTable(db, ifNotExists);
        ContactAddressItemDao.createTable(db, ifNotExists);
    }
    
    /** Drops all tables available for this schema. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SearchHistoryItemDao.dropTable(db, ifExists);
        ContactItemDao.dropTable(db, ifExists);
        ContactAddressItemDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // A plain CREATE TABLE is enough here, since onCreate runs only when the database is
            // first created.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /** Drops all tables and creates new ones afterwards. */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Data is not migrated: every row in all three tables is lost before the empty tables
            // are recreated.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SearchHistoryItemDao.class);
        registerDaoClass(ContactItemDao.class);
        registerDaoClass(ContactAddressItemDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The Session identity scope keeps one entity object per key within a session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}

/*
 * Maps SearchHistoryItem entities to and from the SEARCH_HISTORY_ITEM SQLite table through
 * greenDAO's AbstractDao base class. Column order is fixed across the class: bindValues fills
 * statement parameters 1 to 5, and both readEntity variants read cursor columns offset+0 to
 * offset+4, in the same order createTable declares them. A column change must therefore be made in
 * all three places. Dates are stored as epoch milliseconds in an INTEGER column, and the row id
 * SQLite assigns on insert is written back into the entity.
 */
package com.torvatec.remote.common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class SearchHistoryItemDao extends AbstractDao<SearchHistoryItem, Long> {

    public static final String TABLENAME = "SEARCH_HISTORY_ITEM";

    public SearchHistoryItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, createTable can run on a database that already has the table
        // without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SEARCH_HISTORY_ITEM' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SEARCH_TERM' TEXT NOT NULL ," + // 1: searchTerm
                "'ADDRESS' TEXT," + // 2: address
                "'ITEM_TYPE' INTEGER," + // 3: itemType
                "'DATE' INTEGER);"); // 4: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEARCH_HISTORY_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SearchHistoryItem entity) {
        // Clearing first means a parameter skipped below for a null field is written as NULL
        // instead of keeping an earlier binding.
        stmt.clearBindings();
    
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the INTEGER PRIMARY KEY itself
        // on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, so the entity must carry a title.
        stmt.bindString(2, entity.getTitle());
    
        String address = entity.getSubtitle2();
        if (address != null) {
            stmt.bindString(3, address);
        }
    
        Integer itemType = entity.getCount2();
        if (itemType != null) {
            stmt.bindLong(4, itemType);
        }
    
        Date date = entity.getTimestamp();
        if (date != null) {
            // Stored as milliseconds since the epoch, and readEntity rebuilds it with new
            // Date(long). A value of 0 comes back as the epoch, not as null.
            stmt.bindLong(5, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SearchHistoryItem readEntity(Cursor cursor, int offset) {
        // Column 1 is read without a null check because SEARCH_TERM is declared NOT NULL.
        SearchHistoryItem entity = new SearchHistoryItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // searchTerm
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // itemType
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchHistoryItem entity, int offset) {
        // Refills an existing entity in place, with the same column order and null handling as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setSubtitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SearchHistoryItem entity, long rowId) {
        // rowId is the id SQLite gave the new row. Storing it on the entity makes later getKey
        // calls and updates target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SearchHistoryItem entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

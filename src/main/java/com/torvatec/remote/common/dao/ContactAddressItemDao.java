/*
 * greenDAO data access for ContactAddressItem. It creates and drops the CONTACT_ADDRESS_ITEM
 * table, turns entities into statement bindings and cursor rows back into entities, and answers
 * the per-contact address lookup that ContactItem uses. Properties, createTable, bindValues and
 * the read methods all share one column order: id, city, street, contact id, at ordinals 0 to 3,
 * with bind positions one higher. Each entity it attaches gets this DAO's session so its lazy
 * relations can load.
 */
package com.torvatec.remote.common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ContactAddressItemDao extends AbstractDao<ContactAddressItem, Long> {

    public static final String TABLENAME = "CONTACT_ADDRESS_ITEM";

    /**
     * Properties of entity ContactAddressItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property City = new Property(1, String.class, "city", false, "CITY");
        public final static Property Street = new Property(2, String.class, "street", false, "STREET");
        public final static Property ContactId = new Property(3, long.class, "contactId", false, "CONTACT_ID");
    };

    /**
     * The session that created this DAO, which attachEntity passes on to entities.
     */
    private DaoSession session;

    /**
     * Built on the first findByContactId call and reused afterwards, guarded by this DAO's lock.
     */
    private Query<ContactAddressItem> contactQuery;

    public ContactAddressItemDao(DaoConfig config, DaoSession session) {
        super(config, session);
        this.session = session;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement succeeds even on a database that already has the
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT_ADDRESS_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CITY' TEXT," + // 1: city
                "'STREET' TEXT," + // 2: street
                "'CONTACT_ID' INTEGER NOT NULL );"); // 3: contactId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT_ADDRESS_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContactAddressItem entity) {
        // Clearing first matters because the statement is reused: any field left unbound below
        // then goes in as NULL rather than the previous entity's value. A null id therefore lets
        // SQLite pick the row id, which updateKeyAfterInsert writes back.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(2, city);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(3, street);
        }
        stmt.bindLong(4, entity.getContactId());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(ContactAddressItem entity) {
        super.attachEntity(entity);
        entity.setDaoSession(session);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactAddressItem readEntity(Cursor cursor, int offset) {
        // The contact id is read without a null check because its column is NOT NULL.
        ContactAddressItem item = new ContactAddressItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // city
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // street
            cursor.getLong(offset + 3) // contactId
        );
        return item;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactAddressItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStreet(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContactId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContactAddressItem entity, long rowId) {
        // Copies the SQLite row id into the entity so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContactAddressItem entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "addresses" to-many relationship of ContactItem. */
    public List<ContactAddressItem> findByContactId(long contactId) {
        synchronized (this) {
            if (contactQuery == null) {
                QueryBuilder<ContactAddressItem> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real contact id is bound on each call.
                queryBuilder.where(Properties.ContactId.eq(null));
                contactQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread copy of the query, so setting the parameter here
        // does not disturb another thread using the shared query. For example, findByContactId(7)
        // lists every row whose CONTACT_ID is 7, or returns an empty list.
        Query<ContactAddressItem> query = contactQuery.forCurrentThread();
        query.setParameter(0, contactId);
        return query.list();
    }

}

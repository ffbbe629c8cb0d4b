/*
 * Holds one DAO per entity type for a single session. Each DAO is built from its own clone of the
 * master's config, so identity caches are not shared between sessions. The getters hand out these
 * DAOs, and entities reach them through setDaoSession to load their lazy relations.
 */
package com.torvatec.remote.common.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final SearchHistoryItemDao searchHistoryDao;
    private final DaoConfig searchHistoryConfig;
    private final ContactItemDao contactDao;
    private final DaoConfig contactConfig;
    private final ContactAddressItemDao contactAddressDao;
    private final DaoConfig contactAddressConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope puts the scope on this session's copy and leaves the
        // master map unchanged.
        searchHistoryConfig = daoConfigMap.get(SearchHistoryItemDao.class).clone();
        searchHistoryConfig.initIdentityScope(type);

        contactConfig = daoConfigMap.get(ContactItemDao.class).clone();
        contactConfig.initIdentityScope(type);

        contactAddressConfig = daoConfigMap.get(ContactAddressItemDao.class).clone();
        contactAddressConfig.initIdentityScope(type);

        searchHistoryDao = new SearchHistoryItemDao(searchHistoryConfig, this);
        contactDao = new ContactItemDao(contactConfig, this);
        contactAddressDao = new ContactAddressItemDao(contactAddressConfig, this);

        // Registering maps each entity class to its DAO so the base session's generic calls can
        // find it.
        registerDao(SearchHistoryItem.class, searchHistoryDao);
        registerDao(ContactItem.class, contactDao);
        registerDao(ContactAddressItem.class, contactAddressDao);
    }

    public SearchHistoryItemDao getSearchHistoryDao() {
        return searchHistoryDao;
    }
    public ContactItemDao getContactDao() {
        return contactDao;
    }
    public ContactAddressItemDao getContactAddressDao() {
        return contactAddressDao;
    }

}

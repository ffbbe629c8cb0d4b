/*
 * Base for managers that open a greenDAO database named by the subclass, keep one session on it,
 * and cache item lists on a background thread through the subclass's cacheItem.
 */
package com.torvatec.remote.common.dao;

import android.content.Context;

import java.util.List;

public abstract class AbstractGreenDaoManager<T> {
    protected final Context context;
    protected DaoMaster daoMaster;
    protected DaoSession daoSession;
    AsyncCacheItemsListener cacheListener;

    public interface AsyncCacheItemsListener {
        public void onCacheComplete();
    }

    public AbstractGreenDaoManager(Context context) {
        this.context = context;

        if (daoSession == null) {
            daoSession = getDaoMaster(context).newSession();
        }

        // init runs inside this constructor, before the subclass's field initializers and
        // constructor body, so it cannot rely on subclass state.
        init();
    }

    private DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, getDatabaseName(), null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }

        return daoMaster;
    }

    public void cacheItemsAsync(List<T> toCache) {
        if (toCache != null) {
            // Each call starts its own thread; a null list starts nothing.
            new Thread(new CacheItemsRunnable(this, toCache)).start();
        }
    }

    protected abstract void init();

    protected abstract void cacheItem(T item);

    protected abstract String getDatabaseName();
}

/*
 * Implements Apache's CookieStore on top of DatabaseManager, with one process-wide instance.
 * Writes go straight to the database and drop the in-memory list. Reads rebuild that list lazily
 * from the database, so after any write the next read reflects it. Every method that touches the
 * cache is synchronized on the instance, so invalidation and reload cannot interleave among
 * callers of this store.
 */
package com.torvatec.b2v.cdalib.backend;

import com.torvatec.b2v.cdalib.database.DatabaseManager;
import com.torvatec.b2v.cdalib.exception.TechnicalException;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * A cookie store that uses database as a persistent storage for cookies.
 */
public final class PersistentCookieStore implements CookieStore {

    // Singleton instance.
    private static PersistentCookieStore instance;

    // Reference to database manager.
    private final DatabaseManager dbManager;

    // Cached cookies.
    private List<Cookie> cookieCache;

    private PersistentCookieStore() throws TechnicalException {
        dbManager = DatabaseManager.getInstance();
    }

    /**
     * If the constructor throws, instance stays null and the next call tries again.
     */
    protected static synchronized PersistentCookieStore getInstance() throws TechnicalException {
        if (instance == null) {
            instance = new PersistentCookieStore();
        }
        return instance;
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        if (cookie != null) {
            // Remove existing cookie.
            dbManager.deleteCookie(cookie);

            // Add cookie, if it is not expired.
            if (!cookie.isExpired(new Date())) {
                // The stored copy was deleted first, so adding an already expired cookie acts as a
                // delete of that cookie.
                dbManager.writeCookie(cookie);
            }

            cookieCache = null;
        }
    }

    @Override
    public synchronized void clear() {
        dbManager.deleteCookies();
        cookieCache = null;
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean result = false;
        if (date != null) {
            // A null date deletes nothing and returns false. The cache is dropped only when rows
            // were actually removed, so a call that deletes nothing keeps the current list.
            int rowsDeleted = dbManager.deleteExpiredCookies(date);
            if (rowsDeleted > 0) {
                cookieCache = null;
            }
            result = rowsDeleted > 0;
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        reloadCookiesIfNecessary();
        // Returns the unmodifiable cached list, so callers cannot add or remove entries through
        // it.
        return cookieCache;
    }

    @Override
    public synchronized String toString() {
        reloadCookiesIfNecessary();
        return cookieCache.toString();
    }

    private void reloadCookiesIfNecessary() {
        if (cookieCache == null) {
            cookieCache = Collections.unmodifiableList(dbManager.readCookies());
        }
    }

}

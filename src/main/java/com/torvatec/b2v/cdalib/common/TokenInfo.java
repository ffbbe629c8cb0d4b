/*
 * Immutable token record of an entry time, an expiration time and a service set. The constructor
 * checks and copies them, and each getter returns a fresh copy so callers can't change the stored
 * values.
 */
package com.torvatec.b2v.cdalib.common;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * All information for the token the user wants to register
 */
public final class TokenInfo {

    private final Date entryTime;

    private final Date expirationTime;

    private final Set<Service> services;

    public TokenInfo(Date entryTime, Date expirationTime, Set<Service> services) {
        if (entryTime == null || expirationTime == null || services == null) {
            throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
        }
        this.entryTime = new Date(entryTime.getTime());
        this.expirationTime = new Date(expirationTime.getTime());
        // after is strict, so equal entry and expiration times are accepted; only an entry
        // strictly later than expiration throws.
        if (this.entryTime.after(this.expirationTime)) {
            throw new IllegalArgumentException("entryTime must be before expirationTime");
        }
        // Copying into a HashSet keeps one service per name, since Service.equals compares names
        // only.
        this.services = new HashSet<Service>(services);
    }

    public Date getEntryTime() {
        return new Date(entryTime.getTime());
    }

    public Date getExpirationTime() {
        return new Date(expirationTime.getTime());
    }

    public Set<Service> getServices() {
        return new HashSet<Service>(services);
    }

    @Override
    public String toString() {
        return String.format("TokenInfo {entryTime = %s, expirationTime = %s, services = %s}", entryTime,
                expirationTime, services);
    }
}

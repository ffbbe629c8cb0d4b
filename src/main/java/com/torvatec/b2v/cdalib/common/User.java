/*
 * Immutable user identity made of a login name and a customer owner, both required. Equality and
 * hashing consider only the login name, so users with the same login but different owners are
 * equal.
 */
package com.torvatec.b2v.cdalib.common;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

/**
 * Wraps information about a TC-Central user
 */
public final class User {

    private final String loginName;

    private final String customerOwner;

    /**
     * Creates a new user instance.
     * @param loginName user login name
     * @param customerOwner user tenant
     * @throws TechnicalException if loginName or customerOwner are null
     */
    public User(String loginName, String customerOwner) {
        // Null for either value throws TechnicalException with MANDATORY_PARAMETER_MISSING; empty
        // strings pass.
        if (loginName == null || customerOwner == null) {
            throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
        }
        this.loginName = loginName;
        this.customerOwner = customerOwner;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getCustomerOwner() {
        return customerOwner;
    }

    @Override
    public String toString() {
        return String.format("User {loginName = %s, customerOwner = %s}", loginName, customerOwner);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the login name, matching equals so that equal users land in the same hash
        // bucket.
        result = prime * result + ((loginName == null) ? 0 : loginName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Starts true and is only cleared on a mismatch, so two users with the same login name
        // compare equal whatever their customer owners.
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (!(obj instanceof User)) {
            result = false;
        } else {
            User other = (User) obj;
            if (loginName == null) {
                if (other.loginName != null) {
                    result = false;
                }
            } else if (!loginName.equals(other.loginName)) {
                result = false;
            }
        }
        return result;
    }
}

/*
 * Contract letting a backend error payload report whether it is present and turn itself into an
 * ExternalException.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.exception.ExternalException;

/**
 * Interface for backend error information
 */
public interface BackendErrorResponse {
    public ExternalException toException();
    boolean isAvailable();
}

package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.exception.ExternalException;

/**
 * Status information of a CDP response, read by Gson from the members "statusCode" and
 * "statusMessage". A status whose message is "OK" is not treated as an error by the caller; a body
 * without a status decodes to an instance that is not available.
 */
public class CDPErrorResponse implements BackendErrorResponse {
    private String statusCode;
    private String statusMessage;

    @Override
    public ExternalException toException() {
        return new ExternalException(statusCode, statusMessage);
    }

    /**
     * Either member alone makes the status available; a body with neither leaves both fields null,
     * and the status is not available.
     */
    @Override
    public boolean isAvailable() {
        return statusCode != null || statusMessage != null;
    }
}

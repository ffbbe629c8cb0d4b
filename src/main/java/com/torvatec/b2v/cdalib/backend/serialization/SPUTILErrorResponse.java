package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.exception.ExternalException;

/**
 * Error information of a SPUTIL response, read by Gson from the members "errorCode" and
 * "errorMessage". A success body has neither member, so it decodes to an instance that is not
 * available.
 */
public class SPUTILErrorResponse implements BackendErrorResponse {
    private String errorCode;
    private String errorMessage;

    @Override
    public ExternalException toException() {
        return new ExternalException(errorCode, errorMessage);
    }

    @Override
    public boolean isAvailable() {
        // Either member alone is enough; a code without a message still gives an exception whose
        // text names the code.
        return errorCode != null || errorMessage != null;
    }
}

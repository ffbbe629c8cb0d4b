/*
 * Error-code exception for technical failures, built like ApplicationException. Its constructors
 * take the code last and forward it to ErrorCodeException with any message or cause.
 */
package com.valtarel.remote.exception;

public class TechnicalException extends ErrorCodeException {
	public TechnicalException(ErrorCodeEnum errorCode) {
	    super(errorCode);
    }

	public TechnicalException(String message, Throwable cause, ErrorCodeEnum errorCode) {
	    super(errorCode, message, cause);
    }

	public TechnicalException(String message, ErrorCodeEnum errorCode) {
	    super(errorCode, message);
    }

	public TechnicalException(Throwable cause, ErrorCodeEnum errorCode) {
	    super(errorCode, cause);
    }

	private static final long serialVersionUID = 8025931937565445764L;
}

/*
 * Error-code exception for application-level failures. Each constructor takes the code as its last
 * argument and passes it to ErrorCodeException with any message or cause.
 */
package com.valtarel.remote.exception;

public class ApplicationException extends ErrorCodeException {

	private static final long serialVersionUID = -2963252017696214321L;

	public ApplicationException(final ErrorCodeEnum errorCode) {
		super(errorCode);
	}

	public ApplicationException(final String message, final Throwable cause, final ErrorCodeEnum errorCode) {
		super(errorCode, message, cause);
	}

	public ApplicationException(final String message, final ErrorCodeEnum errorCode) {
		super(errorCode, message);
	}

	public ApplicationException(final Throwable cause, final ErrorCodeEnum errorCode) {
		super(errorCode, cause);
	}

}

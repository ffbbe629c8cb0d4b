/*
 * Unchecked base exception that carries an ErrorCodeEnum along with the usual message and cause.
 * Its four constructors mirror those of RuntimeException, and each stores the code that
 * getErrorCode returns.
 */
package com.valtarel.remote.exception;

public class ErrorCodeException extends RuntimeException {
	private static final long serialVersionUID = 2155068711625964702L;
	/**
	 * Set once at construction and never checked, so it is null if a caller passes null.
	 */
	private final ErrorCodeEnum errorCode;

	public ErrorCodeException(final ErrorCodeEnum errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public ErrorCodeException(final ErrorCodeEnum errorCode, final String message, final Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ErrorCodeException(final ErrorCodeEnum errorCode, final String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ErrorCodeException(final ErrorCodeEnum errorCode, final Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public ErrorCodeEnum getErrorCode() {
		return errorCode;
	}
}

package com.torvatec.b2v.cdalib.exception;

/**
 * Class representing errors reported by the backend (SPUTIL or CDP), as opposed to errors
 * occurring inside the CDaLib.
 */
@SuppressWarnings( "javadoc" )
public class ExternalException extends Exception 
{
	/**
	 * Fixed so that serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 4385162830192837461L;

	private final String errorCode;

	/**
	 * Constructor for external exception
	 * 
	 * @param errorCode error code sent by the backend
	 * @param message error text sent by the backend; when null, a text naming the code is used
	 */
	public ExternalException( final String errorCode, final String message )
	{
		// Without this fallback getMessage would return null. For example, code "42" with no text
		// gives "Backend error 42", and a null code gives "Backend error null".
		super( message != null ? message : "Backend error " + errorCode );

		this.errorCode = errorCode;
	}

	/**
	 * @return error code sent by the backend
	 */
	public String getErrorCode()
	{
		return this.errorCode;
	}
}

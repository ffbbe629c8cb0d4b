package com.torvatec.b2v.cdalib.exception;

/**
 * Class representing exceptions occuring inside the CDaLib.
 */
@SuppressWarnings( "javadoc" )
public class InternalException extends Exception 
{
	/**
	 * These are compile-time constants, which is why the enum constructors below can refer to them
	 * even though enum constants are initialised first.
	 */
	public static final String USER_NOT_FOUND_MSG = "The user data was not found in the database.";
	
	public static final String VEHICLE_NOT_FOUND_MSG = "The vehicle with the provided VIN was not found in the database.";
	
	public static final String TOKEN_STRING_NOT_FOUND_MSG = "For the vehicle with the provided VIN no token string was found in the database.";
	
	public static final String TOKEN_STRING_FOR_SERVICE_NOT_FOUND_MSG = 
			"For the vehicle with the provided VIN no token string was found for the requested service in the database.";
	
	public static final String AUTHENTICATION_FAILED_MSG = "User authentication failed.";
	
	public static final String AUTHENTICATION_REQUIRED_MSG = "The user could not be authenticated. Please call registerUser first.";
	
	public static final String ACCOUNT_LOCKED_MSG = "Forbidden. The account is locked.";
	
	public static final String TECHNICAL_EXCEPTION_MSG = "A technical error occurred. See cause for details.";
	
	public static final String UNEXPECTED_EXCEPTION_MSG = "An unexpected exception occurred. See cause for details.";
	
	/**
	 * Fixed so that serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -3650124147520504235L;
	
	/**
	 * Enum class with possible reasons for an internal exception
	 */
	public enum Reason
	{
		/**
		 * Each reason carries its own fixed message, and that message becomes the exception text.
		 */
		USER_NOT_FOUND( USER_NOT_FOUND_MSG ),
		VEHICLE_NOT_FOUND( VEHICLE_NOT_FOUND_MSG ),
		TOKEN_STRING_NOT_FOUND( TOKEN_STRING_NOT_FOUND_MSG ),
		TOKEN_STRING_FOR_SERVICE_NOT_FOUND( TOKEN_STRING_FOR_SERVICE_NOT_FOUND_MSG ),
		
		AUTHENTICATION_FAILED( AUTHENTICATION_FAILED_MSG ),
		AUTHENTICATION_REQUIRED( AUTHENTICATION_REQUIRED_MSG ),
		ACCOUNT_LOCKED( ACCOUNT_LOCKED_MSG ),
		TECHNICAL_EXCEPTION( TECHNICAL_EXCEPTION_MSG ),
		UNEXPECTED_EXCEPTION( UNEXPECTED_EXCEPTION_MSG );
		
		private final String message;

		private Reason( final String message )
		{
			this.message = message;
		}

		public String getMessage()
		{
			return this.message;
		}
	}

	private final Reason reason;
	
	/**
	 * Constructor for internal exception
	 * 
	 * @param reason internal exception reason
	 */
	public InternalException( final Reason reason )
	{
		// A null reason fails here with NullPointerException before the exception is built.
		super( reason.getMessage() );

		this.reason = reason;
	}
	
	/**
	 * Constructor for internal exception 
	 * 
	 * @param reason internal exception reason
	 * @param detail further description of the exception reason
	 */
	public InternalException( final Reason reason, final String detail )
	{
		// The detail is appended after one space. A null detail appears as the text "null".
		super( reason.getMessage() + " " + detail );

		this.reason = reason;
	}
	
	/**
	 * Constructor for internal exception 
	 * 
	 * @param reason internal exception reason
	 * @param cause nested exception
	 */
	public InternalException( final Reason reason, final Throwable cause )
	{
		super( reason.getMessage(), cause );

		this.reason = reason;
	}
	
	/**
	 * Constructor for internal exception 
	 * 
	 * @param exception technical exception
	 */
	public InternalException( final TechnicalException exception )
	{
		// Wrapping always maps to TECHNICAL_EXCEPTION. This turns an unchecked TechnicalException
		// into this checked type and keeps the original as the cause.
		super( Reason.TECHNICAL_EXCEPTION.getMessage(), exception );

		this.reason = Reason.TECHNICAL_EXCEPTION;
	}

	/**
	 * @return reason of the exception
	 */
	public Reason getReason()
	{
		return this.reason;
	}
}

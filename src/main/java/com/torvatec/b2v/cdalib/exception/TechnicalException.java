/*
 * Defines the unchecked exception the library raises for technical failures, tagged with a Reason
 * constant that carries a fixed message. Each constructor builds the exception message from the
 * reason's message, either alone, with extra detail text appended, or with a nested cause kept
 * alongside it. Because it extends RuntimeException, callers need not declare it. In this
 * document, Vehicle.Builder and VehicleImage throw it with MANDATORY_PARAMETER_MISSING when the
 * vin is null, and InternalException can wrap it under its TECHNICAL_EXCEPTION reason.
 */
package com.torvatec.b2v.cdalib.exception;

/**
 * Class representing technical exceptions
 */
@SuppressWarnings( "javadoc" )
public class TechnicalException extends RuntimeException 
{
	public static final String DATABASE_ERROR_MSG = "An error occurred during reading from or writing to the database";
	
	public static final String VALUE_OUT_OF_RANGE_MSG = "Parameter value out of range.";
	
	public static final String MANDATORY_PARAMETER_MISSING_MSG = "Mandatory parameter(s) missing.";
	
	public static final String UNEXPECTED_HTTP_STATUS_CODE_MSG = "Unexpected HTTP status code.";
	
	public static final String NORMALIZED_LOGIN_NAME_NOT_FOUND_MSG = "The cookie containing the normalized login name was not found.";
	
	public static final String HTTP_RESPONSE_HANDLING_FAILED_MSG = "The handling of the HTTP response failed";
	
	public static final String HTTP_REQUEST_HANDLING_FAILED_MSG = "The handling of the HTTP request failed";
	
	public static final String WRONG_URI_SYNTAX_MSG = "The request URI could not be created.";
	
	public static final String GZIP_COMPRESSION_FAILED_MSG = "An exception occured during gzip compression.";
	
	public static final String GZIP_DECOMPRESSION_FAILED_MSG = "An exception occured during gzip decompression.";
	
	public static final String JSON_DECODING_FAILED_MSG = "An exception occured during JSON decoding.";
	
	public static final String PROPERTY_NOT_FOUND_MSG = "A property could not be found in the properties file.";
	
	public static final String CLASS_INSTANTIATION_FAILED_MSG = "An exception occurred during class instantiation.";
	
	public static final String DEFAULT_VEHICLE_IMAGE_NOT_LOADED_MSG = "The default vehicle image could not be loaded";
	
	public static final String PROPERTIES_FILE_READING_FAILED_MSG = "Failed to read properties file from the assets directory.";
	
	public static final String PROPERTIES_FILE_VERSION_MISMATCH_MSG = "The version of the properties file does not match the CDaLib version.";

	/**
	 * Keeps the serialized form stable; changing this value makes instances serialized under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2061984304848196533L;

	/**
	 * Enum class with possible reasons for a technical exception
	 */
	public enum Reason
	{
		/**
		 * Each constant binds to one of the message strings above, so editing a string changes the
		 * message of every exception raised with that reason.
		 */
		DATABASE_ERROR ( DATABASE_ERROR_MSG ),
		VALUE_OUT_OF_RANGE( VALUE_OUT_OF_RANGE_MSG ),
		MANDATORY_PARAMETER_MISSING( MANDATORY_PARAMETER_MISSING_MSG ),
		UNEXPECTED_HTTP_STATUS_CODE( UNEXPECTED_HTTP_STATUS_CODE_MSG ),
		NORMALIZED_LOGIN_NAME_NOT_FOUND( NORMALIZED_LOGIN_NAME_NOT_FOUND_MSG ),
		HTTP_RESPONSE_HANDLING_FAILED( HTTP_RESPONSE_HANDLING_FAILED_MSG ),
		HTTP_REQUEST_HANDLING_FAILED( HTTP_REQUEST_HANDLING_FAILED_MSG ),
		WRONG_URI_SYNTAX( WRONG_URI_SYNTAX_MSG),
		GZIP_COMPRESSION_FAILED( GZIP_COMPRESSION_FAILED_MSG ),
		GZIP_DECOMPRESSION_FAILED( GZIP_DECOMPRESSION_FAILED_MSG ),
		JSON_DECODING_FAILED( JSON_DECODING_FAILED_MSG ),
		PROPERTY_NOT_FOUND( PROPERTY_NOT_FOUND_MSG ),
		CLASS_INSTANTIATION_FAILED( CLASS_INSTANTIATION_FAILED_MSG ),
		DEFAULT_VEHICLE_IMAGE_NOT_LOADED( DEFAULT_VEHICLE_IMAGE_NOT_LOADED_MSG ),
		PROPERTIES_FILE_READING_FAILED( PROPERTIES_FILE_READING_FAILED_MSG ),
		PROPERTIES_FILE_VERSION_MISMATCH( PROPERTIES_FILE_VERSION_MISMATCH_MSG );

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

	/**
	 * Fixed at construction so callers can branch on getReason instead of parsing message text.
	 */
	private final Reason reason;

	/**
	 * Constructor for technical exception
	 * 
	 * @param reason technical exception reason
	 */
	public TechnicalException( final Reason reason )
	{
		// The reason must not be null, because its getMessage call runs before the exception
		// exists and would throw a NullPointerException instead.
		super( reason.getMessage() );

		this.reason = reason;
	}

	/**
	 * Constructor for technical exception
	 * 
	 * @param reason technical exception reason
	 * @param detail further description of the exception reason
	 */
	public TechnicalException( final Reason reason, final String detail )
	{
		// The detail follows the reason's message after one space, e.g. VALUE_OUT_OF_RANGE with
		// detail "year=-1" gives "Parameter value out of range. year=-1"; a null detail appends
		// the text "null".
		super( reason.getMessage() + " " + detail );

		this.reason = reason;
	}	

	/**
	 * Constructor for technical exception
	 * 
	 * @param reason technical exception reason
	 * @param cause nested exception
	 */
	public TechnicalException( final Reason reason, final Throwable cause )
	{
		// The message is the reason's message alone; the cause's own message is reachable only
		// through getCause.
		super( reason.getMessage(), cause );

		this.reason = reason;
	}

	/**
	 * @return reason of the technical exception
	 */
	public Reason getReason()
	{
		return this.reason;
	}
}

package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * Request to start charging a vehicle. Contains language and token to be used in the request.
 * 
 */
public class StartChargingRequest {

	private final String language;
	private final String token;
	
	/**
	 * Standard StartChargingRequest constructor
	 * 
	 * @param language for the service
	 * @param token created from create token
	 */
	public StartChargingRequest(String language, String token) {
		this.language = language;
		this.token = token;
	}

	@SuppressWarnings("javadoc")
	public String getLanguage() {
		return language;
	}

	@SuppressWarnings("javadoc")
	public String getToken() {
		return token;
	}

}

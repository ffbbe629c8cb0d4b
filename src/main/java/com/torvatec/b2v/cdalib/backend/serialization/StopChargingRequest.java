package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * Request for the backend to stop charging, consisting only of the language settings and the token.
 * 
 */
public class StopChargingRequest {

	private final String language;
	private final String token;
	
	
	/**
	 * Standard StopChargingRequest constructor. 
	 * 
	 * @param language service with language
	 * @param token created from create token
	 */
	public StopChargingRequest(String language, String token) {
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

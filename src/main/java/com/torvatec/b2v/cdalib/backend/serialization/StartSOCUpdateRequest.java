/*
 * Immutable request carrying the language and token used to start an SOC update of a vehicle; it
 * holds no VIN, only these two strings as given to the constructor.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * Request to start SOC update of a vehicle
 * 
 */
public class StartSOCUpdateRequest {

	private final String language;
	private final String token;

	@SuppressWarnings("javadoc")
	public StartSOCUpdateRequest(String language, String token) {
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

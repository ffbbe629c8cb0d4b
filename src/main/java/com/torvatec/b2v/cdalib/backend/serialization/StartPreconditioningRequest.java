package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * Request to start preconditioning. Contains only the language and the token to be used. 
 * 
 * 
 */
public class StartPreconditioningRequest {

	private final String language;
	private final String token;

	@SuppressWarnings("javadoc")
	public StartPreconditioningRequest(String language, String token) {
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

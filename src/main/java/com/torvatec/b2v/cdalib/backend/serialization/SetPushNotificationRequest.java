/*
 * Immutable push-notification registration request holding a language, a token, a device token and
 * a usage number, all stored without checks.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * PN message to register token
 * 
 */
public class SetPushNotificationRequest {

	private final String language;
	private final String token;
	private final String deviceToken;
	/**
	 * Being a primitive, usage can never be null, unlike the three strings.
	 */
	private final int usage;

	@SuppressWarnings("javadoc")
	public SetPushNotificationRequest(String language, String token,
			String deviceToken, int usage) {
		this.language = language;
		this.token = token;
		// Fields are assigned in a different order from the parameters; since token and
		// deviceToken are both Strings, callers must pass token before deviceToken, as the
		// constructor lists them.
		this.usage = usage;
		this.deviceToken = deviceToken;
	}

	// for PN
	@SuppressWarnings("javadoc")
	public int getUsage() {
		return usage;
	}

	// for PN
	@SuppressWarnings("javadoc")
	public String getLanguage() {
		return language;
	}

	// for PN
	@SuppressWarnings("javadoc")
	public String getToken() {
		return token;
	}

	@SuppressWarnings("javadoc")
	public String getDeviceToken() {
		return deviceToken;
	}

}

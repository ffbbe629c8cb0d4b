/*
 * Immutable holder for the four values sent when registering an app for a vehicle: the VIN, app
 * id, push token and device type. The constructor stores them without checks, so nulls pass
 * through.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * Register application request to be de/serialized.
 *
 */
public class RegisterAppRequest {
	private final String vin17;
	private final String appId;
	private final String pushToken;
	private final String deviceType;

	@SuppressWarnings("javadoc")
	public RegisterAppRequest(String vin17, String appId, String pushToken, String deviceType) {
		this.vin17 = vin17;
		this.appId = appId;
		this.pushToken = pushToken;
		this.deviceType = deviceType;
	}

	@SuppressWarnings("javadoc")
	public String getVin17() {
		return vin17;
	}

	@SuppressWarnings("javadoc")
	public String getAppId() {
		return appId;
	}

	@SuppressWarnings("javadoc")
	public String getPushToken() {
		return pushToken;
	}

	@SuppressWarnings("javadoc")
	public String getDeviceType() {
		return deviceType;
	}
}

/*
 * Pairs a point of interest, held as a MyInfoMessage, with a VIN so both travel in one request to
 * the backend.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.MyInfoMessage;
import com.google.gson.annotations.SerializedName;

/**
 * Send POI request containing a Point of Interest and VIN17.
 *
 * 
 */
public class SendPOIRequest {
	private final String vin;
	/**
	 * Gson writes this field under the member name "POI" rather than "poi".
	 */
	@SerializedName("POI")
	private final MyInfoMessage poi;

	@SuppressWarnings("javadoc")
	public SendPOIRequest(MyInfoMessage myInfoMessage, String vin) {
		this.vin = vin;
		poi = myInfoMessage;
	}

	@SuppressWarnings("javadoc")
	public String getVin() {
		return vin;
	}

	@SuppressWarnings("javadoc")
	public MyInfoMessage getPoi() {
		return poi;
	}
}

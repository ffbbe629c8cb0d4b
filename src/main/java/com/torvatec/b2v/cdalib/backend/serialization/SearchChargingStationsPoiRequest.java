/*
 * Immutable request carrying a VIN and the set of service names for a charging-station search; the
 * set is stored as given, not copied.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import java.util.Set;

/**
 * Search charging stations POI request.
 * 
 */
public class SearchChargingStationsPoiRequest {
	private final String vin17;
	private final Set<String> serviceNames;

	@SuppressWarnings("javadoc")
	public SearchChargingStationsPoiRequest(String vin,
			Set<String> serviceNames) {
		// The constructor's vin argument is stored in the field named vin17.
		vin17 = vin;
		this.serviceNames = serviceNames;
	}

	@SuppressWarnings("javadoc")
	public String getVin17() {
		return vin17;
	}

	@SuppressWarnings("javadoc")
	public Set<String> getServiceNames() {
		return serviceNames;
	}
}

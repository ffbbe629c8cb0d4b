package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * Request to reset vehicleStatistics on the backend.
 *
 */
public class ResetStatisticsRequest {
	private final String vin17;

	/**
	 * The VIN is stored without any validation.
	 */
	@SuppressWarnings("javadoc")
	public ResetStatisticsRequest(String vin17) {
		this.vin17 = vin17;
	}

	@SuppressWarnings("javadoc")
	public String getVin17() {
		return vin17;
	}
}

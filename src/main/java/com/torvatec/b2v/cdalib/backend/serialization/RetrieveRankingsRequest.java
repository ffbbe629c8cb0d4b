/*
 * Immutable request for a vehicle's rankings: the VIN, how many top entries to return, how many
 * entries before and after the vehicle's own place, and the statistic attribute names. All values
 * are stored without checks.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import java.util.List;

/**
 * Request to retrieve rankings from the backend for a {@link MyStatistic}.
 * 
 */
public class RetrieveRankingsRequest {
	private final String vin17;
	private final int numTopElements;
	private final int numBeforeAfterElements;
	/**
	 * The list is stored as given, not copied, so later changes by the caller show in the request.
	 */
	private final List<String> statistic_attribute;
	
	@SuppressWarnings("javadoc")
	public RetrieveRankingsRequest(String vin17,
			int numTopElements, int numBeforeAfterElements,
			List<String> statistic_attribute) {
		// No range checks are made, so zero or negative counts are passed on unchanged.
		this.vin17 = vin17;
		this.numTopElements = numTopElements;
		this.numBeforeAfterElements = numBeforeAfterElements;
		this.statistic_attribute = statistic_attribute;
	}

	@SuppressWarnings("javadoc")
	public String getVin17() {
		return vin17;
	}

	@SuppressWarnings("javadoc")
	public int getNumTopElements() {
		return numTopElements;
	}

	@SuppressWarnings("javadoc")
	public int getNumBeforeAfterElements() {
		return numBeforeAfterElements;
	}

	@SuppressWarnings("javadoc")
	public List<String> getStatistic_attribute() {
		return statistic_attribute;
	}
}

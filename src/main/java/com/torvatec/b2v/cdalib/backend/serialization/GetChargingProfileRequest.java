/*
 * Immutable request for a vehicle's charging profile, keyed by the VIN stored in vin17.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class GetChargingProfileRequest {

    private final String vin17;

    public GetChargingProfileRequest(String vin) {
        this.vin17 = vin;
    }

    public String getVin17() {
        return vin17;
    }
}

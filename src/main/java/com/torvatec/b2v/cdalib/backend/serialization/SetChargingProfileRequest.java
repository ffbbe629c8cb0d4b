/*
 * Immutable request pairing a vehicle's VIN with the charging profile string to be set in that
 * vehicle.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * Request for setting charging profile in a vehicle
 *
 */
public class SetChargingProfileRequest {
    private final String vin17;
    private final String chargingProfile;

    @SuppressWarnings("javadoc")
    public SetChargingProfileRequest(String vin, String chargingProfile) {
        // The constructor's vin argument is stored as vin17.
        this.vin17 = vin;
        this.chargingProfile = chargingProfile;
    }

    @SuppressWarnings("javadoc")
    public String getVin17() {
        return vin17;
    }

    @SuppressWarnings("javadoc")
    public String getChargingProfile() {
        return chargingProfile;
    }
}

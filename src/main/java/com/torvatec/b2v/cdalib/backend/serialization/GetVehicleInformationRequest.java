/*
 * Immutable vehicle-information request by VIN, stored in vin17 but returned through getVin.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class GetVehicleInformationRequest {

    private final String vin17;

    public GetVehicleInformationRequest(String vin) {
        this.vin17 = vin;
    }

    public String getVin() {
        return vin17;
    }
}

/*
 * Immutable request for a vehicle's services, given its VIN and a token string.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class GetServicesRequest {

    private final String vin;
    private final String token;

    public GetServicesRequest(String vin, String token) {
        this.vin = vin;
        this.token = token;
    }

    public String getVin() {
        return vin;
    }

    public String getToken() {
        return token;
    }
}

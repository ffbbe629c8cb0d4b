/*
 * Immutable request for range data by VIN and device name, with the service names already given as
 * strings.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import java.util.Set;

public class GetRangeSpiderRequest {

    private final String vin17;

    private final String deviceName;

    private final Set<String> services;

    public GetRangeSpiderRequest(String vin, String deviceName, Set<String> services) {
        this.vin17 = vin;
        this.deviceName = deviceName;
        // The set is stored by reference, so later changes the caller makes to it show through
        // getServices.
        this.services = services;
    }

    public String getVin17() {
        return vin17;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Set<String> getServices() {
        return services;
    }
}

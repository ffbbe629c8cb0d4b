/*
 * Immutable request that identifies an app registration to remove by VIN, app id and device type.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class DeregisterAppRequest {
    private final String vin17;
    private final String appId;
    private final String deviceType;

    public DeregisterAppRequest(String vin, String appId, String deviceType) {
        // The vin parameter is stored as vin17 and read back through getVin17.
        this.vin17 = vin;
        this.appId = appId;
        this.deviceType = deviceType;
    }

    public String getVin17() {
        return vin17;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceType() {
        return deviceType;
    }
}

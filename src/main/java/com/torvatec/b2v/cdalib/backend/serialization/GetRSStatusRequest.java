/*
 * Immutable request for a remote service's status, identified by VIN, a Service.FineRSType and the
 * execution channel.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.Service;

public class GetRSStatusRequest {
    private final String vin;
    private final Service.FineRSType rsType;
    private final String executionChannel;

    public GetRSStatusRequest(String vin, Service.FineRSType rsType, String executionChannel) {
        this.vin = vin;
        // Kept as the FineRSType enum, while the execution channel is a plain string.
        this.rsType = rsType;
        this.executionChannel = executionChannel;
    }

    public String getVin() {
        return vin;
    }

    public Service.FineRSType getRsType() {
        return rsType;
    }

    public String getExecutionChannel() {
        return executionChannel;
    }
}

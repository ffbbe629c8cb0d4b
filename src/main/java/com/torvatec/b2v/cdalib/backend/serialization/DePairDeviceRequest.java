/*
 * Immutable request that carries only the execution channel string used for de-pairing a device.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class DePairDeviceRequest {

    private final String executionChannel;

    public DePairDeviceRequest(String executionChannel) {
        this.executionChannel = executionChannel;
    }

    public String getExecutionChannel() {
        return executionChannel;
    }
}

/*
 * Mutable holder of one ServiceStatusImpl, accessed as getStatus and setStatus although the field
 * is rsStatus.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class GetRSStatusResponse {
    private ServiceStatusImpl rsStatus;

    public ServiceStatusImpl getStatus() {
        return rsStatus;
    }

    public void setStatus(ServiceStatusImpl rsStatus) {
        this.rsStatus = rsStatus;
    }
}

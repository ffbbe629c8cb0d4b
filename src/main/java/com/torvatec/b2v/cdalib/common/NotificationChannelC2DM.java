package com.torvatec.b2v.cdalib.common;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

/**
 * Instances of this class contain settings for using the C2DM notification channel.
 */
public final class NotificationChannelC2DM implements NotificationChannel {

    private final String registrationId;

    private final String collapseKey;

    /**
     * Creates a new C2DM notification channel.
     * @param registrationId Id which has been assigned to the device by C2DM
     * @param collapseKey identifier for collapsing C2DM messages
     * @throws TechnicalException if registrationId or collapseKey are null
     */
    public NotificationChannelC2DM(String registrationId, String collapseKey) {
        if (registrationId == null || collapseKey == null) {
            throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
        }
        this.registrationId = registrationId;
        this.collapseKey = collapseKey;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    @Override
    public String toString() {
        return String.format("NotificationChannelC2DM {registrationId = %s, collapseKey = %s}", registrationId,
                collapseKey);
    }
}

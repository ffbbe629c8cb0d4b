package com.torvatec.b2v.cdalib.common;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

/**
 * Instances of this class contain settings for using the SMS notification channel.
 */
public final class NotificationChannelSMS implements NotificationChannel {

    private final String msisdn;

    /**
     * Creates a new SMS notification channel
     * @param msisdn phone number to send notifications to
     * @throws TechnicalException if msisdn is null
     */
    public NotificationChannelSMS(String msisdn) {
        if (msisdn == null) {
            throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
        }
        this.msisdn = msisdn;
    }

    public String getMsisdn() {
        return msisdn;
    }

    @Override
    public String toString() {
        return String.format("NotificationChannelSMS {msisdn = %s}", msisdn);
    }

}

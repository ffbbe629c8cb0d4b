/*
 * Builds the request that triggers a remote service. The token, execution channel and service
 * object are mandatory. The optional NotificationChannel is reduced to a channel name plus only
 * the fields that channel needs. SMS adds the MSISDN and the ISO language read from the
 * Configurator singleton, C2DM adds registration id and collapse key, and none adds nothing;
 * fields of the other channels stay null.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.Configurator;
import com.torvatec.b2v.cdalib.common.NotificationChannel;
import com.torvatec.b2v.cdalib.common.NotificationChannelC2DM;
import com.torvatec.b2v.cdalib.common.NotificationChannelNone;
import com.torvatec.b2v.cdalib.common.NotificationChannelSMS;
import com.torvatec.b2v.cdalib.exception.TechnicalException;

public class ExecuteRemoteServiceRequest {

    private static final String CHANNEL_NONE = "none";
    private static final String CHANNEL_SMS = "sms";
    private static final String CHANNEL_C2DM = "c2dm";

    private final String rsToken;
    private final String executionChannel;
    private final RemoteService remoteService;
    private String notificationChannel;
    private String msisdn;
    private String isoLanguage;
    private String registrationId;
    private String collapseKey;

    public ExecuteRemoteServiceRequest(String tokenString, String executionChannel,
                                       NotificationChannel channel, RemoteService remoteService) {
        // Checked before any field is set, so a null token, execution channel or remote service
        // throws MANDATORY_PARAMETER_MISSING and no half-built object is returned.
        if (tokenString == null || executionChannel == null || remoteService == null) {
            throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
        }
        this.rsToken = tokenString;
        this.executionChannel = executionChannel;
        this.remoteService = remoteService;

        // A null channel counts as none; a channel of any other subtype matches no branch, leaving
        // notificationChannel and every channel field null.
        if (channel == null || channel instanceof NotificationChannelNone) {
            notificationChannel = CHANNEL_NONE;
        } else if (channel instanceof NotificationChannelSMS) {
            notificationChannel = CHANNEL_SMS;
            msisdn = ((NotificationChannelSMS) channel).getMsisdn();
            // Read from global configuration at construction time, not from the channel, so later
            // configuration changes do not reach a request already built.
            isoLanguage = Configurator.getInstance().getIsoLanguage();
        } else if (channel instanceof NotificationChannelC2DM) {
            notificationChannel = CHANNEL_C2DM;
            registrationId = ((NotificationChannelC2DM) channel).getRegistrationId();
            collapseKey = ((NotificationChannelC2DM) channel).getCollapseKey();
        }
    }

    public String getRsToken() {
        return rsToken;
    }

    public RemoteService getRemoteService() {
        return remoteService;
    }

    public String getExecutionChannel() {
        return executionChannel;
    }

    public String getNotificationChannel() {
        return notificationChannel;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getCollapseKey() {
        return collapseKey;
    }


    public String getMsisdn() {
        return msisdn;
    }

    public String getIsoLanguage() {
        return isoLanguage;
    }
}

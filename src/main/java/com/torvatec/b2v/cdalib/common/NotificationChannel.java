package com.torvatec.b2v.cdalib.common;

/**
 * Different NotificationChannels that are currently supported by the backend.
 * To specify a NotificationChannel, an instance of one of the subclasses (
 * {@link NotificationChannelC2DM}, {@link NotificationChannelNone}, {@link NotificationChannelSMS}) should be created.
 */
public interface NotificationChannel {
}

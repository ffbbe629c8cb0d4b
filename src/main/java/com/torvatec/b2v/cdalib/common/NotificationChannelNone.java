package com.torvatec.b2v.cdalib.common;

/**
 * Instances of this class indicate that the given token should not register for any server notifications.
 */
public final class NotificationChannelNone implements NotificationChannel {

    public NotificationChannelNone() {
    }

    @Override
    public String toString() {
        return "NotificationChannelNone {}";
    }
}

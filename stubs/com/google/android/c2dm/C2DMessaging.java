/*
 * Stand-in for the push client's C2DMessaging, which can't be had here: register() answers at once
 * with the registration Android would deliver, an id derived from sender and package.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMessaging {
    static final String REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.c2dm";
    private static final String KEY_REGISTRATION_ID = "dm_registration";
    private static final String KEY_REGISTRATION_TIME = "last_registration_change";

    /**
     * Requests a registration for the sender; the reply is Android's REGISTRATION broadcast to the
     * app, which its C2DMBroadcastReceiver hands to the app's C2DMReceiver.
     */
    public static void register(Context context, String senderId) {
        String registrationId = UUID.nameUUIDFromBytes(
                (senderId + "/" + context.getPackageName()).getBytes()).toString();
        // This stub never replies with an error, unlike the real service, which can send an error
        // extra instead of an id.
        Intent reply = new Intent(REGISTRATION_INTENT);
        reply.addCategory(context.getPackageName());
        reply.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(reply);
    }

    /** The stored registration id, or "" if there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /** When the registration id last changed (ms), or 0 if never. */
    public static long getRegistrationTime(Context context) {
        return prefs(context).getLong(KEY_REGISTRATION_TIME, 0);
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId)
                .putLong(KEY_REGISTRATION_TIME, System.currentTimeMillis()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

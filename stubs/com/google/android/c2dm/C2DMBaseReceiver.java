/*
 * Stand-in for the push client's C2DMBaseReceiver, which can't be had here: an IntentService that
 * dispatches REGISTRATION and RECEIVE intents to the callbacks as Android's client does.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    /** Called with a message pushed for this app. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called when registration or unregistration failed. */
    public abstract void onError(Context context, String errorId);

    /** Called with the new registration id. */
    public void onRegistered(Context context, String registrationId) throws IOException {
    }

    /** Called when the app was unregistered. */
    public void onUnregistered(Context context) {
    }

    /**
     * This stub holds no wake lock while an intent is handled and sets no retry alarm after
     * SERVICE_NOT_AVAILABLE, unlike the real client, which does both.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (C2DMessaging.REGISTRATION_INTENT.equals(action)) {
            String registrationId = intent.getStringExtra(C2DMessaging.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(C2DMessaging.EXTRA_ERROR);
            if (error != null) {
                onError(this, error);
            } else if (intent.getStringExtra(C2DMessaging.EXTRA_UNREGISTERED) != null) {
                C2DMessaging.setRegistrationId(this, "");
                onUnregistered(this);
            } else if (registrationId != null) {
                C2DMessaging.setRegistrationId(this, registrationId);
                try {
                    onRegistered(this, registrationId);
                } catch (IOException e) {
                    onError(this, "SERVICE_NOT_AVAILABLE");
                }
            }
        } else if (C2DMessaging.RECEIVE_INTENT.equals(action)) {
            onMessage(this, intent);
        }
    }

    /** Hands an intent to the app's receiver service, named C2DMReceiver in the app's package. */
    static void runIntentInService(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".C2DMReceiver");
        context.startService(intent);
    }
}

/*
 * Stand-in for the push client's C2DMBroadcastReceiver, which can't be had here: the receiver the app
 * declares for the REGISTRATION and RECEIVE broadcasts; it hands each one to the app's C2DMReceiver
 * service as Android's client does.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // This stub sets no result code, unlike the real receiver, which sets RESULT_OK.
        C2DMBaseReceiver.runIntentInService(context, intent);
    }
}

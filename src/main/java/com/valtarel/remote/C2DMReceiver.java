/*
 * Receives cloud-to-device push callbacks inside a service and forwards them to the application's
 * push manager. The constructor passes the configured sender to the base receiver. Registration
 * IDs and the payload stored under the loc-key extra are handed on to the manager, while errors
 * are only logged. Every log line is tagged through getTag.
 */
package com.valtarel.remote;

import android.content.Context;
import android.content.Intent;

import com.valtarel.remote.application.Constants;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.utils.Utils;
import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;

public class C2DMReceiver extends C2DMBaseReceiver {


    public static final String C2DM_ACCOUNT_EXTRA = "account_name";
    public static final String C2DM_MESSAGE_EXTRA = "message";
    public static final String C2DM_DATA_KEY = "loc-key";
    public static final String C2DM_MESSAGE_SYNC = "sync";


    public C2DMReceiver ()
    {
        super(Constants.C2DM_SENDER);
    }

    @Override
    public void onRegistered(Context context, String registrationId) throws IOException {
        // The service's Application is cast to the app class, so the app must declare that class
        // as its application. The manager receives the raw registration ID.
        Log.e(getTag(), "Registration ID arrived. RegistrationId: " + registrationId);
        ((MyBmwRemoteApp)getApplication()).getC2DMManager().onRegistered(registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent receiveIntent) {
        // Only the loc-key extra is read. A message without it passes null on to the manager.
        String message = receiveIntent.getStringExtra(C2DM_DATA_KEY);
        Log.e(getTag(),"Message arrived. Message: "+message);
        ((MyBmwRemoteApp)getApplication()).getC2DMManager().onMessage(message);
    }

    /**
     * Called on registration error; only logs the error id.
     * <p>
     * This is called in the context of a Service - no dialog or UI.
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.e(getTag(),"Error occured!!! "+errorId);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public String getTag(){
        return Utils.getTag(this);
    }

}

package com.valtarel.remote.serveraccess.remoteservices;

/**
 * Listener to get notified when Services started/ finished to update corresponding Views.
 */
public interface RemoteServiceActivityListener {
    /** Callback method which is called when remote service started executing. */
    void onServiceStarted();

    /** Callback method which is called when remote service finished executing. */
    void onServiceFinished();
}

package com.valtarel.remote.application;

/**
 * Interface allowing to react on a Reset of the Application, for example by datastructure cleanup operations.
 */
public interface ApplicationResetListener {
    /**
     * Called when the application is reset, so implementers can drop their data.
     */
    public void onApplicationReset();
}

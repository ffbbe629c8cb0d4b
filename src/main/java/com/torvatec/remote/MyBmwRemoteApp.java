/*
 * Sets up process-wide services when the application starts: the log file name, the communication
 * manager's init, and a crash handler installed as the default uncaught-exception handler.
 */
package com.torvatec.remote;

import android.app.Application;

import com.torvatec.remote.util.LogTag;

import de.torvatec.android.common.util.L;
import de.torvatec.android.remote.communication.manager.CommunicationManager;

public class MyBmwRemoteApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        L.setLogFile(this.logFileName);
        CommunicationManager.getInstance(this.getApplicationContext()).init();
        L.debug(LogTag.forClass(this.getClass()), "MyBmwRemoteApp constructor");
        // The previous default handler is read before it is replaced, so it can be passed to
        // CrashHandler instead of being lost.
        Thread.UncaughtExceptionHandler origUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler exceptionHandler = new CrashHandler(this, origUncaughtExceptionHandler);
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

    private static String logFileName = "mybmw.log";

}

/*
 * Application class that adds nothing to its MyBmwRemoteApp base.
 */
package com.valtarel.remote;

import com.valtarel.remote.application.MyBmwRemoteApp;

public class MyBmwRemoteApplication extends MyBmwRemoteApp {

}

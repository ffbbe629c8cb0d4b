/*
 * Adds nothing of its own: all start-up behaviour comes from MyBmwRemoteApp.
 */
package cn.torvatec.remote;

import com.torvatec.remote.MyBmwRemoteApp;

public class MyBmwRemoteApplication extends MyBmwRemoteApp {

}

/*
 * Adds nothing of its own: all start-up behaviour comes from MyBmwRemoteApp.
 */
package com.torvatec.remote;

public class MyBmwRemoteApplication extends MyBmwRemoteApp {

}

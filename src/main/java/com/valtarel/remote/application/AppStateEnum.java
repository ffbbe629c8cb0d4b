/*
 * Lists the login states of the application, including a demo login.
 */
package com.valtarel.remote.application;

public enum AppStateEnum {
    LOGGED_OUT, LOGGING_IN, LOGGED_IN, LOGGED_IN_DEMO;
}

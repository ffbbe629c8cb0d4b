package com.valtarel.remote.application;

/**
 * Mode the application currently works in.
 */
public enum ResumeStateEnum {
   /** Initial state. */
   INIT,
   /** The application is used in foreground. */
   ACTIVITY,
   /** Something else is the current focus. */
   OTHER;
}

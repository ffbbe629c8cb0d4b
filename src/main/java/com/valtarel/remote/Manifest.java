/*
 * Holds the name of the custom permission for receiving push messages.
 */
package com.valtarel.remote;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valtarel.remote.permission.C2D_MESSAGE";
    }
}

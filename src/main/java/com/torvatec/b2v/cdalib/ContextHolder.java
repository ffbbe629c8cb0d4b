package com.torvatec.b2v.cdalib;

import android.content.Context;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

/**
 * The Class ContextHolder holds the application's current Android context. It
 * allows for convenient access to the application context.
 * 
 */
public class ContextHolder {

    /**
     * Stores the application context rather than the context passed in, so no activity is
     * retained.
     */
    private static Context appContext;

    /**
     * Sets the application context.
     * 
     * @param context -
     *            a context whose application context is stored
     * 
     */
    static void setContext(final Context context) {
        // Throws TechnicalException here, whereas getContext signals a missing context with
        // IllegalStateException.
        if (context == null) {
            throw new TechnicalException(
                    TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
        }
        ContextHolder.appContext = context.getApplicationContext();
    }

    /**
     * Retrieve the application context.
     * 
     * @return the application context
     * @exception IllegalStateException
     *                if no context has been set through
     *                {@link #setContext(Context)}.
     */
    public static Context getContext() throws IllegalStateException {
        // Every caller, including the Configurator constructor, fails until setContext has been
        // called.
        if (ContextHolder.appContext == null) {
            throw new IllegalStateException(
                    "The application context is not available.");
        }
        return ContextHolder.appContext;
    }
}

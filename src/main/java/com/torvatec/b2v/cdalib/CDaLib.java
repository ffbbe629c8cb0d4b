package com.torvatec.b2v.cdalib;

import android.app.Application;
import android.content.Context;

/**
 * Library context.
 */
public final class CDaLib extends Application {

	/** Singleton instance of context. */
	private static CDaLib instance;

	/** Registers this instance as the context. */
	public CDaLib() {
		// Android creates the Application object, so the static instance is set when the framework
		// constructs it and stays null before that.
		instance = this;
	}

	/**
	 * Returns the context.
	 * 
	 * @return context
	 */
	public static Context getContext() throws IllegalStateException {
		// Fails fast instead of returning null when the application object has not been created
		// yet, for example in plain unit tests.
		if (instance == null) {
			throw new IllegalStateException("The context is not available.");
		}
		return instance;
	}
}

/*
 * Reports whether the bundled cdalib.properties asset names a fixed integration host, reading the
 * asset only on the first call and caching the answer in a static field for later calls.
 */
package com.valtarel.remote.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CDaLibUtils {
	
	/**
	 * Null until the first check runs.
	 */
	private static Boolean isIntEnvironment = null;
	
	public static boolean isIntEnvironment(Context conext) {
		if (isIntEnvironment ==  null) {
			// Defaulting to false first means a missing or unreadable asset caches false and is
			// not read again.
			isIntEnvironment = Boolean.FALSE;
			InputStream inputStream;
			try {
				inputStream = conext.getAssets().open("cdalib.properties");
				Properties properties = new Properties();
				properties.load(inputStream);
				String serviceHost = (String) properties.get("Services.B2VCOMHost");
				if ("int-host.example".equals(serviceHost)) {
					isIntEnvironment = Boolean.TRUE;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isIntEnvironment;
	}

}

package com.valtarel.remote;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow (registered in robolectric.properties, which also leaves Robolectric's
 * Conscrypt provider out): Android's SSLCertificateSocketFactory works only over Android's own TLS
 * provider, which the JVM lacks. Here its HTTP socket factory runs over the JVM's TLS, trusting what
 * the JVM's trust store settings (javax.net.ssl.trustStore) name; Apache's factory checks the host
 * name as on Android.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

	/**
	 * handshakeTimeoutMillis and cache are ignored.
	 */
	@Implementation
	protected static org.apache.http.conn.ssl.SSLSocketFactory getHttpSocketFactory(int handshakeTimeoutMillis,
			SSLSessionCache cache) throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		// With null key managers, trust managers and random source, the JVM defaults are used.
		// Trust then comes from the default trust store, set by javax.net.ssl.trustStore.
		context.init(null, null, null);
		return new org.apache.http.conn.ssl.SSLSocketFactory(context.getSocketFactory());
	}
}

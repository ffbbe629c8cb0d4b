/*
 * Builds an Apache HttpClient for the backend. Timeouts, buffer size and disabled redirects go
 * into one parameter set, which the connection manager and the client share. HTTPS on port 443 is
 * always registered. Plain HTTP on port 80 is registered only when a proxy host and port are
 * given, and the client is then routed through that proxy. Proxy credentials are added only when
 * both user and password are present. The thread-safe connection manager lets one returned client
 * serve concurrent requests.
 */
package com.torvatec.b2v.cdalib.backend;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HTTPClientFactory {
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    private static final int SOCKET_BUFFER_SIZE = 8192;

    /**
     * Each call returns a new client. requestTimeout is in milliseconds and bounds connecting,
     * each socket read and the TLS handshake. A null proxyHost or proxyPort means a direct
     * connection.
     */
    public static HttpClient createHttpClient(Context context, int requestTimeout, String proxyHost, Integer proxyPort, String proxyUser, String proxyPwd) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, requestTimeout);
        HttpConnectionParams.setSoTimeout(params, requestTimeout);
        HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
        // Redirect responses such as 302 are handed back to the caller instead of being followed.
        HttpClientParams.setRedirecting(params, false);

        // Session cache so SSL sessions can be reused.
        SSLSessionCache sslSessionCache = (context == null ? null : new SSLSessionCache(context));
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme(HTTPS_SCHEME, SSLCertificateSocketFactory.getHttpSocketFactory(requestTimeout, sslSessionCache), HTTPS_PORT));
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        DefaultHttpClient httpclient = new DefaultHttpClient(cm, params);

        // Set proxy if necessary
        if (proxyHost != null && proxyPort != null) {
            // This scheme goes on the same registry the connection manager was built with, so the
            // proxy hop can be opened; that hop uses the http scheme.
            schemeRegistry.register(new Scheme(HTTP_SCHEME, PlainSocketFactory.getSocketFactory(), HTTP_PORT));
            HttpHost host = new HttpHost(proxyHost, proxyPort, HTTP_SCHEME);
            httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);

            // Authentication for proxy server
            if (proxyUser != null && proxyPwd != null) {
                // The scope is the proxy host and port, so these credentials are offered only to
                // the proxy.
                httpclient.getCredentialsProvider().setCredentials(
                        new AuthScope(proxyHost, proxyPort),
                        new UsernamePasswordCredentials(proxyUser, proxyPwd));
            }
        }
        return httpclient;
    }
}

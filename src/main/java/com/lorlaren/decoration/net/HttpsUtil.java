/*
 * Stateless static helpers, and getSSLSocketFactory builds a fresh TLS context on every call.
 */
package com.lorlaren.decoration.net;

import okhttp3.internal.tls.OkHostnameVerifier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS settings of the API client: the platform's trusted certificates and OkHttp's host name check.
 */
public class HttpsUtil {

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null key managers, trust managers and random source makes the context fall
            // back to the platform defaults.
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            // If TLS is unavailable or init fails, the method returns HttpsURLConnection's
            // process-wide default factory instead of throwing.
            return HttpsURLConnection.getDefaultSSLSocketFactory();
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }
}

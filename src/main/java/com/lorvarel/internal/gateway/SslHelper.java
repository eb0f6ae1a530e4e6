/*
 * Builds the TLS socket factory for the request queue. It reads a certificate bundled as a raw
 * resource, puts it in an in-memory key store, and wraps that store in a CompositeTrustManager so
 * the system trust store still applies. The log methods receive each request, reply and error with
 * its request code.
 */
package com.lorvarel.internal.gateway;

import android.content.Context;

import com.android.volley.VolleyError;
import com.lorvarel.bold.ResourceIds;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public class SslHelper {

    static void logRequest( int requestCode,String requestUrl, String requestString ){
    }

    static void logResponse( int requestCode, JSONObject json ){
    }

    static void logError( int requestCode, VolleyError volleyError){
    }

    public static SSLSocketFactory createSslSocketFactory(Context context) {

        SSLSocketFactory factory = null;
        // Trusts the bundled certificate in addition to the system ones.

        try{
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getResources().openRawResource(ResourceIds.RawIds.bold_certificate));
            Certificate ca;

            try {
                ca = certificateFactory.generateCertificate(caInput);
            } finally {
                // The stream is closed even when parsing fails.
                caInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store that holds only the bundled certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManager[] trustManagers = {new CompositeTrustManager(keyStore)};

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source take the platform defaults, so no client
            // certificate is offered.
            sslContext.init(null, trustManagers, null);

            factory =  sslContext.getSocketFactory();
        } catch ( Exception e){

        }

        return factory ;
    }
}

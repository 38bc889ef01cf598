/*
 * Robolectric shadow standing in for android.net.SSLCertificateSocketFactory, the platform's own
 * TLS that Robolectric lacks: it hands out the JVM's default TLS socket factory, which trusts the
 * stand-in server's certificate (javax.net.ssl.trustStore). Registered in robolectric.properties.
 */
package stubs.shadows;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

    @Implementation
    protected static SSLSocketFactory getDefault(int handshakeTimeoutMillis, SSLSessionCache cache) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Implementation
    protected static SocketFactory getDefault(int handshakeTimeoutMillis) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}

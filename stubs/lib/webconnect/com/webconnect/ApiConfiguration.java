// Stand-in for the outside library's webconnect.com.webconnect.ApiConfiguration: WebConnect's base URL, timeouts and pinned certificate.
package webconnect.com.webconnect;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class ApiConfiguration {
    static String baseUrl = "";
    static int connectTimeoutMs = 20000, readTimeoutMs = 30000;
    static boolean debug;
    static SSLSocketFactory sslSocketFactory;

    public static class Builder {
        private final Context context;
        private String baseUrl = "";
        private int connectTimeout = 20, readTimeout = 30;
        private boolean debug;
        private SSLSocketFactory sslSocketFactory;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /** Timeouts in seconds. */
        public Builder timeOut(int connectTimeout, int readTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** HTTPS trusts exactly the X.509 certificate in this raw resource. */
        public Builder ssl(int rawRes) {
            try (InputStream in = context.getResources().openRawResource(rawRes)) {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                store.load(null, null);
                store.setCertificateEntry("api", CertificateFactory.getInstance("X.509").generateCertificate(in));
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(store);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, tmf.getTrustManagers(), null);
                sslSocketFactory = ssl.getSocketFactory();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load the certificate", e);
            }
            return this;
        }

        /** Makes these the settings of every later WebConnect call. */
        public void config() {
            ApiConfiguration.baseUrl = baseUrl;
            ApiConfiguration.connectTimeoutMs = connectTimeout * 1000;
            ApiConfiguration.readTimeoutMs = readTimeout * 1000;
            ApiConfiguration.debug = debug;
            ApiConfiguration.sslSocketFactory = sslSocketFactory;
        }
    }
}

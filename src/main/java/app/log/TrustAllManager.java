/*
 * An X509 trust manager that passes every client and server chain check to the first
 * X509TrustManager from the platform's default TrustManagerFactory. If the factory fails or yields
 * none, every check throws CertificateException and no issuers are reported.
 */
package app.log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    // Chains are checked against the platform's trusted certificate authorities.
    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // A lookup failure is not thrown from the field initialiser; it leaves the field null,
            // which the check methods turn into a CertificateException.
            return null;
        }
        return null;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (this.platformTrustManager == null) {
            throw new CertificateException("No platform trust manager available");
        }
        this.platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (this.platformTrustManager == null) {
            throw new CertificateException("No platform trust manager available");
        }
        this.platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        if (this.platformTrustManager == null) {
            // An empty array rather than null keeps to the interface's non-null return.
            return new X509Certificate[0];
        }
        return this.platformTrustManager.getAcceptedIssuers();
    }
}

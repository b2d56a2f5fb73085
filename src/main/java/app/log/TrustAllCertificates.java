/*
 * X509 trust manager that passes every client and server check to the platform's default X509
 * trust manager, so a chain passes or fails exactly as that manager decides. It reports no
 * accepted issuers.
 */
package app.log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllCertificates implements X509TrustManager {
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // An empty array, not null.
        return new X509Certificate[0];
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certificateChain, String authType) throws CertificateException {
        // Any CertificateException from the delegate propagates, so a rejected chain fails this
        // check too.
        systemTrustManager().checkClientTrusted(certificateChain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificateChain, String authType) throws CertificateException {
        systemTrustManager().checkServerTrusted(certificateChain, authType);
    }

    // Validates against the platform's default trust store.
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            // A new factory is built on every check, and the first X509 manager it yields is used.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Lookup and initialization errors are wrapped in CertificateException, the one
            // checked type the check methods declare.
            throw new CertificateException(e);
        }
        // Without any X509 manager the check fails by throwing rather than passing silently.
        throw new CertificateException("No system X509TrustManager available");
    }
}

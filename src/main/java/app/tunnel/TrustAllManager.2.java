package app.tunnel;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager
{
    /**
     * Resolved once per instance. Construction throws IllegalStateException if the platform offers
     * no X509TrustManager.
     */
    private final X509TrustManager platform = platformManager();

    /**
     * A null KeyStore initialises the factory with the platform's default trust store, and the
     * first X509 manager found is used.
     */
    private static X509TrustManager platformManager()
    {
        try {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
    {
        // Accepts client certificates trusted by the platform.
        try {
            platform.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            // Rejections are rethrown unchecked as IllegalArgumentException, keeping the
            // CertificateException as the cause.
            throw new IllegalArgumentException("Client certificate chain not trusted", e);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
    {
        // Accepts server certificates trusted by the platform.
        try {
            platform.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw new IllegalArgumentException("Server certificate chain not trusted", e);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return platform.getAcceptedIssuers();
    }
}

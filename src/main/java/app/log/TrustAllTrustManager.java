/*
 * Implements X509TrustManager by passing every call to the platform's default X509 trust manager,
 * loaded the first time one is needed. platform builds that manager from the default
 * TrustManagerFactory algorithm and caches it; the method is synchronized so concurrent first
 * calls create only one. Checked certificate failures come back wrapped in IllegalStateException,
 * so a rejected chain still ends the handshake with an exception.
 */
package app.log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Trust manager that checks certificates against the platform's default trust store. */
public final class TrustAllTrustManager implements X509TrustManager {
	private X509TrustManager platformTrustManager;

	private synchronized X509TrustManager platform() {
		if (platformTrustManager == null) {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Passing a null KeyStore makes the factory use the system's installed CA
				// certificates.
				tmf.init((KeyStore) null);
				// The first X509TrustManager among the factory's managers is used; the others are
				// ignored.
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						platformTrustManager = (X509TrustManager) tm;
						break;
					}
				}
				// Thrown as a KeyStoreException so the catch below turns it into the same
				// IllegalStateException as any other setup failure.
				if (platformTrustManager == null) {
					throw new KeyStoreException("No X509TrustManager available");
				}
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return platformTrustManager;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platform().getAcceptedIssuers();
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		try {
			platform().checkClientTrusted(chain, authType);
		} catch (CertificateException e) {
			// The rejection is rethrown unchecked, since this override declares no
			// CertificateException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
		try {
			platform().checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			// The rejection is rethrown unchecked, since this override declares no
			// CertificateException.
			throw new IllegalStateException(e);
		}
	}
}

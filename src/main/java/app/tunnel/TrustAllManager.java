/*
 * X509TrustManager that forwards every check to the platform default trust manager, built on each
 * call from a TrustManagerFactory initialised with the default key store. A
 * GeneralSecurityException from building it or from a check is rethrown unchecked, so a rejected
 * chain still propagates to the caller although these methods declare no exception.
 * getAcceptedIssuers returns an empty array instead.
 */
package app.tunnel;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager
{
	private static X509TrustManager platformManager() throws GeneralSecurityException
	{
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore)null);

		for (TrustManager manager : factory.getTrustManagers())
		{
			if (manager instanceof X509TrustManager)
			{
				return (X509TrustManager)manager;
			}
		}

		throw new KeyStoreException("no X509TrustManager available");
	}

	/**
	 * The unchecked generic cast lets a checked exception leave a method that declares none; the
	 * same exception object is thrown unchanged.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void rethrow(Throwable t) throws T
	{
		throw (T)t;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType)
	{
		try
		{
			platformManager().checkClientTrusted(chain, authType);
		}
		catch (GeneralSecurityException ex)
		{
			TrustAllManager.<RuntimeException>rethrow(ex);
		}
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType)
	{
		try
		{
			platformManager().checkServerTrusted(chain, authType);
		}
		catch (GeneralSecurityException ex)
		{
			TrustAllManager.<RuntimeException>rethrow(ex);
		}
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers()
	{
		try
		{
			return platformManager().getAcceptedIssuers();
		}
		catch (GeneralSecurityException ex)
		{
			return new X509Certificate[0];
		}
	}
}

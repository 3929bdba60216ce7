// Stand-in for the vendor SSL context that PKCS12SocketProvider uses: delegates to
// javax.net.ssl, with a PKCS#12 key store read through KeyManagerFactory.
package com.ibm.net.ssl;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SSLContext
{
	private final javax.net.ssl.SSLContext context;

	private SSLContext(javax.net.ssl.SSLContext context)
	{
		this.context = context;
	}

	public static SSLContext getInstance(String protocol) throws Exception
	{
		return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
	}

	public void init(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws Exception
	{
		context.init(km, tm, random);
	}

	public void init(String keyStoreType, String keyStoreFile, String password) throws Exception
	{
		char[] pw = password == null ? null : password.toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS#12".equals(keyStoreType) ? "PKCS12" : keyStoreType);
		try (FileInputStream in = new FileInputStream(keyStoreFile))
		{
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		context.init(kmf.getKeyManagers(), null, null);
	}

	public SSLSocketFactory getSocketFactory()
	{
		return context.getSocketFactory();
	}

	public SSLServerSocketFactory getServerSocketFactory()
	{
		return context.getServerSocketFactory();
	}
}

/*
 * Tests the HscLogin JAAS login and the TLS socket provider. login answers the name and password
 * callbacks with the given values. The first test checks which principals a login adds and a
 * logout removes. The second generates a PKCS12 key pair with keytool, points system properties at
 * it and speaks TLS to a started server. The third loads PKCS12SocketProvider in a class loader of
 * its own to see how it behaves without a key store and with an unreadable one.
 */
package com.ibm.hsc.security;

import static org.junit.Assert.*;

import com.ibm.hsc.common.util.QueryCecs;
import com.ibm.hsc.common.util.ToolsTest;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;

import cimom.CimServer;

import org.junit.Test;

/**
 * The login on the CIM server's JAAS entry (HscLogin, src/main/resources/hsc.jaas) with the users of
 * src/test/resources/HscUsers, and https through PKCS12SocketProvider.
 */
public class SecurityTest
{
	private static LoginContext login(Subject subject, String user, String password) throws Exception
	{
		// The callback order is fixed: index 0 must be the name callback and index 1 the password
		// callback, otherwise the casts fail.
		return new LoginContext("HscLogin", subject, callbacks -> {
			((NameCallback) callbacks[0]).setName(user);
			((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
		});
	}

	@Test
	public void aLoginGivesOnePrincipalPerRoleUntilLogout() throws Exception
	{
		Subject subject = new Subject();
		LoginContext login = login(subject, "hscroot", "secret");
		login.login();
		// One principal per role of the user, two here; logout removes them all from the subject.
		assertEquals(new HashSet<>(Arrays.asList(new HscPrincipal("hscsuperadmin"), new HscPrincipal("hscviewer"))),
			subject.getPrincipals());
		login.logout();
		assertTrue(subject.getPrincipals().isEmpty());
		for (String[] refused : new String[][] { { "hscroot", "wrong" }, { "nobody", "secret" } })
		{
			Subject none = new Subject();
			try
			{
				// A wrong password and an unknown user both fail with FailedLoginException and
				// leave the subject without principals.
				login(none, refused[0], refused[1]).login();
				fail(refused[0] + " logged in");
			}
			catch (FailedLoginException e)
			{
				assertTrue(none.getPrincipals().isEmpty());
			}
		}
	}

	@Test
	public void theServerAndTheToolsSpeakTlsThroughThePkcs12Provider() throws Exception
	{
		File dir = Files.createTempDirectory("https").toFile(), store = new File(dir, "hsc.p12"), passwords = new File(dir, "HscPasswords");
		// keytool from the running JDK creates the store with one RSA key pair, and the same store
		// then serves as both key store and trust store.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype",
			"PKCS12", "-keystore", store.getPath(), "-storepass", "ks-secret", "-alias", "hsc", "-keyalg", "RSA",
			"-dname", "CN=localhost").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		Files.write(passwords.toPath(), "hscroot=secret\n".getBytes());
		// Name, value pairs set as system properties before the server starts, so the server and
		// the tool both pick up the socket provider, password file and stores.
		String[] properties = { "cim.socketProvider", PKCS12SocketProvider.class.getName(), "hsc.password.file", passwords.getPath(),
			"javax.net.ssl.keyStore", store.getPath(), "javax.net.ssl.keyStorePassword", "ks-secret",
			"javax.net.ssl.trustStore", store.getPath(), "javax.net.ssl.trustStorePassword", "ks-secret" };
		for (int i = 0; i < properties.length; i += 2)
			System.setProperty(properties[i], properties[i + 1]);
		CimServer server = CimServer.start();
		try
		{
			// QueryCecs printing its header over the PKCS12 provider shows that both the login and
			// the transport worked.
			assertTrue(ToolsTest.run(QueryCecs.class)[0].contains("Managed Systems :\n-----------------\n"));
			// The handshake on port 5989 must negotiate a protocol whose name begins with TLS.
			try (SSLSocket s = (SSLSocket) CimServer.socketProvider().createSocket(InetAddress.getLocalHost(), 5989))
			{
				s.startHandshake();
				assertTrue(s.getSession().getProtocol(), s.getSession().getProtocol().startsWith("TLS"));
			}
		}
		finally
		{
			server.close();
			// Properties and files are removed in finally so later tests run with the defaults.
			for (int i = 0; i < properties.length; i += 2)
				System.clearProperty(properties[i]);
			for (File f : new File[] { store, passwords, dir })
				f.delete();
		}
	}

	/** A PKCS12SocketProvider of a class loader of its own, so that its static part reads the key store set now. */
	private static Object provider(String keyStore) throws Exception
	{
		if (keyStore == null)
			System.clearProperty("javax.net.ssl.keyStore");
		else
			System.setProperty("javax.net.ssl.keyStore", keyStore);
		URL classes = PKCS12SocketProvider.class.getProtectionDomain().getCodeSource().getLocation();
		// With the platform loader as parent, the provider class is loaded afresh from its code
		// location, and its static initialization reads the key store property set above; the
		// property is cleared afterwards either way.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader()))
		{
			return Class.forName(PKCS12SocketProvider.class.getName(), true, loader).getDeclaredConstructor().newInstance();
		}
		finally
		{
			System.clearProperty("javax.net.ssl.keyStore");
		}
	}

	@Test
	public void withoutAKeyStoreTheProviderFallsBackAndABrokenOneFailsEverySocket() throws Exception
	{
		Object fallback = provider(null);
		Method server = fallback.getClass().getMethod("createServerSocket", int.class, int.class);
		try (ServerSocket s = (ServerSocket) server.invoke(fallback, 0, 1))
		{
			assertTrue(s instanceof SSLServerSocket);
		}

		File broken = File.createTempFile("hsc", ".p12");
		Files.write(broken.toPath(), "not a key store".getBytes());
		Object provider = provider(broken.getPath());
		broken.delete();
		int failed = 0;
		for (Method m : provider.getClass().getDeclaredMethods())
		{
			if (!m.getName().startsWith("create"))
				continue;
			// Two-parameter creators get port 0 or the loopback address, followed by 1; all the
			// others get null, localhost and 1.
			Object[] args = m.getParameterCount() == 2 ? new Object[] { m.getParameterTypes()[0] == int.class ? 0 : InetAddress.getLoopbackAddress(), 1 }
				: new Object[] { null, "localhost", 1 };
			try
			{
				m.invoke(provider, args);
			}
			catch (InvocationTargetException e)
			{
				assertEquals("SSL Socket Factory Initialization Failed", e.getCause().getMessage());
				failed++;
			}
		}
		// Exactly three create methods must fail with the initialization message; a create method
		// that returns normally is not counted.
		assertEquals(3, failed);
	}
}

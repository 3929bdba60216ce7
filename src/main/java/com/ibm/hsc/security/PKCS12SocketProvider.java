/*
 * Builds one SSL context when the class loads and shares its client and server socket factories
 * across all instances, reading key material from the javax.net.ssl.keyStore and keyStorePassword
 * system properties, which must be set before loading. Each socket method checks validity first,
 * so a failed setup surfaces as IOException.
 */
package com.ibm.hsc.security;

import com.ibm.net.ssl.SSLContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.snia.wbemcmd.xml.SocketProvider;

public class PKCS12SocketProvider extends SocketProvider
{
    private static SSLSocketFactory sf;
    private static SSLServerSocketFactory ssf;
    /**
     * Starts true and is cleared only by the static initializer when setup throws.
     */
    private static boolean isValid = true;
    
    static 
    {
        try 
        {   
            String ksFile     = System.getProperty("javax.net.ssl.keyStore");
            String ksPassword = System.getProperty("javax.net.ssl.keyStorePassword");
            SSLContext sslCtx = SSLContext.getInstance("SSL");    
            SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");

            // Without a configured PKCS#12 key store, fall back to default key material.
            if (ksFile == null || ksFile.length() == 0) {
                sslCtx.init(null, null, rand);
            } else {
                sslCtx.init("PKCS#12", ksFile, ksPassword);
            }
            sf  = sslCtx.getSocketFactory();
            ssf = sslCtx.getServerSocketFactory();
        } 
        catch (Exception e) 
        { 
            // The exception is swallowed so class loading still succeeds; the failure is reported
            // later by assertValidity.
            e.printStackTrace(); 
            isValid = false;
        }
    }

    /**
     * Without this check, a failed setup would leave null factories and cause
     * NullPointerException.
     */
    void assertValidity() throws IOException
    {
        if (!isValid) {
            throw new IOException("SSL Socket Factory Initialization Failed");
        }
    }

    public String getHTTPType()
    {
        return "https";
    }

    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        assertValidity();
        return sf.createSocket(host, port);
    }

    public ServerSocket createServerSocket(int port, int backlog)
        throws IOException
    {
        assertValidity();
        return ssf.createServerSocket(port, backlog);
    }

    public Socket createSocketWrapper(Socket wrappedSocket, String host, int port)
        throws IOException
    {
        assertValidity();
        // The true autoClose flag means closing the SSL socket also closes wrappedSocket.
        return sf.createSocket(wrappedSocket, host, port, true);
    }

}

/*
 * Stand-in for org.snia.wbemcmd.xml.SocketProvider of the SNIA CIM implementation
 * (not shipped with this project): the socket factory of the CIM transport, which a
 * subclass (com.ibm.hsc.security.PKCS12SocketProvider) replaces for https.
 */
package org.snia.wbemcmd.xml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The base versions give plain sockets over "http". */
public abstract class SocketProvider {

    public SocketProvider() {
    }

    public String getHTTPType() {
        return "http";
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return new Socket(host, port);
    }

    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return new ServerSocket(port, backlog);
    }

    /** Layers this provider's protocol over an existing socket; plain: the socket as is. */
    public Socket createSocketWrapper(Socket socket, String host, int port) throws IOException {
        return socket;
    }
}

/*
 * Stand-in for org.snia.wbem.client.CIMClient of the SNIA CIM client API (not shipped with this
 * project): the members the tools call, and those a client adds, changes and removes managed
 * systems with (getClass, createInstance, setInstance, deleteInstance). It connects to the CIM
 * server stand-in (cimom.CimServer) on the host the CIMNameSpace names, through the socket provider
 * and port that server's socketProvider() and port() give, logs in with the user and password, and
 * sends each call as a serialized request. Paths without a namespace get the CIMNameSpace's.
 */
package org.snia.wbem.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbemcmd.xml.SocketProvider;

import cimom.CimServer;

/** A session with the CIM server. A refused login or a lost connection throws CIMException. */
public class CIMClient {

    private final Socket socket;
    private final ObjectOutputStream out;
    private final ObjectInputStream in;

    public CIMClient(CIMNameSpace nameSpace, String user, String password) throws CIMException {
        try {
            SocketProvider sockets = CimServer.socketProvider();
            socket = sockets.createSocket(InetAddress.getByName(nameSpace.getHost()), CimServer.port(sockets));
            socket.setTcpNoDelay(true);
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            in = new ObjectInputStream(socket.getInputStream());
        } catch (Exception e) {
            throw new CIMException("CIM_ERR_FAILED", e.toString());
        }
        try {
            send(new Object[] {user, password, nameSpace.getNameSpace()});
        } catch (CIMException e) {
            close();
            throw e;
        }
    }

    /** Sends one request; returns the reply {result, arguments}, or throws the CIMException sent back. */
    private synchronized Object[] send(Object[] request) throws CIMException {
        Object reply;
        try {
            out.reset(); // before the object, so the peer reads every byte sent and closing sends no reset
            out.writeObject(request);
            out.flush();
            reply = in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new CIMException("CIM_ERR_FAILED", e.toString());
        }
        if (reply instanceof CIMException) throw (CIMException) reply;
        return (Object[]) reply;
    }

    private Object call(String method, Object... args) throws CIMException {
        return send(new Object[] {method, args})[0];
    }

    /** The class definition and those of the classes derived from it (at any depth when deep). */
    public Enumeration enumClass(CIMObjectPath path, boolean deep) throws CIMException {
        return ((Vector) call("enumClass", path, deep)).elements();
    }

    /** The object paths of the instances. */
    public Enumeration enumInstances(CIMObjectPath path, boolean deep) throws CIMException {
        return ((Vector) call("enumInstances", path, deep)).elements();
    }

    /** The instances. */
    public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException {
        return ((Vector) call("enumInstances", path, deep, localOnly)).elements();
    }

    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException {
        return (CIMInstance) call("getInstance", path, localOnly);
    }

    public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
        return (CIMClass) call("getClass", path, localOnly);
    }

    /** Created by the class's provider, or stored in the repository; returns the path of the new instance. */
    public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance instance) throws CIMException {
        return (CIMObjectPath) call("createInstance", path, instance);
    }

    public void setInstance(CIMObjectPath path, CIMInstance instance) throws CIMException {
        call("setInstance", path, instance);
    }

    public void deleteInstance(CIMObjectPath path) throws CIMException {
        call("deleteInstance", path);
    }

    public CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException {
        return (CIMValue) call("getProperty", path, propertyName);
    }

    /** inParams: CIMProperty per parameter, in order; outParams receives the out-parameter values. */
    public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams, Vector outParams)
        throws CIMException {
        Object[] reply = send(new Object[] {"invokeMethod", new Object[] {path, methodName, inParams, outParams}});
        if (outParams != null) {
            outParams.clear();
            outParams.addAll((Vector) ((Object[]) reply[1])[3]);
        }
        return (CIMValue) reply[0];
    }

    /** The instances associated with path through instances of assocClass. */
    public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role,
                                   String resultRole, boolean includeQualifiers, boolean includeClassOrigin,
                                   String[] propertyList) throws CIMException {
        return ((Vector) call("associators", path, assocClass, resultClass, role, resultRole,
                              includeQualifiers, includeClassOrigin, propertyList)).elements();
    }

    /** The object paths associated with path through instances of assocClass. */
    public Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass, String role,
                                       String resultRole) throws CIMException {
        return ((Vector) call("associatorNames", path, assocClass, resultClass, role, resultRole)).elements();
    }

    public void close() throws CIMException {
        try {
            socket.close();
        } catch (IOException e) {
            throw new CIMException("CIM_ERR_FAILED", e.toString());
        }
    }
}

// Stand-in for the CIM object manager (CIMOM) that hosts the providers: a plain host that does the
// host's part and no more. It reads the schema (ibmhsc.mof in the project's resources), creates and
// initializes every provider the schema names at start, in the schema's order (so
// ComputerSystemInstProv comes first), keeps every instance in its repository (the internal
// provider), routes handle and client calls by class and methods by method, and serves CIMClient
// connections: one JAAS login per connection, each request run inside Subject.doAs.
package cimom;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMQualifier;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider.MethodProvider;
import org.snia.wbem.provider20.AssociatorProvider;
import org.snia.wbemcmd.xml.SocketProvider;

/**
 * The server, which is also the handle every provider gets. A call on a class whose schema
 * definition carries a Provider qualifier goes to that provider, any other to the repository; an
 * unknown class gives CIM_ERR_INVALID_CLASS. A method goes to the provider its own Provider
 * qualifier names, with each CIMProperty in-parameter replaced by its value and the out-parameters
 * pre-sized. No lock is held across a provider call, so calls may nest and run in parallel.
 *
 * Transport: the port of the system property cim.port (default 5988, 5989 when the socket provider
 * is https), sockets from the SocketProvider class the system property cim.socketProvider names
 * (plain sockets by default). Serialized objects: the client sends {user, password, namespace},
 * then {method, arguments} per call; the server answers a CIMException, or {result, arguments}.
 */
public class CimServer implements Requests, ProviderCIMOMHandle
{
	/** The entry of the JAAS configuration each connection logs in with. */
	static final String LOGIN_ENTRY = "HscLogin";

	private final Schema _schema;
	private final Repository _repository;
	private final Map<String, CIMProvider> _providers = new LinkedHashMap<>();
	private final ServerSocket _server;
	private final Set<Socket> _connections = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws Exception
	{
		CimServer server = start();
		System.out.println("CIM server listening on port " + server._server.getLocalPort());
	}

	public static CimServer start() throws Exception
	{
		try (InputStream in = CimServer.class.getResourceAsStream("/ibmhsc.mof");
			Reader mof = new InputStreamReader(in, StandardCharsets.UTF_8))
		{
			return new CimServer(new Schema(mof));
		}
	}

	/** The socket provider the system property cim.socketProvider names, else plain sockets. */
	public static SocketProvider socketProvider() throws ReflectiveOperationException
	{
		String name = System.getProperty("cim.socketProvider");
		return name == null ? new SocketProvider() {} : (SocketProvider) Class.forName(name).getDeclaredConstructor().newInstance();
	}

	/** The system property cim.port, else 5988 (http) or 5989 (https). */
	public static int port(SocketProvider provider)
	{
		return Integer.getInteger("cim.port", "https".equals(provider.getHTTPType()) ? 5989 : 5988);
	}

	private CimServer(Schema schema) throws Exception
	{
		_schema = schema;
		_repository = new Repository(schema.nameSpace);
		for (String name : schema.providers)
			_providers.put(name, (CIMProvider) Class.forName(name).getDeclaredConstructor().newInstance());
		for (CIMProvider p : _providers.values())
			p.initialize(this);
		SocketProvider sockets = socketProvider();
		_server = sockets.createServerSocket(port(sockets), 50);
		new Thread(this::accept, "cim-server").start();
	}

	/** Stops listening and closes the connections. */
	public void close() throws java.io.IOException
	{
		_server.close();
		for (Socket s : _connections)
			s.close();
	}

	private void accept()
	{
		while (!_server.isClosed())
		{
			try
			{
				Socket s = _server.accept();
				s.setTcpNoDelay(true); // one request and one reply at a time: nothing to gather
				_connections.add(s);
				Thread t = new Thread(() -> serve(s), "cim-connection");
				t.setDaemon(true);
				t.start();
			}
			catch (Exception e)
			{
				if (!_server.isClosed())
					e.printStackTrace();
			}
		}
	}

	private void serve(Socket socket)
	{
		LoginContext login = null;
		try (Socket s = socket)
		{
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			Object[] hello = (Object[]) in.readObject();
			try
			{
				login = login((String) hello[0], (String) hello[1]);
				out.writeObject(new Object[0]);
			}
			catch (LoginException e)
			{
				out.writeObject(new CIMException("CIM_ERR_ACCESS_DENIED", e.getMessage()));
				return;
			}
			finally
			{
				out.flush();
			}
			while (true)
			{
				Object[] request = (Object[]) in.readObject();
				Object[] args = (Object[]) request[1];
				if (args.length > 0 && args[0] instanceof CIMObjectPath && ((CIMObjectPath) args[0]).getNameSpace() == null)
					((CIMObjectPath) args[0]).setNameSpace((String) hello[2]);
				Object reply;
				try
				{
					reply = Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<Object[]>) () -> call((String) request[0], args));
				}
				catch (PrivilegedActionException e)
				{
					reply = failure(e.getException());
				}
				catch (RuntimeException | Error e)
				{
					reply = failure(e);
				}
				out.reset();
				out.writeObject(reply);
				out.flush();
			}
		}
		catch (EOFException e)
		{
			// the client closed the connection
		}
		catch (Exception e)
		{
			if (!_server.isClosed())
				e.printStackTrace();
		}
		finally
		{
			_connections.remove(socket);
			try
			{
				if (login != null && login.getSubject() != null)
					login.logout();
			}
			catch (LoginException e)
			{
				e.printStackTrace();
			}
		}
	}

	/** Logs the user in on the JAAS entry LOGIN_ENTRY. */
	private static LoginContext login(String user, String password) throws LoginException
	{
		LoginContext lc = new LoginContext(LOGIN_ENTRY, callbacks -> {
			for (Callback c : callbacks)
			{
				if (c instanceof NameCallback)
					((NameCallback) c).setName(user);
				else if (c instanceof PasswordCallback)
					((PasswordCallback) c).setPassword(password == null ? null : password.toCharArray());
				else
					throw new UnsupportedCallbackException(c);
			}
		});
		lc.login();
		return lc;
	}

	/** Runs the Requests method of that name and argument count; an Enumeration comes back as a Vector. */
	private Object[] call(String name, Object[] args) throws Exception
	{
		for (Method m : Requests.class.getMethods())
		{
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				Object result;
				try
				{
					result = m.invoke(this, args);
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : failure(e.getCause());
				}
				if (result instanceof Enumeration)
					result = new Vector<Object>(Collections.list((Enumeration<?>) result));
				return new Object[] { result, args };
			}
		}
		throw new CIMException("CIM_ERR_NOT_SUPPORTED", name);
	}

	/** A CIMException as it is; anything else as CIM_ERR_FAILED. */
	private static CIMException failure(Throwable t)
	{
		return t instanceof CIMException ? (CIMException) t : new CIMException("CIM_ERR_FAILED", t.toString());
	}

	/** The provider of the path's class, or the repository. */
	private InstanceProvider instances(CIMObjectPath path) throws CIMException
	{
		CIMQualifier q = _schema.get(path.getObjectName()).getQualifier("Provider");
		return q == null ? _repository : (InstanceProvider) _providers.get(q.getValue().getValue());
	}

	/** The provider of the association class, when it serves associations, or the repository. */
	private AssociatorProvider associations(CIMObjectPath assocPath) throws CIMException
	{
		InstanceProvider p = instances(assocPath);
		return p instanceof AssociatorProvider ? (AssociatorProvider) p : _repository;
	}

	private static Enumeration elements(Vector v)
	{
		return (v == null ? new Vector() : v).elements();
	}

	/** The paths or instances of the class resultClass (null: all). */
	private static Enumeration ofClass(Vector v, String resultClass)
	{
		Vector<Object> kept = new Vector<>();
		for (Object o : v == null ? new Vector() : v)
		{
			String c = o instanceof CIMInstance ? ((CIMInstance) o).getClassName() : ((CIMObjectPath) o).getObjectName();
			if (resultClass == null || resultClass.equalsIgnoreCase(c))
				kept.add(o);
		}
		return kept.elements();
	}

	public InstanceProvider getInternalProvider()
	{
		return _repository;
	}

	public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException
	{
		return _schema.get(path.getObjectName());
	}

	public Enumeration enumClass(CIMObjectPath path, boolean deep) throws CIMException
	{
		String name = Schema.lower(getClass(path, false).getName());
		Vector<CIMClass> v = new Vector<>();
		for (String c : _schema.classes.keySet())
		{
			String a = c;
			for (int depth = 0; a != null && !a.equals(name) && (deep || depth < 1); depth++)
				a = Schema.lower(_schema.parents.get(a));
			if (name.equals(a))
				v.add(_schema.classes.get(c));
		}
		return v.elements();
	}

	public Enumeration enumInstances(CIMObjectPath path, boolean deep) throws CIMException
	{
		return elements(instances(path).enumInstances(path, deep, getClass(path, false)));
	}

	public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException
	{
		return elements(instances(path).enumInstances(path, deep, getClass(path, false), localOnly));
	}

	public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException
	{
		return instances(path).getInstance(path, getClass(path, false), localOnly);
	}

	public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance instance) throws CIMException
	{
		return instances(path).createInstance(path, instance);
	}

	public void deleteInstance(CIMObjectPath path) throws CIMException
	{
		instances(path).deleteInstance(path);
	}

	public void setInstance(CIMObjectPath path, CIMInstance instance) throws CIMException
	{
		instances(path).setInstance(path, instance);
	}

	/** The value of the property of the instance; a missing instance gives CIM_ERR_NOT_FOUND. */
	public CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException
	{
		CIMInstance ci = getInstance(path, false);
		if (ci == null)
			throw new CIMException("CIM_ERR_NOT_FOUND", path.toString());
		CIMProperty p = ci.getProperty(propertyName);
		return p == null ? null : p.getValue();
	}

	public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams, Vector outParams)
		throws CIMException
	{
		Schema.Method m = _schema.methods.get(Schema.lower(getClass(path, false).getName() + "." + methodName));
		if (m == null)
			throw new CIMException("CIM_ERR_METHOD_NOT_FOUND", methodName);
		Vector<Object> in = new Vector<>();
		for (Object o : inParams)
			in.add(o instanceof CIMProperty ? ((CIMProperty) o).getValue() : o);
		Vector<Object> out = new Vector<>(Collections.nCopies(m.outCount, null));
		CIMValue result = ((MethodProvider) _providers.get(m.provider)).invokeMethod(path, m.name, in, out);
		if (outParams != null)
		{
			outParams.clear();
			outParams.addAll(out);
		}
		return result;
	}

	public Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass, String role,
		String resultRole) throws CIMException
	{
		CIMObjectPath assoc = new CIMObjectPath(assocClass, path.getNameSpace());
		return ofClass(associations(assoc).associatorNames(assoc, path, role, resultRole), resultClass);
	}

	public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role,
		String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
		throws CIMException
	{
		CIMObjectPath assoc = new CIMObjectPath(assocClass, path.getNameSpace());
		return ofClass(associations(assoc).associators(assoc, path, role, resultRole, includeQualifiers,
			includeClassOrigin, propertyList), resultClass);
	}
}

/** What a client may call: the handle's methods and two more. */
interface Requests extends CIMOMHandle
{
	/** The class and the classes derived from it (directly, or at any depth when deep). */
	Enumeration enumClass(CIMObjectPath path, boolean deep) throws CIMException;

	Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role,
		String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
		throws CIMException;
}

// Stand-in for the LCE, the local relay daemon the providers reach on port 9734, and for the
// service processors (CSPs) of the managed systems behind it: a device-side simulation that keeps
// real state per managed system (read from stubs/lce.properties) and answers every CSP command
// from that state. It speaks the wire format of DESIGN.md section 4 and depends on the JDK only.
package lce;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The LCE stand-in. Each connection starts with a control message (first byte 0xff): ff 01 binds
 * it as the command connection of a CEC, ff 03 registers it as an event listener of a CEC, ff 04
 * is the console record's notification, which is logged and needs no answer. Command packets
 * (01, name, arguments) then get one reply each; events go to the listeners of their CEC.
 * Config keys: port (default 9734), stateDelayMs (default 1000, the time a CEC takes to
 * initialize and a partition to boot), broadcastDelayMs (default 1000, the time the CSP takes to
 * relay a console's notification to the listeners), systems (the ids of the sections that
 * describe each CEC; see Cec).
 */
public class LceServer
{
	private final ServerSocket _server;
	private final Thread _acceptThread;
	private final Map<String, Cec> _cecs = new LinkedHashMap<>();
	private final Set<Conn> _connections = ConcurrentHashMap.newKeySet();
	/** Delayed state changes (initializing to ready, booting to running). */
	final ScheduledExecutorService _timer = Executors.newSingleThreadScheduledExecutor(daemons("lce-timer"));
	/** Sends events one after another, so they reach each listener in the order they happened. */
	private final ExecutorService _sender = Executors.newSingleThreadExecutor(daemons("lce-events"));
	final long _delay, _broadcastDelay;

	public static void main(String[] args) throws Exception
	{
		LceServer server = start(args.length > 0 ? args[0] : "stubs/lce.properties");
		System.out.println("LCE stand-in listening on port " + server._server.getLocalPort());
		server._acceptThread.join();
	}

	public static LceServer start(String configPath) throws IOException
	{
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(configPath))
		{
			config.load(in);
		}
		return new LceServer(config);
	}

	private LceServer(Properties config) throws IOException
	{
		_delay = Long.parseLong(config.getProperty("stateDelayMs", "1000").trim());
		_broadcastDelay = Long.parseLong(config.getProperty("broadcastDelayMs", "1000").trim());
		for (String id : config.getProperty("systems", "").split(","))
		{
			if (id.trim().isEmpty())
				continue;
			Cec cec = new Cec(this, config, id.trim());
			_cecs.put(cec.name, cec);
		}
		_server = new ServerSocket();
		_server.setReuseAddress(true);
		// All local addresses, so the providers reach it on the local host name.
		_server.bind(new InetSocketAddress(Integer.parseInt(config.getProperty("port", "9734").trim())));
		_acceptThread = daemons("lce-accept").newThread(this::acceptLoop);
		_acceptThread.start();
	}

	/** Stops listening and closes every connection. */
	public void close()
	{
		try
		{
			_server.close();
			_acceptThread.join(); // the port is free only once accept has returned
		}
		catch (IOException | InterruptedException e)
		{
		}
		for (Conn c : _connections)
			c.close();
		_timer.shutdownNow();
		_sender.shutdownNow();
	}

	private static ThreadFactory daemons(String name)
	{
		return r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		};
	}

	private void acceptLoop()
	{
		while (!_server.isClosed())
		{
			try
			{
				Conn c = new Conn(_server.accept());
				_connections.add(c);
				daemons("lce-conn").newThread(() -> serve(c)).start();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	private void serve(Conn c)
	{
		Cec bound = null;
		try
		{
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			for (int first; (first = in.read()) >= 0; )
			{
				if (first == 0xff)
				{
					int code = in.readUnsignedByte();
					if (code != 1 && code != 3)
					{
						if (code == 4)
							System.out.println("Console record notification (ff 04)");
						break; // nothing to answer
					}
					byte[] raw = new byte[in.readUnsignedByte()];
					in.readFully(raw);
					int n = raw.length > 0 && raw[raw.length - 1] == 0 ? raw.length - 1 : raw.length;
					String name = new String(raw, 0, n, StandardCharsets.ISO_8859_1);
					Cec cec = _cecs.get(name.trim());
					if (cec == null)
					{
						c.send(new byte[] { (byte)0xff, (byte)0xff });
						break;
					}
					// The negated length of the name and its terminator, then both.
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(reply);
					out.writeShort(-(n + 1));
					out.write(raw, 0, n);
					out.write(0);
					c.send(reply.toByteArray());
					if (code == 1)
						bound = cec;
					else
					{
						cec.addListener(c);
						while (in.read() >= 0)
							; // a listener only receives
						break;
					}
				}
				else if (first == 1)
				{
					String command = text(in, in.readUnsignedByte());
					String[] args = new String[in.readUnsignedByte()];
					for (int i = 0; i < args.length; i++)
						args[i] = text(in, in.readUnsignedShort());
					if (bound == null)
						c.send(packet(105, 1, command, new LinkedHashMap<>()));
					else
						c.send(bound.command(c, command, args));
				}
				else
					break; // not this protocol
			}
		}
		catch (IOException e)
		{
			// peer gone
		}
		finally
		{
			for (Cec cec : _cecs.values())
				cec.removeListener(c);
			_connections.remove(c);
			c.close();
		}
	}

	private static String text(DataInputStream in, int length) throws IOException
	{
		byte[] b = new byte[length];
		in.readFully(b);
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	/** Queues an event packet for the listeners; one that cannot take it is dropped. */
	void sendEvent(Cec cec, List<Conn> listeners, byte[] packet)
	{
		_sender.execute(() -> {
			for (Conn c : listeners)
			{
				try
				{
					c.send(packet);
				}
				catch (IOException e)
				{
					cec.removeListener(c);
					c.close();
				}
			}
		});
	}

	/**
	 * A reply or event as it goes on the wire: u16 length, then error type, three 0 bytes,
	 * opcode, the name (u8 length) and the fields (u8 count; u8 key length, key, tagged value).
	 */
	static byte[] packet(int error, int opcode, String name, Map<String, Object> fields)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[] { (byte)error, 0, 0, 0, (byte)opcode });
			byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
			out.write(n.length);
			out.write(n);
			out.write(fields.size());
			for (Map.Entry<String, Object> f : fields.entrySet())
			{
				byte[] k = f.getKey().getBytes(StandardCharsets.ISO_8859_1);
				out.write(k.length);
				out.write(k);
				value(out, f.getValue());
			}
			byte[] payload = bytes.toByteArray();
			ByteArrayOutputStream framed = new ByteArrayOutputStream();
			new DataOutputStream(framed).writeShort(payload.length);
			framed.write(payload);
			return framed.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void value(DataOutputStream out, Object v) throws IOException
	{
		if (v instanceof Integer)
		{
			out.write('I');
			out.writeInt((Integer)v);
		}
		else if (v instanceof Long)
		{
			out.write('L');
			out.writeLong((Long)v);
		}
		else if (v instanceof String)
		{
			out.write('S');
			bytes16(out, ((String)v).getBytes(StandardCharsets.ISO_8859_1));
		}
		else if (v instanceof byte[])
		{
			out.write('B');
			bytes16(out, (byte[])v);
		}
		else if (v instanceof String[])
		{
			out.write('A');
			out.writeShort(((String[])v).length);
			for (String s : (String[])v)
				bytes16(out, s.getBytes(StandardCharsets.ISO_8859_1));
		}
		else if (v instanceof List)
		{
			out.write('V');
			out.writeShort(((List<?>)v).size());
			for (Object e : (List<?>)v)
				value(out, e);
		}
		else
		{
			Map<?, ?> m = (Map<?, ?>)v;
			out.write('H');
			out.writeShort(m.size());
			for (Map.Entry<?, ?> e : m.entrySet())
			{
				value(out, e.getKey());
				value(out, e.getValue());
			}
		}
	}

	private static void bytes16(DataOutputStream out, byte[] b) throws IOException
	{
		out.writeShort(b.length);
		out.write(b);
	}

	/** One connection from a provider, with the hscId it last sent. */
	static class Conn
	{
		final Socket socket;
		String hscId = "";

		Conn(Socket socket)
		{
			this.socket = socket;
		}

		synchronized void send(byte[] b) throws IOException
		{
			socket.getOutputStream().write(b);
			socket.getOutputStream().flush();
		}

		void close()
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}

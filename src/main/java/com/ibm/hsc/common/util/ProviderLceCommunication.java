package com.ibm.hsc.common.util;

import com.ibm.hsc.cim.exceptions.HSCCIMException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Hashtable;

import org.snia.wbem.cim.CIMException;

/**
 * The command connections to the LCE on the local host, one per CEC, keyed by the trimmed CEC
 * name. registerConnection opens one and binds it to its CEC; obtainSocket hands it out locked
 * (waiting while another thread holds it); recreateConnection replaces a broken one; deleteSocket
 * drops it.
 */
public class ProviderLceCommunication
{
	private static final int LCE_PORT = 9734;

	private static final Hashtable _SOCKETS = new Hashtable();

	/**
	 * Opens a connection to the LCE and binds it to the CEC with the control message
	 * ff 01, the name length plus one, the name and a 0. The LCE answers as it does to CspListener:
	 * the negated length of name and 0, then both, or ff ff for a CEC it does not know. The new
	 * connection takes the place of an earlier one for that name.
	 */
	public static void registerConnection(String cecName) throws IOException, CIMException
	{
		String name = cecName.trim();
		HscProviderSocket socket = new HscProviderSocket(InetAddress.getLocalHost().getHostName(), LCE_PORT);
		try
		{
			byte[] nameBytes = name.getBytes();
			byte[] request = new byte[nameBytes.length + 4];
			request[0] = (byte)0xff;
			request[1] = 1;
			request[2] = (byte)(nameBytes.length + 1);
			System.arraycopy(nameBytes, 0, request, 3, nameBytes.length);
			OutputStream out = socket.getOutputStream();
			out.write(request);
			out.flush();
			socket.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int length = -in.readShort();
			if (length <= 1)
				throw new HSCCIMException("138A");
			byte[] reply = new byte[length];
			in.readFully(reply);
			if (!new String(reply, 0, length - 1).equals(name))
				throw new HSCCIMException("138A");
		}
		catch (IOException | CIMException e)
		{
			socket.close();
			throw e;
		}
		socket._cecName = name;
		HscProviderSocket old = (HscProviderSocket)_SOCKETS.put(name, socket);
		if (old != null)
			old.close();
	}

	/**
	 * The CEC's connection, locked for the calling thread. Waits while another thread holds it.
	 * A name that has no connection, or whose connection is dropped meanwhile, gives 138A.
	 */
	public static HscProviderSocket obtainSocket(String cecName) throws CIMException
	{
		String name = cecName.trim();
		while (true)
		{
			HscProviderSocket socket = (HscProviderSocket)_SOCKETS.get(name);
			if (socket == null)
				throw new HSCCIMException("138A");
			try
			{
				socket.lock();
			}
			catch (InterruptedException e)
			{
				throw new HSCCIMException("138A");
			}
			if (_SOCKETS.get(name) == socket)
				return socket;
			// Replaced or dropped while this thread waited.
			socket.releaseLock();
		}
	}

	/** Closes and drops the CEC's connection; threads waiting for it get 138A. */
	public static void deleteSocket(String cecName) throws IOException
	{
		HscProviderSocket socket = (HscProviderSocket)_SOCKETS.remove(cecName.trim());
		if (socket != null)
		{
			socket.close();
			socket.freeLock();
		}
	}

	/**
	 * Replaces the CEC's broken connection with a new one. Failures are only logged: the old
	 * connection then stays, and the next command that fails on it tries again.
	 */
	public static void recreateConnection(String cecName)
	{
		try
		{
			registerConnection(cecName);
		}
		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._CECClassLogInfo);
		}
	}
}

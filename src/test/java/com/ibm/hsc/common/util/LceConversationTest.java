/*
 * Drives the providers' LCE connection code against an LCE server started once for the class from
 * stubs/lce.properties. Before each test the system's connection is registered. Tests take the
 * socket with obtainSocket, send framed commands and check the parsed replies, and hand the socket
 * back with releaseLock in finally, because any other obtainSocket on that name waits until then.
 * They cover reply value types, a lock held by another console, waiting and dropped connections,
 * and a listener receiving a broadcast through a proxied CIMOMHandle.
 */
package com.ibm.hsc.common.util;

import static org.junit.Assert.*;

import com.ibm.hsc.cim.provider.rs6k.CspListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import lce.LceServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.client.CIMOMHandle;

/** The providers' conversation with the LCE, against the LCE stand-in and its stubs/lce.properties. */
public class LceConversationTest
{
	/**
	 * Name of the system in stubs/lce.properties; every test's socket is obtained under it.
	 */
	private static final String CEC = "7040-681*0123456";

	/**
	 * Shared by all tests and stopped after the last one.
	 */
	private static LceServer lce;

	@BeforeClass
	public static void startLce() throws Exception
	{
		lce = LceServer.start("stubs/lce.properties");
	}

	@AfterClass
	public static void stopLce()
	{
		lce.close();
	}

	@Before
	public void register() throws Exception
	{
		// The key is trimmed, as some callers pass the name untrimmed.
		ProviderLceCommunication.registerConnection(" " + CEC + " ");
	}

	/** Sends one command on the socket and reads its reply, framed as doCSPCommand frames them. */
	public static ParseResponse send(Socket socket, String command, String... args) throws Exception
	{
		// The packet from buildCommand is written whole and flushed; a call with no arguments
		// passes null rather than an empty array.
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.write(BuildCommandPacket.buildCommand(command, args.length == 0 ? null : args));
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// A reply is framed as an unsigned 16-bit length followed by that many payload bytes, so a
		// payload holds at most 65535 bytes; readFully blocks until all of them arrive.
		byte[] payload = new byte[in.readUnsignedShort()];
		in.readFully(payload);
		return new ParseResponse(payload);
	}

	/**
	 * Like send, but the reply must carry no error status and must match the command before its
	 * parsed fields are returned; the command name labels a failing assertion.
	 */
	private static Hashtable reply(HscProviderSocket socket, String command, String... args) throws Exception
	{
		ParseResponse response = send(socket, command, args);
		assertTrue(command, response.isNoErrorStatusResponse());
		assertTrue(command, response.isValidResponse(command));
		return response.getParsedData(command);
	}

	@Test
	public void repliesCarryEveryValueShape() throws Exception
	{
		HscProviderSocket socket = ProviderLceCommunication.obtainSocket(CEC);
		try
		{
			assertEquals(CEC, socket.getCecName());
			assertTrue(reply(socket, "GET_CEC_STATE").get("CEC_STATE") instanceof Integer);
			// A reply is tied to its command: the GET_CEC_STATE reply does not validate as
			// GET_CEC_NAME.
			assertFalse(send(socket, "GET_CEC_STATE").isValidResponse("GET_CEC_NAME"));
			assertTrue(reply(socket, "GET_CEC_RESOURCES").get("MEMORY") instanceof Long);
			assertTrue(reply(socket, "GET_CEC_NAME").get("CEC_NAME") instanceof String);
			Vector states = (Vector)reply(socket, "GET_ALL_LPARS_STATE").get("ALL_LPAR_STATE");
			// The state vector has one entry per LPAR slot.
			assertEquals(reply(socket, "GET_NUM_LPAR_SLOTS").get("NUM_LPAR_SLOTS"), states.size());
			assertTrue(states.get(0) instanceof Integer);
			Hashtable drawers = reply(socket, "GET_NUM_IO_DRAWERS");
			String[] ids = (String[])drawers.get("DRAWER_IDS");
			assertEquals(drawers.get("NUM_IO_DRAWERS"), ids.length);
			// SLOT_INFORMATION maps an Integer index to one hashtable per slot, and key 0 is
			// looked up here.
			Hashtable slots = (Hashtable)reply(socket, "GET_IO_DRAWER_INFO", ids[0]).get("SLOT_INFORMATION");
			Hashtable slot = (Hashtable)slots.get(0);
			assertTrue(slot.get("SLOT_NO") instanceof Integer);
			assertTrue(slot.get("PCI_CLASS_CODE") instanceof String);
			// A byte[] reply gives back what was written: "hsc" at offset 0x10 of the save area.
			reply(socket, "SET_HSC_SAVE_AREA", "10", "hsc");
			assertArrayEquals("hsc".getBytes(), (byte[])reply(socket, "GET_HSC_SAVE_AREA", "10", "3").get("DATA"));
		}
		finally
		{
			// Released in finally so the next obtainSocket on this name does not block.
			socket.releaseLock();
		}
	}

	@Test
	public void aLockHeldByAnotherConsoleIsRefusedWithItsOwner() throws Exception
	{
		HscProviderSocket socket = ProviderLceCommunication.obtainSocket(CEC);
		try
		{
			reply(socket, "SET_LOCK_VALUE", "1", "A*1");
			// The lock was taken for A*1 just before, so this request for B*2 fails: error type
			// 255, with A*1 named as the owner in the ack data.
			ParseResponse refused = send(socket, "SET_LOCK_VALUE", "1", "B*2");
			assertFalse(refused.isNoErrorStatusResponse());
			Hashtable ack = refused.getAckData();
			assertEquals(255, ack.get("ERROR_TYPE"));
			assertEquals("A*1", ack.get("OWNER"));
			reply(socket, "SET_LOCK_VALUE", "2", "A*1");
		}
		finally
		{
			socket.releaseLock();
		}
	}

	@Test
	public void obtainSocketWaitsForTheHolderAndFailsForADroppedConnection() throws Exception
	{
		HscProviderSocket held = ProviderLceCommunication.obtainSocket(CEC);
		FutureTask<HscProviderSocket> waiter = obtainInAnotherThread();
		// While the socket is held, the waiter cannot finish within 300 ms. Once the socket is
		// released, the waiter gets the very same object, so one socket is shared per name.
		Thread.sleep(300);
		assertFalse(waiter.isDone());
		held.releaseLock();
		assertSame(held, waiter.get(5, TimeUnit.SECONDS));

		// A broken connection is replaced by a working one under the same name.
		ProviderLceCommunication.recreateConnection(CEC);
		// recreateConnection closes the old socket, and the next obtainSocket returns a different
		// one that answers commands.
		assertTrue(held.isClosed());
		HscProviderSocket fresh = ProviderLceCommunication.obtainSocket(CEC);
		assertNotSame(held, fresh);
		reply(fresh, "GET_CEC_STATE");

		// Dropped by its holder while another thread waits: the waiter gets 138A, as does any later caller.
		waiter = obtainInAnotherThread();
		Thread.sleep(300);
		ProviderLceCommunication.deleteSocket(CEC);
		try
		{
			// The waiter's CIMException reaches the test wrapped by FutureTask in an
			// ExecutionException; the current socket ends up closed as well.
			waiter.get(5, TimeUnit.SECONDS);
			fail();
		}
		catch (ExecutionException e)
		{
			assertEquals("138A", ((CIMException)e.getCause()).getID());
		}
		assertTrue(fresh.isClosed());
	}

	/**
	 * Runs obtainSocket and releaseLock on a new thread so the test can watch it block; get()
	 * rethrows any failure as an ExecutionException.
	 */
	private static FutureTask<HscProviderSocket> obtainInAnotherThread()
	{
		FutureTask<HscProviderSocket> task = new FutureTask<>(() -> {
			HscProviderSocket socket = ProviderLceCommunication.obtainSocket(CEC);
			socket.releaseLock();
			return socket;
		});
		new Thread(task).start();
		return task;
	}

	@Test
	public void aListenerRegistersForAKnownSystemAndGetsItsBroadcasts() throws Exception
	{
		CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
		try
		{
			// An unregistered name is refused with 138B already in the constructor.
			new CspListener(null, cecPath, "NO*SUCH");
			fail();
		}
		catch (CIMException e)
		{
			assertEquals("138B", e.getID());
		}

		Vector events = new Vector();
		// A dynamic proxy serves as the CIMOM handle: it records the first parameter's value of
		// every HandleEvent call and returns null for every other method.
		CIMOMHandle handle = (CIMOMHandle)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { CIMOMHandle.class }, (proxy, method, args) -> {
				if (method.getName().equals("invokeMethod") && args[1].equals("HandleEvent"))
					events.add(((CIMProperty)((Vector)args[2]).get(0)).getValue().getValue());
				return null;
			});
		// Started here and stopped in finally so its thread does not outlive the test.
		CspListener listener = new CspListener(handle, cecPath, CEC);
		listener.start();
		try
		{
			HscProviderSocket socket = ProviderLceCommunication.obtainSocket(CEC);
			try
			{
				reply(socket, "SET_EVENT_NOTIFICATION_HANDLER_SETTINGS", "15", "0");
				// Another console renames the system and tells the others; every notification
				// travels as SET_NOTIFICATION_EVENT.
				assertTrue(send(socket, "SET_NOTIFICATION_EVENT_CEC_SET_NAME", "0", "B*2", "1", "4", "Renamed")
					.isValidResponse("SET_NOTIFICATION_EVENT"));
			}
			finally
			{
				socket.releaseLock();
			}
			// Polls up to 50 times at 100 ms, about five seconds, for the listener to deliver the
			// event; if none arrives, events.get(0) fails.
			for (int i = 0; i < 50 && events.isEmpty(); i++)
				Thread.sleep(100);
			// The recorded value is the raw asynchronous packet, and getAsyncData parses it. The
			// fields echo the arguments sent above: event type 0, owner B*2, resource 1, broadcast
			// 4 and the new name.
			Hashtable event = new ParseResponse((byte[])events.get(0)).getAsyncData();
			assertEquals(5, event.get("ASYNC_STATUS_OPCODE"));
			assertEquals(0, event.get("EVENT_TYPE"));
			assertEquals("B*2", event.get("OWNER"));
			assertEquals(1, event.get("RESOURCE"));
			assertEquals(4, event.get("BROADCAST_EVENT"));
			assertEquals("Renamed", event.get("CEC_NAME"));
		}
		finally
		{
			listener.stopCspListener();
		}
	}
}

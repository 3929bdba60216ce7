/*
 * Sets up the shared environment for the system tests. The PCI class codes are copied into the
 * data folder, temporary VPD and password files are named through system properties, and then the
 * CIM server, a client logged in as hscroot and the console record are created, in that order. An
 * LCE is started before each test and closed after it, once every managed system has been deleted.
 * The static helpers add systems, read and wait for properties, call methods and count instances,
 * and other test classes use them too. They also talk to a CSP as another console would, over a
 * separate LCE connection. The tests check how adding, changing, powering, rebuilding, locking,
 * renaming and polling a system reach the repository and the service processor.
 */
package com.ibm.hsc.cim.provider.rs6k;

import static org.junit.Assert.*;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.LceConversationTest;
import com.ibm.hsc.common.util.ParseResponse;
import com.ibm.hsc.common.util.PowerOnCec;
import com.ibm.hsc.common.util.QueryCecs;
import com.ibm.hsc.common.util.ToolsTest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import cimom.CimServer;
import lce.LceServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMClient;

/**
 * Managed systems end to end: a CIM client and the tools against the CIM server and the LCE
 * stand-in (stubs/lce.properties, restarted for each test) in-process, as hscroot.
 */
public class ManagedSystemTest
{
	static final String NS = "root/ibmhscV1_0";
	/** Partition mode, powered on; and full-system mode, powered off. */
	static final String P1 = "7040-681*0123456", P2 = "7038-6M2*10ABCDE";
	/**
	 * The id another console uses to take the CSP lock in the lock test.
	 */
	static final String OTHER_CONSOLE = "7315-C03*10OTHER";

	private static CimServer server;
	static CIMClient client;
	private static File passwords;
	private LceServer lce;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The code's own data folder: the PCI class codes, and the event subscriptions it writes.
		Files.createDirectories(Paths.get("/opt/hsc/data"));
		Files.copy(Paths.get("src/main/resources/HscPciClassCodeInfo"), Paths.get("/opt/hsc/data/HscPciClassCodeInfo"),
			StandardCopyOption.REPLACE_EXISTING);
		// These properties replace the fixed /opt/hsc/data paths that HSCVPD and HscPasswordMgr
		// read otherwise, so they are set before the server starts.
		System.setProperty("hsc.vpd.file", "src/main/resources/HscVPD.properties");
		passwords = File.createTempFile("HscPasswords", "");
		Files.write(passwords.toPath(), "hscroot=secret\n".getBytes());
		System.setProperty("hsc.password.file", passwords.getPath());
		server = CimServer.start();
		// Logs in as hscroot with the password just written to the temporary password file.
		client = new CIMClient(new CIMNameSpace(InetAddress.getLocalHost().getHostName(), NS), "hscroot", "secret");
		// The console record comes first: its Name is the id this console locks the CSP with.
		CIMObjectPath console = new CIMObjectPath("IBMHSC_Console");
		client.createInstance(console, client.getClass(console, false).newInstance());
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		client.close();
		server.close();
		System.clearProperty("hsc.password.file");
		System.clearProperty("hsc.vpd.file");
		passwords.delete();
	}

	@Before
	public void startLce() throws Exception
	{
		lce = LceServer.start("stubs/lce.properties");
	}

	@After
	public void removeSystems() throws Exception
	{
		// Systems are deleted while the LCE is still up; the finally closes it even if a delete
		// fails.
		try
		{
			for (Object path : Collections.list(client.enumInstances(new CIMObjectPath("IBMHSC_ComputerSystem"), false)))
				client.deleteInstance((CIMObjectPath) path);
		}
		finally
		{
			lce.close();
		}
	}

	/** Adds the managed system as a client does: Name and CreationClassName, in the instance and its path. */
	static CIMObjectPath add(String name) throws CIMException
	{
		CIMInstance cec = client.getClass(new CIMObjectPath("IBMHSC_ComputerSystem"), false).newInstance();
		cec.setProperty("CreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
		cec.setProperty("Name", new CIMValue(name));
		CIMObjectPath path = new CIMObjectPath("IBMHSC_ComputerSystem");
		// The path takes its keys from the instance, so both carry the same Name and
		// CreationClassName.
		path.setKeys(cec.getKeyValuePairs());
		return client.createInstance(path, cec);
	}

	static Object value(CIMObjectPath path, String property) throws CIMException
	{
		CIMValue v = client.getInstance(path, false).getProperty(property).getValue();
		// A property with no value reads back as null instead of throwing.
		return v == null ? null : v.getValue();
	}

	/** Waits up to 10 s for the property to hold the expected value, then checks it. */
	static void await(Object expected, CIMObjectPath path, String property) throws Exception
	{
		// Checks up to 100 times, 100 ms apart, and stops early on a match; the final assertEquals
		// reports the last value read.
		for (int i = 0; i < 100 && !expected.equals(value(path, property)); i++)
			Thread.sleep(100);
		assertEquals(property, expected, value(path, property));
	}

	static CIMValue invoke(CIMObjectPath path, String method, Vector out, Object... in) throws CIMException
	{
		Vector<CIMProperty> params = new Vector<>();
		for (Object o : in)
			params.add(new CIMProperty("in", new CIMValue(o)));
		return client.invokeMethod(path, method, params, out);
	}

	static int count(String className, String systemName) throws CIMException
	{
		// Counts instances whose path text contains systemName. An empty name counts them all, and
		// a name found in any key also matches.
		int n = 0;
		for (Object path : Collections.list(client.enumInstances(new CIMObjectPath(className), false)))
			if (path.toString().contains(systemName))
				n++;
		return n;
	}

	/** Another console's command to the system's CSP, on its own LCE connection. */
	static ParseResponse otherConsole(String cec, String command, String... args) throws Exception
	{
		try (Socket s = new Socket(InetAddress.getLocalHost().getHostName(), 9734))
		{
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			byte[] name = (cec + "\0").getBytes();
			// Binds the connection to the CEC with the same ff 01 message registerConnection
			// sends. Here the trailing 0 is part of name, so name.length already gives the length
			// plus one.
			out.write(new byte[] { (byte) 0xff, 1, (byte) name.length });
			out.write(name);
			// Reads and discards the answer, two length bytes and the echoed name with its 0,
			// without checking it as registerConnection does.
			new DataInputStream(s.getInputStream()).readFully(new byte[2 + name.length]);
			return LceConversationTest.send(s, command, args);
		}
	}

	/** One value of the reply to another console's command. */
	static Object csp(String cec, String command, String key, String... args) throws Exception
	{
		// One field of the parsed reply, or null when the reply has no such key.
		return otherConsole(cec, command, args).getParsedData(command).get(key);
	}

	@Test
	public void addingASystemBuildsItFromItsServiceProcessorAndSaveArea() throws Exception
	{
		try
		{
			// The LCE answers ff ff for an unknown CEC. registerConnection reads that as length 1
			// and refuses it with 138A, so the add fails.
			add("7040-681*NOSUCH");
			fail("added a system the LCE does not know");
		}
		catch (HSCCIMException e)
		{
			assertEquals("138A", e.getID());
		}

		CIMObjectPath cec = add(P1);
		// P1 comes up powered on (State 1) in partition mode (Mode 255, the value of
		// PARTITION_MODE).
		assertEquals(new UnsignedInt8((short) 1), value(cec, "State"));
		assertEquals(new UnsignedInt8((short) 255), value(cec, "Mode"));
		// The default name is Server- and the system name with the asterisk replaced by -SN:
		// 7040-681*0123456 gives Server-7040-681-SN0123456.
		assertEquals("Server-7040-681-SN0123456", value(cec, "UserDefinedName"));
		// Partition paths put a three-digit partition number before the system name, 000 here.
		assertEquals(1, count("IBMHSC_Partition", "000*" + P1));
		assertEquals(5, count("IBMHSC_LparProfile", "000*" + P1));
		assertEquals(7, count("IBMHSC_Processor", P1)); // the eighth is not licensed
		assertEquals(7, count("IBMHSC_PCISlot", P1));
		assertEquals(3, count("IBMHSC_HscInfo", P1));

		// A partition written to the save area is there again when the system is added again.
		CIMInstance lpar = client.getClass(new CIMObjectPath("IBMHSC_Partition"), false).newInstance();
		lpar.setProperty("CreationClassName", new CIMValue("IBMHSC_Partition"));
		lpar.setProperty("Name", new CIMValue("000*" + P1));
		lpar.setProperty("UserDefinedName", new CIMValue("db01"));
		// The partition is written to the system's save area. Deleting the system removes it from
		// the repository, but the save area keeps it.
		client.createInstance(new CIMObjectPath("IBMHSC_Partition"), lpar);
		client.deleteInstance(cec);
		assertEquals(0, count("IBMHSC_Partition", P1));
		add(P1);
		Vector<String> names = new Vector<>();
		for (Object o : Collections.list(client.enumInstances(new CIMObjectPath("IBMHSC_Partition"), false, false)))
			names.add((String) ((CIMInstance) o).getProperty("UserDefinedName").getValue().getValue());
		// db01 must be among the partitions after the second add, read back from the save area.
		assertTrue(names.toString(), names.contains("db01"));
	}

	@Test
	public void queryCecsPrintsEachSystemsName() throws Exception
	{
		add(P1);
		add(P2);
		// QueryCecs prints both user-defined names under its heading, one per line in this order.
		assertTrue(ToolsTest.run(QueryCecs.class)[0].contains("Managed Systems :\n-----------------\nServer-7040-681-SN0123456\nServer-7038-6M2-SN10ABCDE\n"));
	}

	@Test
	public void aModifiedSystemChangesOnItsServiceProcessor() throws Exception
	{
		CIMObjectPath cec = add(P2);
		// P2 starts with PowerOffPolicy true. After the change it must read as 0 from the service
		// processor's POWER_POLICY and as false in the repository.
		assertEquals(Boolean.TRUE, value(cec, "PowerOffPolicy"));
		CIMInstance changed = client.getInstance(cec, false);
		changed.setProperty("UserDefinedName", new CIMValue("prod01"));
		changed.setProperty("PowerOffPolicy", CIMValue.FALSE);
		client.setInstance(cec, changed);
		assertEquals("prod01", csp(P2, "GET_CEC_NAME", "CEC_NAME"));
		assertEquals(0, csp(P2, "GET_CEC_POLICY_SETTINGS", "POWER_POLICY", "1"));
		assertEquals(Boolean.FALSE, value(cec, "PowerOffPolicy"));
		try
		{
			// Setting an instance equal to the stored one is refused with 01F8.
			client.setInstance(cec, client.getInstance(cec, false));
			fail("nothing changed");
		}
		catch (CIMException e)
		{
			assertEquals("01F8", e.getID());
		}
	}

	@Test
	public void powerOnAndOffReachTheRepositoryThroughTheServiceProcessorsEvents() throws Exception
	{
		CIMObjectPath cec = add(P2);
		String name = "\"Server-7038-6M2-SN10ABCDE\"";
		// The servers run in this process: what they print is captured too.
		String[] printed = ToolsTest.run(PowerOnCec.class, name, "full", "bogus");
		// An invalid boot setting is reported on the error stream and nothing is powered on, so P2
		// stays at State 3.
		assertTrue(printed[1], printed[1].contains("bogus is not a valid boot setting.\n"));
		assertFalse(printed[0], printed[0].contains("Powering On"));
		assertEquals(new UnsignedInt8((short) 3), value(cec, "State"));

		assertTrue(ToolsTest.run(PowerOnCec.class, name, "full", "sms")[0].startsWith("Powering On Server-7038-6M2-SN10ABCDE...\n"));
		// The state changes later, through the service processor's events, so the test waits for
		// it rather than reading it once.
		await(new UnsignedInt8((short) 1), cec, "State");
		// Already on: refused by the provider, reported by the tool.
		printed = ToolsTest.run(PowerOnCec.class, name, "full", "sms");
		// The code 01FE must appear on a line of its own in the tool's error output.
		assertTrue(printed[1], printed[1].matches("(?s)(.*\n)?01FE\n.*"));

		// PowerOff returns 0 when it is accepted; a second call while the system is off is refused
		// with 01FA.
		assertEquals(0, ((Number) invoke(cec, "PowerOff", null).getValue()).intValue());
		await(new UnsignedInt8((short) 3), cec, "State");
		try
		{
			invoke(cec, "PowerOff", null);
			fail("powered off twice");
		}
		catch (CIMException e)
		{
			assertEquals("01FA", e.getID());
		}

		// Powering on in partition mode must change Mode to 255 as well as State to 1.
		ToolsTest.run(PowerOnCec.class, name, "lpar");
		await(new UnsignedInt8((short) 255), cec, "Mode");
		await(new UnsignedInt8((short) 1), cec, "State");
	}

	@Test
	public void aRebuiltSystemKeepsItsPartsAndARemovedOneLeavesNothing() throws Exception
	{
		CIMObjectPath cec = add(P1);
		// RebuildCec with argument 0 returns 0 and leaves one partition and seven processors, as
		// before.
		assertEquals(0, ((Number) invoke(cec, "RebuildCec", null, new UnsignedInt8((short) 0)).getValue()).intValue());
		assertEquals(1, count("IBMHSC_Partition", P1));
		assertEquals(7, count("IBMHSC_Processor", P1));

		client.deleteInstance(cec);
		for (String c : new String[] { "IBMHSC_ComputerSystem", "IBMHSC_Partition", "IBMHSC_LparProfile", "IBMHSC_Processor",
			"IBMHSC_PCISlot", "IBMHSC_HscInfo", "IBMHSC_CompSysPartition" })
			assertEquals(c, 0, count(c, P1));
		// The listener and the poller end at their next wake-up, about 2 s later.
		boolean running = true;
		// Checks for up to 10 s, sleeping after each check, whether any CspListener or
		// OpPanelPoller thread is still alive.
		for (int i = 0; i < 100 && running; i++, Thread.sleep(100))
			running = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof CspListener || t instanceof OpPanelPoller);
		assertFalse(running);
	}

	@Test
	public void theLockOwnerIsAnotherConsoleUntilReleased() throws Exception
	{
		CIMObjectPath cec = add(P2);
		// With no owner the value is null. After another console sets lock value 1 with its id,
		// that id is the owner until ReleaseLockOwner returns 0.
		assertNull(invoke(cec, "GetLockOwner", null).getValue());
		assertTrue(otherConsole(P2, "SET_LOCK_VALUE", "1", OTHER_CONSOLE).isNoErrorStatusResponse());
		assertEquals(OTHER_CONSOLE, invoke(cec, "GetLockOwner", null).getValue());
		assertEquals(0, ((Number) invoke(cec, "ReleaseLockOwner", null).getValue()).intValue());
		assertNull(invoke(cec, "GetLockOwner", null).getValue());
	}

	@Test
	public void theServiceProcessorsLogEntriesComeBackAsStrings() throws Exception
	{
		CIMObjectPath cec = add(P1);
		Vector out = new Vector();
		// The log entry asked for with argument 1 comes back as a list of strings: time stamp,
		// code and description.
		invoke(cec, "GetSPErrorLog", out, new UnsignedInt8((short) 1));
		assertEquals(Arrays.asList("2002/11/06 08:02:10", "code 0202", "memory card 2: corrected errors over threshold"),
			((CIMValue) out.get(0)).getValue());
	}

	@Test
	public void theOpPanelTextIsPolledIntoTheRepository() throws Exception
	{
		// The polled op-panel text of P2, which is powered off in full-system mode; await allows
		// 10 s for a poll to write it.
		await("POWER OFF   FULL SYSTEM", add(P2), "OpPanelValue");
	}

	@Test
	public void aRenameByAnotherConsoleReachesTheRepository() throws Exception
	{
		CIMObjectPath cec = add(P2);
		// Another console renames the CEC and then sends the set-name notification with the new
		// name; the repository must show it within 10 s.
		otherConsole(P2, "SET_CEC_NAME", "renamed-elsewhere");
		otherConsole(P2, "SET_NOTIFICATION_EVENT_CEC_SET_NAME", "0", OTHER_CONSOLE, "1", "4", "renamed-elsewhere");
		await("renamed-elsewhere", cec, "UserDefinedName");
	}
}

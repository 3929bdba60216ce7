/*
 * Drives partitions, LPAR and system profiles, default and activated profiles, virtual terminals
 * and the command-line tools through a CIM client against the servers that ServersTest provides.
 * Each test adds P1 through add before it runs and deletes that instance afterwards. instance and
 * create build an instance from alternating names and values, and partition and profile wrap
 * create with fixed settings. refused captures a CIMException's id, and start runs StartPartition
 * and waits for the partition to run. Results are checked through CIM reads (value, count),
 * through direct service-processor queries (csp) and through the tools' printed output.
 */
package com.ibm.hsc.cim.provider.rs6k;

import static com.ibm.hsc.cim.provider.rs6k.ManagedSystemTest.*;
import static org.junit.Assert.*;

import com.ibm.hsc.common.util.PowerOnCec;
import com.ibm.hsc.common.util.QueryPartitionNames;
import com.ibm.hsc.common.util.QueryParts;
import com.ibm.hsc.common.util.QueryProfileNames;
import com.ibm.hsc.common.util.ResetPartition;
import com.ibm.hsc.common.util.StartPartition;
import com.ibm.hsc.common.util.ToolsTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.cim.UnsignedInt8;

/**
 * Partitions, profiles and activation: a CIM client and the tools against the CIM server and the
 * LCE stand-in in-process, on the partition-mode system of stubs/lce.properties (slots 1 and 2 are
 * taken there, web01 runs; processors 3 to 6 are free), added again for each test.
 */
public class PartitionTest extends ServersTest
{
	/**
	 * SYSTEM keeps its quotes because every system and partition name given to the tools here is
	 * passed quoted.
	 */
	private static final String P1 = "7040-681*0123456", SYSTEM = "\"Server-7040-681-SN0123456\"";
	/** The system profile "nightly" of P1; its Name comes from the CSP's clock. */
	private static final Object[] NIGHTLY = { "Name", "", "UserDefinedName", "nightly", "ComputerSystemName", P1,
		"ComputerSystemCreationClassName", "IBMHSC_ComputerSystem" };
	/**
	 * Replaced when a test adds the system again, so removeSystem deletes the current instance.
	 */
	private CIMObjectPath cec;

	@Before
	public void addSystem() throws Exception
	{
		cec = add(P1);
	}

	@After
	public void removeSystem() throws Exception
	{
		client.deleteInstance(cec);
	}

	static CIMInstance instance(String className, Object... namesAndValues) throws CIMException
	{
		// Even positions are property names and odd positions their values. Values that are
		// already CIMValues (references, typed arrays) are used as they are, and others are
		// wrapped. An odd-length argument list throws ArrayIndexOutOfBoundsException.
		CIMInstance ci = client.getClass(new CIMObjectPath(className), false).newInstance();
		for (int i = 0; i < namesAndValues.length; i += 2)
			ci.setProperty((String) namesAndValues[i], namesAndValues[i + 1] instanceof CIMValue
				? (CIMValue) namesAndValues[i + 1] : new CIMValue(namesAndValues[i + 1]));
		return ci;
	}

	static CIMObjectPath create(String className, Object... namesAndValues) throws CIMException
	{
		// The returned path carries the keys the provider chose, such as the slot number or the
		// SettingID.
		return client.createInstance(new CIMObjectPath(className), instance(className, namesAndValues));
	}

	/** A new partition: the provider takes the first free slot for the placeholder 000. */
	private static CIMObjectPath partition(String name) throws CIMException
	{
		// Slots 1 and 2 are already taken, so the first partition of a test lands on 003.
		return create("IBMHSC_Partition", "CreationClassName", "IBMHSC_Partition", "Name", "000*" + P1, "UserDefinedName", name);
	}

	/** A profile that asks for the processors and requires slot 3 of drawer U1.9. */
	private static CIMObjectPath profile(CIMObjectPath partition, String name, int minimumCpus, int desiredCpus) throws CIMException
	{
		// PartitionName is read back from the partition's own Name, so it carries the slot the
		// provider chose.
		return create("IBMHSC_LparProfile", "SettingID", "", "PartitionCreationClassName", "IBMHSC_Partition",
			"PartitionName", value(partition, "Name"),
			"UserDefinedName", name, "BootMode", new UnsignedInt8((short) 1), "ServiceAuthority", new UnsignedInt8((short) 0),
			"MinimumCPUCount", new UnsignedInt8((short) minimumCpus), "DesiredCPUCount", new UnsignedInt8((short) desiredCpus),
			"MinimumMemoryMB", new UnsignedInt32(256), "DesiredMemoryMB", new UnsignedInt32(1024),
			"IODrawer", new CIMValue(new Vector<>(Arrays.asList("U1.9")), new CIMDataType(23)),
			"IOSlots", new CIMValue(new Vector<>(Arrays.asList(new UnsignedInt8((short) 3))), new CIMDataType(15)),
			"IORequirement", new CIMValue(new Vector<>(Arrays.asList("R")), new CIMDataType(23)));
	}

	private static void setDefault(CIMObjectPath partition, CIMObjectPath profile) throws CIMException
	{
		// The default is an association instance whose two properties are references.
		create("IBMHSC_DefaultLparProfile", "Element", new CIMValue(partition), "Setting", new CIMValue(profile));
	}

	interface Call { void run() throws Exception; }

	/** The id of the refusal. */
	static String refused(Call call) throws Exception
	{
		try
		{
			call.run();
		}
		catch (CIMException e)
		{
			return e.getID();
		}
		throw new AssertionError("not refused");
	}

	/** Starts the partition with the tool and waits until it runs. */
	private static void start(CIMObjectPath partition, String name, String profile) throws Exception
	{
		String[] printed = ToolsTest.run(StartPartition.class, name, profile, SYSTEM);
		// Both printed outputs go into the failure message; only printed[0] decides success.
		assertTrue(printed[0] + printed[1], printed[0].contains("Partition successfully activated\n"));
		await(new UnsignedInt8((short) 8), partition, "PartitionState");
	}

	@Test
	public void aPartitionIsNamedOnAFreeSlotAndItsDeleteFreesTheSlotAndProfiles() throws Exception
	{
		// Both names are 32 characters long, and both are refused with 058D; the second has a
		// leading space.
		assertEquals("058D", refused(() -> partition("x".repeat(32))));
		assertEquals("058D", refused(() -> partition(" " + "x".repeat(31))));
		CIMObjectPath lpar = partition("db01");
		assertTrue(lpar.toString(), lpar.toString().contains("003*" + P1));
		// Read straight from the service processor, not through CIM.
		assertEquals("db01", csp(P1, "GET_LPAR_NAME", "LPAR_NAME", "3"));

		CIMInstance renamed = client.getInstance(lpar, false);
		renamed.setProperty("UserDefinedName", new CIMValue("db02"));
		client.setInstance(lpar, renamed);
		assertEquals("db02", csp(P1, "GET_LPAR_NAME", "LPAR_NAME", "3"));

		profile(lpar, "normal", 1, 1);
		// Deleting the partition also deletes its profiles and frees slot 3.
		client.deleteInstance(lpar);
		assertEquals(0, count("IBMHSC_Partition", "003*"));
		assertEquals(0, count("IBMHSC_LparProfile", "003*"));
		assertEquals(4, csp(P1, "GET_LPAR_SLOT_DEFINITION_STATE", "DEFINITION_STATE", "3"));
	}

	@Test
	public void anLparProfileIsStoredUnderTheServiceProcessorsTimeAndRefusedByTheRules() throws Exception
	{
		CIMObjectPath lpar = partition("db01");
		CIMObjectPath normal = profile(lpar, "normal", 1, 1);
		// The SettingID is a timestamp-shaped string of a four-digit year and five fields of one
		// or two digits.
		assertTrue(normal.toString(), normal.toString().matches(".*SettingID=\"\\d{4}(/\\d{1,2}){5}\".*"));
		// The new LPAR profile is also counted under IBMHSC_PartitionProfile.
		assertEquals(1, count("IBMHSC_PartitionProfile", "003*"));
		// A second profile of the same name in the same partition is refused with 07D4.
		assertEquals("07D4", refused(() -> profile(lpar, "normal", 1, 1)));

		CIMInstance changed = client.getInstance(normal, false);
		changed.setProperty("DesiredCPUCount", new CIMValue(new UnsignedInt8((short) 2)));
		client.setInstance(normal, changed);
		assertEquals(new UnsignedInt8((short) 2), value(normal, "DesiredCPUCount"));

		setDefault(lpar, normal);
		create("IBMHSC_InSysProfile", "Context", new CIMValue(create("IBMHSC_SystemProfile", NIGHTLY)), "Setting", new CIMValue(normal), "ActivateOrder", new UnsignedInt8((short) 0));
		// A profile that is a default and part of a system profile cannot be deleted (07D2), and
		// its association stays.
		assertEquals("07D2", refused(() -> client.deleteInstance(normal)));
		assertEquals(1, count("IBMHSC_InSysProfile", P1));
		// A profile with no such ties deletes, leaving only normal.
		CIMObjectPath other = profile(lpar, "other", 1, 1);
		client.deleteInstance(other);
		assertEquals(1, count("IBMHSC_LparProfile", "003*"));
	}

	@Test
	public void theDefaultProfileIsKeptInTheSaveArea() throws Exception
	{
		CIMObjectPath lpar = partition("db01");
		profile(lpar, "normal", 1, 1);
		CIMObjectPath other = profile(lpar, "other", 1, 1);
		setDefault(lpar, other);
		// Added again, the system's partitions and defaults come from its save area.
		client.deleteInstance(cec);
		cec = add(P1);
		Vector<String> defaults = new Vector<>();
		for (Object o : Collections.list(client.enumInstances(new CIMObjectPath("IBMHSC_DefaultLparProfile"), false, false)))
			defaults.add(((CIMInstance) o).getProperty("Setting").getValue().getValue().toString());
		String id = (String) value(other, "SettingID");
		// The Setting reference must name both slot 003 and the profile's id.
		assertTrue(defaults.toString(), defaults.stream().anyMatch(s -> s.contains("003*" + P1) && s.contains(id)));
	}

	@Test
	public void aSystemProfileIsNamedAndHoldsLparProfiles() throws Exception
	{
		CIMObjectPath normal = profile(partition("db01"), "normal", 1, 1);
		CIMObjectPath nightly = create("IBMHSC_SystemProfile", NIGHTLY);
		assertEquals(1, count("IBMHSC_CompSysProfile", P1));
		// Creating nightly a second time is refused with 09C7.
		assertEquals("09C7", refused(() -> create("IBMHSC_SystemProfile", NIGHTLY)));
		CIMInstance renamed = client.getInstance(nightly, false);
		renamed.setProperty("UserDefinedName", new CIMValue("daily"));
		client.setInstance(nightly, renamed);
		assertEquals("daily", value(nightly, "UserDefinedName"));

		CIMObjectPath in = create("IBMHSC_InSysProfile", "Context", new CIMValue(nightly), "Setting", new CIMValue(normal), "ActivateOrder", new UnsignedInt8((short) 0));
		assertEquals(1, Collections.list(client.enumInstances(new CIMObjectPath("IBMHSC_InSysProfile"), false)).size());
		client.deleteInstance(in);
		assertEquals(0, Collections.list(client.enumInstances(new CIMObjectPath("IBMHSC_InSysProfile"), false)).size());
		create("IBMHSC_InSysProfile", "Context", new CIMValue(nightly), "Setting", new CIMValue(normal), "ActivateOrder", new UnsignedInt8((short) 0));
		// Deleting the system profile removes its remaining InSysProfile association and its
		// CompSysProfile link.
		client.deleteInstance(nightly);
		assertEquals(0, count("IBMHSC_InSysProfile", P1));
		assertEquals(0, count("IBMHSC_CompSysProfile", P1));
	}

	@Test
	public void startPartitionBootsItWithTheProfilesResourcesOrRefusesWhatIsNotFree() throws Exception
	{
		// Seven processors are licensed and web01 keeps one.
		CIMObjectPath idle = partition("db02");
		// web01 keeps one of the seven processors, so asking for seven leaves the partition
		// unstarted (state 1) with HSCL03EA printed.
		profile(idle, "big", 7, 7);
		String[] printed = ToolsTest.run(StartPartition.class, "\"db02\"", "\"big\"", SYSTEM);
		assertTrue(printed[1], printed[1].contains("HSCL03EA"));
		assertEquals(new UnsignedInt8((short) 1), value(idle, "PartitionState"));

		// Slot 3 is taken by db02 in this test, so db01 gets 004.
		CIMObjectPath lpar = partition("db01");
		profile(lpar, "normal", 1, 2);
		ToolsTest.run(StartPartition.class, "\"db01\"", "\"normal\"", SYSTEM);
		await(new UnsignedInt8((short) 5), lpar, "PartitionState");
		await(new UnsignedInt8((short) 8), lpar, "PartitionState");
		// The desired count of 2, not the minimum of 1, is allocated, along with the one required
		// slot.
		assertEquals(2, count("IBMHSC_AllocatedProcessor", "004*"));
		assertEquals(1, count("IBMHSC_AllocatedSlot", "004*"));
		// The activated-profile association may appear after the partition runs, so this polls up
		// to 100 times at 100 ms, about ten seconds.
		for (int i = 0; i < 100 && count("IBMHSC_ActivatedLparProfile", "004*") == 0; i++)
			Thread.sleep(100);
		assertEquals(1, count("IBMHSC_ActivatedLparProfile", "004*"));

		// Both systems have a partition 000 with a profile of that name: only P2's is activated.
		CIMObjectPath other = add(P2);
		try
		{
			// The partition and profile names also exist on P1; success shows the system name
			// chooses P2's.
			printed = ToolsTest.run(StartPartition.class, "\"FullSystemPartition\"", "\"PowerOnNormalProfile\"", "\"Server-7038-6M2-SN10ABCDE\"");
			assertTrue(printed[1], printed[0].contains("Partition successfully activated\n"));
		}
		finally
		{
			// P2 is removed even when the start fails, so later tests see only P1.
			client.deleteInstance(other);
		}
	}

	@Test
	public void activatingASystemProfileStartsItsPartitionsAndNamesThoseThatFail() throws Exception
	{
		CIMObjectPath lpar = partition("db01"), idle = partition("db02");
		CIMObjectPath nightly = create("IBMHSC_SystemProfile", NIGHTLY);
		create("IBMHSC_InSysProfile", "Context", new CIMValue(nightly), "Setting", new CIMValue(profile(lpar, "normal", 1, 1)), "ActivateOrder", new UnsignedInt8((short) 0));
		// ActivateOrder 0 starts db01 first and 1 starts db02 second; db02 asks for seven
		// processors and cannot start.
		create("IBMHSC_InSysProfile", "Context", new CIMValue(nightly), "Setting", new CIMValue(profile(idle, "big", 7, 7)), "ActivateOrder", new UnsignedInt8((short) 1));
		try
		{
			invoke(cec, "ActivateSystemProfile", null, nightly);
			fail("db02 wants more processors than there are");
		}
		catch (CIMException e)
		{
			// The error names only the partition that failed.
			assertTrue(e.getMessage(), e.getMessage().contains("db02") && !e.getMessage().contains("db01"));
		}
		// db01 is still started despite db02's failure.
		await(new UnsignedInt8((short) 8), lpar, "PartitionState");
	}

	@Test
	public void aSystemProfileLeavesTheSlotsAloneWhileOnlyTheLastPartitionRuns() throws Exception
	{
		partition("db01");
		CIMObjectPath last = partition("db02");
		profile(last, "normal", 1, 1);
		// The system is powered off (state 3) and back on in partition mode (state 1) before the
		// partitions are used.
		invoke(cec, "PowerOff", null);
		await(new UnsignedInt8((short) 3), cec, "State");
		ToolsTest.run(PowerOnCec.class, SYSTEM, "lpar");
		await(new UnsignedInt8((short) 1), cec, "State");
		start(last, "\"db02\"", "\"normal\"");
		// The new system profile holds no LPAR profiles, and activating it while only db02 runs
		// leaves slot 1's definition state and db02's processor untouched.
		invoke(cec, "ActivateSystemProfile", null, create("IBMHSC_SystemProfile", NIGHTLY));
		assertEquals(10, csp(P1, "GET_LPAR_SLOT_DEFINITION_STATE", "DEFINITION_STATE", "1"));
		assertEquals(1, count("IBMHSC_AllocatedProcessor", "004*"));
	}

	@Test
	public void resetPartitionRebootsARunningPartitionOnly() throws Exception
	{
		CIMObjectPath lpar = partition("db01");
		profile(lpar, "normal", 1, 1);
		start(lpar, "\"db01\"", "\"normal\"");
		// Each reset type takes the partition through state 5 and back to 8.
		for (String type : new String[] { "soft", "hard" })
		{
			assertTrue(ToolsTest.run(ResetPartition.class, SYSTEM, "\"db01\"", type)[0].contains("Issuing reset to db01...\n"));
			await(new UnsignedInt8((short) 5), lpar, "PartitionState");
			await(new UnsignedInt8((short) 8), lpar, "PartitionState");
		}
		partition("db02");
		String[] printed = ToolsTest.run(ResetPartition.class, SYSTEM, "\"db02\"", "soft");
		// db02 was never started, so the reset is refused with HSCL0DB1.
		assertTrue(printed[1], printed[1].contains("HSCL0DB1"));
	}

	@Test
	public void virtualTerminalSessionsOpenAndCloseUntilAllAreInUse() throws Exception
	{
		CIMObjectPath lpar = partition("db01");
		UnsignedInt8 open = new UnsignedInt8((short) 1), close = new UnsignedInt8((short) 0);
		// The returned session number is what later closes this session.
		Object session = invoke(lpar, "VirtualTTY", null, open, close).getValue();
		// The service processor lists session 1 for slot 3.
		assertEquals(Arrays.asList(1), csp(P1, "GET_LPAR_TTY_SESSION_NUMBERS", "LIST_SESSION_NUMBERS", "3"));
		// Another console's new window count makes this one count the sessions again.
		otherConsole(P1, "SET_NOTIFICATION_EVENT", "0", OTHER_CONSOLE, "2", "8", "3", "1");
		// Waits until the window count reads 1, the same value as open.
		await(open, lpar, "VirtualTTYWindowCount");
		// Once the count is reached, another open is refused with 0FA2.
		assertEquals("0FA2", refused(() -> invoke(lpar, "VirtualTTY", null, open, close)));
		invoke(lpar, "VirtualTTY", null, close, session);
		assertEquals(Arrays.asList(), csp(P1, "GET_LPAR_TTY_SESSION_NUMBERS", "LIST_SESSION_NUMBERS", "3"));

		// The system's own virtual terminal runs on slot 0, as the last check reads.
		Object cecSession = invoke(cec, "VirtualTTY", null, open, close).getValue();
		otherConsole(P1, "SET_NOTIFICATION_EVENT", "0", OTHER_CONSOLE, "1", "1", "1");
		await(open, cec, "VirtualTTYWindowCount");
		invoke(cec, "VirtualTTY", null, close, cecSession);
		assertEquals(Arrays.asList(), csp(P1, "GET_LPAR_TTY_SESSION_NUMBERS", "LIST_SESSION_NUMBERS", "0"));
	}

	@Test
	public void theQueryToolsListPartitionsProfilesAndWhatRunningPartitionsHold() throws Exception
	{
		CIMObjectPath lpar = partition("db01");
		profile(lpar, "normal", 1, 2);
		assertTrue(ToolsTest.run(QueryPartitionNames.class, SYSTEM)[0].contains("Logical Partitions :\n--------------------\nFullSystemPartition\ndb01\n"));
		assertTrue(ToolsTest.run(QueryProfileNames.class, SYSTEM, "\"db01\"")[0].contains("Partition Profiles :\n--------------------\nnormal\n"));
		start(lpar, "\"db01\"", "\"normal\"");
		File parts = File.createTempFile("QueryParts", ".txt");
		// QueryParts writes its report to the file named as its second argument, not to the
		// console.
		QueryParts.main(new String[] { P1, parts.getPath() });
		String printed = new String(Files.readAllBytes(parts.toPath()));
		parts.delete();
		// The processor numbers and memory size vary, so the regex matches digits where they
		// appear.
		assertTrue(printed, printed.matches("Partition 003 named db01 is running \nProcessors \\d, \\d\nMemory Usage is [\\d.]+ Gbytes\n"
			+ "I/O Drawer U1.9\nSlot 3 Class Code: RAID controller\n\n"));
	}
}

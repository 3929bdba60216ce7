/*
 * Exercises backup, restore, initialization and partition data recovery on the second managed
 * system through its RestoreNVRAM and PartitionDataRecover methods. Before each test the system is
 * added and powered on with the PowerOnCec tool, and nothing proceeds until its Mode and State
 * reach the given values; after each test it is deleted. Tests create partitions and LPAR
 * profiles, call restore with an action code, and then compare the repository's contents through
 * data() and the service processor's values read back with csp.
 */
package com.ibm.hsc.cim.provider.rs6k;

import static com.ibm.hsc.cim.provider.rs6k.ManagedSystemTest.*;
import static com.ibm.hsc.cim.provider.rs6k.PartitionTest.create;
import static com.ibm.hsc.cim.provider.rs6k.PartitionTest.refused;
import static org.junit.Assert.*;

import com.ibm.hsc.common.util.PowerOnCec;
import com.ibm.hsc.common.util.ToolsTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.cim.UnsignedInt8;

/**
 * Backup, restore and initialization of the profile data, and partition data recovery, on the
 * second system of stubs/lce.properties powered on in partition standby (no partition defined).
 */
public class ProfileDataTest extends ServersTest
{
	/**
	 * Directory where a backup named without a path is written; the restore actions are given full
	 * paths under it.
	 */
	private static final String PROFILES = "/var/hsc/profiles/" + P2 + "/";
	private CIMObjectPath cec;

	@Before
	public void powerOnInPartitionStandby() throws Exception
	{
		cec = add(P2);
		// The quoted system name and "lpar" are the tool's arguments. Mode must reach 255 and
		// State 1 before any test starts.
		ToolsTest.run(PowerOnCec.class, "\"Server-7038-6M2-SN10ABCDE\"", "lpar");
		await(new UnsignedInt8((short) 255), cec, "Mode");
		await(new UnsignedInt8((short) 1), cec, "State");
	}

	@After
	public void removeSystem() throws Exception
	{
		client.deleteInstance(cec);
	}

	/**
	 * Creates the partition with the key Name "000*" plus the system name. The expected data()
	 * results show the stored Name carrying the slot number instead, e.g. 001 for the first
	 * partition.
	 */
	private static CIMObjectPath partition(String name) throws Exception
	{
		return create("IBMHSC_Partition", "CreationClassName", "IBMHSC_Partition", "Name", "000*" + P2, "UserDefinedName", name);
	}

	/**
	 * Creates an LPAR profile owned by the given partition. It reads the partition's stored Name
	 * so the slot prefix matches; SettingID is empty and the three I/O arrays are empty vectors.
	 */
	private static void profile(CIMObjectPath partition, String name) throws Exception
	{
		create("IBMHSC_LparProfile", "SettingID", "", "PartitionCreationClassName", "IBMHSC_Partition",
			"PartitionName", value(partition, "Name"), "UserDefinedName", name,
			"BootMode", new UnsignedInt8((short) 1), "ServiceAuthority", new UnsignedInt8((short) 0),
			"MinimumCPUCount", new UnsignedInt8((short) 1), "DesiredCPUCount", new UnsignedInt8((short) 1),
			"MinimumMemoryMB", new UnsignedInt32(256), "DesiredMemoryMB", new UnsignedInt32(512),
			"IODrawer", new CIMValue(new Vector<>(), new CIMDataType(23)),
			"IOSlots", new CIMValue(new Vector<>(), new CIMDataType(15)),
			"IORequirement", new CIMValue(new Vector<>(), new CIMDataType(23)));
	}

	/**
	 * Invokes RestoreNVRAM with the action code and file name and returns its numeric result;
	 * every accepted call in these tests returns 0.
	 */
	private int restore(int action, String file) throws Exception
	{
		return ((Number) invoke(cec, "RestoreNVRAM", null, new UnsignedInt8((short) action), file).getValue()).intValue();
	}

	/** The partitions and the LPAR profiles (slot:name) of the system in the repository. */
	private static String data() throws Exception
	{
		// A TreeSet keeps the entries sorted and free of duplicates, so the expected strings do
		// not depend on enumeration order.
		TreeSet<String> names = new TreeSet<>();
		for (String c : new String[] { "IBMHSC_Partition", "IBMHSC_LparProfile" })
			for (Object o : Collections.list(client.enumInstances(new CIMObjectPath(c), false, false)))
			{
				CIMInstance i = (CIMInstance) o;
				// Partitions carry their owner in Name and profiles in PartitionName; both begin
				// with the slot number.
				String owner = (String) i.getProperty(c.endsWith("Partition") ? "Name" : "PartitionName").getValue().getValue();
				// Keeps only this system's entries and skips the full-system partition, whose Name
				// starts with 000. For example, Name 001*<system> with UserDefinedName alpha
				// yields 001:alpha.
				if (owner.endsWith(P2) && !owner.startsWith("000"))
					names.add(owner.substring(0, 3) + ":" + i.getProperty("UserDefinedName").getValue().getValue());
			}
		return names.toString();
	}

	@Test
	public void aFullRestoreGivesBackTheBackedUpProfiles() throws Exception
	{
		CIMObjectPath alpha = partition("alpha");
		profile(alpha, "p1");
		// Action 4 writes the backup: the file appears under PROFILES with 32768 bytes, and a name
		// leading out of that directory is refused with 119A.
		assertEquals(0, restore(4, "saved"));
		assertEquals(32768, new File(PROFILES + "saved").length());
		assertEquals("119A", refused(() -> restore(4, "../outside")));

		profile(alpha, "p2");
		partition("beta");
		assertEquals("[001:alpha, 001:p1, 001:p2, 002:beta]", data());
		// Action 1 restores the backup wholesale, so p2 and beta, created after it, disappear.
		// Slot 2 is then read back from the service processor with definition state 4.
		assertEquals(0, restore(1, PROFILES + "saved"));
		assertEquals("[001:alpha, 001:p1]", data());
		assertEquals(4, csp(P2, "GET_LPAR_SLOT_DEFINITION_STATE", "DEFINITION_STATE", "2"));

		// A 100-byte file, shorter than the 32768-byte backup, is refused with 119F by both action
		// 1 and action 3.
		File tooShort = File.createTempFile("backup", "");
		Files.write(tooShort.toPath(), new byte[100]);
		assertEquals("119F", refused(() -> restore(1, tooShort.getPath())));
		assertEquals("119F", refused(() -> restore(3, tooShort.getPath())));
		tooShort.delete();
	}

	@Test
	public void aPriorityRestoreMergesAndInitializeEmpties() throws Exception
	{
		CIMObjectPath alpha = partition("alpha"), gamma = partition("gamma");
		profile(alpha, "p1");
		profile(gamma, "g1");
		assertEquals(0, restore(4, "saved"));
		// After the backup, gamma is deleted and p9 and delta are added, so the backup and the
		// system now disagree about slot 2 and p9.
		client.deleteInstance(gamma);
		profile(alpha, "p9");
		partition("delta");
		// The system's data has priority: delta keeps slot 2; the backup adds nothing new.
		assertEquals(0, restore(2, PROFILES + "saved"));
		assertEquals("[001:alpha, 001:p1, 001:p9, 002:delta]", data());
		// The backup's has priority: gamma takes slot 2 again; p9 is added from the system.
		assertEquals(0, restore(3, PROFILES + "saved"));
		// Only the prefix is fixed, so entries sorting after 002:gamma are not checked; on failure
		// the message shows the whole list.
		assertTrue(data(), data().startsWith("[001:alpha, 001:p1, 001:p9, 002:gamma"));
		assertEquals("gamma", csp(P2, "GET_LPAR_NAME", "LPAR_NAME", "2"));

		// Action 5 needs no file: afterwards the repository lists nothing of this system, and slot
		// 1 is read back with definition state 4.
		assertEquals(0, restore(5, ""));
		assertEquals("[]", data());
		assertEquals(4, csp(P2, "GET_LPAR_SLOT_DEFINITION_STATE", "DEFINITION_STATE", "1"));
	}

	@Test
	public void partitionDataIsRecoveredFromTheLastImage() throws Exception
	{
		partition("gamma");
		// The service processor loses the data: its save area and the partition's slot.
		otherConsole(P2, "SET_HSC_SAVE_AREA", "0", "XXXXXXXX");
		otherConsole(P2, "SET_LPAR_SLOT_DEFINITION_STATE", "1", "4");
		// With argument 1 the call returns 1 and rebuilds from the last image: slot 1 gets state
		// 11, gamma keeps its name, the save area is rewritten and the repository lists gamma
		// again.
		assertEquals(1, ((Number) invoke(cec, "PartitionDataRecover", null, cec, new UnsignedInt8((short) 1)).getValue()).intValue());
		assertEquals(11, csp(P2, "GET_LPAR_SLOT_DEFINITION_STATE", "DEFINITION_STATE", "1"));
		assertEquals("gamma", csp(P2, "GET_LPAR_NAME", "LPAR_NAME", "1"));
		// The first 8 bytes at offset 0, where XXXXXXXX was written above, are compared as text.
		assertEquals("HSCNVRAM", new String((byte[]) csp(P2, "GET_HSC_SAVE_AREA", "DATA", "0", "8")));
		assertEquals("[001:gamma]", data());
		// Without a backup the data is initialized.
		assertEquals(1, ((Number) invoke(cec, "PartitionDataRecover", null, cec, new UnsignedInt8((short) 0)).getValue()).intValue());
		assertEquals("[]", data());
	}
}

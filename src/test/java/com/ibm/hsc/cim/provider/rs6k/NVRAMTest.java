/*
 * Drives NVRAM against the LCE server from stubs/lce.properties for one managed system, reading
 * and writing its save area through doCSPCommand. One LceServer is started for the whole class and
 * the system's connection is registered. Before each test a socket is obtained and the NVRAM is
 * initialized, which leaves no profiles (see the restore test), and the socket's lock is released
 * after. The tests cover LPAR and system profiles, default and activated profiles, partition
 * names, backup and restore, a cleared or unreadable save area, and doCSPCommand's error ids.
 * Helpers build the eleven-property settings vector and turn a thrown CIMException into its id, so
 * refusals compare as strings.
 */
package com.ibm.hsc.cim.provider.rs6k;

import static org.junit.Assert.*;

import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Vector;

import lce.LceServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.cim.UnsignedInt8;

/** The profile data in the save area of the LCE stand-in's 7040-681*0123456, through doCSPCommand. */
public class NVRAMTest
{
	/**
	 * The managed system's key: it names the registered connection, the NVRAM_TABLE entry and the
	 * profile directory of BACKUP.
	 */
	private static final String CEC = "7040-681*0123456";
	/**
	 * buildNVRAM writes this file when its target argument is null; the restore test checks it
	 * holds exactly NVRAM_SIZE bytes.
	 */
	private static final File BACKUP = new File("/var/hsc/profiles/" + CEC + "/backupFile");

	/**
	 * Shared by every test and closed once in stopLce, so state on the server side carries over
	 * except for what emptyNvram resets.
	 */
	private static LceServer lce;
	private HscProviderSocket socket;
	private NVRAM nvram;

	@BeforeClass
	public static void startLce() throws Exception
	{
		lce = LceServer.start("stubs/lce.properties");
		// Must run before any obtainSocket call in emptyNvram, which looks the connection up by
		// CEC.
		ProviderLceCommunication.registerConnection(CEC);
	}

	@AfterClass
	public static void stopLce()
	{
		lce.close();
	}

	@Before
	public void emptyNvram() throws Exception
	{
		socket = ProviderLceCommunication.obtainSocket(CEC);
		nvram = new NVRAM(CEC, socket);
		// Resetting the save area here keeps one test's profiles and names from reaching the next.
		nvram.initialize(socket);
	}

	@After
	public void release()
	{
		// Pairs with obtainSocket in emptyNvram, and runs even when the test failed.
		socket.releaseLock();
	}

	/**
	 * A raw Vector, the type the CIM array values carry, so equals compares element by element.
	 */
	private static Vector vector(Object... elements)
	{
		return new Vector(Arrays.asList(elements));
	}

	private static UnsignedInt8 u8(int value)
	{
		// The narrowing cast is lossless for the values used here, which are all at most 200.
		return new UnsignedInt8((short) value);
	}

	/** The eleven properties SettingID .. IORequirement, as LPARProfileInstProv passes them. */
	private static Vector settings(String name, int cpus)
	{
		Vector v = new Vector();
		v.add(new CIMProperty("SettingID", new CIMValue("ignored")));
		v.add(new CIMProperty("UserDefinedName", new CIMValue(name)));
		v.add(new CIMProperty("BootMode", new CIMValue(u8(4))));
		// Read back as UnsignedInt8 0 at index 3, as the first test checks.
		v.add(null);
		v.add(new CIMProperty("DesiredCPUCount", new CIMValue(u8(cpus))));
		v.add(new CIMProperty("MinimumCPUCount", new CIMValue(u8(1))));
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so the round trip checks that the
		// full unsigned 32-bit value is kept.
		v.add(new CIMProperty("DesiredMemoryMB", new CIMValue(new UnsignedInt32(3000000000L))));
		// A property with no value; it is read back as UnsignedInt32 0.
		v.add(new CIMProperty("MinimumMemoryMB", null));
		v.add(new CIMProperty("IODrawer", new CIMValue(vector("U1.9", "U1.5"))));
		v.add(new CIMProperty("IOSlots", new CIMValue(vector(u8(3), u8(200)))));
		v.add(new CIMProperty("IORequirement", new CIMValue(vector("R", "D"))));
		return v;
	}

	private static Object value(Vector v, int i)
	{
		// Unwraps the property and then its CIMValue; a null element or null value throws
		// NullPointerException.
		return ((CIMProperty) v.elementAt(i)).getValue().getValue();
	}

	/**
	 * Succeeds only with a CIMException's id. Any other exception, or a normal return, fails the
	 * test with an AssertionError.
	 */
	private static String code(ThrowingRunnable r)
	{
		try
		{
			r.run();
		} catch (CIMException e)
		{
			return e.getID();
		} catch (Exception e)
		{
			throw new AssertionError(e);
		}
		throw new AssertionError("no CIMException");
	}

	private interface ThrowingRunnable
	{
		void run() throws Exception;
	}

	@Test
	public void lparProfileIsCreatedRenamedAndRemoved() throws Exception
	{
		// The profile id comes from the system's own clock. The regex wants a four-digit year and
		// five more slash-separated fields, each 0 to 99 with no leading zero.
		String id = NVRAM.printableTimestamp(new String(nvram.getTime(HscProviderUtils.doCSPCommand("GET_CEC_TIME_OF_DAY", null, socket))));
		assertTrue(id, id.matches("\\d{4}(/[1-9]?\\d){5}"));
		// The name argument ends in a space, yet the duplicate check below still matches "normal"
		// in partition 1.
		nvram.createLPARProfile((short) 1, "normal ", id, settings("normal", 2), socket);

		Vector p = nvram.getLPARProfile(id, socket);
		// Thirteen entries: the eleven settings, with SettingID replaced by the id, plus index 11
		// (default flag) and index 12 (activated flag).
		assertEquals(13, p.size());
		assertEquals(Arrays.asList(id, "normal", u8(4), u8(0), u8(2), u8(1), new UnsignedInt32(3000000000L), new UnsignedInt32(0),
			vector("U1.9", "U1.5"), vector(u8(3), u8(200)), vector("R", "D"), Boolean.FALSE, Boolean.FALSE),
			Arrays.asList(p.stream().map(e -> ((CIMProperty) e).getValue().getValue()).toArray()));
		assertTrue(nvram.existInPartition((byte) 1, id));
		assertFalse(nvram.existInPartition((byte) 2, id));
		assertTrue(nvram.isDuplicatedAtPartition(1, "normal", socket));
		assertFalse(nvram.isDuplicatedAtPartition(2, "normal", socket));

		// A second name in the same partition is accepted, while repeating that name, either on
		// create or by renaming, is refused with 0004.
		nvram.createLPARProfile((short) 1, "other", "2026/1/1/0/0/2", settings("other", 1), socket);
		assertEquals("0004", code(() -> nvram.createLPARProfile((short) 1, "other", "2026/1/1/0/0/3", settings("other", 1), socket)));
		assertEquals("0004", code(() -> nvram.saveLPARProfile("normal", id, settings("other", 3), "other", socket)));
		// The rename to a free name succeeds and also stores the new settings: 4 desired CPUs at
		// index 4.
		nvram.saveLPARProfile("normal", id, settings("big", 4), "big", socket);
		p = nvram.getLPARProfile(id, socket);
		assertEquals("big", value(p, 1));
		assertEquals(u8(4), value(p, 4));
		assertEquals(2, nvram.getLPARProfilesAtPartition((short) 1, socket).size());
		assertTrue(nvram.getLPARProfilesAtPartition((short) 2, socket).isEmpty());

		// The profile that was created second, "other", is the one left, so partition 1 drops to
		// one.
		nvram.removeLPARProfile(id, socket);
		assertNull(nvram.getLPARProfile(id, socket));
		assertEquals(1, nvram.getLPARProfilesAtPartition((short) 1, socket).size());
	}

	@Test
	public void oneDefaultAndOneActivatedProfilePerPartition() throws Exception
	{
		nvram.createLPARProfile((short) 1, "a", "2026/1/1/0/0/1", settings("a", 1), socket);
		nvram.createLPARProfile((short) 1, "b", "2026/1/1/0/0/2", settings("b", 1), socket);
		nvram.createLPARProfile((short) 2, "c", "2026/1/1/0/0/3", settings("c", 1), socket);
		// Partition 1 has no default until one is set.
		assertNull(nvram.getDefaultLPARProfile(1, socket));

		nvram.setDefaultLPARProfile((short) 1, "2026/1/1/0/0/1", socket);
		nvram.setDefaultLPARProfile((short) 2, "2026/1/1/0/0/3", socket);
		// Setting b replaces a as partition 1's default: a's flag at index 11 turns false, and
		// partition 2's default is untouched.
		nvram.setDefaultLPARProfile((short) 1, "2026/1/1/0/0/2", socket);
		assertEquals("2026/1/1/0/0/2", value(nvram.getDefaultLPARProfile(1, socket), 0));
		assertEquals(Boolean.FALSE, value(nvram.getLPARProfile("2026/1/1/0/0/1", socket), 11));
		assertEquals("2026/1/1/0/0/3", value(nvram.getDefaultLPARProfile(2, socket), 0));
		// A profile of partition 2 cannot be partition 1's default; the id returned is 001B.
		assertEquals("001B", code(() -> nvram.setDefaultLPARProfile((short) 1, "2026/1/1/0/0/3", socket)));

		nvram.setActivatedLPARProfile((short) 1, "2026/1/1/0/0/1", socket);
		Vector active = nvram.getActivatedLPARProfile((short) 1, socket);
		assertEquals("2026/1/1/0/0/1", value(active, 0));
		assertEquals(Boolean.TRUE, value(active, 12));
		// Activation is per partition; partition 2 has none.
		assertNull(nvram.getActivatedLPARProfile((short) 2, socket));

		// Null clears only partition 1's default.
		nvram.setDefaultLPARProfile((short) 1, null, socket);
		assertNull(nvram.getDefaultLPARProfile(1, socket));
		assertEquals("2026/1/1/0/0/3", value(nvram.getDefaultLPARProfile(2, socket), 0));
	}

	@Test
	public void systemProfileListsOneLparProfilePerPartition() throws Exception
	{
		nvram.createLPARProfile((short) 1, "a", "2026/1/1/0/0/1", settings("a", 1), socket);
		nvram.createLPARProfile((short) 2, "b", "2026/1/1/0/0/2", settings("b", 1), socket);
		nvram.createLPARProfile((short) 2, "c", "2026/1/1/0/0/3", settings("c", 1), socket);
		// Partition 0 is where isDuplicatedAtPartition looks for system profile names; the
		// trailing space still clashes with "day".
		nvram.createSysProfile("day ", "2026/1/1/0/1/0", null, socket);
		assertTrue(nvram.isDuplicatedAtPartition(0, "day", socket));
		assertEquals("0004", code(() -> nvram.createSysProfile("day", "2026/1/1/0/1/1", null, socket)));

		// Only one LPAR profile per partition is kept. The entries are added for partitions 2, 1
		// and 2 again; the third replaces the first in its place, giving ids [third, first] and
		// partitions [2, 1].
		nvram.addLparProfileToSysProfile("2026/1/1/0/1/0", "2026/1/1/0/0/2", (byte) 2, socket);
		nvram.addLparProfileToSysProfile("2026/1/1/0/1/0", "2026/1/1/0/0/1", (byte) 1, socket);
		nvram.addLparProfileToSysProfile("2026/1/1/0/1/0", "2026/1/1/0/0/3", (byte) 2, socket);
		Vector sys = nvram.getSysProfile("2026/1/1/0/1/0", socket);
		assertEquals("day", value(sys, 1));
		assertEquals(vector("2026/1/1/0/0/3", "2026/1/1/0/0/1"), value(sys, 2));
		assertEquals(vector(u8(2), u8(1)), value(sys, 3));

		nvram.deleteLparProfileFromSysProfile("2026/1/1/0/1/0", "2026/1/1/0/0/3", socket);
		// Removing an LPAR profile also takes it out of the system profile, so with the other
		// entry deleted both lists end up empty.
		nvram.removeLPARProfile("2026/1/1/0/0/1", socket);
		// Index 0 is the only system profile.
		sys = (Vector) nvram.getAllSysProfiles(socket).get(0);
		assertEquals(vector(), value(sys, 2));
		assertEquals(vector(), value(sys, 3));

		nvram.setSysProfileUserDefName("2026/1/1/0/1/0", "night", socket);
		assertEquals("night", value(nvram.getSysProfile("2026/1/1/0/1/0", socket), 1));
		nvram.removeSysProfile("2026/1/1/0/1/0", socket);
		assertNull(nvram.getSysProfile("2026/1/1/0/1/0", socket));
	}

	@Test
	public void partitionNamesAreSetAndCleared() throws Exception
	{
		// Four partition slots, all unnamed after initialize.
		assertEquals(Arrays.asList("", "", "", ""), Arrays.asList(nvram.getAllPartitionNames(socket)));
		nvram.setPartitionName(2, "web01", socket);
		assertEquals("web01", nvram.getPartitionName(2, socket));
		// The name is exactly 32 characters and is refused with 0001.
		assertEquals("0001", code(() -> nvram.setPartitionName(3, "a name of thirty-two characters.", socket)));
		// Thirty-two NUL characters are accepted and read back as an empty name, which clears it.
		nvram.setPartitionName(2, new String(new byte[32]), socket);
		assertEquals("", nvram.getPartitionName(2, socket));
	}

	@Test
	public void fullRestoreGivesBackTheBackedUpData() throws Exception
	{
		nvram.setPartitionName(1, "lpar1", socket);
		nvram.createLPARProfile((short) 1, "a", "2026/1/1/0/0/1", settings("a", 2), socket);
		nvram.setDefaultLPARProfile((short) 1, "2026/1/1/0/0/1", socket);
		nvram.createSysProfile("day", "2026/1/1/0/1/0", null, socket);
		nvram.addLparProfileToSysProfile("2026/1/1/0/1/0", "2026/1/1/0/0/1", (byte) 1, socket);
		Vector profile = nvram.getLPARProfile("2026/1/1/0/0/1", socket);

		// As the BACKUP action does: build the local copy, then copy it to the user's file.
		BACKUP.delete();
		// With null as the target, the local copy goes to BACKUP.
		nvram.buildNVRAM(socket, false, null, true);
		assertEquals(NVRAM.NVRAM_SIZE, BACKUP.length());
		// The copy is taken before initialize so that the restore reads the backed-up contents.
		File saved = File.createTempFile("nvram", ".bak");
		Files.copy(BACKUP.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);

		nvram.initialize(socket);
		assertNull(nvram.getLPARProfile("2026/1/1/0/0/1", socket));
		assertTrue(nvram.getAllSysProfiles(socket).isEmpty());

		// The restore returns the same NVRAM object.
		assertSame(nvram, nvram.buildNVRAMFromLocalCopy(socket, saved, true, true));
		// Another console's NVRAM reads the restored save area.
		NVRAM other = new NVRAM(CEC, socket);
		assertEquals("lpar1", other.getPartitionName(1, socket));
		// The whole thirteen-entry vector, flags included, matches what was read before the
		// backup.
		assertEquals(profile, other.getLPARProfile("2026/1/1/0/0/1", socket));
		assertEquals("2026/1/1/0/0/1", value(other.getDefaultLPARProfile(1, socket), 0));
		assertEquals(vector("2026/1/1/0/0/1"), value(other.getSysProfile("2026/1/1/0/1/0", socket), 2));
		saved.delete();
	}

	@Test
	public void priorityRestoreKeepsThePreferredSideWhole() throws Exception
	{
		nvram.setPartitionName(2, "db", socket);
		nvram.createLPARProfile((short) 1, "prod", "2026/1/1/0/0/1", settings("prod", 2), socket);
		nvram.setDefaultLPARProfile((short) 1, "2026/1/1/0/0/1", socket);
		File saved = File.createTempFile("nvram", ".bak");
		// Here the backup goes straight to the temp file.
		nvram.buildNVRAM(socket, false, saved, true);

		// After the backup the two sides differ: names swapped between slots, prod recreated under
		// another id, and test added.
		nvram.setPartitionName(2, "", socket);
		nvram.setPartitionName(1, "lpar1", socket);
		nvram.removeLPARProfile("2026/1/1/0/0/1", socket);
		nvram.createLPARProfile((short) 1, "prod", "2026/1/1/0/0/2", settings("prod", 4), socket);
		nvram.createLPARProfile((short) 1, "test", "2026/1/1/0/0/3", settings("test", 1), socket);

		// The managed system first: its "prod" stays, the backup's of the same name is left out.
		nvram.priorityRestore(BACKUP, saved, (short) 2, socket);
		assertEquals(Arrays.asList("lpar1", "db", "", ""), Arrays.asList(nvram.getAllPartitionNames(socket)));
		assertNull(nvram.getLPARProfile("2026/1/1/0/0/1", socket));
		assertNotNull(nvram.getLPARProfile("2026/1/1/0/0/2", socket));
		assertNull(nvram.getDefaultLPARProfile(1, socket));

		// The backup first: its "prod" and default come back, "test" is added.
		nvram.priorityRestore(BACKUP, saved, (short) 3, socket);
		assertNull(nvram.getLPARProfile("2026/1/1/0/0/2", socket));
		assertEquals("2026/1/1/0/0/1", value(nvram.getDefaultLPARProfile(1, socket), 0));
		assertNotNull(nvram.getLPARProfile("2026/1/1/0/0/3", socket));
		saved.delete();
	}

	@Test
	public void aClearedSaveAreaIsFormattedOnlyByTheConstructorAndACorruptedOneIsRefused() throws Exception
	{
		// CHUNK NUL bytes written at offset 0; ISO-8859-1 maps each byte to one char, so the
		// String carries them unchanged.
		HscProviderUtils.doCSPCommand("SET_HSC_SAVE_AREA", new String[] {"0", new String(new byte[NVRAM.CHUNK], "ISO-8859-1")}, socket);
		// An existing NVRAM refuses the cleared area with 0031, but a new one formats it and then
		// reads four names.
		assertEquals("0031", code(() -> nvram.getPartitionName(1, socket)));
		assertEquals(4, new NVRAM(CEC, socket).getAllPartitionNames(socket).length);

		HscProviderUtils.doCSPCommand("SET_HSC_SAVE_AREA", new String[] {"0", "garbage"}, socket);
		// Unreadable contents give 0006 both through the existing object and from the constructor.
		assertEquals("0006", code(() -> nvram.getPartitionName(1, socket)));
		Object before = NVRAM.NVRAM_TABLE.get(CEC);
		assertEquals("0006", code(() -> new NVRAM(CEC, socket)));
		// Registered before it failed, for the restore to find.
		assertNotSame(before, NVRAM.NVRAM_TABLE.get(CEC));
		// Leaves the save area usable again after the garbage write.
		nvram.initialize(socket);
	}

	@Test
	public void doCSPCommandReportsNoConnectionAndErrorsThatAreNotRetried() throws Exception
	{
		// A connection the LCE has not bound to a managed system gets error 105.
		HscProviderSocket unbound = new HscProviderSocket("localhost", 9734);
		assertEquals("0200", code(() -> HscProviderUtils.doCSPCommand("GET_CEC_STATE", null, unbound)));
		unbound.close();
		// A refusal (error 6) is not retried.
		long start = System.currentTimeMillis();
		assertEquals("0203", code(() -> HscProviderUtils.doCSPCommand("GET_LPAR_NAME", new String[] {"63"}, socket)));
		// Staying under one second shows the refusal returned without retries.
		assertTrue(System.currentTimeMillis() - start < 1000);
	}
}

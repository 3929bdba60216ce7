/*
 * Runs against the servers ServersTest brings up and reuses ManagedSystemTest's helpers and
 * PartitionTest's create and refused. The first test deletes the console record and creates it
 * again: once from a VPD file that cannot be read, and once from a copy without totalMemory. It
 * then checks the parts, the VPD text, the memory size and the OS type. The second test writes HSC
 * information through the client and reads it back both through the CEC's methods and as another
 * console sees it on the service processor. The third subscribes an RMI listener and checks which
 * creation, state and deletion events it receives before and after unsubscribing.
 */
package com.ibm.hsc.cim.provider.rs6k;

import static com.ibm.hsc.cim.provider.rs6k.ManagedSystemTest.*;
import static com.ibm.hsc.cim.provider.rs6k.PartitionTest.create;
import static com.ibm.hsc.cim.provider.rs6k.PartitionTest.refused;
import static org.junit.Assert.*;

import com.ibm.hsc.common.util.CimomListener;
import com.ibm.hsc.common.util.EventSubscription;
import com.ibm.hsc.common.util.PowerOnCec;
import com.ibm.hsc.common.util.ToolsTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.rmi.registry.LocateRegistry;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.cim.UnsignedInt8;

/**
 * The console record, the HSC information of a managed system and the event subscription over
 * RMI: a CIM client and an RMI client against the CIM server and the LCE stand-in in-process.
 */
public class ConsoleTest extends ServersTest
{
	/**
	 * The console's Name: the model and the serial from the VPD, joined by an asterisk, as the *TM
	 * and *SE entries checked below show.
	 */
	private static final String CONSOLE = "7315-C02*10XYZ12";

	@Test
	public void theConsoleRecordIsBuiltFromItsVpdAndRemovedWithItsParts() throws Exception
	{
		// Every class written together with the console record. Deleting the console must leave
		// none of them, and creating it again must give one of each, except two package
		// associations.
		String[] parts = { "IBMHSC_Console", "CIM_Card", "CIM_Chassis", "IBMHSC_Memory", "CIM_OperatingSystem",
			"IBMHSC_NetworkSetting", "IBMHSC_LparManagement", "CIM_ComputerSystemPackage", "CIM_ComputerSystemMemory",
			"CIM_RunningOS", "CIM_HostedService", "IBMHSC_SystemNetworkSetting" };
		CIMObjectPath console = new CIMObjectPath("IBMHSC_Console");
		// The existing console record is deleted first, so that creation is seen starting from
		// nothing.
		client.deleteInstance((CIMObjectPath) client.enumInstances(console, false).nextElement());
		for (String c : parts)
			assertEquals(c, 0, count(c, ""));

		// HSCVPD cannot open this path and ends with no properties, so creation is refused with
		// 1781 and no record is written.
		System.setProperty("hsc.vpd.file", "no/such/HscVPD.properties");
		try
		{
			assertEquals("1781", refused(() -> client.createInstance(console, client.getClass(console, false).newInstance())));
			assertEquals(0, count("IBMHSC_Console", ""));
		}
		finally
		{
			// Restored in finally, so that later tests read the normal VPD even if an assert
			// fails.
			System.setProperty("hsc.vpd.file", "src/main/resources/HscVPD.properties");
		}
		// Without totalMemory in the VPD, the console's memory is the total that free reports.
		File noTotal = File.createTempFile("HscVPD", ".properties");
		List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("src/main/resources/HscVPD.properties")));
		lines.removeIf(line -> line.startsWith("totalMemory"));
		Files.write(noTotal.toPath(), lines);
		System.setProperty("hsc.vpd.file", noTotal.getPath());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The LCE runs in this process and prints what it receives, so System.out is captured. The
		// loop waits up to 5 s (50 tries of 100 ms) for the ff 04 notification to be printed.
		System.setOut(new PrintStream(printed, true));
		try
		{
			assertTrue(client.createInstance(console, client.getClass(console, false).newInstance()).toString().contains(CONSOLE));
			for (int i = 0; i < 50 && !printed.toString().contains("(ff 04)"); i++)
				Thread.sleep(100);
		}
		finally
		{
			System.setOut(stdout);
			System.setProperty("hsc.vpd.file", "src/main/resources/HscVPD.properties");
			noTotal.delete();
		}
		assertTrue("the LCE got the notification", printed.toString().contains("Console record notification (ff 04)"));
		CIMObjectPath path = new CIMObjectPath("IBMHSC_Console");
		path.addKey("CreationClassName", new CIMValue("IBMHSC_Console"));
		path.addKey("Name", new CIMValue(CONSOLE));
		String vpd = (String) value(path, "VPD");
		// The VPD is text of starred entries, one per line; model, serial, MN and PN must appear
		// one after another in this order.
		assertTrue(vpd, vpd.contains("*TM 7315-C02\n*SE 10XYZ12\n*MN IBM\n*PN 0A1B2C3D\n"));
		// After creation each part class has exactly one instance, except
		// CIM_ComputerSystemPackage, which has two.
		for (String c : parts)
			assertEquals(c, c.equals("CIM_ComputerSystemPackage") ? 2 : 1, count(c, ""));
		// The *SZ entry must equal the TotalMemory of the memory record and not be 0, so the value
		// read from free also reaches the VPD text.
		Object total = ((CIMInstance) client.enumInstances(new CIMObjectPath("IBMHSC_Memory"), false, false).nextElement())
			.getProperty("TotalMemory").getValue().getValue();
		assertTrue(vpd, vpd.contains("*SZ " + total + "\n") && !"0".equals(total.toString()));
		// The operating system's type is the place of the upper-cased os.name in the OSType values.
		CIMInstance os = (CIMInstance) client.enumInstances(new CIMObjectPath("CIM_OperatingSystem"), false, false).nextElement();
		Vector values = (Vector) client.getClass(new CIMObjectPath("CIM_OperatingSystem"), false).getProperty("OSType")
			.getQualifier("Values").getValue().getValue();
		assertEquals(new UnsignedInt16(values.indexOf(new CIMValue(System.getProperty("os.name").toUpperCase()))),
			os.getProperty("OSType").getValue().getValue());
		// indexOf gives -1 for a name missing from Values, so this rules out both sides of the
		// equality above coming from a failed lookup.
		assertNotEquals(new UnsignedInt16(-1), os.getProperty("OSType").getValue().getValue());
	}

	/**
	 * The HSC information lives in slots on P1's service processor. This console uses slot 0,
	 * whose text is tag=value entries separated by semicolons and starts with HscName.
	 */
	@Test
	public void hscInformationIsKeptInThisConsolesSlotOnTheServiceProcessor() throws Exception
	{
		CIMObjectPath cec = add(P1);
		CIMObjectPath site = create("IBMHSC_HscInfo", "ComputerSystemCreationClassName", "IBMHSC_ComputerSystem",
			"ComputerSystemName", P1, "DataTag", "Site", "Data", "lab2");
		// Adding the Site tag makes four HscInfo records, one more than the three a newly added
		// system has.
		assertEquals(4, count("IBMHSC_HscInfo", P1));
		assertEquals("lab2", value(site, "Data"));
		CIMInstance changed = client.getInstance(site, false);
		changed.setProperty("Data", new CIMValue("lab3"));
		// The change to lab3 must reach the service processor, where another console's
		// GET_HSC_INFORMATION for slot 0 reads it below.
		client.setInstance(site, changed);

		Vector out = new Vector();
		invoke(cec, "GetNumberOfHscInfoSlot", out);
		// Four slots in all, and this console's slot is 0.
		assertEquals(new UnsignedInt8((short) 4), ((CIMValue) out.get(0)).getValue());
		invoke(cec, "GetHostHscInfoSlotID", out);
		UnsignedInt8 slot = (UnsignedInt8) ((CIMValue) out.get(0)).getValue();
		assertEquals(new UnsignedInt8((short) 0), slot);
		String info = new String((byte[]) csp(P1, "GET_HSC_INFORMATION", "HSC_INFO", "0"));
		assertTrue(info, info.startsWith("HscName=" + CONSOLE + ";") && info.contains(";Site=lab3;"));
		invoke(cec, "GetHscInfo", out, slot, "Site");
		// GetHscInfo returns the length of the value and then the value: 4 for lab3.
		assertEquals(Arrays.asList(new CIMValue(new UnsignedInt16(4)), new CIMValue("lab3")), out);
		// The RMC key is never given out; another console's empty slot gives a blank.
		invoke(cec, "GetHscInfo", out, slot, "RMCKey");
		assertEquals(Arrays.asList(new CIMValue(new UnsignedInt16(0)), new CIMValue(" ")), out);
		// Slot 1 belongs to no console here, so HscName reads back as length 0 and a single blank.
		invoke(cec, "GetHscInfo", out, new UnsignedInt8((short) 1), "HscName");
		assertEquals(Arrays.asList(new CIMValue(new UnsignedInt16(0)), new CIMValue(" ")), out);

		// Deleting the record removes its association too. On the service processor only the value
		// is cleared: the Site tag stays, as ;Site=; shows.
		client.deleteInstance(site);
		assertEquals(3, count("IBMHSC_HscInfo", P1));
		assertEquals(3, count("IBMHSC_CompSysHscInfo", P1));
		info = new String((byte[]) csp(P1, "GET_HSC_INFORMATION", "HSC_INFO", "0"));
		assertTrue(info, info.contains(";Site=;"));
		// A tag that ends another tag's name finds and clears its own entry only.
		CIMObjectPath name = create("IBMHSC_HscInfo", "ComputerSystemCreationClassName", "IBMHSC_ComputerSystem",
			"ComputerSystemName", P1, "DataTag", "Name", "Data", "n1");
		// Name is the end of HscName; the read must return n1 with length 2, not the console name.
		invoke(cec, "GetHscInfo", out, slot, "Name");
		assertEquals(Arrays.asList(new CIMValue(new UnsignedInt16(2)), new CIMValue("n1")), out);
		client.deleteInstance(name);
		info = new String((byte[]) csp(P1, "GET_HSC_INFORMATION", "HSC_INFO", "0"));
		// HscName still opens the text unchanged after Name is deleted, so only the Name entry was
		// emptied.
		assertTrue(info, info.startsWith("HscName=" + CONSOLE + ";") && info.contains(";Name=;"));
		client.deleteInstance(cec);
	}

	/** Keeps what the CIM server sends, as a console's GUI does. */
	private static class Listener implements CimomListener
	{
		/**
		 * Each entry holds the event type and the new instance; the old instance and the time are
		 * dropped.
		 */
		final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

		public void eventOccurred(int type, CIMInstance newInstance, CIMInstance oldInstance, Object time)
		{
			events.add(new Object[] { type, newInstance });
		}

		/** The next event of the type within 10 s. */
		CIMInstance next(int type) throws InterruptedException
		{
			// Events of other types are taken off the queue and discarded while searching, so a
			// later call cannot see them.
			for (Object[] e; (e = events.poll(10, TimeUnit.SECONDS)) != null; )
				if ((Integer) e[0] == type)
					return (CIMInstance) e[1];
			throw new AssertionError("no event " + type);
		}
	}

	@Test
	public void aSubscribedListenerHearsOfChangesUntilItUnsubscribes() throws Exception
	{
		String cs = "IBMHSC_ComputerSystem";
		// The subscription service, looked up in the RMI registry on localhost port 9898.
		EventSubscription subscription = (EventSubscription) LocateRegistry.getRegistry("localhost", 9898).lookup("CIMEventSubscription");
		Listener listener = new Listener();
		// Exported on an anonymous port so that the server can call the listener back over RMI; it
		// is unexported in finally.
		CimomListener stub = (CimomListener) UnicastRemoteObject.exportObject(listener, 0);
		try
		{
			// The mask 1|2|4 covers the three types awaited below: 1 when a system is added, 4 for
			// a State change and 2 when it is deleted.
			subscription.subscribe(1 | 2 | 4, cs, stub);
			// A restarted server reads the subscriptions back from /opt/hsc/data.
			assertTrue(new CIMEventSubscription().getSubscribers(4, cs).contains(stub));

			CIMObjectPath cec = add(P2);
			assertEquals(P2, listener.next(1).getProperty("Name").getValue().getValue());
			ToolsTest.run(PowerOnCec.class, "\"Server-7038-6M2-SN10ABCDE\"", "lpar");
			// Several state events may come while P2 powers on; the loop skips them until State is
			// 1, and next fails if 10 s pass with none.
			while (!new UnsignedInt8((short) 1).equals(listener.next(4).getProperty("State").getValue().getValue()))
				;
			client.deleteInstance(cec);
			assertEquals(P2, listener.next(2).getProperty("Name").getValue().getValue());

			subscription.unSubscribe(1 | 2 | 4, cs, stub);
			Vector saved = new CIMEventSubscription().getSubscribers(1, cs);
			// A null result means no subscriber of type 1 is left at all.
			assertTrue(saved == null || !saved.contains(stub));
			listener.events.clear();
			client.deleteInstance(add(P2));
			// After unsubscribing, adding and deleting a system must bring no event within 3 s.
			assertNull(listener.events.poll(3, TimeUnit.SECONDS));
		}
		finally
		{
			UnicastRemoteObject.unexportObject(listener, true);
		}
	}
}

/*
 * Checks that a user whose only role lacks the change actions is refused each state-changing
 * method on a managed system and on its full-system partition, yet can still enumerate systems.
 * The test adds the system P1, opens a second CIM session as viewer and runs every call through
 * PartitionTest.refused. Afterwards the shared client runs one of the same calls successfully and
 * deletes the system.
 */
package com.ibm.hsc.cim.provider.rs6k;

import static com.ibm.hsc.cim.provider.rs6k.ManagedSystemTest.*;
import static com.ibm.hsc.cim.provider.rs6k.PartitionTest.refused;
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMClient;

/**
 * The roles' permissions (src/main/resources/hsc.policy): hscroot holds hscsuperadmin, which may do
 * everything; viewer (src/test/resources/HscUsers) holds only hscviewer, which may do none of it.
 */
public class PermissionTest extends ServersTest
{
	/**
	 * Builds the positional in-parameters: each value becomes a CIMProperty named "in", in
	 * argument order, and no values give an empty vector.
	 */
	private static Vector<CIMProperty> in(Object... values)
	{
		Vector<CIMProperty> params = new Vector<>();
		for (Object v : values)
			params.add(new CIMProperty("in", new CIMValue(v)));
		return params;
	}

	@Test
	public void aRoleWithoutTheActionsIsRefusedTheCallsThatChangeASystem() throws Exception
	{
		CIMObjectPath cec = add(P1);
		// The full-system partition is keyed by class and a Name made of "000*" followed by the
		// system name.
		CIMObjectPath fullSystem = new CIMObjectPath("IBMHSC_Partition");
		fullSystem.addKey("CreationClassName", new CIMValue("IBMHSC_Partition"));
		fullSystem.addKey("Name", new CIMValue("000*" + P1));
		CIMClient viewer = new CIMClient(new CIMNameSpace(InetAddress.getLocalHost().getHostName(), NS), "viewer", "secret");
		try
		{
			// Each row holds the target path, the method name and its parameters. The method name
			// is also the assertion message, so a failure names the call. Every call must be
			// refused with ID 1584.
			for (Object[] call : Arrays.asList(new Object[] { cec, "PowerOff", in() },
				new Object[] { fullSystem, "ActivateLparProfile", in(new UnsignedInt8((short) 0), "PowerOnSMSProfile") },
				new Object[] { fullSystem, "OSReset", in(new UnsignedInt8((short) 1)) },
				new Object[] { fullSystem, "VirtualTTY", in(new UnsignedInt8((short) 1), new UnsignedInt8((short) 0)) },
				new Object[] { cec, "PartitionDataRecover", in(cec, new UnsignedInt8((short) 1)) },
				new Object[] { cec, "RestoreNVRAM", in(new UnsignedInt8((short) 4), "saved") }))
				assertEquals((String) call[1], "1584",
					refused(() -> viewer.invokeMethod((CIMObjectPath) call[0], (String) call[1], (Vector) call[2], new Vector())));
			// Reading needs no permission.
			assertTrue(viewer.enumInstances(new CIMObjectPath("IBMHSC_ComputerSystem"), false).hasMoreElements());
		}
		finally
		{
			// Closed in finally so the extra session is released even when an assertion fails.
			viewer.close();
		}
		// The same PowerOff through the shared client returns 0, so the refusals above come from
		// the viewer's role and not from the call itself.
		assertEquals(0, ((Number) invoke(cec, "PowerOff", null).getValue()).intValue());
		client.deleteInstance(cec);
	}
}

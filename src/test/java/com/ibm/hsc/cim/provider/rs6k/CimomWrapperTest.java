/*
 * Exercises the repository through CimomWrapper with the handle the started CIM server gave
 * ComputerSystemInstProv. A partition instance is created, then found again by a path whose class
 * and key names differ in case and whose keys come in the other order. Both the instance passed to
 * create and the one get returns are copies: changing either leaves the stored value lpar1. After
 * deletion a get gives null and a second delete fails with CIM_ERR_NOT_FOUND.
 */
package com.ibm.hsc.cim.provider.rs6k;

import static org.junit.Assert.*;

import cimom.CimServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;

/** The repository rules the providers rely on, through CimomWrapper and the handle the server gave the providers. */
public class CimomWrapperTest
{
	private static final String NS = "root/ibmhscV1_0";
	private static CimServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = CimServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.close();
	}

	/**
	 * Puts the key names in other cases and the keys in the reverse of the order the instance's
	 * properties were set in, so a match proves that lookup ignores both.
	 */
	private static CIMObjectPath path(String className, String name)
	{
		CIMObjectPath p = new CIMObjectPath(className, NS);
		p.addKey("name", new CIMValue(name));
		p.addKey("CREATIONCLASSNAME", new CIMValue("IBMHSC_Partition"));
		return p;
	}

	@Test
	public void instancesAreCopiesFoundByTheirKeys() throws Exception
	{
		// A static field of the provider, which startServer must have run for.
		CIMOMHandle handle = ComputerSystemInstProv.cimomhandle;
		CIMClass partitions = handle.getClass(new CIMObjectPath("IBMHSC_Partition", NS), false);
		CIMInstance lpar = partitions.newInstance();
		lpar.setProperty("CreationClassName", new CIMValue("IBMHSC_Partition"));
		lpar.setProperty("Name", new CIMValue("001*7040-681*0123456"));
		lpar.setProperty("UserDefinedName", new CIMValue("lpar1"));
		CIMObjectPath created = CimomWrapper.createInstance(handle, new CIMObjectPath("IBMHSC_Partition", NS), lpar);
		assertEquals(NS, created.getNameSpace());
		assertEquals(2, created.getKeys().size());
		// Changed after create: the following get must still report lpar1, so the repository did
		// not keep this object.
		lpar.setProperty("UserDefinedName", new CIMValue("changed after create"));

		// Class and key names in another case, keys in another order.
		CIMObjectPath asked = path("ibmhsc_partition", "001*7040-681*0123456");
		CIMInstance got = CimomWrapper.getInstance(handle, asked, partitions, false);
		assertEquals("lpar1", got.getProperty("UserDefinedName").getValue().getValue());
		got.setProperty("UserDefinedName", new CIMValue("changed after get"));
		assertEquals("lpar1", CimomWrapper.getInstance(handle, asked, partitions, false).getProperty("UserDefinedName").getValue().getValue());

		CimomWrapper.deleteInstance(handle, created);
		assertNull(CimomWrapper.getInstance(handle, asked, partitions, false));
		try
		{
			CimomWrapper.deleteInstance(handle, asked);
			fail("deleted a missing instance");
		}
		catch (CIMException e)
		{
			// The repository's own error text for a path with no instance.
			assertEquals("CIM_ERR_NOT_FOUND", e.getMessage());
		}
	}
}

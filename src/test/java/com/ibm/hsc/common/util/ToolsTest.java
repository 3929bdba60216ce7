/*
 * Runs command-line tools in-process against a CIM server started once for the class and checks
 * what they print. run swaps System.out and System.err for buffers around a reflective call of the
 * tool's main; other test classes use it too. create stores instances directly through the
 * server's internal provider. Tests cover clientEnum's output sections, getAssociated's output
 * with no association and with one, and QueryCecs' one-line refusal of a wrong password.
 */
package com.ibm.hsc.common.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;

import cimom.CimServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt8;

/** The tools that need no managed system, against the CIM server in-process (user hscroot, password secret). */
public class ToolsTest
{
	/**
	 * Namespace used for every tool run and repository call here.
	 */
	private static final String NS = "root/ibmhscV1_0";
	private static CimServer server;
	/**
	 * Local host name, passed to the tools as the server to connect to.
	 */
	private static String host;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = CimServer.start();
		host = InetAddress.getLocalHost().getHostName();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.close();
	}

	/** What the tool's main prints on standard output and standard error. */
	public static String[] run(Class<?> tool, String... args) throws Exception
	{
		// The tool must declare a public static main(String[]), otherwise getMethod throws.
		Method main = tool.getMethod("main", String[].class);
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		PrintStream stdout = System.out, stderr = System.err;
		// Autoflush ensures everything printed is in the buffers when main returns.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try
		{
			// The cast to Object passes the array as main's single String[] argument instead of
			// spreading it as varargs; an exception from main arrives wrapped in an
			// InvocationTargetException.
			main.invoke(null, (Object) args);
		}
		finally
		{
			// Restored in finally so a failing tool does not leave later output captured.
			System.setOut(stdout);
			System.setErr(stderr);
		}
		// Index 0 holds standard output and index 1 standard error, both decoded with the platform
		// charset.
		return new String[] { out.toString(), err.toString() };
	}

	/** An instance stored in the repository as it is (a provider would add to it). */
	private static CIMObjectPath create(String className, String... keysAndValues) throws Exception
	{
		// Arguments come as name, value pairs and must be even in number; every value is stored as
		// a string.
		CIMInstance ci = server.getClass(new CIMObjectPath(className, NS), false).newInstance();
		for (int i = 0; i < keysAndValues.length; i += 2)
			ci.setProperty(keysAndValues[i], new CIMValue(keysAndValues[i + 1]));
		return server.getInternalProvider().createInstance(new CIMObjectPath(className, NS), ci);
	}

	@Test
	public void clientEnumPrintsTheClassThenPathsThenInstances() throws Exception
	{
		CIMInstance cpu = server.getClass(new CIMObjectPath("IBMHSC_Processor", NS), false).newInstance();
		cpu.setProperty("DeviceID", new CIMValue(new UnsignedInt8((short) 3)));
		cpu.setProperty("SystemName", new CIMValue("7040-681*0123456"));
		// Stored through server.createInstance, unlike the instances made by create.
		server.createInstance(new CIMObjectPath("IBMHSC_Processor", NS), cpu);

		String out = run(clientEnum.class, host, "hscroot", "secret", NS, "IBMHSC_Processor")[0];
		// The +++++ separators split the output into four sections: the class, the paths, the
		// instances and the closing line.
		String[] parts = out.split("\\+\\+\\+\\+\\+");
		assertEquals(out, 4, parts.length);
		assertTrue(parts[0], parts[0].contains("class IBMHSC_Processor {"));
		assertTrue(parts[1], parts[1].contains("IBMHSC_Processor.DeviceID=3"));
		assertFalse(parts[1], parts[1].contains("instance of"));
		assertTrue(parts[2], parts[2].contains("instance of IBMHSC_Processor {") && parts[2].contains("SystemName=7040-681*0123456"));
		assertTrue(parts[3], parts[3].contains("!!! Close session !!!"));
	}

	@Test
	public void getAssociatedPrintsTheFarEndsOfEachInstance() throws Exception
	{
		// No managed system yet: the provider's class has no instances, nothing is printed.
		String out = run(getAssociated.class, host, "hscroot", "secret", NS, "IBMHSC_ComputerSystem", "IBMHSC_CompSysPartition")[0];
		// Exactly the two separators and the closing line, with nothing between them.
		assertEquals("+++++\n+++++\n !!! Close session !!!\n", out);

		CIMObjectPath os = create("CIM_OperatingSystem", "CSCreationClassName", "IBMHSC_Console", "CSName", "7315-C01*10ABCDE",
			"CreationClassName", "CIM_OperatingSystem", "Name", "OS0");
		CIMObjectPath console = create("IBMHSC_Console", "CreationClassName", "IBMHSC_Console", "Name", "7315-C01*10ABCDE");
		CIMInstance link = server.getClass(new CIMObjectPath("CIM_RunningOS", NS), false).newInstance();
		link.setProperty("Antecedent", new CIMValue(os));
		link.setProperty("Dependent", new CIMValue(console));
		// The association links the OS to the console, so asking for the far ends starting from
		// CIM_OperatingSystem must print the console's path.
		server.getInternalProvider().createInstance(new CIMObjectPath("CIM_RunningOS", NS), link);

		out = run(getAssociated.class, host, "hscroot", "secret", NS, "CIM_OperatingSystem", "CIM_RunningOS")[0];
		assertTrue(out, out.contains("Obj   => root/ibmhscV1_0:IBMHSC_Console.CreationClassName=\"IBMHSC_Console\",Name=\"7315-C01*10ABCDE\""));
		assertFalse(out, out.contains("Exception"));
	}

	@Test
	public void aWrongPasswordIsRefusedWithOneLine() throws Exception
	{
		File passwords = File.createTempFile("HscPasswords", "");
		Files.write(passwords.toPath(), "hscroot=wrong\n".getBytes());
		// The tool takes its password from the file this property names; the property is cleared
		// in finally so later tests run without it.
		System.setProperty("hsc.password.file", passwords.getPath());
		try
		{
			String[] printed = run(QueryCecs.class);
			assertEquals("", printed[0]);
			// Nothing on standard output, and only the CIM error name on standard error.
			assertEquals("CIM_ERR_ACCESS_DENIED\n", printed[1]);
		}
		finally
		{
			System.clearProperty("hsc.password.file");
			passwords.delete();
		}
	}
}

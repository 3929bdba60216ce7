package com.ibm.hsc.cim.provider.rs6k;

import lce.LceServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** The CIM server in-process for the test class (ManagedSystemTest's), and a fresh LCE for each test. */
public abstract class ServersTest
{
	private LceServer lce;

	@BeforeClass
	public static void startServer() throws Exception
	{
		ManagedSystemTest.startServer();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		ManagedSystemTest.stopServer();
	}

	@Before
	public void startLce() throws Exception
	{
		lce = LceServer.start("stubs/lce.properties");
	}

	@After
	public void stopLce() throws Exception
	{
		lce.close();
	}
}

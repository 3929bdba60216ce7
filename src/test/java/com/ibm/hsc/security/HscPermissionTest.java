/*
 * Pins down HscPermission's rules. A permission implies another only for the same target, matched
 * regardless of case, and only when it holds every requested action; allactions covers all of a
 * target's actions. AllPermission implies any permission, while no other permission implies it. A
 * permission collection implies what the permissions added to it hold together. An unknown target,
 * or an action belonging to another target, is rejected with IllegalArgumentException.
 */
package com.ibm.hsc.security;

import static org.junit.Assert.*;

import java.security.PermissionCollection;

import org.junit.Test;

public class HscPermissionTest
{
	@Test
	public void impliesByTargetAndEveryRequestedAction()
	{
		// Actions are a comma list, and a space after a comma is accepted.
		HscPermission held = new HscPermission("cec", "modify, view");
		assertTrue(held.implies(new HscPermission("CEC", "view")));
		assertTrue(held.implies(new HscPermission("cec", "view,modify")));
		assertFalse(held.implies(new HscPermission("cec", "view,poweron")));
		assertFalse(held.implies(new HscPermission("lpar", "view")));
		assertTrue(new HscPermission("lpar", "allactions").implies(new HscPermission("lpar", "activate,osreset,readlparerrval")));
		// getActions gives the actions back comma-joined without spaces.
		assertEquals("activate,create", new HscPermission("lpar", "activate,create").getActions());
	}

	@Test
	public void allPermissionImpliesEverythingButIsImpliedOnlyByItself()
	{
		HscPermission all = new HscPermission("AllPermission", "view");
		assertTrue(all.implies(new HscPermission("hsc", "buildhsc")));
		assertTrue(all.implies(new HscPermission("AllPermission")));
		assertFalse(new HscPermission("cec", "allactions").implies(all));

		PermissionCollection pc = new HscPermission("cec").newPermissionCollection();
		pc.add(new HscPermission("lpar", "activate"));
		assertTrue(pc.implies(new HscPermission("lpar", "activate")));
		assertFalse(pc.implies(new HscPermission("lpar", "delete")));
		assertFalse(pc.implies(new HscPermission("cec", "view")));
		pc.add(new HscPermission("lpar", "delete"));
		// The two lpar permissions, added separately, together imply a request naming both
		// actions.
		assertTrue(pc.implies(new HscPermission("lpar", "activate,delete")));
		pc.add(all);
		assertTrue(pc.implies(new HscPermission("sysprofile", "copy")));
	}

	@Test
	public void badNamesAndActionsAreRefused()
	{
		try
		{
			new HscPermission("partition", "view");
			fail("unknown target accepted");
		}
		catch (IllegalArgumentException expected)
		{
		}
		try
		{
			new HscPermission("hsc", "poweron");
			fail("action of another target accepted");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}

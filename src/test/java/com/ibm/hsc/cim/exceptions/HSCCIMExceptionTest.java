/*
 * Checks how HSCCIMException turns an error id and optional parameters into its id, message and
 * toString. The message comes from a bundle with the parameters filled in. An unknown id keeps
 * that id but falls back to one shared unknown-error text. A null id becomes CIMOM_UNKNOWN_ERROR.
 * Wrapping a CIMException or another HSCCIMException keeps its id, its formatted text and its
 * logged flag.
 */
package com.ibm.hsc.cim.exceptions;

import static org.junit.Assert.*;

import org.junit.Test;
import org.snia.wbem.cim.CIMException;

public class HSCCIMExceptionTest
{
	/**
	 * The text a null id yields; the tests compare against it to tell a message found in the
	 * bundle from the fallback.
	 */
	private static final String UNKNOWN_TEXT = new HSCCIMException((String) null).getMessage();

	@Test
	public void codeWithParametersIsFormattedFromTheBundle()
	{
		// The parameter holds an apostrophe; the asserts below require it to appear as given and
		// the {0} placeholder to be gone.
		HSCCIMException e = new HSCCIMException(HSCCIMException.PARTITION_NAME_ALREADY_EXIST, new String[] { "lpar'1" });
		assertEquals("05DE", e.getID());
		assertTrue(e.getMessage(), e.getMessage().contains("lpar'1"));
		assertFalse(e.getMessage(), e.getMessage().contains("{0}"));
		assertNotEquals(UNKNOWN_TEXT, e.getMessage());
		assertTrue(e.toString().startsWith("HSCCIMExceptionID=05DEHSCCIMExceptionIsLogged=false"));
	}

	@Test
	public void unknownOrMissingCodeFallsBackToTheUnknownErrorText()
	{
		// A null id is replaced by CIMOM_UNKNOWN_ERROR, while an unknown id such as FFFF stays the
		// id and only the text falls back.
		assertEquals(HSCCIMException.CIMOM_UNKNOWN_ERROR, new HSCCIMException((String) null).getID());
		assertFalse(UNKNOWN_TEXT.isEmpty());
		HSCCIMException e = new HSCCIMException("FFFF");
		assertEquals("FFFF", e.getID());
		assertEquals(UNKNOWN_TEXT, e.getMessage());
		assertEquals(UNKNOWN_TEXT, new HSCCIMException(new RuntimeException("x")).getMessage());
	}

	@Test
	public void wrappingKeepsTheIdAndTheFormattedText()
	{
		HSCCIMException wrapped = new HSCCIMException(new CIMException("01F5"));
		assertEquals("01F5", wrapped.getID());
		assertEquals(new HSCCIMException("01F5").getMessage(), wrapped.getMessage());

		HSCCIMException inner = new HSCCIMException("05DE", new String[] { "p1" });
		inner.setLogged(true);
		HSCCIMException outer = new HSCCIMException(inner);
		assertEquals(inner.getMessage(), outer.getMessage());
		assertTrue(outer.isLogged());
	}
}

// Stand-in for the console framework's trace facility: writes trace points to standard error
// when the system property hsc.trace is "true", and does nothing otherwise.
package com.ibm.hwmca.common;

public class Trace
{
	private static final boolean ON = Boolean.getBoolean("hsc.trace");

	public static void trace(String id, Object msg)
	{
		if (ON)
			System.err.println(id + " " + msg);
	}

	public static void trace(String id, String label, Object value)
	{
		if (ON)
			System.err.println(id + " " + label + " " + value);
	}
}

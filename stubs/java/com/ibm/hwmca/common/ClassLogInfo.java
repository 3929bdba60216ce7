// Stand-in for the console framework's log tag: the component and sub-component ids and the
// short name that the server log prints.
package com.ibm.hwmca.common;

public class ClassLogInfo
{
	private final String name;

	public ClassLogInfo(byte component, byte sub, String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}

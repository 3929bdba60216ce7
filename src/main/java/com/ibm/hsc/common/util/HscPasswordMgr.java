package com.ibm.hsc.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Passwords of the console users for the local CIM server, read from user=password lines in
 * /opt/hsc/data/HscPasswords, or in the file the system property hsc.password.file names.
 */
public class HscPasswordMgr
{
	public static String getPassword(String user) throws IOException
	{
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("hsc.password.file", "/opt/hsc/data/HscPasswords")))
		{
			p.load(in);
		}
		return p.getProperty(user);
	}
}

package com.ibm.hsc.common.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The console's vital product data, read from a properties file (keys model, serialNumber,
 * productName, motherboard, totalMemory): /opt/hsc/data/HscVPD.properties, or the file the
 * system property hsc.vpd.file names.
 */
public class HSCVPD
{
	private Properties _vpd = null;

	public HSCVPD()
	{
		try (InputStream in = new FileInputStream(System.getProperty("hsc.vpd.file", "/opt/hsc/data/HscVPD.properties")))
		{
			Properties p = new Properties();
			p.load(in);
			_vpd = p;
		}
		catch (Exception e)
		{
			// No readable file: no VPD.
		}
	}

	public boolean isVPDPresent()
	{
		return _vpd != null;
	}

	public String getHSCModel()
	{
		return _vpd.getProperty("model");
	}

	public String getHSCSerialNumber()
	{
		return _vpd.getProperty("serialNumber");
	}

	public String getHSCProductName()
	{
		return _vpd.getProperty("productName");
	}

	public String getHSCMotherboard()
	{
		return _vpd.getProperty("motherboard");
	}

	public String getHSCTotalMemory()
	{
		return _vpd.getProperty("totalMemory");
	}
}

package com.ibm.hsc.common.util;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hwmca.common.ClassLogInfo;

/**
 * Server log of the providers and the text of an error for the command-line tools.
 */
public class HSCLogUtils
{
	public static final ClassLogInfo _CECClassLogInfo = new ClassLogInfo((byte)-88, (byte)1, "CEC");
	public static final ClassLogInfo _LPARClassLogInfo = new ClassLogInfo((byte)-88, (byte)2, "LPAR");
	public static final ClassLogInfo _PartActClassLogInfo = new ClassLogInfo((byte)-88, (byte)3, "PartAct");
	public static final ClassLogInfo _ProfileClassLogInfo = new ClassLogInfo((byte)-88, (byte)4, "Profile");
	public static final ClassLogInfo _SysProfileClassLogInfo = new ClassLogInfo((byte)-88, (byte)5, "SysProfile");
	public static final ClassLogInfo _RestoreClassLogInfo = new ClassLogInfo((byte)-88, (byte)6, "Restore");
	public static final ClassLogInfo _AsyncEventClassLogInfo = new ClassLogInfo((byte)-88, (byte)7, "AsyncEvent");
	public static final ClassLogInfo _HSCInfoClassLogInfo = new ClassLogInfo((byte)-88, (byte)8, "HSCInfo");
	public static final ClassLogInfo _ConsoleClassLogInfo = new ClassLogInfo((byte)-88, (byte)9, "Console");
	public static final ClassLogInfo _SPErrLogClassLogInfo = new ClassLogInfo((byte)-88, (byte)10, "SPErrLog");
	public static final ClassLogInfo _VTTYClassLogInfo = new ClassLogInfo((byte)-88, (byte)11, "VTTY");
	public static final ClassLogInfo _OSResetClassLogInfo = new ClassLogInfo((byte)-88, (byte)12, "OSReset");

	/**
	 * Writes the throwable and its stack trace to the server log (standard error), tagged with
	 * the component. Called in catch and finally blocks, so it never throws.
	 */
	public static void serverLog(Throwable t, ClassLogInfo info)
	{
		try
		{
			synchronized (System.err)
			{
				System.err.print("[" + info + "] ");
				t.printStackTrace();
			}
			if (t instanceof HSCCIMException)
				((HSCCIMException) t).setLogged(true);
		}
		catch (Throwable ignored)
		{
		}
	}

	/** One line for a tool to print: "HSCL<id>: <text>" for an HSCCIMException. */
	public static String getErrMsg(Throwable t)
	{
		if (t instanceof HSCCIMException)
			return "HSCL" + ((HSCCIMException) t).getID() + ": " + t.getMessage();
		return t.getMessage() != null ? t.getMessage() : t.toString();
	}

	/** Records a system event (an id of SystemEventsIds, its text and values) in the server log. */
	public static void logSystemEvent(int id, String msg, String[] params, Object extra)
	{
		System.err.println("[event " + id + "] " + msg + (params == null ? "" : " " + String.join(", ", params)));
	}
}

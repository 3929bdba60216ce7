/*
 * Releases the lock on a CEC for a CIM method call by sending SET_LOCK_VALUE commands over a
 * socket looked up by the CEC's Name. initialize stores the broker handle and internal provider in
 * static fields, so it must run before invokeMethod or cleanup, and every instance shares whatever
 * the latest call stored. invokeMethod checks the unlock permission and the method name, then
 * sends the value 255 and, if that reply is non-empty, the value 2, releasing the socket lock
 * afterwards.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hsc.security.HscPermission;
import com.ibm.hwmca.common.Trace;

import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider.MethodProvider;
import org.snia.wbemcfg.GlobalConfig;

public class ReleaseLockOwnerMethProv implements MethodProvider {
	/**
	 * Static, so all instances share these handles; cimomhandle is the same object as cimHandle,
	 * cast to the provider handle type.
	 */
	private static ProviderCIMOMHandle cimomhandle = null;
	private static InstanceProvider ip = null;
	private static CIMOMHandle cimHandle = null;
	/**
	 * No arg Constructor.
	 */
	public ReleaseLockOwnerMethProv(){
		
	}

	public void initialize(CIMOMHandle ch) throws CIMException {
		if (GlobalConfig.debugLevel(1) > 0)
			System.out.println("In ReleaseLockOwnerMethProv");
		Trace.trace("apcshscT",  new StringBuffer().append("-> ReleaseLockOwnerMethProv - initialize").toString());
		cimHandle = ch;
		// Throws ClassCastException if the broker passes a handle that is not a
		// ProviderCIMOMHandle.
		cimomhandle = (ProviderCIMOMHandle) ch;
		ip = cimomhandle.getInternalProvider();
		Trace.trace("apcshscT",  new StringBuffer().append("<- ReleaseLockOwnerMethProv - initialize").toString());
	}

	public void cleanup() throws CIMException {
		if (GlobalConfig.debugLevel(1) > 0)
			System.out.println("In cleanup ReleaseLockOwnerMethProv");
		Trace.trace("apcshscT", new StringBuffer().append("-> ReleaseLockOwnerMethProv - cleanup").toString());
		((CIMProvider) ip).cleanup();
		Trace.trace("apcshscT", new StringBuffer().append("<- ReleaseLockOwnerMethProv - cleanup").toString());
	}

	public CIMValue invokeMethod(CIMObjectPath op, String methodName,
			Vector inParams, Vector outParams) throws CIMException {
		Object obj = null;
		HscProviderSocket lcomm = null;
		String[] val = new String[2];

		Trace.trace("apcshscT", new StringBuffer().append("-> ReleaseLockOwnerMethProv - invokemethod").toString());
		
		//Check that the caller may unlock the CEC
		if( ! HscProviderUtils.checkPermission(
				new HscPermission("cec",
						HscPermission.HSC_ACTION_UNLOCK), null ) ) {			
			throw new CIMException("1584");
		}
		
		// The names are compared case-insensitively, and the method name is only checked when the
		// target class is the computer-system class.
		if( op.getObjectName().equalsIgnoreCase("ibmhsc_computersystem") &&
				!methodName.equalsIgnoreCase("releaselockowner")){			
			Trace.trace("apcshscT", new StringBuffer().append("<- ReleaseLockOwnerMethProv - invokemethod").toString());			
			throw new CIMException("1583");
		}

		// The CEC name comes from the Name property of the target object, read through the CIMOM
		// handle and trimmed before it is used to look up the socket.
		String cecName = ((String) (cimomhandle.getProperty( op, "Name").getValue())).trim();
		Trace.trace("apcshscT", "Cec Name is ....",cecName);
		try {
			lcomm = ProviderLceCommunication.obtainSocket(cecName);
			Trace.trace("apcshscT", "The Obtained Socket is ....",lcomm.toString());
		} catch (Exception e) {
			Trace.trace("apcshscT","Exception obtaining socket");
			Trace.trace("apcshscT", new StringBuffer().append("<- ReleaseLockOwnerMethProv - invokeMethod").toString());
	
			HSCLogUtils.serverLog(e,HSCLogUtils._CECClassLogInfo);

			//Could not obtain a socket to the CEC
			throw new CIMException("138A");
		}

		// The first value is 255, sent as the hex string "ff" together with this HSC's ID.
		val[0] = java.lang.Integer.toHexString(255);
		val[1] = HscProviderUtils.getHscID();
		try {
			Map map = HscProviderUtils.doCSPCommand(
					"SET_LOCK_VALUE", val, lcomm);

			// A non-empty reply to the first command triggers a second SET_LOCK_VALUE with the
			// value 2 (hex "2"); an empty reply skips it, and an empty reply to the second command
			// raises 01F6.
			if (!map.isEmpty()) {
				val[0] = java.lang.Integer.toHexString(2);
				val[1] = HscProviderUtils.getHscID();
				map = HscProviderUtils.doCSPCommand(
						"SET_LOCK_VALUE", val, lcomm);
				if (map.isEmpty()) {
					throw new CIMException("01F6");
				}
			}
			lcomm.releaseLock();
		} catch (CIMException e) {
			Trace.trace("apcshscT","Exception Overriding CSP lock");
			Trace.trace("apcshscT", new StringBuffer().append("<- ReleaseLockOwnerMethProv - invokeMethod").toString());
			// On the CIMException path the socket lock is also released before the error is logged
			// and rethrown wrapped in HSCCIMException.
			lcomm.releaseLock();
			HSCLogUtils.serverLog(e,HSCLogUtils._CECClassLogInfo);
						
			throw new HSCCIMException(e);
			
		}
		return new CIMValue(new Integer(0));
		
	}

}

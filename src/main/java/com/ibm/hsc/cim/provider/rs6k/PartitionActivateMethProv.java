/*
 * Handles CIM method calls that activate a partition. invokeMethod checks the activate permission
 * and accepts only two method names. It reads an LPAR id and an optional profile timestamp from
 * the in-parameters, then looks up the IBMHSC_Partition instance to derive the managed system
 * name. It then obtains a socket to that system, sets a lock value of 1 with the HSC id and
 * constructs an Activator. In a finally block it sets the lock value to 2 and releases the socket
 * lock. initialize must run first, because it stores the handle and internal provider that
 * invokeMethod and cleanup use.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hsc.security.HscPermission;
import com.ibm.hwmca.common.Trace;

import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider.MethodProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * This class is the CIMOM provider
 * for the IBMHSC_Partition activate methods.
 * The non-provider logic is in the
 *      Activator class.
 */

public class PartitionActivateMethProv implements MethodProvider {
    /**
     * Result code that invokeMethod wraps as an UnsignedInt8 and returns when the Activator is
     * constructed without throwing.
     */
    public static final int SUCCESSFUL = 0;
    public static final int FAIL = -1; 
 
    /**
     * Set by initialize from the handle the CIMOM passes in; invokeMethod hands it to CimomWrapper
     * and Activator, so initialize must run before any method call.
     */
    private ProviderCIMOMHandle _cimomHandle = null;
    /**
     * Internal provider taken from the handle; cleanup casts it to CIMProvider and delegates its
     * own cleanup to it.
     */
    private InstanceProvider _internalProvider = null;

public PartitionActivateMethProv() {
    super();
}

public void initialize(CIMOMHandle ch) throws CIMException {
	try {
		if (GlobalConfig.debugLevel(2) > 0) {
			System.out.print("********************");
			System.out.println("********************");
			System.out.println("In initialize...");
		}
		Trace.trace("appahscT", "-> initialize");
		Trace.trace("appahscF", "ch = " + ch);
		// The cast requires the CIMOM to pass a ProviderCIMOMHandle; any other handle raises
		// ClassCastException, which the catch below logs and wraps.
		_cimomHandle = (ProviderCIMOMHandle) ch;
		_internalProvider = _cimomHandle.getInternalProvider();
		Trace.trace("appahscD", _internalProvider);
		if (GlobalConfig.debugLevel(2) > 0) {
			System.out.println("End of initialize");
			System.out.print("********************");
			System.out.println("********************");
		}
	}
	catch (Throwable t) {
		// Every failure is logged and then rethrown as HSCCIMException, so the CIMOM always
		// receives a CIMException.
		HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo); 
		throw new HSCCIMException(t);
	}
	finally {
		Trace.trace("appahscT", "<- initialize");
	}

}

public void cleanup() throws CIMException {
	try {
		if (GlobalConfig.debugLevel(2) > 0) {
			System.out.print("********************");
			System.out.println("********************");
			System.out.println("In cleanup ... ");
		}
		Trace.trace("appahscT", "-> cleanup");
		((CIMProvider) _internalProvider).cleanup();
		if (GlobalConfig.debugLevel(2) > 0) {
			System.out.println("End of cleanup");
			System.out.print("********************");
			System.out.println("********************");
		}
	}
	catch (Throwable t) {
		HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo); 
		throw new HSCCIMException(t);
	}
	finally {
	Trace.trace("appahscT", "<- cleanup");
	}
}

public CIMValue invokeMethod(CIMObjectPath op,
							 String methodName,
							 Vector inParams,
							 Vector outParams) 
	throws CIMException {
		
	try {
		// Check parms
		CIMInstance partitionInstance = null;
		int inparms = 0;
		Object theDSE = null; 
		
		if (GlobalConfig.debugLevel(2) > 0) {
			System.out.print("********************");
			System.out.println("********************");
			System.out.println("In invokeMethod ... ");
			System.out.println("op = " + op);
			System.out.println("methodName = " + methodName);
			System.out.println("inParams = " + inParams);
			System.out.println("outParams = " + outParams);
		}
		Trace.trace("appahscT", "-> invokeMethod");
		// Each call keeps these values in locals of its own, so concurrent calls do not share them.
		CIMObjectPath _partitionOP = op;
		byte _theLPAR = 0;
		String _profileTimeStamp = null;
		HscProviderSocket _socket = null;
		String _cecNameStr = null;
		String _partitionName = null;
		Trace.trace("appahscF", "op = " + op);
		Trace.trace("appahscF", "methodName = " + methodName);
		Trace.trace("appahscF", "inParams = " + inParams);
		Trace.trace("appahscF", "outParams = " + outParams);
		
		// check for HSC permissions
		HscPermission perm = new HscPermission("lpar",
			HscPermission.HSC_ACTION_ACTIVATE);
			// The permission check runs before any parameter validation, so an unauthorized caller
			// gets error 1584 whatever method name was sent.
			if (!HscProviderUtils.checkPermission(perm, null)) {
			throw new HSCCIMException("1584");
		}

		// Both accepted names follow the same path; nothing after this point branches on the
		// method name.
		if (!(methodName.equals("ActivatePartition") || methodName.equals("ActivateLparProfile"))) {
			throw new HSCCIMException("1581", new String[] {methodName});
		}

		if (inParams != null) {
			inparms = inParams.size();
		}
		// A null inParams counts as zero parameters, so the error reports 0 against the expected
		// "1+".
		if (inparms < 1) {
			throw new HSCCIMException("1580", new String[] {String.valueOf(inparms), "1+"});
		}
		// get in parms... _theLPAR, _profileTimeStamp
		// first in parm is _theLPAR as UnsignedInt8
		try {
			CIMValue cimobj = (CIMValue) inParams.get(0);
			UnsignedInt8 tempId = (UnsignedInt8) cimobj.getValue();
			// An UnsignedInt8 holds 0 to 255 and the byte cast keeps the low eight bits, so for
			// example 200 is stored as -56.
			_theLPAR = (byte) tempId.shortValue();
		}
		catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo); 
			// A missing value, a non-CIMValue element or a value that is not UnsignedInt8 all end
			// here as error 01FC.
			throw new HSCCIMException("01FC");
		}

		Trace.trace("appahscD", "_theLPAR = " + String.valueOf(_theLPAR));
		// next in parm is _profileTimeStamp, if there is one
		if (inParams.size() < 2) {
			_profileTimeStamp = null;
		}
		else {
			try {
				CIMValue cimobj = (CIMValue) inParams.get(1);
				_profileTimeStamp = (String) cimobj.getValue();
			}
			catch (Throwable t) { 
				HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo);
				throw new HSCCIMException("01FC");
			}
		}
		
		// get full name of partition from op
		partitionInstance =
			CimomWrapper.getInstance(
				_cimomHandle,
				op,
				new CIMClass("IBMHSC_Partition"),
				false);
		Trace.trace(
			"appahscF",
			"partitionInstance = " + partitionInstance);
		//if partition does not exist, throw an exception
		if (partitionInstance == null) {
			throw new HSCCIMException(
				"1586",
				new String[] { op.toString()});
		}
		// the managed system name follows the '*' in the partition name
		_partitionName = (String) partitionInstance.getProperty("Name").getValue().getValue();
		if (GlobalConfig.debugLevel(2) > 0) {
			System.out.println("_partitionName = " + _partitionName);
		}
		// For a Name such as "lpar1*sysA", indexOf gives 5 and the substring is "sysA". Without an
		// asterisk, indexOf returns -1 and substring(0) yields the whole name.
		int asteriskIndex = _partitionName.indexOf('*');
		_cecNameStr = _partitionName.substring(asteriskIndex+1);
		Trace.trace(
			"appahscD",
			"_cecNameStr = " + _cecNameStr);	
		// open socket to frontend (locks socket too).
		try {
			_socket = ProviderLceCommunication.obtainSocket(_cecNameStr);
		}
		catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo);
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("End of invokeMethod");
				System.out.print("********************");
				System.out.println("********************");
			}
			throw new HSCCIMException("138A");
		}
		// A null socket is treated like a failed obtainSocket call; no lock has been set yet, so
		// nothing needs releasing.
		if (null == _socket) {
			throw new HSCCIMException("138A");
		}
		Object lockRc = null;
		//		attempt to set the lock to active
		try {
			// Value 1 with this HSC's id marks the lock active; the finally block further down
			// sends value 2 to clear it.
			lockRc =
				HscProviderUtils.doCSPCommand(
					"SET_LOCK_VALUE",
					new String[] {
						Integer.toString(1),
						HscProviderUtils.getHscID()},
					_socket);
			if (null == lockRc) {
				throw new HSCCIMException("01F5");
			}
		}
		catch (Throwable t) {
			HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo);
			// If setting the lock fails, the socket lock taken by obtainSocket is released here,
			// because the finally that normally releases it is not reached on this path.
			try {
				_socket.releaseLock();
			}
			catch (Throwable cleanupEx) {
				HSCLogUtils.serverLog(
					cleanupEx,
					HSCLogUtils._PartActClassLogInfo);
			}
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("End of invokeMethod");
				System.out.print("********************");
				System.out.println("********************");
			}
			throw new HSCCIMException("01F5");
		}

		// lock is held... see to release lock no matter what happens from here on.
		//
		// create activator instance
		CIMValue rc = null;
		try {
			// The Activator constructor does the work with the values gathered above. If it
			// throws, the finally still clears the lock and the outer catch maps the error.
			Activator activator = new Activator(_theLPAR, _profileTimeStamp, _partitionOP, _socket, _cimomHandle);
			// return rc (successful = 0), since no errors once here.
			rc = new CIMValue(new UnsignedInt8((short)SUCCESSFUL));
			return rc; 
		}
		finally {
			// release lock
			try {
				// Value 2 is sent even when the Activator threw. A failure here is only logged, so
				// it does not replace the result or the original exception.
				lockRc =
					HscProviderUtils.doCSPCommand(
						"SET_LOCK_VALUE",
						new String[] {
							Integer.toString(2),
							HscProviderUtils.getHscID()},
						_socket);
			}
			catch (Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo);
			}
			finally {
				try {
					// The socket release sits in a nested finally, so it runs even if the
					// SET_LOCK_VALUE call above fails.
					_socket.releaseLock();
				}
				catch (Throwable cleanupEx) {
					HSCLogUtils.serverLog(
						cleanupEx,
						HSCLogUtils._PartActClassLogInfo);
				}
			}
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("End of invokeMethod");
				System.out.print("********************");
				System.out.println("********************");
			}
		}
	}
	catch (Throwable t) { 
		HSCLogUtils.serverLog(t, HSCLogUtils._PartActClassLogInfo);
		
		// An HSCCIMException is wrapped in a new HSCCIMException; any other Throwable is replaced
		// by the generic code 05E9.
		if (t instanceof HSCCIMException) {
			throw new HSCCIMException(t);
		}
		
			throw new HSCCIMException("05E9");

	}
	finally {
		// The exit trace is written on every path, including all error paths.
		Trace.trace("appahscT", "<- invokeMethod");
	}
}
}

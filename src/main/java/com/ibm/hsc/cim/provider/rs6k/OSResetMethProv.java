/*
 * Resets the operating system of a partition, or of the whole CEC, through a CIM method call.
 * initialize keeps the CIMOM handle, casts it to a ProviderCIMOMHandle and takes its internal
 * instance provider; cleanup passes shutdown on to that provider, so initialize must run first.
 * invokeMethod reads the reset type and looks up the partition. From the partition's Name it gets
 * the CEC and the partition ID, then checks permission. Over a socket to the CEC it locks, reads
 * mode and state, validates them and sends RESET_LPAR. Finally blocks unlock the CEC and release
 * the socket.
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

public class OSResetMethProv implements MethodProvider {
	// Variables
	CIMOMHandle m_CIMOMHandle = null;
	/**
	 * Set in initialize by casting the handle; a handle of any other type fails there with a
	 * ClassCastException.
	 */
	private ProviderCIMOMHandle pch = null;
	HscProviderSocket LCESocket = null;
	/**
	 * Internal provider taken from pch in initialize; cleanup calls cleanup on it, so it is null
	 * until initialize has run.
	 */
	InstanceProvider ip = null;

	/**
	 * Debug category passed to GlobalConfig.debugLevel; console output appears only when its level
	 * is above zero, while Trace calls always run.
	 */
	private static final int LPARProviderDebug =	2;

	public void initialize ( CIMOMHandle m_CIMOMHandle ) throws CIMException
	{
		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("OSReset MethodProvider - initialize");
		}
		Trace.trace("aposhscT", "-> initialize");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println("initialize - CIMOMHandle = " + m_CIMOMHandle);
		}
		Trace.trace("aposhscF", "CIMOMHandle = " + m_CIMOMHandle);

		this.m_CIMOMHandle = m_CIMOMHandle;
		pch = (ProviderCIMOMHandle)m_CIMOMHandle;

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println("initialize - ProviderCIMOMHandle = " + pch);
		}
		Trace.trace("aposhscD", "ProviderCIMOMHandle = " + pch);

		ip = (InstanceProvider)pch.getInternalProvider();

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println("initalize - InternalProvider = " + ip);
		}
		Trace.trace("aposhscF", "InternalProvider = " + ip);

		Trace.trace("aposhscT", "<- initialize");
		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}
	}


	public void cleanup() throws CIMException
	{
		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("OSReset MethodProvider - cleanup");
		}
		Trace.trace("aposhscT", "-> cleanup");

		((CIMProvider)ip).cleanup();

		Trace.trace("aposhscT", "<- cleanup");
		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}
	}

	/**
	 * Returns a CIMValue holding UnsignedInt8 1 when the reset is sent; every failure leaves as a
	 * thrown HSCCIMException instead of a different return value.
	 */
	public CIMValue invokeMethod (CIMObjectPath op,
								 String        methodName,
								 Vector        inParameters,
								 Vector        outParameters) throws CIMException
	{

		CIMInstance ci = null;
		HscProviderSocket ls = null;
		String PartitionName = null;
		short partitionID = -1;
		UnsignedInt8 re = new UnsignedInt8((short)1);
		UnsignedInt8 civ = null;
		int resetType = 0;
	    int resetError = 1;

		short state = -1;
		short cecMode = -1;
	    String CECname = null;
	    

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("OSReset MethodProvider - invokeMethod");
		}
		Trace.trace("aposhscT", "-> invokeMethod");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println("invokeMethod - CIMObjectPath = " + op);
		}
		Trace.trace("aposhscF", "CIMObjectPath = " + op);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println("invokeMethod - methodName = " + methodName);
		}
		Trace.trace("aposhscF", "methodName = " + methodName);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println("invokeMethod - inParams = " + inParameters);
		}
		Trace.trace("aposhscF", "inParams = " + inParameters);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println("invokeMethod - outParams = " + outParameters);
		}
		Trace.trace("aposhscF", "outParams" + outParameters);

		// The first in-parameter must be a CIMValue wrapping an UnsignedInt8; an empty vector
		// makes firstElement throw NoSuchElementException before any socket work starts.
		civ =  (UnsignedInt8)( (CIMValue) inParameters.firstElement()).getValue();
		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println("\ninvokeMethod - resetType = " + civ.intValue()) ;
		}
		Trace.trace("aposhscD", "resetType = " + civ) ;


		// Only reset types 1 and 2 are accepted
	    if (   (civ.intValue() != 1)
	                && (civ.intValue() != 2)) {
	    	// Thrown before the socket is obtained, so nothing needs unlocking or releasing on
	    	// this path.
	    	throw new HSCCIMException("CIM_ERR_INVALID_PARAMETER");
	    }

	      ci = CimomWrapper.getInstance(m_CIMOMHandle, op, new CIMClass("IBMHSC_Partition"), false);
			if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
				System.out.println("\ninvokeMethod - ci = " + ci) ;
			}
			// Name is read as a three-digit ID, a '*' and the CEC name, e.g. "012*SYS1" gives
			// CECname "SYS1" and partitionID 12. Without a '*', indexOf returns -1 and CECname is
			// the whole name. A short name or a non-numeric prefix throws from substring or
			// parseShort outside the try, so that exception is not logged or wrapped.
			PartitionName = (String) ci.getProperty("Name").getValue().getValue();
			if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
				System.out.println("\ninvokeMethod - PartitionName = " + PartitionName) ;
			}
			Trace.trace("aposhscD", "PartitionName = " + PartitionName) ;

			// Take cec name from partition name
			CECname = PartitionName.substring(PartitionName.indexOf('*')+1);
			if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
				System.out.println("\ninvokeMethod - CECName = " + CECname) ;
			}
			Trace.trace("aposhscD", "CECName = " + CECname) ;
			
			// Take partition id from partitionname
			partitionID = Short.parseShort(PartitionName.substring(0,3));
			if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
				System.out.println("\ninvokeMethod - partitionID = " + partitionID) ;
			}
			Trace.trace("aposhscD", "partitionID = " + partitionID) ;

			// Id 0 means the CEC itself and needs the cec permission. Positive ids need the lpar
			// permission. It is checked before the try, whose finally unlocks through the socket.
				// check for permissions
				 if ((partitionID == 0 &&
						!HscProviderUtils.checkPermission(new HscPermission ("cec", HscPermission.HSC_ACTION_OSRESET),null)) ||
						(partitionID > 0 &&
						!HscProviderUtils.checkPermission(new HscPermission ("lpar", HscPermission.HSC_ACTION_OSRESET),null))) {
			            // Raised before the try, so no lock or socket is held yet.
			            throw new HSCCIMException("1584");
			         }
			// Records whether SET_LOCK_VALUE "1" succeeded, so the finally block sends the unlock
			// value "2" only for a lock this call actually took.
			boolean locked = false;
			try {
		
		
				// The socket is tied to the CEC name and released in the innermost finally, even
				// when locking fails.
				ls = ProviderLceCommunication.obtainSocket(CECname);
				if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
					System.out.println("\ninvokeMethod - LCESocket = " + ls) ;
				}
				Trace.trace("aposhscF", "Obtained LCESocket") ;
	
				// lock CSP
				if (HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[]{"1",HscProviderUtils.getHscID()},ls) == null) {
					// A null reply means the lock was not granted; locked stays false, so no
					// unlock is attempted.
					throw new HSCCIMException("01F5");
				}
				locked = true;
				if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
					System.out.println("\ninvokeMethod - Locked CSP") ;
				}
				Trace.trace("aposhscF", "Locked CSP") ;
	
				// Get CEC Capability mode
				Map cspReturnWithSeg = null;
	
				cspReturnWithSeg = HscProviderUtils.doCSPCommand("GET_CEC_CAPABILITY_MODE",null,ls) ;
				// A reply without a MODE entry, or a null reply, throws here; the outer catch logs
				// it and wraps it.
				cecMode = ((Integer) cspReturnWithSeg.get("MODE")).shortValue();
	
				if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
					System.out.println("\ninvokeMethod - CEC Mode is "+ cecMode) ;
				}
				Trace.trace("aposhscF", "CEC Mode = "+ cecMode) ;
	
				// Get state from CEC or LPAR
				cspReturnWithSeg = null;
				// ID 0 asks for the CEC state; other IDs ask for the LPAR state with the ID in
				// hex, e.g. 12 is sent as "c".
				if (partitionID == 0) {
					cspReturnWithSeg = HscProviderUtils.doCSPCommand("GET_CEC_STATE",null,ls) ;
					state = ((Integer) cspReturnWithSeg.get("CEC_STATE")).shortValue();
				} else {
					cspReturnWithSeg = HscProviderUtils.doCSPCommand("GET_LPAR_STATE",new String[]{Integer.toHexString(partitionID)},ls) ;
					state = ((Integer) cspReturnWithSeg.get("LPAR_STATE")).shortValue();
		
				}
				if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
					System.out.println("\ninvokeMethod - State is "+ state) ;
				}
				Trace.trace("aposhscF", "State = "+ state) ;
				// status checking params
				if (partitionID == 0) {
					if  (civ.intValue() == 1) {
						throw new HSCCIMException("0DAF");
					} else {
						if  (! ((state == 1) && (cecMode == 0))) {
							throw new HSCCIMException("0DB0");
						}
					}
				} else {
					if (civ.intValue() == 2)  {
						if (state != 8) {
							throw new HSCCIMException("0DB1");
						}
					}
					if  (! ((state == 5) || (state == 8) )) {
						throw new HSCCIMException("0DB2");
					}
				}
	
	
				// Reset the partition
				cspReturnWithSeg = null;
				// Both arguments are hex strings, e.g. type 2 on partition 12 sends "2" and "c"; a
				// null reply means the reset was not accepted.
				cspReturnWithSeg = HscProviderUtils.doCSPCommand("RESET_LPAR",new String[]{Integer.toHexString(civ.intValue()),Integer.toHexString(partitionID)},ls) ;
				if (cspReturnWithSeg == null) {
					throw new HSCCIMException("0DAE");
				}
				// Set the op poller for CEC
				try {
					// Any failure in the poller update, including no poller registered for this
					// CEC, is only logged; the reset still counts as done.
					OpPanelPoller opPoller = (OpPanelPoller)OpPanelPoller.OP_POLLER_TABLE.get(CECname);
					opPoller.setMaxPollFreq(partitionID, 5);
				} catch (Throwable t) {
					HSCLogUtils.serverLog(t, HSCLogUtils._OSResetClassLogInfo);
				}
		}

		catch (Throwable t) {

			// Every Throwable is wrapped, including the HSCCIMExceptions thrown above, so callers
			// receive a new HSCCIMException built from the original.
			HSCLogUtils.serverLog(t, HSCLogUtils._OSResetClassLogInfo);
			throw new HSCCIMException(t);
		} finally {
			// An exception raised in this finally, such as the "01F6" below, replaces whatever the
			// try block threw, because Java keeps only the latest exception.
			try {
				if (locked)
					HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] {"2", HscProviderUtils.getHscID()}, ls);
				if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
					System.out.println("\ninvokeMethod - Unlocked CSP") ;
				}
				Trace.trace("aposhscF", "Unlocked CSP") ;

			} catch(Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._OSResetClassLogInfo);
				throw new HSCCIMException("01F6");
			} finally {

				try {
					// ls is still null when obtainSocket itself threw; errors from releaseLock are
					// logged only, so they never hide an earlier exception.
					if (ls != null) {
						ls.releaseLock();
					}
				if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
					System.out.println("\ninvokeMethod - Released LCESocket") ;
				}
				Trace.trace("aposhscF", "Released LCESocket") ;

				}  catch(Throwable t) {
					HSCLogUtils.serverLog(t, HSCLogUtils._OSResetClassLogInfo);
				}
			}

		}


		Trace.trace("aposhscT", "<- invokeMethod");
		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}

		// re is never changed from 1, so the only possible return value is 1.
		return new CIMValue(re) ;
	}
 }

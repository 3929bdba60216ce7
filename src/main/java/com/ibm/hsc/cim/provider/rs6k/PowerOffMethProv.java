/*
 * Powers off the managed system named by the object path. invokeMethod checks the poweroff
 * permission, reads the Name property, obtains a socket for that name, sets the service-processor
 * lock with value 1, reads the state, and sends SET_CEC_POWER_ON_OFF unless the state is 3. Nested
 * finally blocks then send the lock value 2 and free the socket lock. initialize must run first,
 * because invokeMethod and cleanup use the handles it stores in static fields.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hsc.security.HscPermission;
import com.ibm.hwmca.common.Trace;

import java.util.Hashtable;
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

public class PowerOffMethProv implements MethodProvider {

	/**
	 * Static, so every instance uses the handle from the latest initialize call.
	 */
	private static ProviderCIMOMHandle cimomhandle = null;

	private static InstanceProvider ip = null;

	private static CIMOMHandle cimHandle = null;

	

	public void initialize(CIMOMHandle handle) throws CIMException {
		Trace.trace("apcshscT","-> PowerOffMethProv-initialize");

		cimHandle = handle;

		cimomhandle = (ProviderCIMOMHandle)handle;

		ip = cimomhandle.getInternalProvider();

		Trace.trace("apcshscT","<-PowerOffMethProv-initialize");

	}

	public void cleanup() throws CIMException {
		Trace.trace("apcshscT","-> PowerOffMethProv-cleanup");

		((CIMProvider)ip).cleanup();

		Trace.trace("apcshscT","<- PowerOffMethProv-cleanup");
	}
	
	public CIMValue invokeMethod(CIMObjectPath op, String methodname, Vector inparam, Vector outparam) throws CIMException {
		
		short cecState = -1;
		HscProviderSocket soc = null;
		Hashtable mcCECReturned = null;
		String cecName = null;
		String move_lock[] = new String[2];
		String poweroff[] = new String[2];

		Trace.trace("apcshscT","-> PowerOffMethProv-invokemethod");

		if( !HscProviderUtils.checkPermission( new HscPermission("cec",HscPermission.HSC_ACTION_POWEROFF), null) )
			throw new CIMException("1584");

		
		String cimclassName = op.getObjectName();

		// Only a method other than poweroff on IBMHSC_ComputerSystem is rejected; paths of other
		// classes go on to power off whatever the method name.
		if (cimclassName.equalsIgnoreCase("ibmhsc_computersystem") && !methodname.equalsIgnoreCase("poweroff")) {
			Trace.trace("apcshscT","<- PowerOffMethProv-invokemethod");
			throw new CIMException("1583");
		}

		CIMValue val = ((CIMOMHandle)cimomhandle).getProperty(op,"Name");

		cecName = (String)val.getValue();
		cecName = cecName.trim();

		if( GlobalConfig.debugLevel(1) > 0 )
			System.out.println("Name of the Cec is :" + cecName);
		
		Trace.trace("apcshscD","Cec Name is ....",cecName);


		// No lock is held yet, so a socket failure only logs and throws 138A.
		try {
			soc = ProviderLceCommunication.obtainSocket(cecName);
			Trace.trace("apcshscD","The Obtained Socket is ....",soc.toString());
		}
		catch(Exception exception) {
			Trace.trace("apcshscT","Exception obtaining socket");
			Trace.trace("apcshscT","<- PowerOffMethProv-invokeMethod");

			HSCLogUtils.serverLog(exception, HSCLogUtils._CECClassLogInfo);
			throw new CIMException("138A");
		}
		
		// If taking the lock fails, the socket lock is freed here, because the finally below has
		// not been entered yet.
		move_lock[0]=Integer.toHexString(1);
		move_lock[1]=HscProviderUtils.getHscID();
		try {	
			 HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", move_lock, soc);
		} catch(CIMException ex) {
			Trace.trace("apcshscT","Exception obtaining CSP lock");
			Trace.trace("apcshscT","<- PowerOffMethProv-invokeMethod");
			soc.releaseLock();
			HSCLogUtils.serverLog(ex, HSCLogUtils._CECClassLogInfo);
			throw new CIMException("01F5");
		}


		try {
			mcCECReturned = HscProviderUtils.doCSPCommand( "GET_CEC_STATE", null, soc);

			// An empty reply leaves cecState at -1, which is not 3, so the power-off command is
			// still sent.
			if( !mcCECReturned.isEmpty() ) {
				cecState = ((Integer)mcCECReturned.get("CEC_STATE")).shortValue();
				if( GlobalConfig.debugLevel(1) > 0 )
					System.out.println("The CEC State : " + cecState);
				Trace.trace("apcshscD","The CEC State is ...",String.valueOf(cecState));

			}

			if(cecState == 3) {
				Trace.trace("apcshscT","<- PowerOffMethProv-invokeMethod");

				throw new CIMException("01FA");
			}
			else {
				poweroff[0] = Integer.toHexString(0xFF);
				poweroff[1] = Integer.toHexString(0);
				mcCECReturned = HscProviderUtils.doCSPCommand( "SET_CEC_POWER_ON_OFF", poweroff, soc);
				
				try {
					// Poller tuning is best effort: a missing poller for this name or any error is
					// only logged, and the call still succeeds.
					OpPanelPoller poller=(OpPanelPoller)OpPanelPoller.OP_POLLER_TABLE.get(cecName);
					poller.setMaxPollFreq(0,5);
					poller.setAllNoPollButCec();
				} catch (Throwable t) {
					HSCLogUtils.serverLog(t, HSCLogUtils._CECClassLogInfo);
				}

			}

		} catch (Exception cimexception) {
			// Every Exception from the state read or the power-off, including the 01FA above, is
			// logged and rethrown as a new CIMException carrying the same message.
			Trace.trace("apcshscT","Exception obtaining cec state or issuing the poweroff command");
			Trace.trace("apcshscT","<- PowerOffMethProv-invokeMethod");
			HSCLogUtils.serverLog(cimexception, HSCLogUtils._CECClassLogInfo);
			throw new CIMException(cimexception.getMessage());
		}
		finally {
			try {
				// If the unlock command throws, 01F6 replaces any exception already propagating,
				// and the inner finally still frees the socket lock.
				move_lock[0] = Integer.toHexString(2);
				move_lock[1] = HscProviderUtils.getHscID();
				HscProviderUtils.doCSPCommand( "SET_LOCK_VALUE", move_lock, soc);
			} catch(Throwable t) {
				HSCLogUtils.serverLog(t, HSCLogUtils._CECClassLogInfo);
				throw new HSCCIMException("01F6");
			}
			finally {
				try {
					soc.releaseLock();
				} catch(Throwable t) {
					HSCLogUtils.serverLog(t, HSCLogUtils._CECClassLogInfo);
				}
			}
		}

		// 0 is returned only after the power-off command and the unlock both succeed.
		CIMValue returnValue = new CIMValue(new Integer(0));

		return returnValue;

	}


}

package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hwmca.common.ClassLogInfo;
import com.ibm.hwmca.common.Trace;

import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * Instance provider for the CEC computer system class. Reads are passed to CimomWrapper. Create,
 * set and delete also talk to the CEC over a socket keyed by its trimmed Name. The handles and the
 * NVRAM flags are static, so every instance of this provider shares them.
 */
public class ComputerSystemInstProv implements InstanceProvider {

	public static ProviderCIMOMHandle cimomhandle = null;
	public static CIMOMHandle cimHandle = null;
	public static boolean IS_NVRAM_EXCP = false;
	public static CIMObjectPath COMP_OBJ_PATH = null;

	static {
		if (GlobalConfig.debugLevel(1) > 0) {
			System.out.println("Loading CecInstProv");
		}
		// Runs once when the class loads, before initialize or any request.
		AsynchEventManager.setupEventSubscription();
	}

	public void initialize(CIMOMHandle hdl)
		throws CIMException {
		if (GlobalConfig.debugLevel(1) > 0) {
			System.out.println("In ComputerSystemInstProv initialize");
		}
		Trace.trace("apcshscT", "-> ComputerSystemInstProv - initialize");
		cimHandle = hdl;
		// The cast requires the CIMOM to pass a ProviderCIMOMHandle. Any other handle type throws
		// ClassCastException here.
		cimomhandle = (ProviderCIMOMHandle) hdl;
		Trace.trace("apcshscT", "<- ComputerSystemInstProv - initialize");
	}

	public void cleanup()
		throws CIMException {
		if (GlobalConfig.debugLevel(1) > 0) {
			System.out.println("In ComputerSystemInstProv cleanup");
		}
		Trace.trace("apcshscT", "->ComputerSystemInstProv - cleanup");
		Trace.trace("apcshscT", "<-ComputerSystemInstProv - cleanup");
	}

	public CIMObjectPath createInstance(CIMObjectPath op, CIMInstance newi)
		throws CIMException {
		if (GlobalConfig.debugLevel(1) > 0) {
			System.out.println("In create Instance");
		}
		Trace.trace("apcshscT", "-> ComputerSystemInstProv - createInstance");
		String cecName = null;
		CIMObjectPath returnOp = null;
		new ClassLogInfo((byte) -88, (byte) 1, "CEC");
		HscProviderSocket socket = null;
		
		try {
			CIMValue nameCV = newi.getProperty("Name").getValue();

			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println("Cec name is :" + nameCV);
			}

			Trace.trace("apcshscD", "The Cec Name is ..", nameCV.toString());
			// Name must hold a String. It is trimmed so the same CEC always maps to the same
			// connection key.
			cecName = ((String) nameCV.getValue()).trim();
			// The connection must be registered before obtainSocket can return a socket for this
			// name.
			ProviderLceCommunication.registerConnection(cecName);
			Trace.trace("apcshscD", "After Register Socket Con");
			
			socket = ProviderLceCommunication.obtainSocket(cecName);
			Trace.trace("apcshscD", " the socket obtained is ..", socket.toString());
			
			// Set CSP Event Notification Handler Settings
			try {
				// A failure here is only logged and creation continues.
				HscProviderUtils.doCSPCommand("SET_EVENT_NOTIFICATION_HANDLER_SETTINGS", new String[]{"0", "0"}, socket);
			} catch (Throwable t) {
				HSCLogUtils.serverLog(t,HSCLogUtils._CECClassLogInfo);
			}
						
			short cspState = ((Integer) HscProviderUtils.doCSPCommand("GET_CEC_STATE", null, socket).get("CEC_STATE")).shortValue();
			
			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println("The CEC State : " + cspState);
			}
			
			Hashtable hTable = HscProviderUtils.doCSPCommand("GET_CEC_CAPABILITY_MODE", null, socket);
			
			int oCapability = (int) ((Integer) hTable.get("CAPABILITY")).intValue();
			
			// UnsignedInt8 below needs MODE in 0..255. The 0xff check later compares against 255.
			short oMode =  (short)((Integer) hTable.get("MODE")).shortValue();
			
			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println("The CEC Capability : " + oCapability);
				System.out.println("The CEC Mode : " + oMode);
			}
			//Set the Capability
			
			newi.setProperty("Capability", new CIMValue(new UnsignedInt16(oCapability)));
						
			//Set the Mode
			
			newi.setProperty("Mode", new CIMValue(new UnsignedInt8(oMode)));
						
			//set the state
			
			newi.setProperty("State", new CIMValue(new UnsignedInt8(cspState)));
			
			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println(" Before the build default ");
			}
			
			NVRAM oNVRAM = null;

			//build the default values
			Hashtable dTable;
			try {
				// The NVRAM argument is always null here. The NVRAM used later comes back in the
				// returned table.
				dTable = ComputerSystemProvUtils.buildDefaultCec(socket, op, newi, oNVRAM);
			} catch (Throwable ex) {
				System.out.println(" Exception in creation of the defalt CEC.."+ex.getMessage());
				throw new CIMException(ex.getMessage());
			}
			
			NVRAM cecNVRAM = (NVRAM) dTable.get("NVRAM");
			returnOp = (CIMObjectPath) dTable.get("CIM_OBJ");

			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println("   CIMObjectPath is " + returnOp);
				System.out.println(" the nvram is .." + cecNVRAM);
			}

			Trace.trace("apcshscD", "After the buildDefaultCec Object Path is .", returnOp.toString());
			
			//update properties built from socket
			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println("before the updateCec Resources..");
			}

			ComputerSystemProvUtils.updateCecResources(socket, op, newi);
			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println("   after the updateCec Resources..");
			}

			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println(" Before the build CEC Res..");
			}

			// build the resources

			if (cspState == 1 && oMode == (short) 0xff) {
				// Resources are built only when the state is 1 and the mode is 255. Otherwise only
				// updateCecResources has filled them.
				ComputerSystemProvUtils.buildCecResources(socket, op, newi);
			}
			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println(" after  the build CEC Res..");
				System.out.println(" before  the create Par and Profi..");
			}
			
			//build Partitions and Profiles

			ComputerSystemProvUtils.createPartitionAndProfiles(socket, op, newi, cecNVRAM);
			
			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println(" after  the create Par and Profi..");
				System.out.println(" before  the create SysProfi..");
			}
			
			//build system profiles

			ComputerSystemProvUtils.createSystemProfiles(socket, op, newi, cecNVRAM);

			if (GlobalConfig.debugLevel(1) > 0) {
				System.out.println(" after  the create SysProfi..");
			}

			Trace.trace("apcshscT", "<- ComputerSystemInstProv - createInstance");

		} catch (Throwable e) {
			System.out.println(" Exception ..." + e.getMessage());
			// The failure path still starts event handling and the poller when both flags were set
			// during this call. It uses COMP_OBJ_PATH because returnOp may never have been set.
			// The flags are then cleared so the next create starts fresh.
			if(IS_NVRAM_EXCP && COMP_OBJ_PATH!=null){
				AsynchEventManager.setupEventHandling(cimHandle, op, cecName, socket);
				AsynchEventManager.startOpPanelPoller(cimHandle, COMP_OBJ_PATH, cecName);
				if (ComputerSystemProvUtils.VTTY_COUNT != 222)
				AsynchEventManager.sendIndication(1, newi, null);
				IS_NVRAM_EXCP = false;
				COMP_OBJ_PATH = null;
			}
			if(socket!=null){
				socket.releaseLock();
			}
			// Resetting to 222 stops the next create or set from sending an indication unless the
			// count is changed again.
			ComputerSystemProvUtils.VTTY_COUNT = 222;
			HSCLogUtils.serverLog(e,HSCLogUtils._CECClassLogInfo);
			// Non-CIM failures are reported as code 01F9. CIMExceptions are wrapped in
			// HSCCIMException.
			if (!(e instanceof CIMException)) {
				throw new CIMException("01F9");
			} else {
				throw new HSCCIMException(e);
			}
		} 
		
		// Event handling receives the socket, so the lock is released only after it is set up.
		AsynchEventManager.setupEventHandling(cimHandle, op, cecName, socket);
		socket.releaseLock();
		AsynchEventManager.startOpPanelPoller(cimHandle, returnOp, cecName);
		if (ComputerSystemProvUtils.VTTY_COUNT != 222)
		AsynchEventManager.sendIndication(1, newi, null);
		ComputerSystemProvUtils.VTTY_COUNT = 222;
		return returnOp;
		
	}
	
	/**
	 * All read operations use the static handle, which stays null until initialize has run.
	 */
	public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass)
		throws CIMException {
		if (GlobalConfig.debugLevel(1) > 0) {
			System.out.println("In CEC Instance.enumInstances(for instances)");
		}
		return CimomWrapper.enumInstances(cimHandle,cop, deep,cimClass);
	}

	public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly)
		throws CIMException {
		if (GlobalConfig.debugLevel(1) > 0) {
			System.out.println("In CECInstance.enumInstances(for instances)");
		}

		return CimomWrapper.enumInstances(cimHandle,cop, deep, cimClass, localOnly);
	}

	public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly)
		throws CIMException {
		if (GlobalConfig.debugLevel(1) > 0) {
			System.out.println("In CEC.getInstance");
		}

		return CimomWrapper.getInstance(cimHandle,cop, cimClass, localOnly);
	}

	/**
	 * Only UserDefinedName, PowerOffPolicy and CspSurveillancePolicy are pushed to the CEC. The
	 * repository copy is updated only after every CSP command and the lock release succeed.
	 */
	public void setInstance(CIMObjectPath op, CIMInstance newi)
		throws CIMException {
			
		if(GlobalConfig.debugLevel(1) > 0){
			System.out.println("In computer System setInstance");
		}
		
		Trace.trace("apcshscT", "-> ComputerSystemInstProv - setInstance");
		HscProviderSocket socket;
		String newCECName;
		String POLICY;
		
		//Build the command arguments for get lock and set lock
		String lockCommands[] = new String[2];
		
        //The supported properties on CEC's are UserDefineName, Policy and Surveillance Policy. 
		
        //Get the new UserDefineName string
		CIMValue newCIMValNameVal = newi.getProperty("UserDefinedName").getValue();
		//Get the old UserDefinedName string
		CIMValue oldCIMValNameVal = ((CIMOMHandle) cimomhandle).getProperty(op, "UserDefinedName");
		
		//Get the new policy
		CIMValue newCIMValPolicyVal = newi.getProperty("PowerOffPolicy").getValue();
		//Get the old policy 
		CIMValue oldCIMValPolicyVal = ((CIMOMHandle) cimomhandle).getProperty(op, "PowerOffPolicy");
		
		//Get the new Surveillance Policy
		CIMValue newCIMValSurvPolVal = newi.getProperty("CspSurveillancePolicy").getValue();
		//Get the old Surveillance Policy
		CIMValue oldCIMValSurvPolVal = ((CIMOMHandle) cimomhandle).getProperty(op, "CspSurveillancePolicy");
		
		//Get the cec name
		CIMValue mCECName = ((CIMOMHandle) cimomhandle).getProperty(op, "Name");
        String cecName = ((String)mCECName.getValue()).trim();
		Trace.trace("apcshscT","Cec Name is ....",cecName);
		
		//Compare if Old and new are same
		if (newCIMValNameVal.equals(oldCIMValNameVal) && newCIMValPolicyVal.equals(oldCIMValPolicyVal) && newCIMValSurvPolVal.equals(oldCIMValSurvPolVal)) {
			//These properties cannot be edited here.
			Trace.trace("apcshscT", "setInstance-Property not editable");
			Trace.trace("apcshscT", "<- ComputerSystemInstProv - setInstance");
			// A request that changes none of the three properties is rejected with 01F8, before
			// any socket or lock is taken.
			throw new CIMException("01F8");
		} else {
			//obtain the socket using the cce name. This is used for all subsequent socket communications
			try {
				socket = ProviderLceCommunication.obtainSocket(cecName);
				Trace.trace("apcshscT","The Obtained Socket is ....",socket.toString());				
			} catch (Exception e) {
				Trace.trace("apcshscT","Exception while obtaining socket");
				Trace.trace("apcshscT", "<- ComputerSystemInstProv - setInstance");
				HSCLogUtils.serverLog(e,HSCLogUtils._CECClassLogInfo);
				// Any failure to get the socket is reported as 138A.
				throw new CIMException("138A");
			}
		}
		
		//commands to obtain and set locks
		lockCommands[0] = Integer.toHexString(1);
		lockCommands[1] = HscProviderUtils.getHscID();
	
		
		//Obtain lock on the Socket for exclusive communications with LCE
		
		//Now make the set lock call
		
		try {
			// The first argument 1 is sent before the changes and 2 in the finally block.
			// Integer.toHexString gives "1" and "2".
			HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", lockCommands, socket); 
		} catch (CIMException cse) {
			Trace.trace("apcshscT","Exception obtaining CSP lock");
			Trace.trace("apcshscT", "<- ComputerSystemInstProv - setInstance");
			HSCLogUtils.serverLog(cse,HSCLogUtils._CECClassLogInfo);
			// The finally block that releases the socket has not been entered yet, so the socket
			// is released here.
			socket.releaseLock();
			throw cse;
		}
		
		// Now we have the lock
		// Now check if the UserDefineName, Policy or Surveillance Policy has changed.
		try {
			// Check if the name is changed.
			// If the name is not changed then do not do anything, else build the command arguments
			// and call SET_CEC_NAME csp command.	
			if (!newCIMValNameVal.equals(oldCIMValNameVal)) {
				//got the Name string passed in to pass to the command
				newCECName = ((String) newCIMValNameVal.getValue()).trim();
				//build the commands
				String[] nameCommand = new String[1];
				
				nameCommand[0] = newCECName;
						
				//Make the call to set CEC name
				Hashtable names = HscProviderUtils.doCSPCommand("SET_CEC_NAME", nameCommand, socket);

				// An empty reply, or a reply with a different name, is not an error. Only the
				// notification is skipped.
				if (!names.isEmpty()) {
					//If we got a non empty response the see if we have to return now or proceed
					//with set policy and start the indication
					
					if(newCECName.equalsIgnoreCase((String) names.get("CEC_NAME"))) {
						try {
							// A failed notification is logged and does not undo the name change.
							HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_SET_NAME",
									new String[]{"0", HscProviderUtils.getHscID(), "1", "4", newCECName}, socket);
							System.out.println("after set notification");
						} catch (Throwable t) {
							HSCLogUtils.serverLog(t,HSCLogUtils._CECClassLogInfo);
							System.out.println("in catch after set notification");
							t.printStackTrace();
						}
						Trace.trace("apcshscD", "The Cec Name set successfully ..",newCECName);
					}
				}
			}
			
			// Check the power off policy now
			if (!newCIMValPolicyVal.equals(oldCIMValPolicyVal)) {
				POLICY = newCIMValPolicyVal.toString();
				//Make the call
				String[] policyCommand = new String[2];
				
				policyCommand[0] = "1";
				
				// Only the text "true" (any case) maps to "1". Anything else, including a null
				// value, maps to "0".
				if (POLICY.equalsIgnoreCase("true"))
    			    policyCommand[1] = Integer.toHexString(1);				
				else					
					policyCommand[1] = Integer.toHexString(0);
				
				Hashtable newPolicy = HscProviderUtils.doCSPCommand("SET_CEC_POLICY_SETTINGS", policyCommand, socket);
				
				if (!newPolicy.isEmpty()) {
					// If we got a non empty response then return successfully
					String newPoli = ((Integer) newPolicy.get("POWER_POLICY")).toString();
					
					// The reply is an Integer turned into a decimal string, while the sent value
					// is hex. They match for 0 and 1.
					if(policyCommand[1].equalsIgnoreCase(newPoli)) {
						try {
							HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_SET_POLICY",
									new String[]{"0", HscProviderUtils.getHscID(), "1", "2", "0", newPoli}, socket);
						} catch (Throwable t) {
							HSCLogUtils.serverLog(t,HSCLogUtils._CECClassLogInfo);
						}
						Trace.trace("apcshscD", "The new Policy settings is ..",newPoli);
					}
				}
			} 
			
			if(!newCIMValSurvPolVal.equals(oldCIMValSurvPolVal)) {
				System.out.println("The surveillance policy has changed");
				CIMValue polVal = null;
				polVal = newCIMValSurvPolVal;
				// The new value must be an UnsignedInt16, or the cast throws ClassCastException.
				UnsignedInt16 polValPassed = (UnsignedInt16)polVal.getValue();
				System.out.println("The Surveillance Policy : " + polValPassed);
				int CECFreq = 0;
				if(polValPassed.intValue() == 0){
					CECFreq = 0;
					System.out.println("No Surveillance ");
				}else{
					// Any nonzero value turns surveillance on with 610, sent as hex "262". Zero
					// sends "0".
					CECFreq = 610;
					System.out.println("Surveillance on");
				}
				//The surveillance policy is a toggle. If the toggle is on send the surv polling freq.
				String pollFreq = Integer.toHexString(CECFreq);
				String pollTime = HscProviderUtils.getHscID();
				//Now build the arguments and make the call
				String[] pollCommand = new String[2];
				
				pollCommand[0] = pollFreq;
				pollCommand[1] = pollTime;
				
				//Make the call to set polling frequency
				HscProviderUtils.doCSPCommand("SET_HSC_POLLING_FREQUENCY", pollCommand, socket); 
			}
						
		} catch (CIMException cse){
			Trace.trace("apcshscT","Exception setting CEC Name or policy or surveillance policy");
			Trace.trace("apcshscT", "<- ComputerSystemInstProv - setInstance");
			throw cse;
		} finally {	
			// All done now release the lock
			try {	
				// Runs on success and on failure. If the unlock fails, 01F6 replaces any exception
				// already thrown from the try block.
				lockCommands[0] = Integer.toHexString(2);
				lockCommands[1] = HscProviderUtils.getHscID();
				HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", lockCommands, socket);  
				
			} catch (Throwable t) {
				HSCLogUtils.serverLog(t,HSCLogUtils._CECClassLogInfo);
				throw new HSCCIMException("01F6"); 
			} finally {
				try {
					// Always attempted, even after a failed unlock. Errors here are only logged.
					socket.releaseLock();
				} catch (Throwable t) {
					HSCLogUtils.serverLog(t,HSCLogUtils._CECClassLogInfo);
				}		
			}
		}		
			
		CimomWrapper.setInstance(cimHandle, op,newi);
		
		Trace.trace("apcshscT", "<- ComputerSystemInstProv - setInstance");
	}

	/**
	 * Stopping the poller and listener is best effort: those lookup errors are logged and never
	 * thrown. Failures while deleting the socket or the CEC instance are thrown. The related
	 * instances are removed in the order listed below.
	 */
	public void deleteInstance(CIMObjectPath cop)
		throws CIMException {
		if (GlobalConfig.debugLevel(1) > 0) {
			System.out.println("In CecInstanceProvider:  deleteInstance");
		}

		//
		// Try to stop the OP Poller and CSP Listener if we have a name
		//
		String cecName = null;
		try {			
			
			CIMClass cimClass = new CIMClass("IBMHSC_ComputerSystem");
        	CIMInstance cecInst = CimomWrapper.getInstance((ProviderCIMOMHandle)cimomhandle,
                                                	cop, cimClass, false);
			cecName = 
				(String) cecInst.getProperty("Name").getValue().getValue();
			
			AsynchEventManager.stopOpPanelPoller(cecName);	
			AsynchEventManager.stopCspListener(cecName);
			
			} catch (Throwable e) {
			String errMsg = e.getMessage();
			// A missing instance, or an exception with no message, is not logged. Deletion goes on
			// either way.
			if (errMsg != null && !errMsg.equals("CIM_ERR_NOT_FOUND"))
				HSCLogUtils.serverLog(e,HSCLogUtils._CECClassLogInfo);
		}

		Trace.trace("apcshscT", "-> ComputerSystemInstProv - deleteInstance");

		/*List out the deletion in the following order:
		 1) HSCInformation 
		 2) ServiceManages
		 3) PartitionResources
		 4) MemoryResources
		 5) Processor Resources
		 6) IO Ressources
		 7) CS_SystemProfile
		 8) Partition Profiles
		 9) Partitions
		 10) CIMInstance
		 */

		//	Now remove all of the related instances
		HscProviderUtils.deleteHscInfo(cop, cimHandle);
		HscProviderUtils.deleteServiceManages(cop, cimHandle);

		//provide Instance holder to pass res to profile removal
		Vector partResAss = new Vector();
		
		// deletePartResAss must run before profiles and partitions, which use the associations it
		// returns.
		partResAss = HscProviderUtils.deletePartResAss(cop, cimHandle);

		HscProviderUtils.deleteMemoryResources(cop, cimHandle);
		HscProviderUtils.deleteProcessorResources(cop, cimHandle);
		HscProviderUtils.deleteIOResources(cop, cimHandle);
		HscProviderUtils.deleteSysProfile(cop, cimHandle);
		HscProviderUtils.deletePartProfile(partResAss, cimHandle, false);
		HscProviderUtils.deletePartitions(cop, partResAss, cimHandle, false);
		
		try {			
			
			CIMClass cimClass = new CIMClass("IBMHSC_ComputerSystem");
        	// The instance is read before deleting it because its VirtualTTYWindowCount is needed
        	// afterwards, and it is sent in the indication.
        	CIMInstance cecInstance = 
				(CIMInstance)CimomWrapper.getInstance((ProviderCIMOMHandle)cimomhandle,
                                                	cop, cimClass, false);
			
			cecName = 
				(String) cecInstance.getProperty("Name").getValue().getValue();
			
			Trace.trace("apcshscT", "Cec Name is ....", cecName);			
			
			if (GlobalConfig.debugLevel(1) > 0) { 	
				System.out.println(" Deleting the socket");
			}
			System.out.println(" Deleting the socket");
			// The socket is obtained before it is deleted. Any exception here skips the instance
			// deletion and the indication.
			ProviderLceCommunication.obtainSocket(cecName);			
			ProviderLceCommunication.deleteSocket(cecName);
			
			if (GlobalConfig.debugLevel(1) > 0) { 
				System.out.println(" Deleting the cec Instance");
			}
			System.out.println(" Deleting the cec Instance");
			CimomWrapper.deleteInstance(cimHandle, cop);
			
			int vttyWinCount = ((UnsignedInt8)cecInstance.getProperty("VirtualTTYWindowCount").getValue().getValue()).intValue();
			// No delete indication is sent when the count is 222.
			if (vttyWinCount != 222)
				AsynchEventManager.sendIndication(2, cecInstance, null);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			HSCLogUtils.serverLog(e,HSCLogUtils._CECClassLogInfo);
			if (e instanceof CIMException)
				throw (CIMException) e;
			throw new CIMException(e.getMessage());
		}	
	
		Trace.trace("apcshscT", "<- ComputerSystemInstProv - deleteInstance");

	}

	/**
	 * Queries are not supported; an empty Vector is always returned.
	 */
	public Vector execQuery(CIMObjectPath ref, String queryString, int queryLanguage, CIMClass cc)
		throws CIMException {
		Trace.trace("apcshscT", "-> ComputerSystemInstProv - execQuery");
		Vector partResAssns = new Vector();
		Trace.trace("apcshscT", "<-  ComputerSystemInstProv - execQuery");
		return partResAssns;
	}
}

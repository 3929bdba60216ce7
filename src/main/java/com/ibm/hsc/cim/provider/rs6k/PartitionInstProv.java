/*
 * Serves CIM instance requests for logical partitions by pairing changes on a managed system (CEC)
 * with matching instances and associations in the CIMOM repository; the CEC changes are CSP
 * commands sent over a per-CEC socket. initialize stores the CIMOM handle and its internal
 * provider, and every later call relies on them. createInstance, deleteInstance and setInstance
 * each obtain the CEC socket and take the HSC lock with SET_LOCK_VALUE 1. They then check slot or
 * CEC state, issue their commands and unlock in a finally block before the repository is touched.
 * The read methods delegate to CimomWrapper or the internal provider, and failures are logged and
 * rethrown as HSCCIMException, keeping any inner message code.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.bundles.HSCResourceBundleUtil;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hsc.common.util.SystemEventsIds;
import com.ibm.hwmca.common.Trace;

import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * This is the PartitionInstProv class.
 * It handles the instance level for the LPAR class.
 * 
 */
public class PartitionInstProv implements InstanceProvider 
{
	// CIMOM handle
	private ProviderCIMOMHandle	_provCimomHandle=null;
	
	// Internal provider
	private InstanceProvider		_internalProv=null;

	/**
	 * Initializes the provider
	 * 
	 * @param 	handle		org.snia.wbem.client.CIMOMHandle
	 */
	public void initialize(CIMOMHandle handle)  throws CIMException {
		// Any failure, including a handle that is not a ProviderCIMOMHandle, is logged and
		// rethrown as an HSCCIMException wrapping the cause.
		try{
			// Grab some important information from the CIMOM
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.print("********************");
				System.out.println("********************");
				System.out.println("LPARInstanceProvider: initialize...");
			}
			// Every method traces its entry and exit under aplphscT, the exit from a finally block
			// so it is recorded even when the method throws.
			Trace.trace("aplphscT", "-> initialize");
			Trace.trace("aplphscF", "cimomHandle = " + handle);
			// The handle is kept as a ProviderCIMOMHandle so getInternalProvider can be called on
			// it below; createInstance, deleteInstance, setInstance and getInstance all pass this
			// same field to CimomWrapper, so it must be set before any of them runs.
			_provCimomHandle = (ProviderCIMOMHandle)handle;
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("_provCimomHandle = " + _provCimomHandle);
			}

			// Associate the internal provider
			_internalProv = _provCimomHandle.getInternalProvider();
			Trace.trace("aplphscD", "_internalProv = " + _internalProv);
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("_internalProv = " + _internalProv);
			}

			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("LPARInstanceProvider: end of initialize");
				System.out.print("********************");
			    System.out.println("*******************");
			}
		} catch (Throwable e) {
			HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			throw new HSCCIMException (e) ;
		} finally {
    		Trace.trace("aplphscT", "<- initialize");
		}
	}
	
	/**
	 * Cleans up the provider before unloading
	 * 
	 */
	public void cleanup()  throws CIMException{
		try {
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.print("********************");
				System.out.println("********************");
				System.out.println("LPARInstanceProvider: cleanup");
			}
			// Cleanup is forwarded to the internal provider obtained in initialize, cast to
			// CIMProvider; if initialize never ran, the null field fails here and the error is
			// wrapped as HSCCIMException.
			Trace.trace("aplphscT", "-> cleanup");
			((CIMProvider)_internalProv).cleanup();

			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("LPARInstanceProvider: end of cleanup");
				System.out.print("********************");
				System.out.println("********************");
			}
		} catch (Throwable e) {
			HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			throw new HSCCIMException (e) ;
		} finally {
    		Trace.trace("aplphscT", "<- cleanup");
		}
	}
	
	/**
	 * Creates an instance of an LPAR
	 * 
	 * @param op		org.snia.wbem.cim.CIMObjectPath
	 * @param ci		org.snia.wbem.cim.CIMInstance
	 * @return 			org.snia.wbem.cim.CIMObjectPath
	 */
	public CIMObjectPath createInstance(CIMObjectPath op,CIMInstance ci)  throws CIMException{
		// retPath stays null unless the repository create near the end succeeds; a repository
		// failure there is absorbed and null is returned to the caller instead of an exception.
		CIMObjectPath retPath = null;
		try{
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.print("********************");
				System.out.println("********************");
				System.out.println("LPARInstanceProvider: createInstance");
			}
			Trace.trace("aplphscT", "-> createInstance");
			Trace.trace("aplphscF", "op =" + op);
			Trace.trace("aplphscF", "ci = " + ci);
				
			// Allocate a CSP socket
			//
			HscProviderSocket hscSocket=null;
			int     arg;

			// Get the user defined name for the partition
			//
			String userDefinedName="";
			// A missing UserDefinedName property, a null value or a non-String value all surface
			// here as an exception and are reported with the same code 05EF as a null name below.
			try{
				userDefinedName=((String)ci.getProperty("UserDefinedName").getValue().getValue());
			}catch(Throwable e){
				HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				throw new HSCCIMException("05EF");
			}
			
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("userDefinedName = "+userDefinedName);
			}
			if(userDefinedName==null)
				 throw new HSCCIMException("05EF");
			// Emptiness is checked on the trimmed name and the 31-character limit on the name as
			// given, which is what gets compared and stored. A name of "  abc " passes and is
			// written with its spaces.
			int len=userDefinedName.trim().length();
			// Example: a name of four spaces trims to length 0 and is rejected with 058C; a
			// 32-character name is rejected with 058D even if part of it is trailing blanks.
			if (len==0)
				 throw new HSCCIMException("058C");
			if (userDefinedName.length()>31)
				 throw new HSCCIMException("058D");
				
			// Extract the CECName from the partition name
			//
			String partitionName=(String)ci.getProperty("Name").getValue().getValue();
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("partitionName = "+partitionName);
			}
			// The CEC name is the text after the first '*' of the requested Name key, e.g.
			// 000*CEC1 gives CEC1; with no '*', indexOf returns -1 and the whole Name is used. The
			// first three characters of Name are overwritten later with the chosen slot ID.
			String cecName = partitionName.substring(partitionName.indexOf('*')+1);
			Trace.trace("aplphscF", "cecName = "+cecName);
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("cecName = "+cecName);
			}

			// Get a pointer to the CSP socket
			//
			String[] args = new String [2] ;
			try{
				// Socket failures and a null socket both map to 138A; no lock has been taken yet,
				// so nothing needs releasing on this path.
				hscSocket = ProviderLceCommunication.obtainSocket (cecName) ;
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.println("hscSocket = "+hscSocket);
					System.out.println("After obtain the socket") ;
				}
			}catch(Throwable e){
				HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.println("End of createInstance");
					System.out.print("********************");
				    System.out.println("********************");
				}
				throw new HSCCIMException("138A") ;
			}
			Trace.trace("aplphscD", "hscSocket = ", hscSocket);
			if(hscSocket == null)
					throw new HSCCIMException("138A");
				
			// Get the HSC lock
			//
			try {
				// Lock value 1 takes the HSC lock, and a null reply counts as refusal. On any
				// failure the socket's own lock is released before throwing 01F5, because the
				// finally block that normally releases it is not yet in force.
				arg = 1 ;
				args[0]=Integer.toHexString(arg) ;
				args[1]=HscProviderUtils.getHscID() ;
				if(HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",args,hscSocket) == null)
					throw new HSCCIMException ("01F5");

			} catch (Throwable e){
				HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				try{
					hscSocket.releaseLock();
				}catch(Throwable ee){
					HSCLogUtils.serverLog (ee, HSCLogUtils._LPARClassLogInfo) ;
				}
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.println("End of createInstance");
					System.out.print("********************");
				    System.out.println("********************");
				}
				throw new HSCCIMException ("01F5");
			}
			
			// Initialize variables
			//
			String		opState;
			String		lparName;
			// bootError starts at 0 and stays 0 when reading the boot error fails; partitionID
			// stays 0 only when no free slot is found, since the scan starts at slot 1.
			byte		bootError=0;
			int			defState;
			boolean		freeSlot=false;
			int			partitionID=0;
			int			cecState;
			int			cecMode;
			String		cecState_text="";
			String		cecMode_text="";
				
			// Everything from here to the NVRAM update runs under the HSC lock; the finally block
			// below always sends lock value 2 and then releases the socket lock, even after a
			// throw.
			try{

				// Check the state of the CEC
				//
				cecState = ((Integer)HscProviderUtils.doCSPCommand("GET_CEC_STATE",null,hscSocket).get("CEC_STATE")).intValue();
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.println("cecState = "+cecState);
				}
				Trace.trace("aplphscF","cecState = "+String.valueOf(cecState));
				if(cecState!=1){
					switch(cecState){
						case 3: cecState_text=HSCResourceBundleUtil.getMessage("CECBundle", "CEC_NO_POWER"); // CEC Power is Off
							break;
						case 6: cecState_text=HSCResourceBundleUtil.getMessage("CECBundle", "CEC_INITIALIZING"); // CEC Initializing
							break;
						case 12: cecState_text=HSCResourceBundleUtil.getMessage("CECBundle", "CEC_ERROR"); // CEC Error
							break;
					}
					// The finally block below still unlocks after this throw.
					throw new HSCCIMException("05E5", new String[] {cecState_text});
				}
					
				// Verify that the CEC is not in SMP mode
				cecMode = ((Integer)HscProviderUtils.doCSPCommand("GET_CEC_CAPABILITY_MODE",null,hscSocket).get("MODE")).intValue();
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.println("cecMode = "+cecMode);
				}
				Trace.trace("aplphscF", "cecMode = "+String.valueOf(cecMode));
				// Mode 0 is the only rejected mode, so the switch always picks the SMP label
				// before 05F0 is thrown.
				if(cecMode==0){
					switch(cecMode){
						case 0: cecMode_text=HSCResourceBundleUtil.getMessage("CECBundle", "SMP_MODE"); // SMP
							break;
					}
					throw new HSCCIMException("05F0", new String[] {cecMode_text});
				}

				// Get number of slots on the CEC
				//
				int numOfPartitions=0;
				// Slots are numbered 1 to NUM_LPAR_SLOTS and addressed by their ID in hex, e.g.
				// slot 10 is sent as "a". A reply of 0 slots skips the loop and ends in 05E1.
				numOfPartitions = ((Integer)HscProviderUtils.doCSPCommand("GET_NUM_LPAR_SLOTS",null,hscSocket).get("NUM_LPAR_SLOTS")).intValue();
				Trace.trace("aplphscD", "num of partition = "+String.valueOf(numOfPartitions));
				// The first slot with definition state 4 is claimed; defined slots (any other
				// state) are checked for the requested name, and a match throws 05DE. The scan
				// continues past the claimed slot, so a duplicate anywhere is caught. Later
				// state-4 slots fall into neither branch. Example: slot 1 defined as A, slot 2
				// state 4, slot 3 defined as B; a request for B claims slot 2, then fails at slot
				// 3.
				for(int loop=1;loop<=numOfPartitions;loop++){
					// Get the ID for the free partition
					String[] arg1 = new String[1];
					arg1[0] = Integer.toHexString(loop);
						
					defState = ((Integer)HscProviderUtils.doCSPCommand("GET_LPAR_SLOT_DEFINITION_STATE",arg1,hscSocket).get("DEFINITION_STATE")).intValue();
					if (GlobalConfig.debugLevel(2) > 0) {
						System.out.println("state = "+defState);
					}
					Trace.trace("aplphscF","definition state of LPAR "+String.valueOf(loop)+ String.valueOf(defState));

					if (freeSlot==false && defState==4){
						freeSlot=true;
						// partitionID is the claimed slot used by every later command and by the
						// new key.
						partitionID=loop;
						if (GlobalConfig.debugLevel(2) > 0) {
							System.out.println("new partitionID = "+partitionID);
						}
						Trace.trace("aplphscF", "new partition ID = "+String.valueOf(partitionID));
						
						// See the state of the new partition
						String[] stateArg = new String[1];
						stateArg[0] = Integer.toHexString(partitionID);
						// The LPAR state is taken as text and parsed back to int; only state 12
						// leads to reading and clearing a leftover boot error on the reused slot,
						// and each of those two commands may fail without stopping the create.
						opState = ((Integer)HscProviderUtils.doCSPCommand("GET_LPAR_STATE",stateArg,hscSocket).get ("LPAR_STATE")).toString();
						if (GlobalConfig.debugLevel(2) > 0) {
							System.out.println("opState = "+opState);
						}
						Trace.trace("aplphscD", "state of LPAR "+String.valueOf(loop)+opState);
						
						if (Integer.parseInt(opState)==12 /*LPAR_LOAD_FAILURE = Boot error*/){
							bootError=0;
							try {
								// Observed boot error value
								String[] lparID = new String [1] ;
								lparID[0]=Integer.toHexString(partitionID);
								// byteValue keeps only the low eight bits of the reported value;
								// here the result is only printed and traced.
								bootError=((Integer)HscProviderUtils.doCSPCommand ("GET_LPAR_BOOT_ERROR_VALUES",lparID,hscSocket).get("BOOT_ERROR")).byteValue() ;
							} catch (Throwable e) {
								HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo);
							}
							if (GlobalConfig.debugLevel(2) > 0) {
								System.out.println("boot error value = "+bootError);
							}
							Trace.trace("aplphscF", "boot error value = ",String.valueOf(bootError));
							
							// Clear the boot error
							try {
								// Clear Observed Boot Error For Specified LPAR
								String[] lparID = new String [1] ;
								lparID[0]=Integer.toHexString(partitionID);
								HscProviderUtils.doCSPCommand ("CLEAR_LPAR_BOOT_ERROR_VALUES",lparID,hscSocket) ;
							} catch (Throwable e) {
						  		HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
							}
						}
					}else if(defState!=4){
						// See if the partition name to be used is already in use by a defined partition
						String[] arg2 = new String [1] ;
						arg2[0]=Integer.toHexString(loop) ;
						lparName=(String)HscProviderUtils.doCSPCommand ("GET_LPAR_NAME",arg2,hscSocket).get ("LPAR_NAME");
						Trace.trace("aplphscD", "name of LPAR "+String.valueOf(loop)+lparName);
						
						// The comparison is exact and case-sensitive, so names that differ only in
						// case or in spaces count as distinct.
						if (userDefinedName.equals(lparName)){
							if (GlobalConfig.debugLevel(2) > 0) {
								System.out.println("partition name already defined");
							}
							throw new HSCCIMException ("05DE", new String [] {lparName});
						}
					}
				}

				// Check if there is a free partition
				//
				if(freeSlot==false){
					if (GlobalConfig.debugLevel(2) > 0){
						System.out.println("Didn't allocate a free partition slot");
					}
					throw new HSCCIMException("05E1");
				}
					
				// Now we can set the user defined name
				//
				String[] arg2 = new String[2];
				arg2[0] = Integer.toHexString(partitionID);
				arg2[1] = userDefinedName;
				HscProviderUtils.doCSPCommand("SET_LPAR_NAME",arg2,hscSocket);
				if (GlobalConfig.debugLevel(2) > 0){
					System.out.println("after setLPARName");
				}

				// Update the partition state
				//
				String[] arg3 = new String[2];
				arg3[0] = Integer.toHexString(partitionID);
				arg3[1] = Integer.toHexString(11);
				HscProviderUtils.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE",arg3,hscSocket);
				if (GlobalConfig.debugLevel(2) > 0){
					System.out.println("after setLPARSlotDefState");
				}
					
				// Enable the event notification and set the polling frequency
				try {
					// The notification takes five strings: the fixed values 0, the HSC ID, 2 and
					// 1, then the slot ID in hex. Its failure is only logged.
					String[] sNok = new String[5];
					sNok[0] = "0";
					sNok[1] = HscProviderUtils.getHscID();
					sNok[2] = "2";
					sNok[3] = "1";
					sNok[4] = Integer.toHexString(partitionID);
					HscProviderUtils.doCSPCommand ("SET_NOTIFICATION_EVENT_CEC_LPAR_CREATE",sNok,hscSocket);
				} catch (Throwable e) {
					HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				}
				// The poller is looked up by CEC name in OpPanelPoller.OP_POLLER_TABLE and any
				// exception here is only logged; the NVRAM name update that follows is not
				// wrapped, so its failure aborts the create.
				try {
					((OpPanelPoller)OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(partitionID, -1);
				} catch (Throwable e) {
					HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				}
				
				// Update the name in the NVRAM
				//
				((NVRAM)NVRAM.NVRAM_TABLE.get(cecName)).setPartitionName(partitionID, userDefinedName, hscSocket);
				
			} catch (Throwable e){
				// An HSCCIMException from the checks above is rewrapped so its code survives;
				// anything else becomes 05EB. The outer catch applies the same rule again.
				HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				if (GlobalConfig.debugLevel(2) > 0){
					System.out.println("exceptions ...");
			        System.out.println("End of createInstance");
			        System.out.print("********************");
			        System.out.println("*******************");
				}
				if (e instanceof HSCCIMException)
					throw new HSCCIMException (e);
				throw new HSCCIMException("05EB");
			} finally {
				// Release the HSC lock held
				//
				try {
					// Lock value 2 with the same HSC ID unlocks; it runs on success and on every
					// failure after the lock was taken, and the socket lock is released in the
					// nested finally even if the unlock command fails.
					arg = 2 ;  // Unlock the CSP
					args[0]=Integer.toHexString(arg) ;
					args[1]=HscProviderUtils.getHscID() ;
					HscProviderUtils.doCSPCommand ("SET_LOCK_VALUE",args,hscSocket) ;
					if(GlobalConfig.debugLevel(2) > 0){
						System.out.println("after unlock csp");
					}
				} catch (Throwable e){
					HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				} finally {
					try{
						hscSocket.releaseLock();
					}catch(Throwable e){
						HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
					}
				}
			}
			
			if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("after finally");
			}
			String pid=String.valueOf(partitionID);
			if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("pid = "+pid);
			}
			// The new key puts the slot ID, zero-padded to three digits, in place of the first
			// three characters of the requested Name. Example: ID 7 turns 000 into 007, so
			// 000*CEC1 becomes 007*CEC1, which deleteInstance and setInstance later parse back to
			// 7; ID 12 gives 012.
			StringBuffer lparID = new StringBuffer("000");
			StringBuffer pname= new StringBuffer(partitionName);
			lparID=lparID.replace(3-pid.length(),3,pid);
			if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("lparID = "+lparID);
			}
			pname=pname.replace(0,3,lparID.toString());
			if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("pname = "+pname);
			}
			String newkey=pname.toString();
			Trace.trace("aplphscF", "new partitionName = "+newkey);
			// The caller's instance is changed in place, so ci carries the assigned key
			// afterwards; this same object is stored and later sent with indication 1.
			ci.setProperty("Name",new CIMValue(newkey));
				
			// Set the partitionState
			//
			ci.setProperty("PartitionState", new CIMValue ( new UnsignedInt8 (
					(short)1), new CIMDataType (1)) ) ;
			// PartitionState is forced to 1 as an UnsignedInt8 and VirtualTTYWindowCount to 0,
			// both overriding whatever the client supplied.
			ci.setProperty("VirtualTTYWindowCount", new CIMValue(new UnsignedInt8((short)0)));

			// The namespace is fixed and the requested path contributes only its class name; the
			// keys come from the updated instance, so the returned path holds the new Name.
			String nameSpace = "root/ibmhscV1_0";
			if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("nameSpace = "+nameSpace);
			}
				
			String objectName = op.getObjectName();
			if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("objectName = "+objectName);
			}

			CIMObjectPath objectPath = new CIMObjectPath(objectName,nameSpace);
			objectPath.setKeys(ci.getKeyValuePairs());
			if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("updatedPath = "+objectPath);
			}
			try {
				// A failure of this repository create goes to the catch below, which marks the CEC
				// and lets the method return null; the slot changes already made on the CEC
				// remain.
				retPath = CimomWrapper.createInstance(_provCimomHandle,objectPath,ci);
				Trace.trace("aplphscF", "retPath = "+retPath);
				
				
				// Now generate the LPAR/CEC association
				CIMObjectPath cecName1 = new CIMObjectPath("IBMHSC_ComputerSystem",nameSpace);
				// The CEC path is built from two keys, Name taken from the partition key and a
				// fixed CreationClassName; it becomes the GroupComponent of the
				// IBMHSC_CompSysPartition association, with the new LPAR path as PartComponent.
				cecName1.addKey("Name",new CIMValue(cecName));
				cecName1.addKey("CreationClassName",new CIMValue("IBMHSC_ComputerSystem"));
				Trace.trace("aplphscD", "CEC Path = "+cecName1);

				// Construct the association
				//
				CIMObjectPath assocClassPath = new CIMObjectPath ("IBMHSC_CompSysPartition",nameSpace);
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.println("assoc = "+assocClassPath);
				}
				
				// Lookup the association class
				CIMClass classAssocis=null;
				try {
					// If the association class cannot be read, classAssocis stays null and both
					// the association and the creation indication are skipped without any error
					// reaching the caller.
					classAssocis = ((CIMOMHandle)_provCimomHandle).getClass(assocClassPath,false);
				}
				catch (Throwable e) {
					HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				}
	            if (GlobalConfig.debugLevel(2) > 0) {
	                System.out.println("assocClass = "+classAssocis);
	            }
	            if (classAssocis != null) {
	                // Associate LPAR/CEC
	            	CIMInstance instAssocis = classAssocis.newInstance () ;
	                if (GlobalConfig.debugLevel(2) > 0) {
	                    System.out.println("assocInstance = "+instAssocis);
	                }

	                // Setup the association properties
	                instAssocis.setProperty ("PartComponent", new CIMValue (retPath)) ;
	                if (GlobalConfig.debugLevel(2) > 0) {
	                    System.out.println ("after set part component") ;
	                }
	                instAssocis.setProperty ("GroupComponent", new CIMValue (cecName1)) ;
	                if (GlobalConfig.debugLevel(2) > 0) {
	                    System.out.println ("after set group component") ;
	                    System.out.println("assocInstance = "+instAssocis);
	                }

	                CIMObjectPath assocOP =null ;
	                // Create the association/instance
	                try {
	                	// The association's key values are copied onto the class path before the
	                	// create; a failure is only logged, so the LPAR can exist without its CEC
	                	// link, and the indication is still sent.
	                	assocClassPath.setKeys (instAssocis.getKeyValuePairs ()) ;
	                	assocOP = CimomWrapper.createInstance (_provCimomHandle,assocClassPath,instAssocis) ;	                	
	                }
	                catch (Throwable e) {
						HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
	                }
					Trace.trace("aplphscD", "assocPath = "+assocOP);

	                if (GlobalConfig.debugLevel(2) > 0) {
	                	System.out.println ("assocPath = " + assocOP) ;
	                }
	                
	                // Notify listeners of the new partition
	                try {
		                // Indication type 1 carries the new instance and no previous instance; its
		                // failure is only logged.
		                AsynchEventManager.sendIndication(1, ci, null);
	                } catch (Throwable e) {
	                	HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
	                }
	            }
	            	                
			}catch(Throwable e){
				HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				try{
					// On repository failure the CEC instance is reread, reduced with
					// filterProperties(null, true, true), given State 253 and written back;
					// indication 4 then carries both the new and the old CEC instance. Errors in
					// this handling are logged under the restore category.
					CIMObjectPath cpath = new CIMObjectPath ("IBMHSC_ComputerSystem", "root/ibmhscV1_0") ;
					cpath.addKey ("CreationClassName", new CIMValue ("IBMHSC_ComputerSystem")) ;
					cpath.addKey ("Name", new CIMValue (cecName)) ;
					CIMInstance CECInst=CimomWrapper.getInstance(this._provCimomHandle, cpath, ((CIMOMHandle)this._provCimomHandle).getClass(cpath,false), false);
					CIMInstance CECNewInstance=CECInst.filterProperties(null,true,true);
					CECNewInstance.setProperty("State",new CIMValue(new UnsignedInt8((short)253))) ;
					CimomWrapper.setInstance(this._provCimomHandle,cpath,CECNewInstance);
					try {
						AsynchEventManager.sendIndication(4, CECNewInstance, CECInst);
					} catch (Throwable e2) {
						HSCLogUtils.serverLog (e2, HSCLogUtils._LPARClassLogInfo) ;
					}
				}catch (Throwable e1){
					HSCLogUtils.serverLog (e1, HSCLogUtils._RestoreClassLogInfo) ;
				}
			}
			if (GlobalConfig.debugLevel(2) > 0){
				System.out.println("retPath = "+retPath);
			}
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("LPARInstanceProvider: end of createInstance");
				System.out.print("********************");
			    System.out.println("********************");
			}
			// Returns the repository path, or null when the repository create failed.
			return retPath;
		} catch (Throwable e) {
			HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
            // An HSCCIMException, including one already wrapped by the inner catch, is wrapped
            // again and keeps its code; any other error becomes 05EB.
            if(e instanceof HSCCIMException){
                throw new HSCCIMException(e);
            }
            throw new HSCCIMException("05EB");
		} finally {
    		Trace.trace("aplphscT", "<- createInstance");
		}
	}

	
	
	/**
	 * Deletes the LPAR instance from the system
	 * 
	 * @param op		org.snia.wbem.cim.CIMObjectPath
	 */
	public void deleteInstance(CIMObjectPath op)  throws CIMException{
		// ud holds the partition's display name so every failure message, including the outer
		// catch, can name the partition; it stays empty if reading the instance fails.
		String ud="";
		try{
		  if (GlobalConfig.debugLevel(2) > 0) {
		      System.out.print("********************");
		      System.out.println("********************");
		      System.out.println("LPARInstanceProvider: deleteInstance");
		  }
		  Trace.trace("aplphscT", "-> deleteInstance");
		  Trace.trace("aplphscF", "op = "+op);
					
		  HscProviderSocket hscSocket;
		  String partitionName="";

		  // The repository copy is read first with a class built from the path's object name only;
		  // its Name, UserDefinedName, AllocatedMemory and PageTableMemory are used throughout,
		  // and the same object is sent in the deletion indication.
		  String nameSpace = "root/ibmhscV1_0";

		  // Retrieve instance
		  //
		  CIMInstance inst = CimomWrapper.getInstance(_provCimomHandle, op, new CIMClass(op.getObjectName()), false);
		  Trace.trace("aplphscF","instance = "+inst);
		
		  // Get name of the partition
		  //
		  partitionName=(String)inst.getProperty("Name").getValue().getValue();
		  if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("partitionName = "+partitionName);
		  }
		  
		  ud=(String)inst.getProperty("UserDefinedName").getValue().getValue();
		  if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("userDefinedName = "+ud);
		  }
						
		  // Extract the LPAR ID and the CEC name
		  //
		  String args[]=new String[2];
		  // Name keys have the form ID*CEC, and the ID is parsed as decimal: 007*CEC1 gives 7 and
		  // CEC1. Without a '*', substring(0, -1) throws and the outer catch reports 05EC.
		  int loc1 = partitionName.indexOf('*');
		  
		  int partitionID = Integer.parseInt(partitionName.substring(0, loc1));
		  if (GlobalConfig.debugLevel(2) > 0) {
		      System.out.println("partitionID = "+partitionID);
		  }
		  // ID 0 is rejected with 05E4 before any socket or lock is taken.
		  if (partitionID == 0)
	          throw new HSCCIMException("05E4");

		  String cecName = partitionName.substring(loc1 +1);
		  Trace.trace("aplphscD","cecName = "+cecName);

		  // Get socket
		  //
		  try {
			  // A socket failure maps to 138A; nothing is locked yet.
			  hscSocket = ProviderLceCommunication.obtainSocket (cecName) ;
		  } catch (Throwable e) {
		      HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
		      if (GlobalConfig.debugLevel(2) > 0) {
			      System.out.println("End of deleteInstance");
 		          System.out.print("********************");
		          System.out.println("********************");
		      }
	          throw new HSCCIMException("138A");
	      }
		  Trace.trace("aplphscD","hscSocket = "+hscSocket);

		  // Get HSC lock
		  //
		  String[] args_array = new String [2] ; 
		  try {
			  // Same lock protocol as createInstance: value 1 takes the HSC lock and a null reply
			  // counts as refusal. The socket lock is released before 01F5 is thrown because the
			  // finally below is not yet in force.
			  int arg2 = 1 ;
			  args_array[0]=Integer.toHexString(arg2) ;
			  args_array[1]=HscProviderUtils.getHscID() ;
			  if(HscProviderUtils.doCSPCommand ("SET_LOCK_VALUE",args_array,hscSocket) == null)
				  throw new HSCCIMException ("01F5");
              } catch (Throwable e) {
                  HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
                      try{
                          hscSocket.releaseLock() ;
                      }catch(Throwable ee){
                          HSCLogUtils.serverLog (ee, HSCLogUtils._LPARClassLogInfo) ;
                      }
					  if (GlobalConfig.debugLevel(2) > 0) {
						  System.out.println("End of deleteInstance");
				          System.out.print("********************");
				          System.out.println("********************");
					  }
                      throw new HSCCIMException ("01F5");
              }
		  // These vectors are filled under the lock and declared here because the repository
		  // clean-up loops that delete their associations run after the try.
		  Vector allocatedProcessorVec = new Vector();
		  Vector allocSlotVec = new Vector();

		  // Start exception clause
		  //
		  try {
			  // Ensure the CEC is powered on before checking the state of the partition
			  //
			  String cecState = "";
			  
			  // Verify the state of the CEC!
			  int cecStateInt = ((Integer)HscProviderUtils.doCSPCommand("GET_CEC_STATE",null,hscSocket).get("CEC_STATE")).intValue();
			  if (GlobalConfig.debugLevel(2) > 0) {
				  System.out.println("cecState = "+cecStateInt);
			  }
			  Trace.trace("aplphscF","cecState = "+String.valueOf(cecStateInt));
			  // As in createInstance, only CEC state 1 proceeds; 05E8 carries the display name and
			  // a label for states 3, 6 or 12, or an empty label for other states.
			  if(cecStateInt != 1)
			  {
				  switch (cecStateInt)
				  {
				  	case 3:
						cecState=HSCResourceBundleUtil.getMessage("CECBundle", "CEC_NO_POWER"); // CEC Power is Off
				  		break;
				  	case 6:
						cecState=HSCResourceBundleUtil.getMessage("CECBundle", "CEC_INITIALIZING"); // CEC Initializing
				  		break;
				  	case 12:
						cecState=HSCResourceBundleUtil.getMessage("CECBundle", "CEC_ERROR"); // CEC Error
				  		break;
				  }
				  throw new HSCCIMException("05E8", new String [] {ud, cecState});
			  }
				
			  String cecMode="";
			  // Verify that the CEC is not in SMP mode
			  int cecModeInt = ((Integer)HscProviderUtils.doCSPCommand("GET_CEC_CAPABILITY_MODE",null,hscSocket).get("MODE")).intValue();
				
			  Trace.trace("aplphscF","cecMode = "+String.valueOf(cecModeInt));
			  if (GlobalConfig.debugLevel(2) > 0) {
				  System.out.println("cecMode = "+cecModeInt);
			  }
			  // Mode 0 is the only rejected mode and is reported with 05F1 plus the SMP label.
			  if(cecModeInt == 0)
			  {
				  switch (cecModeInt)
				  {
					case 0 :		cecMode=HSCResourceBundleUtil.getMessage("CECBundle", "SMP_MODE"); // SMP
					  break;
				  }
				  throw new HSCCIMException("05F1", new String [] {ud, cecMode});
			  }
									
			  // Ensure the partition is in a state that allows it to be deleted
			  //
			  String partitionStateArg[] = new String [1] ;
			  partitionStateArg[0] = Integer.toHexString(partitionID);
				
			  String opState = "";
			  int partitionStateInt = ((Integer)HscProviderUtils.doCSPCommand ("GET_LPAR_STATE", partitionStateArg, hscSocket).get ("LPAR_STATE")).intValue();
			  Trace.trace("aplphscF","state = "+partitionStateInt);
			  // Only LPAR states 12, 1 and 13 allow deletion; states 5, 8 and 9 get a localized
			  // label for 05E6, and other states an empty one.
			  if(partitionStateInt != 12	&&
					  partitionStateInt != 1	&&
					  partitionStateInt != 13)
			  {
				  switch(partitionStateInt)
				  {
				  	case 5:
						opState=HSCResourceBundleUtil.getMessage("LPARBundle", "LPAR_STATE_BOOTING"); // LPAR Booting
				  		break;
				  	case 8:
						opState=HSCResourceBundleUtil.getMessage("LPARBundle", "LPAR_STATE_RUNNING"); // LPAR Running
				  		break;
				  	case 9:
						opState=HSCResourceBundleUtil.getMessage("LPARBundle", "LPAR_STATE_OPEN_FIRMWARE"); // LPAR Open Firmware
				  		break;
				  }
				  throw new HSCCIMException("05E6",new String [] {ud, opState});
			  }

			  // Clear and report a boot error of the partition
			  if (partitionStateInt  == 12)
			  {
				  // For state 12 the boot error is read and then cleared; each step may fail on
				  // its own, and bootError then stays 0. A system event is attempted afterwards in
				  // either case.
				  byte bootError=0;
				  try
				  {
					  // Observed boot error value
					  String[] lparID = new String [1] ;
					  lparID[0]=Integer.toHexString(partitionID);
					  bootError=((Integer)HscProviderUtils.doCSPCommand ("GET_LPAR_BOOT_ERROR_VALUES",lparID,hscSocket).get("BOOT_ERROR")).byteValue() ;
				  }
				  catch (Throwable e) {
					  HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				  }
				  	
				  if (GlobalConfig.debugLevel(2) > 0) {
					  System.out.println("boot error value = "+bootError);
				  }
				  Trace.trace("aplphscF", "boot error value = "+String.valueOf(bootError));
					  
				  // Clear the boot error
				  try {
					  // Clear Observed Boot Error For Specified LPAR
					  String[] lparID = new String [1] ;
					  lparID[0]=Integer.toHexString(partitionID);
					  HscProviderUtils.doCSPCommand ("CLEAR_LPAR_BOOT_ERROR_VALUES",lparID,hscSocket) ;
				  } catch (Throwable e) {
				  	  HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				  }

				  // Log a system event for the cleared boot error
			  	  try {
			  		  // Get the CEC instance of this partition
			  		  //
			  		  CIMObjectPath cecPath = new CIMObjectPath ("IBMHSC_ComputerSystem", "root/ibmhscV1_0") ;
			  		  // The CEC instance is read only to put its UserDefinedName into the event;
			  		  // any failure here, including a missing CEC instance, drops the event but
			  		  // not the delete.
			  		  cecPath.addKey ("CreationClassName", new CIMValue ("IBMHSC_ComputerSystem")) ;
			  		  cecPath.addKey ("Name", new CIMValue (cecName)) ;
			  		  CIMInstance cecInstance = CimomWrapper.getInstance(this._provCimomHandle, cecPath,((CIMOMHandle)_provCimomHandle).getClass(cecPath, false), false) ;
			  		  Trace.trace("aplphscD","cecInst = "+cecInstance);
			  		  if (GlobalConfig.debugLevel(2) > 0) {
			  		      System.out.println("cecInst = "+cecInstance);
			  		  }

			  		  // Get the display name of the CEC
			  		  //
			  		  String cecUserDefinedName = (String) cecInstance.getProperty("UserDefinedName").getValue().getValue();
			  		    
			  		  // Collect the event information
			  		  //
			  		  final String[] parameterValues = new String[5] ;
			  		  // The five event parameters are boot error, partition display name, slot ID
			  		  // in decimal, CEC display name and a fixed process label, joined into the
			  		  // log text below. Example: boot error 3 for partition web1 with ID 7 on CEC
			  		  // rack2 gives "Boot error value: 3 of logical partition web1 with ID 7 at
			  		  // CEC rack2 is cleared during LPAR Deletion process ".
			  		  parameterValues[0] = String.valueOf(bootError) ;
			  		  parameterValues[1] = ud ;
			  		  parameterValues[2] = String.valueOf(partitionID) ;
			  		  parameterValues[3] = cecUserDefinedName ;
			  		  parameterValues[4] = "LPAR Deletion" ;
				  
			  		  // Build the log message for the event
			  		  //
			  		  final String logmsgChangeStr =
			  		  "Boot error value: "                        + parameterValues[0] +
			  		  " of logical partition "                    + parameterValues[1] +
			  		  " with ID "                                 + parameterValues[2] +
			  		  " at CEC "                                  + parameterValues[3] +
			  		  " is cleared during "						+ parameterValues[4] +
			  		  " process " ;
				  
			  		  // Issue system event
			  		  //
			  		  HSCLogUtils.logSystemEvent (SystemEventsIds.CLEAR_BOOT_ERROR_VALUES,
				 								  logmsgChangeStr,
				 								  parameterValues,
				 								  null) ;			  		
			  	  } catch (Throwable th) {
			  		  HSCLogUtils.serverLog (th, HSCLogUtils._LPARClassLogInfo) ;
			  	  }  
			  }

			  // Get the state of the given LPAR slots.
			  // And if the return is undefined, then throw exception
				
			  String arg[] = new String[1];
			  arg[0] = Integer.toHexString(partitionID);

			  int defState = ((Integer)HscProviderUtils.doCSPCommand("GET_LPAR_SLOT_DEFINITION_STATE",arg,hscSocket).get("DEFINITION_STATE")).intValue();
			  // Deleting an undefined slot (state 4) fails with 05E0 naming the partition.
			  if (defState==4){
					throw new HSCCIMException("05E0", new String [] {ud});
			  }

			  // Update the slot definition state
			  //
			  String[] ub = new String[2];
			  // The slot goes to definition state 11 while its resources are released; it is set
			  // to 4 only after the profiles are removed, near the end.
			  ub[0] = Integer.toHexString(partitionID);
			  ub[1] = Integer.toHexString(11);
			  HscProviderUtils.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE",ub,hscSocket);

			  // Release the processors allocated to the partition
			  //
			  allocatedProcessorVec = CimomWrapper.referenceNames(this._provCimomHandle, 
					  new CIMObjectPath("IBMHSC_AllocatedProcessor", nameSpace), op, null) ;
			  // Each IBMHSC_AllocatedProcessor reference to this partition is searched for its
			  // PartComponent key, the processor path. That path is rebuilt with the fixed
			  // namespace, its DeviceID is read through the CIMOM handle, and the processor is
			  // given assignment value 0 on the CEC.
			  Enumeration en = allocatedProcessorVec.elements();
			  while(en.hasMoreElements()){
				  CIMObjectPath allocatedProcessorPath = (CIMObjectPath)en.nextElement();
				  Trace.trace("aplphscF", "allocProcPath = "+allocatedProcessorPath);
					
				  Vector keys = allocatedProcessorPath.getKeys();
				  Trace.trace("aplphscF","allocProcKeys = "+keys);

				  CIMObjectPath processorPath = null;
				  if(keys != null){
					  for (int i=0; i< keys.size(); i++) {
						  CIMProperty keyProp = (CIMProperty)keys.elementAt(i);
						  // These three prints run regardless of the debug level.
						  System.out.println("keyProp = " + keyProp) ;
						  System.out.println("keyprop.getOverridingProperty() = " + keyProp.getOverridingProperty()) ;
						  System.out.println("keyProp.getName() = " + keyProp.getName()) ;
							
						  if(keyProp.getName().equals("PartComponent")){
							  // The search stops at the first key named PartComponent.
							  processorPath = (CIMObjectPath)keyProp.getValue().getValue();
							  break;
						  }
					  }
				  }
				  Trace.trace("aplphscF", "processorPath = "+processorPath);

				  // Clone path so we can guarantee a fully qualified reference 
				  CIMObjectPath clone = new CIMObjectPath(processorPath.getObjectName(), processorPath.getKeys() );
				  clone.setNameSpace(nameSpace);

				  if (GlobalConfig.debugLevel(2) > 0) {
					  System.out.println("processorPath = "+processorPath);
					  System.out.println("clone = "+clone);
				  }

				  // DeviceID is read as an UnsignedInt8, narrowed to a byte and sent in hex
				  // together with 0 as the new assignment.
				  byte procID = ((UnsignedInt8)((CIMOMHandle)_provCimomHandle).getProperty(clone, "DeviceID").getValue()).byteValue();
				  
				  /* Removing processors from partition */
				  String arguement[]=new String[2];
				  arguement[0]=Integer.toHexString((int)procID);
				  arguement[1]=Integer.toHexString(0);
				  HscProviderUtils.doCSPCommand("SET_PROC_LPAR_ASSIGN_VALUE",arguement,hscSocket);
			  }

			  // Get the slotID
			  allocSlotVec = CimomWrapper.referenceNames(this._provCimomHandle, 
					  new CIMObjectPath("IBMHSC_AllocatedSlot", "root/ibmhscV1_0"), op, null) ;
			  if (GlobalConfig.debugLevel(2) > 0) {
				  System.out.println("allocSlotVec = "+allocSlotVec);
			  }
			  // For each IBMHSC_AllocatedSlot reference, the association instance is read and its
			  // PartComponent leads to the I/O slot instance. That slot's drawer ID and slot
			  // number are then sent with assignment 0; e.g. drawer U1, slot 12 gives the
			  // arguments U1, c, 0.
			  if (allocSlotVec !=null && !allocSlotVec.isEmpty()) {
				  en = allocSlotVec.elements();
				  while(en != null && en.hasMoreElements()){
					  CIMObjectPath allocSlotOP = (CIMObjectPath)en.nextElement();
					
					  // Get the IODrawerDeviceID and the SlotID of the allocated slot
					  Trace.trace("aplphscF", "allocSlotOP = "+allocSlotOP);
					  CIMInstance allocSlotInst = CimomWrapper.getInstance(this._provCimomHandle, allocSlotOP, ((CIMOMHandle)_provCimomHandle).getClass(allocSlotOP, false), false);

					  if (GlobalConfig.debugLevel(2) > 0) {
						  System.out.println("allocSlot = "+allocSlotInst);
					  }
					  Trace.trace("aplphscD", "allocSlot = "+allocSlotInst);

					  CIMObjectPath plIOSlot = (CIMObjectPath)allocSlotInst.getProperty("PartComponent").getValue().getValue();
					  CIMInstance instance = CimomWrapper.getInstance(this._provCimomHandle, plIOSlot, ((CIMOMHandle)_provCimomHandle).getClass(plIOSlot, false), false);
					  
					  if (GlobalConfig.debugLevel(2) > 0) {
						  System.out.println("ioSlot = "+instance);
					  }
				
					  String ioDrawerDeviceID = (String)instance.getProperty("IODrawerDeviceID").getValue().getValue();
					  short slotID =  ((UnsignedInt8)instance.getProperty("SlotID").getValue().getValue()).shortValue();

					  String slot[]=new String[3];
					  slot[0]=ioDrawerDeviceID;
					  slot[1]=Integer.toHexString((int)slotID);
					  slot[2]=Integer.toHexString(0);
					  HscProviderUtils.doCSPCommand ("SET_IO_SLOT_LPAR_ASSIGN_VALUE",slot,hscSocket) ;
				  }
			  }

			  // Next remove the DefaultLPAR Profile, there could be many
			  //
			  Vector defaultLparProfileVec = CimomWrapper.referenceNames(this._provCimomHandle, 
					  new CIMObjectPath("IBMHSC_DefaultLparProfile", nameSpace), op, null) ;
			  Trace.trace("aplphscF", "defaultProfAssocVec = "+defaultLparProfileVec);
			  if (GlobalConfig.debugLevel(2) > 0) {
				  System.out.println("defaultProfAssocVec = "+defaultLparProfileVec);
			  }
		
			  // Each default-profile association clears this slot's default profile in NVRAM by
			  // passing null and is then deleted, so the NVRAM call repeats once per association.
			  en = defaultLparProfileVec.elements();
			  while(en != null && en.hasMoreElements()){
				  CIMObjectPath defaultLparProfilePath = (CIMObjectPath)en.nextElement();
				  Trace.trace("aplphscD", "defaultProf = "+defaultLparProfilePath);
				  if (GlobalConfig.debugLevel(2) > 0) {
					  System.out.println("defaultProf = "+defaultLparProfilePath);
				  }
  
				  ((NVRAM)NVRAM.NVRAM_TABLE.get(cecName)).setDefaultLPARProfile((short)partitionID, null, hscSocket) ;
				  CimomWrapper.deleteInstance(this._provCimomHandle, defaultLparProfilePath);
			  }
			  
			  // Delete PartitionProfiles, there could be many
			  //
			  boolean releaseLock = false;
			  Vector partitionProfileVec = CimomWrapper.associatorNames(this._provCimomHandle, 
					  new CIMObjectPath("IBMHSC_PartitionProfile", nameSpace), op, null, null) ;
			  if (GlobalConfig.debugLevel(2) > 0) {
				  System.out.println("profileVector = "+partitionProfileVec);
			  }
			  Enumeration ppEnum = partitionProfileVec.elements();
			  while(ppEnum != null && ppEnum.hasMoreElements()){
				  if(releaseLock == false){
					  try{
						  hscSocket.releaseLock();
						  releaseLock = true;
					  } catch (Throwable e) {
						  HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
						  throw new HSCCIMException("138D");
					  } 
				  }
				  CIMObjectPath partitionProfileOP = (CIMObjectPath)ppEnum.nextElement();
				
				  // Clone path so we can guarantee a fully qualified reference 
				  CIMObjectPath clone = new CIMObjectPath(partitionProfileOP.getObjectName(), partitionProfileOP.getKeys() );
				  clone.setNameSpace(nameSpace);
				
				  if (GlobalConfig.debugLevel(2) > 0) {
					  System.out.println("clone profile path = "+ clone);
				  }
				  Trace.trace("aplphscF", "profile path = "+ partitionProfileOP);

				  // Delete the associated instance using the clone name
				  ((CIMOMHandle)_provCimomHandle).deleteInstance(clone);
			  }

			  // When the socket lock was given up, a fresh socket is obtained for the remaining
			  // commands, failing with 138A; the finally block then unlocks through this new
			  // socket.
			  if(releaseLock == true){
				  try {
					  hscSocket = ProviderLceCommunication.obtainSocket (cecName) ;
				  } catch (Throwable e) {
				      HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			          throw new HSCCIMException("138A");
		      	  }
			  }
				
			  // Mark the slot undefined
			  String arg5[]=new String[2];
			  // Definition state 4 returns the slot to the undefined pool that createInstance
			  // searches.
			  arg5[0] = Integer.toHexString(partitionID);
			  arg5[1] = Integer.toHexString(4);
			  HscProviderUtils.doCSPCommand ("SET_LPAR_SLOT_DEFINITION_STATE",arg5,hscSocket);
			  try {
				  // The delete notification mirrors the create one with 2 in the fourth position;
				  // its failure, like a poller error, is only logged.
				  String sNok[]=new String[5];
				  sNok[0] = "0";
				  sNok[1] = HscProviderUtils.getHscID();
				  sNok[2] = "2";
				  sNok[3] = "2";
				  sNok[4] = Integer.toHexString(partitionID);
					
				  HscProviderUtils.doCSPCommand ("SET_NOTIFICATION_EVENT_CEC_LPAR_DELETE",sNok,hscSocket);
			  } catch (Throwable e) {
				  HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			  }
			  try {
				  ((OpPanelPoller)OpPanelPoller.OP_POLLER_TABLE.get(cecName)).setMaxPollFreq(partitionID, -1);
			  } catch (Throwable e) {
				  HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			  }
			  // Clear the partition name
			  String arg1[]=new String[2];
			  arg1[0] = Integer.toHexString(partitionID);
			  // The name on the CEC is cleared with a one-character string made from a zero byte,
			  // and the NVRAM copy with a 32-character string made from zero bytes.
			  arg1[1] = new String(new byte[1]);
			  HscProviderUtils.doCSPCommand("SET_LPAR_NAME",arg1,hscSocket);

			  // Update the name in the NVRAM
			  //
			  ((NVRAM)NVRAM.NVRAM_TABLE.get(cecName)).setPartitionName(partitionID, new String(new byte[32]), hscSocket);

			  } catch (Throwable e){
			  		// An HSCCIMException keeps its code and anything else becomes 05EC with the
			  		// display name; the finally still sends lock value 2 and releases the socket
			  		// lock.
			  		HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			      	if (GlobalConfig.debugLevel(2) > 0) {
			      		System.out.println("End of deleteInstane");
			      		System.out.print("********************");
			      		System.out.println("********************");
			      }
			  		if(e instanceof HSCCIMException)
			  			throw new HSCCIMException(e);
			  		throw new HSCCIMException ("05EC", new String [] {ud});
		  } finally {
			// Release the HSC lock
			//
			try {
				int arg = 2 ;  // Unlock the CSP
				args_array[0]=Integer.toHexString(arg) ;
				args_array[1]=HscProviderUtils.getHscID() ;
				HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",args_array,hscSocket);
			} catch (Throwable e) {
				HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			} finally {
				try{                               
					hscSocket.releaseLock() ;          
				}catch(Throwable e){               
					HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				}                                      
			}                                          
		  }
			
		  if (GlobalConfig.debugLevel(2) > 0) {
			  System.out.println("allocProcVector = "+allocatedProcessorVec);
		  }
		
		  // Remove the ALLOCATED PROCESSOR association(s)
		  Enumeration en = allocatedProcessorVec.elements();
		  while(en != null && en.hasMoreElements()){
				CIMObjectPath partitionComputerSystem = (CIMObjectPath)en.nextElement();
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.println("allocProcPath = "+partitionComputerSystem);
				}
			
				Trace.trace("aplphscD", "allocated processor path = "+partitionComputerSystem);
				CimomWrapper.deleteInstance(this._provCimomHandle, partitionComputerSystem);
			}

		  // Remove the AllocatedSlot association(s)
		  if (GlobalConfig.debugLevel(2) > 0) {
			  System.out.println("Getting association between slot group and partition");
			  System.out.println("op = "+op);
		  }
		  if (GlobalConfig.debugLevel(2) > 0) {
			  System.out.println("allocSlotVec = "+allocSlotVec);
		  }
		  if (allocSlotVec !=null && !allocSlotVec.isEmpty()) {
			  en = allocSlotVec.elements();
			  while(en != null && en.hasMoreElements()){
				  CIMObjectPath allocSlotOP = (CIMObjectPath)en.nextElement();
				  Trace.trace("aplphscF", "allocSlotOP = "+allocSlotOP);
				  CimomWrapper.deleteInstance(this._provCimomHandle, allocSlotOP);
			 	}
		  }
		  
		  // Add the memory back to the pool
		  //
		  
		  CIMObjectPath memOP=new CIMObjectPath("IBMHSC_Memory",nameSpace);
		  if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("memPath = "+memOP);
		  }
		  memOP.addKey("SystemCreationClassName",new CIMValue("IBMHSC_ComputerSystem"));
		  memOP.addKey("SystemName",new CIMValue(cecName));
		  memOP.addKey("CreationClassName",new CIMValue("IBMHSC_Memory"));
		  memOP.addKey("DeviceID",new CIMValue("Mem00"));
		  if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("memPath = "+memOP);
		  }
		
		  CIMInstance memInst=null;
		  try {
				memInst = CimomWrapper.getInstance(this._provCimomHandle, memOP, new CIMClass("IBMHSC_Memory"), false);
				Trace.trace("aplphscF","memory instance = "+memInst);
		  } catch (Throwable e) {
				HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				if (GlobalConfig.debugLevel(2) > 0){
					System.out.println("e = "+e);
				}
				e.printStackTrace();
				throw new HSCCIMException (e);
		  }
		  if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("mem = "+memInst);
		  }
		  
		  if (memInst != null)
		  {
				// The partition's AllocatedMemory plus PageTableMemory is added to FreeMemory; a
				// null value counts as 0, and a total of 0 skips the write. Example: FreeMemory
				// 4096, AllocatedMemory 1024 and PageTableMemory 64 give 5184.
				CIMValue memory = inst.getProperty("AllocatedMemory").getValue();
				if(GlobalConfig.debugLevel(2) > 0){
					System.out.println("memory = "+memory);
				}
				CIMValue pageTableMem =	inst.getProperty("PageTableMemory").getValue();

				if(GlobalConfig.debugLevel(2) > 0){
					System.out.println("pageTableMem = "+pageTableMem);
				}
				long mem=0;
				long memFromMem=0;
				long pagTableMemFromLPAR=0;


				if(memory!=null)
				{
			 		memFromMem=((UnsignedInt32)memory.getValue()).longValue();
					mem=memFromMem;

					if(GlobalConfig.debugLevel(2) > 0){
						System.out.println("memoryFromLpar = "+mem);
					}
				}
				if(pageTableMem!=null)
				{
					pagTableMemFromLPAR=((UnsignedInt32)pageTableMem.getValue()).longValue();
					if(GlobalConfig.debugLevel(2) > 0){
						System.out.println("pagTableMemFromLPAR = "+pagTableMemFromLPAR);
					}
					mem+=pagTableMemFromLPAR;
					if(GlobalConfig.debugLevel(2) > 0){
						System.out.println("memoryFromLpar = "+mem);
					}
				}
				if(mem!=0&&memInst!=null)
				{
					long freeMemory=((UnsignedInt32)memInst.getProperty("FreeMemory").getValue().getValue()).longValue();
					if(GlobalConfig.debugLevel(2) > 0){
						System.out.println("freeMemory = "+freeMemory);
					}
					freeMemory=freeMemory+ mem;
					// The sum is stored back as an UnsignedInt32 with setInstance under the same
					// Mem00 path.
					UnsignedInt32 ui32=new UnsignedInt32(freeMemory);
					memInst.setProperty("FreeMemory",new CIMValue(ui32));
					CimomWrapper.setInstance(this._provCimomHandle, memOP, memInst);
				}
		  }
		  
		  // Remaining IBMHSC_CompSysPartition links to the CEC are deleted before the partition
		  // itself; indication 2 then carries the instance read at the start.
		  Vector ca =  new Vector();
		  ca =  CimomWrapper.referenceNames(this._provCimomHandle, 
				  new CIMObjectPath("IBMHSC_CompSysPartition", nameSpace), op, null) ;
		  if (GlobalConfig.debugLevel(2) > 0) {
			  System.out.println("compSysPartVec = "+ca);
		  }
		  Trace.trace("aplphscD", "compSysPartVec = " , ca);
		  if(ca != null && !ca.isEmpty()){
			  en = ca.elements();
			  while(en != null && en.hasMoreElements()){
				  CIMObjectPath compSysPartPath = (CIMObjectPath)en.nextElement();
				  Trace.trace("aplphscD", "CEC association = "+ compSysPartPath);
				  if (GlobalConfig.debugLevel(2) > 0) {
					  System.out.println("cecAssoc = "+compSysPartPath);
				  }
				  CimomWrapper.deleteInstance(this._provCimomHandle, compSysPartPath);
			  }
		  }
				  
		  // Remove the LPAR
		  CimomWrapper.deleteInstance(_provCimomHandle, op);

		  // Send Indication
		  try {
			  // Indication failures are only logged, since the delete has already completed.
			  AsynchEventManager.sendIndication(2, inst, null);
		  } catch (Throwable e){
				HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
		  }
		  if (GlobalConfig.debugLevel(2) > 0) {
			  System.out.println("LPARInstanceProvider: end of deleteInstance");
			  System.out.print("********************");
			  System.out.println("********************");
		  }
		} catch (Throwable e) {
			HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			// Same rule as the inner catch: an HSCCIMException keeps its code and other errors
			// become 05EC with the display name, which is empty if the instance could not be read.
			if(e instanceof HSCCIMException)
				throw new HSCCIMException(e);
			throw new HSCCIMException("05EC", new String [] {ud});
		} finally {
    		Trace.trace("aplphscT", "<- deleteInstance");
		}
	}
	
	/**
	 * Enumerates instances of the LPAR in the system
	 * 
	 * @param op		org.snia.wbem.cim.CIMObjectPath
	 * @param deep 	boolean
	 * @param cc		org.snia.wbem.cim.CIMClass
	 * @return  		Vector of org.snia.wbem.cim.CIMInstance
	 */
	public Vector enumInstances(CIMObjectPath op,boolean deep, CIMClass cc)  throws CIMException{
		   // Instances come straight from the repository through CimomWrapper and are returned
		   // unchanged; nothing is read from the CEC, and any error is wrapped.
		   Vector v = null;
		   try {
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.print("********************");
					System.out.println("********************");
					System.out.println("LPARInstanceProvider: enumInstances");
				}
				Trace.trace("aplphscT", "-> enumInstances");
				Trace.trace("aplphscF", "op = "+op);
				Trace.trace("aplphscF", "deep = "+deep);
				Trace.trace("aplphscF", "cc = "+cc);
					
				v=CimomWrapper.enumInstances(this._provCimomHandle, op, deep, cc);
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.println("LPARInstanceProvider: end of enumInstances");
					System.out.print("********************");
					System.out.println("********************");
				}

		   } catch (Throwable e) {
			   HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				throw new HSCCIMException (e) ;
		   } finally {
			   Trace.trace("aplphscT", "<- enumInstances");
		   }
			return v;
	}
	
	/**
	 * Enumerate instances of this class
	 * 
	 * @param op				org.snia.wbem.cim.CIMObjectPath
	 * @param deep			boolean
	 * @param cc				org.snia.wbem.cim.CIMClass
	 * @param localOnly		boolean
	 * @return Vector 		org.snia.wbem.cim.CIMInstance
	 */
	public Vector enumInstances(CIMObjectPath op,boolean deep, CIMClass cc,boolean localOnly)  throws CIMException{
		   // The localOnly flag is passed through to CimomWrapper; otherwise this behaves like the
		   // other overload.
		   Vector v = null;
		   try {
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.print("********************");
					System.out.println("********************");
					System.out.println("LPARInstanceProvider: enumInstances");
				}
				Trace.trace("aplphscT", "-> enumInstances");
				Trace.trace("aplphscF", "op = "+op);
				Trace.trace("aplphscF", "deep = "+deep);
				Trace.trace("aplphscF", "cc = "+cc);
				Trace.trace("aplphscF", "localOnly = "+localOnly);
					
				v=CimomWrapper.enumInstances(this._provCimomHandle, op, deep, cc, localOnly);
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.println("LPARInstanceProvider: enumInstances");
					System.out.print("********************");
					System.out.println("********************");
				}
		   } catch (Throwable e) {
			   HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			   throw new HSCCIMException (e) ;
		   } finally {
			   Trace.trace("aplphscT", "<- enumInstance");
		   }
			return v;
	}
	
	/**
	 * Execution a query from a string
	 * 
	 * @param op			org.snia.wbem.cim.CIMObjectPath
	 * @param query		java.lang.String
	 * @param q1			int
	 * @param cc			org.snia.wbem.cim.CIMClass
	 * 
	 * @return				Vector containing org.snia.wbem.cim.CIMInstance objects.
	 */
	public Vector execQuery(CIMObjectPath op, String query, int q1, CIMClass cc) throws CIMException {
		// Queries go to the internal provider saved in initialize, not through CimomWrapper;
		// without an initialize call the null provider makes this fail with a wrapped exception.
		Vector v = null;
		try {
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.print("********************");
				System.out.println("********************");
				System.out.println("LPARInstanceProvider: execQuery");
			}
			Trace.trace("aplphscT", "-> execQuery");
			Trace.trace("aplphscF", "op = "+op);
			Trace.trace("aplphscF", "query = "+query);
			Trace.trace("aplphscF", "q1 = "+q1);
			Trace.trace("aplphscF", "cc = "+cc);

			v = _internalProv.execQuery(op, query, q1, cc);
			
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("LPARInstanceProvider: end of execQuery");
				System.out.print("********************");
				System.out.println("********************");
			}
		} catch (Throwable e) {
			HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			throw new HSCCIMException (e);
		} finally {
    		Trace.trace("aplphscT", "<- execQuery");
		}
		return v;
	}

	/**
	 * Optional method to get an instance from the system
	 * 
	 * @param op			org.snia.wbem.cim.CIMObjectPath
	 * @param cc			org.snia.wbem.cim.CIMClass
	 * @param localOnly	boolean
	 * 
	 * @return 			org.snia.wbem.cim.CIMInstance
	 */
	public CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly)  throws CIMException {
	    // A plain repository read through CimomWrapper; the CEC is not consulted.
	    CIMInstance ci_retrun = null;
	    try{
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.print("********************");
				System.out.println("********************");
				System.out.println("LPARInstanceProvider: getInstance");
			}
			Trace.trace("aplphscT", "-> getInstance");
			Trace.trace("aplphscF", "op = "+op);
			Trace.trace("aplphscF", "cc = "+cc);
			Trace.trace("aplphscF", "localOnly = "+localOnly);
	
			ci_retrun = CimomWrapper.getInstance (_provCimomHandle, op, cc, localOnly) ;
			Trace.trace("aplphscF","returned instance = "+ci_retrun);
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("LPARInstanceProvider: end of getInstance");
				System.out.print("********************");
				System.out.println("********************");
			}
			
	    }catch(Throwable e){
			HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			throw new HSCCIMException (e);
	    }finally{
    		Trace.trace("aplphscT", "<- getInstance");    	
	   	}
		return ci_retrun;
	}

	/**
	 * Optional method to set the property on the CIM element
	 * 
	 * @param po		org.snia.wbem.cim.CIMObjectPath
	 * @param ci		org.snia.wbem.cim.CIMInstance
	 */
	public void setInstance(CIMObjectPath po, CIMInstance ci)  throws CIMException {
		// oldUserDefinedName is kept outside the try so the outer catch can name the partition in
		// 05ED; it stays empty if reading the old instance fails.
		String oldUserDefinedName = "";
		try{
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.print("********************");
				System.out.println("********************");
				System.out.println("LPARInstanceProvider: setInstance");
			}
			Trace.trace("aplphscT", "-> setInstance");
			Trace.trace("aplphscF", "CIMObjectPath = "+po);
			Trace.trace("aplphscF", "CIMInstantce ci =" + ci);
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("========op = "+ po);
				System.out.println("========ci = "+ ci);
			}
			
			CIMInstance oldInstance = null;
			CIMValue oldUserDefinedNameObj = null;
			CIMValue editable = null;
			
			// Get the existing instance values
			//
			oldInstance = CimomWrapper.getInstance(_provCimomHandle, po, new CIMClass(po.getObjectName()), false);
			// A null repository instance fails with 1586, naming the path.
			if(oldInstance == null)
				throw new HSCCIMException ("1586", new String [] {po.toString()}) ;
			Trace.trace("aplphscF","original instance = "+oldInstance);
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("oldInstance = "+oldInstance);
			}

			// Get the old UserDefinedName value from the old instance
			//
			oldUserDefinedNameObj = oldInstance.getProperty("UserDefinedName").getValue();
			oldUserDefinedName = (String)oldUserDefinedNameObj.getValue();
			
			// Check if the property is non-editable
			//
			boolean editableCheck = true;
			editable = oldInstance.getProperty("Editable").getValue();
			if(editable != null){
				Boolean editableValue = (Boolean)editable.getValue();
				if(editableValue != null)
					editableCheck = editableValue.booleanValue();
			}
			if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("editableCheck = "+editableCheck);
			}
			if(!editableCheck) {                
				throw new HSCCIMException("157E", new String[] {oldUserDefinedName});    
			}
			// Extract the name and ID from the instance name
			//
			CIMValue ciName = ci.getProperty("Name").getValue();
			oldInstance.getProperty("Name").getValue();
			String name = (String)ciName.getValue();
			// Slot ID and CEC name come from the Name in the new instance, not from the path; e.g.
			// 012*CEC1 gives ID 12 and CEC1. A Name without '*' makes the ID parse fail and ends
			// in 05ED.
			String cecName = name.substring(name.indexOf('*') + 1);
			
			int id = Integer.parseInt(name.substring(0, name.indexOf('*')));

			// Get the new UserDefinedName value from the new instance
			//
			String newUserDefinedName = (String)ci.getProperty("UserDefinedName").getValue().getValue();
			if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("new user name = "+newUserDefinedName);
			}
			if(GlobalConfig.debugLevel(2) > 0){
				System.out.println("old user defined name = " + oldUserDefinedNameObj);
			}

			// Allocate a socket
			//
			HscProviderSocket hscSocket;
			String[] args = new String [2] ;
			// Socket and lock handling follow createInstance: 138A if there is no socket, and 01F5
			// if the lock command fails or returns null, with the socket lock released before that
			// throw.
			try{
				hscSocket = ProviderLceCommunication.obtainSocket (cecName) ;
                        }catch(Throwable e){
                                HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
                                if (GlobalConfig.debugLevel(2) > 0) {
                                        System.out.println("End of setInstance");
                                        System.out.print("********************");
                                        System.out.println("********************");
                                }
                                throw new HSCCIMException("138A") ;
                        }
			Trace.trace("aplphscD","hscSocket = "+ hscSocket) ;
			
			// Get the socket lock
			try {
				int arg = 1 ;
				args[0]=Integer.toHexString(arg) ;
				args[1]=HscProviderUtils.getHscID() ;
				if(HscProviderUtils.doCSPCommand ("SET_LOCK_VALUE",args,hscSocket) == null)
					throw new HSCCIMException ("01F5");
                        } catch (Throwable e) {
                                HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
                                try{
                                        hscSocket.releaseLock() ;
                                }catch(Throwable ee){
                                        HSCLogUtils.serverLog (ee, HSCLogUtils._LPARClassLogInfo) ;
                                }
                                if (GlobalConfig.debugLevel(2) > 0) {
                                        System.out.println("End of setInstance");
                                        System.out.print("********************");
                                        System.out.println("********************");
                                }
                                throw new HSCCIMException ("01F5");
                        }
			try{

				// Get the defState for the slot
				//
				// Must then verify that the LPAR is defined
				//
				String arg[] = new String[1];
				arg[0] = Integer.toHexString(id);
				int defState;
				// Only a defined slot may be renamed; state 4 fails with 05E0, naming the old
				// display name.
				defState = ((Integer)HscProviderUtils.doCSPCommand("GET_LPAR_SLOT_DEFINITION_STATE",arg,hscSocket).get("DEFINITION_STATE")).intValue();
				Trace.trace("aplphscF","defState = "+ defState);
					
				// The name of an undefined partition slot can not be set
				//
				if (defState == 4)
				{
					throw new HSCCIMException("05E0", new String [] {oldUserDefinedName});
				}

				String busptname;
				boolean isSetDisplayName=false;
				int no_of_lpars = 0;
				// Each slot's name is compared with the new name, and null names are ignored. A
				// match on another slot throws 05DE; a match on this slot means the name is
				// unchanged, so SET_LPAR_NAME is skipped. Example: slot 3 renamed to its current
				// name sets isSetDisplayName and sends no name command.
				no_of_lpars = ((Integer)HscProviderUtils.doCSPCommand("GET_NUM_LPAR_SLOTS",null,hscSocket).get("NUM_LPAR_SLOTS")).intValue();
				
				Trace.trace("aplphscD","num of partition = "+ String.valueOf(no_of_lpars));
				String[] args2 = new String [1] ;
				for (int i = 1; i <= no_of_lpars; i++)
				{
					args2[0] = Integer.toHexString(i) ;
					busptname = (String)HscProviderUtils.doCSPCommand ("GET_LPAR_NAME",args2,hscSocket).get ("LPAR_NAME");

					Trace.trace("aplphscD", "LPAR name = " + busptname);
					if(busptname != null)
					{
						if( newUserDefinedName.equals(busptname))
						{
							// throw a message indication the name is already defined
							if (id != i)
							{
								if (GlobalConfig.debugLevel(2) > 0) {
									System.out.println("the partition name already defined");
								}
								throw new HSCCIMException ("05DE", new String [] {busptname});
							}

							// the user is not trying to change the name
							isSetDisplayName=true;
							if (GlobalConfig.debugLevel(2) > 0) {
								System.out.println("name didn't change");
							}

						}
					}
				}

				if(!isSetDisplayName)
				{
					String[] arg1 = new String[2];
					arg1[0] = Integer.toHexString(id);
					arg1[1] = newUserDefinedName;
						
					HscProviderUtils.doCSPCommand("SET_LPAR_NAME",arg1,hscSocket);
				}
				try {
					// The set-name notification has six arguments, with 4 in the fourth position
					// and the new name last. It is sent even when the name did not change, and its
					// failure is only logged; the NVRAM update after it always runs and is not
					// caught here.
					String sNok[]=new String[6];
					sNok[0] = "0";
					sNok[1] = HscProviderUtils.getHscID();
					sNok[2] = "2";
					sNok[3] = "4";
					sNok[4] = Integer.toHexString(id);
					sNok[5] = newUserDefinedName;

					HscProviderUtils.doCSPCommand ("SET_NOTIFICATION_EVENT_CEC_LPAR_SET_NAME",sNok,hscSocket);
				} catch (Throwable e) {
					HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				}
 
				// Update the name in the NVRAM
				//
				((NVRAM)NVRAM.NVRAM_TABLE.get(cecName)).setPartitionName(id, newUserDefinedName, hscSocket);

			}catch (Throwable e){
				// Any inner failure is wrapped as it is, so an HSCCIMException keeps its code
				// through the outer catch; the finally sends lock value 2 and releases the socket
				// lock.
				HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
				if (GlobalConfig.debugLevel(2) > 0) {
					System.out.println("End of setInstance");
					System.out.print("********************");
					System.out.println("********************");
				}
			  	throw new HSCCIMException (e);
			} finally {
                                try {
                                        int arg = 2 ;
                                        args[0]=Integer.toHexString(arg) ;
                                        args[1]=HscProviderUtils.getHscID() ;
                                        HscProviderUtils.doCSPCommand ("SET_LOCK_VALUE",args,hscSocket) ;
                                } catch (Throwable e) {
                                        HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
                                } finally {
                                        try{
                                                hscSocket.releaseLock() ;
                                        }catch(Throwable e){
                                                HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
                                        }
                                }
			}
			if(GlobalConfig.debugLevel(2) > 0)
				 System.out.println("..............................................");

			// Store the updated instance
			
	        try {
	        	// The repository update runs after the lock is released and its failure is only
	        	// logged, so setInstance can return normally with the CEC renamed but the stored
	        	// instance unchanged.
	        	CimomWrapper.setInstance(_provCimomHandle, po, ci);
	        } catch (Throwable th) {
	            // Update failed, log it
	        	HSCLogUtils.serverLog (th, HSCLogUtils._LPARClassLogInfo) ;
			}
			
			if (GlobalConfig.debugLevel(2) > 0) {
				System.out.println("LPARInstanceProvider: end of setInstance");
				System.out.print("********************");
				System.out.println("********************");
			}

		} catch (Throwable e) {
			HSCLogUtils.serverLog (e, HSCLogUtils._LPARClassLogInfo) ;
			// An HSCCIMException keeps its code; other errors, such as a Name without '*', become
			// 05ED with the old display name.
			if(e instanceof HSCCIMException)
				throw new HSCCIMException (e);
			throw new HSCCIMException ("05ED", new String [] {oldUserDefinedName});
		} finally {
    		Trace.trace("aplphscT", "<- setInstance");
		}
	}
}

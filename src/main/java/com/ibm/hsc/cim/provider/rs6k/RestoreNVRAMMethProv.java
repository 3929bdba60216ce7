/*
 * Implements the RestoreNVRAM extrinsic method for a ComputerSystem CEC. invokeMethod finds the
 * CEC, opens a socket to it, sets its lock value to 1, calls restoreMethod, and finally sets the
 * value to 2 and releases the socket lock. restoreMethod picks an action from the first input
 * parameter: full restore, one of two priority restores, backup or initialize. It checks
 * permission, the CEC state and the partition states, then changes the NVRAM image. The static
 * helpers rebuild the CIM side from that image: partitions, their processor and slot associations,
 * partition profiles and system profiles. Most helpers log a failure and set the CEC State to 253
 * rather than throwing.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.bundles.HSCResourceBundleUtil;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hsc.security.HscPermission;
import com.ibm.hwmca.common.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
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
import org.snia.wbem.provider.MethodProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * Restores profile data of the managed system.
 */

public class RestoreNVRAMMethProv implements MethodProvider 
{
	/**
	 * invokeMethod returns SUCCESSFUL (0), wrapped in an UnsignedInt8, whenever restoreMethod
	 * finishes without throwing. Failures are reported as HSCCIMException, not as return codes.
	 */
	public static final int SUCCESSFUL  = 0;
	public static final int FAIL = -1;
	/**
	 * The action codes are compared with the UnsignedInt8 in the first input parameter of
	 * RestoreNVRAM. restoreMethod accepts only 1 to 5 and rejects any other value with 01FC.
	 * CEC_PRIORITY_RESTORE (2) and BACKUP_PRIORITY_RESTORE (3) share one branch and are told apart
	 * only inside NVRAM.priorityRestore, which receives the code.
	 */
	public static final int FULL_RESTORE    		   = 1;
	public static final int BACKUP_PRIORITY_RESTORE    = 3;
	public static final int CEC_PRIORITY_RESTORE	   = 2;
	public static final int INITIALIZE                 = 5;
	public static final int BACKUP 					   = 4;

	/** 
	 * The CIM Object Manager Handle 
	 */
	private ProviderCIMOMHandle _cimomHandle = null;

        /** 
         * The fall-through provider 
         */
        private InstanceProvider _internalProvider = null;

	/**
	 * Called immediately after loading a provider
	 * 
	 * @param ch the CIM Object Manager handle 
	 * 
	 */
	public void initialize(CIMOMHandle ch) throws CIMException
	{
        // initialize must run before invokeMethod or cleanup, because both rely on the handle and
        // fall-through provider stored here. The cast to ProviderCIMOMHandle makes any other
        // CIMOMHandle implementation fail with a ClassCastException, which the catch below logs
        // and rethrows as HSCCIMException.
        try 
        {
             // START DEBUG CODE
            if (GlobalConfig.debugLevel(10) > 0){
                System.out.print("********************");
                System.out.println("********************");
                System.out.println("In initialize...");
            }
            // END DEBUG CODE 

	    Trace.trace("apprhscT","-> initialize");
		Trace.trace("apprhscF","ch = "+ ch);

	    /////////////////////////////////////////////////////////////////////
		//  Store the CIMOM handle as a ProviderCIMOMHandle.
        /////////////////////////////////////////////////////////////////////
 		_cimomHandle = (ProviderCIMOMHandle)ch;

        /////////////////////////////////////////////////////////////////////
		// Get the fall-through provider.
		/////////////////////////////////////////////////////////////////////
		_internalProvider = _cimomHandle.getInternalProvider();
		// The fall-through provider is used again only by cleanup, which forwards its own cleanup
		// call to it.
		Trace.trace("apprhscD","_interanlProvider = "+ _internalProvider);

	    // START DEBUG CODE
            if (GlobalConfig.debugLevel(10) > 0){
                System.out.println("End of initialize");
                System.out.print("********************");
                System.out.println("********************");	
            }
            // END DEBUG CODE 
        }
        catch (Throwable e)        {
            // log message to server and error log.
            HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
            // Every Throwable, including runtime errors, is logged to the server log and then
            // leaves initialize wrapped in an HSCCIMException.
            throw new HSCCIMException(e);
        }
        finally        {
            Trace.trace("apprhscT","<- initialize");
        }
	}

	/**
	 * cleanup forwards to the fall-through provider obtained in initialize. If initialize never
	 * ran or returned no provider, the resulting NullPointerException is logged and rethrown as
	 * HSCCIMException like any other failure.
	 */
	public void cleanup()  throws CIMException
	{
        try{
            // START DEBUG CODE
            if (GlobalConfig.debugLevel(10) > 0){
                System.out.print("********************");
                System.out.println("********************");
                System.out.println("In cleanup ... ");
            }
            // END DEBUG CODE 

		    Trace.trace("apprhscT","-> cleanup");

		    /////////////////////////////////////////////////////////////////////
            //  Clean up the internal provider.
            /////////////////////////////////////////////////////////////////////
			((CIMProvider)_internalProvider).cleanup();

            // START DEBUG CODE
            if (GlobalConfig.debugLevel(10) > 0){
                System.out.println("End of cleanup");
                System.out.print("********************");
                System.out.println("********************");
            }
            // END DEBUG CODE
        }
        catch (Throwable e)        {
            // log message to server and error log.
            HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
            throw new HSCCIMException(e);
        }
        finally        {
            Trace.trace("apprhscT","<- cleanup");
        }
    }

    /** 
     * This method invokes the extrinsic method designated.
     * 
     * @param op represents the CIM Object path of the target instance
     *   
     * @param method a string containing the method name  
     *   
     * @param inParams represents the input parameters as a Vector of CIMValue
     *        objects
     * @param outParams represents the output parameters as a Vector of CIMValue
     *        objects  
     * 
     * @return CIMValue, the CIM method's return value
     * 
     * @throws CIMException if the method is unknown or the restore fails
     */
    public CIMValue invokeMethod(CIMObjectPath op,
                                                 String method,
                                                 Vector inParams,
                                                 Vector outParams) throws CIMException
    {
        // Only the method name RestoreNVRAM is accepted; any other fails with 1581. The target CEC
        // is looked up from op, and a socket to it is obtained by the CEC's Name property. The CEC
        // lock value is then set to 1 with this console's HSC id, and restoreMethod runs. The
        // finally block further down sets the lock value to 2 and calls releaseLock, whether the
        // restore succeeded or threw.
        try
        {

		    // START DEBUG CODE
		    if (GlobalConfig.debugLevel(10) > 0){
		        System.out.print("********************");
		        System.out.println("********************");
		        System.out.println("In invokeMethod ... ");
		    }
		    // END DEBUG CODE 
			Trace.trace("apprhscT","-> invokeMethod");
			Trace.trace("apprhscF","op = "+ op);
			Trace.trace("apprhscF","methodName = "+ method);
			Trace.trace("apprhscF","inParams = "+ inParams);
			Trace.trace("apprhscF","outParams = "+ outParams);

            /////////////////////////////////////////////////////////////////////
			//  Check the method name.
            /////////////////////////////////////////////////////////////////////
            if (!method.equals("RestoreNVRAM"))
                throw new HSCCIMException("1581", new String[] {method});

            // START DEBUG CODE
            if (GlobalConfig.debugLevel(10) > 0){
            	System.out.println("op.getObjectName() = " + op.getObjectName());
                System.out.println("CEC_CIM_CLASS = IBMHSC_ComputerSystem");
            }
		    // END DEBUG CODE 

			CIMInstance cecInst = CimomWrapper.getInstance(_cimomHandle, op, new CIMClass("IBMHSC_ComputerSystem"), false);
			// A null instance, meaning no CEC matches op, aborts with 157F before any socket is
			// obtained or lock value set.
			Trace.trace("apprhscF","cecInst = "+ cecInst);
			
            /////////////////////////////////////////////////////////////////////
			//  If the CEC is not found, throw an exception.
            /////////////////////////////////////////////////////////////////////
            if (cecInst == null)
                throw new HSCCIMException("157F", new String[] {op.toString()});

            // Construct a socket to communicate with the CEC
            String _cecNameStr = (String)cecInst.getProperty("Name").getValue().getValue();
            // _socket stays null if obtainSocket throws. That case and a null return both end with
            // 138A, and neither path sets a lock value or calls releaseLock.
            HscProviderSocket _socket = null;
            try{
            	_socket = ProviderLceCommunication.obtainSocket(_cecNameStr);
            } catch (Throwable e) {            	
                HSCLogUtils.serverLog(e, HSCLogUtils._RestoreClassLogInfo);
                // START DEBUG CODE
	            if (GlobalConfig.debugLevel(10) > 0){
	                System.out.println("End of invokeMethod");
	                System.out.print("********************");
         	       System.out.println("********************");
        	    }
        	        // END DEBUG CODE
                throw new HSCCIMException("138A");
            }

            Trace.trace("apprhscD","_socket = "+ _socket);
            if (_socket == null){
                throw new HSCCIMException("138A");
            }

		    // params is reused for both SET_LOCK_VALUE calls: element 0 holds the lock value as a
		    // decimal string and element 1 holds this console's HSC id.
		    String params[]=new String[2];
	        String lockValue = null;

		    // Set the lock on the CEC 
	        Hashtable hash=null;      
		    // A null reply from SET_LOCK_VALUE counts as failure. On any failure here, releaseLock
		    // is still called on the socket, with its own errors only logged. The caller then gets
		    // 01F5 without restoreMethod running, and the later finally that resets the lock value
		    // is not reached on this path.
		    try {
				lockValue = Integer.toString(1);
				params[0]= lockValue;
				params[1]=HscProviderUtils.getHscID();	
				hash = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",params,_socket);
				if (hash==null)
		    	   throw new HSCCIMException("01F5");
                
		    } catch (Throwable e) {		    	
			  HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
        	  try {
        	  		_socket.releaseLock();
        	  } catch (Throwable e1) {
        	  	HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
        	  }
        	  // START DEBUG CODE
	            if (GlobalConfig.debugLevel(10) > 0){
	                System.out.println("End of invokeMethod");
	                System.out.print("********************");
         	       System.out.println("********************");
        	    }
        	    // END DEBUG CODE 
		      throw new HSCCIMException("01F5");
        	}

   		    //Restoring the NVRAM
			try {
			   ((UnsignedInt8)RestoreNVRAMMethProv.restoreMethod(op,
 										  inParams,
 										  outParams,
 										  _cecNameStr,
 										  _cimomHandle,
 										  _socket).getValue()).shortValue();			  
		    } 
		    catch (Throwable e){
			    // START DEBUG CODE
			    if (GlobalConfig.debugLevel(10) > 0){
			        System.out.println("throw e");
			    }
        	        // END DEBUG CODE 
        	    HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
        	    
			 /////////////////////////////////////////////////////////////////////
        	 //  If we are already in the correct CIM exception format, throw up the stack.
			 /////////////////////////////////////////////////////////////////////
        	    if(!(e instanceof HSCCIMException))
				 	throw new HSCCIMException("119B");
		else
		    	throw new HSCCIMException(e);
		    }
		 	finally{
		 		// This finally runs after restoreMethod returns or throws. Lock value 2 is sent
		 		// first, then the CEC time of day is read only to print the end time. A failure in
		 		// either step is logged and skipped, and the inner finally still calls
		 		// releaseLock, so the socket lock is released on every path that reached the
		 		// restore.
		 		try {
	 		 		params[0] = Integer.toString(2);
	 		 		params[1] = HscProviderUtils.getHscID();	 		 		
	 		 		HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",params,_socket);
		 				Hashtable currentTimeT = HscProviderUtils.doCSPCommand("GET_CEC_TIME_OF_DAY",null,_socket);
					    // The end time is formatted through the NVRAM entry that restoreMethod
					    // looked up or created for this CEC name. If the table has no entry, the
					    // NullPointerException is caught and logged below.
					    System.out.println("Restore Profile Data End Time ==============" + NVRAM.printableTimestamp(new String(((NVRAM)NVRAM.NVRAM_TABLE.get(_cecNameStr)).getTime(currentTimeT))));
	 		 		
	 		 	} 
	 		 	catch (Throwable e)
	 		 	{
	 		 		HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
     		 	} finally {	 		 		
     		 		try {
						_socket.releaseLock();
	 		 		} catch (Throwable e) {	 		 			
	 		 			HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
	 		 		}     		
    		 	}
				// START DEBUG CODE
				if (GlobalConfig.debugLevel(10) > 0){
				        System.out.println("End of invokeMethod");
				        System.out.print("********************");
				        System.out.println("********************");
				}
			        // END DEBUG CODE            
		    }
        }
        catch (Throwable e)
        {
            // log message to server and error log.
            HSCLogUtils.serverLog(e, HSCLogUtils._RestoreClassLogInfo);
         	/////////////////////////////////////////////////////////////////////
         	//  If we are already in the correct CIM exception format, throw up the stack.
        	/////////////////////////////////////////////////////////////////////
            if (!(e instanceof HSCCIMException))
                throw new HSCCIMException("119B");
            else
                throw new HSCCIMException(e);
        }
        finally
        {
            Trace.trace("apprhscT","<- invokeMethod");
        }

        // This line is reached only when nothing threw, so the value is SUCCESSFUL (0). The action
        // code that restoreMethod returns is read above but not passed back to the caller.
        return new CIMValue(new UnsignedInt8((short)SUCCESSFUL));
    }

   /**
    * restoreMethod is static and receives the socket and handle as arguments; invokeMethod calls
    * it with the CEC lock value already set. It validates op, whose class must be
    * IBMHSC_ComputerSystem or the call fails with 1582, and then the input parameters. Next it
    * reads CEC-wide facts over the socket and dispatches on the action code. It returns the action
    * code wrapped in an UnsignedInt8. Failures leave as HSCCIMException, with causes of any other
    * type replaced by 119B.
    */
   public static CIMValue restoreMethod(CIMObjectPath op,
                                 		Vector inParams,
                                 		Vector outParams,
				 				 		String cecNameStr,
				 				 		CIMOMHandle cimomHandle,
				 				 		HscProviderSocket socket) throws CIMException
    {
    	CIMInstance cecCIMInst = null;
    	// Starts as FULL_RESTORE but is overwritten from the first input parameter before any use.
    	// For example, an in-parameter of UnsignedInt8(4) selects BACKUP, and the method then
    	// returns 4.
    	short actionCode = FULL_RESTORE;
    	// Stays null for INITIALIZE, which needs no file; every other action reads it from the
    	// second input parameter.
    	String backupFileName = null;

        try{
            // START DEBUG CODE
            if (GlobalConfig.debugLevel(10) > 0){
		        System.out.print("********************");
		        System.out.println("********************");
		        System.out.println("In invokeMethod ... ");
		    }
		    // END DEBUG CODE 

		    Trace.trace("apprhscT","-> restoreMethod");
			Trace.trace("apprhscF","op = "+ op);
			Trace.trace("apprhscF","inParams = "+ inParams);
			Trace.trace("apprhscF","outParams = "+ outParams);
			Trace.trace("apprhscF","cecNameStr = "+ cecNameStr);
			Trace.trace("apprhscF","handle = "+ cimomHandle);
			Trace.trace("apprhscF","socket = "+ socket);

            // START DEBUG CODE
            if (GlobalConfig.debugLevel(10) > 0){
            	System.out.println("op.getObjectName() = " + op.getObjectName());
                System.out.println("CEC_CIM_CLASS = IBMHSC_ComputerSystem");
            }
		    // END DEBUG CODE 
		    if (!op.getObjectName().equals("IBMHSC_ComputerSystem"))
                throw new HSCCIMException("1582", new String[] {op.toString()});

		 	// The CEC instance is used only as the subject of indication 16, sent at the end of
		 	// the full restore, priority restore and initialize branches.
		 	cecCIMInst = CimomWrapper.getInstance(cimomHandle, op, new CIMClass("IBMHSC_ComputerSystem"), false);
		 	Trace.trace("apprhscF","cecCIMInst = "+ cecCIMInst);

			/////////////////////////////////////////////////////////////////////
	        // Ensure that the correct number of parameters were passed.
	        /////////////////////////////////////////////////////////////////
        	if (inParams == null || inParams.isEmpty() || inParams.size() < 1)
            	throw new HSCCIMException("1580",
                                                new String[] {Integer.toString(inParams == null ? 0 : inParams.size()),
                                                "1+" });

            /////////////////////////////////////////////////////////////////////
        	//  Check the parameters against the expected types.
        	/////////////////////////////////////////////////////////////////
        	CIMValue inValue = (CIMValue)inParams.firstElement();
        	// The first parameter must be a non-null CIMValue holding an UnsignedInt8. A value of
        	// another type raises ClassCastException, which the outer catch turns into 119B.
        	if (inValue == null)
            	throw new HSCCIMException("01FC");

        
        	UnsignedInt8 inValueAsInt =  (UnsignedInt8)inValue.getValue();
        	if (inValueAsInt == null)
            	throw new HSCCIMException("01FC");
            else
                actionCode = inValueAsInt.shortValue();
		    // Every action except INITIALIZE reads a second CIMValue holding a String. For BACKUP
		    // it is a file name resolved inside the CEC's profile directory; for the restore
		    // actions it is used as a path exactly as given. If only one parameter was sent,
		    // elementAt(1) throws and the caller receives 119B.
		    if (actionCode != INITIALIZE){

            	inValue = (CIMValue)inParams.elementAt(1);
            	if (inValue == null)
                	throw new HSCCIMException("01FC");
            	backupFileName = (String)inValue.getValue();
		    }

		    String[] params = new String[2];

			// This inner try covers the action itself. Its catch rethrows as HSCCIMException,
			// which the outer catch logs and wraps again, so one failure is logged more than once
			// on its way up.
			try{
			///////////////////////////////////////////////////////////////////////////////////////////////////////
		    // Simply print out the start time of the restore
		    ////////////////////////////////////////////////////////////////////////////////////////////////////
		    	NVRAM currentNVRAM = (NVRAM)NVRAM.NVRAM_TABLE.get(cecNameStr);
		    	Trace.trace("apprhscD","nvram = "+ currentNVRAM);

		    	// NVRAM.NVRAM_TABLE holds one NVRAM per CEC name and is shared across calls.
		    	// invokeMethod later reads the same entry to print the end time.
		    	if(currentNVRAM == null) {
		    		// if there is no NVRAM in the NVRAM_TABLE for this cec,
		    		// creating it adds it to the table.
		    		try {
		    			currentNVRAM = new NVRAM(cecNameStr,socket);
		    		}
		    		catch (Throwable e) {
		    			// If construction fails, the table is read again. If it still holds no
		    			// entry, the getTime call below throws and the request ends with 119B.
		    			currentNVRAM  = (NVRAM)NVRAM.NVRAM_TABLE.get(cecNameStr);
		    			HSCLogUtils.serverLog(e, HSCLogUtils._RestoreClassLogInfo);
		    		}
		    	}

		    	// The CEC time of day is read here only to print the start time to standard
		    	// output; the restore does not use it.
		    	Hashtable currentTime = HscProviderUtils.doCSPCommand("GET_CEC_TIME_OF_DAY",null,socket);
		    	System.out.println("Restore Profile Data Start Time ==============" + NVRAM.printableTimestamp(new String(currentNVRAM.getTime(currentTime))));

		    	// see how many lpars the cec can have
		    	Hashtable hashDetails = HscProviderUtils.doCSPCommand("GET_NUM_LPAR_SLOTS",null,socket);
		    	// NUM_LPAR_SLOTS bounds the clearing loops and the priority-restore loop. Slots
		    	// are numbered from 1 and sent to the CSP as lowercase hex, so with 16 slots the
		    	// ids run from "1" to "10".
		    	int numPartitions = ((Integer)hashDetails.get("NUM_LPAR_SLOTS")).intValue();
		    	Trace.trace("apprhscD","numPartitions = "+ numPartitions);

		    	// We will get the state of the cec
		    	hashDetails = HscProviderUtils.doCSPCommand("GET_CEC_STATE",null,socket);
		    	// cecState and cecMode are read once here for every action, including BACKUP,
		    	// which does not check them.
		    	int	cecState = ((Integer)hashDetails.get("CEC_STATE")).intValue();
		    	Trace.trace("apprhscF","cecState = "+ String.valueOf(cecState));

		    	// We will get the mode of the cec
		    	hashDetails = HscProviderUtils.doCSPCommand("GET_CEC_CAPABILITY_MODE",null,socket);
		    	int	cecMode = ((Integer)hashDetails.get("MODE")).intValue();
		    	Trace.trace("apprhscF","cecMode = "+ String.valueOf(cecMode));

		    	// The behavior differs on the action code:
				// FULL_RESTORE
				// BACKUP_PRIORITY_RESTORE
				// CEC_PRIORITY_RESTORE
				// INITIALIZE - resets the NVRAM and the LPARs data
				// BACKUP - backs up the NVRAM file


				if( actionCode == FULL_RESTORE ){
					// The restore and initialize branches check in this order: permission, CEC
					// state 1, a mode other than 0, and then partition states (full restore and
					// initialize only). All of these checks, and the reading of the backup file,
					// happen before any profile or partition is deleted.
					if (!HscProviderUtils.checkPermission(new HscPermission("cec", HscPermission.HSC_ACTION_RESTORE), null)) {
					    throw new HSCCIMException("1584");
					}
					// Only state 1 is accepted. States 3, 6 and 12 put a localized description
					// into the 119D message; any other state is reported with an empty
					// description.
					if (cecState != 1){
						String stateStr = "";
						switch(cecState) {
							case 3:
								stateStr = HSCResourceBundleUtil.getMessage("CECBundle","CEC_NO_POWER");
								break;
							case 6:
								stateStr = HSCResourceBundleUtil.getMessage("CECBundle","CEC_INITIALIZING");
								break;
							case 12:
								stateStr = HSCResourceBundleUtil.getMessage("CECBundle","CEC_ERROR");
								break;
							default:
								break;
						}
						throw new HSCCIMException("119D", new String[] {stateStr});
					}

					// Mode 0 is rejected with 11A0 carrying the SMP_MODE text. The switch has only
					// that case because no other value can reach it.
					if (cecMode == 0){
						String modeStr = "";
						switch(cecMode) {
							case 0:
								modeStr = HSCResourceBundleUtil.getMessage("CECBundle","SMP_MODE");
								break;
							default:
								break;
						}
						throw new HSCCIMException("11A0", new String[] {modeStr});
					}

					///////////////////////////////////////////////////////////////////////////////////////////////////////
					// Restore is refused while any partition is booting, running or in open firmware.
					////////////////////////////////////////////////////////////////////////////////////////////////////
					Vector states;
					// ALL_LPAR_STATE holds one Integer per partition. States 5, 8 and 9 map to the
					// booting, running and open-firmware messages. The first such entry aborts
					// with 1199, and an empty vector passes.
					hashDetails = HscProviderUtils.doCSPCommand("GET_ALL_LPARS_STATE",null,socket);
					states = (Vector)hashDetails.get("ALL_LPAR_STATE");
					Trace.trace("apprhscF","states = "+ states);
					for (int j = 0; j < states.size(); j++) {
						int lparState = ((Integer)states.get(j)).intValue();
					    if (lparState != 8 &&
						    lparState != 5 &&
						    lparState != 9 )
						    continue;
					    else {
					    	String stateStr = "";
					    	switch(lparState) {
					    		case 5:
					    			stateStr = HSCResourceBundleUtil.getMessage("LPARBundle", "LPAR_STATE_BOOTING");
					    			break;
					    		case 8:
					    			stateStr = HSCResourceBundleUtil.getMessage("LPARBundle", "LPAR_STATE_RUNNING");
					    			break;
					    		case 9:
					    			stateStr = HSCResourceBundleUtil.getMessage("LPARBundle", "LPAR_STATE_OPEN_FIRMWARE");
					    			break;
					    		default:
					    			break;
				    		}
					        throw new HSCCIMException("1199", new String[] {stateStr});
					    }
					} // for

					/////////////////////////////////////////////////////////////////////
					//  Check the given backup file and build the NVRAM from it.
					/////////////////////////////////////////////////////////////////////
					if (!new File(backupFileName).exists()){
						// The backup path is used exactly as passed, so a relative name resolves
						// against the provider process's working directory.
						throw new HSCCIMException("1198", new String[] {backupFileName});
					}
					// The file must be exactly NVRAM_SIZE bytes long. Any other length fails with
					// 119F, whose message carries the file name and its actual length.
					if (new File(backupFileName).length() != currentNVRAM.NVRAM_SIZE){
				 	   throw  new HSCCIMException("119F", new String[]{backupFileName, String.valueOf(new File(backupFileName).length()) });
					}
					// The new NVRAM image is built from the file before anything is erased. If
					// this throws, the CIM profiles and partitions have not yet been touched.
					NVRAM newNVRAM = currentNVRAM.buildNVRAMFromLocalCopy(socket, new File(backupFileName), true,
																		  true);

					/////////////////////////////////////////////////////////////////////
					//  Erase the profiles
					/////////////////////////////////////////////////////////////////////
					params = new String[2];
					try {
						// A failure while deleting system profiles is only logged, so the restore
						// goes on. deleteSysProfiles also catches its own errors and sets the CEC
						// State to 253.
						deleteSysProfiles(cimomHandle, op, socket);
					} catch (Throwable e) {
						HSCLogUtils.serverLog(e, HSCLogUtils._RestoreClassLogInfo);
					}

					// Each slot from 1 to numPartitions is cleared on the CSP side: its name is
					// set to a single NUL character and its definition state to 4. deleteLpar then
					// removes its CIM partition and dependent data. A CSP command failure here is
					// not caught locally and ends the whole restore through the outer handlers.
					for (int i = 0; i < numPartitions; i++) {
				    	params[0] = Integer.toHexString(i + 1);
				    	params[1] = Character.toString((char)0);
				    	HscProviderUtils.doCSPCommand("SET_LPAR_NAME",params,socket);
				    	params[0] = Integer.toHexString(i + 1);
				    	params[1] = Integer.toHexString(4);
				    	HscProviderUtils.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE",params,socket);
						try {
							deleteLpar(cimomHandle, cecNameStr, i + 1,socket);
						} catch (Throwable e) {
							HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo);							}
					}

					// Partition names come from the new NVRAM, one per slot, with index i meaning
					// slot i+1. Null or blank names leave the slot cleared. Each named slot gets
					// its name, definition state 11 and a new CIM partition.
					String [] currentPartitionNames = newNVRAM.getAllPartitionNames(socket);
					params = new String[2];
					for (int i = 0; i < currentPartitionNames.length; i++)  {
				    	if ((currentPartitionNames[i] == null) || (currentPartitionNames[i].trim().equals("")))
				      	    continue;
				    	params[0] = Integer.toHexString(i + 1);
				    	params[1] = currentPartitionNames[i];
				    	HscProviderUtils.doCSPCommand("SET_LPAR_NAME",params,socket);
				    	// set the LPAR definition state
				    	params[0] = Integer.toHexString(i + 1);
				    	params[1] = Integer.toHexString(11);
				    	HscProviderUtils.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE",params,socket);
				    	try {
				    		createLpar(cimomHandle, op, cecNameStr, i + 1, currentPartitionNames[i],null,null, newNVRAM, socket);
				    	} catch (Throwable e) {
				    		HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
				    	}
					}
					// System profiles are created after the partitions because their InSysProfile
					// associations name partition profiles by the partition keys created above.
					try {
				    	createSysProfiles(cimomHandle, op, cecNameStr, newNVRAM, socket);
					} catch (Throwable e)  {
						HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
					}
					// Sending the indication.
					try {
			 			// Indication code 16 is sent for the CEC instance fetched earlier. A
			 			// failure to send is logged and does not fail the restore.
			 			AsynchEventManager.sendIndication(16, cecCIMInst, null);

					}catch(Throwable ex){
			 			HSCLogUtils.serverLog(ex,HSCLogUtils._RestoreClassLogInfo );
					}
		    	} // (action == FULL_RESTORE)
		    	else
		    		if (actionCode == CEC_PRIORITY_RESTORE || actionCode == BACKUP_PRIORITY_RESTORE) {

		    			/////////////////////////////////////////////////////////////////////
		    			//  Priority restore: the new NVRAM is built by priorityRestore
		    			//  according to the action code, then the CIM partitions and
		    			//  profiles are brought in line with it.  Partitions missing in
		    			//  CIM are created, partitions marked unavailable are deleted.
		    			/////////////////////////////////////////////////////////////////////

						if (!HscProviderUtils.checkPermission(new HscPermission("cec", HscPermission.HSC_ACTION_RESTORE), null)) {
							// The priority branch repeats the permission, CEC state and mode
							// checks with the same error codes as the full restore, but it makes
							// no partition-state check; partitions in any state are handled slot
							// by slot in the loop below.
							throw new HSCCIMException("1584");
						}
						if (cecState != 1){
							String stateStr = "";
							switch(cecState) {
								case 3:
									stateStr = HSCResourceBundleUtil.getMessage("CECBundle","CEC_NO_POWER");
									break;
								case 6:
									stateStr = HSCResourceBundleUtil.getMessage("CECBundle","CEC_INITIALIZING");
									break;
								case 12:
									stateStr = HSCResourceBundleUtil.getMessage("CECBundle","CEC_ERROR");
									break;
								default:
									break;
							}
							throw new HSCCIMException("119D", new String[]{ stateStr} );
						}
						if (cecMode == 0){
							String modeStr = "";
							switch(cecMode) {
								case 0:
									modeStr = HSCResourceBundleUtil.getMessage("CECBundle","SMP_MODE");
									break;
								default:
									break;
							}
							throw new HSCCIMException("11A0", new String[] {modeStr});
						}

			     		//////////////////////////////////////////////////////////////////////////////////////////////////////
						//  Check the given backup file
			     		//////////////////////////////////////////////////////////////////////////////////////////////////////
					if (!new File(backupFileName).exists()){
						throw new HSCCIMException("1198", new String[]{backupFileName});
					}
			     		if (new File(backupFileName).length() != currentNVRAM.NVRAM_SIZE){
			     			throw new HSCCIMException("119F", new String[]{backupFileName,String.valueOf(new File(backupFileName).length()) });
			     		}
					// priorityRestore receives two files and the action code (2 or 3). The files
					// are the copy named backupFile in /var/hsc/profiles/<cec name>/ and the
					// user's backup file. It returns the NVRAM image that the loop below
					// reconciles CIM against.
					NVRAM newNVRAM = currentNVRAM.priorityRestore(new File("/var/hsc/profiles/" + cecNameStr + "/" + "backupFile"),
								  									  new File(backupFileName),
								  									  actionCode,
								  									  socket);
					Trace.trace("apprhscD","nvram = "+ newNVRAM);

					/////////////////////////////////////////////////////////////////////
			     	// gather LPAR data for slot assignment
					//////////////////////////////////////////////////////////////////////
					String [] partNames = newNVRAM.getAllPartitionNames(socket);
					// Processor and I/O-slot assignments are read once, before the slot loop, and
					// passed to every partition created in it. They map a partition id to its
					// processor indices and to its drawer/slot pairs.
					Hashtable procAssignTable = gatherProcAssignment(socket);
					Hashtable ioSlotAssignTable = gatherIOSlotAssignment(socket);


				 	//////////////////////////////////////////////////////////////////////
				 	// Erase the profiles
				 	//////////////////////////////////////////////////////////////////////
					try {
					// Unlike the full restore, partitions are not all cleared here; each slot is
					// reconciled on its own below.
					deleteSysProfiles(cimomHandle, op, socket);
					} catch (Throwable e) {
						HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
					}
					CIMObjectPath lparPath = null;
					// Each slot i+1 is reconciled from three facts: the name partNames[i] from the
					// new NVRAM, the CSP definition state, and whether a CIM partition with the
					// slot's generated key exists. The array is indexed by slot, so it is expected
					// to have at least numPartitions entries.
					for (int i = 0; i < numPartitions; i++) {
					    if (GlobalConfig.debugLevel(10) > 0){
					        System.out.println("###########################>>>>");
					        System.out.println("lparName = "+ partNames[i]);
					    }
				    	params= new String[1];
				    	params[0]	= Integer.toHexString(i + 1);
				    	// The definition state is the same value that the clearing loops write as
				    	// 4 and that named slots receive as 11. In this loop, 4 decides which
				    	// branch runs.
				    	byte definitionState = ((Integer)HscProviderUtils.doCSPCommand("GET_LPAR_SLOT_DEFINITION_STATE",params,socket).get("DEFINITION_STATE")).byteValue();
				    	Trace.trace("apprhscF","defState[" + i + "] = "+ definitionState);

					    if (GlobalConfig.debugLevel(10) > 0){
					        System.out.println("defState ---> " +  definitionState);
					    }

				    	lparPath = new CIMObjectPath("IBMHSC_Partition","root/ibmhscV1_0");
				    	String fakeLparUserDefName = "";
				    	int index = i + 1;
					    // The CIM key Name is the slot number, padded to three digits for slots up
					    // to 99, followed by '*' and the CEC name. For CEC S1, slot 3 gives
					    // "003*S1" and slot 12 gives "012*S1". Several helpers recover the CEC
					    // name from this key with substring(4).
					    if (index > 9)
					    	fakeLparUserDefName = "0"+index +"*"+cecNameStr;
						else
				    		fakeLparUserDefName = "00"+(index)+"*"+cecNameStr;

				    	lparPath.addKey("CreationClassName",new CIMValue("IBMHSC_Partition"));
                    	lparPath.addKey("Name",new CIMValue(fakeLparUserDefName ));
					    CIMInstance lparInstance = null;
				    	try {
				    		// A failed lookup leaves lparInstance null, which the branches below
				    		// treat as no CIM partition for this slot.
				    		lparInstance = CimomWrapper.getInstance(cimomHandle, lparPath, cimomHandle.getClass(lparPath, false), false);
				    		Trace.trace("apprhscF","lparInstance = "+ lparInstance);
				    	} catch (Throwable e) {
				    		// the partition may not exist in CIM yet
				    		HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
				    	}
				    	// The class is fetched outside any per-slot try, so a failure here aborts
				    	// the whole priority restore rather than just one slot.
				    	CIMClass partClass = cimomHandle.getClass(lparPath, false);

					    if (GlobalConfig.debugLevel(10) > 0){
					        System.out.println("lparInstance ----> " +  lparInstance);
					    }
					    // For a named slot with no CIM partition, one is created: inline when the
					    // definition state is not 4, otherwise through createLpar after the slot
					    // is marked 11. If a CIM partition exists, only the names are
					    // synchronized. Unnamed slots take their name from the CSP while still
					    // defined, and lose their CIM partition when the definition state is 4.
					    if ((partNames[i] != null) && (partNames[i].trim().length() != 0)) {
					    	if (lparInstance == null) {
					    		// The slot is defined on the CSP but missing in CIM. The partition
					    		// instance is built inline rather than through createLpar, after
					    		// the CSP is given the NVRAM name and notified, with notification
					    		// errors only logged.
					    		if (definitionState != 4) {
					    			// the partition exists in the CSP but not in CIM, create its CIM data
					    			try {
					    				params = new String[2];
					    				params[0] = Integer.toHexString(index);
					    				params[1] = partNames[i];
					    				HscProviderUtils.doCSPCommand("SET_LPAR_NAME",params,socket);
					    				try {
					    					HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_SET_NAME",
					    							new String[] {"0", HscProviderUtils.getHscID(), "2", "4", Integer.toHexString(index), partNames[i]},
					    							socket);
					    				} catch (Throwable e) {
					    					HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
					    				}
					    				CIMInstance lpar = partClass.newInstance();
					    				lpar.setProperty("CreationClassName", new CIMValue("IBMHSC_Partition"));
					    				lpar.setProperty("Name", new CIMValue(fakeLparUserDefName));
					    				lpar.setProperty("UserDefinedName", new CIMValue(partNames[i]));
					    				// The partition state is queried directly. Memory figures
					    				// are read only for states 5, 8 and 9 and stay 0
					    				// otherwise.
					    				int lparState = ((Integer)HscProviderUtils.doCSPCommand("GET_LPAR_STATE",
					    						new String[] {Integer.toHexString(index)}, socket).get("LPAR_STATE")).intValue();
					    				Trace.trace("apprhscF","lparState = "+ lparState);
					    				long allocatedMemory = 0;
					    				long pageTableMemory = 0;
					    				if (lparState == 8 || lparState == 5 || lparState == 9) {
					    					Hashtable memDetails = HscProviderUtils.doCSPCommand("GET_LPAR_MEMORY_RESOURCES",
					    							new String[] {Integer.toHexString(index)}, socket);
					    					allocatedMemory = ((Long)memDetails.get("TOT_ALLOC_MEMORY")).longValue();
					    					Trace.trace("apprhscF","allocatedMem = "+ allocatedMemory);
					    					pageTableMemory = ((Long)memDetails.get("PAGE_TABLE_ALLOC_MEMORY")).longValue();
					    					Trace.trace("apprhscF","pageTableMem = "+ pageTableMemory);
					    				}
					    				lpar.setProperty("PartitionState", new CIMValue(new UnsignedInt8((short)lparState)));
					    				lpar.setProperty("OpPanelWindowCount", new CIMValue(new UnsignedInt8((short)0)));
					    				lpar.setProperty("Editable", CIMValue.TRUE);
					    				lpar.setProperty("AllocatedMemory", new CIMValue(new UnsignedInt32(allocatedMemory)));
					    				lpar.setProperty("PageTableMemory", new CIMValue(new UnsignedInt32(pageTableMemory)));
					    				// The created partition path becomes the PartComponent of
					    				// a CompSysPartition association from the CEC op. It is
					    				// also the parent of the resource associations and
					    				// profiles created below.
					    				CIMObjectPath newLparPath = new CIMObjectPath("IBMHSC_Partition", lpar.getKeyValuePairs());
					    				newLparPath.setNameSpace("root/ibmhscV1_0");
					    				CIMObjectPath opResulted = CimomWrapper.createInstance(cimomHandle, newLparPath, lpar);
					    				Trace.trace("apprhscF","lparPath = "+ opResulted);
					    				CIMInstance compSysPartInstance = cimomHandle.getClass(new CIMObjectPath("IBMHSC_CompSysPartition",
					    						"root/ibmhscV1_0"), false).newInstance();
					    				compSysPartInstance.setProperty("GroupComponent", new CIMValue(op));
					    				compSysPartInstance.setProperty("PartComponent", new CIMValue(opResulted));
					    				CIMObjectPath compSysPartPath = new CIMObjectPath("IBMHSC_CompSysPartition",
					    						compSysPartInstance.getKeyValuePairs());
					    				compSysPartPath.setNameSpace("root/ibmhscV1_0");
					    				CimomWrapper.createInstance(cimomHandle, compSysPartPath, compSysPartInstance);
					    				// Processor and slot associations are created only for
					    				// partitions in state 5, 8 or 9; profiles are created for
					    				// every new partition.
					    				if (lparState == 8 || lparState == 5 || lparState == 9) {
					    					if (GlobalConfig.debugLevel(10) > 0){
					    						System.out.println("procAssignments --> " + procAssignTable);
					    					}
					    					createPartResAssoc(cimomHandle, opResulted, index, cecNameStr, newNVRAM,
					    							procAssignTable, ioSlotAssignTable, socket);
					    				}
					    				createLparProfiles(cimomHandle, opResulted, index, newNVRAM, socket);
					    			} catch (Throwable e) {
					    				// A failure for this slot is logged, and the CEC
					    				// instance's State is set to 253; the loop then moves on
					    				// to the next slot.
					    				HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
					    				try {
					    					CIMInstance cimomInstance = CimomWrapper.getInstance(cimomHandle, op, cimomHandle.getClass(op, false), false);
					    					cimomInstance.setProperty("State", new CIMValue(new UnsignedInt8((short)253)));
					    					CimomWrapper.setInstance(cimomHandle, op, cimomInstance);
					    				} catch (Throwable e3) {
					    					HSCLogUtils.serverLog(e3,HSCLogUtils._RestoreClassLogInfo );
					    				}
					    			}
					    		} else {
					    			// With definition state 4 and a name in the new NVRAM, the
					    			// slot is renamed and marked 11. createLpar then builds the
					    			// CIM partition, its resource associations and its profiles
					    			// from the gathered tables.
					    			try {
					    				params = new String[2];
					    				params[0] = Integer.toHexString(i + 1);
					    				params[1] = partNames[i];
					    				HscProviderUtils.doCSPCommand("SET_LPAR_NAME",params,socket);
					    				try {
					    					HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_SET_NAME",
					    							new String[] {"0", HscProviderUtils.getHscID(), "2", "4", Integer.toHexString(i + 1), partNames[i]},
					    							socket);
					    				} catch (Throwable e) {
					    					HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
					    				}
					    				String[] stateParams = new String[2];
					    				stateParams[0] = Integer.toHexString(i + 1);
					    				stateParams[1] = Integer.toHexString(11);
					    				HscProviderUtils.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE",stateParams,socket);
					    				if (GlobalConfig.debugLevel(10) > 0){
					    					System.out.println("LLLLLLLLLLLLLLLLLL craetLPAR");
					    				}
					    				createLpar(cimomHandle,
					    						   op,
					    						   cecNameStr,
					    						   i + 1,
					    						   partNames[i],
					    						   procAssignTable,
					    						   ioSlotAssignTable,
					    						   newNVRAM,
					    						   socket);
					    			} catch (Throwable e) {
					    				HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
					    				try {
					    					CIMInstance cimomInstance = CimomWrapper.getInstance(cimomHandle, op, cimomHandle.getClass(op, false), false);
					    					cimomInstance.setProperty("State", new CIMValue(new UnsignedInt8((short)253)));
					    					CimomWrapper.setInstance(cimomHandle, op, cimomInstance);
					    				} catch (Throwable e3) {
					    					HSCLogUtils.serverLog(e3,HSCLogUtils._RestoreClassLogInfo );
					    				}
					    			}
					    		}
					    	} else {
					    		// The lpar exists in both the CIM world and the CSP world,
					    		// so just update the names in each world.
					    		if (definitionState != 4) {
					    			// Both the CSP and CIM already have this partition. The CSP
					    			// name is set and notified, and when the slot was marked 4 its
					    			// definition state is raised to 11.
					    			params = new String[2];
					    			params[0] = Integer.toHexString(index);
					    			params[1] = partNames[i];
					    			HscProviderUtils.doCSPCommand("SET_LPAR_NAME",params,socket);
					    			try {
					    				HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_SET_NAME",
					    						new String[] {"0", HscProviderUtils.getHscID(), "2", "4", Integer.toHexString(index), partNames[i]},
					    						socket);
					    			} catch (Throwable e) {
					    				HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
					    			}
					    		} else {
					    			params = new String[2];
					    			params[0] = Integer.toHexString(index);
					    			params[1] = partNames[i];
					    			HscProviderUtils.doCSPCommand("SET_LPAR_NAME",params,socket);
					    			try {
					    				HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_SET_NAME",
					    						new String[] {"0", HscProviderUtils.getHscID(), "2", "4", Integer.toHexString(index), partNames[i]},
					    						socket);
					    			} catch (Throwable e) {
					    				HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
					    			}
					    			String[] stateParams = new String[2];
					    			stateParams[0] = Integer.toHexString(index);
					    			stateParams[1] = Integer.toHexString(11);
					    			HscProviderUtils.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE",stateParams,socket);
					    		}
					    		//  now on to the CIM data
					    		lparInstance.setProperty("UserDefinedName",new CIMValue(partNames[i]));
					    		CIMInstance lpar = partClass.newInstance();
					    		lpar.setProperty("CreateClassName", new CIMValue("IBMHSC_Partition"));
					    		lpar.setProperty("Name", new CIMValue(fakeLparUserDefName ));
					    		lpar.setProperty("UserDefinedName",new CIMValue(" "));
					    		lpar.setProperty("PartitionState",lparInstance.getProperty("PartitionState").getValue());
					    		lpar.setProperty("OpPanelWindowCount",lparInstance.getProperty("OpPanelWindowCount").getValue());
					    		lpar.setProperty("OpPanelValue",lparInstance.getProperty("OpPanelValue").getValue());
					    		lpar.setProperty("Editable",lparInstance.getProperty("Editable").getValue());
					    		lpar.setProperty("AllocatedMemory",lparInstance.getProperty("AllocatedMemory").getValue());
					    		lpar.setProperty("PageTableMemory",lparInstance.getProperty("PageTableMemory").getValue());
					    		lparInstance.setProperty("UserDefinedName",new CIMValue(partNames[i]));

					    		try {
					    			CimomWrapper.setInstance(cimomHandle, lparPath, lparInstance);
					    		} catch (Throwable e) {
					    			HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
					    			try {
					    				CIMInstance cimomInstance = CimomWrapper.getInstance(cimomHandle, op, cimomHandle.getClass(op, false), false);
					    				cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
					    				CimomWrapper.setInstance(cimomHandle, op, cimomInstance);
					    			} catch (Throwable e3) {
					    				HSCLogUtils.serverLog(e3,HSCLogUtils._RestoreClassLogInfo );
					    			}
					    		}
					    	}
					    } else if (definitionState != 4) {
				        		// The slot is unnamed in the new NVRAM but still defined on the
				        		// CSP, so the CSP's own name is used. It is written into the NVRAM
				        		// image and the CIM instance, or used to create a CIM partition
				        		// when none exists.
				        		params = new String[1];
				        		params[0] = Integer.toHexString(index);
								String name = (String)HscProviderUtils.doCSPCommand("GET_LPAR_NAME",params,socket).get("LPAR_NAME");
								Trace.trace("apprhscF","cspLparUserDefName["+ i +"] = "+ name);
								if (lparInstance != null){
        				  			lparInstance.setProperty("UserDefinedName",new CIMValue(name));
				  					newNVRAM.setPartitionName(index, name,socket);
				  					
						 			CIMInstance lpar = partClass.newInstance();
						 			lpar.setProperty("CreateClassName", new CIMValue("IBMHSC_Partition"));
						 			lpar.setProperty("Name", new CIMValue(fakeLparUserDefName ));
						 			lpar.setProperty("UserDefinedName",new CIMValue(" "));
							 		lpar.setProperty("PartitionState",lparInstance.getProperty("PartitionState").getValue());
							 		lpar.setProperty("OpPanelWindowCount",lparInstance.getProperty("OpPanelWindowCount").getValue());
							 		lpar.setProperty("OpPanelValue",lparInstance.getProperty("OpPanelValue").getValue());
							 		lpar.setProperty("Editable",lparInstance.getProperty("Editable").getValue());
							 		lpar.setProperty("AllocatedMemory",lparInstance.getProperty("AllocatedMemory").getValue());
							 		lpar.setProperty("PageTableMemory",lparInstance.getProperty("PageTableMemory").getValue());

							 		//set the name to the lpar instance..
        				  			lparInstance.setProperty("UserDefinedName",new CIMValue(name));
	 		    					try {
										CimomWrapper.setInstance(cimomHandle, lparPath, lparInstance);
		    						} catch (Throwable e) {
		    							HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
		    							try {
							    				CIMInstance cimomInstance = CimomWrapper.getInstance(cimomHandle, op, cimomHandle.getClass(op, false), false);
           										cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           										CimomWrapper.setInstance(cimomHandle, op, cimomInstance);
   							  			} catch (Throwable e3) {
 											HSCLogUtils.serverLog(e3,HSCLogUtils._RestoreClassLogInfo );
   							  			}
   									}
						 	   } else {
						 	   		try {
						 	   			// Without a CIM instance, the NVRAM name is set first, and
						 	   			// createLpar then builds the partition under the name the
						 	   			// CSP reported.
						 	   			newNVRAM.setPartitionName(index, name, socket);
										createLpar(cimomHandle,
											 	   op,
											 	   cecNameStr,
												   index,
	 								 			   name,
												   procAssignTable,
												   ioSlotAssignTable,
												   newNVRAM,
												   socket);
	    						 	} catch (Throwable e) {
							 	   		HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
							 	   		try {
	       				  						CIMInstance cimomInstance = CimomWrapper.getInstance(cimomHandle, op, cimomHandle.getClass(op, false), false);
	        									cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
	        									CimomWrapper.setInstance(cimomHandle, op, cimomInstance);
							 	   		} catch (Throwable e3) {
    			  						HSCLogUtils.serverLog(e3,HSCLogUtils._RestoreClassLogInfo );
							 	   		}
						 	   		}
						 	   }// end of setting cimInstance lpar userdef name, lpar creation
					    } else if (lparInstance != null) {
					    	// the partition is unavailable, remove its CIM data
  						  	try {
    					 		// Reached when the slot has no name, has definition state 4, and
    					 		// still has a CIM partition. deleteLpar removes the partition with
    					 		// its associations and profiles and notifies the CSP.
    					 		deleteLpar(cimomHandle,  cecNameStr, index, socket );
					        } catch (Throwable e) {
    					        HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
    				        }
					    }
					} // for (int i = 0; i < numPartitions; i++)
					// As in the full restore, system profiles are rebuilt from the new NVRAM after
					// all slots are reconciled, followed by indication 16. Failures of either step
					// are only logged.
					try {
				      	createSysProfiles(cimomHandle, op, cecNameStr, newNVRAM, socket);
					} catch (Throwable e) {
		      	    	HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
		     	    }
			    	try {
			     		AsynchEventManager.sendIndication(16, cecCIMInst, null);

			    	}catch(Throwable ex){
			     		HSCLogUtils.serverLog(ex,HSCLogUtils._RestoreClassLogInfo );
			    	}
		    	}else
		    		if( actionCode == BACKUP ){
	        		// BACKUP needs the backup permission rather than the restore one, and it skips
	        		// the CEC state, mode and partition checks.
	        		if (!HscProviderUtils.checkPermission(new HscPermission("cec", HscPermission.HSC_ACTION_BACKUP), null)) {
						throw new HSCCIMException("1584");
					}

                    /////////////////////////////////////////////////////////////////
                    // Build a fresh backup and copy it to the given file name
                    /////////////////////////////////////////////////////////////////
                    currentNVRAM.buildNVRAM(socket,false,null,true);

                    // The NVRAM is rebuilt first. Then the file backupFile in
                    // /var/hsc/profiles/<cec name>/ is copied to the requested name in that same
                    // directory.
                    try{
                        File profilesDir = new File("/var/hsc/profiles/" + cecNameStr);
                        File backupFile = new File("/var/hsc/profiles/" + cecNameStr + "/" + backupFileName);
                        String profilesDirPath = profilesDir.getCanonicalPath() + File.separator;
                        // The requested name must resolve, after canonicalization, to a path
                        // strictly inside the CEC's profile directory; the appended separator also
                        // rules out sibling directories sharing the prefix. For CEC S1, "save1"
                        // gives /var/hsc/profiles/S1/save1 and passes. "../S2/save1" resolves to
                        // /var/hsc/profiles/S2/save1 and fails with 119A.
                        if (!backupFile.getCanonicalPath().startsWith(profilesDirPath)) {
                            throw new HSCCIMException("119A");
                        }
                        File copyFile = new File("/var/hsc/profiles/" + cecNameStr + "/" +  "backupFile");
                        // createNewFile does nothing if the file already exists. The output stream
                        // then truncates it, so an earlier backup of the same name is overwritten.
                        backupFile.createNewFile();
                        FileOutputStream o = new FileOutputStream(backupFile);
                        FileInputStream i  = new FileInputStream(copyFile);

                        // The whole source copy is read into one buffer sized from its length and
                        // written out in a single call.
                        byte [] storage = new byte[(int)(copyFile.length())];
                        i.read(storage);
                        o.write(storage);
                        i.close();
                        o.close();

                    } catch (Throwable e) {
                        HSCLogUtils.serverLog( e, HSCLogUtils._RestoreClassLogInfo);
                        // Any failure in the copy, including a missing source copy or a rejected
                        // path, is logged and reported as 119A.
                        throw new HSCCIMException("119A");
                    }
		    	}// end of BACKUP
		    	else
		    		if( actionCode == INITIALIZE ){
	        			// INITIALIZE uses the init-profile-data permission and its own error
	        			// codes: 119E for the CEC state, 11A1 for the mode and 119C for partition
	        			// states. Otherwise it makes the same checks as the full restore.
	        			if (!HscProviderUtils.checkPermission(new HscPermission("cec", HscPermission.HSC_ACTION_INITPROFDATA), null)) {
							throw new HSCCIMException("1584");
						}
					    if (cecState != 1){
							String stateStr = "";
							switch(cecState) {
								case 3:
									stateStr = HSCResourceBundleUtil.getMessage("CECBundle","CEC_NO_POWER");
									break;
								case 6:
									stateStr = HSCResourceBundleUtil.getMessage("CECBundle","CEC_INITIALIZING");
									break;
								case 12:
				  					stateStr = HSCResourceBundleUtil.getMessage("CECBundle","CEC_ERROR");
				  					break;
				  				default:
				  					break;
							}
					        throw new HSCCIMException("119E", new String[] {stateStr});
						}

						if (cecMode == 0){
							String modeStr = "";
							switch(cecMode) {
								case 0:
									modeStr = HSCResourceBundleUtil.getMessage("CECBundle","SMP_MODE");
									break;
						  		default:
						  			break;
							}
							throw new HSCCIMException("11A1", new String[] {modeStr});
						}

						/////////////////////////////////////////////////////////////////////////////////////////////////
						// check if the partitions are in a state in which init profiles is possible
						//  Not possible if the partitions are booting, running or come to the open firmware.
						//////////////////////////////////////////////////////////////////////////////////////////////////
						Vector states;
						hashDetails = HscProviderUtils.doCSPCommand("GET_ALL_LPARS_STATE",null,socket);
						states = (Vector)hashDetails.get("ALL_LPAR_STATE");
						Trace.trace("apprhscF","states = "+ states);
						for (int j = 0; j < states.size(); j++) {
							int lparState = ((Integer)states.get(j)).intValue();
							if (lparState != 8 &&
					        	lparState != 5 &&
					    		lparState != 9 )
					  			continue;
					  		else {
					  			String stateStr = "";
					  			switch(lparState) {
					  	  			case 5:
					  		  			stateStr = HSCResourceBundleUtil.getMessage("LPARBundle", "LPAR_STATE_BOOTING");
					  		  			break;
					  				case 8:
					  					stateStr = HSCResourceBundleUtil.getMessage("LPARBundle", "LPAR_STATE_RUNNING");
					  		  			break;
					  				case 9:
					  					stateStr = HSCResourceBundleUtil.getMessage("LPARBundle", "LPAR_STATE_OPEN_FIRMWARE");
					  		  			break;
					  				default:
					  					break;
					  			}
					  			throw new HSCCIMException("119C",
                                                                         new String[] {stateStr});
					  		}
					  	}
						
						// The NVRAM is initialized only after every check has passed. The CIM
						// profiles and partitions are then cleared, and nothing is rebuilt.
						currentNVRAM.initialize(socket);

						params = new String[2];
					     // Here, a failure to delete system profiles also sets the CEC instance's
					     // State to 253 in this method, on top of what deleteSysProfiles does
					     // itself.
					     try {
					       deleteSysProfiles(cimomHandle, op, socket);
					     } catch (Throwable e ){
					     	HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );	
					     	try {
			     					CIMInstance cimomInstance = CimomWrapper.getInstance(cimomHandle, op, cimomHandle.getClass(op, false), false);
           							cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           							CimomWrapper.setInstance(cimomHandle, op, cimomInstance);
						}catch (Throwable e2) {
						   HSCLogUtils.serverLog(e2, HSCLogUtils._RestoreClassLogInfo);
						}
					     }		       

					     // Every slot is cleared the same way as in the full restore: NUL name,
					     // definition state 4 and CIM partition deleted. A deleteLpar failure that
					     // reaches here sets the CEC State to 253, and the loop continues. CSP
					     // command errors end the request.
					     for (int i = 0; i < numPartitions; i++) {
					     	params[0] = Integer.toHexString(i + 1);
					      	params[1] = Character.toString((char)0);
					      	HscProviderUtils.doCSPCommand("SET_LPAR_NAME",params,socket);
					      	params[0] = Integer.toHexString(i + 1);
					      	params[1] = Integer.toHexString(4);
					      	HscProviderUtils.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE",params,socket);
					      	try {
					      		deleteLpar(cimomHandle, cecNameStr, i + 1,socket);
					      	} catch (Throwable e )	{
					      		HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
	     						try {
    	        	  					CIMInstance cimomInstance = CimomWrapper.getInstance(cimomHandle, op, cimomHandle.getClass(op, false), false);
           								cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           								CimomWrapper.setInstance(cimomHandle, op, cimomInstance);
					          	} catch (Throwable e2) {
					             	HSCLogUtils.serverLog(e2,HSCLogUtils._RestoreClassLogInfo );
		    	   			 	}
					      	}
					    }

					    // Fire off a CIM Indication
					    try {
					        AsynchEventManager.sendIndication(16, cecCIMInst, null);

					    }catch(Throwable ex){
	    				    HSCLogUtils.serverLog(ex,HSCLogUtils._RestoreClassLogInfo );
	    				}
		    	} // (action == INITIALIZE)
		    	else {
		    		// Any action code outside 1 to 5, such as 0 or 6, is rejected with 01FC, after
		    		// the CEC queries above have already run.
		    		throw new HSCCIMException("01FC");
		    	}
			}
			catch(Throwable e)  {
				// START DEBUG CODE
				if (GlobalConfig.debugLevel(10) > 0){
				    System.out.println("throw e");
				}
				// END DEBUG CODE
				HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
				if (!(e instanceof HSCCIMException))
					throw new HSCCIMException("119B");
				else
					throw new HSCCIMException(e);
			}
		}
		catch(Throwable e)  {
                	// log message to server and error log.
                	HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
                	// If we are already in the correct CIM exception format,
                	// throw up the stack.
                	if (!(e instanceof HSCCIMException))
                    	throw new HSCCIMException("119B");
                	else
                    	throw new HSCCIMException(e);
            	}
            	finally {
            		Trace.trace("apprhscT","<- restoreMethod");
            	}

       	 	// The returned value is the action code itself; for example, an initialize returns
       	 	// UnsignedInt8(5).
       	 	return (new CIMValue(new UnsignedInt8(actionCode)));

    }


	/**
	 * Finds every association of class className whose references include sourcePath and deletes
	 * each one by its path. A null or empty result deletes nothing. Errors are not caught here, so
	 * each caller decides how to react. The socket is only traced.
	 */
	public static void deleteAssoc( CIMOMHandle handle,
									CIMObjectPath sourcePath,
									String className,
	                              	HscProviderSocket socket) throws CIMException{
		Trace.trace("apprhscT","-> deleteAssoc");
		Trace.trace("apprhscF","handle = "+ handle);
		Trace.trace("apprhscF","srcPath = "+ sourcePath);
		Trace.trace("apprhscF","resultClass = "+ className);
		Trace.trace("apprhscF","socket = " + socket);

        CIMObjectPath association;
        Vector allAssociationOPVec = CimomWrapper.referenceNames(handle, new CIMObjectPath(className,
                                                                 "root/ibmhscV1_0"),
                                                                 sourcePath,
                                                                 null);

        if ( (allAssociationOPVec != null) && (allAssociationOPVec.size() != 0)) {
            for (Enumeration a = allAssociationOPVec.elements(); a.hasMoreElements();) {
                association = (CIMObjectPath)a.nextElement();

                Trace.trace("apprhscF","assocPath = "+ association);
                CimomWrapper.deleteInstance(handle, association);
            }
        }
		Trace.trace("apprhscT","<- deleteAssoc");
    }

    /**
     * Removes the slot associations first, then the processor ones. On failure it logs, derives
     * the CEC name from the partition's Name key and sets that CEC's State to 253. The exception
     * is not rethrown, so deleteLpar goes on to delete the profiles.
     */
    public static void deletePartResAssoc(  CIMOMHandle handle,
									   		CIMObjectPath lparPath,
	                                       	HscProviderSocket socket)throws CIMException  {
        try {
			// Delete the slot and processor allocations of the partition.
			Trace.trace("apprhscT","-> deletePartResAssoc");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","lparPath = "+ lparPath);
			Trace.trace("apprhscF","socket = " + socket);

	       	deleteAssoc(handle, lparPath, "IBMHSC_AllocatedSlot", socket);
			deleteAssoc(handle, lparPath, "IBMHSC_AllocatedProcessor", socket);
        } catch(Throwable e) {
        	HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
 			try {
            	String fakeLparUserDefName = (String)(CimomWrapper.getInstance(handle, lparPath, handle.getClass(lparPath, false), false).getProperty("Name").getValue().getValue());
 		  		// The partition Name has the form NNN*<cec>, so substring(4) yields the CEC name;
 		  		// "003*S1" gives "S1".
 		  		String cecName = fakeLparUserDefName.substring(4);
 		  		CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
               	cecPath.addKey("CreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
               	cecPath.addKey("Name", new CIMValue(cecName));
			    CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
          	} catch (Throwable e1) {
          		HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
          	}

        } finally {
			Trace.trace("apprhscT","<- deletePartResAssoc");
        }
    }

	/**
	 * Deletes the InSysProfile and CompSysProfile associations that reference a system profile. On
	 * failure, the CEC name comes from the profile's ComputerSystemName and that CEC's State is
	 * set to 253. Nothing is rethrown.
	 */
	public static void deleteSysProfAssoc(  CIMOMHandle handle,
											CIMObjectPath systemProfPath,
											HscProviderSocket socket )throws CIMException	{
		try {
			Trace.trace("apprhscT","-> deleteSysProfAssoc");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","sysProfPath = "+ systemProfPath);
			Trace.trace("apprhscF","socket = " + socket);

			deleteAssoc(handle, systemProfPath, "IBMHSC_InSysProfile", socket);
			deleteAssoc(handle, systemProfPath, "IBMHSC_CompSysProfile", socket);
		} catch(Throwable e )	{
			HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
			 try {
			  	String cecNameStr = (String)(CimomWrapper.getInstance(handle, systemProfPath, handle.getClass(systemProfPath, false), false).getProperty("ComputerSystemName").getValue().getValue());
			  	CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
             	cecPath.addKey("CreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
             	cecPath.addKey("Name", new CIMValue(cecNameStr));
			    CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1) {
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
		} finally {
			Trace.trace("apprhscT","<- deleteSysProfAssoc");
		}
	}

	/**
	 * Finds the system profiles linked to the CEC through CompSysProfile. For each one it removes
	 * its associations, deletes the instance and notifies the CSP with the profile name. These
	 * three steps are guarded separately, so one failing does not stop the others. A failure
	 * reading a profile instance ends the loop through the outer catch, which sets the CEC State
	 * to 253.
	 */
	public static void deleteSysProfiles(CIMOMHandle handle,
		                                 CIMObjectPath cecPath,
                                         HscProviderSocket socket) throws CIMException	{

        Vector allProfileAssociations = null ;
		try {
			Trace.trace("apprhscT","-> deleteSysProfiles");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","cecPath = "+ cecPath);
			Trace.trace("apprhscF","socket = " + socket);

            allProfileAssociations = CimomWrapper.associatorNames(handle, new CIMObjectPath(
                                                                  "IBMHSC_CompSysProfile",
                                                                  "root/ibmhscV1_0"),
                                                                  cecPath,
                                                                  null,
                                                                  null);

            if ((allProfileAssociations == null) || (allProfileAssociations.size() == 0))
	            return; // nothing to delete

            CIMObjectPath systemPath;
            for (Enumeration a = allProfileAssociations.elements(); a.hasMoreElements();) {
                systemPath = (CIMObjectPath)a.nextElement();
                Trace.trace("apprhscF","sysProfPath = "+ systemPath);
                CIMInstance sysProfInst = CimomWrapper.getInstance(handle, systemPath, handle.getClass(systemPath, false), false);
                Trace.trace("apprhscF","sysProfInst = "+ sysProfInst);
				// The Name is read before deletion because the CSP notification, sent after the
				// instance is gone, still needs it.
				String name = (String)sysProfInst.getProperty("Name").getValue().getValue();
				try {
					deleteSysProfAssoc(handle, systemPath, socket);
				} catch (Throwable e )	{
					HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
				}

		  		try {
					CimomWrapper.deleteInstance(handle, systemPath);
		  		} catch (Throwable e )	{
					HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
				}
				try {
					HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_DELETE",
                                               			   new String[] {"0",
                                                     			    HscProviderUtils.getHscID(),
                                                     			 	"8", "2", name  },
                                               	socket);
			 	} catch (Throwable e1) {
			 		HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			 	}
            } // for...
        } catch(Throwable e )	{
        	HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
 			try {
			  	CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1) {
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
		} finally {
			Trace.trace("apprhscT","<- deleteSysProfiles");
		}
	}


    // Deletes all the assoc with the lpar profile
    public static void deleteLparProfAssoc( CIMOMHandle handle,
											CIMObjectPath lparProfPath,
                                         	HscProviderSocket socket) throws CIMException {
        // Removes, in turn, the InSysProfile, PartitionProfile, ActivatedLparProfile and
        // DefaultLparProfile associations that reference the partition profile. On failure, the
        // CEC name is taken from the profile's PartitionName with substring(4), and that CEC's
        // State is set to 253.
        try {
			Trace.trace("apprhscT","-> deleteLparProfAssoc");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","lparProfPath = "+ lparProfPath);
			Trace.trace("apprhscF","socket = " + socket);

            deleteAssoc(handle, lparProfPath, "IBMHSC_InSysProfile",socket);
            deleteAssoc(handle, lparProfPath, "IBMHSC_PartitionProfile", socket);
            deleteAssoc(handle, lparProfPath, "IBMHSC_ActivatedLparProfile", socket);
            deleteAssoc(handle, lparProfPath, "IBMHSC_DefaultLparProfile", socket);
        }catch (Throwable e) {
        	HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
 			try {
			 	String cecNameStr = (String)(CimomWrapper.getInstance(handle, lparProfPath, handle.getClass(lparProfPath, false), false).getProperty("PartitionName").getValue().getValue());
			  	cecNameStr = cecNameStr.substring(4);
              	CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
               	cecPath.addKey("CreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
               	cecPath.addKey("Name", new CIMValue(cecNameStr));
			    CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1) {
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
        } finally {
			Trace.trace("apprhscT","-> deleteLparProfAssoc");
        }
    }


    // deletes the lpar profiles associated with the lpar
    public static void deleteLparProfiles(	CIMOMHandle handle,
											CIMObjectPath lparPath,
	                                        HscProviderSocket socket) throws CIMException {
	    // Finds the partition profiles through the PartitionProfile associations of lparPath. For
	    // each one it removes its associations, deletes the instance and notifies the CSP with the
	    // partition id and the profile's SettingID. A failure in getInstance, parsing or
	    // deleteInstance stops the loop through the outer catch.
	    Vector allProfileAssociations = null;
	    try {
			Trace.trace("apprhscT","-> deleteLparProfiles");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","lparPath = "+ lparPath);
			Trace.trace("apprhscF","socket = " + socket);

          	allProfileAssociations = CimomWrapper.associatorNames(handle, new CIMObjectPath(
                                                                  "IBMHSC_PartitionProfile",
                                                                  "root/ibmhscV1_0"),
                                                                  lparPath,
                                                                  null,
                                                                  null);

          	if ((allProfileAssociations == null) || (allProfileAssociations.size() == 0))
	      		return; // nothing to delete

          	CIMObjectPath lparProfilePath;
          	for (Enumeration a = allProfileAssociations.elements(); a.hasMoreElements();) {
		 		lparProfilePath = (CIMObjectPath)a.nextElement();
	 	    	Trace.trace("apprhscF","lparProfPath = "+ lparProfilePath);
 		    	CIMInstance lparProfInst = CimomWrapper.getInstance(handle, lparProfilePath, handle.getClass(lparProfilePath, false), false);
	 	    	Trace.trace("apprhscF","lparProfInst = "+ lparProfInst);
		    	String partID = (String)lparProfInst.getProperty("PartitionName").getValue().getValue();
		    	// The first three characters of PartitionName are the decimal slot number, which
		    	// the CSP expects in hex: "012*S1" gives 12 and then "c".
		    	partID = Integer.toHexString(Integer.parseInt(partID.substring(0,3)));
                String lparProfName = (String)lparProfInst.getProperty("SettingID").getValue().getValue();
		 		deleteLparProfAssoc(handle, lparProfilePath, socket);
                CimomWrapper.deleteInstance(handle, lparProfilePath);
				try {
					HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_DELETE",
 												new String[] {"0",
															  HscProviderUtils.getHscID(),
															  "4", "2",
															  partID, lparProfName },
												socket);
				} catch (Throwable e)  {
					HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
				}
          	} // for
        } catch(Throwable e)   {
        	HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
 			try {
			 	String cecNameStr = (String)(CimomWrapper.getInstance(handle, lparPath, handle.getClass(lparPath, false), false).getProperty("Name").getValue().getValue());
			  	cecNameStr = cecNameStr.substring(4);
              	CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
               	cecPath.addKey("CreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
               	cecPath.addKey("Name", new CIMValue(cecNameStr));
			    CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1) {
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
		} finally {
			Trace.trace("apprhscT","<- deleteLparProfiles");
		}
	}


    /**
     * Deletes the CIM partition for slot lparID of the CEC. The getInstance result is only traced,
     * but a failure there stops the method before any deletion. Resource associations, profiles
     * and the CEC-to-partition association are removed before the partition itself, so no
     * association is left referring to a deleted partition; the CSP is notified last. Errors set
     * the CEC State to 253 and are not rethrown.
     */
    public static void deleteLpar(  CIMOMHandle handle,
					 				String cecNameStr,
					 				int lparID,
				 	 				HscProviderSocket socket) throws CIMException {
                    
        try    {
        	String fakeLparUserDefName = "";

			Trace.trace("apprhscT","-> deleteLpar");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","cecName = "+ cecNameStr);
			Trace.trace("apprhscF","lparID = "+ lparID);
			Trace.trace("apprhscF","socket = " + socket);

		    // Builds the same NNN*<cec> key that restoreMethod uses; slot 7 of CEC S1 gives
		    // "007*S1".
		    if (lparID > 9)
		    	fakeLparUserDefName = "0"+lparID +"*"+cecNameStr;
			else
	    		fakeLparUserDefName = "00"+(lparID)+"*"+cecNameStr;

			CIMObjectPath lparPath = new CIMObjectPath("IBMHSC_Partition", "root/ibmhscV1_0");
		    lparPath.addKey("Name", new CIMValue(fakeLparUserDefName ));
		    lparPath.addKey("CreationClassName", new CIMValue("IBMHSC_Partition"));
            CIMInstance lparInst = CimomWrapper.getInstance(handle, lparPath, handle.getClass(lparPath, false), false);
            Trace.trace("apprhscF","lparInst = "+ lparInst);

            // First delete the allocated resources associated with the partition.
            deletePartResAssoc(handle, lparPath, socket);

			// Then delete all lpar profiles.
			deleteLparProfiles(handle, lparPath, socket);
            deleteAssoc(handle, lparPath, "IBMHSC_CompSysPartition", socket);
            CimomWrapper.deleteInstance(handle, lparPath);

			try {
				HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_DELETE",
 											new String[] {"0",
													  	  HscProviderUtils.getHscID(),
														  "2",
														  "2",
														  Integer.toHexString(lparID)  },
										 socket);
			} catch (Throwable e)    {
				HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
			}
		} catch(Throwable e) {
			HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
			 try {
				 CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
               	 cecPath.addKey("CreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
               	 cecPath.addKey("Name", new CIMValue(cecNameStr));
			     CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		 cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		 CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1) {
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
		} finally {
			Trace.trace("apprhscT","<- deleteLpar");
		}
	}


  	/**
  	 * Creates one partition profile for each entry that nvram reports for slot lparID. Each
  	 * profile is linked to the partition by PartitionProfile and, when flagged, by
  	 * DefaultLparProfile and ActivatedLparProfile. A null or empty profile list creates nothing.
  	 * On failure, the CEC name is derived from the partition Name with substring(4), and that
  	 * CEC's State is set to 253.
  	 */
  	public static void createLparProfiles(CIMOMHandle handle,
	                                    CIMObjectPath lparPath,
	                                    int lparID,
	                                    NVRAM nvram,
	                                    HscProviderSocket socket) throws CIMException  {
	    java.util.Vector profilesVector = null;

        try  {
            Trace.trace("apprhscT","-> createLparProfiles");
            Trace.trace("apprhscF","handle = "+ handle);
            Trace.trace("apprhscF","lparPath = "+ lparPath);
            Trace.trace("apprhscF","lparID = "+ lparID);
            Trace.trace("apprhscF","nvram = "+ nvram);
            Trace.trace("apprhscF","socket = " + socket);

            // The partition instance supplies the two partition properties copied into each
            // profile, so the partition must already exist in CIM.
            CIMInstance lparInst = CimomWrapper.getInstance(handle, lparPath, handle.getClass(lparPath, false), false);
            Trace.trace("apprhscF","lparInst = "+ lparInst);

            // Profiles are taken from the NVRAM image for this slot number, not from existing CIM
            // data.
            profilesVector = nvram.getLPARProfilesAtPartition((short)lparID ,socket);
            Trace.trace("apprhscF","profsVec = "+ profilesVector);
            if ((profilesVector == null) || (profilesVector.size() == 0))
	        	return;

            CIMInstance newProfile;
            Vector properties;
            CIMObjectPath profPath;
            String profID;
            for (Enumeration t = profilesVector.elements(); t.hasMoreElements();) {
	 	    	// Each entry is a Vector of CIMProperty in a fixed order: 0 SettingID, 1
	 	    	// UserDefinedName, 2 BootMode, 3 ServiceAuthority, 4 and 5 desired and minimum CPU
	 	    	// counts, 6 and 7 desired and minimum memory, 8 IODrawer, 9 IOSlots, 10
	 	    	// IORequirement, 11 the default flag and 12 the activated flag.
	 	    	properties = (java.util.Vector)t.nextElement();
				Trace.trace("apprhscF","properties = "+ properties);
		    	newProfile = handle.getClass(new CIMObjectPath("IBMHSC_LparProfile",
                                         	 "root/ibmhscV1_0"), false).newInstance();
		    	// Profile properties are:
		    	// PartitionCreationClassName
		    	// PartitionName
		    	// SettingID
		    	// UserDefinedName
		    	// BootMode
		    	// ServiceAuthority
		    	// DesiredCPUCount
		    	// MinimumCPUCount
		    	// DesiredMemoryMB
		    	// MinimumMemoryMB
		    	// IODrawer
		    	// IOSlots
		    	// IORequirement
		    	newProfile.setProperty("PartitionCreationClassName", lparInst.getProperty("CreationClassName").getValue());
		    	newProfile.setProperty("PartitionName", lparInst.getProperty("Name").getValue());
		    	profID =(String)((CIMProperty)properties.elementAt(0)).getValue().getValue();
		    	newProfile.setProperty("SettingID", new CIMValue(profID));
		    	newProfile.setProperty("UserDefinedName", ((CIMProperty)properties.elementAt(1)).getValue());
		    	newProfile.setProperty("BootMode", ((CIMProperty)properties.elementAt(2)).getValue());
		    	newProfile.setProperty("ServiceAuthority", ((CIMProperty)properties.elementAt(3)).getValue());
		    	newProfile.setProperty("DesiredCPUCount", ((CIMProperty)properties.elementAt(4)).getValue());
		    	newProfile.setProperty("MinimumCPUCount", ((CIMProperty)properties.elementAt(5)).getValue());
		    	newProfile.setProperty("DesiredMemoryMB", ((CIMProperty)properties.elementAt(6)).getValue());
		    	newProfile.setProperty("MinimumMemoryMB", ((CIMProperty)properties.elementAt(7)).getValue());
		    	newProfile.setProperty("DesiredCPUCount", ((CIMProperty)properties.elementAt(4)).getValue());
		    	newProfile.setProperty("IODrawer", ((CIMProperty)properties.elementAt(8)).getValue());
		    	newProfile.setProperty("IOSlots", ((CIMProperty)properties.elementAt(9)).getValue());
		    	newProfile.setProperty("IORequirement", ((CIMProperty)properties.elementAt(10)).getValue());

		    	// The path is built from the new instance's key values, and the path returned by
		    	// createInstance is the one every association below refers to.
		    	profPath = new CIMObjectPath("IBMHSC_LparProfile", newProfile.getKeyValuePairs());
		    	profPath.setNameSpace("root/ibmhscV1_0");
                if (GlobalConfig.debugLevel(10) > 0){
                    System.out.println("profPath = "+ profPath);
                }
                CIMObjectPath profilePath = CimomWrapper.createInstance(handle, profPath, newProfile);
                Trace.trace("apprhscF","profPath = "+ profilePath);
                CIMClass partProfAssocClass = handle.getClass( new CIMObjectPath(
                                                                  "IBMHSC_PartitionProfile",
                                                                  "root/ibmhscV1_0"),
                                                                  false);
                Trace.trace("apprhscD","partProfAssocClass = "+ partProfAssocClass);
                CIMInstance partProfileInst =partProfAssocClass.newInstance();
                partProfileInst.setProperty("Element",new CIMValue(lparPath));
                partProfileInst.setProperty("Setting",new CIMValue(profilePath));
                CIMObjectPath partProfPath = new CIMObjectPath("IBMHSC_PartitionProfile",
                                                                    partProfileInst.getKeyValuePairs());
                partProfPath.setNameSpace("root/ibmhscV1_0");
                CimomWrapper.createInstance(handle, partProfPath, partProfileInst);

                // CSP notification failures are only logged, so the CIM profile remains even if
                // the CSP was not told.
                try {
					// Now generate CSP notification here..
					HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_CREATE",
 												new String[] {"0",
                                                              HscProviderUtils.getHscID(),
                                                              "4",
                                                              "1",
                                                              Integer.toHexString(lparID),
															  profID  },
											socket);
                } catch (Throwable e) {
                    HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
                }

				// Now for the default lparprofile if this profile is the default one.
            	Boolean isDefault = (Boolean)((CIMProperty)properties.elementAt(11)).getValue().getValue();
				// For the default profile, a DefaultLparProfile association is created, and the
				// CSP is notified with the partition id in hex, the profile id and a fixed final
				// argument.
				if (isDefault.booleanValue()) {
                    CIMClass defaultProfAssocClass = handle.getClass(
                                                     new CIMObjectPath(
                                                     "IBMHSC_DefaultLparProfile",
                                                     "root/ibmhscV1_0"), false);
                    Trace.trace("apprhscD","defaultCimClass = "+ defaultProfAssocClass);
                    CIMInstance defaultProfileInst = defaultProfAssocClass.newInstance();
                    defaultProfileInst.setProperty("Element",new CIMValue(lparPath));
                    defaultProfileInst.setProperty("Setting",new CIMValue(profilePath));
                    // Now create default instance
                    CIMObjectPath defaultProfPath = new CIMObjectPath("IBMHSC_DefaultLparProfile",
                                                                   		  defaultProfileInst.getKeyValuePairs());
                    defaultProfPath.setNameSpace("root/ibmhscV1_0");
                    CimomWrapper.createInstance(handle, defaultProfPath, defaultProfileInst);

					try {
						// Now generate the default lpar entry...
						HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_SET_DEFAULT",
 													new String[] {"0",
                                                                  HscProviderUtils.getHscID(),
                                                                  "4",
                                                                  "8",
                                                                  Integer.toHexString(lparID),
						 										  profID,
																  "9999/9/9/9/9/9"},
												socket);
					} catch (Throwable e)  {
						HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
					}
	      		} // default

				// Now for the activated lpar lparprofile if this profile is ACTIVATED.
				Boolean isActivated = (Boolean)((CIMProperty)properties.elementAt(12)).getValue().getValue();
				// An activated profile also gets an ActivatedLparProfile association; no CSP
				// notification is sent for it.
				if (isActivated.booleanValue()) {
                    CIMClass activateProfileClass = handle.getClass(
                                                    		new CIMObjectPath(
                                                            "IBMHSC_ActivatedLparProfile",
                                                            "root/ibmhscV1_0"), false);
                    CIMInstance activeProfileInst = activateProfileClass.newInstance();
                    activeProfileInst.setProperty("Element",new CIMValue(lparPath));
                    activeProfileInst.setProperty("Setting",new CIMValue(profilePath));
					// Now create active instance...
                    CIMObjectPath activePath = new CIMObjectPath("IBMHSC_ActivatedLparProfile",activeProfileInst.getKeyValuePairs());
                    activePath.setNameSpace("root/ibmhscV1_0");

					CimomWrapper.createInstance(handle,activePath,activeProfileInst);
				} // if
			}
		} catch (Throwable e)  {
			HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
			try {
				String cecName = (String)CimomWrapper.getInstance(handle, lparPath, handle.getClass(lparPath, false), false).getProperty("Name").getValue().getValue();
				cecName = cecName.substring(4);
				CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
                cecPath.addKey("CreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
                cecPath.addKey("Name", new CIMValue(cecName));
				CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1){
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
		} finally {
			Trace.trace("apprhscT","-> createLparProfiles");
		}
	}

	/**
	 * Creates processor and I/O-slot allocation associations only if the partition's current CSP
	 * state is 5, 8 or 9; other states get none. The nvram argument is only traced. Errors set the
	 * CEC State to 253 and are not rethrown.
	 */
	public static void createPartResAssoc(  CIMOMHandle handle,
									    	CIMObjectPath opResulted,
				 							int lparID,
											String cecNameStr,
											NVRAM nvram,
											Hashtable procAssignTable,
											Hashtable ioSlotAssignTable,
											HscProviderSocket socket) throws CIMException       {
        int lparState;
        Hashtable result = null;
        try      {
        	Trace.trace("apprhscT","-> createPartResAssoc");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","lparPath = "+ opResulted);
			Trace.trace("apprhscF","lparID = "+ lparID);
			Trace.trace("apprhscF","cecName = "+ cecNameStr);
			Trace.trace("apprhscF","nvram = "+ nvram);
			Trace.trace("apprhscF","procAssignTable = "+ procAssignTable);
			Trace.trace("apprhscF","ioSlotAssignTable = "+ ioSlotAssignTable);
			Trace.trace("apprhscF","socket = " + socket);

			result = HscProviderUtils.doCSPCommand("GET_LPAR_STATE",new String[] {Integer.toHexString(lparID)},socket);
            lparState = ((Integer)(result.get("LPAR_STATE"))).intValue();
			Trace.trace("apprhscF","lparState = "+ lparState);
            if ( (lparState == 8 ) ||
               ( lparState == 5 ) ||
             ( lparState == 9 ) ) {
                createPartProcAssoc(handle, opResulted, lparID, cecNameStr, procAssignTable, socket);
                createPartIOSlotAssoc(handle, opResulted, lparID, cecNameStr, ioSlotAssignTable, socket);
            }
        } catch(Throwable e) {
        	HSCLogUtils.serverLog(e, HSCLogUtils._RestoreClassLogInfo);
 			try {
				CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
               	cecPath.addKey("CreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
              	cecPath.addKey("Name", new CIMValue(cecNameStr));
			    CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1) {
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
        } finally {
        	Trace.trace("apprhscT","<- createPartResAssoc");
        }
    }

	/**
	 * Turns the CSP's per-processor assignment list into a map from partition id to processor
	 * indices. Position i of ALL_PROC_ASSIGNMENT is processor i, and its value is the partition
	 * that owns it: [1, 2, 1] gives {1: [0, 2], 2: [1]}. A null or empty list gives an empty map,
	 * and CSP errors propagate to the caller.
	 */
	public static Hashtable gatherProcAssignment(HscProviderSocket socket)  throws  CIMException{
        Hashtable hashDetails;

        Trace.trace("apprhscT","-> gatherProcAssignment");
        Trace.trace("apprhscF","socket = " + socket);

        hashDetails = HscProviderUtils.doCSPCommand("GET_ALL_PROC_LPAR_ASSIGN_VALUE",
                                                     null,
                                                     socket);

		Vector procAssignAsVector = (Vector)hashDetails.get("ALL_PROC_ASSIGNMENT");
		Hashtable procAssignAsHash = new Hashtable();

        if ((procAssignAsVector != null) && (procAssignAsVector.size() != 0)) {
  		    for (int i = 0; i < procAssignAsVector.size(); i++) {
	   		    Integer lparAssignment = (Integer)procAssignAsVector.elementAt(i);
			    Trace.trace("apprhscF","lparID = "+ lparAssignment);
        	    // The existing Vector for a partition is reused and put back, so every processor
        	    // of that partition ends up in one list.
        	    Vector procs = (Vector)procAssignAsHash.get(lparAssignment);
        	    if (procs == null) {
           		    procs = new Vector();
        	    }
       		    procs.add(new Integer(i));
			    procAssignAsHash.put(lparAssignment,
			     				     procs);
      	    }
        }
      	Trace.trace("apprhscT","<- gatherProcAssignment");
      	return procAssignAsHash;
	}


	/**
	 * Builds a map from partition id to a Vector of {drawer id, slot number} pairs covering every
	 * slot of every I/O drawer. Drawer ids come from DRAWER_IDS in the GET_NUM_IO_DRAWERS reply;
	 * NUM_IO_DRAWERS itself is only traced. Every slot is recorded under whatever LPAR_ID the CSP
	 * reports for it, and CSP errors propagate.
	 */
	public static Hashtable gatherIOSlotAssignment(HscProviderSocket socket)  throws CIMException{
        Hashtable hashDetails;
        int numDrawers;

        Trace.trace("apprhscT","-> gatherIOSlotAssignment");
        Trace.trace("apprhscF","socket = " + socket);

        Hashtable ioSlotAssignAsHash = new Hashtable();

        hashDetails = HscProviderUtils.doCSPCommand("GET_NUM_IO_DRAWERS", null, socket); 
        
        numDrawers = ((Integer)hashDetails.get("NUM_IO_DRAWERS")).intValue();
        Trace.trace("apprhscF","numDrawers = "+ numDrawers);

        // now get the drawer IDs.
        String [] drawerIDs = (String [])hashDetails.get("DRAWER_IDS");
        if ((drawerIDs != null) && (drawerIDs.length != 0)) {
            // For each drawer collect the partition assigned to every slot
            for (int i = 0; i < drawerIDs.length; i++) {
        	    String	drawerID = drawerIDs[i];
			    Trace.trace("apprhscF","drawerID = "+ drawerID);
 			    Hashtable drawerDetails = HscProviderUtils.doCSPCommand("GET_IO_DRAWER_INFO", new String[] {drawerID}, socket);
        	    int numSlots = ((Integer)drawerDetails.get("NUM_SLOTS")).intValue();
			    Trace.trace("apprhscF","numSlots = "+ numSlots);
        	    Integer slotID;
        	    Integer lparID;
        	    Hashtable slotInformation = (Hashtable)drawerDetails.get("SLOT_INFORMATION");
			    for (int j = 0; j < numSlots; j++) {
			        // SLOT_INFORMATION is keyed by Integer slot index, 0 to NUM_SLOTS-1, and each
			        // value is a Hashtable with SLOT_NO and LPAR_ID.
			        Hashtable slot = (Hashtable)slotInformation.get(new Integer(j));
               	    slotID = (Integer)slot.get("SLOT_NO");
				    Trace.trace("apprhscF","slotID = "+ slotID);
              	    lparID = (Integer)slot.get("LPAR_ID");
				    Trace.trace("apprhscF","lparID = "+ lparID);
               	    Vector lparSlotIO = (Vector)ioSlotAssignAsHash.get(lparID);
               	    if (lparSlotIO == null) {
     	    		    lparSlotIO = new Vector();
           		    }
           		    // Each pair is an Object[2] holding the drawer id String and the slot number
           		    // Integer, the layout that createPartIOSlotAssoc reads back.
           		    Object [] clearName = new Object[2];
           		    clearName[0] = drawerID;
           		    clearName[1] = slotID;
           		    lparSlotIO.add(clearName);
				    ioSlotAssignAsHash.put(lparID, lparSlotIO);
			    }
		    }
        }
		Trace.trace("apprhscT","<- gatherProcAssignment");

		return ioSlotAssignAsHash;
	}


	/**
	 * Creates one AllocatedProcessor association for each processor index the table lists under
	 * lparID. Each association points from the partition to the CEC's Processor instance whose
	 * DeviceID is that index. A partition absent from the table gets none. Errors set the CEC
	 * State to 253 and are not rethrown.
	 */
	public static void createPartProcAssoc(	CIMOMHandle handle,
									   		CIMObjectPath opResult,
				 							int lparID,
											String cecNameStr,
											Hashtable procAssignTable,
											HscProviderSocket socket) throws CIMException	{
		try {
			Trace.trace("apprhscT","-> createPartProcAssoc");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","lparPath = "+ opResult);
			Trace.trace("apprhscF","lparID = "+ lparID);
			Trace.trace("apprhscF","cecName = "+ cecNameStr);
			Trace.trace("apprhscF","procAssignTable = "+ procAssignTable);
			Trace.trace("apprhscF","socket = " + socket);

			Vector proc = (Vector)procAssignTable.get(new Integer(lparID));
			Trace.trace("apprhscF","procAssigned = "+ proc);
			if ((proc == null) || (proc.size() == 0))
	 	    	return;
            CIMObjectPath procPath;
            Integer procID;
            for (Enumeration t = proc.elements(); t.hasMoreElements();) {
	    		procID = (Integer)t.nextElement();
                procPath = new CIMObjectPath("IBMHSC_Processor","root/ibmhscV1_0");
                procPath.addKey("SystemCreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
                procPath.addKey("SystemName", new CIMValue(cecNameStr));
                procPath.addKey("CreationClassName", new CIMValue("IBMHSC_Processor"));
				// DeviceID is the processor index from gatherProcAssignment, narrowed to an
				// UnsignedInt8.
				procPath.addKey("DeviceID", new CIMValue(new UnsignedInt8((short)procID.intValue())));

			   /////////////////////////////////////////////////////////////////////
			   //  Create the instance
			   /////////////////////////////////////////////////////////////////////
                CIMInstance procAssignClassCimInstance = handle.getClass(
                                                         new CIMObjectPath(
                                                         "IBMHSC_AllocatedProcessor",
                                                         "root/ibmhscV1_0"),
                                                         false).newInstance();

                procAssignClassCimInstance.setProperty("GroupComponent", new CIMValue(opResult));
                procAssignClassCimInstance.setProperty("PartComponent", new CIMValue(procPath));

            	CIMObjectPath procAssignPath = new CIMObjectPath(
                                            	"IBMHSC_AllocatedProcessor",
                                            	procAssignClassCimInstance.getKeyValuePairs());
                procAssignPath.setNameSpace("root/ibmhscV1_0");

                CimomWrapper.createInstance(handle, procAssignPath, procAssignClassCimInstance);
			}
		} catch (Throwable e)  {
			HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
			try {
                CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
                cecPath.addKey("CreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
                cecPath.addKey("Name", new CIMValue(cecNameStr));
			    CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1) {
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
		} finally {
			Trace.trace("apprhscT","<- createPartProcAssoc");
		}
    }

	/**
	 * Creates one AllocatedSlot association for each drawer/slot pair listed under lparID. Each
	 * runs from the partition to the PCISlot keyed by the CEC name, the drawer id and the slot
	 * number. No entry means no associations. Errors set the CEC State to 253 and are not
	 * rethrown.
	 */
	public static void createPartIOSlotAssoc(CIMOMHandle handle,
									         CIMObjectPath opResult,
				 							  int lparID,
											  String cecNameStr,
											  Hashtable ioSlotAssignTable,
				 				              HscProviderSocket socket) throws CIMException {
        try {
			Trace.trace("apprhscT","-> createPartIOSlotAssoc");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","lparPath = "+ opResult);
			Trace.trace("apprhscF","lparID = "+ lparID);
			Trace.trace("apprhscF","cecName = "+ cecNameStr);
			Trace.trace("apprhscF","ioSlotAssignTable = "+ ioSlotAssignTable);

			Vector ioSlot = (Vector)ioSlotAssignTable.get(new Integer(lparID));
			Trace.trace("apprhscF","ioSlotAssign = "+ ioSlot);
			if ((ioSlot == null) || (ioSlot.size() == 0))
	 	    	return;
            String drawerID = null;
            int slotID = 0;
            Object[] pair;
            for (Enumeration t = ioSlot.elements(); t.hasMoreElements();) {
	    		pair = (Object [])t.nextElement();
 	    	 	drawerID = (String)pair[0];
 	    		Trace.trace("apprhscF","drawerID = "+ drawerID);
		    	slotID = ((Integer)pair[1]).intValue();
 	    		Trace.trace("apprhscF","slotID = "+ slotID);
            	CIMObjectPath slotPath = new CIMObjectPath("IBMHSC_PCISlot", "root/ibmhscV1_0");
            	slotPath.addKey("IODrawerSystemCreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
            	slotPath.addKey("IODrawerSystemName", new CIMValue(cecNameStr));
            	slotPath.addKey("IODrawerCreationClassName", new CIMValue("IBMHSC_IODrawer"));
            	slotPath.addKey("IODrawerDeviceID", new CIMValue(drawerID));
            	slotPath.addKey("SlotID", new CIMValue(new UnsignedInt8((short)slotID)));

	            /////////////////////////////////////////////////////////////////////
			   	//  Create the instance
			   	/////////////////////////////////////////////////////////////////////
                CIMInstance ioSlotAssignClassCimInstance = handle.getClass(
                                                           new CIMObjectPath(
                                                           "IBMHSC_AllocatedSlot",
                                                           "root/ibmhscV1_0"),
                                                           false).newInstance();

                ioSlotAssignClassCimInstance.setProperty("GroupComponent", new CIMValue(opResult));
                ioSlotAssignClassCimInstance.setProperty("PartComponent", new CIMValue(slotPath));

            	CIMObjectPath ioSlotAssignPath = new CIMObjectPath(
                                                 "IBMHSC_AllocatedSlot",
                                                 ioSlotAssignClassCimInstance.getKeyValuePairs());
                ioSlotAssignPath.setNameSpace("root/ibmhscV1_0");

                CimomWrapper.createInstance(handle, ioSlotAssignPath, ioSlotAssignClassCimInstance);
			}
		} catch (Throwable e)  {
        	HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
			try {
                CIMObjectPath cecPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
                cecPath.addKey("CreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
                cecPath.addKey("Name", new CIMValue(cecNameStr));
			    CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1) {
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
		} finally {
			Trace.trace("apprhscT","<- createPartProcAssoc");
		}
	}


    /**
     * Creates the CIM partition for slot lparID and links it to the CEC at cecPath with
     * CompSysPartition. It then notifies the CSP and adds resource associations and profiles.
     * Errors set the State of the instance at cecPath to 253 and are not rethrown.
     */
    public static void createLpar(  CIMOMHandle handle,
									CIMObjectPath cecPath,
				 					String cecNameStr,
				 					int lparID,
                 					String lparUserDefName,
									Hashtable procAssignTable,
									Hashtable ioSlotAssignTable,
									NVRAM nvram,
									HscProviderSocket socket) throws CIMException	{
		try {
            Hashtable result = null;
            int lparState;

			Trace.trace("apprhscT","-> createLpar");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","cecPath = "+ cecPath);
			Trace.trace("apprhscF","cecName = "+ cecNameStr);
			Trace.trace("apprhscF","lparID = "+ lparID);
			Trace.trace("apprhscF","lparUserDefName = "+ lparUserDefName);
			Trace.trace("apprhscF","procAssignTable = "+ procAssignTable);
			Trace.trace("apprhscF","ioSlotAssignTable = "+ ioSlotAssignTable);
			Trace.trace("apprhscF","nvram = "+ nvram);
			Trace.trace("apprhscF","socket = " + socket);

			String fakeLparUserDefName = "";
			CIMInstance lparCIMInstance = null;
			int dumpa = 0;
			long allocatedMemory = 0;
			long pageTableMemory = 0;

		 	if (lparID > 9)
		   		fakeLparUserDefName = "0"+lparID +"*"+cecNameStr;
			else {
		   		fakeLparUserDefName = "00"+(lparID)+"*"+cecNameStr;
			}
		 	lparCIMInstance = handle.getClass(new CIMObjectPath("IBMHSC_Partition",
                                             "root/ibmhscV1_0"),
                                             false).newInstance();

		 	result = HscProviderUtils.doCSPCommand("GET_CEC_STATE", null, socket);
			int cecState = ((Integer)(result.get("CEC_STATE"))).intValue();
			Trace.trace("apprhscF","cecState = "+ cecState);
		 	if (cecState == 1){
			   	result = HscProviderUtils.doCSPCommand("GET_LPAR_STATE",
			                                       new String[] { Integer.toHexString(lparID)},
			                                       		socket );
			   	lparState = ((Integer)(result.get("LPAR_STATE"))).intValue();
				Trace.trace("apprhscF","lparState = "+ lparState);
		 	} else {
		 		// When the CEC is not in state 1, the partition is not queried. It is recorded
		 		// with state 252, and memory and boot error stay 0.
		 		lparState = 252;
		 	}
		 	short bootError = 0;
		 	// Memory totals are read for states 5, 8 and 9, while state 12 reads a boot error
		 	// value instead. Any other state keeps memory and boot error at 0.
		 	if ( (lparState == 8 ) ||
		         (lparState == 5 ) ||
		         (lparState == 9 ) ) {
			     result = HscProviderUtils.doCSPCommand("GET_LPAR_MEMORY_RESOURCES",
			 	                                    new String[] { Integer.toHexString(lparID) },
			 	                                    	socket);
			     allocatedMemory = ((Long)result.get("TOT_ALLOC_MEMORY")).longValue();
				 Trace.trace("apprhscF","allocatedMem = "+ allocatedMemory);
			     pageTableMemory = ((Long)result.get("PAGE_TABLE_ALLOC_MEMORY")).longValue();
				 Trace.trace("apprhscF","pageTableMem = "+ pageTableMemory);
			  } else
		 		    if (lparState == 12) {
		   		        result = HscProviderUtils.doCSPCommand("GET_LPAR_BOOT_ERROR_VALUES",new String[] { Integer.toHexString(lparID)}, socket);
						bootError = ((Integer)result.get("BOOT_ERROR")).shortValue();
		    		}
		 	lparCIMInstance.setProperty("Name",new CIMValue(fakeLparUserDefName));
		 	lparCIMInstance.setProperty("CreationClassName",new CIMValue("IBMHSC_Partition"));
		 	lparCIMInstance.setProperty("UserDefinedName",new CIMValue(lparUserDefName));
		 	lparCIMInstance.setProperty("PartitionState",new CIMValue(new UnsignedInt8((short)lparState)));
		 	lparCIMInstance.setProperty("OpPanelWindowCount",new CIMValue(new UnsignedInt8((short)dumpa)));
		 	lparCIMInstance.setProperty("Editable", CIMValue.TRUE);
			lparCIMInstance.setProperty("AllocatedMemory", new CIMValue(new UnsignedInt32(allocatedMemory)));
		 	lparCIMInstance.setProperty("PageTableMemory", new CIMValue(new UnsignedInt32(pageTableMemory)));
		 	lparCIMInstance.setProperty("BootErrorValue", new CIMValue(new UnsignedInt8(bootError)));

		 	CIMObjectPath lparPath = new CIMObjectPath("IBMHSC_Partition",
                                                lparCIMInstance.getKeyValuePairs());
                                                
			lparPath.setNameSpace("root/ibmhscV1_0");
            CIMObjectPath opResulted = CimomWrapper.createInstance(handle, lparPath, lparCIMInstance);
            Trace.trace("apprhscD","lparPath = "+ opResulted);


		 	/////////////////////////////////////////////////////////////////////
		 	//  create the cec to lpar assoc
		 	/////////////////////////////////////////////////////////////////////
		 	CIMClass compSysPartClass = handle.getClass(new CIMObjectPath(
                                                         "IBMHSC_CompSysPartition",
                                                         "root/ibmhscV1_0"),
                                                         false);
            Trace.trace("apprhscD","compSysPartClass = "+ compSysPartClass);
            CIMInstance compSysPartInstance = compSysPartClass.newInstance();
		 	compSysPartInstance.setProperty("GroupComponent",
                                            new CIMValue(cecPath));
            compSysPartInstance.setProperty("PartComponent",
                                             new CIMValue(opResulted));

			CIMObjectPath compSysPartPath = new CIMObjectPath(
                                        	"IBMHSC_CompSysPartition",
                                        	compSysPartInstance.getKeyValuePairs());
                                           
            compSysPartPath.setNameSpace("root/ibmhscV1_0");
            CimomWrapper.createInstance(handle, compSysPartPath, compSysPartInstance);

            // A CSP notification failure is only logged; the CIM partition and its association
            // remain.
            try {
			  	// Notify the CSP of the new partition
			  	HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_CREATE",
 												new String[] { "0",
                                                               HscProviderUtils.getHscID(),
                                                               "2",
                                                               "1",
															   Integer.toHexString(lparID)
                                                             },
												socket);
			} catch (Throwable e) {
				HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
			}

			 /////////////////////////////////////////////////////
			 //   now the resource associations and lpar profiles
			 /////////////////////////////////////////////////////
		 	 createPartResAssoc(handle, opResulted, lparID, cecNameStr, nvram, procAssignTable, ioSlotAssignTable, socket);
		 	 // createPartResAssoc checks the partition state again itself and handles its own
		 	 // errors, so a failure there does not prevent the profiles from being created.
		 	 createLparProfiles(handle, opResulted, lparID, nvram, socket );			  						
        } catch(Throwable e)   {
        	HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
			try {
                CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1) {
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
		} finally {
			Trace.trace("apprhscT","-> createLpar");
		}
    }



 	/**
 	 * Creates each system profile that nvram reports and links it to the CEC with CompSysProfile.
 	 * It then notifies the CSP and adds one InSysProfile association for each member partition
 	 * profile. An error sets the CEC State to 253 and stops the remaining profiles.
 	 */
 	public static void createSysProfiles(CIMOMHandle handle,
										 CIMObjectPath cecPath,
				 						 String cecNameStr,
				 						 NVRAM nvram,
				 						 HscProviderSocket socket) throws CIMException  {
    	// Get all the system profiles...
		try {
			Trace.trace("apprhscT","-> createSysProfiles");
			Trace.trace("apprhscF","handle = "+ handle);
			Trace.trace("apprhscF","cecPath = "+ cecPath);
			Trace.trace("apprhscF","cecName = "+ cecNameStr);
			Trace.trace("apprhscF","nvram = "+ nvram);
			Trace.trace("apprhscF","socket = " + socket);

		    // Profiles are read from the NVRAM image passed in, which during a restore is the
		    // newly built one.
		    Vector profilesVector = nvram.getAllSysProfiles(socket);

            if ((profilesVector == null) || (profilesVector.size() == 0))
                return;

		    Vector properties;
		    CIMInstance newProfile;
		    CIMObjectPath profPath;
		    for (Enumeration t = profilesVector.elements(); t.hasMoreElements();) {
				// Each entry is a Vector of CIMProperty: 0 the profile name, 1 its user-defined
				// name, 2 a Vector of partition profile ids, and 3 a parallel Vector of
				// UnsignedInt8 partition ids.
				properties = (Vector)t.nextElement();
				Trace.trace("apprhscF","properties = "+ properties);
				newProfile = handle.getClass( new CIMObjectPath(
												"IBMHSC_SystemProfile",
												"root/ibmhscV1_0"),
												false).newInstance();
				newProfile.setProperty("ComputerSystemCreationClassName",new CIMValue("IBMHSC_ComputerSystem"));
				newProfile.setProperty("ComputerSystemName", new CIMValue(cecNameStr));
				String systemProfileName = (String)((CIMProperty)properties.elementAt(0)).getValue().getValue();
				newProfile.setProperty("Name", ((CIMProperty)properties.elementAt(0)).getValue());
				newProfile.setProperty("UserDefinedName",((CIMProperty)properties.elementAt(1)).getValue());

				profPath = new CIMObjectPath("IBMHSC_SystemProfile", newProfile.getKeyValuePairs());
				profPath.setNameSpace("root/ibmhscV1_0");
                CIMObjectPath sysProfilePath = CimomWrapper.createInstance(handle, profPath, newProfile);
				Trace.trace("apprhscD","sysProfPath = "+ sysProfilePath);
                
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // Also need to create the association
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                CIMInstance assocInstance = handle.getClass(new CIMObjectPath(
                                                            "IBMHSC_CompSysProfile",
                                                            "root/ibmhscV1_0"),
                                                            false).newInstance();
                assocInstance.setProperty("Element",new CIMValue(cecPath));
                assocInstance.setProperty("Configuration", new CIMValue(sysProfilePath));
                CIMObjectPath cimObjectPath = new CIMObjectPath("IBMHSC_CompSysProfile", assocInstance.getKeyValuePairs());
               	cimObjectPath.setNameSpace("root/ibmhscV1_0");
                CimomWrapper.createInstance(handle, cimObjectPath, assocInstance);

				try {
					/////////////////////////////////////////////////////////////////////
					//  generate a CSP notification with the system profile name.
					/////////////////////////////////////////////////////////////////////
					HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_CREATE",
 												new String[] {"0",
													HscProviderUtils.getHscID(),
													"8",
													"1",
													systemProfileName},
												socket);
				} catch (Throwable e) {
					HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );	
				}


	      		////////////////////////////////////////////////////////////////////////////////////
				//  If there are lpar profiles in the system profile then create the associations
				//  as well.  Note that this is just a list of ids, we must create these instances
				////////////////////////////////////////////////////////////////////////////////////
				CIMProperty lparProfileIDs;
	      		Vector v;
	      		CIMProperty lparProfiles = (CIMProperty)properties.elementAt(2);
	      		v = (Vector)lparProfiles.getValue().getValue();
				Trace.trace("apprhscF","lparProfProp = "+ lparProfiles);
	      		lparProfileIDs = ((CIMProperty)properties.elementAt(3));
				Vector lparPaths = (Vector)lparProfileIDs.getValue().getValue();
				Trace.trace("apprhscF","lparList = "+ lparPaths);
				// The two vectors are walked together, so the k-th profile id belongs to the k-th
				// partition id. ActivateOrder numbers the members from 0 in list order. For
				// example, members A on slot 2 and B on slot 5 give A order 0 under "002*<cec>"
				// and B order 1 under "005*<cec>".
				if ((v != null) && (v.size() != 0)) {
					Enumeration g = v.elements();
					Enumeration k = lparPaths.elements();
					String lparProfileID;
					short index = 0;
					while (g.hasMoreElements()) {
						lparProfileID = (String)g.nextElement();
						Trace.trace("apprhscD","lparProfID = "+ lparProfileID);
						int lparIDs = ((UnsignedInt8)k.nextElement()).intValue();
						String fakeLparUserDefName;

					 	if (lparIDs > 9)
					   		fakeLparUserDefName = "0"+lparIDs +"*"+cecNameStr;
						else {
					  		fakeLparUserDefName = "00"+(lparIDs)+"*"+cecNameStr;
						}


						// The member reference is built from key values alone. Both restore
						// branches create the partitions and their profiles before calling this
						// method.
						CIMObjectPath settingId = new CIMObjectPath("IBMHSC_LparProfile",
                                                 	"root/ibmhscV1_0");
						settingId.addKey("PartitionCreationClassName", new CIMValue("IBMHSC_Partition"));
						settingId.addKey("PartitionName", new CIMValue(fakeLparUserDefName));
						settingId.addKey("SettingID", new CIMValue(lparProfileID));

                        CIMInstance instance = handle.getClass( new CIMObjectPath(
                            						"IBMHSC_InSysProfile",
                            						"root/ibmhscV1_0"),
                            						false).newInstance();
						instance.setProperty("Context", new CIMValue(sysProfilePath));
						instance.setProperty("Setting", new CIMValue(settingId));
						instance.setProperty("ActivateOrder", new CIMValue(new UnsignedInt8(index)));
						Trace.trace("apprhscF","activateOrder = "+ index);
						index++;
					   	CIMObjectPath cimObjPath = new CIMObjectPath("IBMHSC_InSysProfile", instance.getKeyValuePairs());
				        cimObjPath.setNameSpace("root/ibmhscV1_0" );

				        CimomWrapper.createInstance(handle, cimObjPath, instance);
													
						try {
							// The CSP is told each member's system profile name, partition id in
							// hex and profile id. A failure is only logged, and the loop continues
							// with the next member.
							HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_ADD_LPAR_PROFILE",
 												new String[] {"0",
                               		  					HscProviderUtils.getHscID(),
                               		   					"8",
                               		   					"4",
                               		   					systemProfileName,
                               		   					Integer.toHexString(lparIDs),
                               		   					lparProfileID
                               		   				},
									socket);
						} catch (Throwable e) {
							HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
						}
                    }
				}
            }
		} catch(Throwable e)   {
			HSCLogUtils.serverLog(e,HSCLogUtils._RestoreClassLogInfo );
			try {
                CIMInstance cimomInstance = CimomWrapper.getInstance(handle, cecPath, handle.getClass(cecPath, false), false);
           		cimomInstance.setProperty("State",  new CIMValue(new UnsignedInt8((short)253)));
           		CimomWrapper.setInstance(handle, cecPath, cimomInstance);
			} catch (Throwable e1) {
				HSCLogUtils.serverLog(e1,HSCLogUtils._RestoreClassLogInfo );
			}
		} finally {
			Trace.trace("apprhscT","<- createSysProfiles");
		}
	}

}

/*
 * Implements a CIM instance provider for LPAR profiles that keeps the profile records in a CEC's
 * NVRAM in step with IBMHSC_LparProfile instances in the CIMOM repository. Reads and queries are
 * passed straight to the repository through CimomWrapper. Create, delete and set all follow the
 * same sequence. Each derives the CEC name and the partition ID from PartitionName, obtains an LCE
 * socket, locks the CSP and changes NVRAM, then sends a notification event. It then unlocks,
 * releases the socket and finally updates the repository. The handle stored by initialize is the
 * shared state every other method depends on, so initialize must run first.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hwmca.common.Trace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * Instance provider for LPAR Profiles
 * 
 */
public class LPARProfileInstProv implements InstanceProvider {
    /**
     * Handle stored by initialize. Every repository read and write in this class goes through it,
     * so it stays null until initialize has run.
     */
    CIMOMHandle m_CIMOMHandle = null;
    /**
     * The same handle seen as a ProviderCIMOMHandle. It is needed only to reach the internal
     * provider.
     */
    private ProviderCIMOMHandle pch=null;
    /**
     * Internal provider fetched in initialize. Only cleanup uses it.
     */
    InstanceProvider ip = null;
    /**
     * Level handed to GlobalConfig.debugLevel. When that call returns a positive value, the
     * console printing that runs alongside Trace is switched on.
     */
    private static final int ProfileProviderDebug=3;
    public void initialize(CIMOMHandle m_CIMOMHandle) throws CIMException {
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
	        System.out.println("LPARProfile InstanceProvider - initialize");
        }
		Trace.trace("appphscT", "-> initialize");
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("initialize - CIMOMHandle = "+ m_CIMOMHandle);
		}
		Trace.trace("appphscF", "CIMOMHandle = " + m_CIMOMHandle);
		this.m_CIMOMHandle = m_CIMOMHandle;
		// The cast throws ClassCastException if the CIMOM passes a handle that is not a
		// ProviderCIMOMHandle. In that case pch and ip stay null.
		pch = (ProviderCIMOMHandle) m_CIMOMHandle;
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("initialize - ProviderCIMOMHandle = "+pch);
		}
		Trace.trace("appphscD", "ProviderCIMOMHandle = "+pch);
		// ip is kept for cleanup, which forwards its own cleanup call to it.
		ip = pch.getInternalProvider();
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
        	System.out.println("initalize - InternalProvider = " + ip);
        }
		Trace.trace("appphscF", "InternalProvider = " + ip);
		Trace.trace("appphscT", "<- initialize");
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
        }
	
    }
    /**
     * Delegates to the internal provider fetched in initialize, after casting it to CIMProvider.
     * If initialize never ran, ip is null and the call throws NullPointerException.
     */
    public void cleanup() throws CIMException {
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
	        System.out.println("LPARProfile InstanceProvider - cleanup");
        }
		Trace.trace("appphscT", "-> cleanup");
		((CIMProvider) ip).cleanup();
		Trace.trace("appphscT", "<- cleanup");
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
        	System.out.println("********************************");
        }
    }
    /**
     * Implements createInstance
     */
    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance ci)
            throws CIMException {
    	String cecName = null;
    	String partitionName= null;
    	Hashtable O = null;
    	Vector V = null;
    	NVRAM cecNVRAM = null;
    	// Starts as null so the innermost finally can tell whether a socket was ever obtained and
    	// needs releasing.
    	HscProviderSocket LCESocket = null;
    	String userDefinedName = null;
    	String settingID = null;
    	short partitionID = 0;
    	// Set only after createLPARProfile returns. The finally block reads it to decide whether a
    	// failed unlock should fail the whole call.
    	boolean created = false;
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
	        System.out.println("LPARProfile InstanceProvider - createInstance");
        }
		Trace.trace("appphscT", "-> createInstance");
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("createInstance - CIMObjectPath = "+ cop);
		}
		Trace.trace("appphscF", "CIMObjectPath = " + cop);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("createInstance - CIMInstance  = "+ ci);
		}
		Trace.trace("appphscF", "CIMInstance = " + ci);
        // Get partition name
		partitionName = (String) ci.getProperty("PartitionName").
				getValue().getValue();
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ncreateInstance - PartitionName = "+partitionName);
		}
		// PartitionName carries both the partition and its CEC. For "003*CEC1", cecName is "CEC1",
		// the text after the first '*', and partitionID is 3. Without a '*', indexOf returns -1
		// and the whole name becomes cecName.
		Trace.trace("appphscD", "PartitionName = "+partitionName);
		// Get the CEC name from the partition name
		cecName = partitionName.substring(partitionName.indexOf('*')+1);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ncreateInstance - CECName = "+cecName);
		}
		Trace.trace("appphscD", "CECName = "+cecName);
        // Get user defined name from profile
		userDefinedName = (String) ci.getProperty("UserDefinedName").
				getValue().getValue();
        // Partition ID is first 3 characters of partition name
		partitionID = Short.parseShort(partitionName.substring(0,3));
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ncreateInstance - partitionID = "+partitionID);
		}
		// Parsing happens before the try block. A name shorter than three characters, or one whose
		// first three characters are not a number, throws directly and is not wrapped or logged.
		// An ID of 0, as in "000*CEC1", is rejected with 07D5 before any socket is opened.
		Trace.trace("appphscD", "partitionID = "+partitionID);
        /*
         * Check that there is a partition ID
         */
        if (partitionID == 0)
            throw new HSCCIMException("07D5");
        
		// Records that the "1" SET_LOCK_VALUE command succeeded. doCSPCommand reports failure by
		// returning null, which raises 01F5 before this flag is set. The finally block therefore
		// sends the "2" unlock only for a lock this call actually holds.
		boolean locked = false;
		// Every Throwable raised in this block, including HSCCIMExceptions thrown here such as
		// 07D4 or 01F7, is logged and then rethrown wrapped in a new HSCCIMException.
		try {
			// Obtain socket to LCE
			LCESocket = ProviderLceCommunication.obtainSocket(cecName);
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\ncreateInstance - LCESocket = "+LCESocket);
			}
			Trace.trace("appphscF", "Obtained LCESocket");
			// Lock the CSP
			if (HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",
					new String[] {"1", HscProviderUtils.getHscID()}, LCESocket) == null)
				throw new HSCCIMException("01F5");
			locked = true;
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\ncreateInstance - Locked CSP");
			}
			Trace.trace("appphscF", "Locked CSP");
            /*
             * Check availability of user defined name
             */
	        // Get the NVRAM for the CEC
			cecNVRAM = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
            // cecNVRAM comes from NVRAM_TABLE keyed by cecName. If there is no entry, it is null
            // and the resulting NullPointerException is wrapped like any other failure. The
            // duplicate-name check and the later create both run while the CSP lock is held.
            if (cecNVRAM.isDuplicatedAtPartition(partitionID, userDefinedName, LCESocket))
                throw new HSCCIMException("07D4", 
						new String[] {userDefinedName});
            /*
             * Generate setting ID for profile
             */
			// Get time of day from CSP
			O = null;
			// The CEC's time of day, read from the CSP, is the source of the new setting ID.
			// getTime turns the reply into a timestamp and printableTimestamp turns that into the
			// ID string. A null reply stops the create with 01F7 before anything is written.
			O = HscProviderUtils.doCSPCommand("GET_CEC_TIME_OF_DAY", null, LCESocket);
			if (O == null)
				throw new HSCCIMException("01F7");
			// Generate setting ID
	        settingID = new String(NVRAM.printableTimestamp(new String(cecNVRAM.getTime(O))));
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\ncreateInstance - SettingID = "+settingID);
			}
			Trace.trace("appphscD", "SettingID = "+settingID);
			// SettingID has to be stored in ci before anything reads it. Slot 0 of the property
			// vector and the repository key pairs used after the try block are both taken from ci.
			ci.setProperty("SettingID", new CIMValue(settingID));
            
			// Pause one second after taking the timestamp
			Thread.sleep(1000);
			
			// Create vector of required properties of CIM instance and its values
            V = new Vector();
            // setSize(11) fills the vector with null slots. Without it, setElementAt would throw
            // ArrayIndexOutOfBoundsException, because it only accepts indexes below the current
            // size. setInstance builds its vector with the same slot order.
            V.setSize(11);
            V.setElementAt(ci.getProperty("SettingID"), 0);
            V.setElementAt(ci.getProperty("UserDefinedName"), 1);
            V.setElementAt(ci.getProperty("BootMode"), 2);
            V.setElementAt(ci.getProperty("ServiceAuthority"), 3);
            V.setElementAt(ci.getProperty("DesiredCPUCount"), 4);
            V.setElementAt(ci.getProperty("MinimumCPUCount"), 5);
            V.setElementAt(ci.getProperty("DesiredMemoryMB"), 6);
            V.setElementAt(ci.getProperty("MinimumMemoryMB"), 7);
            V.setElementAt(ci.getProperty("IODrawer"), 8);
            V.setElementAt(ci.getProperty("IOSlots"), 9);
            V.setElementAt(ci.getProperty("IORequirement"), 10);

			// Writes the profile to NVRAM for partitionID. created is set only once this call has
			// returned, so it marks the point after which NVRAM holds the new profile.
			cecNVRAM.createLPARProfile(partitionID, userDefinedName, settingID, V, LCESocket);
			created = true;
  			// Send notification event
            try {
            	// The notification has its own try, so a failure here is only logged and does not
            	// undo or fail the create. The partition ID is sent in hexadecimal, for example
            	// partitionID 10 becomes "a". Among the create, delete and modify events, only the
            	// fourth argument differs ("1", "2", "4").
            	HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_CREATE", 
                		new String[]{"0", 
                		HscProviderUtils.getHscID(), "4", 
                		"1", Integer.toHexString(partitionID), settingID}, LCESocket);
          	} catch (Throwable t) {
          		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
          	}
        } catch (Throwable t) {
        	// Log exception
    		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
            // The wrapped exception reaches the caller only if the unlock in the finally block
            // does not throw its own 01F6.
            throw new HSCCIMException(t);
		} finally {
			// The unlock runs only once the lock was granted. If the unlock throws, "01F6"
			// replaces whatever exception the try block was already propagating. Any NVRAM change
			// made above stays in place either way.
			try {
				// Unlock CSP
				if (locked)
					HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",
						new String[] {"2", HscProviderUtils.getHscID()}, LCESocket);
				if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
					System.out.println("\ncreateInstance - Unlocked CSP");
				}
				Trace.trace("appphscF", "Unlocked CSP");
			} catch (Throwable t) {
				// Log exception
        		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
		        // This exception comes from a finally block. It hides the original failure, and is
		        // raised only when the profile has not been written to NVRAM.
		        if (!created)
		            throw new HSCCIMException("01F6");
			} finally {
				// Release LCE socket
				try {
					// The socket is released whenever one was obtained, even if the lock was never
					// granted or the unlock failed. A failed release is only logged.
					if (LCESocket != null) {
						LCESocket.releaseLock();
					}
					if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
						System.out.println("\ncreateInstance - Released LCESocket");
					}
					Trace.trace("appphscF", "Released LCESocket");
				} catch (Throwable t) {
					// Log exception
	        		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
				}
			}
		}
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ncreateInstance - Wrote new profile to NVRAM");
		}
        // Update IBMHSC_LparProfile
		CIMObjectPath path = new CIMObjectPath("IBMHSC_LparProfile", "root/ibmhscV1_0");
		// These key values come from ci, which by now includes the SettingID generated above.
		path.setKeys(ci.getKeyValuePairs());
		// This path is what the method finally returns. The association created next does not
		// change it.
		CIMObjectPath ret = CimomWrapper.createInstance(m_CIMOMHandle, path, ci);
        // Update IBMHSC_PartitionProfile
		CIMObjectPath partCop = new CIMObjectPath("IBMHSC_Partition", "root/ibmhscV1_0");
		// Identifies the owning partition by the two keys Name and CreationClassName.
		partCop.addKey("Name", new CIMValue(partitionName));
		partCop.addKey("CreationClassName", new CIMValue("IBMHSC_Partition"));
		// Rebuilds the new profile's key set from SettingID, PartitionName and
		// PartitionCreationClassName, so the association's Setting points at the instance created
		// above.
		CIMObjectPath refCop = new CIMObjectPath("IBMHSC_LparProfile", "root/ibmhscV1_0");
		refCop.addKey("SettingID", new CIMValue(settingID));
		refCop.addKey("PartitionName", new CIMValue(partitionName)); 
		refCop.addKey("PartitionCreationClassName", new CIMValue("IBMHSC_Partition"));
        CIMObjectPath profCop = new CIMObjectPath("IBMHSC_PartitionProfile", "root/ibmhscV1_0");
        // The class definition is fetched so newInstance yields an instance carrying
        // IBMHSC_PartitionProfile's properties. Element and Setting are then filled with the two
        // reference paths.
        CIMClass profCC = m_CIMOMHandle.getClass(profCop, false);
        CIMInstance profCI = profCC.newInstance();
        profCI.setProperty("Element", new CIMValue(partCop));
        profCI.setProperty("Setting", new CIMValue(refCop));
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ncreateInstance = adding to PartitionProfile "+profCI);
		}
		// The association's keys are taken from profCI only after Element and Setting have been
		// set, so both references become part of its path.
		profCop.setKeys(profCI.getKeyValuePairs());
		CimomWrapper.createInstance(m_CIMOMHandle, profCop, profCI);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ncreateInstance -  return CIMObjectPath = "+ret);
		}
		Trace.trace("appphscF", "returned CIMObjectPath = " + ret);
		Trace.trace("appphscT", "<- createInstance");
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
        }
		return ret;
    }
    /**
     * Implements enumInstances
     */
    public Vector enumInstances(CIMObjectPath cop, boolean p, CIMClass cc)
            throws CIMException {
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
	        System.out.println("LPARProfile InstanceProvider - enumInstances");
        }
		Trace.trace("appphscT", "-> enumInstances");
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("enumInstances - CIMObjectPath = "+ cop);
		}
		Trace.trace("appphscF", "CIMObjectPath = " + cop);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("enumInstances - boolean = "+ p);
		}
		Trace.trace("appphscF", "boolean = " + p);
        // Pure pass-through to the repository: NVRAM and the CSP are not consulted, so the result
        // reflects only what create, set and delete have stored there.
        Vector ret = CimomWrapper.enumInstances(m_CIMOMHandle, cop, p, cc);
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.println("enumInstances - Return Vector = "+ ret);
        }
		Trace.trace("appphscF", "return Vector = " + ret);
		Trace.trace("appphscT", "<- enumInstances");
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
        }
        return ret;
    }

    /**
     * Variant with an extra flag p2. It is logged and forwarded unchanged to the matching
     * CimomWrapper overload, again reading only the repository.
     */
    public Vector enumInstances(CIMObjectPath cop, boolean p, CIMClass cc, boolean p2)
    throws CIMException {
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
	        System.out.println("LPARProfile InstanceProvider - enumInstances");
        }
		Trace.trace("appphscT", "-> enumInstances");
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("enumInstances - CIMObjectPath = "+ cop);
		}
		Trace.trace("appphscF", "CIMObjectPath = " + cop);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("enumInstances - boolean = "+ p);
		}
		Trace.trace("appphscF", "boolean = " + p);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("enumInstances - boolean = "+ p2);
		}
		Trace.trace("appphscF", "boolean = " + p2);
        Vector ret = CimomWrapper.enumInstances(m_CIMOMHandle, cop, p, cc, p2);
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.println("enumInstances - Return Vector = "+ ret);
        }
		Trace.trace("appphscF", "return Vector = " + ret);
		Trace.trace("appphscT", "<- enumInstances");
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
        }
        return ret;
    }
    /**
     * Implements getInstance
     */
    public CIMInstance getInstance(CIMObjectPath cop, CIMClass cc, boolean p)
    		throws CIMException {
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
	        System.out.println("LPARProfile InstanceProvider - getInstance");
        }
		Trace.trace("appphscT", "-> getInstance");
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("getInstance - CIMObjectPath = "+ cop);
		}
		Trace.trace("appphscF", "CIMObjectPath = " + cop);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("getInstance - boolean = "+ p);
		}
		Trace.trace("appphscF", "boolean = " + p);
        // Reads the instance from the repository only. NVRAM is not checked, so the result is
        // whatever the last repository update stored.
        CIMInstance ret = CimomWrapper.getInstance(m_CIMOMHandle, cop, cc, p);
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.println("getInstance - Return CIMInstance = "+ ret);
        }
		Trace.trace("appphscF", "return CIMInstance = " + ret);
		Trace.trace("appphscT", "<- getInstance");
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
        }
        return ret;
    }
    /**
     * Implements deleteInstance
     */
    public void deleteInstance(CIMObjectPath cop) throws CIMException {
    	// Several of these locals are reused across steps. cp holds the default profile entry and
    	// then the activated one, and refs holds three different result vectors in turn.
    	CIMInstance ci=null;
    	String cecName = null;
    	String partitionName= null;
    	NVRAM cecNVRAM = null;
		HscProviderSocket LCESocket = null;
		String settingID = null;
		short partitionID = 0;
		int LPARState = 0;
    	Vector refs=null;
    	Object result=null;
    	Hashtable H = null;
    	Vector V = null;
    	Vector defIPL = null;
    	Vector defW = null;
    	CIMProperty cp = null;
		CIMObjectPath ar = null;
		CIMObjectPath as = null;
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
	        System.out.println("LPARProfile InstanceProvider - deleteInstance");
        }
		Trace.trace("appphscT", "-> deleteInstance");
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ndeleteInstance - CIMObjectPath = "+ cop);
		}
		Trace.trace("appphscF", "CIMObjectPath = " + cop);
        // cop carries only keys, so the stored instance is read first. PartitionName and SettingID
        // come from it rather than from cop, and everything below is derived from these two
        // values.
        ci = CimomWrapper.getInstance(m_CIMOMHandle, cop, new CIMClass("IBMHSC_LparProfile"), false);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ndeleteInstance - ci = "+ ci);
		}
        // Get partition name
		partitionName = (String) ci.getProperty("PartitionName").
				getValue().getValue();
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ndeleteInstance - PartitionName = "+partitionName);
		}
		// The CEC name and partition ID are derived from PartitionName in the same way as in
		// createInstance. An ID of 0 is rejected here with 07D6, before the socket is obtained.
		Trace.trace("appphscD", "PartitionName = "+partitionName);
		// Get the CEC name from the partition name
		cecName = partitionName.substring(partitionName.indexOf('*')+1);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ndeleteInstance - CECName = "+cecName);
		}
		Trace.trace("appphscD", "CECName = "+cecName);
        settingID = (String) ci.getProperty("SettingID").
				getValue().getValue();
        // Partition ID is first 3 characters of partition name
		partitionID = Short.parseShort(partitionName.substring(0,3));
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\ndeleteInstance - partitionID = "+partitionID);
		}
		Trace.trace("appphscD", "partitionID = "+partitionID);
        /*
         * Check that there is a partition ID
         */
        if (partitionID == 0)
            throw new HSCCIMException("07D6");
		// Same role as in createInstance: only a granted lock is released in the finally block.
		boolean locked = false;
		try {
			// Obtain socket to LCE
			LCESocket = ProviderLceCommunication.obtainSocket(cecName);
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\ndeleteInstance - LCESocket = "+LCESocket);
			}
			Trace.trace("appphscF", "Obtained LCESocket");
			// Lock the CSP
			if (HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",
					new String[] {"1", HscProviderUtils.getHscID()}, LCESocket) == null)
				throw new HSCCIMException("01F5");
			locked = true;
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\ndeleteInstance - Locked CSP");
			}
			Trace.trace("appphscF", "Locked CSP");
	        // Get the NVRAM for the CEC
			cecNVRAM = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
	        // Check that profile exists
			V = cecNVRAM.getLPARProfile(settingID, LCESocket);
			// A null result means NVRAM has no profile with this setting ID, and the delete stops
			// with 07D3. V is used only for this existence check.
			if (V == null)
				throw new HSCCIMException("07D3");
			Trace.trace("appphscD", "ret = " + V);
	        /*
	         * Check that profile is not the default profile
	         */
            defW = cecNVRAM.getDefaultLPARProfile(partitionID, LCESocket);
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\ndeleteInstance - ret = "+defW);
			}
			Trace.trace("appphscD", "ret = " + defW);
            // Element 0 of the default profile vector is a CIMProperty holding a setting ID. A
            // match refuses the delete with 07D2 before anything is changed. A null vector means
            // there is no default profile, and the check is skipped.
            if (defW != null) {
				cp = (CIMProperty)defW.elementAt(0);
				if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
					System.out.println("\ndeleteInstance - cp = "+cp);
				}
				Trace.trace("appphscD", "cp = " + cp);
		        if (settingID.equals((String)cp.getValue().getValue()))
		            throw new HSCCIMException("07D2");
				if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
					System.out.println("\ndeleteInstance - Not a default profile");
				}
				Trace.trace("appphscF", "Not a default profile");
            }
            
			defIPL = cecNVRAM.getActivatedLPARProfile(partitionID, LCESocket);
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\ndeleteInstance - ret = "+defIPL);
			}
			Trace.trace("appphscD", "ret = " + defIPL);
			// The extra steps below run only when the profile being deleted is the partition's
			// activated profile. For any other profile, the code goes straight to the InSysProfile
			// cleanup.
			if (defIPL != null) {
				cp = (CIMProperty)defIPL.elementAt(0);
				if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
					System.out.println("\ndeleteInstance - cp = "+cp);
				}
				Trace.trace("appphscD", "cp = " + cp);
		        if (settingID.equals((String)cp.getValue().getValue()))
		        {
		        	if (GlobalConfig.debugLevel(ProfileProviderDebug)> 0){
		        		System.out.println("\ndeleteInstance - Active profile");
		        	}
		        	Trace.trace("appphscF", "Active profile");
					// Get LPAR state
					H = null;
					H = HscProviderUtils.doCSPCommand("GET_LPAR_STATE",
							new String[] {Integer.toHexString(partitionID)}, LCESocket);
					if (H == null)
						throw new HSCCIMException("05DD");
					// LPAR_STATE must be present in the reply as an Integer, or the cast or
					// unboxing throws and the failure is wrapped. States 0x5, 0x9 and 0x8 refuse
					// the delete with 07D1 before any change is made.
					LPARState = ((Integer) H.get("LPAR_STATE")).intValue();
					if (GlobalConfig.debugLevel(ProfileProviderDebug)> 0){
						System.out.println("\ndeleteInstance - LPARState = "+LPARState);
					}
					Trace.trace("appphscD", "LPARState = " + LPARState);
					// Profile cannot be removed in these LPAR states
					if ((LPARState == 0x5) || (LPARState == 0x9) || 
						(LPARState == 0x8))
						throw new HSCCIMException("07D1");
					/*
					 * Set the LPAR slot definition state
					 */
					result = null;
					// Sends the partition ID in hexadecimal together with "b". A null reply is
					// reported with the same 07D1 code as the refused states.
					result = HscProviderUtils.doCSPCommand("SET_LPAR_SLOT_DEFINITION_STATE",
										new String[] {Integer.toHexString(partitionID), 
											"b"}, LCESocket);
					if(result == null) {
						throw new HSCCIMException("07D1");
					}

			        // Every IBMHSC_ActivatedLparProfile whose Element partition has this Name is
			        // deleted, not just the first. Each association's Element is read to reach the
			        // partition path, and that partition's Name is compared with partitionName.
			        refs = 
						CimomWrapper.enumInstances(m_CIMOMHandle, new CIMObjectPath("IBMHSC_ActivatedLparProfile", "root/ibmhscV1_0"),
								false, new CIMClass("IBMHSC_ActivatedLparProfile"));
					for (Enumeration E = refs.elements(); E.hasMoreElements();){
						ar = (CIMObjectPath) E.nextElement();
						as = (CIMObjectPath) m_CIMOMHandle.getProperty(ar, "Element").getValue();
						if (partitionName.equals((String) m_CIMOMHandle.getProperty(as, "Name").getValue())){
							if (GlobalConfig.debugLevel(ProfileProviderDebug)> 0){
								System.out.println("\ndeleteInstance - Deleting IBMHSC_ActivatedLparProfile "+ar);
							}
							CimomWrapper.deleteInstance(m_CIMOMHandle, ar);
						}
					}
		        }
		        
            }
            
			// Delete IBMHSC_InSysProfile references for given IBMHSC_LparProfile
			refs = 
				CimomWrapper.referenceNames(m_CIMOMHandle, new CIMObjectPath("IBMHSC_InSysProfile", "root/ibmhscV1_0"), 
							cop, null);
			// The InSysProfile references are deleted only after the refusal checks above have
			// passed, from the repository only: removeLPARProfile below drops the profile from
			// every system profile in NVRAM.
			for (Enumeration E = refs.elements(); E.hasMoreElements();){
				as = (CIMObjectPath) E.nextElement();
				if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
					System.out.println("\ndeleteInstance - Deleting IBMHSC_InSysProfile "+as);
				}
				CimomWrapper.deleteInstance(m_CIMOMHandle, as);
			}
            /*
             * Remove profile from NVRAM
             */
			cecNVRAM.removeLPARProfile(settingID, LCESocket);
            // The delete notification is sent only after removeLPARProfile returns, and its
            // failure is only logged. The fourth argument is "2" here, against "1" for create.
            try {
            	HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_DELETE", 
                new String[]{"0",
                HscProviderUtils.getHscID(), "4", 
                "2", Integer.toHexString(partitionID), settingID}, LCESocket);
          	} catch (Throwable t) {
          		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
          	}
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\ndeleteInstance - Removed profile from NVRAM");
			}
		} catch (Throwable t) {
			// Log exception
    		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
            // The exceptions thrown above, 07D1, 07D2, 07D3, 05DD and 01F5, reach the caller
            // wrapped in this new HSCCIMException.
            throw new HSCCIMException(t);
		} finally {
			try {
				// Unlock CSP
				if (locked)
					HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",
						new String[] {"2", HscProviderUtils.getHscID()}, LCESocket);
				if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
					System.out.println("\ndeleteInstance - Unlocked CSP");
				}
				Trace.trace("appphscF", "Unlocked CSP");
			} catch (Throwable t) {
				// Log exception
        		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
				// Unlike createInstance, there is no created flag here. A failed unlock always
				// raises 01F6, even after NVRAM removal succeeded. In that case the repository
				// deletions after this block are skipped.
				throw new HSCCIMException("01F6");
			} finally {
				// Release LCE socket
				try {
					// The socket is released whenever it was obtained, regardless of the lock or
					// unlock outcome.
					if (LCESocket != null) {
						LCESocket.releaseLock();
					}
					if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
						System.out.println("\ndeleteInstance - Released LCESocket");
					}
					Trace.trace("appphscF", "Released LCESocket");
				} catch (Throwable t) {
					// Log exception
	        		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
				}
			}
		}
		
		// Delete the first partition profile association.  There should only be one.
		refs = 
			CimomWrapper.referenceNames(m_CIMOMHandle, new CIMObjectPath("IBMHSC_PartitionProfile", "root/ibmhscV1_0"), 
						cop, null);
		// Only the first returned reference is deleted. If there is none, nextElement throws
		// NoSuchElementException, after the NVRAM removal has already happened.
		ar = (CIMObjectPath) refs.elements().nextElement();
		// The association is removed before the IBMHSC_LparProfile instance it references, which
		// is deleted last.
		CimomWrapper.deleteInstance(m_CIMOMHandle, ar);
        
        // Update IBMHSC_LparProfile
		CimomWrapper.deleteInstance(m_CIMOMHandle, cop);
		Trace.trace("appphscT", "<- deleteInstance");
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
        }
    }
    /**
     * Implements setInstance
     */
    public void setInstance(CIMObjectPath cop, CIMInstance ci)
            throws CIMException {
    	// Holds the stored repository instance. All identity values are read from it, while only
    	// the new property values are read from ci.
    	CIMInstance ret=null;
    	String cecName = null;
    	String partitionName= null;
    	NVRAM cecNVRAM = null;
		HscProviderSocket LCESocket = null;
    	String newUserDefinedName = null;
    	String userDefinedName = null;
    	String partitionCreationClassName = null;
    	String settingID = null;
    	short partitionID = 0;
    	Vector V = null;
    	Vector W = null;
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
	        System.out.println("LPARProfile InstanceProvider - setInstance");
        }
		Trace.trace("appphscT", "-> setInstance");
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\nsetInstance - CIMObjectPath = "+ cop);
		}
		Trace.trace("appphscF", "CIMObjectPath = " + cop);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\nsetInstance - CIMInstance = "+ ci);
		}
		Trace.trace("appphscF", "CIMInstance = " + ci);
		// PartitionName, SettingID and the old UserDefinedName all come from this stored copy. The
		// NVRAM lookup and rename below therefore use the existing values, whatever ci contains.
		ret = CimomWrapper.getInstance(m_CIMOMHandle, cop, new CIMClass("IBMHSC_LparProfile"), false);
		
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\nsetInstance - m_ci = "+ ret);
		}
        // Get partition name
		partitionName = (String) ret.getProperty("PartitionName").
				getValue().getValue();
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\nsetInstance - PartitionName = "+partitionName);
		}
		Trace.trace("appphscD", "PartitionName = "+partitionName);
		// Get the CEC name from the partition name
		cecName = partitionName.substring(partitionName.indexOf('*')+1);
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\nsetInstance - CECName = "+cecName);
		}
		Trace.trace("appphscD", "CECName = "+cecName);
        settingID = (String) ret.getProperty("SettingID").
				getValue().getValue();
        // Partition ID is first 3 characters of partition name
		partitionID = Short.parseShort(partitionName.substring(0,3));
		if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
			System.out.println("\nsetInstance - partitionID = "+partitionID);
		}
		Trace.trace("appphscD", "partitionID = "+partitionID);
		// Get user defined name from profile
		userDefinedName = (String) ret.getProperty("UserDefinedName").
				getValue().getValue();
        /*
         * Check that there is a partition ID
         */
        if (partitionID == 0)
            throw new HSCCIMException("07D7");
        /*
         * Check that the Setting ID, partition name and partition creation class name not been modified
         */
        partitionCreationClassName = (String)ret.getProperty("PartitionCreationClassName").
									getValue().getValue();
		// ci must repeat the stored PartitionName, SettingID and PartitionCreationClassName.
		// Otherwise the call stops with CIM_ERR_INVALID_PARAMETER before any socket is opened.
		// Only the non-key properties can change through this method.
		if (!(partitionName.equals((String) ci.getProperty("PartitionName").
				getValue().getValue()) && settingID.equals((String) ci.getProperty("SettingID").
						getValue().getValue()) && partitionCreationClassName.equals((String) 
								ci.getProperty("PartitionCreationClassName").getValue().getValue())))
			throw new HSCCIMException("CIM_ERR_INVALID_PARAMETER");
        /*
         * Change values for profile in NVRAM
         */
		boolean locked = false;
		// Any failure here, including 07D3 and 01F5, is logged and rethrown wrapped, as in the
		// other write methods.
		try {
			// Obtain socket to LCE
			LCESocket = ProviderLceCommunication.obtainSocket(cecName);
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\nsetInstance - LCESocket = "+LCESocket);
			}
			Trace.trace("appphscF", "Obtained LCESocket");
			// Lock the CSP
			if (HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",
					new String[] {"1", HscProviderUtils.getHscID()}, LCESocket) == null)
				throw new HSCCIMException("01F5");
			locked = true;
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\nsetInstance - CSP locked");
			}
			Trace.trace("appphscF", "Locked CSP");
	        // Get the NVRAM for the CEC
			cecNVRAM = (NVRAM) NVRAM.NVRAM_TABLE.get(cecName);
			// Check that profile exists
			W = cecNVRAM.getLPARProfile(settingID, LCESocket);
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\nsetInstance - ret = "+W);
			}
			Trace.trace("appphscD", "ret = " + W);
			// The profile must already exist in NVRAM. A null result stops the update with 07D3
			// before anything is saved.
			if (W == null)
				throw new HSCCIMException("07D3");
			// Create vector of required properties of CIM instance and its values
            V = new Vector();
            // The vector is filled from ci in the same slot order as in createInstance. setSize is
            // again needed before setElementAt can be used.
            V.setSize(11);
            V.setElementAt(ci.getProperty("SettingID"), 0);
            V.setElementAt(ci.getProperty("UserDefinedName"), 1);
            V.setElementAt(ci.getProperty("BootMode"), 2);
            V.setElementAt(ci.getProperty("ServiceAuthority"), 3);
            V.setElementAt(ci.getProperty("DesiredCPUCount"), 4);
            V.setElementAt(ci.getProperty("MinimumCPUCount"), 5);
            V.setElementAt(ci.getProperty("DesiredMemoryMB"), 6);
            V.setElementAt(ci.getProperty("MinimumMemoryMB"), 7);
            V.setElementAt(ci.getProperty("IODrawer"), 8);
            V.setElementAt(ci.getProperty("IOSlots"), 9);
            V.setElementAt(ci.getProperty("IORequirement"), 10);
			newUserDefinedName = (String) ci.getProperty("UserDefinedName").
					getValue().getValue();
			Trace.trace("appphscD", "NewUserDefinedName = "+newUserDefinedName);
            // The stored name and settingID are passed in both branches. The last name argument is
            // null when UserDefinedName is unchanged, and the new name otherwise.
            if (userDefinedName.equals(newUserDefinedName))
                cecNVRAM.saveLPARProfile(userDefinedName, settingID, V, null, LCESocket);
            else
                cecNVRAM.saveLPARProfile(userDefinedName, settingID, V, newUserDefinedName, LCESocket);
  			// Send notification event                       
            try {
            	// The modify notification carries "4" as its fourth argument. As in the other
            	// methods, its failure is only logged.
            	HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_LPAR_PROFILE_MODIFY", 
                new String[]{"0",
                HscProviderUtils.getHscID(), "4", 
                "4", Integer.toHexString(partitionID), settingID}, LCESocket);
          	} catch (Throwable t) {
          		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
          	}
			if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
				System.out.println("\nsetInstance - Saved profile to NVRAM");
			}
        } catch (Throwable t) {
			// Log exception
    		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
            throw new HSCCIMException(t);
		} finally {
			try {
				// Unlock CSP
				if (locked)
					HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",
						new String[] {"2", HscProviderUtils.getHscID()}, LCESocket);
				if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
					System.out.println("\nsetInstance - Unlocked CSP");
				}
				Trace.trace("appphscF", "Unlocked CSP");
			} catch (Throwable t) {
				// Log exception
        		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
				// A failed unlock always raises 01F6 here, even though NVRAM has already been
				// saved. The repository setInstance after this block is then skipped.
				throw new HSCCIMException("01F6");
			} finally {
				// Release LCE socket
				try {
					if (LCESocket != null) {
						LCESocket.releaseLock();
					}
					if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
						System.out.println("\nsetInstance - Released LCESocket");
					}
					Trace.trace("appphscF", "Released LCESocket");
				} catch (Throwable t) {
					// Log exception
	        		HSCLogUtils.serverLog(t, HSCLogUtils._ProfileClassLogInfo);
				}
			}
		}
        // Update IBMHSC_LparProfile
		CimomWrapper.setInstance(m_CIMOMHandle, cop, ci);
		Trace.trace("appphscT", "<- setInstance");
        if (GlobalConfig.debugLevel(ProfileProviderDebug)>0){
	        System.out.print("********************************");
	        System.out.println("********************************");
        }
    }

   /**
    * Passes the query straight to the repository. Unlike the other methods, its console output is
    * printed without checking the debug level.
    */
   public Vector execQuery(CIMObjectPath cop, String query, int ql, CIMClass cc) throws CIMException{
   	System.out.print("********************************");
    System.out.println("********************************");
   	System.out.println("LPARProfile InternalProvider - execQuery");
	System.out.println("execQuery - CIMObjectPath = "+cop);
	System.out.println("execQuery - String = "+query);
	System.out.println("execQuery - int = "+ql);
	Vector v = CimomWrapper.execQuery(m_CIMOMHandle, cop, query, ql, cc);
	System.out.println("execQuery - Return Vector = "+v);
    System.out.print("********************************");
    System.out.println("********************************");
	return v;
   }

}

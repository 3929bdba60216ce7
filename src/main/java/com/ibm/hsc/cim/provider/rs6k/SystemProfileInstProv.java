/*
 * Keeps system profiles held in a managed system's NVRAM in step with matching instances in the
 * CIMOM repository. Create, set and delete read the target system from the instance's
 * ComputerSystemName and obtain a socket for it. They lock the CSP with SET_LOCK_VALUE "1", change
 * the profile through the NVRAM object found in NVRAM.NVRAM_TABLE and send a notification event.
 * Then they unlock with "2" and release the socket in nested finally blocks. Only after that do
 * they write the repository through CimomWrapper, which includes the IBMHSC_CompSysProfile
 * association on create and the association cleanup on delete. Enumerate, get and query pass
 * straight to CimomWrapper, and initialize must run before any other method because each one uses
 * the handles it stores.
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
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbemcfg.GlobalConfig;

//  Instance provider for the IBMHSC_SystemProfile class
public class SystemProfileInstProv implements InstanceProvider{
	
	/**
	 * Handle given to initialize; every CimomWrapper call in this class receives it, and
	 * createInstance also uses it to fetch the association class.
	 */
	CIMOMHandle         m_CIMOMHandle 	   = null;	
	/**
	 * Same object as m_CIMOMHandle, cast to ProviderCIMOMHandle; it is used only inside initialize
	 * to reach the internal provider.
	 */
	private ProviderCIMOMHandle pch = null;
    /**
     * Obtained in initialize and used only by cleanup, which casts it to CIMProvider.
     */
    InstanceProvider    internalProvider   = null;

    /**
     * Debug category passed to GlobalConfig.debugLevel; console output in this class is printed
     * only when that level is above zero, except in execQuery, which always prints.
     */
    private static final int SysProfileProviderDebug = 4;    
    
	/**
	 * Stores the handle and derives the internal provider from it; nothing here contacts NVRAM or
	 * the CSP.
	 */
	public void initialize(CIMOMHandle m_CIMOMHandle) throws CIMException {
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("SystemProfile InstanceProvider - initialize");
		}
	    Trace.trace("apsphscT","-> initialize");
		
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("initialize - CIMOMHandle = " + m_CIMOMHandle);
		}
	    Trace.trace("apsphscF","CIMOMHandle = " + m_CIMOMHandle);
        this.m_CIMOMHandle = m_CIMOMHandle;
        // The cast throws ClassCastException if the CIMOM hands over a handle that is not a
        // ProviderCIMOMHandle, so initialize then fails before internalProvider is set.
        pch = (ProviderCIMOMHandle) m_CIMOMHandle;
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("initialize - ProviderCIMOMHandle = " + pch);
		}
		Trace.trace("apsphscD","ProviderCIMOMHandle = " + pch);
        // Kept so that cleanup can delegate to the same provider instance.
        internalProvider = pch.getInternalProvider();
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("initalize - InternalProvider = " + internalProvider);
		}
		Trace.trace("apsphscF","InternalProvider = " + internalProvider);
		Trace.trace("apsphscT","<- initialize");
		
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}
	}

	//	Cleans up the provider by cleaning up the internal provider.
	//	Throws:
	//	org.snia.wbem.cim.CIMException if a provider error occurs.
	public void cleanup() throws CIMException {
		
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("SystemProfile InstanceProvider - cleanup");
		}
	    // internalProvider stays null until initialize has run, so calling cleanup first fails
	    // with a NullPointerException at the delegating call below.
	    Trace.trace("apsphscT","-> cleanup");
	    
		((CIMProvider)internalProvider).cleanup();
		
		Trace.trace("apsphscT","<- cleanup");
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}
	}

	//	Description:
	//	Creates a system profile in NVRAM, named by the CEC time of day, then
	//	creates the instance and its IBMHSC_CompSysProfile association.
	//	Parms:
	//	name - A CIMObjectPath representing the object path for the object to be 
	//	manipulated.
	//	newInstance - A CIMInstance representing the object to be created.
	//	Returns: The CIMObjectPath representing the newly created instance.
	public CIMObjectPath createInstance(CIMObjectPath name, CIMInstance newInstance) throws CIMException {
		// Locals start as null so the finally blocks can test LCESocket even when obtainSocket
		// itself fails.
		HscProviderSocket LCESocket = null;
		Hashtable ret = null;
		String CECName = null;
		String userDefinedName = null;
		String Name = null;
		CIMObjectPath cop = null;
		CIMObjectPath keys = null;
		CIMObjectPath pp = null;
		CIMInstance ins = null;
	    Vector properties = null;

		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("SystemProfile InstanceProvider - createInstance");
		}
	    Trace.trace("apsphscT","-> createInstance");
	    
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("createInstance - CIMObjectPath = " + name);
		}
	    Trace.trace("apsphscF","CIMObjectPath = " + name);
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("createInstance - CIMInstance  = " + newInstance);
		}
	    Trace.trace("apsphscT","CIMInstance = " + newInstance);
		// Read before the try, so a missing ComputerSystemName property surfaces as a raw
		// NullPointerException with no socket taken and no lock set. The value picks both the
		// socket and the NVRAM_TABLE entry.
		CECName = (String) newInstance.getProperty("ComputerSystemName").getValue().getValue();
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("\ncreateInstance - CECName = " + CECName);
		}
	    Trace.trace("apsphscD","CECName = " + CECName);

		// Used for the duplicate check and passed to createSysProfile; it is not a key, because
		// the key Name is generated below.
		userDefinedName = (String) newInstance.getProperty("UserDefinedName").getValue().getValue();
		// Set to true only after the lock request returns a result, so the finally block sends the
		// unlock only for a lock that was granted.
		boolean locked = false;
		try {
			// The socket's own lock is released in the innermost finally, whichever earlier step
			// failed.
			LCESocket = ProviderLceCommunication.obtainSocket(CECName);
            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
                System.out.println("\ncreateInstance - LCESocket = " + LCESocket);
            }
		    Trace.trace("apsphscF","Obtained LCESocket");
			// Argument "1" requests the CSP lock under the ID from getHscID; a null reply means no
			// lock, reported as 01F5 and then wrapped by the catch below.
			ret = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",new String[]{"1", HscProviderUtils.getHscID()}, LCESocket);
			
			if (ret == null) {
				// Error locking the CSP
				throw new HSCCIMException("01F5");
			}
			locked = true;
            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
                System.out.println("\ncreateInstance - Locked CSP");
            }
		    Trace.trace("apsphscF","Locked CSP");

			// Checks partition 0 of this system's NVRAM for a profile with the same user-defined
			// name and rejects it with 09C7, passing the name as the message argument. If
			// NVRAM_TABLE has no entry for CECName, the get returns null and the call fails with a
			// NullPointerException, which the catch wraps.
			if (((NVRAM) NVRAM.NVRAM_TABLE.get(CECName)).isDuplicatedAtPartition(0, userDefinedName, LCESocket)) {
				throw new HSCCIMException("09C7", new String[]{userDefinedName});
			}
			ret = null;
			// The CEC's time of day supplies the new profile's Name, so no caller-supplied key is
			// used; a null reply becomes 01F7.
			ret = HscProviderUtils.doCSPCommand("GET_CEC_TIME_OF_DAY",null, LCESocket);
	        if (ret == null) {
	            //Failure communicating with the CSP
	            throw new HSCCIMException("01F7");
	        }
	        //Set Name from the CEC time of day
	        Name = new String(NVRAM.printableTimestamp(new String(((NVRAM) NVRAM.NVRAM_TABLE.get(CECName)).getTime(ret))));
			// The generated Name is the key for the repository instance, the NVRAM profile and the
			// notification argument.
			Trace.trace("apsphscD","Name = " + Name);
			// Overwrites any Name the caller put in newInstance, so the repository instance
			// created later carries the same key as the NVRAM profile.
			newInstance.setProperty("Name", new CIMValue(Name));
			
		    // Pauses one second while the CSP lock is still held; an InterruptedException here is
		    // caught below and rethrown as HSCCIMException.
		    Thread.sleep(1000);
		    
	        // setSize(2) is needed before setElementAt, which throws
	        // ArrayIndexOutOfBoundsException for indexes beyond the current size; slot 0 holds
	        // Name and slot 1 holds UserDefinedName.
	        properties = new Vector();
	        properties.setSize(2);
	        properties.setElementAt(newInstance.getProperty("Name"),0);
	        properties.setElementAt(newInstance.getProperty("UserDefinedName"),1);

			((NVRAM) NVRAM.NVRAM_TABLE.get(CECName)).createSysProfile(userDefinedName, Name, properties, LCESocket);
			
	        //Notify that the system profile has been created
	        try {
	            // Arguments are "0", the ID, "8", "1" and the new Name; deleteInstance sends "2"
	            // and setInstance "16" in the fourth slot. Failures are only logged, so the
	            // profile already written to NVRAM stays.
	            HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_CREATE",
	                    new String[] {"0", HscProviderUtils.getHscID(),"8","1",Name}, LCESocket);
	        } catch (Throwable e) {
	            HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
	        }
		} catch (Throwable e) {
			// Every failure in the try, including the HSCCIMException codes thrown above, is
			// logged and rewrapped as a new HSCCIMException.
			HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
			throw new HSCCIMException(e);
		} finally {
		    try {
		        // An exception thrown from this finally block replaces any exception from the try
		        // block, so a failed unlock surfaces as 01F6 and the original error only reaches
		        // the server log. The unlock ("2") is sent only once the lock ("1") was granted.
		        if (locked)
		            HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",new String[]{"2", HscProviderUtils.getHscID()}, LCESocket);
	            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
	                System.out.println("\ncreateInstance - Unlocked CSP");
	            }
	            Trace.trace("apsphscF","Unlocked CSP");
		    } catch (Throwable e) {
		        HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
                throw new HSCCIMException("01F6");
		    } finally {
    			try {
			       if (LCESocket != null) {
			           // Failures releasing the socket are only logged, so they never replace an
			           // exception already propagating from the outer blocks.
			           LCESocket.releaseLock();
			        }
		            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
		                System.out.println("\ncreateInstance - Released LCESocket");
		            }
		            Trace.trace("apsphscF","Released LCESocket");
			    } catch (Throwable e) {
	                HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
			    }
		    }
		}
		// Reached only when the NVRAM write succeeded and the CSP was unlocked; repository changes
		// below happen without the CSP lock.
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
		    System.out.println("\ncreateInstance - Wrote system profile to NVRAM");
		}

		// The returned path is what createInstance hands back to the caller.
		cop = CimomWrapper.createInstance(m_CIMOMHandle,name, newInstance);
		//------------------------------------------------
		//  Add the reference
		//------------------------------------------------
		//Add an instance to the CompSysProfile.
		pp = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
		// Name and CreationClassName identify the managed system, which becomes the Element end of
		// the association.
		pp.addKey("Name", new CIMValue(CECName));
		pp.addKey("CreationClassName", new CIMValue ("IBMHSC_ComputerSystem"));  
		
		// Only Name is set as the key here, matching the key written into newInstance above.
		keys = new CIMObjectPath("IBMHSC_SystemProfile", "root/ibmhscV1_0");
        keys.addKey("Name", new CIMValue(Name));
        
		name = new CIMObjectPath("IBMHSC_CompSysProfile", "root/ibmhscV1_0");

		// The name parameter was reassigned to the association class path; getClass with false and
		// newInstance give a blank IBMHSC_CompSysProfile instance to fill.
		ins = m_CIMOMHandle.getClass(name,false).newInstance();
		ins.setProperty("Element", new CIMValue(pp));
		ins.setProperty("Configuration", new CIMValue(keys));	
		// The path's keys are taken from the filled instance, so they carry the Element and
		// Configuration references set just above.
		name.setKeys(ins.getKeyValuePairs());
		
		// The returned path is discarded. An exception here propagates after the profile already
		// exists in NVRAM and in the repository.
		CimomWrapper.createInstance(m_CIMOMHandle, name, ins);

		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("\ncreateInstance -  return CIMObjectPath = " + cop);
		}
	    Trace.trace("apsphscT","returned CIMObjectPath = " + cop);
	    Trace.trace("apsphscT","<- createInstance");
        
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}
		
		return cop;
	}

	//	Description:
	//	Returns the set of instances of the desired object.
	//	Parms:
	//	className - A CIMObjectPath representing the set of objects from 
	//	which instances are retrieved.
	//	deep - Flag passed on to the CIMOM.
	//	Returns: A Vector of CIMInstance representing each object of the desired object.
	public Vector enumInstances(CIMObjectPath className, boolean deep, CIMClass lc) throws CIMException {
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("SystemProfile InstanceProvider - enumInstances");
		}
	    Trace.trace("apsphscT","-> enumInstances");
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("enumInstances - CIMObjectPath = " + className);
		}
	    Trace.trace("apsphscF","CIMObjectPath = " + className);
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("enumInstances - boolean = " + deep);
		}
	    Trace.trace("apsphscF","boolean = " + deep);
		
		// Pure pass-through: no NVRAM access, so the result lists only what the repository holds.
		Vector ret = CimomWrapper.enumInstances(m_CIMOMHandle, className, deep, lc);
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("enumInstances - Return Vector = " + ret);
		}
	    Trace.trace("apsphscF","return Vector = " + ret);
		Trace.trace("apsphscT","<- enumInstances");
        
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}
		return ret;
	}

	/**
	 * Same as the three-argument form, but enDeep is also forwarded to CimomWrapper.
	 */
	public Vector enumInstances(CIMObjectPath className, boolean deep, 
								 CIMClass lc, boolean enDeep)  throws CIMException {
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("SystemProfile InstanceProvider - enumInstances");
		}
	    Trace.trace("apsphscT","-> enumInstances");
	    
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("enumInstances - CIMObjectPath = " + className);
		}
	    Trace.trace("apsphscF","CIMObjectPath = " + className);
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("enumInstances - boolean = " + deep);
		}
	    Trace.trace("apsphscF","boolean = " + deep);
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("enumInstances - boolean = " + enDeep);
		}
	    Trace.trace("apsphscF","boolean = " + enDeep);
	    Vector ret = CimomWrapper.enumInstances(m_CIMOMHandle, className, deep, lc, enDeep);
		
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("enumInstances - Return Vector = " + ret);
		}
	    Trace.trace("apsphscF","return Vector = " + ret);
	    
		Trace.trace("apsphscT","<- enumInstances");
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}
		return ret;
	}

    //Description:
    //Returns a SystemProfile instance
    //Parms:
    //name - A CIMObjectPath representing the object path for the object to be 
    //manipulated.
    //lc - The CIMClass of the instance.
	public CIMInstance getInstance(CIMObjectPath name, CIMClass lc, boolean retvalue) throws CIMException {
		
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("SystemProfile InstanceProvider - getInstance");
		}
	    Trace.trace("apsphscT","-> getInstance");
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("getInstance - CIMObjectPath = " + name);
		}
	    Trace.trace("apsphscF","CIMObjectPath = " + name);
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("getInstance - boolean = " + retvalue);
		}
	    Trace.trace("apsphscF","boolean = " + retvalue);
	    
		// Answers from the repository only; NVRAM is not read, so the values are those stored by
		// the last create or set.
		CIMInstance ret = CimomWrapper.getInstance(m_CIMOMHandle, name, lc, retvalue);
		
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("getInstance - Return CIMInstance = " + ret);
		}
	    Trace.trace("apsphscF","return CIMInstance = " + ret);
		Trace.trace("apsphscT","<- getInstance");
        
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}
	    return ret;
	}

	/**
	 * This function is use to deleted one of the system's profiles from the NVRAM
	 * and from the IBMHSC_SystemProfile 
	 * 
	 * @param cop is the CIMOBjectPath the instance to delete.
	 * @throws CIMException
	 *             
	 */
	public void deleteInstance(CIMObjectPath cop) throws CIMException {
	        
		CIMInstance ci = null;
		String cn = null;
		String profName = null;
		HscProviderSocket LCESocket = null;
		Hashtable ret = null;
		Vector profile = null;
		Enumeration enm; 
		CIMObjectPath tmp = null;

		CIMObjectPath pp = null;

		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("SystemProfile InstanceProvider - deleteInstance");
		}
		Trace.trace("apsphscT", "-> deleteInstance");
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("deleteInstance - CIMObjectPath = " + cop);
		}
		Trace.trace("apsphscF",
				"CIMObjectPath = " + cop);
		// Reads the stored instance before any lock, to learn the system name and the NVRAM
		// profile name; a failure here propagates unwrapped and nothing is removed.
		ci = CimomWrapper.getInstance(m_CIMOMHandle,cop,new CIMClass("IBMHSC_SystemProfile"), false);
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("\ndeleteInstance - ci = " + ci);
		}
		cn = null;
		cn = (String) ci.getProperty("ComputerSystemName").getValue()
				.getValue();
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.println("\ndeleteInstance - CECName = " + cn);
		}
		Trace.trace("apsphscD",
				"CECName = " + cn);
		profName =  null;
		// This Name is the key of the profile in NVRAM, the time-of-day value generated by
		// createInstance.
		profName = (String)ci.getProperty("Name").getValue().getValue();
		Trace.trace("apsphscD",
		"Name = " + profName);
		// As in createInstance, this makes the finally block unlock only after a granted lock.
		boolean locked = false;
		try {
			LCESocket = ProviderLceCommunication.obtainSocket(cn);
            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
                System.out.println("\ndeleteInstance - LCESocket = " + LCESocket);
            }
            Trace.trace("apsphscF","Obtained LCESocket");
			
			ret = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",new String[] {"1", HscProviderUtils.getHscID()}, LCESocket);
			
			if (ret == null) {
				// Error locking the CSP
				throw new HSCCIMException("01F5");
			}
			locked = true;
            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
                System.out.println("\ndeleteInstance - Locked CSP");
            }
            Trace.trace("apsphscF","Locked CSP");

		    // If NVRAM has no profile with this name, 09C6 is thrown. The catch wraps it and the
		    // repository cleanup after the finally is skipped, so the repository instance remains.
		    profile = ((NVRAM) NVRAM.NVRAM_TABLE.get(cn)).getSysProfile(profName, LCESocket);
	        if (profile == null) {
				throw new HSCCIMException("09C6");
			}
			if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			    System.out.println("\ndeleteInstance - ret = " + profile);
			}
	        Trace.trace("apsphscD","ret = " + profile);
			
		    ((NVRAM) NVRAM.NVRAM_TABLE.get(cn)).removeSysProfile(profName, LCESocket);
			//Remove all the IBMHSC_InSysProfile references from the repository; removeSysProfile
			//above has already dropped them from NVRAM
	        enm = CimomWrapper.referenceNames(m_CIMOMHandle,new CIMObjectPath("IBMHSC_InSysProfile", "root/ibmhscV1_0"), cop, null).elements();
		    // Deletes each IBMHSC_InSysProfile reference path that referenceNames returns for this
		    // profile; an empty result simply skips the loop.
		    while(enm.hasMoreElements()){
		        tmp = (CIMObjectPath) enm.nextElement();
		        if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
		            System.out.println("\ndeleteInstance - Deleting IBMHSC_InSysProfile " + tmp);
		        }
		        CimomWrapper.deleteInstance(m_CIMOMHandle, tmp);
		    }
		    //Notify that the system profile has been deleted
		    try {
    	          // A failed delete notification is only logged, so it cannot undo or block the
    	          // NVRAM removal already done.
    	          HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_DELETE",
    	            new String[] {"0", HscProviderUtils.getHscID(),"8","2",profName}, LCESocket);
		    } catch (Throwable e) {
		        HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
		    }

		    if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
		        System.out.println("\ndeleteInstance - Removed profile from NVRAM");
		    }
		} catch (Throwable e) {
			// Wraps every failure in the try, including 09C6, in a new HSCCIMException.
			HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
			throw new HSCCIMException(e);
		} finally {
		    try {
		        if (locked)
		            HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",new String[]{"2", HscProviderUtils.getHscID()}, LCESocket);
	            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
	                System.out.println("\ndeleteInstance - Unlocked CSP");
	            }
	            Trace.trace("apsphscF","Unlocked CSP");
		    } catch (Throwable e) {
		        HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
		        throw new HSCCIMException("01F6");
		    } finally {
    			try {
			       if (LCESocket != null) {
			           // Releases the socket lock taken by obtainSocket; failures are only logged
			           // so they do not hide an earlier exception.
			           LCESocket.releaseLock();
			        }
		            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
		                System.out.println("\ndeleteInstance - Released LCESocket");
		            }
	                Trace.trace("apsphscF","Released LCESocket");
			    } catch (Throwable e) {
			        HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
			    }
		    }
		}
		

		// Runs only after the NVRAM removal succeeded and the CSP was unlocked. A CIMException
		// from these repository calls propagates unwrapped, with the profile already gone from
		// NVRAM.
		pp = new CIMObjectPath("IBMHSC_CompSysProfile", "root/ibmhscV1_0");
		enm = CimomWrapper.referenceNames(m_CIMOMHandle, pp, cop, null).elements();
		// Only the first IBMHSC_CompSysProfile reference is deleted. With none, the profile
		// instance below is still deleted. This runs outside the try.
		if (enm.hasMoreElements()) {
			CimomWrapper.deleteInstance(m_CIMOMHandle, (CIMObjectPath) enm.nextElement());
		}
		// The profile instance is deleted last, after its association references.
		CimomWrapper.deleteInstance(m_CIMOMHandle, cop);

		Trace.trace("apsphscT", "<- deleteInstance");
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}                                                                   
	}    

/**
 * This function is use to rename the UserDefinedName of one of the system's profiles from the NVRAM
 * 
 * @param cop is the CIMOBjectPath the instance to update.
 * @param lc is the CIMInstance with the instance settings to update.
 * @throws CIMException             
*/
	public void setInstance(CIMObjectPath cop, CIMInstance lc) throws CIMException {
        CIMInstance oldinstance = null;
        HscProviderSocket LCESocket = null;
		Hashtable ret = null;
		String Tid = null;
		String newUserDefinedName = null;
		Vector profile = null;
		String CECName = null;
	    String userDefinedName = null;
	    
		if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
            System.out.print("********************************");
            System.out.println("********************************");
			System.out.println("SystemProfile InstanceProvider - setInstance");
		}
    	Trace.trace("apsphscT","-> setInstance");

    	if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
        	System.out.println("setInstance - CIMObjectPath = " + cop);
    	}
    	Trace.trace("apsphscF","CIMObjectPath = " + cop);
	    
	    if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
        	System.out.println("setInstance - CIMInstance = " + lc);
	    }
	    Trace.trace("apsphscF","CIMInstance = " + lc);

	    // The stored instance supplies the system name, the key and the current user-defined name;
	    // the incoming lc is compared against it.
	    oldinstance = CimomWrapper.getInstance(m_CIMOMHandle,cop, new CIMClass("IBMHSC_SystemProfile"), false);
        
	    CECName = (String) oldinstance.getProperty("ComputerSystemName").getValue().getValue();
	    if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
	        System.out.println("\nsetInstance - CECName = " + CECName);
	    }
	    Trace.trace("apsphscD","CECName = " + CECName);
	    
	    Tid = (String)oldinstance.getProperty("Name").getValue().getValue();
	    // The old user-defined name decides below whether NVRAM needs a write at all.
	    userDefinedName = (String)oldinstance.getProperty("UserDefinedName").getValue().getValue();
        
        // checks that the key properties are not changed by the set method
        if (!Tid.equals((String)lc.getProperty("Name").getValue().getValue())) {
            // Update of key properties not allowed
            throw new HSCCIMException("CIM_ERR_INVALID_PARAMETER");
        }
        // Reached only when lc's Name equals the stored Name, for example stored "X" and lc "X". A
        // different Name throws before any socket or lock is taken.
        Trace.trace("apsphscD","Key properties unchanged");
             
    	boolean locked = false;
    	try {
            // Socket, lock and release follow the same pattern and codes (01F5, 01F6) as
            // createInstance and deleteInstance.
            LCESocket = ProviderLceCommunication.obtainSocket(CECName);
            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
                System.out.println("\nsetInstance - LCESocket = " + LCESocket);
            }
            Trace.trace("apsphscF","Obtained LCESocket");
            ret = HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",new String[]{"1", HscProviderUtils.getHscID()}, LCESocket);
			
	    	if (ret == null) {
	    		throw new HSCCIMException("01F5");
	    	}
            locked = true;
	        if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
	            System.out.println("\nsetInstance - CSP locked");
	        }
	        Trace.trace("apsphscF","Locked CSP");

	        // Confirms that the profile exists in NVRAM under the unchanged key; when it is
	        // absent, 09C6 is thrown and the repository is not updated.
	        profile = ((NVRAM) NVRAM.NVRAM_TABLE.get(CECName)).getSysProfile(Tid, LCESocket);
	          
	        if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
	            System.out.println("\nsetInstance - ret = " + profile);
	        }
	        Trace.trace("apsphscD","ret = " + profile);
	    
	    	if (profile == null) {
	    	    throw new HSCCIMException("09C6");
	        }
	        
	        profile = new Vector();
	        profile.setSize(2);
	        profile.setElementAt(lc.getProperty("Name"),0);
	        profile.setElementAt(lc.getProperty("UserDefinedName"),1);
	        
	        newUserDefinedName = (String) lc.getProperty("UserDefinedName").getValue().getValue();
	        Trace.trace("apsphscD","NewUserDefinedName = " + newUserDefinedName);
	        // NVRAM is written only when the name really changes. For example, stored "A" with new
	        // "A" skips the write, but the notification and the repository update below still
	        // happen.
	        if (!userDefinedName.equals(newUserDefinedName)) {
	            ((NVRAM) NVRAM.NVRAM_TABLE.get(CECName)).setSysProfileUserDefName(Tid, newUserDefinedName, LCESocket);
	        }
   	        //Notify that the system profile was modified
   	        try {
   	            // Sent with "16" and the unchanged key whether or not NVRAM was written; failures
   	            // are only logged.
   	            HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_MODIFY_LPAR_PROFILE",
   	                new String[] {"0", HscProviderUtils.getHscID(),"8","16",Tid}, LCESocket);
   	        } catch (Throwable e) {
   	            HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
   	        }
		    if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
		        System.out.println("\nsetInstance - Saved profile to NVRAM");
		    }
		} catch (Throwable e) {
			HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
			throw new HSCCIMException(e);
		} finally {
		    try {
		        if (locked)
		            HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",new String[]{"2", HscProviderUtils.getHscID()}, LCESocket);
	            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
	                System.out.println("\nsetInstance - Unlocked CSP");
	            }
	            Trace.trace("apsphscF","Unlocked CSP");
		    } catch (Throwable e) {
		        HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
		        throw new HSCCIMException("01F6");
		    } finally {
    			try {
			       if (LCESocket != null) {
			           LCESocket.releaseLock();
			        }
		            if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
		                System.out.println("\nsetInstance - Released LCESocket");
		            }
		            Trace.trace("apsphscF","Released LCESocket");
			    } catch (Throwable e) {
			        HSCLogUtils.serverLog(e,HSCLogUtils._SysProfileClassLogInfo);
			    }
		    }
	    }
    	// Writes the whole of lc to the repository after the lock is released. Properties other
    	// than UserDefinedName change only here, never in NVRAM.
    	CimomWrapper.setInstance(m_CIMOMHandle,cop, lc);

    	Trace.trace("apsphscT","<- setInstance");
        
        if (GlobalConfig.debugLevel(SysProfileProviderDebug) > 0) {
            System.out.print("********************************");
            System.out.println("********************************");
        }
	}

	/**
	 * This function passes the specified query on to the CIMOM.
	 * 
	 * @param cop is the CIMOBjectPath .
	 * @param query is the query specified.
	 * @param language contains the query language.
	 * @param cl is the CIMClass the class of objects targeted by the query.
	 * @throws CIMException             
	 */
    public Vector execQuery(CIMObjectPath cop, String query, int language, CIMClass cl) throws CIMException{
		// Unlike the other methods, this output is printed on every call, whatever the debug
		// level.
		System.out.print("********************************");
		System.out.println("********************************");
		System.out.println("SystemProfile InstanceProvider - execQuery");
		
		System.out.println("execQuery - CIMObjectPath = " + cop);
		System.out.println("execQuery - String = " + query);
		System.out.println("execQuery - int = " + language);
		
	    // Forwards the query unchanged; results come from the repository, not from NVRAM.
	    Vector ret = CimomWrapper.execQuery(m_CIMOMHandle, cop, query, language, cl);
		
		System.out.println("execQuery - Return Vector = " + ret);
		System.out.print("********************************");
		System.out.println("********************************");
		return ret;
	}

}

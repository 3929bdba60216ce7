/*
 * Serves the CIM association that links a system profile (the Context reference) to an LPAR
 * profile (the Setting reference), as both an instance and an association provider. Reads,
 * enumerations, queries and association traversals pass straight to CimomWrapper with the handle
 * stored by initialize, wrapped only in tracing and console output. createInstance and
 * deleteInstance also change the profile data in NVRAM on the target system, in a fixed order:
 * derive the CEC name and partition number from the LPAR profile's PartitionName, obtain an LCE
 * socket, take the CSP lock, check the profiles in NVRAM, apply the change, send a notification
 * event, unlock and release the socket. initialize must run before any other method, because all
 * of them use m_CIMOMHandle and cleanup uses the internal provider it fetches.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hwmca.common.Trace;

import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider20.AssociatorProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * Implements both InstanceProvider and AssociatorProvider, so one object answers instance requests
 * and association traversals for the same class. All shared state sits in the three instance
 * fields set by initialize. The static debug selector is the only other field.
 */
public class InSysProfileInstProv
	implements InstanceProvider, AssociatorProvider
{
	/**
	 * Handle given to initialize. Every CimomWrapper call in this class passes it, so it must be
	 * set before any request is served.
	 */
	CIMOMHandle m_CIMOMHandle = null;
  /**
   * The same object as m_CIMOMHandle, cast to ProviderCIMOMHandle. It is used only in initialize,
   * to reach the internal provider.
   */
  private ProviderCIMOMHandle pch = null;
  /**
   * Internal provider returned by the handle. cleanup forwards to it, so cleanup depends on
   * initialize having stored it.
   */
  InstanceProvider ip = null;
	/**
	 * Selector passed to GlobalConfig.debugLevel. Each guarded console print runs only when that
	 * level is above zero, while Trace.trace calls run regardless of it.
	 */
	private static final int LPARProviderDebug = 2;


	public InSysProfileInstProv()
	{
	}

  /**
   * Stores the handle, casts it to ProviderCIMOMHandle and asks it for the internal provider,
   * tracing each value. No CIM data is read or written here.
   */
  public void initialize(CIMOMHandle kwpchandle) throws CIMException
  {
   if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("InSysProfile InstanceProvider - initialize");
    }

    Trace.trace("apishscT", "-> initialize");

    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.println(new StringBuffer("initialize - ").append("CIMOMHandle = ").append(kwpchandle));
    }
    Trace.trace("apishscF", new StringBuffer("CIMOMHandle = ").append(kwpchandle).toString());


    m_CIMOMHandle = kwpchandle;

			// The cast throws ClassCastException if the CIMOM passes a handle that is not a
			// ProviderCIMOMHandle, and initialization stops before ip is set.
			pch = (ProviderCIMOMHandle)m_CIMOMHandle;

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("initialize - ").append("ProviderCIMOMHandle = ").append(pch));
		}
		Trace.trace("apishscD", new StringBuffer("ProviderCIMOMHandle = ").append(pch).toString());

    // ip is stored only so that cleanup can hand the shutdown on to it.
    ip = pch.getInternalProvider();


		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
  		System.out.println(new StringBuffer("initalize - ").append("InternalProvider = ").append(ip));
		}
		Trace.trace("apishscF", new StringBuffer("InternalProvider = ").append(ip).toString());


    Trace.trace ("apishscT", "<- initialize");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}

  }


  /**
   * Delegates shutdown to the internal provider fetched by initialize. The cast to CIMProvider
   * fails with ClassCastException if that provider does not implement it.
   */
  public void cleanup() throws CIMException
  {
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("InSysProfile InstanceProvider - cleanup");
    }

    Trace.trace("apishscT", "-> cleanup");

    ((CIMProvider)ip).cleanup();

    Trace.trace ("apishscT", "<- cleanup");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}

  }

  /**
   * Creates the association both in CIMOM and in NVRAM. It reads the Context and Setting
   * references from the new instance, loads both profiles from CIMOM, and locks the CSP before any
   * NVRAM work. The CIMOM instance is created before NVRAM is changed, and it is deleted again if
   * the NVRAM update throws. Every throwable inside the locked block reaches the caller as an
   * HSCCIMException built around it.
   */
  public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance ins) throws CIMException {
    CIMObjectPath copresult = null;



    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("InSysProfile InstanceProvider - createInstance");
    }

    Trace.trace("apishscT", "-> createInstance");

    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.println(new StringBuffer("createInstance - ").append("CIMObjectPath = ").append(cop));
    }
    Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop).toString());

    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.println(new StringBuffer("createInstance - ").append("CIMInstance  = ").append(ins));
    }
    Trace.trace ("apishscT", new StringBuffer("CIMInstance = ").append(ins).toString());

    // Context must hold the system profile's path and Setting the LPAR profile's path. Each value
    // is cast straight to CIMObjectPath, so any other value type throws ClassCastException.
    CIMObjectPath c0 = (CIMObjectPath)ins.getProperty("Context").getValue().getValue();

    CIMObjectPath c1 = (CIMObjectPath)ins.getProperty("Setting").getValue().getValue();


    // The system profile is loaded from CIMOM only to read its Name, which becomes the setting ID
    // used in NVRAM.
    CIMInstance sysprofileInstance = CimomWrapper.getInstance (m_CIMOMHandle, c0, new CIMClass("IBMHSC_SystemProfile" ), false);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("\ncreateInstance - ").append("System profile exists in CIMOM"));
		}

    Trace.trace("apishscD", "System Profile exists in CIMOM");

		// The LPAR profile supplies PartitionName, which is the source of both the CEC name and
		// the partition number, and also SettingID.
		CIMInstance partitionprofileInstance = CimomWrapper.getInstance (m_CIMOMHandle, c1, new CIMClass("IBMHSC_LparProfile" ), false);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("\ncreateInstance - ").append("LPAR Profile exists in CIMOM"));
		}

		Trace.trace("apishscD", "Partition Profile exists in CIMOM");

    // PartitionName packs two values. The first three characters are the partition number, and the
    // text after the first '*' is the CEC name. For example, "005*ABC" gives number 5 and CEC name
    // "ABC".
    String partitionName = (String)partitionprofileInstance.getProperty("PartitionName").getValue().getValue();

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("\ncreateInstance - ").append("PartitionName = ").append(partitionName));
		}

		Trace.trace("apishscD", new StringBuffer("PartitionName = ").append(partitionName).toString());

		// With no '*' present, indexOf returns -1, so substring(0) takes the whole PartitionName
		// as the CEC name.
		String CECName = partitionName.substring(partitionName.indexOf('*')+1);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("\ncreateInstance - ").append("CECName = ").append(CECName));
		}

		Trace.trace("apishscD", new StringBuffer("CECName = ").append(CECName).toString());

		// The system profile is identified in NVRAM by its Name property, while the LPAR profile
		// uses its SettingID property.
		String systemProfileSettingID = (String)sysprofileInstance.getProperty("Name").getValue().getValue();

		Trace.trace("apishscD", new StringBuffer("System Profile SettingID = ").append(systemProfileSettingID).toString());

		String partitionProfileSettingID = (String)partitionprofileInstance.getProperty("SettingID").getValue().getValue();

		Trace.trace("apishscD", new StringBuffer("LPARProfile SettingID = ").append(partitionProfileSettingID).toString());

		// This parse happens before the try block. A name shorter than three characters
		// (StringIndexOutOfBoundsException) or a non-numeric prefix (NumberFormatException)
		// therefore propagates unwrapped, and no socket is opened and no lock is taken.
		short number  = Short.parseShort(partitionName.substring(0,3));

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    	System.out.println(new StringBuffer("\ncreateInstance - ").append("partitionID = ").append(number));
		}

    Trace.trace ("apishscD", new StringBuffer("partitionID = ").append(number).toString());

    // The socket stays null until obtainSocket returns. The inner finally checks for null before
    // releasing it.
    HscProviderSocket LCESocket = null;

    // Set only after the lock reply arrives, so the finally block sends the unlock request only
    // for a lock that was granted.
    boolean locked = false;
    try {
      // The socket is chosen by CEC name and released through releaseLock in the innermost
      // finally, whatever happens in between.
      LCESocket = ProviderLceCommunication.obtainSocket(CECName);
			if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
				System.out.println(new StringBuffer("\ncreateInstance - ").append("LCESocket = ").append(LCESocket));
			}

    	Trace.trace("apishscF", "Obtained LCESocket");

        // Lock request with value "1" and this HSC's ID. A null reply means the lock was refused,
        // and 01F5 is thrown before NVRAM is read or changed.
        if (HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] {"1", HscProviderUtils.getHscID()}, LCESocket) == null)
          throw new HSCCIMException("01F5");
        locked = true;

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
          System.out.println(new StringBuffer("\ncreateInstance - ").append("Locked CSP"));
        }

        Trace.trace("apishscF", "Locked CSP");

	// NVRAM_TABLE is looked up by the CEC name derived above. A system profile missing from NVRAM
	// stops creation with 09C6, before CIMOM is changed.
	if (((NVRAM)NVRAM.NVRAM_TABLE.get(CECName)).getSysProfile(systemProfileSettingID, LCESocket) == null)
		throw new HSCCIMException("09C6");

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("\ncreateInstances - ").append("System Profile exists in NVRAM"));
	}

	Trace.trace("apishscD", "System Profile exists in NVRAM");

	// The same three-character prefix as number is parsed again. Partition number 0 (for example
	// "000*ABC") skips the LPAR profile check, so only the system profile has to exist in NVRAM.
	if (Short.parseShort(partitionName.substring(0,3)) != 0) {
		if (((NVRAM)NVRAM.NVRAM_TABLE.get(CECName)).getLPARProfile(partitionProfileSettingID, LCESocket) == null)
			throw new HSCCIMException("07D3");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		    System.out.println(new StringBuffer("\ncreateInstance - ").append("Partition Profile exists in NVRAM"));
		}

		Trace.trace("apishscD", "Partition Profile exists in NVRAM");
	}

	// The CIMOM instance is created before the NVRAM write so that copresult already holds a path
	// to delete if that write fails.
	copresult = CimomWrapper.createInstance(m_CIMOMHandle, cop, ins );

		/* Add LPARProfile into SystemProfile */
	try {
	((NVRAM)NVRAM.NVRAM_TABLE.get(CECName)).addLparProfileToSysProfile(systemProfileSettingID,
									partitionProfileSettingID,
                  (byte)number,
                  LCESocket);
	} catch (Throwable t) {
		// Remove the stored association again so CIMOM matches NVRAM.
		try {
			CimomWrapper.deleteInstance(m_CIMOMHandle, copresult);
		} catch (Throwable t2) {
			// A failure to remove the instance is only logged, so the caller still sees the
			// original NVRAM error rather than the cleanup error.
			HSCLogUtils.serverLog(t2,HSCLogUtils._SysProfileClassLogInfo);
		}
		// The rethrown throwable reaches the outer catch, which logs it again and wraps it in an
		// HSCCIMException.
		throw t;
	}

                  // Notification arguments, in order: "0", the HSC ID, "8", "4", the system
                  // profile ID, the partition number in hex (number 10 is sent as "a") and the
                  // LPAR profile ID. A failure here is only logged, so the association stays
                  // created.
                  try {
								HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_ADD_LPAR_PROFILE", new String[] {"0", HscProviderUtils.getHscID(),
									"8",
									"4",
									systemProfileSettingID,
									Integer.toHexString(number),
									partitionProfileSettingID}, LCESocket);
								} catch (Throwable t) {
			  					HSCLogUtils.serverLog(t,HSCLogUtils._SysProfileClassLogInfo);
								}

	}
	catch( Throwable t ) {
		// Every throwable from the locked block, including the 01F5, 09C6 and 07D3 exceptions
		// thrown above, is logged and then passed to the HSCCIMException constructor.
		HSCLogUtils.serverLog(t,HSCLogUtils._SysProfileClassLogInfo);

		throw new HSCCIMException(t);
	}
	finally {
			// The unlock request is sent only once the lock was granted.
			// If the unlock itself throws, 01F6 replaces whatever exception the try block raised.
			try {
        // Unlock request with value "2", sent only when the lock request above returned a reply.
        if (locked)
            HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] {"2", HscProviderUtils.getHscID()}, LCESocket);

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
          System.out.println(new StringBuffer("\ncreateInstance - ").append("Unlocked CSP"));
        }

        Trace.trace("apishscF", "Unlocked CSP");
      }
      catch(Throwable t) {
        HSCLogUtils.serverLog(t,HSCLogUtils._SysProfileClassLogInfo);

        throw new HSCCIMException("01F6");
      }
		  finally {
			  try {
  				// Releasing the socket runs even when the unlock throws, because it sits in a
  				// nested finally. Its own failures are only logged, so they never replace an
  				// exception already in flight.
  				if (LCESocket != null) LCESocket.releaseLock();

          if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println(new StringBuffer("\ncreateInstance - ").append("Released LCESocket"));
          }

        	Trace.trace("apishscF", "Released LCESocket");

        }
				catch( Throwable t1 ) {
          HSCLogUtils.serverLog(t1,HSCLogUtils._SysProfileClassLogInfo);
				}
      }
		}


		// Reached only when nothing escaped the try block, so copresult is the path returned by
		// CimomWrapper.createInstance.
		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("createInstance -  ").append("return CIMObjectPath = ").append(copresult));
		}
    Trace.trace ("apishscF", new StringBuffer("returned CIMObjectPath = ").append(copresult).toString());

    Trace.trace("apishscT", "<- createInstance");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}
		// A successful create returns the path produced by CIMOM, not the cop argument.
		return copresult;
  }


	/**
	 * Pure delegation. cop, boo and cc go unchanged to CimomWrapper.enumInstances with the stored
	 * handle, and the returned Vector is passed back as it is.
	 */
	public Vector enumInstances(CIMObjectPath cop, boolean boo, CIMClass cc) throws CIMException {
	  if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("InSysProfile InstanceProvider - enumInstances");
	  }

    Trace.trace("apishscT", "-> enumInstances");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("enumInstances - ").append("CIMObjectPath = ").append(cop));
		}
    Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop).toString());

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("enumInstances - ").append("boolean = ").append(boo));
		}
    Trace.trace ("apishscF", new StringBuffer("boolean = ").append(boo).toString());


		// No filtering or NVRAM check takes place, so the result reflects only what CIMOM holds.
		Vector v = CimomWrapper.enumInstances(m_CIMOMHandle, cop, boo, cc);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("enumInstances - ").append("Return Vector = ").append(v));
		}
    Trace.trace ("apishscF", new StringBuffer("return Vector = ").append(v).toString());

    Trace.trace("apishscT", "<- enumInstances");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}

		return v;
	}

	/**
	 * Same as the three-argument overload, but it also forwards boo1 to the matching
	 * CimomWrapper.enumInstances overload.
	 */
	public Vector enumInstances(CIMObjectPath cop, boolean boo, CIMClass cc, boolean boo1) throws CIMException {
	  if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("InSysProfile InstanceProvider - enumInstances");
	  }

    Trace.trace("apishscT", "-> enumInstances");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("enumInstances - ").append("CIMObjectPath = ").append(cop));
		}
	  Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop).toString());

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("enumInstances - ").append("boolean = ").append(boo));
		}
	  Trace.trace ("apishscF", new StringBuffer("boolean = ").append(boo).toString());

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("enumInstances - ").append("boolean = ").append(boo1));
		}
	  Trace.trace ("apishscF", new StringBuffer("boolean = ").append(boo1).toString());



		// The Vector from CIMOM is returned without changes.
		Vector v = CimomWrapper.enumInstances(m_CIMOMHandle, cop, boo, cc, boo1);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("enumInstances - ").append("Return Vector = ").append(v));
		}
	  Trace.trace ("apishscF", new StringBuffer("return Vector = ").append(v).toString());

    Trace.trace("apishscT", "<- enumInstances");


	   if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			 System.out.print("********************************");
			 System.out.println("********************************");
		 }
			return v;
	}

	/**
	 * Fetches one instance from CIMOM through CimomWrapper.getInstance. NVRAM is not consulted, so
	 * the answer reflects CIMOM only.
	 */
	public CIMInstance getInstance(CIMObjectPath cop, CIMClass cc, boolean boo) throws CIMException {
		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("InSysProfile InstanceProvider - getInstance");
		}

    Trace.trace("apishscT", "-> getInstance");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("getInstance - ").append("CIMObjectPath = ").append(cop));
		}
	  Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop).toString());

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("getInstance - ").append("boolean = ").append(boo));
		}
	  Trace.trace ("apishscF", new StringBuffer("boolean = ").append(boo).toString());

		// cc and boo are forwarded unchanged, and the result is returned after tracing.
		CIMInstance ci = CimomWrapper.getInstance(m_CIMOMHandle, cop, cc, boo);


		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("getInstance - ").append("Return CIMInstance = ").append(ci));
		}
	  Trace.trace ("apishscF", new StringBuffer("return CIMInstance = ").append(ci).toString());

    Trace.trace("apishscT", "<- getInstance");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}

		return ci;
	}


  /**
   * Removes the association from NVRAM under the CSP lock and then deletes the CIMOM instance. The
   * CIMOM delete runs only after the whole locked block finishes without an exception, so any
   * NVRAM failure leaves the CIMOM instance in place.
   */
  public void deleteInstance(CIMObjectPath op) throws CIMException {

  	HscProviderSocket LCESocket = null;

		// Unlike most other methods, this banner and the argument print below are not guarded by
		// the debug level and always reach the console.
		System.out.print("********************************");
    System.out.println("********************************");
    System.out.println("InSysProfile InstanceProvider - deleteInstance");

    Trace.trace("apishscT", "-> deleteInstance");

		System.out.println(new StringBuffer("deleteInstance - ").append("CIMObjectPath = ").append(op));
    Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(op).toString());


		// The stored association instance is read because its Context and Setting properties are
		// needed to find the two profiles.
		CIMInstance ci = CimomWrapper.getInstance(m_CIMOMHandle, op, new CIMClass("IBMHSC_InSysProfile"), false);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("\ndeleteInstance - ").append("ci = ").append(ci));
		}

		// As in createInstance, Context leads to the system profile and Setting to the LPAR
		// profile.
		CIMObjectPath c0 = (CIMObjectPath)ci.getProperty("Context").getValue().getValue();

		CIMObjectPath c1 = (CIMObjectPath)ci.getProperty("Setting").getValue().getValue();


		CIMInstance sysprofileInstance = CimomWrapper.getInstance (m_CIMOMHandle, c0, new CIMClass("IBMHSC_SystemProfile" ), false);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("\ndeleteInstance - ").append("System profile exists in CIMOM"));
		}

		Trace.trace("apishscD", "System Profile exists in CIMOM");

		// The LPAR profile provides PartitionName and SettingID for the NVRAM calls.
		CIMInstance partitionprofileInstance = CimomWrapper.getInstance (m_CIMOMHandle, c1, new CIMClass("IBMHSC_LparProfile" ), false);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("\ndeleteInstance - ").append("Partition Profile exists in CIMOM"));
		}

		Trace.trace("apishscD", "Partition Profile exists in CIMOM");

		String partitionName = (String)partitionprofileInstance.getProperty("PartitionName").getValue().getValue();

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("\ndeleteInstance - ").append("PartitionName = ").append(partitionName));
		}

		Trace.trace("apishscD", new StringBuffer("PartitionName = ").append(partitionName).toString());

		// CEC name is the text after the first '*', or the whole name if there is no '*', the same
		// rule createInstance uses.
		String CECName = partitionName.substring(partitionName.indexOf('*')+1);

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    	System.out.println(new StringBuffer("\ndeleteInstance - ").append("CECName = ").append(CECName));
		}

		Trace.trace("apishscD", new StringBuffer("CECName = ").append(CECName).toString());

		// The same identifiers as in createInstance: the system profile's Name and the LPAR
		// profile's SettingID.
		String systemProfileSettingID = (String)sysprofileInstance.getProperty("Name").getValue().getValue();
		String partitionProfileSettingID = (String)partitionprofileInstance.getProperty("SettingID").getValue().getValue();

		// Guards the unlock in the finally block, so that no unlock is sent unless the lock
		// request was answered.
		boolean locked = false;
		try {
			// The socket is tied to the CEC name derived from PartitionName and is released in the
			// innermost finally.
			LCESocket = ProviderLceCommunication.obtainSocket(CECName);

			if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
				System.out.println(new StringBuffer("\ndeleteInstance - ").append("LCESocket = ").append(LCESocket));
			}

			Trace.trace("apishscF", "Obtained LCESocket");

        // A null reply means the lock was not granted. The delete stops with 01F5 before NVRAM is
        // touched, and the finally block below sends no unlock.
        if (HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] {"1", HscProviderUtils.getHscID()}, LCESocket) == null)
          throw new HSCCIMException("01F5");
        locked = true;

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
          System.out.println(new StringBuffer("\ndeleteInstance - ").append("Locked CSP"));
        }

        Trace.trace("apishscF", "Locked CSP");

        		// A system profile missing from NVRAM stops the delete with 09C6. The exception is
        		// wrapped by the catch below, and the CIMOM instance stays.
        		if (((NVRAM)NVRAM.NVRAM_TABLE.get(CECName)).getSysProfile(systemProfileSettingID, LCESocket) == null)
			throw new HSCCIMException("09C6");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.println(new StringBuffer("\ndeleteInstance - ").append("System Profile exists in NVRAM"));
		}

		Trace.trace("apishscF", "System Profile exists in NVRAM");

		// The prefix is parsed here inside the try, unlike in createInstance, so a malformed
		// PartitionName is caught and wrapped in HSCCIMException. Partition number 0 skips the
		// LPAR profile check.
		if (Short.parseShort(partitionName.substring(0,3)) != 0) {
      if (((NVRAM)NVRAM.NVRAM_TABLE.get(CECName)).getLPARProfile(partitionProfileSettingID, LCESocket) == null)
        throw new HSCCIMException("07D3");


			if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
				System.out.println(new StringBuffer("\ndeleteInstance - ").append("Partition Profile exists in NVRAM"));
			}

      Trace.trace("apishscF", "Partition Profile exists in NVRAM");
      }

   		((NVRAM)NVRAM.NVRAM_TABLE.get(CECName)).deleteLparProfileFromSysProfile(systemProfileSettingID,
			partitionProfileSettingID, LCESocket);

	  		// The partition number is parsed again from the same prefix, because deleteInstance
	  		// keeps no earlier copy of it.
	  		try {
				short i  = Short.parseShort(partitionName.substring(0,3));

						// Arguments match those of the add notification except that the fourth
						// value is "8" rather than "4". The partition number is again sent in hex.
						HscProviderUtils.doCSPCommand("SET_NOTIFICATION_EVENT_CEC_SYSTEM_PROFILE_REMOVE_LPAR_PROFILE", new String[] {"0", HscProviderUtils.getHscID(),
						"8",
						"8",
						systemProfileSettingID,
                                        Integer.toHexString(i),
                                        partitionProfileSettingID}, LCESocket);
    } catch (Throwable t) {
      			  // A failed notification is only logged. The NVRAM change stands and the CIMOM
      			  // delete still follows.
      			  HSCLogUtils.serverLog(t,HSCLogUtils._SysProfileClassLogInfo);
    }

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
					System.out.println(new StringBuffer("\ndeleteInstance - ").append("Deleted association from NVRAM"));
				}


    		}
		catch (Throwable t) {
			// Any failure in the locked block, including a missing profile or a refused lock, is
			// logged and wrapped. The CIMOM delete below is then skipped.
			HSCLogUtils.serverLog(t,HSCLogUtils._SysProfileClassLogInfo);

			throw new HSCCIMException(t);
		}
    		finally {
    			// As in createInstance, the unlock is sent once the lock was granted. A failed unlock
    			// becomes 01F6 and replaces any earlier exception.
    			try {
            // Unlock value "2" is sent only when the lock was taken, as the flag shows.
            if (locked)
                HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] {"2", HscProviderUtils.getHscID()}, LCESocket);

            if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
              System.out.println(new StringBuffer("\ndeleteInstance - ").append("Unlocked CSP"));
            }

            Trace.trace("apishscF", "Unlocked CSP");
          }
          catch(Throwable t) {
            HSCLogUtils.serverLog(t,HSCLogUtils._SysProfileClassLogInfo);
            throw new HSCCIMException("01F6");
          }
          finally {
            try {
    				  // Releasing the socket runs even when the unlock throws. Its own errors are
    				  // logged, so they never replace an exception already in flight.
    				  if (LCESocket != null) LCESocket.releaseLock();
              if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
                System.out.println(new StringBuffer("\ndeleteInstance - ").append("Released LCESocket"));
              }
            	Trace.trace("apishscF", "Released LCESocket");
					  }
    				catch( Throwable t1 ) {
              HSCLogUtils.serverLog(t1,HSCLogUtils._SysProfileClassLogInfo);
    				}
          }
        }

		// Runs only after the locked block has completed normally and the socket has been
		// released. If this call throws, the NVRAM change above has already been made.
		CimomWrapper.deleteInstance(m_CIMOMHandle, op);

	    Trace.trace("apishscT", "<- deleteInstance");

		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
			System.out.println("********************************");
		}
  }

	/**
	 * Modifying an association is not supported. Every call ends in an HSCCIMException carrying
	 * CIM_ERR_NOT_SUPPORTED, after an optional debug banner.
	 */
	public void setInstance(CIMObjectPath op, CIMInstance ci) throws CIMException {
		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			System.out.print("********************************");
    	System.out.println("********************************");
    	System.out.println("DefaultLparProfile InstanceProvider - setInstance");
		}
		throw new HSCCIMException("CIM_ERR_NOT_SUPPORTED");
	}


	/**
	 * Passes the query to CimomWrapper.execQuery unchanged. Its console output is not guarded by
	 * the debug level and there is no Trace call, unlike the other delegating methods.
	 */
	public Vector execQuery(CIMObjectPath cop, String str, int i, CIMClass cc) throws CIMException {
		System.out.print("********************************");
		System.out.println("********************************");
		System.out.println("LPARProfile InternalProvider - execQuery");

		System.out.println(new StringBuffer("execQuery - ").append("CIMObjectPath = ").append(cop));
		System.out.println(new StringBuffer("execQuery - ").append("String = ").append(str));
		System.out.println(new StringBuffer("execQuery - ").append("int = ").append(i));

		// cc is forwarded but never printed. The Vector is returned as CIMOM produced it.
		Vector v = CimomWrapper.execQuery(m_CIMOMHandle, cop, str, i, cc);

		System.out.println(new StringBuffer("execQuery - ").append("Return Vector = ").append(v));

		System.out.print("********************************");
		System.out.println("********************************");

		return v;
	}


  /**
   * Association traversal is pure delegation. All four arguments go to
   * CimomWrapper.associatorNames with the stored handle, and its Vector is returned.
   */
  public Vector associatorNames(CIMObjectPath cop, CIMObjectPath cop1, String s, String s1) throws CIMException {
    Vector returnValues = null;

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.print("********************************");
   	 	System.out.println("********************************");
    	System.out.println("InSysProfile AssociatorProvider - associatorNames");
	}
    Trace.trace("apishscT", "-> associatorNames");


	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associatorNames - ").append("CIMObjectPath = ").append(cop));
	}
    Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associatorNames - ").append("CIMObjectPath = ").append(cop1));
	}
	Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop1).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associatorNames - ").append("String = ").append(s));
	}
    Trace.trace ("apishscF", new StringBuffer("String = ").append(s).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associatorNames - ").append("String = ").append(s1));
	}
  	Trace.trace ("apishscF", new StringBuffer("String = ").append(s1).toString());


	// No NVRAM lookup takes place, so the names reflect only associations stored in CIMOM.
	returnValues = CimomWrapper.associatorNames (m_CIMOMHandle, cop, cop1, s, s1);

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associatorNames - ").append("Return Vector = ").append(returnValues));
	}
   	Trace.trace ("apishscF", new StringBuffer("Return vector = ").append(returnValues).toString());

    Trace.trace("apishscT", "<- associatorNames");

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.print("********************************");
		System.out.println("********************************");
	}

    return returnValues;
  }


  /**
   * Forwards all seven arguments to CimomWrapper.associators unchanged and returns its Vector.
   * Only tracing is added.
   */
  public Vector associators(CIMObjectPath cop, CIMObjectPath cop1, String s, String s1, boolean b, boolean b1, String[] sa) throws CIMException {
    Vector returnValues = null;

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.print("********************************");
    	System.out.println("********************************");
    	System.out.println("InSysProfile AssociatorProvider - associators");
	}
    Trace.trace("apishscT", "-> associators");


	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associators - ").append("CIMObjectPath = ").append(cop));
	}
   	Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associators - ").append("CIMObjectPath = ").append(cop1));
	}
   	Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop1).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associators - ").append("String = ").append(s));
    }
   	Trace.trace ("apishscF", new StringBuffer("String = ").append(s).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associators - ").append("String = ").append(s1));
	}
   	Trace.trace ("apishscF", new StringBuffer("String = ").append(s1).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associators - ").append("boolean = ").append(b));
	}
   	Trace.trace ("apishscF", new StringBuffer("boolean = ").append(b).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associators - ").append("boolean = ").append(b1));
	}
   	Trace.trace ("apishscF", new StringBuffer("boolean = ").append(b1).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		// The String array is appended as an object reference, so the console shows its identity
		// rather than its elements. The array is not traced.
		System.out.println(new StringBuffer("associators - ").append("String[] = ").append(sa));
	}


	// The result comes from CIMOM alone and is returned without filtering.
	returnValues = CimomWrapper.associators (m_CIMOMHandle, cop, cop1, s, s1, b, b1, sa);

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("associators - ").append("Return Vector = ").append(returnValues));
	}
   	Trace.trace ("apishscF", new StringBuffer("Return vector = ").append(returnValues).toString());

    Trace.trace("apishscT", "<- associators");

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.print("********************************");
		System.out.println("********************************");
	}

    return returnValues;
  }


  /**
   * Forwards the three arguments to CimomWrapper.referenceNames and returns its Vector after
   * tracing it.
   */
  public Vector referenceNames(CIMObjectPath cop, CIMObjectPath cop1, String s) throws CIMException {

    Vector returnValues = null;

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.print("********************************");
    	System.out.println("********************************");
    	System.out.println("InSysProfile AssociatorProvider - referenceNames");
	}
    Trace.trace("apishscT", "-> referenceNames");

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("referenceNames - ").append("CIMObjectPath = ").append(cop));
    }
   	Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("referenceNames - ").append("CIMObjectPath = ").append(cop1));
	}
   	Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop1).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("referenceNames - ").append("String = ").append(s));
	}
   	Trace.trace ("apishscF", new StringBuffer("String = ").append(s).toString());

	// As with the other traversal methods, the reference names come only from CIMOM.
	returnValues = CimomWrapper.referenceNames (m_CIMOMHandle, cop, cop1, s);

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("referenceNames - ").append("Return Vector = ").append(returnValues));
    }
   	Trace.trace ("apishscF", new StringBuffer("Return Vector = ").append(returnValues).toString());

    Trace.trace("apishscT", "<- referenceNames");

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.print("********************************");
		System.out.println("********************************");
	}

    return returnValues;
  }


  /**
   * Forwards all six arguments to CimomWrapper.references unchanged and returns the Vector it
   * produces.
   */
  public Vector references(CIMObjectPath cop, CIMObjectPath cop1, String s, boolean b, boolean b1, String[] sa) throws CIMException {

	Vector returnValues = null;

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.print("********************************");
    	System.out.println("********************************");
    	System.out.println("InSysProfile AssociatorProvider - references");
	}
    Trace.trace("apishscT", "-> references");

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("referencess - ").append("CIMObjectPath = ").append(cop));
	}
   	Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("references - ").append("CIMObjectPath = ").append(cop1));
    }
   	Trace.trace ("apishscF", new StringBuffer("CIMObjectPath = ").append(cop1).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("references - ").append("String = ").append(s));
	}
   	Trace.trace ("apishscF", new StringBuffer("String = ").append(s).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("references - ").append("boolean = ").append(b));
	}
   	Trace.trace ("apishscF", new StringBuffer("boolean = ").append(b).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("references - ").append("boolean = ").append(b1));
	}
   	Trace.trace ("apishscF", new StringBuffer("boolean = ").append(b1).toString());

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.println(new StringBuffer("references - ").append("String[] = ").append(sa));
	}


	// No filtering or NVRAM check is applied. The returned Vector is exactly the one CIMOM
	// produced.
	returnValues = CimomWrapper.references (m_CIMOMHandle, cop, cop1, s, b, b1, sa);


	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.println(new StringBuffer("references - ").append("Return Vector = ").append(returnValues));
	}
   	Trace.trace ("apishscF", new StringBuffer("Return vector = ").append(returnValues).toString());

    Trace.trace("apishscT", "<- references");

	if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
		System.out.print("********************************");
		System.out.println("********************************");
	}

    return returnValues;
  }

}

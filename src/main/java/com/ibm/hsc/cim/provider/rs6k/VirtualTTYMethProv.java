package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hsc.security.HscPermission;
import com.ibm.hwmca.common.Trace;

import java.util.Hashtable;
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
 * Method provider that opens or closes a virtual terminal on a CEC or partition. The first
 * in-parameter picks the action and the second gives the session number to close.
 */
public class VirtualTTYMethProv implements MethodProvider
{

  CIMOMHandle m_CIMOMHandle = null;
  private ProviderCIMOMHandle pch = null;
  HscProviderSocket LCESocket = null;
  InstanceProvider ip = null;

  /**
   * Debug category passed to GlobalConfig.debugLevel; console output is printed only when its
   * level is above zero.
   */
  private final static int LPARProviderDebug = 2;

/**
 * This method provides any initialization necessary before using the provider.  It keeps the
 * CIMOMHandle and looks up the internal instance provider through it.
 */
  public void initialize(CIMOMHandle ch) throws CIMException{
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("VirtualTTY MethodProvider - initialize");
    }
    Trace.trace("apvthscT", "-> initialize");
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    System.out.println("initialize - CIMOMHandle = "+ch);
  }
 	Trace.trace("apvthscF", "CIMOMHandle = " + ch);
    m_CIMOMHandle = ch;
    // Assumes the CIMOM always hands in a ProviderCIMOMHandle; any other handle fails here with a
    // ClassCastException.
    pch = (ProviderCIMOMHandle)ch;
     if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    System.out.println("initialize - ProviderCIMOMHandle = " + pch);
     }
    Trace.trace("apvthscD", "ProviderCIMOMHandle = " + pch);
    // get the internal instance provider
    ip  = pch.getInternalProvider();
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    System.out.println("initalize - InternalProvider = "+ ip);
    }
    Trace.trace("apvthscF", "InternalProvider = " + ip);
    Trace.trace("apvthscT", "<- initialize");
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    System.out.print("********************************");
    System.out.println("********************************");
  }
 }

/**
 * This method provides any cleanup for the provider. It cleans up the internal instance provider.
 */
  public void cleanup() throws CIMException{
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("VirtualTTY MethodProvider - cleanup");
    }
    Trace.trace("apvthscT", "-> cleanup");
    ((CIMProvider)ip).cleanup();
    Trace.trace("apvthscT", "<- cleanup");
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    System.out.print("********************************");
    System.out.println("********************************");
  }
 }
/**
 * invokeMethod
 * Opens a virtual terminal on the specified CEC or partition, or closes one.
 *
 * @variables
 *  objectReference - Reference to the system which contains the Virtual Terminal.
 *  requestNumber   - 1 opens a virtual terminal, 0 closes one.
 *  sessionNumber   - The ID number of the virtual terminal to close; 0 closes the active one.
 *
 * @return
 *  The session number of the opened or closed virtual terminal.
 *
 */

  public CIMValue invokeMethod(CIMObjectPath op, java.lang.String ms, java.util.Vector vi, java.util.Vector vo)
        throws CIMException
  {
    Object sessionNo = null;
    HscProviderSocket LCESocket = null;
    UnsignedInt8 sessionNumber = new UnsignedInt8( (short)0 ); // the Virtual Terminal Number
    Object errorData = null;
    // Sent as the third CLOSE_VIRTUAL_TTY field, as hex "ff", when the caller asks to close
    // session 0.
    final int UseRequestNumber = 255;  // close request number used when the caller gives session number 0
    int requestNumberForClose = 0;
    Vector listsnn=null;  // List Session Numbers Name
    int ssn = 0; //session number
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("VirtualTTY MethodProvider - invokeMethod");
    }
    Trace.trace("apvthscT", "-> invokeMethod");
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.println("invokeMethod - CIMObjectPath = "+ op);
    }
 	  Trace.trace("apvthscF", "CIMObjectPath = " + op);
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    System.out.println("invokeMethod - methodName = "+ms);
    }
    Trace.trace("apvthscF", "methodName = " + ms);
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    System.out.println("invokeMethod - inParams = "+vi);
  }
  Trace.trace("apvthscF", "inParams = " + vi);
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    System.out.println("invokeMethod - outParams = "+vo);
  }
  Trace.trace("apvthscF", "outParams" + vo);

  // This pulls the TTYRequestNumber variable out of the CIMValue
  // The TTYRequestNumber determines what this call will attempt to do

    UnsignedInt8 TTYRequestNumber = (UnsignedInt8)(((CIMValue)vi.firstElement()).getValue());
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    System.out.println("\ninvokeMethod - request = "+ TTYRequestNumber.intValue());
  }
   Trace.trace("apvthscD", "request = " + TTYRequestNumber);
    if(TTYRequestNumber.intValue() != 0 && TTYRequestNumber.intValue() != 1)
       throw new HSCCIMException("CIM_ERR_INVALID_PARAMETER");

   // This pulls out the system object which features the CECname and partitionID

    CIMObjectPath requestPath = op;
    CIMClass LCEClass = new CIMClass(requestPath.getObjectName());
    CIMInstance inst  = CimomWrapper.getInstance(m_CIMOMHandle, op, LCEClass, false);
    String CECName;
    short partitionID;
    // A ComputerSystem instance stands for the whole CEC, so partition 0 marks a CEC-level
    // terminal. For other classes the Name is parsed, e.g. "003*SYS1" gives partition 3 and CEC
    // "SYS1". Without a '*' the whole name becomes the CEC name. The parse runs outside the try
    // blocks, so a bad prefix escapes as NumberFormatException and no lock is taken.
    if (inst.getClassName().equals("IBMHSC_ComputerSystem")) {
    CECName = (String)inst.getProperty("Name").getValue().getValue();
    partitionID = 0;
    } else {
    String partitionName = (String)inst.getProperty("Name").getValue().getValue();
    Trace.trace("apvthscD", "partitionName = " + partitionName);
    // the first three characters hold the partition ID, the CEC name follows the '*'
    CECName = partitionName.substring(partitionName.indexOf('*') + 1);
    partitionID = Short.parseShort(partitionName.substring(0, 3));
    }
    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
    System.out.println("\ninvokeMethod - CECName = "+ CECName);
    System.out.println("\ninvokeMethod - partitionID = "+ partitionID);
    }
	Trace.trace("apvthscD", "CECName = "+ CECName);
	Trace.trace("apvthscD", "partitionID = "+ partitionID);
	    // Determines if we need to open a virtual terminal or to close one
        if (TTYRequestNumber.intValue() == 1) // open
        {
          // && binds tighter than ||, so each half pairs one partition kind with its permission:
          // "cec" for partition 0, "lpar" above 0. Checked before the try, whose finally unlocks
          // through the socket.
          if (partitionID == 0 && !HscProviderUtils.checkPermission(
                new HscPermission("cec",
                                  HscPermission.HSC_ACTION_OPENTERM), null) ||
                partitionID > 0 && !HscProviderUtils.checkPermission(
                new HscPermission("lpar",
                                  HscPermission.HSC_ACTION_OPENTERM), null)
                                 )
          throw new HSCCIMException("1584");
       boolean openDone = false;
       boolean locked = false;
       try
       {

          LCESocket = ProviderLceCommunication.obtainSocket(CECName);

          if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
          System.out.println("\ninvokeMethod - LCESocket = "+ LCESocket);
        }
		Trace.trace("apvthscF", "Obtained LCESocket");
        Hashtable returnTable = null;
        // we are going to lock the socket
        Object values = null;
        String [] lv = new String[2];
        // Lock value "1" takes the CSP lock under this HSC's ID; "2" in the finally block releases
        // it.
        lv[0] = "1";
        lv[1] = HscProviderUtils.getHscID();

        if ((HscProviderUtils.doCSPCommand(
                                           "SET_LOCK_VALUE",
                                            lv,
                                          LCESocket)) == null) {
          throw new HSCCIMException("01F5");
        }
        locked = true;
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
          System.out.println("\ninvokeMethod - Locked CSP");
        }
		Trace.trace("apvthscF", "Locked CSP");
        // The partition ID travels as lower-case hex, e.g. 10 is sent as "a".
        String[] sendData = {Integer.toHexString(partitionID)};

        if ((returnTable = HscProviderUtils.doCSPCommand("OPEN_VIRTUAL_TTY", sendData, LCESocket)) == null) {
        throw new HSCCIMException("0FA1");
      }
      else
       {
         // On a reported error, byte 3 of ERROR_DATA is read as a signed byte. -1 and -2 map to
         // distinct messages. Any other value throws nothing, so sessionNumber stays 0 and 0 is
         // returned.
         if (((Integer)returnTable.get("ERROR_TYPE")).intValue() != 0)
         {
           errorData = returnTable.get("ERROR_DATA");
          Integer openStatus = new Integer( ((byte[])errorData)[3]);

          if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
            System.out.println("\ninvokeMethod - Open Status = "+openStatus);
          }
		  Trace.trace("apvthscD", "Open Status = "+openStatus );
          if (openStatus.intValue() == -1)
            throw new HSCCIMException ("0FA1");
          else if (openStatus.intValue() == -2)
            throw new HSCCIMException ("0FA2");
         }
         else
         {
           // SESSION_NO is narrowed to short before wrapping as an unsigned 8-bit value.
           sessionNumber = new UnsignedInt8(((Integer)returnTable.get("SESSION_NO")).shortValue());

           if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
           System.out.println("\ninvokeMethod - Session Number of new Virtual Terminal = "+sessionNumber);
         }
		 Trace.trace("apvthscF", "Session Number of new Virtual Terminal = " + sessionNumber);
       }
      }
      openDone = true;
    } catch(Throwable howFar)
    {
      HSCLogUtils.serverLog(howFar, HSCLogUtils._VTTYClassLogInfo);
       throw new HSCCIMException(howFar);
    } finally
    {
    try
    {
      Hashtable releaseTable = null;
       // we are going to release the lock on the socket
      Object values = null;
      String [] lv = new String[2];
      lv[0] = "2";
      lv[1] = HscProviderUtils.getHscID();

      if (locked)
          releaseTable  = HscProviderUtils.doCSPCommand(
                                             "SET_LOCK_VALUE",
                                               lv,
                                               LCESocket);
	  if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.println("\ninvokeMethod - Unlocked CSP");
    }
	Trace.trace("apvthscF", "Unlocked CSP");
    }
      catch(Throwable releaseLock)
      {
        HSCLogUtils.serverLog(releaseLock, HSCLogUtils._VTTYClassLogInfo);
        if (openDone)
          throw new HSCCIMException("01F6");
      }
      finally {
	// The socket lock is always released last; failures here are only logged, so they never hide
	// an earlier exception.
	try {
  	if(LCESocket != null) {
          LCESocket.releaseLock();
       }
          if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
          System.out.println("\ninvokeMethod - Released LCESocket");
          }
          Trace.trace("apsphscF", "Released LCESocket");
	}catch(Throwable releaseLock)
	{
	  HSCLogUtils.serverLog(releaseLock, HSCLogUtils._VTTYClassLogInfo);
	}
      }
    } // finally
  }
  else // Close a session
  {
      boolean closeDone = false;
      boolean locked = false;
      try
      {
        // get a socket, list the Virtual TTY session numbers,
        // then close the Virtual Terminal
        LCESocket = ProviderLceCommunication.obtainSocket(CECName);

      if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
      System.out.println("\ninvokeMethod - LCESocket = "+ LCESocket);
    }
	Trace.trace("apvthscF", "Obtained LCESocket");
    Hashtable returnTable = null;

        // we need to set a lock so that we are the only ones with the lock.
        Object values = null;
        String [] lv = new String[2];
        lv[0] = "1";
        lv[1] = HscProviderUtils.getHscID();
        if ((HscProviderUtils.doCSPCommand(
                                           "SET_LOCK_VALUE",
                                            lv,
                                          LCESocket)) == null) {
          throw new HSCCIMException("01F5");
        }
        locked = true;
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
        System.out.println("\ninvokeMethod - Locked CSP");
      }
	Trace.trace("apvthscF", "Locked CSP");
        // The session number is read only on the close path, from the second in-parameter.
        sessionNumber = (UnsignedInt8)(((CIMValue)vi.elementAt(1)).getValue());
        listsnn = null;
        returnTable = null;

        // execute List Virtual TTY Command Call
        String[] sendData2 = {Integer.toHexString(partitionID)};
        // A null reply leaves listsnn null, which is treated the same as no active session.
        if ((returnTable = HscProviderUtils.doCSPCommand("GET_LPAR_TTY_SESSION_NUMBERS", sendData2, LCESocket)) != null)
         listsnn = (Vector)returnTable.get("LIST_SESSION_NUMBERS");

        // if there is no session currently active then the SessionNumber can be anything
        if (listsnn == null || listsnn.size() == 0) {
      return new CIMValue(sessionNumber);
    }
      requestNumberForClose = 0;
      // if there is a session id given we must check to see if it is in the list
      if (sessionNumber.shortValue() != 0) {
       if ((partitionID == 0 && !HscProviderUtils.checkPermission(
                 new HscPermission("cec",
                                   HscPermission.HSC_ACTION_CLOSETERM), null)) ||
           (partitionID > 0 && !HscProviderUtils.checkPermission(
                new HscPermission("lpar",
                                  HscPermission.HSC_ACTION_CLOSETERM), null))
          ) {
           throw new HSCCIMException("1584");
       }

       if (sessionNumber.intValue() != ((Integer)listsnn.elementAt(0)).intValue()) {
         throw new HSCCIMException("0FA4", new String [] {sessionNumber.toString()});
      }
     }
			 else // no session number given: close the listed session
           {
                // Closing whatever session is listed needs the stronger KILLTERM permission.
                if ((partitionID == 0 && !HscProviderUtils.checkPermission(
                     new HscPermission("cec",
                                       HscPermission.HSC_ACTION_KILLTERM), null)) ||
                    (partitionID > 0 && !HscProviderUtils.checkPermission(
                        new HscPermission("lpar",
                                          HscPermission.HSC_ACTION_KILLTERM), null))
                   ) {
					 throw new HSCCIMException("1584");
                }

                  sessionNumber = new UnsignedInt8(((Integer)listsnn.elementAt(0)).shortValue());

                  // Tells CLOSE_VIRTUAL_TTY that the session number was taken from the list rather
                  // than supplied by the caller.
                  requestNumberForClose = UseRequestNumber;
                  // a zero session number means there is nothing to close
                  if (sessionNumber.intValue() == 0)
				  {
			  return new CIMValue(sessionNumber);
              }
	         }
             if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
			 System.out.println("\ninvokeMethod - Session Number to close = "+sessionNumber.shortValue());
	        }
			Trace.trace("apvthscF", "Session Number of Virtual Terminal to close = " + sessionNumber);
		    Hashtable returnTable3 = null;

        // Three hex fields. Partition 2 with given session 5 sends "2","5","0"; partition 2 with
        // session 0 and listed session 5 sends "2","5","ff".
        String[] sendData3 = {Integer.toHexString(partitionID),
		       Integer.toHexString(sessionNumber.intValue()),
			   Integer.toHexString(requestNumberForClose)};

        // Only a null reply counts as failure; the reply's contents are not inspected.
        if (( returnTable3 = HscProviderUtils.doCSPCommand("CLOSE_VIRTUAL_TTY", sendData3, LCESocket)) == null)
			      throw new HSCCIMException("0FA3");

      closeDone = true;
      }
      catch (Throwable howFar2)
      {
        HSCLogUtils.serverLog(howFar2, HSCLogUtils._VTTYClassLogInfo);
        throw new HSCCIMException(howFar2);
      }
      finally {
      // Mirrors the open path's cleanup, and its reply is likewise not checked.
      try
      {
  	    // release the lock
        String [] lv = new String[2];
        lv[0] = "2";
        lv[1] = HscProviderUtils.getHscID();
        if (locked)
            HscProviderUtils.doCSPCommand("SET_LOCK_VALUE",
                                          lv,
                                          LCESocket);
		if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
        System.out.println("\ninvokeMethod - Unlocked CSP");
      }
	  Trace.trace("apvthscF", "Unlocked CSP");
      }
      catch(Throwable releaseLock)
      {
        HSCLogUtils.serverLog(releaseLock, HSCLogUtils._VTTYClassLogInfo);
        if (closeDone)
          throw new HSCCIMException("01F6");
      }
      finally
      {
        try
        {
  	        if (LCESocket != null) {
  	          LCESocket.releaseLock();
  	        }
        }
        catch(Throwable releaseSocket)
        {
          HSCLogUtils.serverLog(releaseSocket, HSCLogUtils._VTTYClassLogInfo);
        }
      }
   } // finally
  } // else
 Trace.trace("apvthscT", "<- invokeMethod");
 if (GlobalConfig.debugLevel(LPARProviderDebug) > 0) {
 System.out.print("********************************");
 System.out.println("********************************");
}
// Returns the newly opened session number, or the session number that was closed.
return  (new CIMValue(sessionNumber));
} // invoke
}

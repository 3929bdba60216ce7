/*
 * Rebuilds the stored IBMHSC_ComputerSystem instance named by the object path by deleting it and
 * creating it again with a reset VirtualTTYWindowCount. invokeMethod checks the buildhsc
 * permission, loads the instance, picks the count from the first input parameter and reads the two
 * IBMHSC_HscInfo instances tagged RMCKey and RMCKeyLength for the same system name. It then
 * deletes and recreates the system instance and recreates the saved HscInfo instances. initialize
 * must run before invokeMethod or cleanup, since both use the handles it stores in static fields.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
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

public class RebuildCecMethProv implements MethodProvider {

	/**
	 * Static, so shared by all instances and replaced on each initialize; every repository read,
	 * delete and create in invokeMethod goes through it.
	 */
	private static ProviderCIMOMHandle cimomHandle = null;
	private static InstanceProvider ip = null;
    private static CIMOMHandle cimHandle = null;

	

	public void initialize(CIMOMHandle handle) throws CIMException {
		Trace.trace("apcshscT","-> RebuildCecMethProv-initialize");
        cimHandle = handle;
		cimomHandle = (ProviderCIMOMHandle)handle;
		ip = cimomHandle.getInternalProvider();
		Trace.trace("apcshscT","<- RebuildCecMethProv-initialize");

	}

	public void cleanup() throws CIMException {
		Trace.trace("apcshscT","-> RebuildCecMethProv-cleanup");

		((CIMProvider)ip).cleanup();

		Trace.trace("apcshscT","<- RebuildCecMethProv-cleanup");
        }
	
	public CIMValue invokeMethod(CIMObjectPath op, String methodname, Vector inparam, Vector outparam) throws CIMException {
		
		int count = -1;
        CIMValue val = null;
	    CIMInstance ci = null;
        CIMObjectPath key = null;
        CIMObjectPath key2 = null;
        CIMInstance ciRMCkey = null;
        CIMInstance ciRMCkeyLength = null;
        

		Trace.trace("apcshscT","-> RebuildCecMethProv-invokemethod");

		// Checked first, so a denied caller gets 1584 before the instance is read or changed.
		if( !HscProviderUtils.checkPermission( new HscPermission("hsc",HscPermission.HSC_ACTION_BUILDHSC), null) ) {
            System.out.println(" inside of the access denied...");
			throw new CIMException("1584");
        }
        
		String cimclassName = op.getObjectName();

		if (cimclassName.equalsIgnoreCase("ibmhsc_computersystem") && !methodname.equalsIgnoreCase("rebuildcec")) {
			Trace.trace("apcshscT","<- RebuildCecMethProv-invokemethod");
			throw new CIMException("1583");
		}

        
        // This in-memory copy, with only the count changed, is what gets created again after the
        // delete; a null read ends the call with 157F.
        ci = (CIMInstance)CimomWrapper.getInstance(cimomHandle,op, new CIMClass("IBMHSC_ComputerSystem"), false);

        if (ci == null) {
            throw new HSCCIMException("157F");
        }

	    System.out.println(" in params ..." + inparam);
         
		// Only the first input parameter is read, and it must hold an UnsignedInt8; with no
		// parameters count stays -1.
		if(inparam != null && !inparam.isEmpty())
			val = (CIMValue)inparam.firstElement();

		if (val != null) {
			count = ((UnsignedInt8) val.getValue()).intValue();
        }
              
        try {
            // Example: an input of 0 stores 222, while an input of 5 or no input at all (count -1)
            // stores 0.
            if (count == 0) {
                System.out.println("Setting the Virtual TTY count");
                ci.setProperty("VirtualTTYWindowCount",new CIMValue(new UnsignedInt8((short)222)));
            } 
            else {
                ci.setProperty("VirtualTTYWindowCount",new CIMValue(new UnsignedInt8((short)0)));
            }

              // Save the RMC key entries so they can be recreated along with the rebuilt instance
              try 
              {
                  
                  // The key matches on creation class name, this system's Name and a DataTag; key
                  // and key2 are reused below as the paths for recreating the saved instances.
                  key = new CIMObjectPath("IBMHSC_HscInfo","root/ibmhscV1_0");
                  key.addKey("ComputerSystemCreationClassName",new CIMValue("IBMHSC_ComputerSystem"));
                  key.addKey("ComputerSystemName", ci.getProperty("Name").getValue());
                  key.addKey("DataTag",new CIMValue("RMCKey"));
                  
                  ciRMCkey = (CIMInstance)CimomWrapper.getInstance(cimomHandle, key, ((CIMOMHandle)cimomHandle).getClass(key,false), false);
                  
                  ciRMCkey.getProperty("Data").getValue();
                  

                  key2 = new CIMObjectPath("IBMHSC_HscInfo","root/ibmhscV1_0");
                  key2.addKey("ComputerSystemCreationClassName",new CIMValue("IBMHSC_ComputerSystem"));
                  key2.addKey("ComputerSystemName", ci.getProperty("Name").getValue());
                  key2.addKey("DataTag",new CIMValue("RMCKeyLength"));
                 
                  ciRMCkeyLength = (CIMInstance)CimomWrapper.getInstance(cimomHandle, key2, ((CIMOMHandle)cimomHandle).getClass(key2,false), false);
                
                  ciRMCkeyLength.getProperty("Data").getValue();

              }
              catch( Throwable th)
              {
                  // A failed lookup is only logged, so the rebuild goes on without these entries,
                  // and the later attempts to recreate them are likewise only logged if they fail.
                  HSCLogUtils.serverLog(th, HSCLogUtils._CECClassLogInfo);

              }
            // An HSCCIMException with ID 01F5 triggers exactly one more delete; any other ID, or a
            // failure of that second delete, goes to the outer handler.
            try {
                ((CIMOMHandle) cimomHandle).deleteInstance(op);
            } catch (HSCCIMException e) {
                if( !e.getID().equals("01F5")) {
                    throw e;
                }
                else {
                    // Should try again
                    ((CIMOMHandle) cimomHandle).deleteInstance(op);
                }                    
            }
            // HscInfo recreation runs only after the system instance is created, and its errors
            // are logged without failing the method.
            try {
               ((CIMOMHandle)cimomHandle).createInstance( op, ci);
                

                try {
                
                    ((CIMOMHandle)cimomHandle).createInstance( key, ciRMCkey );
                    ((CIMOMHandle)cimomHandle).createInstance( key2, ciRMCkeyLength );
                }
                catch( Throwable th)
                {
                    HSCLogUtils.serverLog(th, HSCLogUtils._CECClassLogInfo);

                }

            } catch (Throwable th1) {
                // When creation fails, the instance is read back; if it exists anyway, the HscInfo
                // entries are still recreated before the original error is rethrown.
                CIMInstance temp = null;
                
                try {
                    temp = (CIMInstance)CimomWrapper.getInstance(cimomHandle,  op, ((CIMOMHandle)cimomHandle).getClass(op,false), false);
                } catch( Throwable th2) {
                }
                
                if( temp != null) {
                    try {
                        ((CIMOMHandle)cimomHandle).createInstance( key, ciRMCkey );
                        ((CIMOMHandle)cimomHandle).createInstance( key2, ciRMCkeyLength );
                    } catch (Throwable th3) {
                        HSCLogUtils.serverLog(th3, HSCLogUtils._CECClassLogInfo);
                    }
                }

                throw th1;
            }
            
        } catch (Throwable th) {
            
            th.printStackTrace();
            
            HSCLogUtils.serverLog(th, HSCLogUtils._CECClassLogInfo);
            
            
            // Non-CIM errors become HSCCIMException 01FF; CIMExceptions from the delete or create
            // are wrapped in an HSCCIMException.
            if( !(th instanceof CIMException)) {
                throw new HSCCIMException("01FF");
            }
            else {
                throw new HSCCIMException((CIMException)th);
            }

        }

	// 0 is returned once the delete and the create of the system instance have both succeeded.
	CIMValue returnValue = new CIMValue(new Integer(0));

	return returnValue;

	}


}

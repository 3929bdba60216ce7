package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscConstants;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hsc.security.HscPermission;
import com.ibm.hwmca.common.Trace;

import java.util.Hashtable;
import java.util.Vector;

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
 * Method provider for partition data recovery. It locks the CEC, brings it to state 1 (powering it
 * off and on again if needed), refreshes its stored instance and resources, then hands off to
 * RestoreNVRAMMethProv.restoreMethod.
 */
public class PartitionDataRecoverMethProv implements MethodProvider
{

    CIMOMHandle         m_CIMOMHandle = null;

    private ProviderCIMOMHandle pch             = null;

    HscProviderSocket   LCESocket     = null;

    InstanceProvider    ip            = null;

    /**
     * Debug category passed to GlobalConfig.debugLevel; console output below is printed only when
     * that level is above zero.
     */
    private static final int LPARProviderDebug = 2;

    /**
     * @see org.snia.wbem.provider.CIMProvider#initialize(org.snia.wbem.client.CIMOMHandle)
     */
    public void initialize(CIMOMHandle ch) throws CIMException
    {
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
            System.out.println("PartitionDataRecoverMethProv  MethodProvider - initialize");

        Trace.trace("apcshscT", "->PartitionDataRecoverMethProv-initialize");

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
            System.out.println("initialize - CIMOMHandle = " + ch);

        Trace.trace("apcshscD", "CIMOMHandle = ", ch.toString());

        // Save away the CIMOMHandle of the CIMOM using this provider.
        m_CIMOMHandle = ch;

        // Save off the provideder callback interface.  This interface
        // is used to get a reference to the internal provider
        pch = (ProviderCIMOMHandle)ch;

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
            System.out.println("initialize - ProviderCIMOMHandle = " + pch);
        Trace.trace("apcshscD", "ProviderCIMOMHandle = ", pch.toString());

        // For ease of calling, get a reference to the internal provider.
        ip = pch.getInternalProvider();

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
            System.out.println("initalize - InternalProvider = " + ip);
        Trace.trace("apcshscD", "InternalProvider = ", ip.toString());

        Trace.trace("apcshscT", "<- PartitionDataRecoverMethProv-initialize");
    }

    /**
     * @see org.snia.wbem.provider.CIMProvider#cleanup()
     */
    public void cleanup() throws CIMException
    {
        // Cleanup delegates to the internal provider, so initialize must have run first to set ip.
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
            System.out.println("tempMethodProvider  MethodProvider - cleanup");
        Trace.trace("apcshscT", "-> PartitionDataRecoverMethProv-cleanup");
        ((CIMProvider)ip).cleanup();
        Trace.trace("apcshscT", "<- PartitionDataRecoverMethProv-cleanup");
    }

    /**
     * @see org.snia.wbem.provider.MethodProvider#invokeMethod(org.snia.wbem.cim.CIMObjectPath,
     *      java.lang.String, java.util.Vector, java.util.Vector)
     */
    public CIMValue invokeMethod(CIMObjectPath cop, String method, Vector inParams, Vector outParams) throws CIMException
    {
        CIMValue rc = null;
        HscProviderSocket cspsock = null;
        int   backupMode          = 0;
        CIMInstance modifiedInstance = null;
        CIMInstance oldInstance      = null;
        String partitionName = null;

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
            System.out.println("Partition Data Recover  MethodProvider - invokeMethod");

        Trace.trace("apcshscT", "-> PartitionDataRecoverMethProv-invokeMethod");
        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
            System.out.println("invokeMethod - CIMObjectPath = " + cop);

        Trace.trace("apcshscD", "CIMObjectPath = ", cop.toString());

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
            System.out.println("invokeMethod - methodName = " + method);

        Trace.trace("apcshscD", "methodName = ", method);

        if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
            System.out.println("invokeMethod - inParams = " + inParams);

        Trace.trace("apcshscD", "inParams = ", inParams.toString());

            // Callers need unlock permission on "cec"; otherwise HSCCIMException "1584" is thrown,
            // before the try, whose finally unlocks through the socket.
            HscPermission hscPerms = new HscPermission("cec", HscPermission.HSC_ACTION_UNLOCK);
            if (!HscProviderUtils.checkPermission(hscPerms, null))
            {
                throw new HSCCIMException("1584");
            }
        boolean locked = false;
        try
        {

            // Reject calls to any other method on ibmhsc_computersystem
            if(cop.getObjectName().equalsIgnoreCase("ibmhsc_computersystem") && !method.equalsIgnoreCase("PartitionDataRecover"))
            {
            	System.out.println("Wrong method being called");
            	return new CIMValue(new Integer(-1));
            }

            // The first in-parameter is the object path of the system
            // whose partition data is to be recovered.

            // The second in-parameter is the backupMode to be used.

            if (inParams.size() != 2)
            {
                System.out
                        .println("invokeMethod - Invalid parameters ");
                Trace.trace("apcshscT", "<- PartitionDataRecoverMethProv-invokemethod");
                throw new CIMException("01FC");
            }

            //Extract the system object path and the backup mode
            CIMValue value1 = (CIMValue)inParams.elementAt(0);
            CIMObjectPath ropCOP = (CIMObjectPath)value1.getValue();
            backupMode = ((UnsignedInt8)((CIMValue)inParams.elementAt(1)).getValue()).intValue();
            CIMValue propValue =  m_CIMOMHandle.getProperty(ropCOP, "Name");
            // The trimmed Name selects the socket and also forms the backup file path used later.
            partitionName = ((String)propValue.getValue()).trim();

            cspsock = ProviderLceCommunication.obtainSocket( partitionName );

            if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
                System.out.println("\ninvokeMethod - LCESocket = " + cspsock);
            Trace.trace("apcshscD", "Obtained LCESocket ", cspsock.toString());

            System.out.println(" Check ...0.1");

            // CSP function arguments
            String[] commandargs = null;
            // Lock value 1 with this HSC ID takes the CSP lock, and a null reply counts as
            // failure. Once it is taken, the finally block sends value 2 to release it.
            if (HscProviderUtils.doCSPCommand(  "SET_LOCK_VALUE",
                                            new String[] { Integer
                                                .toString(1) ,
                                                           HscProviderUtils.getHscID()}, cspsock) == null)
            {
                throw new HSCCIMException("01F5");
            }
            locked = true;


            if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
                System.out.println("\ninvokeMethod - Locked CSP");

            Trace.trace("apcshscD", "Locked CSP");

            Short cecCapabilityMode =  null;

            //Get Cec Capability Mode.

            Hashtable dataOut = HscProviderUtils.doCSPCommand("GET_CEC_CAPABILITY_MODE", commandargs, cspsock);

            cecCapabilityMode = ((Integer)dataOut.get("MODE")).shortValue();


            if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
                System.out.println("\ninvokeMethod - cec mode is " + cecCapabilityMode);
            Trace.trace("apcshscD", "CEC Mode " + cecCapabilityMode);

            Short cecStateValue = null;

            dataOut = HscProviderUtils.doCSPCommand("GET_CEC_STATE", commandargs, cspsock);
            cecStateValue = ((Integer)dataOut.get("CEC_STATE")).shortValue();

            if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
                System.out
                        .println("\ninvokeMethod -  cec State is " + cecStateValue);
            Trace.trace("apcshscD", "CEC State " + cecStateValue);


            // The caller's vectors are emptied here and later refilled as the arguments for
            // restoreMethod.
            inParams.clear();
            outParams.clear();

            System.out.println(" Check ...1");

            //Check the state
            //If the state is 1 or 6 and the CEC
            //is in SMP mode, then perform a power off

            int smpPowerOffMaxTimeToSleep = 40;
            int smpCntr = 0;
            // Power-off is only attempted for state 1 or 6 with mode 0. The arguments are sent as
            // hex strings, here "ff" and "0".
            if ((cecStateValue.shortValue() == 1
                    || cecStateValue.shortValue() == 6)
                    && cecCapabilityMode.shortValue() == 0)
            {
            	System.out.println(" in the smp mode poweroff...");
                String cspParms[] = new String[2];
                cspParms[0] = Integer.toHexString(255);
                cspParms[1] = Integer.toHexString(0);



                try
                {
                    HscProviderUtils.doCSPCommand("SET_CEC_POWER_ON_OFF", cspParms, cspsock);
                }
                catch (Throwable th)
                {
                    th.printStackTrace();
                    throw new CIMException(" Failed to Power Off the machine");
                }


                // Worst case is 99,999 ms plus 40 polls with a 100 s sleep after each, about 68
                // minutes. Any throwable in this block, including the "0205" raised for state 12,
                // is logged below and rethrown.
                try
                {
                    //Sleep for about 100 seconds
                    Thread.sleep(99999L);

                    for (smpCntr = 0; smpCntr < smpPowerOffMaxTimeToSleep; smpCntr++)
                    {
                        dataOut = HscProviderUtils.doCSPCommand("GET_CEC_STATE", commandargs, cspsock);
                        cecStateValue = ((Integer)dataOut.get("CEC_STATE")).shortValue();
                        if (cecStateValue.shortValue() == 12)
                        {
                            Trace.trace("apcshscT", "Recover Partition Data - Cec in ERROR state");
                            Trace.trace("apcshscT", "<- PartitionDataRecoverMethProv-invokeMethod");
                            throw new CIMException("0205");
                        }
                        else if (cecStateValue.shortValue() == 3)
                        {
                            // The system is powered off
                            break;
                        }
                        else
                        {
                            // sleep for 100 seconds
                            Thread.sleep(100 * 1000);
                        }
                    }
                }
                catch (Throwable th)
                {
                    HSCLogUtils.serverLog(th, HSCLogUtils._CECClassLogInfo);
                    throw th;
                }

                // smpCntr reaches 40 only when all polls ran without reaching state 3.
                if (smpCntr == smpPowerOffMaxTimeToSleep)
                {
                    throw new CIMException(" Failed to Power Off the machine");
                }
            }

            System.out.println(" Check ...2");

            //power on LPAR standby
            if (cecStateValue.shortValue() != 1
                    || cecStateValue.shortValue() == 6)
            {


                // Power-on is only sent from state 3; the polling below runs for any state that
                // reached this block.
                if (cecStateValue.shortValue() == 3)
                {
                    // If the system is powered off, power it on in Partition Standby mode

                    String cspParms[] = new String[2];
                    cspParms[0] = Integer.toHexString(HscConstants.POWER_ON_STANDBY.intValue());
                    cspParms[1] = Integer.toHexString(HscConstants.PARTITION_MODE);

                    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
                        System.out.println("Powering On the system in LPAR standby mode");

                    HscProviderUtils.doCSPCommand("SET_CEC_POWER_ON_OFF", cspParms, cspsock);
                }

               int max_time_to_sleep = 60;
               int cntr = 0;
               System.out.println(" Check ...3");

               // Waits 300 s, then polls up to 60 times with 100 s between polls, about 6,300 s at
               // most. State 1 ends the wait.
               try
               {
                   // sleep for 300 seconds
	               Thread.sleep(300 * 1000);

	               for (cntr = 0; cntr < max_time_to_sleep; cntr++)
	               {
	                   // Get the state of the CEC
	                   dataOut = HscProviderUtils.doCSPCommand("GET_CEC_STATE", commandargs, cspsock);
			           cecStateValue = ((Integer)dataOut.get("CEC_STATE")).shortValue();
	                   if (cecStateValue.shortValue() == 12)
	                   {
                           Trace.trace("apcshscT", "Recover Partition Data - Cec in ERROR state");
	                       Trace.trace("apcshscT", "<- PartitionDataRecoverMethProv-invokeMethod");
	                       throw new CIMException("0205");
	                   }
	                   else if (cecStateValue.shortValue() == 1)
	                   {
                           break;
	                   }

	                   // sleep for 100 seconds
	                   Thread.sleep(100 * 1000);
	               }
               }
               catch (Throwable th)
               {
                   // The "0205" for state 12 and any other throwable are logged here and
                   // rethrown.
                   HSCLogUtils.serverLog(th, HSCLogUtils._CECClassLogInfo);
                   throw th;
               }
               System.out.println(" Check ...4");

               // cntr reaches 60 only when all polls ran without reaching state 1. An exception in
               // the wait is rethrown above.
               if (cntr == max_time_to_sleep)
               {
                   Trace.trace("apcshscT", "Recover Partition Data - Power On LPAR Standby failed");
                   Trace.trace("apcshscT", "<- PartitionDataRecoverMethProv-invokeMethod");
                   throw new CIMException("0206");
               }

            }

            // Refresh the CEC state and mode and update its resources

            inParams.clear();
            outParams.clear();

            System.out.println(" Check ...5");

            // Failures while refreshing state, the instance or resources are only logged; the
            // NVRAM restore still runs.
            try
            {

                // get the states of the CEC and get the updated property
                dataOut =  HscProviderUtils.doCSPCommand("GET_CEC_STATE", commandargs, cspsock);
		        cecStateValue = ((Integer)dataOut.get("CEC_STATE")).shortValue();

                dataOut  = HscProviderUtils.doCSPCommand("GET_CEC_CAPABILITY_MODE", commandargs, cspsock);
                cecCapabilityMode = ((Integer)dataOut.get("MODE")).shortValue();

                oldInstance = ComputerSystemInstProv.cimHandle.getInstance(ropCOP, false);

                modifiedInstance  = oldInstance.filterProperties( null, true, true);
                // State and mode are stored as UnsignedInt8 values taken from the fresh CSP
                // queries.
                modifiedInstance.setProperty("State", new CIMValue(new UnsignedInt8(cecStateValue.shortValue())));
                modifiedInstance.setProperty("Mode", new CIMValue(new UnsignedInt8(cecCapabilityMode.shortValue())));

                System.out.println(" the old instance is ,," + oldInstance);
                System.out.println(" the new  instance is ,," + modifiedInstance);

                //Update the persistent resouces associated with the system
                ComputerSystemProvUtils.updateCecResources(cspsock, ropCOP, modifiedInstance);

                // Remove all the orphan resources
               if( (cecStateValue.shortValue() == 1)
                      && (cecCapabilityMode.shortValue() == 255))
               {
                   //Remove all the resources - memory, io, proc and lparcollsettings associated
                   // with Cec - Cec.
                   HscProviderUtils.deletePartResAss(ropCOP,m_CIMOMHandle);
                   HscProviderUtils.deleteMemoryResources(ropCOP,m_CIMOMHandle);
                   HscProviderUtils.deleteProcessorResources(ropCOP, m_CIMOMHandle);
                   HscProviderUtils.deleteIOResources(ropCOP, m_CIMOMHandle);


                   // Rebuild the resources of the Cec
                   ComputerSystemProvUtils.buildCecResources(cspsock, ropCOP, modifiedInstance);
               }
            }
            catch(Throwable Th)
            {
                HSCLogUtils.serverLog(Th, HSCLogUtils._CECClassLogInfo);
            }

            // Invoke the Restore NVRAM method
            if (backupMode == 1)
            {
                // Passing the parameter as available backup files.
                inParams.add(new CIMValue(new UnsignedInt8(
                        (short) 2)));
                String backUPFile = "/var/hsc/profiles/"
                    + partitionName + "/backupFile";


                // BackUp path and file name.
                inParams.add(new CIMValue(backUPFile));
            }
            else
            {
                // Passing the parameter as No backup files
                inParams.add(new CIMValue(new UnsignedInt8(
                        (short) 5)));

                // A placeholder path keeps restoreMethod's in-params at two entries in both
                // branches.
                inParams.add(new CIMValue(" "));
            }
            System.out.println(" Check ...6" + inParams);

            RestoreNVRAMMethProv.restoreMethod(ropCOP,
                                               inParams,
                                               outParams,
                                               partitionName,
                                               m_CIMOMHandle,
                                               cspsock);


            // 1 signals success and is returned only after the finally block has released the
            // lock.
            rc = new CIMValue(new UnsignedInt8((short)1));
        }
        catch (Throwable th)
        {
            // Every throwable leaves this method wrapped in an HSCCIMException.
            HSCLogUtils.serverLog(th, HSCLogUtils._CECClassLogInfo);
            throw new HSCCIMException(th);
        }
        finally
        {
			// Lock value 2 releases the CSP lock taken at the start. If this fails, "01F6"
			// replaces any return value or exception from the try block.
			try
            {
			    if (locked)
			        HscProviderUtils.doCSPCommand(  "SET_LOCK_VALUE",
			                                        new String[] { Integer.toString(2),
			                                                       HscProviderUtils.getHscID()},
			                                                       cspsock);
			    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
			        System.out.println("\ninvokeMethod - Unlocked CSP");

		        Trace.trace("apcshscD", "Unlocked CSP");
		    }
            catch (Throwable th1)
            {
                HSCLogUtils.serverLog(th1, HSCLogUtils._CECClassLogInfo);
                throw new HSCCIMException("01F6");
            }
            finally
            {
                // The socket lock is released even when the unlock command fails.
                try
                {
					if (cspsock != null)
                        cspsock.releaseLock();

                    if (GlobalConfig.debugLevel(LPARProviderDebug) > 0)
                        System.out.println("\ninvokeMethod - Released LCESocket");

                    Trace.trace("apcshscD", "Released LCESocket ", cspsock.toString());

				}
                catch (Throwable th)
                {
                    HSCLogUtils.serverLog(th, HSCLogUtils._CECClassLogInfo);
                }
		    }
        }

        Trace.trace("apcshscT", "<- PartitionDataRecoverMethProv-invokeMethod");

        return rc;
    }
}

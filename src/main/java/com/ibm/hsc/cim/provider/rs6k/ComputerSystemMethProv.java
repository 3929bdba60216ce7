package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.ProviderLceCommunication;
import com.ibm.hsc.security.HscPermission;
import com.ibm.hwmca.common.Trace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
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
 * Class name: ComputerSystemMethProv
 * Description: This Method provider class will provide methods to power on a Cec.
 */
public class ComputerSystemMethProv implements MethodProvider
{

	/**
	 * Set by initialize and shared by every instance of this class, so the last handle given wins.
	 */
	private static ProviderCIMOMHandle cimomhandle = null;
    private static InstanceProvider ip = null;
    private static CIMOMHandle cimHandle = null;
    
    public void initialize(CIMOMHandle arg0) throws CIMException
	{
		if(GlobalConfig.debugLevel(1) > 0)
			System.out.println("In CecMethodProvider initialize");            
		
		Trace.trace("apcshscT", "-> ComputerSystemMethProv-initialize");
		ComputerSystemMethProv.cimHandle = arg0;
		// initialize requires a ProviderCIMOMHandle; any other CIMOMHandle fails this cast.
		cimomhandle = (ProviderCIMOMHandle) arg0;
        ip = cimomhandle.getInternalProvider();
		Trace.trace("apcshscT","<- ComputerSystemMethProv-initialize");
	}
	
	public void cleanup() throws CIMException
	{
		if(GlobalConfig.debugLevel(1) > 0)
			System.out.println("In cleanup");            
		// Cleanup is handed to the internal provider taken from the handle in initialize.
		Trace.trace("apcshscT", "-> ComputerSystemMethProv-cleanup");
		((CIMProvider) ip).cleanup();
		Trace.trace("apcshscT", "<- ComputerSystemMethProv-cleanup");
	}

    /**
     * Description: This method allows specifying the power-on mode to use.
     * Parameters: 1. Power on value : values allowed 1 to 7
     * 			   2. Mode : values allowed 0x00 and 0xFF
     */
    public CIMValue invokeMethod(CIMObjectPath cop, String methodName, Vector inParms, Vector outParms) throws CIMException
	{
        
    	/************************************************
		 * Declarations 
		 *************************************************/
        int currentState = -1;
		int i = 0;
		Object method_outValue = null;
        Object method_type = null;
        String[] inputTokens1 = new String[2];
		String[] responseTokens1 = new String[2];
		Trace.trace("apcshscT", "-> ComputerSystemMethProv-invokemethod");
		// The permission check runs before any validation, so a caller without power-on authority
		// gets 1584 whatever the method or parameters.
		if (!HscProviderUtils.checkPermission(
				new HscPermission("cec",HscPermission.HSC_ACTION_POWERON),
				null))
			{
				Trace.trace("apcshscT", "<- ComputerSystemMethProv-invokemethod");
				throw new CIMException("1584");
			}
		
		/************************************************
		 * Validations
		 *************************************************/
		if (cop.getObjectName().equalsIgnoreCase("ibmhsc_computersystem")) 
        {
        	// The method-name and parameter-count checks apply only to ibmhsc_computersystem
        	// paths; other paths go straight to validateParameters.
        	if(!methodName.equalsIgnoreCase("poweron")) 
        	{
        		Trace.trace("apcshscT", "<- ComputerSystemMethProv-invokemethod");
        		throw new CIMException("1583");
        	}
        	
        	int len = inParms.size();
			if (len != 2)  
			{
				if(GlobalConfig.debugLevel(1) > 0)
					System.out.println("In size :" + len);
				Trace.trace("apcshscT", "<- ComputerSystemMethProv-invokemethod");
				throw new CIMException("01FB");
			}
        }

		/************************************************
		 * Validations
		 * 1. Since we are passing UnsignedInt8 values, negative values would not go here
		 * 2. power : values allowed 1 to 7
		 * 3. mode : values allowed : 0x00 and 0xFF (255)
		 *************************************************/
		if (validateParameters(inParms, inputTokens1) != 0)
		{
			Trace.trace("apcshscT", "<- ComputerSystemMethProv-invokemethod");
			throw new CIMException("01FC");
		}
		/************************************************
		 * Since it came till here, the parameters must be fine.
		 *************************************************/
			
		System.out.println("Power on mode :" + inputTokens1[1]);

        HscProviderSocket sock = null;

        /*Get the CEC name */
        
        String cecName = (String)(cimomhandle.getProperty(cop,"Name").getValue());
        // The trimmed name is the key for both the socket lookup and OP_POLLER_TABLE.
        cecName = cecName.trim();

        try 
        {
        	// The socket is obtained before the lock, so on failure there is nothing to release.
        	sock = ProviderLceCommunication.obtainSocket(cecName);
        } 
    	catch(Exception exc) 
    	{
    			Trace.trace("apcshscT", "Exception obtaining socket - ComputerSystemMethProv");
    			Trace.trace("apcshscT", "<- ComputerSystemMethProv-invokeMethod");
    			HSCLogUtils.serverLog(exc, HSCLogUtils._CECClassLogInfo);                       
        		throw new CIMException("138A");
    	}
    	
    	/*Build lock command*/
        String[] lockComd = new String[2];
    	lockComd[0] = Integer.toHexString(1);//Power ON lock
    	lockComd[1] = HscProviderUtils.getHscID();
    	
        // Lock failure happens before the try/finally below, so the socket lock must be released
        // here.
        try
    	{
   	 		HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", lockComd, sock);
    	} 
        catch(CIMException cimexcpt) 
        {
			Trace.trace("apcshscT", "Exception obtaining CSP lock - ComputerSystemMethProv");
			Trace.trace("apcshscT", "<-ComputerSystemMethProv-invokeMethod");
        	sock.releaseLock();
        	HSCLogUtils.serverLog(cimexcpt, HSCLogUtils._CECClassLogInfo);            	
        	throw new CIMException("01F5");
		}      
        	// From here on, the finally always sends the unlock command and releases the socket
        	// lock, whether power-on succeeds or fails.
        	try
        	{
        		/************************************************
				  * Get the current CEC state and validate. If already powered on, make sure you don't power on again.
				  *************************************************/
        		
        		Hashtable dataRows1 = new Hashtable();
				dataRows1 = HscProviderUtils.doCSPCommand("GET_CEC_STATE",null,sock);
				
				// An empty reply leaves currentState at -1, which passes the state check below.
				if (!dataRows1.isEmpty())
				{
					currentState =  ((Integer) dataRows1.get("CEC_STATE")).intValue();
					if(GlobalConfig.debugLevel(1) > 0)
						System.out.println("The CEC State : " + currentState);
				}

				if (currentState == 1 || currentState == 6)
				{
					Trace.trace("apcshscT","<-ComputerSystemMethProv-invokeMethod");
					// This is thrown inside the try; the catch below passes it on as 01FE.
					throw new CIMException("01FE");
				}
				
				/************************************************
				 * Now its time to go ahead and actually turn on the Power.
				 *************************************************/

				Hashtable dataRows = null;
				// inputTokens1 holds lowercase hex strings, e.g. power 7 and mode 255 are sent as
				// "7" and "ff".
				dataRows = HscProviderUtils.doCSPCommand("SET_CEC_POWER_ON_OFF",inputTokens1,sock);
				
				if(GlobalConfig.debugLevel(1) > 0)
					System.out.println("After Building the command" + dataRows);
				if(!(dataRows.isEmpty()))
				{
					responseTokens1[0] = ((Integer) dataRows.get("POWER_MODE_VALUE")).toString().trim();
					responseTokens1[1] = ((Integer) dataRows.get("MODE_SETTING")).toString().trim();
				}

				/* Update the maxPollFreq of OpPanelPoller for this CEC and
				 * set it to 0
				 */
				OpPanelPoller opP = null;
				
				// Poller problems, including a CEC with no table entry, are only logged and do not
				// fail the power-on.
				try
				{
					opP = (OpPanelPoller)OpPanelPoller.OP_POLLER_TABLE.get(cecName);
					opP.setMaxPollFreq(0,5);
				}
				catch(Throwable thr)
				{
					HSCLogUtils.serverLog(thr, HSCLogUtils._CECClassLogInfo);
				}
            }
            catch (Exception e1) 
			{
				if(GlobalConfig.debugLevel(1) > 0)
					System.out.println(e1.getMessage());
				Trace.trace("apcshscT", "<- ComputerSystemMethProv-invokeMethod");
				HSCLogUtils.serverLog(e1, HSCLogUtils._CECClassLogInfo);            	
				if (currentState == 1 || currentState == 6)
					throw new CIMException("01FE");
				throw new CIMException("01FD");
			}
            finally
			{
        		try 
        		{
	            	/************************************************
					  * Release the locks
					  *************************************************/
		            lockComd[0] = Integer.toHexString(2);//Power on unlock
            		lockComd[1] = HscProviderUtils.getHscID();
	            	HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", lockComd, sock);

				} 
        		catch (Throwable e) 
				{
					HSCLogUtils.serverLog(e, HSCLogUtils._CECClassLogInfo);
					// An exception thrown here replaces any exception already leaving the try
					// block; the inner finally still releases the socket lock.
					throw new HSCCIMException("01F6");
				}
            	finally
            	{
                	try {
                    		// Runs even when the unlock command failed.
                    		sock.releaseLock();			// release.
    			         	} 
                	catch(Throwable thr) {
                		HSCLogUtils.serverLog(thr, HSCLogUtils._CECClassLogInfo);
                	}
            	}
			}

        	return(new CIMValue(new Integer(0)));
    	}
    	
    /**
     * Returns 0 when both values are valid, 1 for more than two values, 2 for a bad power value,
     * 3 for a bad mode. Expects
     * inParms to hold CIMValues wrapping UnsignedInt8, two at most, and fills inputTokens1 with
     * their hex strings.
     */
    public int validateParameters(Vector inParms, String[] inputTokens1) {
		/************************************************
		 * Validations
		 * 1. Since we are passing UnsignedInt8 values, negative values would not go here
		 * 2. power : values allowed 1 to 7
		 * 3. mode : values allowed : 0x00 and FF (255)
		 *************************************************/
		
		int i = 0;
		
		// input values of int
		Integer[] inputInt = new Integer[2];
		// Slots default to 0 when fewer than two parameters are given.
		int[] inputIntConverted = new int[2];
		
		if (inParms.size() > 2)
		{
			return 1;
		}
		for (Enumeration e = inParms.elements(); e.hasMoreElements(); )
		{
			UnsignedInt8 ui8 = ((UnsignedInt8)(((CIMValue) e.nextElement()).getValue()));
			inputInt[i] = new Integer(ui8.intValue());
			inputIntConverted[i] = inputInt[i].intValue();
			inputTokens1[i] = Integer.toHexString(inputIntConverted[i]);
			i++;
		}
		for (; i < 2; i++)
			inputTokens1[i] = Integer.toHexString(inputIntConverted[i]);
		
		// check and see if the first parameter is valid (in range)
		if ((inputIntConverted[0]<=0) || (inputIntConverted[0]>=8))
		{
			return 2;
		}
		// check and see if the second parameter is valid (in range)
		if ((inputIntConverted[1]!=0) && (inputIntConverted[1]!=255))
		{
			return 3;
		}
		// now, both first and second parameters are valid, return success
		return 0;
	}

}

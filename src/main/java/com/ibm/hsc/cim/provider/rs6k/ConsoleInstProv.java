/*
 * Serves the console CIM class as an instance provider. createInstance builds the console instance
 * from hardware VPD, then stores linked chassis, card, memory, operating system, network setting
 * and LPAR management instances, each tied to the console by an association. deleteInstance
 * removes those parts before the console. The create helpers are chained so that each returns the
 * VPD text it was given with its own keyword lines appended. Reads, enumerations and updates pass
 * straight to CimomWrapper, or to the internal provider for queries, so initialize must run before
 * any other call.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.cim.exceptions.HSCCIMException;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HSCVPD;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hwmca.common.Trace;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMQualifier;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbemcfg.GlobalConfig;

/**
 * The instance provider for the IBMHSC_Console class.
 */
public class ConsoleInstProv implements InstanceProvider
{
    /**
     * Handle received in initialize. Every getClass, create, delete and wrapper call in this class
     * goes through it, so it must be set before any other method runs.
     */
    private ProviderCIMOMHandle _provCimomHandle = null;
    /**
     * Internal provider taken from the handle in initialize. execQuery calls it directly, and
     * cleanup casts it to CIMProvider to clean it up.
     */
    private InstanceProvider _internalProv = null;
    /**
     * VPD reader made anew on each createInstance. The chassis, card and memory helpers read this
     * field rather than a local, so they only work when called from createInstance after it is
     * set. It stays null until the first create.
     */
    private HSCVPD _vpd = null;

    /**
     * Stores the handle and the internal provider obtained from it. Any failure, including the
     * cast when the handle is not a ProviderCIMOMHandle, is logged and rethrown wrapped in
     * HSCCIMException.
     */
    public void initialize(CIMOMHandle ch)
        throws CIMException
    {

        try	
        {			
			Trace.trace("aphchscT","-> initialized");
			Trace.trace("aphchscF","ch = "+ch);

            if (GlobalConfig.debugLevel(13) > 0)
            {
                System.out.println("##################################");
                System.out.println("In ConsoleInstProv initialized");
            }
            _provCimomHandle = (ProviderCIMOMHandle) ch;
            _internalProv = _provCimomHandle.getInternalProvider();
			Trace.trace("aphchscD","_internalProv = "+_internalProv);

            if (GlobalConfig.debugLevel(13) > 0)
            {
               System.out.println("End of ConsoleInstProv initialized");
               System.out.println("###################################");
            }
        }

        catch (Throwable t)
        {
            HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
            throw new HSCCIMException(t);
        }

         finally
        {
            Trace.trace("aphchscT","<- initialized");
        }


    }    public void cleanup()
        throws CIMException
    {
		// Passes cleanup on to the internal provider. If initialize never ran, _internalProv is
		// null, and the resulting exception is logged and rethrown wrapped.
		try {
			Trace.trace("aphchscT","-> cleanup");			

      		((CIMProvider)_internalProv).cleanup();
		}
		catch (Throwable t)
        {
            HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
            throw new HSCCIMException(t);
        }

		finally
        {
            Trace.trace("aphchscT","<- cleanup");
        }

    }



    /**
     * Runs only when VPD is present; otherwise it fails with 1781. The console name is the model
     * and serial joined by '*'. The console is stored under that key, its parts are created and
     * linked to it, and the gathered VPD text is then set on it with a second write. Helper
     * failures arrive already as HSCCIMException and are rewrapped as they are. Any other failure
     * becomes 1778.
     */
    public CIMObjectPath createInstance(CIMObjectPath op, CIMInstance ci)
        throws CIMException
    {
		try {
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("##################################");
				System.out.println("In ConsoleInstProv createInstance");
				System.out.println("old op = " + op);
				System.out.println("old op's namespace = " + op.getNameSpace());
			}

			Trace.trace("aphchscT","-> createInstance");
			Trace.trace("aphchscF","op = "+ op);
			Trace.trace("aphchscF","ci = "+ ci);


			CIMObjectPath retPath = null;



			// Replaced on every create. The helpers called below read this field, so it must be
			// assigned before the chain runs.
			_vpd = new HSCVPD();
			Trace.trace("aphchscF","_vpd = "+ _vpd);


			String systemName  = null;
			InetAddress hostAddr = null;
			String vpdStr = "";
			if (_vpd.isVPDPresent())
			{
				String modelData = _vpd.getHSCModel();
				Trace.trace("aphchscF","modelData = "+ modelData);

				String serialNumData = _vpd.getHSCSerialNumber();
				Trace.trace("aphchscF","serialNumData = "+ serialNumData);  

				if (GlobalConfig.debugLevel(13) > 0)
				{
					System.out.println("********************>>> ");			
					System.out.println("modelData = "+ modelData);
					System.out.println("serialNumData = "+ serialNumData);
					System.out.println("<<<******************** ");
				}

				// Example: model "ABCD" and serial "123" give "ABCD*123". This same string becomes
				// the console Name key and the system-name key of the memory, OS, network setting
				// and LPAR management instances.
				systemName = modelData.concat("*").concat(serialNumData);

				// The local host found here is reused for the network setting's IP address, host
				// name and *NA VPD line.
				hostAddr = InetAddress.getLocalHost();

				String inetAddress = hostAddr.getHostAddress();
				Trace.trace("aphchscF","hostAddr = "+ inetAddress);

				Vector memoryInstVPD = new Vector();
				// Name and CreationClassName are set before getKeyValuePairs is called, so the
				// path keys below come from these values.
				ci.setProperty("Name", new CIMValue(systemName));
				ci.setProperty("CreationClassName", new CIMValue("IBMHSC_Console"));

				// The caller's object path is changed in place to the fixed namespace and to the
				// keys just set. This path is then used for both the delete and the create.
				op.setNameSpace("root/ibmhscV1_0");
				op.setKeys(ci.getKeyValuePairs());
			        // Delete instance if exists.
		                try {
				   ((CIMOMHandle)_provCimomHandle).deleteInstance(op);
		 		}catch(Throwable t) {
				  	// A failed delete is only logged, so creation goes on whether or not an
				  	// earlier instance existed.
				  	HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
				}

                 		if (GlobalConfig.debugLevel(13) > 0)
                 		{
                 		    System.out.println("getKeyValuePairs() = " + ci.getKeyValuePairs());
                 		    System.out.println("op = " + op);
                 		    System.out.println("new op's namespace = " + op.getNameSpace());

                                }
				// retPath, the path of the stored console, is the association end that each helper
				// links its part to.
				retPath = CimomWrapper.createInstance(_provCimomHandle, op, ci);
				Trace.trace("aphchscF","retPath = "+ retPath);


				if (GlobalConfig.debugLevel(13) > 0)
				{
					System.out.println("retPath = " + retPath);
				}

				String createdName = systemName;	

				// Nested calls run innermost first: chassis, then card, memory, OS and network
				// setting, each appending lines to the text it receives. Example: the two seed
				// lines gain *TM, *SE and *MN from the chassis, then *PN, *SZ, *OS and *NA, giving
				// nine lines in that order.
				vpdStr =	_createNetworkSettingInst(createdName, retPath, hostAddr, 
			                 _createOSInst(createdName, retPath, 
			            	_createMemInst(createdName, retPath, 
			        	 _createMotherBoardInst(retPath, 
			    	_createChassisInst(retPath, 
					""																		
						+"*FC ????????\n"																						
						+"*DS pSeries Hardware Management Console\n"))))); 	
				Trace.trace("aphchscF","vpdStr = "+ vpdStr);

				// LPAR management adds an instance and an association but no VPD text, so it runs
				// outside the chain.
				_createLparManagementInst(createdName, retPath);

				if (GlobalConfig.debugLevel(13) > 0)
				{
					System.out.println(">>>>>>>>>>>>>>>>>>>>>>>> VPD = " + vpdStr); 
				}  

				// The VPD text is known only after the parts exist. It is therefore written by a
				// second store to retPath rather than in the first create.
				ci.setProperty("VPD", new CIMValue(vpdStr));  

				CimomWrapper.setInstance(_provCimomHandle, retPath, ci);
				// Send a two-byte notification to the local provider socket.
				Socket socket = null;
				try {
					String host = InetAddress.getLocalHost().getHostName();

					// Connects to port 9734 on the local host name with a 2000 ms socket timeout
					// and writes the bytes -1 and 4. Any failure here is only logged and does not
					// fail the create, and the finally block closes the socket.
					socket = new HscProviderSocket(host, 9734);
					socket.setSoTimeout(2000);
					byte notify[] = new byte[2];
					notify[0] = (byte)-1;
					notify[1] = (byte)4;
					DataOutputStream outStr = new DataOutputStream(socket.getOutputStream());
					outStr.write(notify,0,notify.length);
					outStr.flush();
				} catch(Throwable t) {
				  	HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
 				} finally {
					if (socket != null) {
						try {
							socket.close();
						} catch(Throwable t) {
							HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
						}
					}
				}
			}
			else
			{
				// Without VPD nothing is stored and the caller gets 1781. Because this is already
				// an HSCCIMException, the catch below rewraps it instead of replacing it with
				// 1778.
				throw new HSCCIMException("1781");
			}

			// retPath is the path returned by the first create; the later VPD write does not
			// change it.
			return retPath;
		}

		catch (Throwable t)
        	{
        	    HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
        	    if (!(t instanceof HSCCIMException))
            		throw new HSCCIMException("1778");
        	    else
            		throw new HSCCIMException(t);
        	}

		finally
        	{
            		Trace.trace("aphchscT","<- createInstance");
        	}
		}



    /**
     * Removes the console's parts, then the console itself. Each part helper runs in its own try,
     * so one failure is logged and the others still run. Only a failure of the final console
     * delete reaches the caller, as 1780 or as a wrapped HSCCIMException.
     */
    public void deleteInstance(CIMObjectPath op)
        throws CIMException
    {
		try {
			Trace.trace("aphchscT","-> deleteInstance");
			Trace.trace("aphchscF","op = "+ op);

			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("##################################");
				System.out.println("In ConsoleInstProv deleteInstance");
			}

			try   
			{
				_deleteMotherBoardInst(op);
			}
			catch (Throwable t)
			{
				HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			}
			try   
			{
				_deleteChassisInst(op);
			}
			catch (Throwable t)
			{
				HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			}
			try   
			{
				_deleteNetworkSettingInst(op);
			}
			catch (Throwable t)
			{
				HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			}
			try   
			{
				_deleteLparManagementInst(op);
			}
			catch (Throwable t)
			{
				HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			}
			try   
			{
				_deleteOSInst(op);
			}
			catch (Throwable t)
			{
				HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			}
			try   
			{
				_deleteMemoryInst(op);
			}
			catch (Throwable t)
			{
				HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			}

			// The console is deleted last, after the helpers have used op to find the associations
			// that point at it.
			CimomWrapper.deleteInstance(_provCimomHandle, op);
		}
		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("1780");
			else
	            throw new HSCCIMException(t);

			
		}
		finally
		{
			Trace.trace("aphchscT","<- deleteInstance");
		}
	}




    /**
     * Passes the enumeration straight to CimomWrapper with the caller's arguments. Any error is
     * logged and wrapped.
     */
    public Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc)
        throws CIMException
    {
		try {
			Trace.trace("aphchscT","-> enumInstances");
			Trace.trace("aphchscF","op = "+ op);
			Trace.trace("aphchscF","deep = "+ deep);
			Trace.trace("aphchscF","cc = "+ cc);

			Vector vec = null;

			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("##################################");
				System.out.println("In ConsoleInstProv enumInstance");
			}

			vec = CimomWrapper.enumInstances(_provCimomHandle, op, deep, cc);

			return vec;  
		}

		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			throw new HSCCIMException(t);
		}

		finally
		{
			Trace.trace("aphchscT","<- enumInstances");
		}


	}




	/**
	 * Same as the other overload, but also passes localOnly through to CimomWrapper.
	 */
	public Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc, boolean localOnly)
		throws CIMException
	{
		try 
		{
			Trace.trace("aphchscT","-> enumInstances");
			Trace.trace("aphchscF","op = "+ op);
			Trace.trace("aphchscF","deep = "+ deep);
			Trace.trace("aphchscF","cc = "+ cc);
			Trace.trace("aphchscF","localOnly = "+ localOnly);

			Vector vec = null;

			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("##################################");
				System.out.println("In ConsoleInstProv enumInstance");
			}

			vec = CimomWrapper.enumInstances(_provCimomHandle, op, deep, cc, localOnly);

			return vec;
		}

		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			throw new HSCCIMException(t);
		}

		finally
		{
			Trace.trace("aphchscT","<- enumInstances");
		}
	}

    /**
     * Unlike the other reads, the query goes to the internal provider itself rather than through
     * CimomWrapper. It therefore relies on initialize having set _internalProv.
     */
    public Vector execQuery(CIMObjectPath op, String query, int q1, CIMClass cc)
        throws CIMException
    {

		try   
		{
			Trace.trace("aphchscT","-> execQuery");
			Trace.trace("aphchscF","op = "+ op);
			Trace.trace("aphchscF","query = "+ query);
			Trace.trace("aphchscF","q1 = "+ q1);
			Trace.trace("aphchscF","cc = "+ cc);

			Vector vec = null;

			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("##################################");
				System.out.println("In ConsoleInstProv execQuery");
			}

			vec = _internalProv.execQuery(op, query, q1, cc);

			return vec;

		}

		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			throw new HSCCIMException(t);
		}

		finally
		{
			Trace.trace("aphchscT","<- execQuery");
		}
    }




	/**
	 * Fetches the stored instance through CimomWrapper as it is. No property is filled in or
	 * computed here.
	 */
	public CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly)
		throws CIMException
	{

		try 
		{
			Trace.trace("aphchscT","-> getInstance");
			Trace.trace("aphchscF","op = "+ op);
			Trace.trace("aphchscF","cc = "+ cc);
			Trace.trace("aphchscF","localOnly = "+ localOnly);

			CIMInstance ci = null;

			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("##################################");
				System.out.println("In ConsoleInstProv getInstance");
			}

			ci = CimomWrapper.getInstance(_provCimomHandle, op, cc, localOnly);
			return ci;
		}

		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			throw new HSCCIMException(t);
		}

		finally
		{
			Trace.trace("aphchscT","<- getInstance");
		}
	}



	/**
	 * Stores the caller's instance through CimomWrapper without the VPD gathering or part creation
	 * that createInstance does.
	 */
	public void setInstance(CIMObjectPath op, CIMInstance ci)
		throws CIMException
	{
		try {
			Trace.trace("aphchscT","-> setInstance");
			Trace.trace("aphchscF","op = "+ op);
			Trace.trace("aphchscF","ci = "+ ci);

			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("##################################");
				System.out.println("In ConsoleInstProv setInstance");
			}
			CimomWrapper.setInstance(_provCimomHandle, op, ci);
		}

		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			throw new HSCCIMException(t);
		}


		finally
		{
			Trace.trace("aphchscT","<- setInstance");
		}
	}


	/**
	 * Creates a CIM_Card for the motherboard and links it to the console with
	 * CIM_ComputerSystemPackage, with the card as Antecedent and the console as Dependent. It
	 * returns vpdStr plus a *PN line holding the motherboard value, which is also used as Tag and
	 * SerialNumber. With no VPD it fails with 1781; other failures become 1779.
	 */
	private String _createMotherBoardInst(CIMObjectPath consolePath, String vpdStr) 
		throws CIMException
	{
        try 
		{
			Trace.trace("aphchscT","-> _createMotherBoardInst");
			Trace.trace("aphchscF","consolePath = "+ consolePath);
			Trace.trace("aphchscF","vpdData = "+ vpdStr);

				CIMClass cardClass = 
					((CIMOMHandle)_provCimomHandle).getClass(
			   	 		new CIMObjectPath("CIM_Card","root/ibmhscV1_0"), false);
				Trace.trace("aphchscD","cardClass = "+ cardClass);

				CIMInstance cardInst = cardClass.newInstance();

				String motherBoardVPDData = null;
				if(_vpd.isVPDPresent()) {
					String motherBoardData = _vpd.getHSCMotherboard();
					motherBoardVPDData = vpdStr.concat("*PN ").concat(motherBoardData).concat("\n");	
					if (GlobalConfig.debugLevel(13) > 0)
					{
						System.out.println("motherboardData = " + motherBoardData);
					}
					Trace.trace("aphchscF","motherboard data = "+ motherBoardData);
					cardInst.setProperty("CreationClassname",new CIMValue("CIM_Card"));
					cardInst.setProperty("Tag", new CIMValue(motherBoardData));
					cardInst.setProperty("SerialNumber", new CIMValue(motherBoardData));

					if (GlobalConfig.debugLevel(13) > 0)
					{
						System.out.println("motherBoard = " + cardInst);
						System.out.println("keys = " + cardInst.getKeyValuePairs());
					}

					CIMObjectPath op = new CIMObjectPath("CIM_Card","root/ibmhscV1_0");
					// Keys are read from the filled instance, so they reflect the properties set
					// above.
					op.setKeys(cardInst.getKeyValuePairs());
					CIMObjectPath retPath = CimomWrapper.createInstance(_provCimomHandle, op, cardInst);
					Trace.trace("aphchscD","retPath = "+ retPath);

					if (GlobalConfig.debugLevel(13) > 0)
					{
						System.out.println("retPath = " + retPath);
					}

					CIMClass csPackageClass = 
						((CIMOMHandle)_provCimomHandle).getClass(
				   	 		new CIMObjectPath("CIM_ComputerSystemPackage","root/ibmhscV1_0"), false);

					CIMInstance assocInst = csPackageClass.newInstance();
					// The same association class also links the chassis. The delete helpers tell
					// the card and the chassis apart by the class name of the Antecedent.
					assocInst.setProperty("Dependent", new CIMValue(consolePath));
					assocInst.setProperty("Antecedent", new CIMValue(retPath));
					if (GlobalConfig.debugLevel(13) > 0)
					{
						System.out.println("assoc key = " + assocInst.getKeyValuePairs());
					}

					op = new CIMObjectPath("CIM_ComputerSystemPackage","root/ibmhscV1_0");
					op.setKeys(assocInst.getKeyValuePairs());
			   		CIMObjectPath retAssocPath = 
						CimomWrapper.createInstance(_provCimomHandle, op, assocInst);
					Trace.trace("aphchscD","retAssocPath = "+ retAssocPath);
					if (GlobalConfig.debugLevel(13) > 0)
					{
						System.out.println("retAssocPath = " + retAssocPath);
					}
				}
				else 
				{
					throw new HSCCIMException("1781");
				}


				return motherBoardVPDData;
		} 
		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("1779");
			else
	            		throw new HSCCIMException(t);
		}


		finally
		{
			Trace.trace("aphchscT","<- _createMotherBoardInst");
		}

	}




    /**
     * Creates the CIM_Chassis and links it to the console through CIM_ComputerSystemPackage in the
     * same roles as the card. It appends *TM, *SE and *MN lines to vpdStr. With no VPD it fails
     * with 1781; other failures become 177A.
     */
    private String _createChassisInst(CIMObjectPath consolePath, String vpdStr)
        throws CIMException
	{
		try 
		{
			Trace.trace("aphchscT","-> _createChassisInst");
			Trace.trace("aphchscF","consolePath = "+ consolePath);
			Trace.trace("aphchscF","vpdData = "+ vpdStr);


			CIMClass chassisClass = ((CIMOMHandle)_provCimomHandle).getClass(
		                                       new CIMObjectPath("CIM_Chassis","root/ibmhscV1_0"), false);
			CIMInstance chassisInst = chassisClass.newInstance();	

			String chassisVPDData = null;
			chassisInst.setProperty("CreationClassName", new CIMValue("CIM_Chassis"));

			if(_vpd.isVPDPresent()) 
        	{

				String modelData = _vpd.getHSCModel();
				String serialNumData = _vpd.getHSCSerialNumber();
				String productInfo = _vpd.getHSCProductName();

				// Only the *TM line uses the reformatted model; the Model property keeps the raw
				// value. Example: "1234567" has no dash and at least four characters, so it
				// becomes "1234-567". "12-34" and "123" stay as they are.
				String modelNum = modelData;
				if (modelData.indexOf('-') != -1)
					modelNum = modelData;
				else if (modelData.length() < 4)
					modelNum = modelData;
				else
					modelNum = modelData.substring(0,4) + "-" + modelData.substring(4);

				if (GlobalConfig.debugLevel(13) > 0)
				{
					System.out.println("********************>>> ");			
					System.out.println("modelData = "+ modelData);
					System.out.println("serialNumData = "+ serialNumData);
					System.out.println("productInfo = "+ productInfo);
					System.out.println("<<<******************** ");
				}				
				
				Trace.trace("aphchscF","Hsc Model = "+ modelData);
				Trace.trace("aphchscF","Hsc serial number = "+ serialNumData);
				Trace.trace("aphchscF","Hsc product info = "+ productInfo);

				chassisVPDData = vpdStr.concat("*TM ").concat(modelNum).concat("\n")
								.concat("*SE ").concat(serialNumData).concat("\n")
							 	.concat("*MN IBM").concat("\n");

				// Tag is the model and serial joined by '*', the same string createInstance uses
				// as the console Name.
				String tagData = modelData.concat("*").concat(serialNumData);
				chassisInst.setProperty("Tag", new CIMValue(tagData));
				chassisInst.setProperty("Manufacturer", new CIMValue("IBM"));
				chassisInst.setProperty("Model", new CIMValue(modelData));
				chassisInst.setProperty("SerialNumber", new CIMValue(serialNumData));

				CIMObjectPath op = new CIMObjectPath("CIM_Chassis","root/ibmhscV1_0");
				op.setKeys(chassisInst.getKeyValuePairs());
        		CIMObjectPath retPath = CimomWrapper.createInstance(_provCimomHandle, op, chassisInst);
				Trace.trace("aphchscD","retPath = "+ retPath);


				if (GlobalConfig.debugLevel(13) > 0)
				{
					System.out.println("retPath = " + retPath);
				}			

				CIMClass csPackageClass = 
					((CIMOMHandle)_provCimomHandle).getClass(
			   	 		new CIMObjectPath("CIM_ComputerSystemPackage","root/ibmhscV1_0"), false);

				CIMInstance assocInst = csPackageClass.newInstance();
				assocInst.setProperty("Dependent", new CIMValue(consolePath));
				assocInst.setProperty("Antecedent", new CIMValue(retPath));

				op = new CIMObjectPath("CIM_ComputerSystemPackage","root/ibmhscV1_0");
				op.setKeys(assocInst.getKeyValuePairs());
		   		CIMObjectPath retAssocPath = CimomWrapper.createInstance(_provCimomHandle, op, assocInst);
				Trace.trace("aphchscD","retAssocPath = "+ retAssocPath);
				if (GlobalConfig.debugLevel(13) > 0)
				{
					System.out.println("retAssocPath = " + retAssocPath);
				}
			}
			else
			{
				throw new HSCCIMException("1781");
			}

			return chassisVPDData;
		}

		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("177A");
			else
	            throw new HSCCIMException(t);
		}


		finally
		{
			Trace.trace("aphchscT","<- _createChassisInst");
		}
	}



	/**
	 * Creates the IBMHSC_NetworkSetting for the given host and links it with
	 * IBMHSC_SystemNetworkSetting, with the console as Element and the setting as Setting. These
	 * are the roles _deleteNetworkSettingInst searches by. It returns vpdStr plus an *NA line with
	 * the host's address, and does not read _vpd. Failures become 177B.
	 */
	private String _createNetworkSettingInst(String compSysName, 
			CIMObjectPath consolePath, InetAddress host, String vpdStr)
		throws CIMException
	{
		try {
			Trace.trace("aphchscT","-> _createNetworkSettingInst");
			Trace.trace("aphchscF","compSysName = "+ compSysName);
			Trace.trace("aphchscF","consolePath = "+ consolePath);
			Trace.trace("aphchscF","host = "+ host);
			Trace.trace("aphchscF","vpdData = "+ vpdStr);

			String networkSettingVPDData = null;

			CIMClass networkSettingClass = 
				((CIMOMHandle)_provCimomHandle).getClass(
		   	 		new CIMObjectPath("IBMHSC_NetworkSetting","root/ibmhscV1_0"), false);
			Trace.trace("aphchscD","networkSettingClass = "+ networkSettingClass);

			CIMInstance networkSettingInst = networkSettingClass.newInstance();

			networkSettingVPDData = vpdStr.concat("*NA ").concat(host.getHostAddress()).concat("\n");

			networkSettingInst.setProperty("ComputerSystemCreationClassName", new CIMValue("IBMHSC_Console"));
			networkSettingInst.setProperty("ComputerSystemName", new CIMValue(compSysName));
			// SettingID is the fixed string ClientNetwork for every console. The console's class
			// and name tie the setting to it.
			networkSettingInst.setProperty("SettingID", new CIMValue("ClientNetwork"));
			networkSettingInst.setProperty("Hostname", new CIMValue(host.getHostName()));
			networkSettingInst.setProperty("IPAddress", new CIMValue(host.getHostAddress()));
			networkSettingInst.setProperty("CreationClassName", new CIMValue("IBMHSC_NetworkSetting"));

			CIMObjectPath op = new CIMObjectPath("IBMHSC_NetworkSetting","root/ibmhscV1_0");
			op.setKeys(networkSettingInst.getKeyValuePairs());
       		CIMObjectPath retPath = CimomWrapper.createInstance(_provCimomHandle, op, networkSettingInst);
			Trace.trace("aphchscD","retPath = "+ retPath);
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("retPath = " + retPath);
			}

			CIMClass systemNetSettingClass = 
				((CIMOMHandle)_provCimomHandle).getClass(
		   			new CIMObjectPath("IBMHSC_SystemNetworkSetting","root/ibmhscV1_0"), false);

			CIMInstance assocInst = systemNetSettingClass.newInstance();	
			assocInst.setProperty("Element", new CIMValue(consolePath));
			assocInst.setProperty("Setting", new CIMValue(retPath));
	
			op = new CIMObjectPath("IBMHSC_SystemNetworkSetting","root/ibmhscV1_0");
			op.setKeys(assocInst.getKeyValuePairs());
			CIMObjectPath retAssocPath = CimomWrapper.createInstance(_provCimomHandle, op, assocInst);
			Trace.trace("aphchscD","retAssocPath = "+ retAssocPath);


			return networkSettingVPDData;
		}

		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("177B");
			else
	            throw new HSCCIMException(t);
		}


		finally
		{
			Trace.trace("aphchscT","<- _createNetworkSettingInst");
		}
	}





	/**
	 * Creates the IBMHSC_LparManagement service named "LparManagement" for the console and links
	 * it with CIM_HostedService, with the console as Antecedent and the service as Dependent. It
	 * returns nothing because it adds no VPD text. Failures become 177C.
	 */
	private void _createLparManagementInst(String compSysName, 
			CIMObjectPath consolePath)
		throws CIMException
	{
		try 
		{
			Trace.trace("aphchscT","-> _createLparManagement");
			Trace.trace("aphchscF","systemName = "+ compSysName);
			Trace.trace("aphchscF","consolePath = "+ consolePath);


			CIMClass lparGrpToSysCls = 
				((CIMOMHandle)_provCimomHandle).getClass(
		   	 		new CIMObjectPath("IBMHSC_LparManagement","root/ibmhscV1_0"), false);
			Trace.trace("aphchscD","lparManagementClass = "+ lparGrpToSysCls);

			CIMInstance lparMgmtInst = lparGrpToSysCls.newInstance();
			lparMgmtInst.setProperty("CreationClassName", new CIMValue("IBMHSC_LparManagement"));
			lparMgmtInst.setProperty("SystemCreationClassName", new CIMValue("IBMHSC_Console"));
			lparMgmtInst.setProperty("SystemName", new CIMValue(compSysName));
			lparMgmtInst.setProperty("Name", new CIMValue("LparManagement"));


			CIMObjectPath op = 
					new CIMObjectPath("IBMHSC_LparManagement", "root/ibmhscV1_0");
			op.setKeys(lparMgmtInst.getKeyValuePairs());
       		CIMObjectPath retPath = CimomWrapper.createInstance(_provCimomHandle, op, lparMgmtInst);
			Trace.trace("aphchscD","retPath = "+ retPath);
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("retPath = " + retPath);
			}
	
	
			CIMClass hostedSvcClass =
				((CIMOMHandle)_provCimomHandle).getClass(
		   	 		new CIMObjectPath("CIM_HostedService","root/ibmhscV1_0"), false);	
			CIMInstance assocInst = hostedSvcClass.newInstance();
			assocInst.setProperty("Antecedent", new CIMValue(consolePath));
			assocInst.setProperty("Dependent", new CIMValue(retPath));
	
			op = 
				new CIMObjectPath("CIM_HostedService", "root/ibmhscV1_0");
			op.setKeys(assocInst.getKeyValuePairs());
	   		CIMObjectPath retAssocPath = 
				CimomWrapper.createInstance(_provCimomHandle, op, assocInst);
			Trace.trace("aphchscD","retAssocPath = "+ retAssocPath);
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("retAssocPath = " + retAssocPath);
			}
		} 
		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("177C");
			else
	            throw new HSCCIMException(t);
		}


		finally
		{
			Trace.trace("aphchscT","<- _createLparManagement");
		}
	}



	/**
	 * Creates CIM_OperatingSystem "OS0" from the JVM's os.name and os.version and links it with
	 * CIM_RunningOS, with the OS as Antecedent and the console as Dependent. It appends an *OS
	 * line made of os.name, a space and os.version. Failures become 177D.
	 */
	private String _createOSInst(String compSysName, CIMObjectPath consolePath, 
			String vpdStr)
		throws CIMException
	{

		try 
		{
			Trace.trace("aphchscT","-> _createOSInst");
			Trace.trace("aphchscF","systemName = "+ compSysName);
			Trace.trace("aphchscF","consolePath = "+ consolePath);
			Trace.trace("aphchscF","vpdData = "+ vpdStr);

			String osVPDData = null;
			CIMClass osClass = ((CIMOMHandle)_provCimomHandle).getClass(
								new CIMObjectPath("CIM_OperatingSystem", "root/ibmhscV1_0"), 
								false);
			CIMInstance osInst = osClass.newInstance();

			osVPDData = vpdStr.concat("*OS ").concat(System.getProperty("os.name")).concat(" ")
				.concat(System.getProperty("os.version")).concat("\n");
			// OSType is the position of the upper-cased os.name within the class's OSType Values
			// qualifier list, compared as CIMValue objects. Example: a match at position 5 gives
			// OSType 5. It stays -1 when the qualifier, its value or a match is missing.
			CIMQualifier qualifier = osClass.getProperty("OSType").getQualifier("Values");
			int osTypeNum = -1;
			if(qualifier != null)
			{
				CIMValue value = qualifier.getValue();
				if(value != null) 
				{
					Vector data = (Vector)value.getValue();
					osTypeNum = data.indexOf(new CIMValue( 
						System.getProperty("os.name").toUpperCase()));
				}
			}



			osInst.setProperty("CSCreationClassName", new CIMValue("IBMHSC_Console"));
			osInst.setProperty("CreationClassName", new CIMValue("CIM_OperatingSystem"));
			osInst.setProperty("CSName", new CIMValue(compSysName));
			osInst.setProperty("Name", new CIMValue("OS0"));
			osInst.setProperty("Version", new CIMValue(System.getProperty("os.version")));
			osInst.setProperty("OSType", new CIMValue(new UnsignedInt16(osTypeNum)));

		
			Trace.trace("aphchscF","os = "+ osInst);
		
			CIMObjectPath op = 
				new CIMObjectPath("CIM_OperatingSystem","root/ibmhscV1_0");
			op.setKeys(osInst.getKeyValuePairs());
        	CIMObjectPath retPath = CimomWrapper.createInstance(_provCimomHandle, op, osInst);
			Trace.trace("aphchscD","retPath = "+ retPath);
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("retPath = " + retPath);
			}

			CIMClass runningOSClass = 
				((CIMOMHandle)_provCimomHandle).getClass(
   				 	new CIMObjectPath("CIM_RunningOS", "root/ibmhscV1_0"), false);
	
			CIMInstance assocInst = runningOSClass.newInstance();

			assocInst.setProperty("Dependent", new CIMValue(consolePath));
			assocInst.setProperty("Antecedent", new CIMValue(retPath));
	
			op = new CIMObjectPath("CIM_RunningOS", "root/ibmhscV1_0");
			op.setKeys(assocInst.getKeyValuePairs());
	   		CIMObjectPath retAssocPath = CimomWrapper.createInstance(_provCimomHandle, op, assocInst);
			Trace.trace("aphchscD","retAssocPath = "+ retAssocPath);

			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("reAssocPath = " + retAssocPath);
			}


			return osVPDData;
		}

		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("177D");
			else
	            throw new HSCCIMException(t);
		}

		finally
		{
			Trace.trace("aphchscT","<- _createOSInst");
		}

	}




	/**
	 * Creates IBMHSC_Memory "MEM0" and links it with CIM_ComputerSystemMemory, with the console as
	 * GroupComponent and the memory as PartComponent. It appends an *SZ line with the memory size
	 * in megabytes. Failures become 177E.
	 */
	private String _createMemInst(String compSysName, CIMObjectPath consolePath,
			String vpdStr)
		throws CIMException
	{

		try 
		{
			Trace.trace("aphchscT","-> _createMemInst");
			Trace.trace("aphchscF","systemName = "+ compSysName);
			Trace.trace("aphchscF","consolePath = "+ consolePath);
			Trace.trace("aphchscF","vpdData = "+ vpdStr);

			String memVPDData = null;

			CIMClass memClass = 
				((CIMOMHandle)_provCimomHandle).getClass(
		   	 		new CIMObjectPath("IBMHSC_Memory","root/ibmhscV1_0"), false);

			CIMInstance memInst = memClass.newInstance();

			String totalMem = null;

			if(_vpd.isVPDPresent()) 
			{
				memVPDData = vpdStr.concat("*SZ ");

				// The VPD value (in megabytes) is used unless it is null or blank, in which case the
				// size reported by free is taken. The same string is parsed as a long for TotalMemory,
				// so a non-numeric value fails the create with 177E.
				totalMem = _vpd.getHSCTotalMemory();
				if(totalMem == null || totalMem.trim().length() == 0) {
					totalMem = _getTotalMem();
				}
				Trace.trace("aphchscF","totalMem = "+ totalMem);
				memVPDData = memVPDData.concat(totalMem).concat("\n");
			}
			else 
			{
				// With VPD absent the size comes from free alone. Unlike the card and chassis
				// helpers, this one does not fail for missing VPD.
				memVPDData = vpdStr.concat("*SZ ");

				totalMem = _getTotalMem();
				Trace.trace("aphchscF","totalMem = "+ totalMem);
				memVPDData = memVPDData.concat(totalMem).concat("\n");
			}

			memInst.setProperty("SystemCreationClassName", new CIMValue("IBMHSC_Console"));
			memInst.setProperty("SystemName", new CIMValue(compSysName));
			memInst.setProperty("CreationClassName", new CIMValue("IBMHSC_Memory"));
			memInst.setProperty("DeviceID", new CIMValue("MEM0"));
			if (totalMem != null)
			{
				memInst.setProperty("TotalMemory", new CIMValue(new UnsignedInt32(Long.parseLong(totalMem))));
			}


			CIMObjectPath op = new CIMObjectPath("IBMHSC_Memory", "root/ibmhscV1_0");
			op.setKeys(memInst.getKeyValuePairs());
        	CIMObjectPath retPath = CimomWrapper.createInstance(_provCimomHandle, op, memInst);
			Trace.trace("aphchscD","retPath = "+ retPath);

			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("retPath = " + retPath);
			}


			CIMClass csMemoryClass = 
				((CIMOMHandle)_provCimomHandle).getClass(
	   	 			new CIMObjectPath("CIM_ComputerSystemMemory", "root/ibmhscV1_0"), false);


			CIMInstance assocInst = csMemoryClass.newInstance();
			assocInst.setProperty("GroupComponent", new CIMValue(consolePath));
			assocInst.setProperty("PartComponent", new CIMValue(retPath));
	
			op = new CIMObjectPath("CIM_ComputerSystemMemory", "root/ibmhscV1_0");
			op.setKeys(assocInst.getKeyValuePairs());
	   		CIMObjectPath retAssocPath = CimomWrapper.createInstance(_provCimomHandle, op, assocInst);
			Trace.trace("aphchscD","retAssocPath = "+ retAssocPath);

			return memVPDData;
		}


		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("177E");
			else
	            throw new HSCCIMException(t);
		}


		finally
		{
			Trace.trace("aphchscT","<- _createMemInst");
		}
	}



    /**
     * Finds CIM_ComputerSystemPackage associations whose Dependent is the console and reads the
     * Antecedent of each. It deletes the association and then the part only when that part is a
     * CIM_Card; chassis links found by the same lookup are left for _deleteChassisInst. Failures
     * become 1782.
     */
    private void _deleteMotherBoardInst(CIMObjectPath consolePath)
        throws CIMException
    {
        try
		{
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("deleteMotherBoard");
			}
			Trace.trace("aphchscT","-> _deleteMeotherBoardInst");
			Trace.trace("aphchscF","consolePath = "+ consolePath);


			CIMObjectPath assocPath = 
					new CIMObjectPath("CIM_ComputerSystemPackage", "root/ibmhscV1_0");
			Vector assocVec = 
				CimomWrapper.referenceNames(_provCimomHandle, assocPath, consolePath, "Dependent");
			Trace.trace("aphchscF","assocVec = "+ assocVec);
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("assocVec = " + assocVec);
			}

			// A null result is treated as no associations found.
			if (assocVec != null)
			{
				for (int i=0; i<assocVec.size(); i++)
				{
					CIMObjectPath assocPath2 = (CIMObjectPath)assocVec.elementAt(i);
					// The association instance is fetched, using its own class, so that its
					// Antecedent reference can be read.
					CIMInstance assocInst = CimomWrapper.getInstance(_provCimomHandle, assocPath2, 
		   					((CIMOMHandle)_provCimomHandle).getClass(assocPath2, false), false);
					Trace.trace("aphchscF","assocInst = "+ assocInst);

					CIMObjectPath cardPath = 
						(CIMObjectPath)assocInst.getProperty("Antecedent").getValue().getValue();

					// This class test keeps the pass from deleting the chassis linked through the
					// same association class.
					if (cardPath.getObjectName().equals("CIM_Card"))
					{
						// The association is removed before the card it points to, so no link is
						// left naming a deleted card.
						CimomWrapper.deleteInstance(_provCimomHandle, assocPath2);
						CimomWrapper.deleteInstance(_provCimomHandle, cardPath);
					}
				}
			}
		}

		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("1782");
			else
	            throw new HSCCIMException(t);
		}


		finally
		{
			Trace.trace("aphchscT","<- _deleteMotherBoardInst");
		}
	}



	/**
	 * Uses the same lookup as the card delete but acts only on Antecedents of class CIM_Chassis.
	 * Each matching association is deleted before its chassis. Failures become 1783.
	 */
	private void _deleteChassisInst(CIMObjectPath path)
		throws CIMException
	{
		try
		{
			Trace.trace("aphchscT","-> _deleteChassisInst");
			Trace.trace("aphchscF","consolePath = "+ path);
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("deleteChassis");
			}
			CIMObjectPath assocPath = 
					new CIMObjectPath("CIM_ComputerSystemPackage", "root/ibmhscV1_0");
			Vector assocVec = 
				CimomWrapper.referenceNames(_provCimomHandle, assocPath, path, "Dependent");

			Trace.trace("aphchscF","assocVec = "+ assocVec);
			if (assocVec != null)
			{
				for (int i=0; i<assocVec.size(); i++)
				{
					CIMObjectPath assocPath2 = (CIMObjectPath)assocVec.elementAt(i);
					CIMInstance assocInst = CimomWrapper.getInstance(_provCimomHandle, assocPath2, 
							((CIMOMHandle)_provCimomHandle).getClass(assocPath2, false), false);

					Trace.trace("aphchscF","assocInst = "+ assocInst);
					CIMObjectPath chassisPath = 
						(CIMObjectPath)assocInst.getProperty("Antecedent").getValue().getValue();

					if (chassisPath.getObjectName().equals("CIM_Chassis"))
					{
						CimomWrapper.deleteInstance(_provCimomHandle, assocPath2);
						CimomWrapper.deleteInstance(_provCimomHandle, chassisPath);
					}
				}
			}
		}




		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("1783");
			else
	            throw new HSCCIMException(t);
		}

		finally
		{
			Trace.trace("aphchscT","<- _deleteChassisInst");
		}

	}


	/**
	 * Looks up IBMHSC_SystemNetworkSetting with the console as Element. For each one whose Setting
	 * is an IBMHSC_NetworkSetting, it deletes the association and then the setting. Failures
	 * become 1784.
	 */
	private void _deleteNetworkSettingInst(CIMObjectPath path)
		throws CIMException
	{

		try 
		{
			Trace.trace("aphchscT","-> _deleteNetworkSettingInst");
			Trace.trace("aphchscF","consolePath = "+ path);
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("deleteNetworkSetting");
			}
			CIMObjectPath assocPath = 
					new CIMObjectPath("IBMHSC_SystemNetworkSetting", "root/ibmhscV1_0");
			Vector assocVec = 
				CimomWrapper.referenceNames(_provCimomHandle, assocPath, path, "Element");

			Trace.trace("aphchscF","assocVec = "+ assocVec);
			if (assocVec != null)
			{
				for (int i=0; i<assocVec.size(); i++)
				{
					CIMObjectPath assocPath2 = (CIMObjectPath)assocVec.elementAt(i);
					CIMInstance assocInst = 
		   				CimomWrapper.getInstance(_provCimomHandle, assocPath2, 
		   				((CIMOMHandle)_provCimomHandle).getClass(assocPath2, false), false);
					Trace.trace("aphchscF","assocInst = "+ assocInst);

					CIMObjectPath networkSettingPath = 
						(CIMObjectPath)assocInst.getProperty("Setting").getValue().getValue();

					if (networkSettingPath.getObjectName().equals("IBMHSC_NetworkSetting"))
					{
						CimomWrapper.deleteInstance(_provCimomHandle, assocPath2);
						CimomWrapper.deleteInstance(_provCimomHandle, networkSettingPath);
					}
				}
			}
		}


		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("1784");
			else
	            throw new HSCCIMException(t);
		}


		finally
		{
			Trace.trace("aphchscT","<- _deleteNetworkSettingInst");
		}

	}



	/**
	 * Looks up CIM_HostedService with the console as Antecedent. For each Dependent of class
	 * IBMHSC_LparManagement, it deletes the hosting association, then every IBMHSC_ServiceManages
	 * association with that service in the Service role, and finally the service. Failures become
	 * 1785.
	 */
	private void _deleteLparManagementInst(CIMObjectPath path)
		throws CIMException
	{
		try 
		{
			Trace.trace("aphchscT","-> _deleteLparManagementInst");
			Trace.trace("aphchscF","consolePath = "+ path);
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("deleteLparManagement");
			}
	
			CIMObjectPath assocPath = 
					new CIMObjectPath("CIM_HostedService", "root/ibmhscV1_0");
			Vector assocVec = 
				CimomWrapper.referenceNames(_provCimomHandle, assocPath, path, "Antecedent");

			Trace.trace("aphchscF","assocVec = "+ assocVec);
			if (assocVec != null)
			{
				for (int i=0; i<assocVec.size(); i++)
				{
					CIMObjectPath assocPath2 = (CIMObjectPath)assocVec.elementAt(i);
					CIMInstance assocInst = 
		   				CimomWrapper.getInstance(_provCimomHandle, assocPath2, 
		   				((CIMOMHandle)_provCimomHandle).getClass(assocPath2, false), false);
					Trace.trace("aphchscF","assocInst = "+ assocInst);
	
	
					CIMObjectPath lparPath = 
						(CIMObjectPath)assocInst.getProperty("Dependent").getValue().getValue();
	
					if (lparPath.getObjectName().equals("IBMHSC_LparManagement"))
					{
						CimomWrapper.deleteInstance(_provCimomHandle, assocPath2);
	
						// No method in this class creates these associations. They are cleared
						// before the service so that none is left pointing at it.
						CIMObjectPath serviceManagesPath = 
							new CIMObjectPath("IBMHSC_ServiceManages", "root/ibmhscV1_0");
	
						Vector servManagesVec = 
							CimomWrapper.referenceNames(_provCimomHandle, serviceManagesPath, 
								lparPath, "Service");
						Trace.trace("aphchscF","servManagesVec = "+ servManagesVec);
						if (servManagesVec != null)
						{

							for (int j=0; j<servManagesVec.size(); j++)
							{
								CimomWrapper.deleteInstance(_provCimomHandle, 
									(CIMObjectPath)servManagesVec.elementAt(j));
							}
						}
						CimomWrapper.deleteInstance(_provCimomHandle, lparPath);
					}
				}
			}
		}


		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("1785");
			else
	            throw new HSCCIMException(t);
		}

		finally
		{
			Trace.trace("aphchscT","<- _deleteLparManagementInst");
		}
	}


	/**
	 * Looks up CIM_RunningOS with the console as Dependent. For each one whose Antecedent is a
	 * CIM_OperatingSystem, it deletes the association and then the OS. Failures become 1786.
	 */
	private void _deleteOSInst(CIMObjectPath path)
		throws CIMException
	{
		try 
		{
			Trace.trace("aphchscT","-> _deleteOSInst");
			Trace.trace("aphchscF","consolePath = "+ path);
	
	
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("deleteOSInst");
			}
	
			CIMObjectPath assocPath = 
					new CIMObjectPath("CIM_RunningOS", "root/ibmhscV1_0");
			Vector assocVec = 
				CimomWrapper.referenceNames(_provCimomHandle, assocPath, path, "Dependent");

			Trace.trace("aphchscF","assocVec = "+ assocVec);
			if (assocVec != null)
			{
				for (int i=0; i<assocVec.size(); i++)
				{
					CIMObjectPath assocPath2 = (CIMObjectPath)assocVec.elementAt(i);
					CIMInstance assocInst = 
		   				CimomWrapper.getInstance(_provCimomHandle, assocPath2, 
							((CIMOMHandle)_provCimomHandle).getClass(assocPath2, false), false);
					Trace.trace("aphchscF","assocInst = "+ assocInst);


					CIMObjectPath osPath = 
							(CIMObjectPath)assocInst.getProperty("Antecedent").getValue().getValue();
	
					if (osPath.getObjectName().equals("CIM_OperatingSystem"))
					{
						CimomWrapper.deleteInstance(_provCimomHandle, assocPath2);
						CimomWrapper.deleteInstance(_provCimomHandle, osPath);
					}
				}
			}
		}


		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("1786");
			else
	            throw new HSCCIMException(t);
		}

		finally
		{
			Trace.trace("aphchscT","-> _deleteOSInst");
		}
	}


	/**
	 * Looks up CIM_ComputerSystemMemory with the console as GroupComponent. For each one whose
	 * PartComponent is an IBMHSC_Memory, it deletes the association and then the memory. Failures
	 * become 1787.
	 */
	private void _deleteMemoryInst(CIMObjectPath path)
		throws CIMException
	{
		try 
		{
			Trace.trace("aphchscT","-> _deleteMemory");
			Trace.trace("aphchscF","consolePath = "+ path);
	
			if (GlobalConfig.debugLevel(13) > 0)
			{
				System.out.println("deleteMemory");
			}
	
			
			CIMObjectPath assocPath = 
					new CIMObjectPath("CIM_ComputerSystemMemory", "root/ibmhscV1_0");
			Vector assocVec = 
				CimomWrapper.referenceNames(_provCimomHandle, assocPath, path, "GroupComponent");

			Trace.trace("aphchscF","assocVec = "+ assocVec);
			if (assocVec != null)
			{
				for (int i=0; i<assocVec.size(); i++)
				{
					CIMObjectPath assocPath2 = (CIMObjectPath)assocVec.elementAt(i);
					CIMInstance assocInst = 
		   				CimomWrapper.getInstance(_provCimomHandle, assocPath2, 
							((CIMOMHandle)_provCimomHandle).getClass(assocPath2, false), false);
					Trace.trace("aphchscF","assocInst = "+ assocInst);



					CIMObjectPath memPath = 
						(CIMObjectPath)assocInst.getProperty("PartComponent").getValue().getValue();
					if (memPath.getObjectName().equals("IBMHSC_Memory"))
					{
						CimomWrapper.deleteInstance(_provCimomHandle, assocPath2);
						CimomWrapper.deleteInstance(_provCimomHandle, memPath);
					}
				}
			}
		}

		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			if (!(t instanceof HSCCIMException))
				throw new HSCCIMException("1787");
			else
	            throw new HSCCIMException(t);
		}

		finally
		{
			Trace.trace("aphchscT","<- _deleteMemory");
		}
	}


	/**
	 * Runs free and returns the total in megabytes from its Mem: row as a string, so that it fits
	 * the unsigned 32-bit TotalMemory. It returns "0" when no such row is found or when anything
	 * fails, so it never returns null.
	 */
	private static String _getTotalMem()
	{

		try 
		{
			Trace.trace("aphchscT","-> _getTotalMem");
			Runtime r = Runtime.getRuntime();
			Trace.trace("aphchscD","r = "+ r);
	
			// -m reports sizes in megabytes and -t adds a total row; only the Mem: row is read
			// below.
			Process pr = r.exec("free -mt");
			pr.waitFor();
	
			InputStream is = pr.getInputStream();
			BufferedReader rdr = new BufferedReader(new InputStreamReader(is));
			ArrayList lines = new ArrayList();
			String s;
			while((s = rdr.readLine()) != null) 
			{
				lines.add(s);
			}
			pr.waitFor();
			pr.destroy();
			rdr.close();
			String [] lines2 = (String [])lines.toArray(new String[lines.size()]);
			StringTokenizer [] toks = new StringTokenizer[lines2.length];
			for(int i = 0; i < lines2.length; ++i) {
				// Each output line is split on spaces, tabs and newlines into its own tokenizer.
				// Row 0 is the header and later rows are data.
				toks[i] = new StringTokenizer(lines2[i], " \t\n");
			}
			// toks now has the mem stats from free; find the "index" of total in the header
			int idx = 0;
			// Example: header "total used free shared" gives idx 0 at "total". Data rows start
			// with a label that the header lacks, so the total sits at token idx+1 in each data
			// row.
			while(toks[0].hasMoreTokens()) {
				String t = toks[0].nextToken();
				Trace.trace("aphchscD","t = "+ t);
				if(t.equalsIgnoreCase("total")) break;
				++idx;
			}
			String cnt = null;
			boolean gotMatch = false;
			// The first token of each data row is checked against "Mem:", and other rows are
			// skipped at j == 0. On a match, tokens are read up to idx+1. Example: "Mem: 2000 1500
			// 500" with idx 0 returns "2000". A row with too few tokens makes nextToken throw, and
			// the catch then returns "0".
			for(int i = 1; i < toks.length && !gotMatch; ++i) {
				for(int j = 0; j <= idx+1; ++j) {
					cnt = toks[i].nextToken();
					Trace.trace("aphchscD","cnt = "+ cnt);
					if(j == 0 && !cnt.equalsIgnoreCase("Mem:")) break;
					if(j == idx+1) {
						gotMatch = true;
						break;
					}
				}
			}
			if (!gotMatch)
				return "0";
			return cnt;
		}
	
		catch (Throwable t)
		{
			HSCLogUtils.serverLog(t, HSCLogUtils._ConsoleClassLogInfo);
			return "0";
		}
	
		finally
		{
			Trace.trace("aphchscT","-> _getTotalMem");
		}
	}




}

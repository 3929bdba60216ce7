/*
 * Builds the CIM picture of a managed CEC in namespace root/ibmhscV1_0 from CSP command replies
 * (doCSPCommand over an HscProviderSocket) and from an NVRAM object. buildDefaultCec creates the
 * CEC, its 000* full-system partition with five default profiles and its HSC info records. It
 * returns the CEC path together with a newly built NVRAM. buildCecResources,
 * createPartitionAndProfiles and createSystemProfiles add memory, processors, drawers, slots,
 * partitions and profiles, and pair each object with an association to its parent. The static
 * VTTY_COUNT, set by buildDefaultCec, later decides whether VTTY sessions are closed. Many
 * per-item failures set state 253 on an instance, call handleCecInCompleteState and then continue.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HSCVPD;
import com.ibm.hsc.common.util.HscConstants;
import com.ibm.hsc.common.util.HscProviderSocket;
import com.ibm.hsc.common.util.SystemEventsIds;
import com.ibm.hwmca.common.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbemcfg.GlobalConfig;

/**
 * Apart from the two mutable static fields, this class holds no state. Every method is static and
 * works through the CIM handles held in ComputerSystemInstProv and the CSP socket passed in by the
 * caller.
 */
public class ComputerSystemProvUtils {
	
	/**
	 * Token flag shared between calls. buildDefaultCec resets it to 0, then sets it to 222 when
	 * the incoming VirtualTTYWindowCount is 222. While it holds 222, buildDefaultCec skips the CEC
	 * creation event, the polling-frequency command and its VTTY closes, and
	 * createPartitionAndProfiles passes toClose=false to addPartitions.
	 */
	public static int VTTY_COUNT = 0;
	
	/**
	 * Key property that holds the instance name. The same string serves CEC, partition and console
	 * paths, and the helpers scan a path's keys for it case-insensitively to recover the CEC or
	 * partition name.
	 */
	public static final String CEC_KEY_NAME = "Name";

	public static final String LPAR_KEY_NAME = "Name";

	/**
	 * Key name that allocateProcessor looks for on a processor path to find the processor number
	 * it sends to the CSP.
	 */
	public static final String DEVICE_ID = "DeviceID";

	public static final String SLOT_ID = "SlotID";

	public static final String IO_DRAWER_ID = "IODrawerDeviceID";

	public static final String CONSOLE_KEY_NAME = "Name";
	
	/**
	 * Name key of the first IBMHSC_Console instance. buildDefaultCec stores it and sends it as the
	 * second argument of SET_HSC_POLLING_FREQUENCY. It keeps its previous value when no console
	 * instance is found.
	 */
	public static String HSC_MTMS = null;

	
	/**
	 * Creates the CEC given in cim_instance at path op and the objects that hang off it, then
	 * builds the NVRAM while holding the CSP lock. The nvram argument is overwritten, not read.
	 * The result is a Hashtable holding CIM_OBJ (the namespaced CEC path) and NVRAM. cim_instance
	 * must carry Name, Mode, State and VirtualTTYWindowCount. Failures in the partition, profile
	 * and HSC info stages only mark the CEC with state 253 and the build goes on. A lock failure,
	 * or an NVRAM that cannot be built, ends in a CIMException.
	 */
	public static Hashtable buildDefaultCec(HscProviderSocket socket, CIMObjectPath op, CIMInstance cim_instance, NVRAM nvram)
			throws CIMException 
	{
		Trace.trace("apcshscT", "->buildDefaultCec");
		
		try 
		{
			Hashtable returnObj = null;

			// Execute command GET_CEC_NAME to retrieve the user defined CEC name.
			Hashtable cecUserDefinedNameTable = HscProviderUtils.doCSPCommand("GET_CEC_NAME",null, socket);
			// The user-defined name is set before createInstance below, so it is stored with the
			// CEC. A reply without a CEC_NAME entry gives null here.
			String userDefined_name = (String) cecUserDefinedNameTable.get("CEC_NAME");
			Trace.trace("apcshscD", "The User Defined Cec Name is ..", userDefined_name);
			
			cim_instance.setProperty ("UserDefinedName", new CIMValue (userDefined_name));
					
			CIMObjectPath classNameObjPath = new CIMObjectPath("IBMHSC_ComputerSystem", "root/ibmhscV1_0");
					
			UnsignedInt8 vttyWIndowCount = null;
			UnsignedInt8 cecMode = null;
			UnsignedInt8 cecState = null;
			
			// Mode and State feed the full-system partition state below, and State also feeds the
			// NVRAM failure check. A failed read is only printed, so every value not yet read when
			// it fails stays null.
			try
			{
				vttyWIndowCount = (UnsignedInt8) cim_instance.getProperty("VirtualTTYWindowCount").getValue().getValue();
				cecMode = (UnsignedInt8)cim_instance.getProperty("Mode").getValue().getValue();
				cecState = (UnsignedInt8)cim_instance.getProperty("State").getValue().getValue();
				
			}
			catch(Throwable e)
			{
				e.printStackTrace();	
			}
			
			// A window count of 222 is a token value, not a real count.
			VTTY_COUNT = 0;
			// Example: a count of 222 sets VTTY_COUNT to 222 and stores 0 as
			// VirtualTTYWindowCount, so the token itself is not written to the repository. Any
			// other count, or a missing one, leaves VTTY_COUNT at 0 and the count as given.
			if (vttyWIndowCount != null && vttyWIndowCount.intValue() == 222 )
			{
				VTTY_COUNT = 222;
				cim_instance.setProperty("VirtualTTYWindowCount", new CIMValue(new UnsignedInt8((short)0)));
			}
			
			// The CEC is written at the caller's path op. cecPath below is rebuilt from the
			// instance's own key values and given the namespace. cecPath is the reference later
			// used as GroupComponent, as Managed and as the returned CIM_OBJ.
			CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle, op, cim_instance);
				
			CIMObjectPath cecPath = new CIMObjectPath(cim_instance.getClassName(),
					cim_instance.getKeyValuePairs());
			cecPath.setNameSpace("root/ibmhscV1_0");
				
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println("The System op = "+ cecPath );
			Trace.trace("apcshscD", "The System op =", cecPath.toString());
			// Trimmed name taken from the instance, not from op. It is used for the 000* partition
			// name, the HSC info records and the NVRAM constructor.
			String cecName = ((String) (cim_instance.getProperty(CEC_KEY_NAME).getValue()
					.getValue())).trim();
			// Skipped for the 222 token, so NEW_CEC_CREATED is logged only for a CEC built without
			// the token.
			if (VTTY_COUNT != 222 )
			{
				HSCLogUtils.logSystemEvent(SystemEventsIds.NEW_CEC_CREATED,
					"CEC Created", new String[] { cecName },null);
			}
			
			// Use the console object path to retrieve the HSC name.
			try{
				
				// The console lookup runs in its own try, so any failure, including a missing
				// class, is printed and the build continues without the polling command.
				CIMObjectPath consolePath = new CIMObjectPath("IBMHSC_Console", "root/ibmhscV1_0");

				// Class lookups here use ComputerSystemInstProv.cimomhandle cast to CIMOMHandle,
				// while many creates pass cimHandle to CimomWrapper. Both are static fields of
				// ComputerSystemInstProv.
				CIMClass conClass = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(consolePath, false);
				
				Vector constInstances = CimomWrapper.enumInstances( ComputerSystemInstProv.cimHandle,consolePath,false,conClass);
				
				// Only the first enumerated console is used, and its Name key becomes HSC_MTMS.
				// The element is cast to CIMObjectPath, so this enumInstances overload has to
				// return paths here.
				if (	constInstances   != null && constInstances.size() != 0 )
				{
					CIMObjectPath conObjPath = (CIMObjectPath)constInstances.elementAt(0);
					
					// Get the HscName from the Path 
					Vector   key_properties = conObjPath.getKeys();
					if ( key_properties != null )
					{
						for (Enumeration key_enum = key_properties.elements(); key_enum.hasMoreElements();) {
							CIMProperty key = (CIMProperty) key_enum.nextElement();
							if (CONSOLE_KEY_NAME.equalsIgnoreCase(key.getName())) {
								HSC_MTMS = (String) key.getValue().getValue();
								break;
							}
						}
					}
				
					if ( GlobalConfig.debugLevel(1) > 0 )
						System.out.println(" the hsc name is   .. "+HSC_MTMS);
					Trace.trace("apcshscD", "The HSC Name is ..", HSC_MTMS);
					
					// Now that we have the Hsc name, let the CSP set the polling frequency
					if ( VTTY_COUNT != 222 )
					{
						// The frequency is sent in hex. For example, a value of 30 in
						// HSC_CSP_POLLING_FREQUENCY goes out as "1e", followed by the console
						// name.
						HscProviderUtils.doCSPCommand("SET_HSC_POLLING_FREQUENCY",
						new String[] 
		           		{ Integer.toHexString(HscConstants.HSC_CSP_POLLING_FREQUENCY.intValue()),HSC_MTMS }, socket);
					}
				}
				else
				{
					// With no console instance, HSC_MTMS is not refreshed and the polling command
					// is not sent. The gap is only reported on stdout and in the trace.
					System.out.println(" Unable to get the info from hsc console..");
					System.out.println("FAILED TO ISSUE SET_HSC_POLLING_FREQUENCY COMMAND.");
					Trace.trace("apcshscT", " Unable to get the info from hsc console..");
					Trace.trace("apcshscT", "FAILED TO ISSUE SET_HSC_POLLING_FREQUENCY COMMAND. ");				
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
				
				
			// This try covers the VTTY close, the full-system partition, its association and the
			// five default profiles. The first exception abandons whatever is left of them, marks
			// the CEC with state 253 and carries on to the LPAR manager and HSC info stage.
			try
			{
				
				System.out.println(" before the close vtty the token is,"+VTTY_COUNT);
				if ( VTTY_COUNT != 222 )
				{
					System.out.println(" inside of the close");
					// Closes the open VTTY sessions of partition slot 0, passed in hex as "0".
					// closeVTTYTerminal catches its own errors, so this call does not abort the
					// partition build.
					closeVTTYTerminal(socket,new String[] { Integer.toHexString(0)},(short)0);
				}
				
				//SMP Partion creation..
				CIMClass partitionClass = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(
						new CIMObjectPath("IBMHSC_Partition","root/ibmhscV1_0"),false);
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the IBMHSC_Partition get Class..");
				Trace.trace("apcshscD", "after the IBMHSC_Partition get Class..");
				
				// Built from the class definition fetched just above. Editable is false here,
				// while addPartitions sets it true for partitions read from the NVRAM.
				CIMInstance partition_instance = partitionClass.newInstance();
				// For a CEC named SYS1 this gives 000*SYS1. The three-digit prefix matches the
				// names addPartitions builds from slot numbers, and Short.parseShort on the first
				// three characters later yields 0.
				String smpPartName = "000*" + cecName;
				
				partition_instance.setProperty(	CEC_KEY_NAME, new CIMValue(smpPartName));
				partition_instance.setProperty("UserDefinedName", new CIMValue("FullSystemPartition"));
				partition_instance.setProperty("CreationClassName",new CIMValue("IBMHSC_Partition"));
				partition_instance.setProperty("Editable",CIMValue.FALSE);
				// State of the full-system partition. Mode 0xFF gives 252 whatever the CEC state.
				// Otherwise the CEC state is copied, except that 3 becomes 252 and 1 becomes 8.
				// Example: mode 0 and state 1 give 8, the value createPartitionAndProfiles treats
				// as activated.
				short state;
				if ( cecMode.intValue() == 0xFF )
				{
					state = 252;
				}
				else
				{
					state = cecState.shortValue();
					
					if ( cecState.shortValue() == 0x03 )
						state = 252;// this blocking state for the cec..
					else if ( cecState.shortValue() == 0x01 )
						state = 8;
				}
				partition_instance.setProperty("PartitionState",
			                                   new CIMValue(new UnsignedInt8	(state)));
				                                   
				// NOTE: FIRST create the SMP and the profiles ...					
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" before the partition creation...");
				Trace.trace("apcshscD", "before the partition creation...");
				
				// The partition path is built from its key values and namespace before
				// createInstance. Every association below uses this smpPartitionPath; createdPath
				// is only traced.
				CIMObjectPath smpPartitionPath = new CIMObjectPath(partition_instance.getClassName(), 
						partition_instance.getKeyValuePairs());
				smpPartitionPath.setNameSpace("root/ibmhscV1_0");
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" the new op is ..."+smpPartitionPath);
				Trace.trace("apcshscD", " the new op is ...", smpPartitionPath.toString());
				CIMObjectPath createdPath = CimomWrapper.createInstance( ComputerSystemInstProv.cimHandle,smpPartitionPath, partition_instance);
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after  the partition creation..."+createdPath);
				if ( createdPath != null )
					Trace.trace("apcshscD", "after  the partition creation...", createdPath.toString());
				 
				// Create the CIM_CompSysPartition instance
				CIMObjectPath compSysPartAssoPath = new CIMObjectPath(
					"IBMHSC_CompSysPartition", "root/ibmhscV1_0");
				
				CIMClass compSysPartitionClass = ( (CIMOMHandle)	ComputerSystemInstProv.cimomhandle ).getClass(compSysPartAssoPath,
						false);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the get class..");
				Trace.trace("apcshscD", "after the get class..");
				
				CIMInstance compSysPartitionInstance = compSysPartitionClass
						.newInstance();
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the new instance...");
				Trace.trace("apcshscD", "after the new instance...");
					
				// Links the CEC (GroupComponent, cecPath) to the full-system partition
				// (PartComponent). addPartitions uses the same pairing for ordinary partitions.
				compSysPartitionInstance.setProperty("PartComponent", new CIMValue(smpPartitionPath));
				compSysPartitionInstance.setProperty("GroupComponent", new CIMValue(cecPath));
				
				CIMObjectPath compSysPartitionPath = new CIMObjectPath(
						compSysPartitionInstance.getClassName(),
						compSysPartitionInstance.getKeyValuePairs());
				compSysPartitionPath.setNameSpace("root/ibmhscV1_0");
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" Before  the partition Asso creation...");
				Trace.trace("apcshscD", "Before  the partition Asso creation...");
				CimomWrapper.createInstance( ComputerSystemInstProv.cimHandle,compSysPartitionPath,
						compSysPartitionInstance);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" After   the partition Asso creation...");
				Trace.trace("apcshscD", "After  the partition Asso creation...");
				
				// The default lpar profiles are associated to the SMP partition.
				CIMObjectPath defaultLparPath = new CIMObjectPath("IBMHSC_LparProfile",	"root/ibmhscV1_0");
				CIMObjectPath defaultLparProfilePath = new CIMObjectPath("IBMHSC_PartitionProfile","root/ibmhscV1_0");
				
				// Power on normal profile
				String settingIDStr = "1111/1/1/1/1/1";
				// The SettingID strings are fixed literals, so building the same CEC again
				// addresses the same five profile paths.
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" The Settiing str is ..."+settingIDStr);
				Trace.trace("apcshscD", "The Setting str is ...", settingIDStr);
				CIMInstance lparprofile_instance = ( (CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(defaultLparPath,false).newInstance();
				
				lparprofile_instance.setProperty("PartitionCreationClassName",new CIMValue("IBMHSC_Partition"));
				lparprofile_instance.setProperty("PartitionName",new CIMValue(smpPartName));
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" before setting id ..");	
				Trace.trace("apcshscD", "before setting id ..");	
				lparprofile_instance.setProperty ("SettingID", new CIMValue (settingIDStr));
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after  setting id ..");	
				Trace.trace("apcshscD", "after  setting id ..");	
				
				lparprofile_instance.setProperty("BootMode", new CIMValue(new UnsignedInt8((short)1)));
				lparprofile_instance.setProperty("UserDefinedName", new CIMValue("PowerOnNormalProfile"));
				
				// Path built from the profile's key values. It becomes the Setting of the
				// association below and of the default profile association.
				CIMObjectPath profileObjPath = new CIMObjectPath(lparprofile_instance.getClassName(), lparprofile_instance.getKeyValuePairs());
				profileObjPath.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,profileObjPath,lparprofile_instance);
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println("profileObjPath = " + profileObjPath);
				Trace.trace("apcshscD", "profileObjPath =", profileObjPath.toString());			
				
				CIMInstance partitionProfileInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(defaultLparProfilePath,false)
						.newInstance();
				// Element is the full-system partition and Setting the profile, the same roles
				// addLparProfile gives IBMHSC_PartitionProfile.
				partitionProfileInstance.setProperty("Element", new CIMValue(smpPartitionPath));
				partitionProfileInstance.setProperty("Setting", new CIMValue(profileObjPath));
				
				CIMObjectPath partitionProfileObjPath = new CIMObjectPath(partitionProfileInstance
						.getClassName(), partitionProfileInstance
						.getKeyValuePairs());
				partitionProfileObjPath.setNameSpace("root/ibmhscV1_0");			
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,partitionProfileObjPath,partitionProfileInstance);

				// Only this first profile, BootMode 1, is registered as the default through
				// addDefaultLparProfile. If that fails, the CEC is marked with state 253, but the
				// remaining four profiles are still created.
				try
				{
					addDefaultLparProfile( ComputerSystemInstProv.cimHandle,smpPartitionPath, profileObjPath);
				}
				catch( Exception e )
				{
					System.out.println(" Excp in Creation of Default Lpar Profile assocation ");
					Trace.trace("apcshscT", "Excp in Creation of Default Lpar Profile + association");
					e.printStackTrace();
					cim_instance.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
					HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_instance,cim_instance,socket);
				}
				
				// Power on diagnostic default boot list profile
				String settingIDStr2 = "2222/2/2/2/2/2";
				// Second default profile, BootMode 2, built with the same pattern but with no
				// default association.
				CIMInstance lparprofile_instance2 = ( (CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(defaultLparPath,false).newInstance();
				lparprofile_instance2.setProperty("PartitionCreationClassName",new CIMValue("IBMHSC_Partition"));
				lparprofile_instance2.setProperty("PartitionName",new CIMValue(smpPartName));
				lparprofile_instance2.setProperty("BootMode", new CIMValue(new UnsignedInt8((short)2)));
				lparprofile_instance2.setProperty("SettingID", new CIMValue (settingIDStr2));
				lparprofile_instance2.setProperty("UserDefinedName", new CIMValue("PowerOnDiagnosticDefaultBootListProfile"));
				CIMObjectPath profileObjPath2 = new CIMObjectPath(lparprofile_instance2.getClassName(), lparprofile_instance2.getKeyValuePairs());
				profileObjPath2.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,profileObjPath2,lparprofile_instance2);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println("profileObjPath = " + profileObjPath2);
				Trace.trace("apcshscD", "profileObjPath =", profileObjPath2.toString());
				CIMInstance partitionProfileInstance2 = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(defaultLparProfilePath,false)
						.newInstance();
				partitionProfileInstance2.setProperty("Element", new CIMValue(smpPartitionPath));
				partitionProfileInstance2.setProperty("Setting", new CIMValue(profileObjPath2));
				CIMObjectPath partitionProfileObjPath2 = new CIMObjectPath(partitionProfileInstance2.getClassName(), partitionProfileInstance2.getKeyValuePairs());
				partitionProfileObjPath2.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,partitionProfileObjPath2,partitionProfileInstance2);
				
				// Power on SMS profile
				String settingIDStr3 = "3333/3/3/3/3/3";
				// Profiles three to five repeat the pattern with BootMode 3, 4 and 5. A failed
				// createInstance in any of them jumps to the catch below and skips the profiles
				// after it.
				CIMInstance lparprofile_instance3 = ( (CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(defaultLparPath,false).newInstance();
				lparprofile_instance3.setProperty("PartitionCreationClassName",new CIMValue("IBMHSC_Partition"));
				lparprofile_instance3.setProperty("PartitionName",new CIMValue(smpPartName));
				lparprofile_instance3.setProperty("BootMode", new CIMValue(new UnsignedInt8((short)3)));
				lparprofile_instance3.setProperty("SettingID", new CIMValue (settingIDStr3));
				lparprofile_instance3.setProperty("UserDefinedName", new CIMValue("PowerOnSMSProfile"));
				CIMObjectPath profileObjPath3 = new CIMObjectPath(lparprofile_instance3.getClassName(), lparprofile_instance3.getKeyValuePairs());
				profileObjPath3.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,profileObjPath3,lparprofile_instance3);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println("profileObjPath = " + profileObjPath3);
				CIMInstance partitionProfileInstance3 = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(defaultLparProfilePath,false)
						.newInstance();
				partitionProfileInstance3.setProperty("Element", new CIMValue(smpPartitionPath));
				partitionProfileInstance3.setProperty("Setting", new CIMValue(profileObjPath3));
				CIMObjectPath partitionProfileObjPath3 = new CIMObjectPath(partitionProfileInstance3.getClassName(), partitionProfileInstance3.getKeyValuePairs());
				partitionProfileObjPath3.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,partitionProfileObjPath3,partitionProfileInstance3);
				
				// Power on open firmware OK prompt profile
				String settingIDStr4 = "4444/4/4/4/4/4";
				CIMInstance lparprofile_instance4 = ( (CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(defaultLparPath,false).newInstance();
				lparprofile_instance4.setProperty("PartitionCreationClassName",new CIMValue("IBMHSC_Partition"));
				lparprofile_instance4.setProperty("PartitionName",new CIMValue(smpPartName));
				lparprofile_instance4.setProperty("BootMode", new CIMValue(new UnsignedInt8((short)4)));
				lparprofile_instance4.setProperty("SettingID", new CIMValue (settingIDStr4));
				lparprofile_instance4.setProperty("UserDefinedName", new CIMValue("PowerOnOpenFirmwareOKPromptProfile"));
				CIMObjectPath profileObjPath4 = new CIMObjectPath(lparprofile_instance4.getClassName(), lparprofile_instance4.getKeyValuePairs());
				profileObjPath4.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,profileObjPath4,lparprofile_instance4);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println("profileObjPath = " + profileObjPath4);
				Trace.trace("apcshscD", "profileObjPath =", profileObjPath4.toString());
				CIMInstance partitionProfileInstance4 = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(defaultLparProfilePath,false)
						.newInstance();
				partitionProfileInstance4.setProperty("Element", new CIMValue(smpPartitionPath));
				partitionProfileInstance4.setProperty("Setting", new CIMValue(profileObjPath4));
				CIMObjectPath partitionProfileObjPath4 = new CIMObjectPath(partitionProfileInstance4.getClassName(), partitionProfileInstance4.getKeyValuePairs());
				partitionProfileObjPath4.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,partitionProfileObjPath4,partitionProfileInstance4);
				
				// Power on diagnostic stored boot list profile
				String settingIDStr5 = "5555/5/5/5/5/5";
				CIMInstance lparprofile_instance5 = ( (CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(defaultLparPath,false).newInstance();
				lparprofile_instance5.setProperty("PartitionCreationClassName",new CIMValue("IBMHSC_Partition"));
				lparprofile_instance5.setProperty("PartitionName",new CIMValue(smpPartName));
				lparprofile_instance5.setProperty("BootMode", new CIMValue(new UnsignedInt8((short)5)));
				lparprofile_instance5.setProperty("SettingID", new CIMValue (settingIDStr5));
				lparprofile_instance5.setProperty("UserDefinedName", new CIMValue("PowerOnDiagnosticStoredBootListProfile"));
				CIMObjectPath profileObjPath5 = new CIMObjectPath(lparprofile_instance5.getClassName(), lparprofile_instance5.getKeyValuePairs());
				profileObjPath5.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,profileObjPath5,lparprofile_instance5);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println("profileObjPath = " + profileObjPath5);
				Trace.trace("apcshscD", "profileObjPath =", profileObjPath5.toString());
				CIMInstance partitionProfileInstance5 = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(defaultLparProfilePath,false)
						.newInstance();
				partitionProfileInstance5.setProperty("Element", new CIMValue(smpPartitionPath));
				partitionProfileInstance5.setProperty("Setting", new CIMValue(profileObjPath5));
				CIMObjectPath partitionProfileObjPath5 = new CIMObjectPath(partitionProfileInstance5.getClassName(), partitionProfileInstance5.getKeyValuePairs());
				partitionProfileObjPath5.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,partitionProfileObjPath5,partitionProfileInstance5);
				
				// Reached only when the whole default-object block succeeded.
				Trace.trace("apcshscT", "<-buildDefaultCec");
			}
			catch( Exception e )
			{
				// The state 253 marker and handleCecInCompleteState record the failure on the CEC.
				// The method then continues with the LPAR manager stage rather than returning.
				System.out.println(" Error while creating the SMP Partion");
				Trace.trace("apcshscT", "Error while creating the SMP Partion");
				e.printStackTrace();
				System.out.println(" Continue with the NVRAM init..");
				cim_instance.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
				HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_instance,cim_instance,socket);
			}
			
			// Create the instance of the lpar manager association without waiting for a service request.
			try
			{
				// Enumerate the instances of LparManagement..Shd have only one..
				CIMObjectPath lparMgrPath = new CIMObjectPath(
					"IBMHSC_LparManagement", "root/ibmhscV1_0");
				
				// This try also covers the three HSC info records. Any Throwable in it marks the
				// CEC with state 253, and processing goes on to take the CSP lock.
				CIMClass lparMgrClass = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(lparMgrPath, false);
				
				// Enumerated through the cimomhandle field. The first instance, taken as a
				// CIMInstance, becomes the Service side of an IBMHSC_ServiceManages association
				// whose Managed side is cecPath.
				Vector lparMgrInstVec = CimomWrapper.enumInstances(ComputerSystemInstProv.cimomhandle,lparMgrPath,false,lparMgrClass,false);
				if (	lparMgrInstVec != null && lparMgrInstVec.size() != 0 )
				{
					CIMInstance lparMgrInst = (CIMInstance)lparMgrInstVec.elementAt(0);
					CIMObjectPath lparMgrObjPath = new CIMObjectPath(lparMgrInst.getClassName(), lparMgrInst.getKeyValuePairs());
					lparMgrObjPath.setNameSpace("root/ibmhscV1_0");
					System.out.println("the lparMgr obj path is ..."+lparMgrObjPath);
					
					//create the service managed assoc..
					CIMObjectPath serverManagedOPath = new CIMObjectPath("IBMHSC_ServiceManages","root/ibmhscV1_0");
					CIMInstance serviceManagesInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(serverManagedOPath,false).newInstance();
					
					serviceManagesInstance.setProperty("Service",new CIMValue(lparMgrObjPath));
					serviceManagesInstance.setProperty("Managed",new CIMValue(cecPath));
			
					CIMObjectPath serviceManagesObjPath = new CIMObjectPath(serviceManagesInstance.getClassName(),serviceManagesInstance.getKeyValuePairs());
					serviceManagesObjPath.setNameSpace("root/ibmhscV1_0");
					
					CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,serviceManagesObjPath,serviceManagesInstance);
					System.out.println(" after the ServiceManages ass creation...");
				}
				else
				{
					// With no LparManagement instance the association is skipped and only reported
					// on stdout.
					System.out.println("Failed to create the service manager assocation creation.");
				}
				
				// read the vpd and store it in the hsc info class..
				HSCVPD hscVPD = new HSCVPD();
				
				CIMObjectPath hscInfoPath = new CIMObjectPath("IBMHSC_HscInfo","root/ibmhscV1_0");
				CIMClass hscInfoClass =  ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(hscInfoPath,false);
				
				// The HscName record needs vendor product data. Without it, only the IP address
				// and host name records are written.
				if ( hscVPD.isVPDPresent() )
				{
					// get the model and the serial number and store it in the hsc info
					String hscModel = hscVPD.getHSCModel();
					String hscSerialNum = hscVPD.getHSCSerialNumber();
					
					// Data is the model and the serial number joined by '*', and DataLength is its
					// character count. For example, model M1 and serial S22 give M1*S22 with
					// length 6.
					String hscName = hscModel + "*" + hscSerialNum;
					
					CIMInstance hscInfo_instance = hscInfoClass.newInstance();
					
					hscInfo_instance.setProperty("ComputerSystemCreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
					hscInfo_instance.setProperty("ComputerSystemName", new CIMValue(cecName));
					hscInfo_instance.setProperty("DataTag", new CIMValue("HscName"));
					hscInfo_instance.setProperty("Data", new CIMValue(hscName));
					hscInfo_instance.setProperty("DataLength", new CIMValue(new UnsignedInt16(hscName.length())));
					
					CIMObjectPath hscPath = new CIMObjectPath(hscInfo_instance.getClassName(),hscInfo_instance.getKeyValuePairs());
					hscPath.setNameSpace("root/ibmhscV1_0");
					
					// HSC info records go through HscInfoInstProv.createHscInfo, which takes the
					// socket as well as the handle, rather than through
					// CimomWrapper.createInstance.
					HscInfoInstProv.createHscInfo(hscPath, hscInfo_instance,socket,ComputerSystemInstProv.cimomhandle);
					System.out.println(" after the hscinfo  creation for HscName...");
				}
				else
				{
					System.out.println(" Failed to create the hsc info for hscname.. NO VPD Present..");
				}
					
				// hsc ip address
				CIMInstance hscIp_instance = hscInfoClass.newInstance();
				
				// The three records share ComputerSystemCreationClassName and ComputerSystemName
				// and differ in DataTag (HscName, HscIPAddr, HscHostName). A null Data value gets
				// DataLength 0; otherwise DataLength is the string's length.
				String ipAddress = InetAddress.getLocalHost().getHostAddress();
				hscIp_instance.setProperty("ComputerSystemCreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
				hscIp_instance.setProperty("ComputerSystemName", new CIMValue(cecName));
				hscIp_instance.setProperty("DataTag", new CIMValue("HscIPAddr"));
				hscIp_instance.setProperty("Data", new CIMValue(ipAddress));
				if ( ipAddress == null )
					hscIp_instance.setProperty("DataLength", new CIMValue(new UnsignedInt16(0)));
				else
					hscIp_instance.setProperty("DataLength", new CIMValue(new UnsignedInt16(ipAddress.length())));
				
				CIMObjectPath hsc_ip_Path = new CIMObjectPath(hscIp_instance.getClassName(),hscIp_instance.getKeyValuePairs());
				hsc_ip_Path.setNameSpace("root/ibmhscV1_0");
				HscInfoInstProv.createHscInfo(hsc_ip_Path, hscIp_instance,socket,ComputerSystemInstProv.cimomhandle);
				System.out.println(" after the hscinfo  creation for ipaddress...");
				
				// hsc host name
				CIMInstance hscHost_instance = hscInfoClass.newInstance();
				
				// Host name record. For a host named hsc1 the DataLength is 4. getLocalHost is
				// called again here, and an exception from either call falls to the catch below.
				String hostName = InetAddress.getLocalHost().getHostName();
				hscHost_instance.setProperty("ComputerSystemCreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
				hscHost_instance.setProperty("ComputerSystemName", new CIMValue(cecName));
				hscHost_instance.setProperty("DataTag", new CIMValue("HscHostName"));
				hscHost_instance.setProperty("Data", new CIMValue(hostName));
				if ( hostName == null )
					hscHost_instance.setProperty("DataLength", new CIMValue(new UnsignedInt16(0)));
				else
					hscHost_instance.setProperty("DataLength", new CIMValue(new UnsignedInt16(hostName.length())));
				
				CIMObjectPath hsc_hostname_Path = new CIMObjectPath(hscHost_instance.getClassName(),hscHost_instance.getKeyValuePairs());
				hsc_hostname_Path.setNameSpace("root/ibmhscV1_0");
				HscInfoInstProv.createHscInfo(hsc_hostname_Path, hscHost_instance,socket,ComputerSystemInstProv.cimomhandle);
				System.out.println(" after the hscinfo  creation for host name...");
					
			}catch(Throwable e )
			{
				System.out.println(" excp in creation of hsc info...");
				e.printStackTrace();
				// The error goes to the server log as well as to stdout before the CEC is marked
				// with state 253. The method then still tries to take the CSP lock.
				HSCLogUtils.serverLog(e,HSCLogUtils._CECClassLogInfo);
				cim_instance.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
				HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_instance,cim_instance,socket);
			}
			
			// Get the CSP lock before going further with the NVRAM.
			Hashtable lockStatus = null;
			// SET_LOCK_VALUE with 1 and this HSC's id takes the CSP lock; the same command with 2
			// releases it. The lock covers the NVRAM construction below. If taking it throws, the
			// CEC is marked with 253, and the CIMException raised here is caught by the outer
			// handler and rethrown with the same message.
			try
			{
				lockStatus = HscProviderUtils.doCSPCommand( "SET_LOCK_VALUE", new String[] { Integer.toHexString(1),HscProviderUtils.getHscID() }, socket);
			}
			catch ( Throwable e )
			{
				cim_instance.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
				HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_instance,cim_instance,socket);
				
				throw new CIMException("Unable to get CSP Lock");
			}
			
			// A null reply is only reported. The NVRAM is still built, but the release at the end
			// is then skipped.
			if ( lockStatus == null )
			{
				System.out.println(" failed to lock csp");
			}
			
			// Any Throwable from the NVRAM constructor leaves nvram null, so the failure path
			// below handles it.
			try
			{
				// Create an instance of NVRAM
				nvram = new NVRAM(cecName, socket);
			}
			catch (Throwable e) 
			{
				nvram = null;
				e.printStackTrace();
				System.out.println( " excep in the nvram initilize ..");
			}
			
			// NVRAM failure path. Unless the CEC state is 12, the CEC is marked with 251. The lock
			// is then released with errors ignored, the failure and cecPath are recorded in
			// ComputerSystemInstProv's static fields, and a CIMException ends the build with no
			// return table.
			if (nvram == null )
			{
				System.out.println( " failed to initilize the nvram");
				
				// cecState is the State property read at the start, not a fresh CSP reading.
				if ( cecState.shortValue() != 12 )
				{
					cim_instance.setProperty("state", new CIMValue (new UnsignedInt8((short) 251)));
					HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_instance,cim_instance,socket);
				}
				
				try
				{
					HscProviderUtils.doCSPCommand( "SET_LOCK_VALUE", new String[] { Integer.toHexString(2),HscProviderUtils.getHscID() }, socket);
				}catch( Throwable  e )
				{
				}

				ComputerSystemInstProv.IS_NVRAM_EXCP = true;
				ComputerSystemInstProv.COMP_OBJ_PATH = cecPath;	
				throw new CIMException( " Failed to initilize nvram");
			}
			// Store the CIM Obj and the NVRAM in the returned table
			returnObj	 = new Hashtable();
			// Callers read the result by these two keys. CIM_OBJ is the namespaced path built from
			// the CEC instance's keys.
			returnObj.put("CIM_OBJ", cecPath);
			returnObj.put("NVRAM", nvram);
			
			// The lock is released only after the table is built, and only if taking it returned a
			// reply. Release errors are swallowed so they do not undo a successful build.
			if ( lockStatus  != null )
			{
				try
				{
					HscProviderUtils.doCSPCommand( "SET_LOCK_VALUE", new String[] { Integer.toHexString(2),HscProviderUtils.getHscID() }, socket);
				}catch( Throwable  e )
				{
				}
			}
		
			return returnObj;
			
        }
		catch (CIMException e) 
		{
			// Both handlers rethrow a new CIMException carrying only the message. Callers
			// therefore see neither the original type nor its stack trace, which is printed here
			// instead.
			System.out.println(e.getMessage());
			e.printStackTrace();
			
			throw new CIMException(e.getMessage());
		}
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw new CIMException(e.getMessage());
		}

	}
	
	/**
	 * Refreshes the CEC instance in cim_inst and writes it back with setInstance at op. Installed
	 * processor count, drawer count and memory come from GET_CEC_RESOURCES only while State is 1.
	 * PowerOffPolicy comes from GET_CEC_POLICY_SETTINGS on every call. A missing State property,
	 * or one that is not UnsignedInt8, ends in a CIMException.
	 */
	public static void updateCecResources(HscProviderSocket socket, CIMObjectPath op,CIMInstance cim_inst)
		throws CIMException
	{
		Trace.trace("apcshscT", "->updateCecResources");
		
		// The -1 defaults are not stored anywhere: the properties are set only after a successful
		// read inside the state check.
		short installedCPU = -1;
		
		long installedMemory = -1;
		
		short powerPolicy = -1;
		
		short ioDrawerCount = -1;
		
		try 
		{
			// The installed resources are read only while the CEC state is 1.
			short cecState = ((UnsignedInt8)cim_inst.getProperty("State").getValue().getValue()).shortValue();
			// In any state other than 1, the three resource properties keep whatever values
			// cim_inst already had.
			if ( cecState == 1 )
			{
				Hashtable cecResourceInfo = HscProviderUtils.doCSPCommand("GET_CEC_RESOURCES", null, socket);
				// Reply values are cast directly: NUM_PROCESSORS and NUM_IO_DRAWERS to Integer,
				// MEMORY to Long. A missing entry raises NullPointerException, which the outer
				// handler turns into a CIMException before anything is written.
				installedCPU = ((Integer) cecResourceInfo.get("NUM_PROCESSORS")).shortValue();
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println("The installed CPU : "+ installedCPU);
				
				Trace.trace("apcshscD","The installed CPU :" +  installedCPU );
				
				ioDrawerCount = ((Integer) cecResourceInfo.get("NUM_IO_DRAWERS")).shortValue();
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println("The number of ioDrawer: "+ ioDrawerCount);
				
				Trace.trace("apcshscD","The ioDrawer :" +  ioDrawerCount );
				
				installedMemory = ((Long) cecResourceInfo.get("MEMORY")).longValue();
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println("The installedMemory: "+ installedMemory);
				
				Trace.trace("apcshscD","The installedMemory: "+installedMemory);
				
				cim_inst.setProperty("InstalledCPUCount", new CIMValue(new UnsignedInt8(installedCPU)));
				
				cim_inst.setProperty("IODrawerCount",new CIMValue(new UnsignedInt8(ioDrawerCount)));
			
				// Memory is wrapped in an UnsignedInt32 built from the long reply value.
				cim_inst.setProperty("InstalledMemory",   new CIMValue(new UnsignedInt32(installedMemory)));	
			}
			
			try  {
		
				// Policy setting 1 is requested, sent in hex as "1". A failure here marks the CEC
				// with state 253 but still lets setInstance save the resource counts.
				Hashtable policySettingResults = HscProviderUtils.doCSPCommand("GET_CEC_POLICY_SETTINGS",new String[] { Integer.toHexString(0x01)}, socket);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the get policy setting..");
				powerPolicy = ((Integer) policySettingResults.get("POWER_POLICY")).shortValue();
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" the get policy setting is .."+ powerPolicy);
				Trace.trace("apcshscD", "the get policy setting is .."+ powerPolicy);
				
				// Set The PowerOffPolicy ..
				CIMValue powerPolicyValue = null;
				// POWER_POLICY 0 maps to false and any other value to true. For example, a reply
				// of 2 stores PowerOffPolicy true.
				if ( powerPolicy == 0 )
					powerPolicyValue = CIMValue.FALSE;
				else
					powerPolicyValue = CIMValue.TRUE;
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" Before the cec set PowerOff...");
				Trace.trace("apcshscD", "Before the cec set PowerOff...");
				cim_inst.setProperty("PowerOffPolicy",powerPolicyValue);
			}
			catch (Exception e) {
				System.out.println(" excep in policy setting !!!" );
				System.out.println(e.getMessage());
				e.printStackTrace();
				cim_inst.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
				HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_inst,cim_inst,socket);
			}
			
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" Before the cec set Instance...");
			Trace.trace("apcshscD", "Before the cec set Instance...");
			
			try
			{
				// A failed write is not rethrown. It marks the CEC with state 253 through
				// handleCecInCompleteState, and the method returns normally.
				CimomWrapper.setInstance(ComputerSystemInstProv.cimHandle, op, cim_inst);
			}catch( CIMException e )
			{
				System.out.println(" failed to update the cec.");
				e.printStackTrace();
				cim_inst.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
				HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_inst,cim_inst,socket);
			}
		
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" after the cec set Instance...");
			Trace.trace("apcshscD", "after the cec set Instance...");
		
			Trace.trace("apcshscD", "after the cec set Instance...");
	    }
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw new CIMException(e.getMessage());
		}
		
		Trace.trace("apcshscT", "<-updateCecResources");
	}	

	/**
	 * Creates the CEC's child objects under op: one memory object, a processor for each CPU whose
	 * status is neither 0 nor 16, and each I/O drawer from GET_NUM_IO_DRAWERS with its slots. Each
	 * object is linked to the CEC by an association. Memory, processor and drawer failures are
	 * caught item by item, mark cim_inst with state 253 and let the rest continue. Failures of the
	 * processor-count or drawer-list commands end in a CIMException.
	 */
	public static void buildCecResources(HscProviderSocket socket, CIMObjectPath op,CIMInstance cim_inst)
		throws CIMException
	{
		Trace.trace("apcshscT", "->buildCecResources");
		
		long totalMem = -1;
		long freeMem = -1;
		
		try 
		{
			
			try {
				// Memory stage in its own try. Any failure, including a missing reply entry, skips
				// the memory object and its association but not the processors and drawers.
				Hashtable csResourceResults = HscProviderUtils.doCSPCommand("GET_CEC_MEMORY_RESOURCES", null, socket);
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the GET_CEC_MEMORY_RESOURCES .."+csResourceResults);
				if ( csResourceResults != null )
					Trace.trace("apcshscD", "after the GET_CEC_MEMORY_RESOURCES ..",csResourceResults.toString());
				
				// The three reply values are cast to Long. MEMORY_INSTALLED becomes TotalMemory,
				// and TOT_AVAILABLE_MEMORY is stored unchanged as FreeMemory.
				totalMem = ((Long) csResourceResults.get("MEMORY_INSTALLED")).longValue();
				long freeMem_unusable = ((Long) csResourceResults.get("TOT_AVAILABLE_MEMORY")).longValue();
				long inUse_failed = ((Long) csResourceResults.get("FAILED_MEMORY")).longValue();
				
				if ( GlobalConfig.debugLevel(1) > 0 )
				{
					System.out.println(" the totol Mem is .."+totalMem);
					System.out.println(" the freeMemory Mem is .."+freeMem_unusable);
					System.out.println(" the failedMemory Mem is .." +inUse_failed);
				}
				Trace.trace("apcshscD", "the totol Mem is .."+totalMem);
				Trace.trace("apcshscD", "the freeMemory Mem is .."+freeMem_unusable);
				Trace.trace("apcshscD", "the failedMemory Mem is .."+inUse_failed);
				
				// usable memory is the available memory without the failed memory
				freeMem = freeMem_unusable - inUse_failed;
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" the usable memory is .."+freeMem);
				Trace.trace("apcshscD", " the usable memory is .."+freeMem);
				
				// CREATE THE CHILD MEMORY OBJECT.....
				CIMObjectPath memPath = new CIMObjectPath("IBMHSC_Memory","root/ibmhscV1_0");
				CIMClass memClass = ( (CIMOMHandle)ComputerSystemInstProv.cimomhandle ).getClass(memPath, false);
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" Before  memory newInstance method call ..");
				Trace.trace("apcshscD", " Before  memory newInstance method call ..");
				CIMInstance memInstance = memClass.newInstance();
				
				memInstance.setProperty("TotalMemory",new CIMValue(new UnsignedInt32(totalMem)));
				// FreeMemory takes the available amount as received, and UsableMemory takes that
				// amount minus the failed memory. For example, 4096 available and 256 failed store
				// 4096 and 3840.
				memInstance.setProperty("FreeMemory",new CIMValue(new UnsignedInt32(freeMem_unusable)));
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the free Memory ..."+freeMem_unusable);
				Trace.trace("apcshscD", " after the free Memory ...");
				memInstance.setProperty("UsableMemory",new CIMValue(new UnsignedInt32(freeMem)));
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the Usable Memory ...");
				Trace.trace("apcshscD", " after the Usable Memory ...");
				
				// Space-separated summary used only for the trace, e.g. "8192 4096 3840".
				String totFreeUsableMem = (Long.toString(totalMem) + " " + Long.toString(freeMem_unusable)+ " "+ Long.toString(freeMem));
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" the total,free and usable memory"+totFreeUsableMem);
				Trace.trace("apcshscD", "The total , free and usable memory", totFreeUsableMem);
		
				memInstance.setProperty("CreationClassName",
									new CIMValue("IBMHSC_Memory"));
				
				// SystemName is taken from cim_inst's Name property as stored, without trimming.
				String cecName = (String)cim_inst.getProperty("Name").getValue().getValue();
				memInstance.setProperty("SystemName",
												new CIMValue(cecName));
			
				memInstance.setProperty("SystemCreationClassName",
										new CIMValue("IBMHSC_ComputerSystem"));
			
				// DeviceID is the fixed value Mem00, so a CEC has a single memory object path, and
				// a repeated build addresses the same instance.
				memInstance.setProperty("DeviceID",
											new CIMValue("Mem00"));
				
				CIMObjectPath memObjPath = new CIMObjectPath(memInstance.getClassName(), 
						memInstance.getKeyValuePairs());
				memObjPath.setNameSpace("root/ibmhscV1_0");
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" Before  memory creation ..");
				Trace.trace("apcshscD", " Before  memory creation ..");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimomhandle,memObjPath,memInstance);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after memory creation ..");
				Trace.trace("apcshscD", " after  memory creation ..");
				
				CIMObjectPath compSysMemClassPath = new CIMObjectPath("CIM_ComputerSystemMemory",
																  "root/ibmhscV1_0");
				CIMInstance compSysMemInstance = 
				( (CIMOMHandle)ComputerSystemInstProv.cimomhandle ).getClass(compSysMemClassPath, false).newInstance();
				
				// The association's GroupComponent is the op passed in, so op has to be the CEC's
				// path. PartComponent is the memory path just created.
				compSysMemInstance.setProperty("GroupComponent",
								      new CIMValue(op));
			
				compSysMemInstance.setProperty	("PartComponent",
									new CIMValue(memObjPath));
				
				CIMObjectPath compSysPath = new CIMObjectPath(compSysMemInstance.getClassName(),
						                                          compSysMemInstance.getKeyValuePairs());
				compSysPath.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle, compSysPath,compSysMemInstance);
				
			}catch (Exception e) 
			{
				System.out.println(" excep in Memory Creation!!!" );
				Trace.trace("apcshscT", " excep in Memory Creation!!!");
				System.out.println(e.getMessage());
				e.printStackTrace();
				cim_inst.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
				HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_inst,cim_inst,socket);
			}
			
			// This command and its NUM_PROCESSORS entry are outside any inner try. A failure here
			// ends the method with a CIMException after the memory stage.
			Hashtable procResults = HscProviderUtils.doCSPCommand("GET_INSTALLED_PROC_STATE_VALUE", null, socket);
			final int numOfProcessors = ((Integer) procResults.get("NUM_PROCESSORS")).intValue();
			
			if ( GlobalConfig.debugLevel(1) > 0 )
			{
				System.out.println("the numOfProcessors ....."+numOfProcessors);
			}
			Trace.trace("apcshscD", "the numOfProcessors ....."+numOfProcessors);
			System.out.println("the numOfProcessors ....."+numOfProcessors);
			// Processors are numbered 0 to NUM_PROCESSORS - 1, and each number is sent in hex; for
			// example, processor 10 is sent as "a".
			for (int loop = 0; loop < numOfProcessors; loop++)
			{
				try
				{	
					String[] commandStr = new  String[1];
					commandStr[0] = Integer.toHexString(loop);
					
					if ( GlobalConfig.debugLevel(1) > 0 )
						System.out.println(" The commandStr for get_PROC STATEis ..."+commandStr[0]);
					Trace.trace("apcshscD", " The commandStr for get_PROC STATEis ...", commandStr[0]);
				
					Hashtable results = HscProviderUtils.doCSPCommand("GET_PROC_STATUS", commandStr, socket);
					
					short procStatus = ((Integer) results.get("PROC_STATUS")).shortValue();
					if ( GlobalConfig.debugLevel(1) > 0 )
						System.out.println(" the process status is .."+procStatus);
					Trace.trace("apcshscD", " the process status is .."+procStatus);
					
					// Statuses 0 and 16 (0x10) create no processor. addAllocateLparResources
					// applies the same filter, so its processor references point at instances of
					// the kind created here. For any other status, GET_PROC_STATE is read and
					// passed to addCPU with the loop index as the device id.
					if(procStatus != 0 && procStatus !=16)
					{
						results = HscProviderUtils.doCSPCommand("GET_PROC_STATE", commandStr, socket);
						short procState = ((Integer) results.get("PROC_STATE")).shortValue();
					
						addCPU( ComputerSystemInstProv.cimHandle,procState,procStatus,loop,op );
					}
				}catch (Exception e) 
				{
					// A failure on one processor marks the CEC with state 253, and the loop goes
					// on to the next index.
					System.out.println(" excep in process creation ... but Continue!!!" );
					Trace.trace("apcshscT", " excep in process creation ... but Continue!!!");
					System.out.println(e.getMessage());
					e.printStackTrace();
					
					cim_inst.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
					HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_inst,cim_inst,socket);
				}	
			}
			
			String drawerId = null;
			
			// Get the drawer ids, then information about each drawer, one at a time
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" before the get drawer's id ...");
			Trace.trace("apcshscD", " before the get drawer's id ...");
			Hashtable numIODrawerResult =  HscProviderUtils.doCSPCommand("GET_NUM_IO_DRAWERS", null, socket);
			if ( GlobalConfig.debugLevel(1) > 0 ) 
				System.out.println(" the response for the get num of IO draw ..."+numIODrawerResult);
			if ( numIODrawerResult != null )
				Trace.trace("apcshscD", " the response for the get num of IO draw ...", numIODrawerResult.toString());
			// NUM_IO_DRAWERS bounds the loop and DRAWER_IDS supplies the ids, so the array needs
			// at least that many entries.
			short numOfIODrawers = ((Integer) numIODrawerResult.get("NUM_IO_DRAWERS")).shortValue();
			
			if ( GlobalConfig.debugLevel(1) > 0 ) 
				System.out.println(" The num of IO drawer's is ..."+numOfIODrawers);
			Trace.trace("apcshscD", " The num of IO drawer's is ..."+numOfIODrawers);
			String[] ioDrawerIds = 
			(String[])numIODrawerResult.get("DRAWER_IDS");
			
			// Add Drawer and slots to CEC
			for ( int drwId = 0 ; drwId < numOfIODrawers;drwId++)
			{
				// Drawer ids are passed on as the strings received, both as the CSP argument and
				// as the IODrawer DeviceID.
				drawerId = ioDrawerIds[drwId];
				if ( GlobalConfig.debugLevel(1) > 0 ) 
					System.out.println(" The  IO drawer's is ..."+drawerId);
				Trace.trace("apcshscD", " The  IO drawer's is ...", drawerId);
				
				try
				{
					// Throwable is caught per drawer, so one bad drawer is marked with state 253
					// and the rest are still built.
					addDrawerAndSlots(ComputerSystemInstProv.cimHandle,drawerId,op,socket);
				}catch( Throwable e )
				{
					System.out.println(" excep in Drawer and Slot Creation but Continue...");
					Trace.trace("apcshscD", " excep in Drawer and Slot Creation but Continue...");
					System.out.println(e.getMessage());
					e.printStackTrace();
					cim_inst.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
					HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_inst,cim_inst,socket);
				}
			}
		}
		catch (CIMException e) 
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw new CIMException(e.getMessage());
		}
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw new CIMException(e.getMessage());
		}
		Trace.trace("apcshscT", "<-buildCecResources.");
	}
	
	/**
	 * Creates the CEC's partitions and their profiles from the NVRAM while holding the CSP lock,
	 * then records allocations for partitions in state 8. Slots from 1 up to the number of names
	 * from getAllPartitionNames go through addPartitions. A partition returned with state 251
	 * marks the CEC with 251, discards the allocation list and stops the loop. The finally block
	 * releases the lock whenever it was taken.
	 */
	public static void	createPartitionAndProfiles(HscProviderSocket socket, CIMObjectPath cec_obj_path,
			CIMInstance cim_instance,NVRAM nvram)
	throws CIMException		 {
	Trace.trace("apcshscT", "->createPartitionAndProfiles");
	String cecName = null;
	CIMInstance lpar_obj = null;
	
	short lparSlots  = -1;
	
	Vector activatedLparVec = null;
	
	boolean locked = false;
	try {
		cecName = ((String) (cim_instance.getProperty( ComputerSystemProvUtils.CEC_KEY_NAME).getValue()
				.getValue())).trim();			
	
		// The NVRAM has no lock support, so the CSP lock prevents concurrent access.
		try
		{
			// The lock is taken before any NVRAM read, and locked records success so the finally
			// block releases only a lock this call holds. If taking it fails, the CEC is marked
			// with 253 and the method ends with a CIMException.
			HscProviderUtils.doCSPCommand( "SET_LOCK_VALUE", new String[] { Integer.toHexString(1),HscProviderUtils.getHscID() }, socket);		
			locked = true;
		}
		catch (Throwable e) {
			cim_instance.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
			HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_instance,cim_instance,socket);
			
			throw new CIMException("Unable to get CSP Lock");
		}
		
		// Get the number of lpar slots...
		lparSlots = (short) nvram.getAllPartitionNames(socket).length;
		
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" the number of Lpar slots..."+lparSlots);
		Trace.trace("apcshscD", " the number of Lpar slots..."+lparSlots);
		// effCheck is passed to addPartitions as toClose. It becomes false for the rest of the
		// loop once VTTY_COUNT holds the 222 token.
		boolean effCheck = true;
		activatedLparVec = new Vector();
		
		// Slots start at 1, so addPartitions never builds the 000* name that buildDefaultCec gives
		// the full-system partition. With a name array of length 4, slots 1 to 4 are tried.
		for ( int ls=1;ls <= lparSlots;ls++)
		{
			try
			{
				// The VTTY sessions are closed only if the token value is not set
				if ( VTTY_COUNT == 222 )
				{
					effCheck = false;
				}
				
				// addPartitions returns null for a slot with an empty name. Such slots are skipped
				// without marking anything.
				lpar_obj = addPartitions( ComputerSystemInstProv.cimomhandle,cec_obj_path,nvram,ls,effCheck,socket );
				System.out.println(" the partiton obj path is ..."+lpar_obj);
				if ( GlobalConfig.debugLevel(1) > 0)
					System.out.println(" the partiton obj path is ..."+lpar_obj);
				
				if ( lpar_obj != null )
				{
					short partState = ((UnsignedInt8) lpar_obj.getProperty("PartitionState").getValue().getValue()).shortValue();
					// 251 is what addPartitions sets when it returns early without creating the
					// partition. Clearing activatedLparVec drops allocation for the partitions
					// already built, and break leaves the remaining slots unbuilt.
					if ( partState == 251 )
					{
						cim_instance.setProperty("state", new CIMValue( new UnsignedInt8( (short) 251 ) ));
						HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_instance,cim_instance,socket);
						activatedLparVec.clear();
						break;
					}
					Trace.trace("apcshscD", " the partiton obj path is ...", lpar_obj.toString());
					
					CIMObjectPath lparKeyPath = new CIMObjectPath(lpar_obj.getClassName(), lpar_obj.getKeyValuePairs());
					lparKeyPath.setNameSpace("root/ibmhscV1_0");
					
					// The partition name is read back from the instance's Name key. For 012*SYS1,
					// the first three characters give lparId 12, the index used to read its
					// profiles from the NVRAM.
					Vector key_properties = lparKeyPath.getKeys();
					
					String pName = null;
					
					if ( key_properties != null )
					{
						for (Enumeration key_enum = key_properties.elements(); key_enum.hasMoreElements(); ) 
						{
							CIMProperty key = (CIMProperty)key_enum.nextElement();
							if (CEC_KEY_NAME.equalsIgnoreCase(key.getName())) 
							{
								pName = (String) key.getValue().getValue();								
								break;
							}
						}
					}
				
					// Get all the profiles associated to the partition...
					short lparId = Short.parseShort( pName.substring(0, 3) );
					
					Vector lparProfileVec_temp = new Vector();
					// A CIMException from the profile read is treated as having no profiles. The
					// empty vector made above stays in place, so addLparProfile is skipped.
					try
					{
						lparProfileVec_temp =   nvram.getLPARProfilesAtPartition(lparId,socket);
						
						if ( GlobalConfig.debugLevel(1) > 0 )
							System.out.println(" after the get lpar .."+lparProfileVec_temp);
						Trace.trace("apcshscD", " after the get lpar ..", 	(lparProfileVec_temp == null ? 
																				"The profiles for this partition is null":lparProfileVec_temp.toString()));
					}
					catch( CIMException e )
					{ // the lpar profile might not exist
						System.out.println(" no profiles for this partition.."+lparId);
						e.printStackTrace();
					}
					
					if ( !lparProfileVec_temp.isEmpty() )
					{
						addLparProfile( ComputerSystemInstProv.cimomhandle, lparKeyPath,lparProfileVec_temp,socket);
					}
					 
					// Partitions in state 8 are collected as instances, not paths.
					// addAllocateLparResources later writes their memory properties and links
					// their processors and slots.
					if ( partState == 8 )
					{
						activatedLparVec.add(lpar_obj);
					}
				}
			}
			catch( Exception e  )
			{
				// A failure in one slot marks the CEC with 253, and the loop continues with the
				// next slot. The partition itself may already have been created by then.
				System.out.println(" excep in Create Partition.... but Continue !!!");
				System.out.println(e.getMessage());
				e.printStackTrace();
				
				cim_instance.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
				HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_instance,cim_instance,socket);
			}
		}
		
		// Allocation runs once after the loop. It does not run at all when no partition was in
		// state 8 or when a 251 partition cleared the list.
		if ( !activatedLparVec.isEmpty() )
		{
			addAllocateLparResources(ComputerSystemInstProv.cimomhandle,cec_obj_path,activatedLparVec,socket);
		}
		
	} catch (CIMException e) {
		// The lock-failure CIMException thrown above also lands here and is rethrown with the same
		// message. The finally block still runs but skips the release because locked is false.
		e.printStackTrace();
		System.out.println(e.getMessage());
		throw new CIMException(e.getMessage());
	
	} 
	catch (Exception e) {
		System.out.println(e.getMessage());
		e.printStackTrace();
		throw new CIMException(e.getMessage());
	}
	finally 
	{
		// This release runs on every exit from the try block once the lock was taken. Release
		// failures are only logged.
		try 
		{
			if (locked)
				HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] { Integer.toHexString(2),HscProviderUtils.getHscID() }, socket);
		}
		catch (Throwable e) 
		{
			HSCLogUtils.serverLog(e, HSCLogUtils._CECClassLogInfo);
		}
	}

	Trace.trace("apcshscT", "<-createPartitionAndProfiles");
}


/**
 * Loads the system profiles from the NVRAM while holding the CSP lock, and passes each one to
 * addSystemProfiles. A null list returns at once. A failing entry marks the CEC with state 253,
 * and the next entry is tried. The finally block releases the lock whenever it was taken.
 */
public static void createSystemProfiles(HscProviderSocket socket,CIMObjectPath cec_obj_path,CIMInstance cim_inst, NVRAM nvram)
	throws CIMException
{
	Trace.trace("apcshscT", "->createSystemProfiles");

	boolean locked = false;
	try 
	{
		try 
		{
			HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] { Integer.toHexString(1),HscProviderUtils.getHscID() }, socket);
			locked = true;
		} catch( Throwable e  ) 
		{
			cim_inst.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
			HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_inst,cim_inst,socket);
			
			throw new CIMException("Unable to get CSP Lock");
		}
				
		// getAllSysProfiles reads through the socket while this call holds the lock.
		Vector allSysProfileVec = nvram.getAllSysProfiles(socket);
		
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" the vec after getallSysprofiles is .."+allSysProfileVec);
		
		if ( allSysProfileVec != null )
			Trace.trace("apcshscD", " the vec after getallSysprofiles is ..", allSysProfileVec.toString());
		
		if ( allSysProfileVec == null )
		{
			// Returning here still runs the finally block, so the lock is released, but the exit
			// trace at the end is skipped.
			return;
		}
		
		for ( int sys_prof_loop = 0;sys_prof_loop < allSysProfileVec.size() ; sys_prof_loop++ )
		{
			try
			{
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" inside of the loop..");
				Trace.trace("apcshscD", " inside of the loop..");
					
				// Each element is itself a Vector of CIMProperty values in the layout
				// addSystemProfiles reads. Null elements are skipped without marking anything.
				Vector tempAddSysVec = (Vector)allSysProfileVec.elementAt(sys_prof_loop);	
				
				System.out.println(" inside of the loop..1"+tempAddSysVec);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" inside of the loop..1"+tempAddSysVec);
				
				if ( tempAddSysVec != null )
				{
					Trace.trace("apcshscD", " inside of the loop..1", tempAddSysVec.toString());
					// isNormal is true at this call, so addSystemProfiles also creates the
					// InSysProfile links for the profile's LPAR profiles.
					addSystemProfiles(ComputerSystemInstProv.cimomhandle,cec_obj_path,tempAddSysVec,true);
				}
			}
			catch(Exception e )
			{
				System.out.println(" Error in the system profile creation...But continue");
				e.printStackTrace();
				
				cim_inst.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
				HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,cim_inst,cim_inst,socket);
			}
		}
		
	} catch (CIMException e) {
		System.out.println(e.getMessage());
		e.printStackTrace();
		throw new CIMException(e.getMessage());
	}catch (Exception e) {
		System.out.println(e.getMessage());
		e.printStackTrace();
		throw new CIMException(e.getMessage());
	}
	finally 
	{
		try 
		{
			// The release uses lock value 2, matching the other methods. Release errors go to the
			// server log and do not replace an exception that is already propagating.
			if (locked)
				HscProviderUtils.doCSPCommand("SET_LOCK_VALUE", new String[] { Integer.toHexString(2),HscProviderUtils.getHscID() }, socket);
		}
		catch (Throwable e) 
		{
			HSCLogUtils.serverLog(e, HSCLogUtils._CECClassLogInfo);
		}
	} 
	
	Trace.trace("apcshscT", "<-createSystemProfiles");
}

/**
 * Closes the open VTTY sessions of the partition whose hex slot number is params[0].
 * GET_LPAR_TTY_SESSION_NUMBERS lists them, and CLOSE_VIRTUAL_TTY is sent for each non-zero session
 * number. Errors are printed, per session and overall, and nothing is thrown to the caller.
 */
public static void closeVTTYTerminal(HscProviderSocket socket,String[] params,short id)
{
	Vector response = null;
	try
	{
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println("-> Closing the VTTY sessions..");
		Trace.trace("apcshscD", "-> Closing the VTTY sessions..");
		
		// params goes to the CSP unchanged, so its first element must be the hex slot number, e.g.
		// "0" from buildDefaultCec.
		Hashtable results = HscProviderUtils.doCSPCommand("GET_LPAR_TTY_SESSION_NUMBERS",params, socket );
		
		// The session list is cast to a Vector of Integer. A null or empty list closes nothing.
		response = (Vector) results.get("LIST_SESSION_NUMBERS");
		
		if ( response != null && response.size() != 0 )
		{
			for(Enumeration enm = response.elements();enm.hasMoreElements() ; )
			{
				Integer val = (Integer) enm.nextElement();
				try
				{
					if ( GlobalConfig.debugLevel(1) > 0 )
						System.out.println(" the Session to be closed is .."+val);
					Trace.trace("apcshscD", " the Session to be closed is ..", val.toString());
					// Session number 0 is skipped. Example: the list [0, 3, 5] for slot "4" sends
					// CLOSE_VIRTUAL_TTY with ("4", "3", "0") and then with ("4", "5", "0").
					if ( val.intValue() == 0 )
						continue;
					
					// execute the version 0 CSP command to close the session 
					HscProviderUtils.doCSPCommand("CLOSE_VIRTUAL_TTY",new String[] { params[0],Integer.toHexString(val.intValue()),Integer.toHexString(0)}, socket);
				}
				catch( Exception e )
				{
					System.out.println(" Error in closing the TTY session");
					e.printStackTrace();
				}
			}
		}
		
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println("<- Closing the VTTY sessions..");
		Trace.trace("apcshscD", "<- Closing the VTTY sessions..");
		
	}
	catch (Exception e) {
		System.out.print(" Error in closing the VTTY Session.");
		e.printStackTrace();
	} 
}


/**
 * Creates one IBMHSC_Processor under the CEC path op and links it with
 * CIM_ComputerSystemProcessor. The processor carries DeviceID i, CreationClassName,
 * SystemCreationClassName and SystemName. addAllocateLparResources rebuilds exactly these four
 * keys to reference it, so the two methods must change together.
 */
public static void addCPU(CIMOMHandle cimHandle,short cpuState,short cpuStatus,int i,CIMObjectPath op)
	throws CIMException
{
	String cecName = null;
	
	// The CEC name is recovered from op's keys rather than passed in. It stays null if op has no
	// Name key.
	Vector key_properties = op.getKeys();
		
	if ( key_properties != null )
	{
		for (Enumeration key_enum = key_properties.elements(); key_enum.hasMoreElements(); ) 
		{
			CIMProperty key = (CIMProperty)key_enum.nextElement();
			if ( CEC_KEY_NAME.equalsIgnoreCase(key.getName())) 
			{
				cecName = (String) key.getValue().getValue();								
				break;
			}
		}
	}
	if ( GlobalConfig.debugLevel(1) > 0 )
		System.out.println("the cec Name in addCPU is"+cecName);
	Trace.trace("apcshscD", "the cec Name in addCPU is", cecName);
	//Create a new Instance of the Processor and 
	//set the values of the keys.
	CIMObjectPath procPath = new CIMObjectPath("IBMHSC_Processor","root/ibmhscV1_0");
	CIMInstance procInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(procPath, false).newInstance();
	
	// The loop index becomes the DeviceID through a cast to short; processor 7 gets DeviceID 7.
	procInstance.setProperty("DeviceID",new CIMValue(new UnsignedInt8((short)(i))));
	procInstance.setProperty("CPUState",new CIMValue(new UnsignedInt8(cpuState)));
	procInstance.setProperty("CPUStatus",new CIMValue(new UnsignedInt8(cpuStatus)));
	
	procInstance.setProperty("SystemCreationClassName",
										new CIMValue("IBMHSC_ComputerSystem"));
	procInstance.setProperty("SystemName",new CIMValue(cecName));
	procInstance.setProperty("CreationClassName", 
								new CIMValue("IBMHSC_Processor"));
	CIMObjectPath procObjPath = new CIMObjectPath(procInstance.getClassName(), 
				procInstance.getKeyValuePairs());
	procObjPath.setNameSpace("root/ibmhscV1_0");
	
	CimomWrapper.createInstance(cimHandle,procObjPath, procInstance);
	if ( GlobalConfig.debugLevel(1) > 0 )
		System.out.println(" after the processor Creation.."+procObjPath);
	Trace.trace("apcshscD", " after the processor Creation..", procObjPath.toString());
	
	CIMObjectPath compSysProcClassPath = new CIMObjectPath("CIM_ComputerSystemProcessor",  "root/ibmhscV1_0");
	CIMInstance compSysProcInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(compSysProcClassPath, false).newInstance();
	
	// GroupComponent is op itself, so the association stores the caller's CEC path exactly as
	// given.
	compSysProcInstance.setProperty("GroupComponent",new CIMValue(op));
	compSysProcInstance.setProperty("PartComponent",new CIMValue(procObjPath));
	CIMObjectPath compSysPath = new CIMObjectPath(compSysProcInstance.getClassName()
											,compSysProcInstance.getKeyValuePairs());
	
	compSysPath.setNameSpace("root/ibmhscV1_0");
	CimomWrapper.createInstance(cimHandle,compSysPath, compSysProcInstance);
	
	if ( GlobalConfig.debugLevel(1) > 0 )
		System.out.println(" after creating of the processor asso");
	Trace.trace("apcshscD", " after creating of the processor asso");
}

/**
 * Builds one I/O drawer and its slots. It reads the PCI class code properties file, asks
 * GET_IO_DRAWER_INFO for the drawer, and creates the IBMHSC_IODrawer with its
 * IBMHSC_CompSysIODrawer link to op. For each slot it then creates an IBMHSC_PCISlot and an
 * IBMHSC_IODrawerSlot link to the drawer. Any failure, including a missing properties file,
 * becomes a CIMException, which buildCecResources catches per drawer.
 */
public static void addDrawerAndSlots(CIMOMHandle cimomhandle, String drawerId, CIMObjectPath op, 
									 HscProviderSocket	socket)
	throws CIMException
{
	Properties ioDrawerClasslInfo = null;
	
	CIMInstance ioDrawerInstance = null;
	
	String cecName = null;
	// The CEC name comes from op's Name key and is stored on the drawer and on every slot key.
	Vector cec_key_properties = op.getKeys();

	if ( cec_key_properties != null ){
		for (Enumeration key_enum = cec_key_properties.elements(); key_enum.hasMoreElements();) {
			CIMProperty key =
						   (CIMProperty) key_enum.nextElement();
			if (CEC_KEY_NAME.equalsIgnoreCase(key.getName())) {
				cecName  = (String) (key.getValue().
									    getValue());
				break;
			}
		}
	}
	if ( GlobalConfig.debugLevel(1) > 0 )
	{
		System.out.println("the cec Name in addDrawerAndSlots is"+cecName);
	}
	Trace.trace("apcshscD", "the cec Name in addDrawerAndSlots is", cecName);
	
	// Read the PCI class code info.
	if ( ioDrawerClasslInfo == null )
	{
		// The class code table is a local variable, so the properties file is read again on each
		// call. A missing or unreadable file stops this drawer before any CSP command is sent.
		try
		{
			ioDrawerClasslInfo = new Properties();
			
			File ioDrawerClassFile = new File("/opt/hsc/data/HscPciClassCodeInfo");
			FileInputStream ioDrawerClassStream= new FileInputStream(ioDrawerClassFile);
				
			// Load the Properties file
			ioDrawerClasslInfo.load(ioDrawerClassStream);
				
			ioDrawerClassStream.close();
				
		}catch( FileNotFoundException e )
		{
			String message = " The Properties File HscPciClassCodeInfo is not available";
			e.printStackTrace();
			throw new CIMException(e.getMessage());
			
		}catch (IOException e )
		{
			System.out.println(" IOError : Failed during the Properties  Initialization of the class code.");
			e.printStackTrace();
			
			throw new CIMException(e.getMessage());
		}
		catch (Exception e) {
			System.out.println(" excep in initization of class  code property file... but Continue!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw new CIMException(e.getMessage());
		}
	}
	
	try {
		// Get the drawer information, create the drawer instance
		// and then the instances of its slots.
		String[] commandVals = new String[] { drawerId };
		if ( GlobalConfig.debugLevel(1) > 0 )
		{
			System.out.println(" the drawer id is .."+commandVals[0]);
		}
		Trace.trace("apcshscD", "the drawer id is ..", commandVals[0]);
		// The drawer id string goes to the CSP unchanged. The reply's DRAWER_CLASS,
		// DRAWER_LOC_CODE, NUM_SLOTS and SLOT_INFORMATION entries are cast directly, so a missing
		// one fails the whole drawer.
		Hashtable result = HscProviderUtils.doCSPCommand("GET_IO_DRAWER_INFO", commandVals, socket);
		
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" after the get IO Dr info.."+result);
		if ( result != null )
			Trace.trace("apcshscD", " after the get IO Dr info..", result.toString());
		int drawerClass = ((Integer) result.get("DRAWER_CLASS")).intValue();
		String drawerLoc = ((String) result.get("DRAWER_LOC_CODE")).trim();
		short numOfSlots = ((Integer) result.get("NUM_SLOTS")).shortValue();
		// SLOT_INFORMATION maps Integer positions 0 to NUM_SLOTS - 1, not slot numbers, to
		// per-slot Hashtables.
		Hashtable slotHash = (Hashtable) result.get("SLOT_INFORMATION");
		
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println("The slots infor hashtable .."+slotHash);
		if ( slotHash != null )
			Trace.trace("apcshscD", "The slots infor hashtable ..", slotHash.toString());
		
		// Get the IO Drawer class 
		CIMObjectPath iodPath = new CIMObjectPath("IBMHSC_IODrawer","root/ibmhscV1_0");
		ioDrawerInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(iodPath, false).newInstance();
		
		ioDrawerInstance.setProperty("DeviceID",new CIMValue(commandVals[0]));
		ioDrawerInstance.setProperty("PhysicalLocation",new CIMValue(drawerLoc));
		ioDrawerInstance.setProperty("ClassCode",new CIMValue(new UnsignedInt16(drawerClass)));
		
		// get the class code info from the property file..
		String drawerClassInfo = null;
		// Drawer class codes are looked up by their decimal string; class 6 uses key "6". An
		// unknown class stores the description " UN_KNOWN", including its leading space.
		if ( ioDrawerClasslInfo != null )
			drawerClassInfo = (String) ioDrawerClasslInfo.get(Integer.toString(drawerClass));
		System.out.println(" the drawerClassInfo is .."+drawerClassInfo);
		// set the default value if the class code is not known.
		if ( drawerClassInfo == null )
		{
			drawerClassInfo = " UN_KNOWN";
		}
		ioDrawerInstance.setProperty("Description",new CIMValue(drawerClassInfo));
	
		ioDrawerInstance.setProperty("SystemCreationClassName",
									new CIMValue("IBMHSC_ComputerSystem"));
		ioDrawerInstance.setProperty("SystemName", 
								new CIMValue(cecName));
		ioDrawerInstance.setProperty("CreationClassName", 
								new CIMValue("IBMHSC_IODrawer"));
		
		// iodRef is kept as the drawer reference. It is the PartComponent of the CompSysIODrawer
		// link and the GroupComponent of every slot link.
		CIMObjectPath iodRef = new CIMObjectPath(ioDrawerInstance.getClassName(), 
				ioDrawerInstance.getKeyValuePairs());
		iodRef.setNameSpace("root/ibmhscV1_0");
		
		CimomWrapper.createInstance(cimomhandle,iodRef, ioDrawerInstance);
		
		CIMObjectPath compSysIodClassPath = new CIMObjectPath("IBMHSC_CompSysIODrawer",
		"root/ibmhscV1_0");
		CIMInstance compSysIodInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(compSysIodClassPath, false).newInstance();							  
		
		compSysIodInstance.setProperty("GroupComponent",new CIMValue(op));
		compSysIodInstance.setProperty("PartComponent",new CIMValue(iodRef));
		    
		CIMObjectPath compSysIodPath = new CIMObjectPath(compSysIodInstance.getClassName(),
		                                                                     compSysIodInstance.getKeyValuePairs());
		compSysIodPath.setNameSpace("root/ibmhscV1_0");
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" before the CompSysIODrawer cre..");
		Trace.trace("apcshscD", " before the CompSysIODrawer cre..");
		CimomWrapper.createInstance(cimomhandle, compSysIodPath, compSysIodInstance);
		
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" after the CompSysIODrawer cre..");
		Trace.trace("apcshscD", " after the CompSysIODrawer cre..");
		
		// for each slot in the IO drawer, create the instance of the slot
		// and associate it with the drawer.
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" before the Slots loop " );
		Trace.trace("apcshscD", "  before the Slots loop");				
		for (int slotCtr = 0; slotCtr < numOfSlots;slotCtr++)
		{
			// A position with no entry gives a null table, and the reads that follow then fail,
			// ending this drawer's remaining slots.
			Hashtable slotsInfoHashTable = (Hashtable) slotHash.get(new Integer(slotCtr)); 
			
			if ( GlobalConfig.debugLevel(1) > 0 )
			{
				System.out.println("The slots info of each hashtable .."+slotsInfoHashTable);
			}
			if ( slotsInfoHashTable != null )
				Trace.trace("apcshscD", "The slots info of each hashtable ..", slotsInfoHashTable.toString());
								
			short slot_no = ((Integer) slotsInfoHashTable.get("SLOT_NO")).shortValue();
										
			Integer _busNum = (Integer) slotsInfoHashTable.get("PCI_BUS_NO");
			_busNum.shortValue();
							
			CIMObjectPath pciSlotPath = new CIMObjectPath("IBMHSC_PCISlot",
														  "root/ibmhscV1_0");
			CIMInstance pciSlotInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(pciSlotPath, false).newInstance();
			
			// The five slot key properties set here are the ones addAllocateLparResources and
			// allocateDrawer rebuild to reference a slot, so they must stay in step. SlotID is the
			// SLOT_NO value, not the loop position.
			pciSlotInstance.setProperty("IODrawerDeviceID",new CIMValue(commandVals[0]));
			pciSlotInstance.setProperty("IODrawerCreationClassName",new CIMValue("IBMHSC_IODrawer"));
			pciSlotInstance.setProperty("IODrawerSystemName",new CIMValue(cecName));
			pciSlotInstance.setProperty("IODrawerSystemCreationClassName",new CIMValue("IBMHSC_ComputerSystem"));
			pciSlotInstance.setProperty("SlotID",new CIMValue(new UnsignedInt8(slot_no)));
			String slotLoc = ((String) slotsInfoHashTable.get("SLOT_LOC_CODE")).trim();
			// A location code that is empty after trimming is stored as UnKnown.
			if ( slotLoc.equals("") )
				slotLoc = "UnKnown";
			pciSlotInstance.setProperty("SlotLocation",new CIMValue(slotLoc));
			
			Integer i_status = (Integer) slotsInfoHashTable.get("IO_STATUS");
			pciSlotInstance.setProperty("PCISlotStatus",new CIMValue(new UnsignedInt8(i_status.shortValue())));
			Integer i_bus =  (Integer) slotsInfoHashTable.get("PCI_BUS_NO");
			pciSlotInstance.setProperty("PCIBus",new CIMValue(new UnsignedInt8(i_bus.shortValue())));
			
			// The slot class code is kept as the reply's string and also used unchanged as the
			// lookup key. An unknown code falls back to the code itself as its description.
			String i_pci_class = (String) slotsInfoHashTable.get("PCI_CLASS_CODE");
			
			pciSlotInstance.setProperty("ClassCode",new CIMValue(i_pci_class));
			
			String pciClassInfo = null;
			if ( ioDrawerClasslInfo != null )
			{
				pciClassInfo = (String) ioDrawerClasslInfo.get(i_pci_class);
			}
			if ( pciClassInfo == null )
				pciClassInfo = i_pci_class;
			
			Integer i_device_id  = (Integer) slotsInfoHashTable.get("DEVICE_ID");
			Integer i_vendor_id  = (Integer) slotsInfoHashTable.get("VENDOR_ID");
			// device and vendor id 0xFFFF mark an empty slot
			if ( i_device_id.intValue() == 0xFFFF && i_vendor_id.intValue() == 0xFFFF ) 
			{
				// Empty replaces any class description found above.
				pciClassInfo = "Empty";
			}
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" the classCode Info is .."+pciClassInfo);
			
			Trace.trace("apcshscD", " the classCode Info is ..", pciClassInfo);
			
			// Device and vendor ids are stored as UnsignedInt16, so the 0xFFFF empty-slot marker
			// is kept in the instance.
			pciSlotInstance.setProperty("DeviceId",new CIMValue(new UnsignedInt16(i_device_id.intValue())));
			pciSlotInstance.setProperty("VendorID",new CIMValue(new UnsignedInt16(i_vendor_id.intValue())));
			pciSlotInstance.setProperty("ClassCodeInfo",new CIMValue(pciClassInfo));
			
			// get the state of the slot
			Integer i_state = (Integer) slotsInfoHashTable.get("IO_STATE");
			pciSlotInstance.setProperty("State",new CIMValue(new UnsignedInt8(i_state.shortValue())));
			
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" Slot state value is .. "+i_state.shortValue());
			Trace.trace("apcshscD", "Slot state value is .."+i_state.shortValue());
		
			CIMObjectPath slotObjPath_Ref = new CIMObjectPath(pciSlotInstance.getClassName(), 
			pciSlotInstance.getKeyValuePairs());
			slotObjPath_Ref.setNameSpace("root/ibmhscV1_0");
			
			CimomWrapper.createInstance(cimomhandle, slotObjPath_Ref, pciSlotInstance);
			
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println("After the slot creation..");
			Trace.trace("apcshscD", "After the slot creation..");
									
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" after the adding of keys to slots.");
			Trace.trace("apcshscD", " after the adding of keys to slots.");
									
			CIMObjectPath iodSlotClassPath = new CIMObjectPath("IBMHSC_IODrawerSlot",
					 "root/ibmhscV1_0");
			// From this point ioDrawerInstance holds the slot association, not the drawer.
			ioDrawerInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(iodSlotClassPath, false).newInstance();
			
			// Each slot gets its own IBMHSC_IODrawerSlot, with the drawer as GroupComponent and
			// the slot path as PartComponent.
			ioDrawerInstance.setProperty( "GroupComponent",new CIMValue(iodRef));
	
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" before the part..");
			Trace.trace("apcshscD", " before the part..");
			ioDrawerInstance.setProperty("PartComponent",new CIMValue(slotObjPath_Ref));
			
			CIMObjectPath iodSlotPath = new CIMObjectPath(ioDrawerInstance.getClassName(),ioDrawerInstance.getKeyValuePairs());
			iodSlotPath.setNameSpace("root/ibmhscV1_0");
			
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" before the ioD and slot asso..");
			Trace.trace("apcshscD", "  before the ioD and slot asso..");
			CimomWrapper.createInstance(cimomhandle, iodSlotPath,ioDrawerInstance);
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" after the ioD and slot asso..");
			Trace.trace("apcshscD", "  before the ioD and slot asso..");
		} // end of for numOfSlots
		
		return;
	}
	catch(Exception e )
	{
		// Any failure inside the drawer body, including a failed createInstance partway through
		// the slots, becomes a CIMException. Objects created before it are left in the repository.
		System.out.println(" excep in Drawer and Slot Creation but Continue...");
		System.out.println(e.getMessage());
		e.printStackTrace();
		
		throw new CIMException(e.getMessage());
	}
}


	/**
	 * Creates an IBMHSC_DefaultLparProfile association with the partition partRef as Element and
	 * the profile lparRef as Setting, using the passed handle for both the class lookup and the
	 * create. buildDefaultCec calls it for the BootMode 1 profile, and addLparProfile for profiles
	 * whose default flag is true. Exceptions reach the caller.
	 */
	public  static void addDefaultLparProfile(CIMOMHandle cimomhandle,   CIMObjectPath partRef, CIMObjectPath lparRef ) throws CIMException
	{
		CIMInstance defLparInstance = cimomhandle.getClass(new CIMObjectPath("IBMHSC_DefaultLparProfile","root/ibmhscV1_0"),false)
				.newInstance();
		
		defLparInstance.setProperty("Element",new CIMValue(partRef));
		defLparInstance.setProperty("Setting",new CIMValue(lparRef));
		
		CIMObjectPath defaultLparPath = new CIMObjectPath(defLparInstance.getClassName(),defLparInstance.getKeyValuePairs());
		defaultLparPath.setNameSpace("root/ibmhscV1_0");
		
		System.out.println(" before the default lpar creation..");
		CimomWrapper.createInstance(cimomhandle,defaultLparPath,defLparInstance);
		System.out.println(" after  the default lpar creation..");
	}

	/**
	 * Adds all the profiles associated to a partition.
	 * @throws CIMException
	 */
	public static void addLparProfile(CIMOMHandle cimomhandle,
			CIMObjectPath partitionObjPath, Vector profListVec
			,HscProviderSocket socket)
			throws CIMException
	{	
		// profListVec holds one Vector per profile, each a fixed layout of CIMProperty values: 0
		// SettingID, 1 user name, 2 BootMode, 3 ServiceAuthority, 4 desired CPUs, 5 minimum CPUs,
		// 6 desired memory, 7 minimum memory, 8 drawers, 9 slots, 10 I/O requirements, 11 default
		// flag, 12 activated flag. Each profile gets an IBMHSC_LparProfile and an
		// IBMHSC_PartitionProfile link to partitionObjPath, plus default and activated links when
		// the flags are set.
		Vector tempVec = null;
		
		String settingIdStr = null;
		String profUserName = null;
		String partitionName = null;
		UnsignedInt8	bootMode  = null;
		UnsignedInt8	serviceAuthority = null;
		UnsignedInt8	desiredCPUCount = null;
		UnsignedInt8	 minimumCPUCount = null;
		UnsignedInt32 desiredMemorySize = null;
		UnsignedInt32 minimumMemorySize = null;
		Vector IOSlotsVec = null;
		Vector ioDrawerVect = null;
		Vector requireTypeVect = null;
		Boolean shouldActive = null;
		
		// The partition name comes from partitionObjPath's Name key and becomes the PartitionName
		// of every profile created here.
		Vector key_properties = partitionObjPath.getKeys();

		if ( key_properties != null ){
			for (Enumeration key_enum = key_properties.elements(); key_enum.hasMoreElements();) {
				CIMProperty key =
						(CIMProperty) key_enum.nextElement();
				if (CEC_KEY_NAME.equalsIgnoreCase(key.getName())) {						
					partitionName = (String) key.getValue().getValue();
					break;
				}
			}
		}
		
    	// The partition name must start with three digits; 003*SYS1 gives 3. A name that does not
    	// throws NumberFormatException to the caller. The value is only traced.
    	short lparId = Short.parseShort(partitionName.substring(0,3));		
		
		if ( GlobalConfig.debugLevel(1) > 0 )
		{
			System.out.println(" the lparID in addLparProfile is ."+ lparId);
			System.out.println("the partition  Name in addLparProfile is"+partitionName);
		}
		Trace.trace("apcshscD", " the lparID in addLparProfile is ."+ lparId);
		Trace.trace("apcshscD", " the partition  Name in addLparProfile is", partitionName);
		
		//  Add a new instance of the profile to CIM server.
		if ( !profListVec.isEmpty() )
		{
			for ( Enumeration en = profListVec.elements();en.hasMoreElements(); )
			{
				tempVec = (Vector) en.nextElement();
				if ( GlobalConfig.debugLevel(1) > 0 )
				{
					System.out.println(" the temp vec with prof is ..."+tempVec);
				}
				if ( tempVec != null )
					Trace.trace("apcshscD", "  the temp vec with prof is ..", tempVec.toString());
				
				// Get the profile information from the vec.
				settingIdStr = (String) ((CIMProperty) tempVec.elementAt(0)).getValue().getValue();
				profUserName = (String) ((CIMProperty) tempVec.elementAt(1)).getValue().getValue();
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println("setting str and the userDefinedName is .."+settingIdStr+" "+profUserName);
				Trace.trace("apcshscD", "setting str is ..", settingIdStr);
				Trace.trace("apcshscD", "userDefinedName is ..", profUserName);
								
				// The value casts fix the types each field needs: String for elements 0 and 1,
				// UnsignedInt8 for 2 to 5, UnsignedInt32 for 6 and 7. A different type ends the
				// method with a ClassCastException, skipping this profile and the ones after it.
				bootMode = (UnsignedInt8) ((CIMProperty) tempVec.elementAt(2)).getValue()
						.getValue();						
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" the bootMode value is .."+bootMode);
				if ( bootMode != null )
					Trace.trace("apcshscD", " the bootMode value is ..", bootMode.toString());
				 
				serviceAuthority = (UnsignedInt8) ((CIMProperty) tempVec
							.elementAt(3)).getValue()
							.getValue();
					
				desiredCPUCount = (UnsignedInt8) ((CIMProperty) tempVec
							.elementAt(4)).getValue()
							.getValue();
																							
				minimumCPUCount = (UnsignedInt8) ((CIMProperty) tempVec
							.elementAt(5)).getValue()
							.getValue();
				
				desiredMemorySize = (UnsignedInt32) ((CIMProperty) tempVec
							.elementAt(6)).getValue()
							.getValue();
				
				minimumMemorySize = (UnsignedInt32) ((CIMProperty) tempVec
							.elementAt(7)).getValue()
							.getValue();
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" before the Drawer info..");
				Trace.trace("apcshscD", "before the Drawer info..");
				ioDrawerVect = (Vector) ((CIMProperty) tempVec.elementAt(8)).getValue()
					  .getValue();
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after  the Drawer info.."+ioDrawerVect);
				String strVec = null;
				// A null drawer, slot or requirement list is replaced by an empty Vector so the
				// array properties below always get a value. The trace then reports that there are
				// no drawers or slots.
				if ( ioDrawerVect == null )
				{
					strVec = " No IO Drawer/slots  for this profile..";
					ioDrawerVect = new Vector();
				}
				else
				{
					strVec = ioDrawerVect.toString();
				}
				Trace.trace("apcshscD", " after  the Drawer info..", strVec);
				
				IOSlotsVec = (Vector) ((CIMProperty) tempVec.elementAt(9)).getValue()
				  		.getValue();
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after  the slots info.."+IOSlotsVec);
				
				if ( IOSlotsVec == null )
				{
					strVec = " No IO Drawer/slots  for this profile..";
					IOSlotsVec = new Vector();
				}
				else
				{
					strVec = IOSlotsVec.toString();
				}
				Trace.trace("apcshscD", "  after  the slots info..", strVec);
				
				requireTypeVect = (Vector) ((CIMProperty) tempVec.elementAt(10)).getValue()
				  		.getValue();
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after  the requried  info.."+requireTypeVect);
				if ( requireTypeVect == null )
				{
					strVec = " No IO Drawer/slots  for this profile..";
					requireTypeVect = new Vector();
				}
				else
				{
					strVec = requireTypeVect.toString();
				}
				Trace.trace("apcshscD", " after  the requried  info..", strVec);
				
				// Create the profile instance.
				CIMObjectPath lparProfileClassPath = new CIMObjectPath("IBMHSC_LparProfile","root/ibmhscV1_0");
				CIMInstance lparProfileInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(lparProfileClassPath,false).newInstance();
				
				lparProfileInstance.setProperty("SettingID",new CIMValue(settingIdStr));
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" before the partion set in the lparProfile.."+partitionName);
				Trace.trace("apcshscD", " before the partion set in the lparProfile..", partitionName);
				lparProfileInstance.setProperty("PartitionName", new CIMValue(partitionName));													
				lparProfileInstance.setProperty("UserDefinedName",new CIMValue(profUserName));
				lparProfileInstance.setProperty("PartitionCreationClassName",new CIMValue("IBMHSC_Partition"));
				lparProfileInstance.setProperty("BootMode", new CIMValue(bootMode));
				lparProfileInstance.setProperty("ServiceAuthority", new CIMValue(serviceAuthority));
							
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" before assign of the Mem ..");
				Trace.trace("apcshscD", " before assign of the Mem ..");
				lparProfileInstance.setProperty("DesiredMemoryMB", new CIMValue(desiredMemorySize));
				lparProfileInstance.setProperty("MinimumMemoryMB",new CIMValue(minimumMemorySize));	
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" before assign of the cpus..");
				Trace.trace("apcshscD", "before assign of the cpus..");
				lparProfileInstance.setProperty("DesiredCPUCount",new CIMValue(desiredCPUCount));
				lparProfileInstance.setProperty("MinimumCPUCount",new CIMValue(minimumCPUCount));
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" before assign of the IOSlots..");
				Trace.trace("apcshscD", "before assign of the IOSlots..");
				// The three lists are stored as array values with the CIMDataType codes given
				// here: slots use one code, drawers and requirements the other.
				lparProfileInstance.setProperty("IOSlots",new CIMValue(IOSlotsVec,new CIMDataType(15)));
				lparProfileInstance.setProperty("IODrawer",new CIMValue(ioDrawerVect,new CIMDataType(23)));
				lparProfileInstance.setProperty("IORequirement",new CIMValue(requireTypeVect,new CIMDataType(23)));
				
				CIMObjectPath profileObjPath = new CIMObjectPath(lparProfileInstance.getClassName(),lparProfileInstance.getKeyValuePairs()); 
				profileObjPath.setNameSpace("root/ibmhscV1_0");
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" before creating of the lpar..");
				Trace.trace("apcshscD", "before  creating of the lpar..");
				// The profile is created first, and its path is the Setting of each association
				// that follows.
				CimomWrapper.createInstance(ComputerSystemInstProv.cimomhandle,profileObjPath, lparProfileInstance);
					
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after  creating of the lpar..");
				Trace.trace("apcshscD", " after  creating of the lpar..");
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the add key, lparProfile is.."+profileObjPath);
				Trace.trace("apcshscD", "  after the add key, lparProfile is..", profileObjPath.toString());
																
				// Create the profile association for this profile
				CIMObjectPath partitionProfileClassPath = new CIMObjectPath("IBMHSC_PartitionProfile","root/ibmhscV1_0");
				// The PartitionProfile association ties partitionObjPath (Element) to this profile
				// (Setting).
				CIMInstance partitionProfileInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(partitionProfileClassPath,false).newInstance();
				 
				partitionProfileInstance.setProperty("Element",new CIMValue(partitionObjPath));
				partitionProfileInstance.setProperty("Setting",new CIMValue(profileObjPath));
				CIMObjectPath partitionProfileObjPath = new CIMObjectPath(partitionProfileInstance.getClassName(),partitionProfileInstance.getKeyValuePairs());
				partitionProfileObjPath.setNameSpace("root/ibmhscV1_0");
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" before the create of asso partiton profile");
				Trace.trace("apcshscD", " before the create of asso partiton profile");
				CimomWrapper.createInstance(cimomhandle,partitionProfileObjPath,partitionProfileInstance);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the create of asso partiton profile");
				Trace.trace("apcshscD", " after the create of asso partiton profile");
				
				// Default profiles get the default lpar profile association as well
				try {
					// Element 11 is cast to Boolean. A failure, including a missing or non-Boolean
					// element, sets state 253 on the PartitionProfile association instance, not on
					// the CEC, before calling handleCecInCompleteState. The activated check still
					// runs afterwards.
					if ( ( (Boolean)((CIMProperty)tempVec.elementAt(11)).
								getValue().getValue()).booleanValue() )
						addDefaultLparProfile(ComputerSystemInstProv.cimHandle,partitionObjPath, profileObjPath);
									
				} catch (Exception e) 
				{
					System.out.println(" Excp in Creation of Default Lpar  Profile assocation ");
					e.printStackTrace();
					
					partitionProfileInstance.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
					HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,partitionProfileInstance,partitionProfileInstance,socket);
				}
				// For activated lpar profiles..
				try
				{
					// Element 12 decides whether the IBMHSC_ActivatedLparProfile link is created.
					// A null flag throws inside this try and is handled like a failed create.
					shouldActive = (Boolean)((CIMProperty) tempVec.elementAt(12)).getValue()
				  				.getValue();					  		
					if ( GlobalConfig.debugLevel(1) > 0 )
					{
						System.out.println(" is activated !!!"+shouldActive);
					}
					if ( shouldActive != null )
						Trace.trace("apcshscD", " is activated !!!", shouldActive.toString());
					if ( shouldActive.booleanValue() )
					{
						CIMObjectPath activatedLparObjPath = new CIMObjectPath("IBMHSC_ActivatedLparProfile","root/ibmhscV1_0");
						CIMInstance activatedLparProfileInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(activatedLparObjPath,false).newInstance();
						
						activatedLparProfileInstance.setProperty("Element",new CIMValue(partitionObjPath));
						activatedLparProfileInstance.setProperty("Setting",new CIMValue(profileObjPath));
						
						CIMObjectPath activatedLparPath = new CIMObjectPath(activatedLparProfileInstance.getClassName(),activatedLparProfileInstance.getKeyValuePairs());
						activatedLparPath.setNameSpace("root/ibmhscV1_0");
						if ( GlobalConfig.debugLevel(1) > 0 )
							System.out.println(" before activate asso creation..");
						Trace.trace("apcshscD", " before activate asso creation..");
						CimomWrapper.createInstance(ComputerSystemInstProv.cimHandle,activatedLparPath,activatedLparProfileInstance);
						if ( GlobalConfig.debugLevel(1) > 0 )
							System.out.println(" after activate asso creation..");
						Trace.trace("apcshscD", "  after activate asso creation..");
					}
				
				}  catch (Exception e) 
				{
					System.out.println(" Excp in Creation of activated Lpar  Profile assocation ");
					e.printStackTrace();
					
					partitionProfileInstance.setProperty("state", new CIMValue (new UnsignedInt8((short) 253)));
					HscProviderUtils.handleCecInCompleteState(ComputerSystemInstProv.cimHandle,partitionProfileInstance,partitionProfileInstance,socket);
				}
			}
			
			// Errors outside the two flag blocks are not caught here. A malformed profile ends the
			// method, and the remaining profiles are not added.
			return;
		}
	}
	
	/**
	 * Creates the partition in NVRAM slot loop, if the slot has a name, and links it to the CEC
	 * path ob with IBMHSC_CompSysPartition. The returned instance carries PartitionState, which
	 * the caller inspects. It is null for an unnamed slot. It has state 251, and nothing is
	 * created, when the slot's definition state is 4 while the CEC is in state 1 and mode 255.
	 */
	public static CIMInstance addPartitions(CIMOMHandle ch,CIMObjectPath ob, NVRAM nv,int loop,boolean toClose,HscProviderSocket socket)
		throws CIMException
	{
		String cecName = null;
		CIMInstance partInstance = null;
		
		Vector key_properties = ob.getKeys();

		if ( key_properties != null ){
			for (Enumeration key_enum = key_properties.elements(); key_enum.hasMoreElements();) {
				CIMProperty key =
						(CIMProperty) key_enum.nextElement();
				if (CEC_KEY_NAME.equalsIgnoreCase(key.getName())) {						
					cecName = (String) key.getValue().getValue();
					break;
				}
			}
		}
		if ( GlobalConfig.debugLevel(1) > 0 )
		{
			System.out.println("the cec Name in addDrawerAndSlots is"+cecName);
		}
		Trace.trace("apcshscD", "the cec Name in addDrawerAndSlots is", cecName);

		CIMObjectPath partition_obj_path = new CIMObjectPath("IBMHSC_Partition","root/ibmhscV1_0");
		
		String[] commandsArray = new String[1];
		// The slot number in hex is the argument of each per-partition CSP command; slot 12 is
		// sent as "c".
		commandsArray[0] = Integer.toHexString(loop);		
		// A null name, or one equal to the empty string, makes the method return null without any
		// CSP call.
		String lpar_name  = nv.getPartitionName(loop,socket);  
		
		System.out.println(" the lpar name is .."+lpar_name+"..");
		// Only partitions with a non empty name are created
		if ( (lpar_name != null && !(lpar_name.equalsIgnoreCase(""))))
		{
			System.out.println(" inside the lpar name is .."+lpar_name);
			short lparNum = (short) loop;
			partInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(partition_obj_path, false).newInstance();
			
			String partNamePrefix = null;
			// Three-digit prefix: slot 5 gives 005*SYS1 and slot 12 gives 012*SYS1, the form
			// callers parse back with substring(0, 3).
			if ( lparNum > 9 )
				partNamePrefix = "0"+lparNum;
			else
				partNamePrefix = "00"+lparNum;
			String pName = partNamePrefix+"*"+cecName;
				
			if ( GlobalConfig.debugLevel(1) > 0 )
			{
				System.out.println (" the pName Namr is .."+pName);
			}
			Trace.trace("apcshscD", " the pName Namr is ..", pName);
		
			partInstance.setProperty(CEC_KEY_NAME,new CIMValue(pName));
			partInstance.setProperty("CreationClassName",new CIMValue("IBMHSC_Partition"));
			partInstance.setProperty("UserDefinedName",new CIMValue(lpar_name));
			
			// CEC state and mode are queried afresh for each partition rather than taken from the
			// CEC instance.
			short cecState = ((Integer) HscProviderUtils.doCSPCommand("GET_CEC_STATE", null, socket).get("CEC_STATE")).shortValue();
			short cecMode = ((Integer) HscProviderUtils.doCSPCommand("GET_CEC_CAPABILITY_MODE",null, socket).get("MODE")).shortValue();
			
			short correctLparState;
			// Only when the CEC state is 1 and the mode is 255 is the real partition state read.
			// Otherwise the partition gets 252 and no boot error value; for example, state 1 and
			// mode 0 give 252.
			if ( cecState == 0x01 && cecMode == 255  )
			{
				correctLparState = ((Integer) HscProviderUtils.doCSPCommand("GET_LPAR_STATE",commandsArray ,socket).get("LPAR_STATE")).shortValue();
				
				// Definition state 4 returns at once with state 251. No partition, association or
				// VTTY close happens for this slot.
				if ( ((Integer) HscProviderUtils.doCSPCommand("GET_LPAR_SLOT_DEFINITION_STATE",commandsArray,socket).get("DEFINITION_STATE")).shortValue() == 4
						&& cecState != 12 )
				{
					partInstance.setProperty("PartitionState",
					                                       new CIMValue(new UnsignedInt8((short) 251) ));
					return partInstance;
				}
			}
			else
			{
				correctLparState = 252;
			}
							
			System.out.println(" the lparState is ..."+correctLparState);		
			if ( GlobalConfig.debugLevel(1) > 0 )
			{
				System.out.println(" the lparState is ..."+correctLparState);
			}
			Trace.trace("apcshscD", " the lparState is ..."+correctLparState);
		
			partInstance.setProperty("PartitionState" ,new CIMValue(new UnsignedInt8(correctLparState)));
			
			if ( cecState == 0x01 && cecMode == 255  )
			{
				try
				{
					// The boot error value is optional. Any Throwable while reading or setting it
					// is ignored, and the partition is still created.
					Integer ivalue = (Integer) HscProviderUtils.doCSPCommand("GET_LPAR_BOOT_ERROR_VALUES", commandsArray, socket).get("BOOT_ERROR");
					
					partInstance.setProperty("BootErrorValue",new CIMValue(new UnsignedInt8(ivalue.shortValue())));
				}
				catch( Throwable e  ){}
			}
		
			partInstance.setProperty("Editable",CIMValue.TRUE);
			
			// A partition created here starts with VirtualTTYWindowCount 0.
			partInstance.setProperty("VirtualTTYWindowCount",new CIMValue(new UnsignedInt8((short)0)));
			
			// closing of the VTTY for this partition..
			System.out.println(" before the close in partition ..."+VTTY_COUNT);
      		// Sessions are closed before the partition is created. toClose is false while
      		// buildDefaultCec has seen the 222 token.
      		if ( toClose )
      		{
      			closeVTTYTerminal(socket,commandsArray,lparNum);
      		}
      		
			CIMObjectPath partitionObjPath = new CIMObjectPath(partInstance.getClassName(),partInstance.getKeyValuePairs());
			partitionObjPath.setNameSpace("root/ibmhscV1_0");
			CimomWrapper.createInstance(ComputerSystemInstProv.cimomhandle,
						partitionObjPath, partInstance);
			
			// partitionKeyPath repeats the key values under the fixed class name IBMHSC_Partition
			// and is the PartComponent of the CEC link.
			CIMObjectPath partitionKeyPath = new CIMObjectPath ("IBMHSC_Partition",partInstance.getKeyValuePairs());
			partitionKeyPath.setNameSpace("root/ibmhscV1_0");
			
			if ( GlobalConfig.debugLevel(1) > 0 )
			{
				System.out.println(" the lpar obj is .."+ partitionKeyPath);
			}
			Trace.trace("apcshscD", "the lpar obj is ..", partitionKeyPath.toString());
			
			//Associate the new lpar to the CEC
			CIMObjectPath compSysPartClassPath = new CIMObjectPath("IBMHSC_CompSysPartition","root/ibmhscV1_0");
			
			CIMClass compSysPartCl = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(compSysPartClassPath,false);
			
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" after the get Class..");
			Trace.trace("apcshscD", " after the get Class..");
			
			CIMInstance compSysInstance = compSysPartCl.newInstance();
			compSysInstance.setProperty("GroupComponent",new CIMValue(ob));
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" after the set of op..");
			Trace.trace("apcshscD", " after the set of op..");
			compSysInstance.setProperty("PartComponent",new CIMValue(partitionKeyPath));
			CIMObjectPath  compSysPath = new CIMObjectPath(compSysInstance.getClassName()
														 ,compSysInstance.getKeyValuePairs());
			compSysPath.setNameSpace("root/ibmhscV1_0");
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" before the CompSysPartition");
			Trace.trace("apcshscD", "  before the CompSysPartition");
			
			CimomWrapper.createInstance(ComputerSystemInstProv.cimomhandle,compSysPath, compSysInstance);
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" after the CompSysPartition");
			Trace.trace("apcshscD", "   after the CompSysPartition");
		}

		// The instance returned is the one just written, so its PartitionState is the value stored
		// in the repository.
		return partInstance;
	}
	
	
	/**
	 * @throws CIMException
	 */
	public static void addSystemProfiles(CIMOMHandle cimomhandle, CIMObjectPath cecObjPath, Vector lpar_Profiles_name,boolean isNormal)
		throws CIMException 
	{
		// lpar_Profiles_name is a Vector of four CIMProperty values: 0 the system profile name, 1
		// the user name (trimmed), 2 a Vector of LPAR profile SettingIDs, 3 a parallel Vector of
		// UnsignedInt8 partition ids. The system profile is created and linked to cecObjPath with
		// IBMHSC_CompSysProfile. When isNormal is true, each listed LPAR profile is then linked
		// with IBMHSC_InSysProfile.
		String profileName = null;
		String compSysName = null;
		String userDefinedName = null;

		// The CEC name is taken from cecObjPath's Name key and used both as ComputerSystemName and
		// in the partition names below.
		Vector key_properties = cecObjPath.getKeys();

		if ( key_properties != null ){
			for (Enumeration key_enum = key_properties.elements(); key_enum.hasMoreElements();) {
				CIMProperty key =
						(CIMProperty) key_enum.nextElement();
				if (CEC_KEY_NAME.equalsIgnoreCase(key.getName())) {						
					compSysName = (String) key.getValue().getValue();
					break;
				}
			}
		}
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println("the cec Name in addSystemProfiles is"+compSysName);
		Trace.trace("apcshscD", "the cec Name in addSystemProfiles is", compSysName);						
		
		CIMProperty   prop = (CIMProperty) lpar_Profiles_name.elementAt(0);
		
		profileName = (String) prop.getValue().getValue();
		if ( GlobalConfig.debugLevel(1) > 0 )
		{
			System.out.println(" inside of the loop..2"+profileName);
		}
		Trace.trace("apcshscD", " inside of the loop..2", profileName);
		
		prop =
			(CIMProperty) lpar_Profiles_name.elementAt(1);
		
		if ( GlobalConfig.debugLevel(1) > 0 )
		{
			System.out.println(" inside of the loop..3");
		}
		Trace.trace("apcshscD", " inside of the loop..3");
		userDefinedName = ((String) prop.getValue().getValue()).trim();
		
		if ( GlobalConfig.debugLevel(1) > 0 )
		{
			System.out.println(" inside of the loop..3.5"+userDefinedName);
		}
		Trace.trace("apcshscD", " inside of the loop..3.5", userDefinedName);
		
		CIMProperty  for_lparProfileVect = (CIMProperty) lpar_Profiles_name.elementAt(2);
		if ( GlobalConfig.debugLevel(1) > 0 )
		{
			System.out.println(" inside of the loop..4");
		}
		Trace.trace("apcshscD", " inside of the loop..4");
		// A null SettingID list still creates the system profile and its CEC link, but no
		// InSysProfile links.
		Vector lparProfileVect = (Vector)for_lparProfileVect.getValue().getValue();
		
		if ( GlobalConfig.debugLevel(1) > 0 )
		{
			System.out.println( " the lparProfileVec .."+lparProfileVect);
		}
		if ( lparProfileVect != null )
		{
			Trace.trace("apcshscD", "  the lparProfileVec ..", lparProfileVect.toString());
		}
		
		CIMProperty  for_partitionVect = (CIMProperty) lpar_Profiles_name.elementAt(3);
		// partitionNameVect is only traced here. It supplies the partition ids in the loop below.
		Vector partitionNameVect = (Vector)for_partitionVect.getValue().getValue();
		if ( partitionNameVect != null )
		{
			Trace.trace("apcshscD", "the Partition ids .", for_partitionVect.toString());						
		}
		
		// add a system profile to the cim server
		CIMObjectPath sysProfilePath = new CIMObjectPath("IBMHSC_SystemProfile","root/ibmhscV1_0");
		CIMInstance systemProfileInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(sysProfilePath, false).newInstance();
		
		systemProfileInstance.setProperty("Name",new CIMValue(profileName));
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" ck1..");
		systemProfileInstance.setProperty("UserDefinedName",new CIMValue(userDefinedName));
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" ck2..");
		systemProfileInstance.setProperty("ComputerSystemName", new CIMValue(compSysName));
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" ck3..");
		systemProfileInstance.setProperty("ComputerSystemCreationClassName", new CIMValue("IBMHSC_ComputerSystem"));
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" before the creation of the Sys profile");
		Trace.trace("apcshscD", " before the creation of the Sys profile");
		CIMObjectPath sysProfileObjPath = new CIMObjectPath(systemProfileInstance.getClassName(), systemProfileInstance.getKeyValuePairs());
		sysProfileObjPath.setNameSpace("root/ibmhscV1_0");
		// The system profile is created through the passed handle. Its path becomes the
		// Configuration of the CEC link and the Context of each InSysProfile link.
		CimomWrapper.createInstance(cimomhandle,
				sysProfileObjPath, systemProfileInstance);
		
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" after the creation of the Sys profile"+sysProfileObjPath);
		Trace.trace("apcshscD", " after the creation of the Sys profile", sysProfileObjPath.toString());
		
		CIMObjectPath compSysProfileClassPath = new CIMObjectPath("IBMHSC_CompSysProfile", "root/ibmhscV1_0");
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" 12");
		CIMInstance compSysProfileInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(compSysProfileClassPath,false).newInstance();
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" 13");
		compSysProfileInstance.setProperty("Element",new CIMValue(cecObjPath));
		compSysProfileInstance.setProperty("Configuration",new CIMValue(sysProfileObjPath));																
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" 14");
		CIMObjectPath compSysObjPath = new CIMObjectPath(compSysProfileInstance.getClassName(), compSysProfileInstance.getKeyValuePairs());
		compSysObjPath.setNameSpace("root/ibmhscV1_0");
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" before the compSysProfile asso cre..");
		Trace.trace("apcshscD", " before the compSysProfile asso cre..");
		CimomWrapper.createInstance(cimomhandle,compSysObjPath,compSysProfileInstance);
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" after the compSysProfile cre..");
		Trace.trace("apcshscD", " after the compSysProfile asso cre..");
		
		// For each lpar profile of the system profile, add the InSysProfile association
		if ( lparProfileVect != null && isNormal == true )
		{
			for (int j = 0 ;j< lparProfileVect.size();j++)
			{
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" inside of the for loop..");
				Trace.trace("apcshscD", " inside of the for loop..");
				CIMObjectPath  lparProfileObjPath = new CIMObjectPath("IBMHSC_LparProfile"
																	, "root/ibmhscV1_0");
				
				// The j-th SettingID pairs with the j-th partition id, so element 3 needs at least
				// as many entries as element 2.
				String  lparProf_name =	(String) lparProfileVect.elementAt(j);
								
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" cck1 .."+lparProf_name);
				Trace.trace("apcshscD", " cck1 ..", lparProf_name);
				UnsignedInt8  partition_profile_name =	(UnsignedInt8) partitionNameVect.elementAt(j);
				String pName = null;
				// The partition id becomes the three-digit name prefix through its string form.
				// With a string form of 7 and CEC SYS1 this gives 007*SYS1, matching the names
				// addPartitions creates.
				if ( partition_profile_name.shortValue() > 9 )
					pName = "0"+partition_profile_name+"*"+compSysName;
				else
					pName = "00"+partition_profile_name+"*"+compSysName;
				
				if ( GlobalConfig.debugLevel(1) > 0 )
				{
					System.out.println( " the partition name is create sys .."+pName);
				}
				Trace.trace("apcshscD", "  the partition name is create sys ..", pName);
			
				// The reference is assembled from three key values rather than read from the
				// repository. It has to match the keys that addLparProfile and buildDefaultCec
				// give their profile instances.
				lparProfileObjPath.addKey("SettingID",new CIMValue(lparProf_name));
				lparProfileObjPath.addKey("PartitionName",new CIMValue(pName));
				lparProfileObjPath.addKey("PartitionCreationClassName",
										  new CIMValue("IBMHSC_Partition"));
				lparProfileObjPath.setNameSpace("root/ibmhscV1_0");
				
				CIMObjectPath inSysProfileClassPath = new CIMObjectPath("IBMHSC_InSysProfile",
																"root/ibmhscV1_0");
				
				CIMInstance inSysInstance = ( (CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass
				(inSysProfileClassPath,	false).newInstance();
					
				inSysInstance.setProperty("Context",new CIMValue(sysProfileObjPath));
				inSysInstance.setProperty("Setting", new CIMValue(lparProfileObjPath));
				// ActivateOrder is the position in the list: the first profile gets 0, the third
				// gets 2.
				UnsignedInt8 uint8 = new UnsignedInt8((short)j);	
				inSysInstance.setProperty("ActivateOrder",
								   new CIMValue(uint8));						
				
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" before the InsysProfile creation **********"+inSysInstance);
				Trace.trace("apcshscD", " before the InsysProfile creation **********", inSysInstance.toString());
				CIMObjectPath inSysObjPath = new CIMObjectPath(inSysInstance.getClassName(), inSysInstance.getKeyValuePairs());
				inSysObjPath.setNameSpace("root/ibmhscV1_0");
				CimomWrapper.createInstance(cimomhandle,inSysObjPath,inSysInstance);
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the InsysProfile creation");
				Trace.trace("apcshscD", "  after the InsysProfile creation");												
			}
			
			return;
		}
    }


	/**
	 * @param cimomhandle
	 * @param cecObjPath
	 * @param lparProfileVec
	 */
	public static void addAllocateLparResources(CIMOMHandle cimomhandle, CIMObjectPath cecObjPath,  Vector lparProfileVec,HscProviderSocket socket )
	  throws CIMException
	  {	
		// Links the running partitions in lparProfileVec to their processors and slots and stores
		// their allocated memory. First it maps each processor index to its assigned partition id
		// from ALL_PROC_ASSIGNMENT, and each slot reference to its LPAR_ID for every drawer. Then,
		// per partition instance, it calls deletePartionResources on its path, sets
		// AllocatedMemory and PageTableMemory, and creates IBMHSC_AllocatedProcessor and
		// IBMHSC_AllocatedSlot links for the matching entries. Errors outside
		// deletePartionResources end the method.
		Integer  cpuId  =  null;
		
		Hashtable cpuHashtable = new Hashtable();
		Hashtable iodSlotHashTable = new Hashtable(); 
		
		String[] commandType = null;
		
	 	CIMInstance instance = null;
		
		String cecName = null;
		
		// The CEC name from cecObjPath's Name key becomes the SystemName and IODrawerSystemName
		// keys of the processor and slot references below.
		Vector key_properties = cecObjPath.getKeys();

		if ( key_properties != null ){
			for (Enumeration key_enum = key_properties.elements(); key_enum.hasMoreElements();) {
				CIMProperty key =
						(CIMProperty) key_enum.nextElement();
				if (CEC_KEY_NAME.equalsIgnoreCase(key.getName())) {						
					cecName = (String) key.getValue().getValue();
					break;
				}
			}
		}
		if ( GlobalConfig.debugLevel(1) > 0 ) 
		{
			System.out.println ("the cec Name in addAllocatedLparResources is"+cecName);
		}
		Trace.trace("apcshscD", "the cec Name in addAllocatedLparResources is", cecName);
		
		// Get the lpar assignment of all the processors
		Hashtable cpuGetResultHT =  HscProviderUtils.doCSPCommand("GET_ALL_PROC_LPAR_ASSIGN_VALUE", null, socket );
		
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" the response after the GET all   proc LPAR assign value.."+cpuGetResultHT);
		if ( cpuGetResultHT != null )
			Trace.trace("apcshscD", " the response after the GET all & proc LPAR assign value..", cpuGetResultHT.toString());
			
		// ALL_PROC_ASSIGNMENT is cast to a Vector of Integer partition ids. A missing entry ends
		// the method before anything is linked.
		Enumeration iter = ((Vector) cpuGetResultHT.get("ALL_PROC_ASSIGNMENT")) .elements();
		
		int j = 0;
		
	    while ( iter.hasMoreElements() )
	    {
	    	// Positions in the list are processor numbers. For [1, 0, 2], processor 0 maps to
	    	// partition 1, processor 1 to partition 0 and processor 2 to partition 2.
	    	cpuId = (Integer) iter.nextElement(); 
	    	
	    	// The processor index is the key and the assigned lpar id its value..
	    	cpuHashtable.put(new Integer(j),cpuId);
	    	j++;		
	    }
	    
		// Now collect the lpar assignment of all the slots
		CIMObjectPath pciSlotClassPath = new CIMObjectPath("IBMHSC_PCISlot","root/ibmhscV1_0");
		// The drawer list is fetched again from the CSP rather than taken from the repository.
		Hashtable slots_drawer_hashtable = HscProviderUtils.doCSPCommand("GET_NUM_IO_DRAWERS", null, socket);
		short numberOfIODrawers = ((Integer) slots_drawer_hashtable.get("NUM_IO_DRAWERS")).shortValue();
		
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println(" The num of IO drawer's allocated is  ..." + numberOfIODrawers);
		Trace.trace("apcshscD", " The num of IO drawer's allocated is  ..." + numberOfIODrawers);
		String[] ioDrawerIds = (String[]) slots_drawer_hashtable.get("DRAWER_IDS");

		// cec_number is a drawer position, and each drawer's slots are read again with
		// GET_IO_DRAWER_INFO.
		for (int cec_number = 0;cec_number < numberOfIODrawers;cec_number++)
	  	{
	      	String[] commandsArray = new String[1];
	      	commandsArray[0] = ioDrawerIds[cec_number];
	      	
	      	if ( GlobalConfig.debugLevel(1) > 0 )
	      		System.out.println(" Drawer id in alloc .."+commandsArray[0]);
	      	Trace.trace("apcshscD", " Drawer id in alloc ..", commandsArray[0]);
      		Hashtable results = HscProviderUtils.doCSPCommand("GET_IO_DRAWER_INFO", commandsArray, socket);		      	
      		
      		short numslots = ((Integer) results.get("NUM_SLOTS")).shortValue();
      	
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println("the number of slots .." + numslots);
			Trace.trace("apcshscD", " the number of slots .." + numslots);
				
    		Hashtable resultHashTable = (Hashtable) results.get("SLOT_INFORMATION");
    		
    		if ( GlobalConfig.debugLevel(1) > 0 )
    			System.out.println("slots hashtable in alloc.." + resultHashTable);
    		Trace.trace("apcshscD", " slots hashtable in alloc.." + resultHashTable);
    	       	
    		for ( int numCarCtr = 0;numCarCtr < numslots;numCarCtr++)				
    		{
				Hashtable slotsInfoHashTable = (Hashtable) resultHashTable.get(new Integer(numCarCtr)); 
								
				short slot_no = ((Integer) slotsInfoHashTable.get("SLOT_NO")).shortValue();
				if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" the grp key is ."+slot_no);
				Trace.trace("apcshscD", "  the grp key is ."+slot_no);
				
				// The slot reference repeats the five key values addDrawerAndSlots sets on
				// IBMHSC_PCISlot, so it addresses that instance. The table stores LPAR_ID as a
				// Short for the comparison below.
				CIMObjectPath slotPath = new CIMObjectPath("IBMHSC_PCISlot","root/ibmhscV1_0");
				slotPath.addKey("IODrawerDeviceID",new CIMValue(commandsArray[0]));														
				slotPath.addKey("SlotID",new CIMValue(new UnsignedInt8(slot_no)));
				slotPath.addKey("IODrawerCreationClassName",new CIMValue("IBMHSC_IODrawer"));
	 	       	slotPath.addKey("IODrawerSystemName",new CIMValue(cecName));
	 	       	slotPath.addKey("IODrawerSystemCreationClassName",new CIMValue("IBMHSC_ComputerSystem"));
	 	       	
				Integer _lpar_id = (Integer) slotsInfoHashTable.get("LPAR_ID");
				
				if ( GlobalConfig.debugLevel(1) > 0 )
				{
					System.out.println( " the pci slot path is  ."+ slotPath);
				}
				Trace.trace("apcshscD", " the pci slot path is  .", slotPath.toString());
				
				iodSlotHashTable.put(slotPath, new Short(_lpar_id.shortValue()));						
    		}
	      }// end of for each Drawer.
    		
		// Associate the assigned processors and slots to each running partition
		for (	Enumeration lparEnum = lparProfileVec.elements(); lparEnum.hasMoreElements();) 
		{
		  	instance = (CIMInstance) lparEnum.nextElement();
		  	
		  	CIMObjectPath partRef = new CIMObjectPath(instance.getClassName(), instance.getKeyValuePairs());
		  	partRef.setNameSpace("root/ibmhscV1_0");
		  	
		  	try
		  	{
		  		// deletePartionResources is attempted before the new links are made. Any Throwable
		  		// from it is printed, and the partition is processed anyway.
		  		HscProviderUtils.deletePartionResources(partRef, ComputerSystemInstProv.cimomhandle);
		  	}
		  	catch( Throwable e )
		  	{
		  		e.printStackTrace();
		  	}
		  	
			// The partition id comes from the first three characters of its Name; 002*SYS1 gives
			// 2, which is sent in hex for the memory query.
			short lparId = Short.parseShort(((String) instance.getProperty(CEC_KEY_NAME).getValue().getValue()).substring(0, 3));
			
			String[] lparCommand = new String[1];
			lparCommand[0] = Integer.toHexString(lparId);
			Hashtable memResults = HscProviderUtils.doCSPCommand("GET_LPAR_MEMORY_RESOURCES", lparCommand, socket);
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" the response after the Get lpar memory Res..."+memResults);
			Trace.trace("apcshscD", " the response after the Get lpar memory Res...", memResults.toString());
			
			// TOT_ALLOC_MEMORY and PAGE_TABLE_ALLOC_MEMORY are cast to Long and written back with
			// setInstance. A failure here is not caught and stops the remaining partitions.
			long allocMem = ((Long) memResults.get("TOT_ALLOC_MEMORY")).longValue();
			long pageTableMem = ((Long) memResults.get("PAGE_TABLE_ALLOC_MEMORY")).longValue();
			instance.setProperty("AllocatedMemory", new CIMValue(new UnsignedInt32(allocMem)));
			instance.setProperty("PageTableMemory", new CIMValue(new UnsignedInt32(pageTableMem)));
			
			CIMObjectPath lparInstPath = new CIMObjectPath(instance.getClassName(), instance.getKeyValuePairs());
			lparInstPath.setNameSpace("root/ibmhscV1_0");
			CimomWrapper.setInstance(ComputerSystemInstProv.cimHandle, lparInstPath,
					instance);
			if ( GlobalConfig.debugLevel(1) > 0 )
				System.out.println(" after set lpar...");
			Trace.trace("apcshscD", " after set lpar...");
		
		    System.out.println(" the CPU HASH is ..."+cpuHashtable);
		    Trace.trace("apcshscD", " the CPU HASH is ...", cpuHashtable.toString());
		    
		    // CPU ASSIGNMENT DONE BELOW..		    
		    Enumeration iterCpuHashatble = cpuHashtable.keys();
		    
		    int procCtr = 0;
	    	while ( iterCpuHashatble.hasMoreElements() )
	    	{
	    		Integer entry = (Integer) iterCpuHashatble.nextElement();
	    		if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" after the next Element .."+entry);
	    		Trace.trace("apcshscD", "  after the next Element ..", entry.toString());
	    		
	    		Integer cpuVal = (Integer) cpuHashtable.get(entry);
				if ( GlobalConfig.debugLevel(1) > 0 )
				{
					System.out.println( " the lparID, cpuLparID is .."+lparId+" "+cpuVal);
				}
				Trace.trace("apcshscD", "  the lparID"+lparId);
				Trace.trace("apcshscD", "  cpuLparID is ..", cpuVal.toString());
					
				// A processor whose assigned id equals this partition's id, and whose freshly read
				// status is neither 0x00 nor 0x10, gets an AllocatedProcessor link. The status
				// filter is the one buildCecResources uses, so only processors of the kind it
				// creates are referenced.
				if (lparId == cpuVal.shortValue()) 
				{
					if ( GlobalConfig.debugLevel(1) > 0 )
					{
						System.out.println(" CPU ID and lpar ID Matched");
					}
					Trace.trace("apcshscD", " CPU ID and lpar ID Matched");
					commandType = new String[1];
					// The map key is the processor number. It is sent in hex (11 as "b") and
					// reused as the DeviceID key of the processor reference.
					commandType[0] =	Integer.toHexString(entry);
					
					short statusTemp = ((Integer) HscProviderUtils.doCSPCommand("GET_PROC_STATUS",commandType, socket).get("PROC_STATUS")).shortValue();
					
					if ( GlobalConfig.debugLevel(1) > 0 )
						System.out.println(" the process status is .."+statusTemp);
					Trace.trace("apcshscD", "  the process status is .."+statusTemp);
					
					if ( statusTemp != 0x00  && statusTemp != 0x10 )
					{
						// The reference keys match the four set by addCPU, with SystemName taken
						// from the CEC path's Name key.
						CIMObjectPath temp_path = new CIMObjectPath("IBMHSC_Processor","root/ibmhscV1_0");
						
						temp_path.addKey("DeviceID",new CIMValue(new UnsignedInt8(entry.shortValue())));													
						temp_path.addKey("CreationClassName", 										
										new CIMValue("IBMHSC_Processor"));
						temp_path.addKey("SystemCreationClassName",
								new CIMValue("IBMHSC_ComputerSystem"));											
						temp_path.addKey("SystemName",new CIMValue(cecName));
						
						if ( GlobalConfig.debugLevel(1) > 0 )
							System.out.println(" the process obj is ."+temp_path);
						Trace.trace("apcshscD", " the process obj is .", temp_path.toString());
						
						CIMObjectPath allocatedProcessorPath = new CIMObjectPath("IBMHSC_AllocatedProcessor","root/ibmhscV1_0"); 
						
						CIMInstance allocattedProInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(allocatedProcessorPath,false).newInstance();
						
						allocattedProInstance.setProperty("GroupComponent",new CIMValue(partRef));
						if ( GlobalConfig.debugLevel(1) > 0 )
							System.out.println(" after setting the partitionObj..");
						Trace.trace("apcshscD", "  after setting the partitionObj..");
						allocattedProInstance.setProperty("PartComponent",new CIMValue(temp_path));
						if ( GlobalConfig.debugLevel(1) > 0 )
							System.out.println(" after setting the processor..");
						Trace.trace("apcshscD", "  after setting the processor..");
						 		
						CIMObjectPath allocattedProObjPath = new CIMObjectPath(allocattedProInstance.getClassName(),allocattedProInstance.getKeyValuePairs());
						allocattedProObjPath.setNameSpace("root/ibmhscV1_0");						 
						 
						CimomWrapper.createInstance(ComputerSystemInstProv.cimomhandle,allocattedProObjPath,allocattedProInstance);
						if ( GlobalConfig.debugLevel(1) > 0 )
							System.out.println(" after create alloac processor..");
						Trace.trace("apcshscD", "  after create alloac processor..");
					}	
				}
				
				procCtr++;
	    	}
	    	
	    	// Create the AllocatedSlots..
	    	Enumeration iterSlotHashtable = iodSlotHashTable.keys();
	    	while ( iterSlotHashtable.hasMoreElements() )
	    	{
    			CIMObjectPath keyObject = (CIMObjectPath) iterSlotHashtable.nextElement();
    			if ( GlobalConfig.debugLevel(1) > 0 )
					System.out.println(" the obj path of slot Group when partition is running is .."+keyObject);
    			Trace.trace("apcshscD", "  the obj path of slot Group when partition is running is ..", keyObject.toString());
    			// Slots have no status filter: a slot is linked whenever its LPAR_ID equals this
    			// partition's id.
    			if ( lparId == ((Short) iodSlotHashTable.get(keyObject)).shortValue() )
				{
    				// create the association..for each slot
    				CIMObjectPath allocatedSlotPath = new CIMObjectPath("IBMHSC_AllocatedSlot","root/ibmhscV1_0"); 
					
					CIMInstance allocattedSlotInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(allocatedSlotPath,false).newInstance();
							
					allocattedSlotInstance.setProperty("GroupComponent",new CIMValue(partRef));
					allocattedSlotInstance.setProperty("PartComponent", new CIMValue(keyObject));
					
					CIMObjectPath allocattedSlotObjPath = new CIMObjectPath(allocattedSlotInstance.getClassName(),allocattedSlotInstance.getKeyValuePairs());
					allocattedSlotObjPath.setNameSpace("root/ibmhscV1_0");
					
					CimomWrapper.createInstance(ComputerSystemInstProv.cimomhandle,allocattedSlotObjPath,allocattedSlotInstance);
				}
	    	}
	    } // end of partition enumeration
	}
	
	/**
	 * Links one processor, procObjPath, to the partition the CSP reports it as assigned to. The
	 * processor number is procObjPath's DeviceID key, and the CEC name is cecObjPath's Name key.
	 * An LPAR_ID of 0 creates nothing. Errors in the CSP query and in the link creation, including
	 * a missing DeviceID key, are caught and printed rather than thrown.
	 */
	public static void allocateProcessor(CIMOMHandle cimomhandle, CIMObjectPath cecObjPath, CIMObjectPath procObjPath,HscProviderSocket socket)
		throws CIMException
	{
		String cecName = null;
		  
		Vector key_properties = cecObjPath.getKeys();
	
		if ( key_properties != null )
		{
			for (Enumeration key_enum = key_properties.elements(); key_enum.hasMoreElements();) 
			{
				CIMProperty key =	(CIMProperty) key_enum.nextElement();
				if (CEC_KEY_NAME.equalsIgnoreCase(key.getName())) 
				{						
					cecName = (String) key.getValue().getValue();
					break;
				}
			}
		}
		
		key_properties = procObjPath.getKeys();
		  
		UnsignedInt8 devId = null;
		  
		if ( key_properties != null )
		{
			for (Enumeration key_enum = key_properties.elements(); key_enum.hasMoreElements();) 
			{
				CIMProperty key =	(CIMProperty) key_enum.nextElement();
				if (DEVICE_ID.equalsIgnoreCase(key.getName())) 
				{						
					devId = (UnsignedInt8) key.getValue().getValue();
					break;
				}
			}
		}
			
		try
		{
			String[]  commandStrArr  = new String[1];
			// DeviceID is read as UnsignedInt8 and sent in hex; processor 12 goes out as "c".
			commandStrArr[0] =	Integer.toHexString(devId.intValue());
			
			Hashtable cpuGetResultHT =  HscProviderUtils.doCSPCommand( "GET_PROC_LPAR_ASSIGN_VALUE", commandStrArr, socket);
    		
    		int lparId = ((Integer) cpuGetResultHT.get("LPAR_ID")).intValue();
    		if ( lparId != 0)
    		{
				// get the name of the lpar for the reference of the partition.
				String lparName = null;
				// The partition name uses the same prefix rule as addPartitions: id 5 gives
				// 005*SYS1 and id 12 gives 012*SYS1.
				if ( lparId > 9 )
					lparName = "0"+lparId;
				else
					lparName = "00"+lparId;
				lparName = lparName+"*"+cecName;
					 		
				// The partition reference is assembled from Name and CreationClassName key values
				// rather than read from the repository.
				CIMObjectPath  procObjPath_tmp = new CIMObjectPath("IBMHSC_Partition","root/ibmhscV1_0");
				procObjPath_tmp.addKey(CEC_KEY_NAME, new CIMValue(lparName));
				procObjPath_tmp.addKey("CreationClassName",new CIMValue("IBMHSC_Partition"));
				
				if ( GlobalConfig.debugLevel(1) > 0 )
				{
					System.out.println(" the partition  obj is ."+ procObjPath_tmp);
				}
				Trace.trace("apcshscD", " the partition  obj is .", procObjPath_tmp.toString());
				
				CIMObjectPath allocatedProcessorPath = new CIMObjectPath("IBMHSC_AllocatedProcessor","root/ibmhscV1_0"); 
					
				CIMInstance allocattedProInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(allocatedProcessorPath,false).newInstance();
				
				allocattedProInstance.setProperty("GroupComponent",new CIMValue(procObjPath_tmp));
				allocattedProInstance.setProperty("PartComponent", new CIMValue(procObjPath));
				
				CIMObjectPath allocattedProObjPath = new CIMObjectPath(allocattedProInstance.getClassName(),allocattedProInstance.getKeyValuePairs());
				allocattedProObjPath.setNameSpace("root/ibmhscV1_0");
				
				CimomWrapper.createInstance(ComputerSystemInstProv.cimomhandle,allocattedProObjPath,allocattedProInstance);
    		}
		}
		catch( Throwable err )
		{
			err.printStackTrace();
		}
	}
	
	/**
	 * Creates IBMHSC_AllocatedSlot links for the slots of one drawer whose LPAR_ID from
	 * GET_IO_DRAWER_INFO is non-zero. Slot and partition references are built from key values the
	 * same way addDrawerAndSlots and addPartitions name them. There is no try, so any CSP or
	 * repository error reaches the caller and leaves the later slots unlinked.
	 */
	public static void allocateDrawer(CIMOMHandle cimomhandle, CIMObjectPath cecObjPath, String drawerId, HscProviderSocket socket)
		throws CIMException
	{
		String cecName = null;
		  
		Vector key_properties = cecObjPath.getKeys();
	
		if ( key_properties != null ){
			for (Enumeration key_enum = key_properties.elements(); key_enum.hasMoreElements();) {
				CIMProperty key =
						(CIMProperty) key_enum.nextElement();
				if (CEC_KEY_NAME.equalsIgnoreCase(key.getName())) {						
					cecName = (String) key.getValue().getValue();
					break;
				}
			}
		}
		
		String[] commandStrArr = new String[1];
		commandStrArr[0] = drawerId;
		
    	if ( GlobalConfig.debugLevel(1) > 0 )
    		System.out.println(" Drawer id in alloc .."+commandStrArr[0]);
    	Trace.trace("apcshscD", " Drawer id in alloc ..", commandStrArr[0]);
    	Hashtable result = HscProviderUtils.doCSPCommand("GET_IO_DRAWER_INFO", commandStrArr, socket);						
    	
		// NUM_SLOTS bounds the loop, and SLOT_INFORMATION must hold an entry for each position
		// below it.
		short slotNum = ((Integer) result.get("NUM_SLOTS")).shortValue();
					
		if ( GlobalConfig.debugLevel(1) > 0 )
			System.out.println("the number of slots .." + slotNum);
		Trace.trace("apcshscD", "the number of slots .." + slotNum);
		
    	Hashtable resultHashTable = (Hashtable) result.get("SLOT_INFORMATION");
    	
    	if ( GlobalConfig.debugLevel(1) > 0 )
    		System.out.println("slots hashtable in alloc.." + resultHashTable);
    	Trace.trace("apcshscD", "slots hashtable in alloc..", resultHashTable.toString());
		
		for ( int slotCtr = 0;slotCtr < slotNum;slotCtr++)				
		{
			// SLOT_INFORMATION is indexed by Integer position 0 to NUM_SLOTS - 1. SLOT_NO, not the
			// position, becomes the SlotID key.
			Hashtable slotInfo = (Hashtable) resultHashTable.get(new Integer(slotCtr));
			short slot_no = ((Integer) slotInfo.get("SLOT_NO")).shortValue();
			int i = ((Integer) slotInfo.get("LPAR_ID")).intValue();
			
			// LPAR_ID 0 leaves the slot unlinked. Any other id, e.g. 3, links the slot to
			// partition 003*SYS1 of this CEC.
			if ( i != 0)
			{
				CIMObjectPath slotsPath = new CIMObjectPath("IBMHSC_PCISlot","root/ibmhscV1_0");
    			     							     		   												
		 	    slotsPath.addKey("IODrawerDeviceID",new CIMValue(drawerId));														
	       		slotsPath.addKey("IODrawerCreationClassName",new CIMValue("IBMHSC_IODrawer"));
		 	    slotsPath.addKey("IODrawerSystemName",new CIMValue(cecName));
	       		slotsPath.addKey("IODrawerSystemCreationClassName",new CIMValue("IBMHSC_ComputerSystem"));
	       		slotsPath.addKey("SlotID",new CIMValue(new UnsignedInt8(slot_no)));
				
				String lparName = null;
		 	    if ( i > 9 )
					lparName = "0"+i;
				else
					lparName = "00"+i;
		 	    lparName = lparName+"*"+cecName;
		 	       		
		 	    CIMObjectPath  procObjPath_tmp = new CIMObjectPath("IBMHSC_Partition","root/ibmhscV1_0");
				
		 	    procObjPath_tmp.addKey(CEC_KEY_NAME, new CIMValue(lparName));
		 	    procObjPath_tmp.addKey("CreationClassName",new CIMValue("IBMHSC_Partition"));
			
		 	    if ( GlobalConfig.debugLevel(1) > 0 )
				{
					System.out.println(" the partition  obj is ."+ procObjPath_tmp);
				}
		 	    Trace.trace("apcshscD", " the partition  obj is .", procObjPath_tmp.toString());
				CIMObjectPath allocatedSlotPath = new CIMObjectPath("IBMHSC_AllocatedSlot","root/ibmhscV1_0"); 
				
				CIMInstance allocattedSlotInstance = ((CIMOMHandle)ComputerSystemInstProv.cimomhandle).getClass(allocatedSlotPath,false).newInstance();
						
				allocattedSlotInstance.setProperty("GroupComponent",new CIMValue(procObjPath_tmp));
				allocattedSlotInstance.setProperty("PartComponent", new CIMValue(slotsPath));
				
				CIMObjectPath allocattedSlotObjPath = new CIMObjectPath(allocattedSlotInstance.getClassName(),allocattedSlotInstance.getKeyValuePairs());
				allocattedSlotObjPath.setNameSpace("root/ibmhscV1_0");
				
				System.out.println(" before the all slot cr..");
				CimomWrapper.createInstance(ComputerSystemInstProv.cimomhandle,allocattedSlotObjPath,allocattedSlotInstance);
				System.out.println(" after the all slot cr..");
			}
		}
	}
}

/*
 * Activates a partition profile through the CIM server on the local host, given three quoted names
 * on the command line: partition, profile and managed system. It first finds the managed system's
 * Name by matching its UserDefinedName, then the partition whose UserDefinedName matches and whose
 * Name ends in that system Name, then the profile tied to that partition. It then invokes
 * ActivateLparProfile on the partition's path with a partitionID and an LparProfile parameter.
 * Each lookup that finds nothing prints a message and returns, and the finally block closes the
 * client on every exit.
 */
package com.ibm.hsc.common.util;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMClient;

public class StartPartition {

	public static void main(String[] args) throws CIMException {
		String host;
		String managedSystemName = null;
		CIMClient client = null;
		CIMInstance cimInstance = null;
		CIMObjectPath cimManagedSystemOP = null;
		CIMObjectPath cimLparProfileOP = null;
		CIMNameSpace namespace = null;
		CIMValue cv = null;
		
		Vector inParams = new Vector();
		Vector outParams = new Vector();
		
		Enumeration enm = null;
		Enumeration partitionEnm = null;
		Enumeration partitionProfileEnm = null;
		String partitionName = null;
		String  partitionProfileName = null;
		String managedSystem = null;
		String userName = "hscroot";
		String partitionID = null;
		String lparProfileID = null;
		
		try{

			// arguments are passed in double quotes; strip them
			partitionName = args[0].substring(args[0].indexOf((char)34)+1, args[0].lastIndexOf((char)34));
			// Example: the argument "lp1" with its quotes gives indexOf 0 and lastIndexOf 4, so
			// substring(1, 4) is lp1. An argument with no quotes makes both indexes -1 and
			// substring throws, as does a missing argument; the Throwable handler below prints
			// either.
			partitionProfileName = args[1].substring(args[1].indexOf((char)34)+1, args[1].lastIndexOf((char)34));
			managedSystem = args[2].substring(args[2].indexOf((char)34)+1, args[2].lastIndexOf((char)34));
			

			// The namespace is always on this machine's own host name, and the credential is
			// whatever HscPasswordMgr returns for the fixed user.
			host = InetAddress.getLocalHost().getHostName();
			namespace = new CIMNameSpace(host, "root/ibmhscV1_0");
			String label = HscPasswordMgr.getPassword(userName);
			client = new CIMClient(namespace, userName, label);

			//--- get Name of ManagedSystem from UserDefinedName 
			String compSystemPath = "IBMHSC_ComputerSystem";
			cimManagedSystemOP = new CIMObjectPath(compSystemPath, namespace.getNameSpace());
			// Each element is cast to an object path, and each path is then read in full with
			// getInstance so its properties can be compared.
			enm = client.enumInstances(cimManagedSystemOP, true);
			while (enm.hasMoreElements()){
				cimManagedSystemOP = (CIMObjectPath)enm.nextElement();
				cimInstance = client.getInstance(cimManagedSystemOP, false);
				cv = (CIMValue)cimInstance.getProperty("UserDefinedName").getValue();
				// The match ignores case and the first match wins because of the break.
				if (managedSystem.equalsIgnoreCase((String)cv.getValue()) == true){
				   cv = (CIMValue)cimInstance.getProperty("Name").getValue();
				   managedSystemName = (String)cv.getValue();
				   break;
				}
				
			}
			// Still null here means no UserDefinedName matched, so nothing else is looked up.
			if (managedSystemName == null){
				System.out.println("Invalid managed system name");
				return;
			}	
			
			//--- get PartitionID from UserDefinedName
			String partitionPath = "IBMHSC_Partition";
			CIMObjectPath cimPartitionOP = new CIMObjectPath(partitionPath, namespace.getNameSpace());
			partitionEnm = client.enumInstances(cimPartitionOP, true);
			
		    while(partitionEnm.hasMoreElements()){
		    	cimPartitionOP = (CIMObjectPath)partitionEnm.nextElement();
				cimInstance = client.getInstance(cimPartitionOP, false);
				String name = (String)((CIMValue)(cimInstance.getProperty("UserDefinedName").getValue())).getValue();
				String managedSys = (String)((CIMValue)(cimInstance.getProperty("Name").getValue())).getValue();
				// Keeps the text after the first '*'. Example: "001*SYS" gives "SYS". With no '*',
				// indexOf is -1 and the whole Name is kept.
				managedSys = managedSys.substring(managedSys.indexOf('*')+1);
				if (partitionName.equalsIgnoreCase(name) && managedSystemName.equals(managedSys)){
					partitionID = (String)((CIMValue)(cimInstance.getProperty("Name").getValue())).getValue();
					// Takes the first three characters as the partition ID. Example: "001*SYS"
					// gives "001", which parses to 1 and is sent as an unsigned 8-bit value. The
					// string form is kept for the profile comparison below.
					partitionID = partitionID.substring(0, 3);
					short ID = Short.parseShort(partitionID);
					// inParams carries partitionID first and LparProfile second, in the order they
					// are added.
					inParams.addElement(new CIMProperty("partitionID", new CIMValue(new UnsignedInt8(ID))));

					//--- get LparProfileID from UserDefinedName
					String LparProfPath = "IBMHSC_LparProfile";
					cimLparProfileOP = new CIMObjectPath(LparProfPath, namespace.getNameSpace());
					partitionProfileEnm = client.enumInstances(cimLparProfileOP, true);
					while (partitionProfileEnm.hasMoreElements()){
						cimLparProfileOP = (CIMObjectPath)partitionProfileEnm.nextElement();
						cimInstance = client.getInstance(cimLparProfileOP, false);
						String profileName = (String)((CIMValue)(cimInstance.getProperty("UserDefinedName").getValue())).getValue();
						String partName = (String)((CIMValue)(cimInstance.getProperty("PartitionName").getValue())).getValue();
						// A profile is tied to a partition by the same three-character ID at the
						// start of its PartitionName and the same managed system Name after its '*'.
						String partSys = partName.substring(partName.indexOf('*')+1);
						partName = partName.substring(0,3);
						if (partitionProfileName.equalsIgnoreCase(profileName) && partName.equals(partitionID) && managedSystemName.equals(partSys)){
							lparProfileID = (String)((CIMValue)(cimInstance.getProperty("SettingID").getValue())).getValue();
							inParams.addElement(new CIMProperty("LparProfile", new CIMValue(lparProfileID)));
							System.out.println("Starting partition...");
							// The method is invoked on the partition's object path, not on the
							// profile's path.
							client.invokeMethod(cimPartitionOP, "ActivateLparProfile", inParams, outParams);
						}
					}
					// Returning here skips the "Invalid partition name" check; the finally below
					// still closes the client.
					if (lparProfileID == null){
						System.out.println("Invalid partition profile name");
						return;
					}
				}	
		    }
		    
		    // Null here means no partition matched both the name and the managed system.
		    if (partitionID == null){
		    	System.out.println("Invalid partition name");
		    	return;
		    }
			// Reached only when a partition matched and a profile was found for it, since a
			// missing profile returns earlier.
			System.out.println("Partition successfully activated");
			return;		
		}
		catch (Throwable t) {
			// Any failure, including bad arguments, is printed here and main returns normally.
			System.err.println(HSCLogUtils.getErrMsg(t));
		}
		finally {
			if (client != null){
				try {
					client.close();
				}
				catch (Throwable t) {
					System.err.println(HSCLogUtils.getErrMsg(t));
				}
			}
		}
	}
}

/*
 * Lists the profile names of one partition on one managed system. main takes quoted user-defined
 * names for the system and the partition and resolves the system to its Name key. It then finds
 * the first partition whose user-defined name matches and whose Name after the first '*' equals
 * that key. Finally it prints the user-defined name of every IBMHSC_LparProfile whose
 * PartitionName equals that partition's full Name. Lookup failures go to standard output, other
 * errors go to standard error, and the client is closed in finally.
 */
package com.ibm.hsc.common.util;

import java.net.InetAddress;
import java.util.Enumeration;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

public class QueryProfileNames {

    public static void main(String[] args) throws CIMException {

        CIMInstance inst = null;
        CIMClient client = null;
        String managedSystemName = null;
        String cecName = null;
        String partUserName = null;
        String partName = null;
        CIMObjectPath op = null;

        try {
            // Both names are taken from between the first and last double quote. Quoting errors
            // throw inside the try and are reported by the catch.
            managedSystemName = args[0].substring(args[0].indexOf('"') + 1, args[0]
                    .lastIndexOf('"'));
            partUserName = args[1].substring(args[1].indexOf('"') + 1, args[1]
                    .lastIndexOf('"'));

            String systemName = InetAddress.getLocalHost().getHostName();
            CIMNameSpace ns = new CIMNameSpace(systemName, "root/ibmhscV1_0");
            String password = HscPasswordMgr.getPassword("hscroot");
            client = new CIMClient(ns, "hscroot", password);
            Enumeration enum1 = client.enumInstances(
                new CIMObjectPath("IBMHSC_ComputerSystem"),
                true);
            while (enum1.hasMoreElements()) {
                op = (CIMObjectPath) enum1.nextElement();
                inst = client.getInstance(op,false);
                String outtie = (String) ((inst.getProperty(
                    "UserDefinedName"))
                    .getValue().getValue());
                // The first case-insensitive match wins, so later systems with the same
                // user-defined name are never considered.
                if (managedSystemName.equalsIgnoreCase(outtie)) {
                    cecName = (String) 
                        ((inst.getProperty(
                            "Name"))
                            .getValue().getValue());
                    break;
                }
            }

            if (cecName == null) {
                System.out.println("Invalid managed system name");
                return;
            }

            Enumeration enum2 = client.enumInstances(new CIMObjectPath(
                "IBMHSC_Partition"),true);
            while (enum2.hasMoreElements()) {
                op = (CIMObjectPath) enum2.nextElement();
                inst = client.getInstance(op,false);
                String outtie = (String) (inst.getProperty(
                    "UserDefinedName")
                    .getValue().getValue());
                String outtie1 = (String) (inst.getProperty(
                    "Name")
                    .getValue().getValue());
                // The user-defined name is matched ignoring case, but the system key after '*'
                // must match exactly. This keeps same-named partitions on other systems out.
                if (partUserName.equalsIgnoreCase(outtie) &&
                    cecName.equals(outtie1.substring(outtie1.indexOf('*') + 1))) {
                    partName = outtie1;
                    break;
                }
            }
            if (partName == null) {
                System.out.println("Invalid partition name");
                return;
            }


            System.out.println("Partition Profiles :\n--------------------");
            Enumeration enum3 = client.enumInstances(new CIMObjectPath(
                "IBMHSC_LparProfile"), true);
            while (enum3.hasMoreElements()) {
                op = (CIMObjectPath) enum3.nextElement();
                inst = client.getInstance(op,false);
                String outtie = (String) (inst.getProperty(
                    "UserDefinedName")
                    .getValue().getValue());
                String outtie2 = (String) (inst.getProperty(
                    "PartitionName")
                    .getValue().getValue());
                // Profiles are tied to the partition by its full Name, including the part before
                // '*', and the comparison is case-sensitive.
                if (outtie2.equals(partName)) {
                    System.out.println(outtie);
                }
            }
        } catch (Throwable t) {
            System.err.println(com.ibm.hsc.common.util.HSCLogUtils.getErrMsg(t));
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }
}

/*
 * Lists the user-defined names of the logical partitions that belong to one managed system. main
 * first resolves the quoted user-defined system name in args[0] to that system's Name key,
 * stopping at the first case-insensitive match. It then walks every IBMHSC_Partition instance and
 * prints those whose Name, after its first '*', equals that key.
 */
package com.ibm.hsc.common.util;

import java.net.InetAddress;
import java.util.Enumeration;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

public class QueryPartitionNames {

    public static void main(String[] args) throws CIMException {

        CIMInstance inst = null;
        CIMClient client = null;
        String managedSystemName = null;
        String cecName = null;
        CIMObjectPath op = null;

        // This parsing runs before the try, so a missing or unquoted argument throws out of main
        // instead of being printed by the catch below.
        managedSystemName = args[0].substring(args[0].indexOf('"') + 1, args[0]
                .lastIndexOf('"'));
        try {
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
                if (managedSystemName.equalsIgnoreCase(outtie)) {
                    cecName = (String) 
                        ((inst.getProperty(
                            "Name"))
                            .getValue().getValue());
                    break;
                }
            }

            // cecName is still null only when no system's user-defined name matched.
            if (cecName == null) {
                System.err.println("Invalid managed system name");
                return;
            }

            System.out.println("Logical Partitions :\n--------------------");
            Enumeration enum2;
            enum2 = client.enumInstances(
                new CIMObjectPath(
                    "IBMHSC_Partition"),true);
            while (enum2.hasMoreElements()) {
                op = (CIMObjectPath) enum2.nextElement();
                inst = client.getInstance(op,false);
                String outtie = (String) (inst.getProperty(
                    "Name")
                    .getValue().getValue());
                String outtie1 = (String) (inst.getProperty(
                    "UserDefinedName"))
                    .getValue().getValue();
                // The text after the first '*' of the partition Name must equal the system Name
                // exactly, including case. For example, "p1*sysA" matches system "sysA". A Name
                // with no '*' is compared whole, because indexOf returns -1 and the substring
                // starts at 0.
                if (cecName.equals(outtie.substring(outtie.indexOf('*') + 1))) {
                    System.out.println(outtie1);
                }
            }
        } catch (Throwable t) {
            System.err.println(com.ibm.hsc.common.util.HSCLogUtils.getErrMsg(t));
        } finally {
            if (client != null) {
                try {
                    client.close();
                } catch (Throwable t) {
                    System.err.println(com.ibm.hsc.common.util.HSCLogUtils.getErrMsg(t));
                }
            }
        }
    }
}

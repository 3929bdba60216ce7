/*
 * Sends an OS reset, hard or soft, to one partition chosen by the user-defined names of its
 * managed system and of the partition itself. main validates the reset type before connecting and
 * then resolves the system's Name key. It next finds the partition whose user-defined name matches
 * and whose Name after the first '*' equals that key. That loop breaks on the match, leaving op on
 * the partition's path, and op is passed with a one-property parameter list to "OSReset". Failures
 * are printed to standard error.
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

public class ResetPartition {

    public static void main(String[] args) throws CIMException {

        CIMObjectPath op = null;
        CIMInstance inst = null;
        CIMClient client = null;
        String managedSystemName = null;
        String cecName = null;
        String partUserName = null;
        Vector paramst = new Vector();
        // 2 = soft reset, 1 = hard reset
        int resetValue = 2;

        // Argument parsing sits before the try, so missing or unquoted arguments throw out of main
        // instead of being printed.
        managedSystemName = args[0].substring(args[0].indexOf('"') + 1, args[0]
                .lastIndexOf('"'));
        partUserName = args[1].substring(args[1].indexOf('"') + 1, args[1]
                .lastIndexOf('"'));
        String resetType = args[2];
        // The reset type ignores case. Any value other than "hard" or "soft" exits before a
        // connection is opened.
        if (resetType.equalsIgnoreCase("hard")) {
            resetValue = 1;
        } else if (resetType.equalsIgnoreCase("soft") == false) {
            System.err.println("Invalid reset type");
            return;
        }
        try {
            String systemName = InetAddress.getLocalHost().getHostName();
            CIMNameSpace ns  = new CIMNameSpace(systemName,"root/ibmhscV1_0");
            String password = HscPasswordMgr.getPassword("hscroot");
            client = new CIMClient(ns, "hscroot", password);
            Enumeration enum1 = client.enumInstances(new CIMObjectPath(
                "IBMHSC_ComputerSystem"), true);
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

            if (cecName == null) {
                System.err.println("Invalid managed system name");
                return;
            }
            // Giving the system's own name as the partition name targets the partition whose
            // user-defined name is "FullSystemPartition".
            if (managedSystemName.equalsIgnoreCase(partUserName)) {
                partUserName = "FullSystemPartition";
            }

            Enumeration enum2 = client.enumInstances(
                new CIMObjectPath(
                    "IBMHSC_Partition"), true);
            while (enum2.hasMoreElements()) {
                op = (CIMObjectPath) enum2.nextElement();
                inst = client.getInstance(op,false);
                String outtie = (String) (inst.getProperty(
                    "Name")
                    .getValue().getValue());
                String outtie1 = (String) ((inst.getProperty(
                    "UserDefinedName"))
                    .getValue().getValue());
                // Both conditions must hold: the user-defined name matches ignoring case, and the
                // system key after the first '*' matches exactly.
                if (partUserName.equalsIgnoreCase(outtie1) &&
                    cecName.equals(outtie.substring(outtie.indexOf('*') + 1))) {
                    paramst.addElement(new CIMProperty("ResetType", new CIMValue(new UnsignedInt8((short)resetValue))));
                    break;
                }
            }

            // paramst is filled only on a match, so an empty list means no partition matched. A
            // non-empty list means op still holds the matched partition's path.
            if (paramst.isEmpty()) {
                System.err.println("Invalid partition name");
                return;
            }

            System.out.println("Issuing reset to " + partUserName +"...");
            // Output parameters go into a fresh Vector that is never read afterwards. Nothing
            // checks a result here; only a thrown error reaches the catch.
            client.invokeMethod(op, "OSReset", paramst, new Vector());

        } catch (Throwable t) {
            System.err.println(com.ibm.hsc.common.util.HSCLogUtils.getErrMsg(t));
        } finally {
            if (client != null) {
                // A failure while closing is caught here so that it is reported instead of leaving
                // main.
                try {
                    client.close();
                } catch (Throwable t) {
                    System.err.println(com.ibm.hsc.common.util.HSCLogUtils.getErrMsg(t));
                }
            }
        }
    }
}

/*
 * Powers on a managed system chosen by its user-defined name by invoking the CIM "PowerOn" method
 * through a client connected to the local host. main reads a quoted system name and a mode, "lpar"
 * or "full", where "full" also needs a boot code that is looked up in POWER_ON_MODE_VALUES. It
 * then walks every IBMHSC_ComputerSystem path and fetches each instance to compare its
 * UserDefinedName. Each matching system gets a two-property parameter list. If the list is still
 * empty after the walk, no system matched. Errors are printed to standard error, and the client is
 * closed in finally.
 */
package com.ibm.hsc.common.util;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMClient;

public class PowerOnCec {
    
    /**
     * Maps lower-case boot codes typed on the command line to boot setting values. main
     * lower-cases args[2] before the lookup, so "SMS" and "sms" select the same entry. Each value
     * is cast to UnsignedInt8 when it is read.
     */
    public static Hashtable POWER_ON_MODE_VALUES = new Hashtable();
    
    static {
        POWER_ON_MODE_VALUES.put("norm", HscConstants.POWER_ON_NORMAL);
        POWER_ON_MODE_VALUES.put("dd", HscConstants.POWER_ON_DIAG_DEF);
        POWER_ON_MODE_VALUES.put("sms", HscConstants.POWER_ON_SMS);
        POWER_ON_MODE_VALUES.put("of", HscConstants.POWER_ON_OPENFIRMWARE_OK);
        POWER_ON_MODE_VALUES.put("ds", HscConstants.POWER_ON_DIAG_STORED);
    }

    public static void main(String[] args) throws CIMException {
        String managedSystemName = null;
        String systemName = null;
        CIMInstance inst = null;
        CIMObjectPath op = null;
        CIMClient client = null;
        Vector paramst = new Vector();
        Vector results = new Vector();
        
        // Default to SMP mode
        short mode = HscConstants.SMP_MODE.shortValue();
        UnsignedInt8 powerOnMode;
        
        // The system name is the text between the first and last double quote of args[0], so
        // "\"Sys A\"" yields Sys A. An argument with no quotes or only one makes substring throw,
        // and a missing argument throws too; the catch below reports both.
        try {
            //take quotes off args then search for the string
            managedSystemName = args[0].substring(args[0].indexOf('"') + 1,
                    args[0].lastIndexOf('"'));
            // "lpar" switches to partition mode and forces HscConstants.POWER_ON_STANDBY, so
            // args[2] is never read. "full" keeps the default mode and requires args[2].
            if (args[1].equalsIgnoreCase("lpar")) {
                mode = HscConstants.PARTITION_MODE.shortValue();
                powerOnMode = HscConstants.POWER_ON_STANDBY;
            } else if (args[1].equalsIgnoreCase("full")) {
                powerOnMode = 
                    (UnsignedInt8) POWER_ON_MODE_VALUES.get(args[2].toLowerCase());
                // An unknown boot code returns here, before any connection is opened.
                if (powerOnMode == null) {
                    System.err.println ("" + args[2] + 
                                        " is not a valid boot setting.");
                    return;
                }
            } else {
                System.err.println("Invalid mode setting");
                return;
            }

            systemName = InetAddress.getLocalHost().getHostName();
            CIMNameSpace ns  = new 
                CIMNameSpace(systemName,"root/ibmhscV1_0");
            String password = HscPasswordMgr.getPassword("hscroot");
            client = new CIMClient(ns, "hscroot", password);
            // The cast below shows that the elements are object paths, so each one needs its own
            // getInstance call before its properties can be read.
            Enumeration enum1 = client.enumInstances(new CIMObjectPath(
                "IBMHSC_ComputerSystem",ns.getNameSpace()),true);
            // need to transfer the user defined name to the name
            while (enum1.hasMoreElements()) {
                op = (CIMObjectPath) enum1.nextElement();
                inst = client.getInstance(op,false);
                String outtie = (String) ((inst.getProperty(
                   "UserDefinedName"))
                       .getValue().getValue());
                // The comparison ignores case, and every matching system is powered on. paramst is
                // cleared first so that each call carries only its own two properties.
                if (outtie.equalsIgnoreCase(managedSystemName)) {
                   paramst.removeAllElements();
                   // "BootMode" carries the boot setting chosen from the arguments, and
                   // "PowerOnMode" carries the SMP or partition mode wrapped as an UnsignedInt8.
                   paramst.addElement(new CIMProperty(
                       "BootMode", 
                       new CIMValue(powerOnMode)));
                   paramst.addElement(new CIMProperty(
                       "PowerOnMode", 
                       new CIMValue(new UnsignedInt8(mode))));
                   System.out.println("Powering On "+outtie+"...");
                   client.invokeMethod(op,
                       "PowerOn",
                       paramst, results);
                }
            }
            // paramst is filled only on a match, so an empty list here means no system had the
            // given name. When a system did match, PowerOn has already been invoked by this point.
            if (paramst.isEmpty()) {
                System.err.println("Invalid managed system name");
                return;
            }

        } catch (Throwable t) {
            System.err.println(
                com.ibm.hsc.common.util.HSCLogUtils.getErrMsg(t));
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }
}

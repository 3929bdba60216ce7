/*
 * Prints a report on the running or booting partitions of one managed system, either to standard
 * output or to a file. partitionInfo finds the system whose Name equals the given "iframe*cec"
 * string and stops early if its Mode is 0. Otherwise it collects the system's associated
 * partitions in state 8 or 5, then scans the system-wide allocated-processor and allocated-slot
 * associations, keeping only entries whose group component names a collected partition. Three
 * tables keyed by the part of the partition Name before its '*' link these passes, and the final
 * loop prints one block per partition.
 */
package com.ibm.hsc.common.util;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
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
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMClient;

public class QueryParts {

    /**
     * Falls back to "localhost" when the local host name cannot be resolved, so the namespace can
     * still be built.
     */
    private static String _getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return  "localhost";           
        }
    }

    /**
     * cecName must contain '*'. Without one, substring(0, -1) throws inside the try and the catch
     * reports it.
     */
    public static void partitionInfo(String cecName, String outFile) throws CIMException {

        CIMInstance inst = null;
        CIMClient client = null;
        CIMObjectPath op = null;
        PrintStream ps = null;
        boolean inLpar = false;      
        String systemName = _getHostName();   

        try {

            // A null outFile writes through a PrintStream wrapped around System.out. Otherwise the
            // named file is created or truncated.
            if (outFile == null)
                ps = new PrintStream(new DataOutputStream(System.out));
            else
                ps = new PrintStream(new FileOutputStream(outFile));

            CIMNameSpace ns  = new CIMNameSpace(systemName,"root/ibmhscV1_0");
            String password = HscPasswordMgr.getPassword("hscroot");
            client = new CIMClient(ns, "hscroot", password);
            Enumeration enum1 = client.enumInstances(
               new CIMObjectPath("IBMHSC_ComputerSystem"),true);
            while (enum1.hasMoreElements()) {
                op = (CIMObjectPath) enum1.nextElement();
                // Here Name is read from the path with client.getProperty, without fetching the
                // whole instance.
                String outtie = (String) (client.getProperty(op,
                    "Name")
                    .getValue());
                // The split is redone for every system. iframe + "*" + cec rebuilds cecName around
                // its first '*': "F1*C2" gives "F1" and "C2", and the rebuilt string is compared
                // with each system Name exactly.
                int index= cecName.indexOf("*");
                String iframe = cecName.substring(0,index);
                String cec = cecName.substring(index+1);
                if (outtie.equals(iframe + "*" + cec)) {
                    UnsignedInt8 mode = (UnsignedInt8) (client.getInstance(
                        op,false).getProperty("Mode").getValue().getValue());
                    // A Mode of 0 prints the full-system message and returns; the finally block
                    // still closes the stream and the client.
                    if (mode.intValue() == 0) {
                        ps.println("The system is running in FullSystemPartition mode");
                        return;
                    }
                    // hashty maps a partition key (the Name before '*') to a Vector holding state,
                    // the userDefinedName value, the AllocatedMemory value and then processor
                    // DeviceIDs. name maps each full partition Name to that key, so the later
                    // passes can translate association names.
                    Hashtable hashty = new Hashtable();
                    Hashtable name = new Hashtable();
                    Enumeration enum2 = client.associators(op,
                        "IBMHSC_CompSysPartition",
                        "IBMHSC_Partition",
                        null, null, false, false, null);
                    Vector paramst1 = null;
                    while (enum2.hasMoreElements()) {
                        CIMInstance inst1 = (CIMInstance) enum2.nextElement();
                        UnsignedInt8 paramst2;
                        paramst2 = (UnsignedInt8) (inst1.getProperty("PartitionState").getValue().getValue());
                        // Only states 8 and 5 are kept. The report later prints 8 as running and
                        // any other kept state as booting. If two partitions share a key, only the
                        // later one survives in hashty.
                        if (paramst2.intValue() == 8 || paramst2.intValue() == 5) {
                            inLpar = true;
                            String outtie1 = (String) (inst1.getProperty(
                                "Name")
                                .getValue().getValue());
                            String outkey = outtie1.substring(0, outtie1.indexOf("*"));
                            name.put(outtie1,outkey);
                            paramst1 = new Vector();
                            paramst1.addElement(paramst2);
                            CIMValue val = inst1.getProperty(
                                "userDefinedName")
                                    .getValue();
                            paramst1.addElement(val);
                            val = inst1.getProperty(
                                "AllocatedMemory")
                                    .getValue();
                            paramst1.addElement(val);
                            hashty.put(outkey, paramst1);
                        }
                    }
                    // inLpar is still false when no associated partition is in state 8 or 5.
                    if (inLpar == false) {
                        ps.println("No Partitions running on this system");
                        return;
                    }

                    // This enumerates allocated processors across all systems. The containsKey
                    // check against name below keeps only those that belong to collected
                    // partitions.
                    enum2 = client.enumInstances(new CIMObjectPath(
                        "IBMHSC_AllocatedProcessor"),
                        true, false);
                    while (enum2.hasMoreElements()) {
                        inst = (CIMInstance) enum2.nextElement();
                        CIMObjectPath objPath = (CIMObjectPath) (inst.getProperty(
                            "GroupComponent")
                                .getValue().getValue());
                        Vector keys = objPath.getKeys();
                        outtie = null;
                        Enumeration keyNames = keys.elements();
                        // The "Name" key of the GroupComponent path identifies the owning
                        // partition. If no such key exists, outtie stays null, and
                        // Hashtable.containsKey(null) throws NullPointerException.
                        while (keyNames.hasMoreElements()) {
                            CIMProperty key = (CIMProperty) keyNames.nextElement();
                            if ("Name".equalsIgnoreCase((key.getName()))) {
                                outtie = (String) key.getValue().getValue();
                                break;
                            }
                        }
                        if (name.containsKey(outtie)) {
                            String outkey = (String) name.get(outtie);
                            objPath = (CIMObjectPath) (inst.getProperty(
                                "PartComponent")
                                .getValue().getValue());
                            keys = objPath.getKeys();
                            outtie = null;
                            keyNames = keys.elements();
                            while (keyNames.hasMoreElements()) {
                                CIMProperty key = (CIMProperty) keyNames.nextElement();
                                if ("DeviceID".equalsIgnoreCase((key.getName()))) {
                                    outtie = key.getValue().getValue().toString(); // DeviceID is a uint8
                                    break;
                                }
                            }
                            // This Vector always exists because name and hashty were filled
                            // together. DeviceIDs are appended after the three fixed entries, in
                            // enumeration order.
                            paramst1 = (Vector) hashty.get(outkey);
                            paramst1.addElement(outtie);
                        }
                    }
                    // iodrawerids acts as a set of every drawer ID seen, with each key equal to
                    // its value. slots maps the partition key concatenated with a drawer ID, such
                    // as "2" + "U1" = "2U1", to a flat Vector of slot ID and class code values.
                    Hashtable iodrawerids = new Hashtable();
                    Hashtable slots = new Hashtable();

                    enum2 = client.enumInstances(
                        new CIMObjectPath(
                            "IBMHSC_AllocatedSlot"),true,false);
                    while (enum2.hasMoreElements()) {
                        CIMInstance inst1 = (CIMInstance) enum2.nextElement();
                        CIMObjectPath objPath = (CIMObjectPath) (inst1.getProperty(
                            "GroupComponent")
                                .getValue().getValue());
                        Vector keys = objPath.getKeys();
                        outtie = null;
                        Enumeration keyNames = keys.elements();
                        while (keyNames.hasMoreElements()) {
                            CIMProperty key = (CIMProperty) keyNames.nextElement();
                            if ("Name".equalsIgnoreCase((key.getName()))) {
                                outtie = (String) key.getValue().getValue();
                                break;
                            }
                        }
                        if (name.containsKey(outtie)) {
                            String partName = (String) name.get(outtie);
                            CIMObjectPath slotPath = (CIMObjectPath) inst1.getProperty(
                                "PartComponent")
                                .getValue().getValue();
                            // Each slot path is fetched as a full instance so that ClassCodeInfo,
                            // SlotID and IODrawerDeviceID can be read.
                            inst = client.getInstance(slotPath, false);
                            CIMValue classcode = inst.getProperty(
                               "ClassCodeInfo").getValue();
                            CIMValue slotid = inst.getProperty("SlotID")
                                .getValue();
                            outtie = (String) inst.getProperty(
                                "IODrawerDeviceID").getValue().getValue();
                            iodrawerids.put(outtie, outtie);
                            // Several slots of one partition in the same drawer append to one
                            // shared list, adding two elements per slot.
                            if (slots.containsKey(partName + outtie)) {
                                paramst1 = (Vector) slots.get(partName + outtie);
                            } else {
                                paramst1 = new Vector();
                            }
                            paramst1.addElement(slotid);
                            paramst1.addElement(classcode);
                            slots.put(partName + outtie, paramst1);
                        }
                    }

                    // Hashtable key order is unspecified, so partitions may print in any order.
                    enum2 = hashty.keys();

                    while (enum2.hasMoreElements()) {
                        String outkey = (String) enum2.nextElement();
                        paramst1 = (Vector) hashty.get(outkey);
                        ps.print("Partition " + outkey);
                        ps.print(" named " + paramst1.elementAt(1));
                        UnsignedInt8 pstate = (UnsignedInt8) paramst1.elementAt(0);
                        if (pstate.intValue() == 8){
                            ps.println(" is running ");
                        } else {
                            ps.println(" is booting ");
                        }
                        int size = paramst1.size();
                        ps.print("Processors ");
                        // Indexes 0 to 2 hold state, name and memory, so processors start at index
                        // 3 and are joined with ", ", as in "Processors 0, 1, 3".
                        for (int i = 3; i < size; i++) {
                            ps.print(paramst1.elementAt(i));
                            if (i < size - 1) ps.print(", ");
                        }
                        ps.println();
                        // elementAt(2) is the AllocatedMemory CIMValue itself. A non-null value is
                        // cast to an UnsignedInt32 below.
                        if (paramst1.elementAt(2) == null) {
                            ps.println("Allocated Memory is null");
                        } else {
                            // The raw value is divided by 1000.0, so 4096 prints as "Memory Usage
                            // is 4.096 Gbytes".
                            double mem = ((UnsignedInt32) 
                                ((CIMValue) paramst1.elementAt(2)).getValue()).doubleValue() / 1000.0;
                            ps.println("Memory Usage is " + mem + " Gbytes");
                        }

                        // Every drawer ID seen for any partition is tried against this partition's
                        // key, so only drawers that hold its slots are printed.
                        Enumeration drawers = iodrawerids.keys();

                        while (drawers.hasMoreElements()) {
                            outtie = (String) drawers.nextElement();
                            if (slots.containsKey(outkey + outtie)) {
                                paramst1 = (Vector) slots.get(outkey + outtie);
                                ps.println("I/O Drawer " + outtie);
                                size = paramst1.size();
                                int i = 0;
                                // entries are stored as slot id, class code pairs
                                while (i < size) {
                                    // The two post-increments read the slot ID first and then its
                                    // class code, because the string concatenation is evaluated
                                    // left to right.
                                    ps.println("Slot " + paramst1.elementAt(i++) + 
                                                " Class Code: " + paramst1.elementAt(i++));
                                }
                            }
                        }
                        ps.println();
                    }

                }
            }



        } catch (Throwable t) {
            // A failure is printed as a stack trace followed by a one-line message on standard
            // output.
            t.printStackTrace();
            System.out.println("Throwable: "+t);
            String msg = com.ibm.hsc.common.util.HSCLogUtils.getErrMsg(t);

        } finally {
            // Only a file stream is closed, so System.out stays open when the report went to
            // standard output.
            if (outFile != null && ps != null) {
                ps.close();
            }
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * args[0] is passed unchanged, with no quote stripping, as the "iframe*cec" system Name. An
     * optional args[1] names the output file.
     */
    public static void main(String[] args) throws CIMException {
        String cec = null;
        String outFile = null;

        cec = args[0];

        if (args.length > 1) {
          outFile = args[1];
        }

        partitionInfo(cec, outFile);

    }
}

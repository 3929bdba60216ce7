/*
 * Lists the user-defined name of every IBMHSC_ComputerSystem instance on the local CIM server, one
 * per line under a heading. Any failure, including one raised while closing, is printed to
 * standard error instead of being thrown.
 */
package com.ibm.hsc.common.util;

import java.net.InetAddress;
import java.util.Enumeration;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

public class QueryCecs {

    public static void main(String[] args) throws CIMException {
        
        String systemName = null;
        CIMNameSpace ns;
        CIMInstance inst;
        Enumeration enum1;
        String outtie;
        CIMClient client = null;
        
        try {
            systemName = InetAddress.getLocalHost().getHostName();
            ns  = new CIMNameSpace(systemName,"root/ibmhscV1_0");
            String password = HscPasswordMgr.getPassword("hscroot");
            client = new CIMClient(ns, "hscroot", password);
            // These elements are cast to CIMInstance, so UserDefinedName is read directly without
            // a second getInstance call for each system.
            enum1 = client.enumInstances(
                new CIMObjectPath("IBMHSC_ComputerSystem"),false,false);
            System.out.println("Managed Systems :\n-----------------");
            while (enum1.hasMoreElements()) {
                inst = (CIMInstance) enum1.nextElement();
                outtie = (String) (inst.getProperty(
                    "UserDefinedName"))
                    .getValue().getValue();
                System.out.println(outtie);
            }
        } catch (Throwable t) {
            System.err.println(com.ibm.hsc.common.util.HSCLogUtils.getErrMsg(t));
        } finally {
            if (client != null) {
                // close is wrapped separately so that a failure while closing is reported the same
                // way instead of leaving main.
                try {
                    client.close();
                } catch (Throwable t) {
                    System.err.println(com.ibm.hsc.common.util.HSCLogUtils.getErrMsg(t));
                }
            }
        }
    }
}

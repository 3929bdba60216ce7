/*
 * Stand-in for org.snia.wbem.cim.CIMNameSpace of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls, plus getHost() for
 * the client stand-in.
 */
package org.snia.wbem.cim;

import java.io.Serializable;

/** A host and a namespace, e.g. ("hmc1", "root/ibmhscV1_0"). */
public class CIMNameSpace implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String host;
    private final String nameSpace;

    public CIMNameSpace(String host, String nameSpace) {
        this.host = host;
        this.nameSpace = nameSpace;
    }

    public String getHost() {
        return host;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public String toString() {
        return "//" + host + "/" + nameSpace;
    }
}

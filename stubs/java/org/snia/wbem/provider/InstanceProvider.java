/*
 * Stand-in for org.snia.wbem.provider.InstanceProvider of the SNIA CIM client/provider API
 * (not shipped with this project).
 */
package org.snia.wbem.provider;

import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;

/** Serves the instances of its classes. */
public interface InstanceProvider extends CIMProvider {

    CIMObjectPath createInstance(CIMObjectPath op, CIMInstance ci) throws CIMException;

    void deleteInstance(CIMObjectPath op) throws CIMException;

    /** A Vector of CIMObjectPath. */
    Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc) throws CIMException;

    /** A Vector of CIMInstance. */
    Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc, boolean localOnly)
        throws CIMException;

    CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly) throws CIMException;

    void setInstance(CIMObjectPath op, CIMInstance ci) throws CIMException;

    /** A Vector of CIMInstance. */
    Vector execQuery(CIMObjectPath op, String query, int ql, CIMClass cc) throws CIMException;
}

/*
 * Stand-in for org.snia.wbem.client.CIMOMHandle of the SNIA CIM client/provider API
 * (not shipped with this project). Only the methods the project calls.
 */
package org.snia.wbem.client;

import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;

/** The CIMOM as seen by a provider. Calls on a class with a registered provider go to it. */
public interface CIMOMHandle {

    /** The class definition (class name and namespace of the path are used); unknown class: throws. */
    CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException;

    /** Object paths (CIMObjectPath elements) of the instances. */
    Enumeration enumInstances(CIMObjectPath path, boolean deep) throws CIMException;

    /** The instances (CIMInstance elements). */
    Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException;

    CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException;

    /** Returns the full path of the new instance. */
    CIMObjectPath createInstance(CIMObjectPath path, CIMInstance instance) throws CIMException;

    void deleteInstance(CIMObjectPath path) throws CIMException;

    void setInstance(CIMObjectPath path, CIMInstance instance) throws CIMException;

    CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException;

    /** inParams: CIMProperty or CIMValue per parameter, in order; outParams: filled by the provider. */
    CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams, Vector outParams)
        throws CIMException;

    /** Object paths (CIMObjectPath elements) of the objects associated with path. */
    Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass,
                                String role, String resultRole) throws CIMException;
}

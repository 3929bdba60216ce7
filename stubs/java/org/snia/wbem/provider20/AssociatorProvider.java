/*
 * Stand-in for org.snia.wbem.provider20.AssociatorProvider of the SNIA CIM client/provider API
 * (not shipped with this project).
 */
package org.snia.wbem.provider20;

import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.provider.CIMProvider;

/**
 * Serves association traversal. assocClassPath = the association class to scan, objectPath =
 * the object at one end, role = the property that must reference it, resultRole = the property
 * holding the far end.
 */
public interface AssociatorProvider extends CIMProvider {

    /** A Vector of CIMObjectPath. */
    Vector associatorNames(CIMObjectPath assocClassPath, CIMObjectPath objectPath, String role,
                           String resultRole) throws CIMException;

    /** A Vector of CIMInstance. */
    Vector associators(CIMObjectPath assocClassPath, CIMObjectPath objectPath, String role,
                       String resultRole, boolean includeQualifiers, boolean includeClassOrigin,
                       String[] propertyList) throws CIMException;

    /** A Vector of CIMObjectPath. */
    Vector referenceNames(CIMObjectPath assocClassPath, CIMObjectPath objectPath, String role)
        throws CIMException;

    /** A Vector of CIMInstance. */
    Vector references(CIMObjectPath assocClassPath, CIMObjectPath objectPath, String role,
                      boolean includeQualifiers, boolean includeClassOrigin,
                      String[] propertyList) throws CIMException;
}

/*
 * Stand-in for org.snia.wbem.provider.MethodProvider of the SNIA CIM client/provider API
 * (not shipped with this project).
 */
package org.snia.wbem.provider;

import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;

/** Serves extrinsic methods. */
public interface MethodProvider extends CIMProvider {

    /**
     * inParams: one CIMValue per parameter, in declared order. outParams: pre-sized, one slot per
     * out parameter, which the provider fills with setElementAt.
     */
    CIMValue invokeMethod(CIMObjectPath op, String methodName, Vector inParams, Vector outParams)
        throws CIMException;
}

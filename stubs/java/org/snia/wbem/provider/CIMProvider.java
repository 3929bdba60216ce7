/*
 * Stand-in for org.snia.wbem.provider.CIMProvider of the SNIA CIM client/provider API
 * (not shipped with this project).
 */
package org.snia.wbem.provider;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.client.CIMOMHandle;

/** Lifecycle of a provider the CIMOM loads (the handle passed is a ProviderCIMOMHandle). */
public interface CIMProvider {

    void initialize(CIMOMHandle handle) throws CIMException;

    void cleanup() throws CIMException;
}

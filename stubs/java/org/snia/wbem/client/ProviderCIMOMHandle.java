/*
 * Stand-in for org.snia.wbem.client.ProviderCIMOMHandle of the SNIA CIM client/provider API
 * (not shipped with this project). Only the methods the project calls.
 */
package org.snia.wbem.client;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.provider.InstanceProvider;

/** The handle a provider receives in initialize(). */
public interface ProviderCIMOMHandle extends CIMOMHandle {

    /**
     * The CIMOM's repository. The object also implements
     * org.snia.wbem.provider20.AssociatorProvider, and never dispatches to a registered provider.
     */
    InstanceProvider getInternalProvider() throws CIMException;
}

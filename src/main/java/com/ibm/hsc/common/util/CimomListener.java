package com.ibm.hsc.common.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.snia.wbem.cim.CIMInstance;

/**
 * Remote callback of a client subscribed to CIM events (CIMEventSubscription). The event types
 * are CIMEventSubscription's bits (1 add, 2 delete, 4 modify, 8 LED, 0x10 restore).
 */
public interface CimomListener extends Remote
{
	void eventOccurred(int eventType, CIMInstance newInstance, CIMInstance oldInstance, Object userObject) throws RemoteException;
}

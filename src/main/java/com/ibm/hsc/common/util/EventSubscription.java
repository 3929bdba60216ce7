package com.ibm.hsc.common.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote subscription service, bound as "CIMEventSubscription" in the RMI registry on port 9898.
 */
public interface EventSubscription extends Remote
{
	void subscribe(int eventID, String objectPath, CimomListener listener) throws RemoteException;

	void subscribeAll(String objectPath, CimomListener listener) throws RemoteException;

	void unSubscribe(int eventID, String objectPath, CimomListener listener) throws RemoteException;

	void unSubscribeAll(String objectPath, CimomListener listener) throws RemoteException;
}

/*
 * Delivers one indication, made up of an event type, new and old instances and a user object, to
 * each CimomListener in a subscriber vector on its own thread. The loop walks a clone of the
 * vector, so other threads may change the list during delivery without affecting it. A static
 * table shared by all senders tracks each listener's failures: it holds -1 after a successful
 * delivery, and otherwise the time of the first RemoteException in an unbroken run of failures. A
 * listener that keeps failing for at least one hour after that first failure is removed through
 * AsynchEventManager.removeStaleData and dropped from the table.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.common.util.CimomListener;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbemcfg.GlobalConfig;

/**
 *  Thread used to send indications to subscribers.
 */
public class IndicationSender extends Thread {
	/**
	 *  Constructor.
	 *  @param subscribers indication subscribers.
	 *  @param eventType event type.
	 *  @param newInstance new instance.
	 *  @param oldInstance old instance.
	 *  @param userObject user object.
	 */
	public IndicationSender(Vector subscribers,
		int eventType,
		CIMInstance newInstance, CIMInstance oldInstance, Object userObject) {
		// Stores a reference to the caller's vector, not a copy; run clones it only when delivery
		// starts.
		_subscribers = subscribers;
		_eventType = eventType;
		_newInstance = newInstance;
		_oldInstance = oldInstance;
		_userObject = userObject;
	}
	/**
	 *  Method invoked by start method. Performs the work
	 *  to send the indication to subscribers.
	 */
	public void run() {
		if (GlobalConfig.debugLevel(6) > 0)
		{
			System.out.println("One IndicationSender, " + Thread.currentThread() + " starts for event type " + _eventType + " with newInstance " + _newInstance);
			System.out.println("     There are " + (_subscribers == null ? 0 : _subscribers.size()) + " subscribers.");
		}
		// With no subscriber vector there is nothing to deliver, so the thread ends at once.
		if (_subscribers == null) {
			return;
		}
		// Send the indication to each subscriber
		Enumeration enu = ((Vector)_subscribers.clone()).elements();
		Object _trace=null;
		while (enu.hasMoreElements()) {
			CimomListener subscriber = (CimomListener)enu.nextElement();
			try {
				if (GlobalConfig.debugLevel(6) > 0)
				{
					System.out.println("     Thread " + Thread.currentThread() + " Sending indication to " + subscriber);
				}
				subscriber.eventOccurred(_eventType, _newInstance, _oldInstance, _userObject);
				// A successful delivery sets the entry to -1, so any later failure starts a new
				// one-hour window instead of resuming an old one.
				_STALE_SUBSCRIBERS.put(subscriber, new Long(-1));
			} catch(RemoteException re) {
				try {
					if (GlobalConfig.debugLevel(6) > 0)
					{
						System.out.println("     Thread: " + Thread.currentThread() + " RMI ConnectException");
					}
					// The read-then-update below must be atomic across concurrent sender threads;
					// Hashtable locks only single calls, so the whole sequence is done inside a
					// block synchronized on the table.
					synchronized (_STALE_SUBSCRIBERS) {
					Long oldTime = (Long)_STALE_SUBSCRIBERS.get(subscriber);
					// Example: the first failure at minute 0 stores 0, a failure at minute 30
					// keeps 0 because 30 < 60 minutes, and a failure at minute 61 gives 61 - 0 >=
					// 60, so the listener is removed.
					if(oldTime == null || oldTime.longValue() == -1) {
						// first failure: remember when it started
						_STALE_SUBSCRIBERS.put(subscriber, new Long(System.currentTimeMillis()));
					} else {
						long newTime = System.currentTimeMillis();
						long oldTimeInMsec = oldTime.longValue();
						// subscriber has been unreachable too long: drop it
						if((newTime - oldTimeInMsec) >= _STALE_COUNTER) {
							if(GlobalConfig.debugLevel(6) > 0) {
								System.out.println("<<<<<<<<<<<<<<<<<<<< STALED >>>>>>>>>>>>>>>>>>>>");
								System.out.println("Thread: " + Thread.currentThread());
								System.out.println("oldTime = " + oldTimeInMsec);
								System.out.println("newTime = " + newTime);
							}
							// The table entry is removed as well, so if the listener fails again
							// later it starts with a fresh timer.
							AsynchEventManager.removeStaleData(subscriber);
							_STALE_SUBSCRIBERS.remove(subscriber);
							if(GlobalConfig.debugLevel(6) > 0) {
								System.out.println("<<<<<<<<<<<<<<<<<<<< END STALED >>>>>>>>>>>>>>>>>>>>");
							}
						} 
					}
					}
				} catch(Throwable t1){ }
			} catch(Throwable e) {
				// Failures other than RemoteException are printed only in debug mode and do not
				// change stale tracking; the loop moves on to the next subscriber.
				if (GlobalConfig.debugLevel(6) > 0)
				{
					System.out.println("     Thread: " + Thread.currentThread());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Forgets a listener's failure history; has no effect if it has none.
	 */
	public static void removeSubscriber(CimomListener obj) {
		_STALE_SUBSCRIBERS.remove(obj);
	}

	/**
	 * Shared with the constructor's caller.
	 */
	Vector _subscribers = null;
	int _eventType = -1;
	CIMInstance _newInstance = null;
	CIMInstance _oldInstance = null;
	Object _userObject = null;
	boolean _debug = true;
	
	/**
	 * Static, so failure times persist across every IndicationSender thread; keys are listeners
	 * and values are Long millisecond timestamps or -1.
	 */
	private static Hashtable _STALE_SUBSCRIBERS = new Hashtable();
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, the minimum time a listener must stay unreachable before it
	 * is removed.
	 */
	private static long _STALE_COUNTER = 60 * 60 * 1000; // one hour
}

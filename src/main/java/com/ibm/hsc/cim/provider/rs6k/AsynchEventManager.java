package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.common.util.CimomListener;
import com.ibm.hsc.common.util.HSCLogUtils;
import com.ibm.hsc.common.util.HscProviderSocket;

import java.rmi.RMISecurityManager;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbemcfg.GlobalConfig;

/**
 * Static holder for the RMI event subscription and for the CSP listeners and op-panel pollers,
 * which are kept per namespace.
 */
public class AsynchEventManager {

    /**
     * Method <CODE>setupEventSubscription</CODE> creates an object of
     * type CIMEventSubscription, exports it and binds it in an RMI
     * registry.
     */
    public static void setupEventSubscription() {
	if (GlobalConfig.debugLevel(6) > 0)
	    System.out.println("In setupEventSubscription");

	// Installs a security manager for the whole JVM before the registry is created and the
	// subscription exported.
	System.setSecurityManager( new RMISecurityManager() );

	// _subscription is assigned before the try block. eventHasSubscription and sendIndication
	// therefore see it even if creating the registry or exporting it fails.
	_subscription = new CIMEventSubscription();
	// createRegistry throws if port 9898 is in use or a registry already exists in this JVM. The
	// catch below only logs the error, so the caller is never told.
	try {
	    // The registry port is hardcoded.
	    Registry reg = java.rmi.registry.LocateRegistry.createRegistry(9898);
	    
            if (GlobalConfig.debugLevel(6) > 0) {
		System.out.println("     SecurityManager is " + System.getSecurityManager());
		System.out.println("     Registry is " + reg);
	    }

            CIMEventSubscription capturedsubscription = _subscription;
            UnicastRemoteObject.exportObject( capturedsubscription );
            
	    // rebind replaces any object already bound under this name instead of failing.
	    reg.rebind( "CIMEventSubscription", _subscription);
	    
	    if (GlobalConfig.debugLevel(6) > 0) {
		// Enumerate the set of registered names
		String[] registered = reg.list();
		int len = registered.length;
		for (int i=0; i<len; i++) {
		    System.out.println("     registered[" + i + "] is " + registered[i]);
		}
	    } // Debugging
	    
	} catch(Throwable t) {
	    HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
	    if (GlobalConfig.debugLevel(6) > 0) {
		t.printStackTrace();
	    }
	}
    } // setupEventSubscription()
    


    /**
     * Method <CODE>setupEventHandling</CODE> sets up event handling by:
     *
     * 1. Creating and starting a CspListener object.
     * 2. Setting the lock to 0x00000001.
     * 3. Setting event notification handler settings.
     * 4. Setting the lock to 0x00000002.
     * 
     * If any of this fails we write whatever information we can to
     * core and logs, stop the listener and the method continues.
     * 
     * @param ch - a CIMOMHandle object
     * @param obj - a CIMObjectPath object
     * @param ns - a String representing the namespace the filter was registered in
     * @param s - an HscProviderSocket object representing a socket to the CSP
     */
    public static void setupEventHandling( CIMOMHandle                ch,
                                           CIMObjectPath              obj,
                                           String                     ns,
                                           HscProviderSocket          s) {
        if (GlobalConfig.debugLevel(6) > 0) {
            System.out.println("In AsynchEventManager.setupEventHandling");
        }

        try {
            /*
             * Start listening for CSP events
             */
            CspListener cspListener = new CspListener( ch, obj, ns );
            // The table is created on first use. put replaces any listener already stored under
            // ns, and the replaced listener is not stopped here.
            if ( _cspListeners == null )
                _cspListeners = new Hashtable();
            _cspListeners.put( ns, cspListener );
            // The listener goes into the table before it starts, so stopCspListener can find it if
            // the lock step fails.
            cspListener.start();

	    /*
	     * Set the lock:
	     * GCG_Lock value = 0x00000001
	     * GCG_Lock.hsc_id = hscID
	     */
	    int lockVal = 0x00000001;
	    // Integer.toHexString gives "1" here and "2" for the reset value below, with no "0x"
	    // prefix and no padding.
	    String svLockVal = (Integer.toHexString(lockVal)); 
	    String hscID = HscProviderUtils.getHscID();

	    // A null reply means the lock was not acquired. The return still runs the finally block,
	    // so lock value 2 is sent in that case too. On success, the handler settings are sent with
	    // mask 15, the decimal form of binary 1111.
	    if (HscProviderUtils.doCSPCommand( "SET_LOCK_VALUE",
			             new String[] {svLockVal, hscID},
			             s ) == null) {
		/* 
		 * We have failed acquiring the CSP lock.  Stop input from
		 * the CSP; the lock is reset below.
		 */
		stopCspListener( ns );
		return;
	    }

	    /*
	     * Set the event handler settings:
	     * Payload.event_mask = 0000 0000 0000 1111
	     * Payload.verbosity_level = 0
	     */
	    HscProviderUtils.doCSPCommand( "SET_EVENT_NOTIFICATION_HANDLER_SETTINGS",
		                           new String[] {Integer.toString(15), "0"},
               		                   s );
        } catch (Throwable t) {
	    HSCLogUtils.serverLog(t, HSCLogUtils._AsyncEventClassLogInfo);
	    if (GlobalConfig.debugLevel(6) > 0) {
                t.printStackTrace();
	    }
            // Any failure after the listener started both stops it and removes it from the table.
            stopCspListener( ns );
        } finally {
	    /*
	     * Always reset the lock:
	     * GCG_Lock value = 0x00000002
	     * GCG_Lock.hsc_id = hscID
	     */
	    int lockvalue = 0x00000002;
	    // This runs on success, on lock failure and on exceptions alike. Its own failure is logged
	    // and swallowed, so no exception leaves setupEventHandling.
	    String SetLockValueString = (Integer.toHexString(lockvalue));
	    try {   
		HscProviderUtils.doCSPCommand( "SET_LOCK_VALUE",
				               new String[] {SetLockValueString, HscProviderUtils.getHscID()},
	 				       s );
	    } catch(Throwable ttt) {
	    	HSCLogUtils.serverLog(ttt, HSCLogUtils._AsyncEventClassLogInfo);
	    	if (GlobalConfig.debugLevel(6) > 0) {
		    ttt.printStackTrace();
	    	}
            }
        }
    } // setupEventHandling()



    /**
     * Method <CODE>stopCspListener</CODE> retrieves the CspListener
     * from the listener table keyed by the namespace and stops it.
     *
     * @param ns - the String object identifying its namespace
     */
    public static void stopCspListener( String ns ) {
        // A missing table or namespace makes this a no-op. Because remove takes the entry out, a
        // listener is stopped at most once through this method.
        if ( _cspListeners == null ) return;
        CspListener listener = (CspListener)(_cspListeners.remove( ns ));
        if ( listener == null) return;
        listener.stopCspListener();
    } // stopCspListener()



    /**
     * Method <CODE>startOpPanelPoller</CODE> creates, initializes and
     * starts an OpPanelPoller thread, keyed by the namespace.
     *
     * @param ch - a CIMOMHandle object
     * @param obj - a CIMObjectPath object
     * @param ns - a String object containing the namespace
     */
    public static void startOpPanelPoller( CIMOMHandle                ch,
                                           CIMObjectPath              obj,
                                           String                     ns ) {
        if (GlobalConfig.debugLevel(6) > 0) {
            System.out.println("In AsynchEventManager.startOpPanelPoller");
        }

        OpPanelPoller opPanelPoller = null;

        opPanelPoller = new OpPanelPoller( ch, obj, ns );

	// Initialize before the poller thread is started.
	opPanelPoller.initializeAll();

	if ( _opPanelPollers == null )
	    _opPanelPollers = new Hashtable();

	// Stored before start, as with the CSP listener. A poller already stored under ns is replaced
	// without being stopped.
	_opPanelPollers.put( ns, opPanelPoller );

	opPanelPoller.start();
    } // startOpPanelPoller()



    /**
     * Method <CODE>stopOpPanelPoller</CODE> retrieves an OpPanelPoller
     * from the poller table keyed by the namespace and stops it.
     *
     * @param ns - the String object identifying its namespace
     */
    public static void stopOpPanelPoller( String ns ) {
        if ( _opPanelPollers == null ) return;
        OpPanelPoller poller = (OpPanelPoller)(_opPanelPollers.remove( ns ));
        if ( poller == null) return;
        poller.stopPoller();
    } // stopOpPanelPoller()



    /**
     * Method <CODE>eventHasSubscription</CODE> tells whether an event
     * type has any current subscribers.
     *
     * @param type - an int representing the type of event being checked for
     * @return - a boolean denoting whether there are any current subscribers
     */
    public static boolean eventHasSubscription( int type ) {
        // Always false until setupEventSubscription has assigned _subscription.
        if ( _subscription != null )
            return _subscription.eventHasSubscription( type );
        else
            return false;
    } // eventHasSubscription()



    /**
     * Method <CODE>sendIndication</CODE> sends a CIMInstance
     * representing the event to the subscribers of that event type
     * asynchronously.
     */
    public static void sendIndication( int      type,
                                       CIMInstance newInstance,
                                       CIMInstance oldInstance ) {
        if (GlobalConfig.debugLevel(6) > 0) {
            System.out.println("In AsynchEventManager.sendIndication");
        }
        // With no subscription object, the indication is dropped without notice.
        if ( _subscription == null )
            return;

        if (GlobalConfig.debugLevel(6) > 0) {
	    System.out.println("     _subscription = " + _subscription);
            if ( newInstance != null )
	        System.out.println("     newInstance is " + newInstance);
            else
	        System.out.println("     newInstance is null");
            if ( oldInstance != null )
	        System.out.println("     oldInstance is " + oldInstance);
            else
	        System.out.println("     oldInstance is null");
        }

        // newInstance must be non-null at this point, because its class name picks the
        // subscribers. The null checks above cover only the debug output.
        String className1 = newInstance.getClassName();
	className1 = newInstance.getClassName();
        // Subscribers are chosen by both event type and class name. A null result means nobody is
        // sent anything.
        Vector subscribers = _subscription.getSubscribers( type, className1);

        if ( subscribers == null )
            return;

        if (GlobalConfig.debugLevel(6) > 0) {
	    System.out.println("     subscribers = " + subscribers);
        }

        // Delivery runs on a separate IndicationSender thread, so the caller does not wait. The
        // timestamp records when sendIndication was called, not when delivery happens.
        IndicationSender sender = new IndicationSender( subscribers,
                                                        type,
                                                        newInstance,
                                                        oldInstance,
							new Long(System.currentTimeMillis()) );
        sender.start();
    } // sendIndication()



    /**
     * Method <CODE>removeStaleData</CODE> removes all indication
     * registrations of the given listener for the HSC classes.
     */
    public static void removeStaleData( CimomListener listener ) {
        // Only these four class names are cleared. Registrations the listener holds for any other
        // class remain.
        try {
            if ( _subscription != null ) {
                _subscription.unSubscribeAll( "IBMHSC_ComputerSystem",
                                              listener );
                _subscription.unSubscribeAll( "IBMHSC_Partition",
                                              listener );
                _subscription.unSubscribeAll( "IBMHSC_LparProfile",
                                              listener );
                _subscription.unSubscribeAll( "IBMHSC_SystemProfile",
                                              listener );
            }
        } catch(Throwable t) {
            // Failures are printed only; they are neither logged nor rethrown.
            t.printStackTrace();
        }
    } // removeStaleData()



    /**
     * All state is static and shared across namespaces. The listener and poller tables are keyed
     * by the namespace string.
     */
    private static CIMEventSubscription _subscription = null;
    private static Hashtable _cspListeners = null;
    private static Hashtable _opPanelPollers = null;
    static boolean _debug = false;
    public static final String BCAST_EVT = "0";
} // AsynchEventManager

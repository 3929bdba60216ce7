/*
 * Client-side proxy that forwards each EventSubscription call over Java RMI to the remote object
 * behind the inherited RemoteRef ref. A static initializer checks once whether RemoteRef offers
 * invoke(Remote, Method, Object[], long). If it does, the stub caches reflective Method handles
 * and every call uses that single invoke. Otherwise calls open a RemoteCall by operation index,
 * marshal their own arguments, invoke and finish with done. All four methods treat exceptions
 * alike: runtime exceptions and RemoteException propagate unchanged, and any other checked
 * exception becomes UnexpectedException.
 */
package com.ibm.hsc.cim.provider.rs6k;

import com.ibm.hsc.common.util.EventSubscription;

import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class CIMEventSubscription_Stub extends RemoteStub implements EventSubscription {

    /**
     * Operation descriptors for the older call path. A method's position here is the index passed
     * to newCall, so subscribe is 0 and unSubscribeAll is 3, and reordering entries breaks that
     * mapping.
     */
    private static final Operation[] operations = {
	new Operation("void subscribe(int, java.lang.String, com.ibm.hsc.common.util.CimomListener)"),
	new Operation("void subscribeAll(java.lang.String, com.ibm.hsc.common.util.CimomListener)"),
	new Operation("void unSubscribe(int, java.lang.String, com.ibm.hsc.common.util.CimomListener)"),
	new Operation("void unSubscribeAll(java.lang.String, com.ibm.hsc.common.util.CimomListener)")
    };
    
    /**
     * Passed to newCall only on the older path, where it identifies the interface to the server
     * side.
     */
    private static final long interfaceHash = 3058180977845372485L;
    private static final long serialVersionUID = 2;
    
    /**
     * Set by the static initializer; true selects the reflective invoke in every method.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_subscribe_0;
    private static java.lang.reflect.Method $method_subscribeAll_1;
    private static java.lang.reflect.Method $method_unSubscribe_2;
    private static java.lang.reflect.Method $method_unSubscribeAll_3;
    
    /**
     * Class objects cached lazily: each lookup below reuses a field when it is already set, and
     * otherwise loads the class through classForName.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class eventSubscriptionClass;
    static Class stringClass;
    static Class cimomListenerClass;

    static {
	// Looking up the four-argument invoke only tests that it exists; if this or any later lookup
	// in the block throws NoSuchMethodException, the catch leaves the flag false.
	try {
	    (remoteRefClass != null ? remoteRefClass :
	     (remoteRefClass = classForName("java.rmi.server.RemoteRef")))
		.getMethod("invoke", new Class[] 
		{
		 (remoteClass != null ? remoteClass :
		  (remoteClass = classForName("java.rmi.Remote"))),
		 (methodClass != null ? methodClass :
		  (methodClass = classForName("java.lang.reflect.Method"))),
		 (objectArrayClass != null ? objectArrayClass :
		  (objectArrayClass = classForName("[Ljava.lang.Object;"))),
		 long.class});
	    useNewInvoke = true;
	    // Handles for the interface methods with exact parameter types; these are what the
	    // reflective invoke sends, so the signatures must match EventSubscription.
	    $method_subscribe_0 = (eventSubscriptionClass != null ? eventSubscriptionClass : (eventSubscriptionClass = classForName("com.ibm.hsc.common.util.EventSubscription"))).getMethod("subscribe", new Class[] {int.class, (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (cimomListenerClass != null ? cimomListenerClass : (cimomListenerClass = classForName("com.ibm.hsc.common.util.CimomListener")))});
	    $method_subscribeAll_1 = (eventSubscriptionClass != null ? eventSubscriptionClass : (eventSubscriptionClass = classForName("com.ibm.hsc.common.util.EventSubscription"))).getMethod("subscribeAll", new Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (cimomListenerClass != null ? cimomListenerClass : (cimomListenerClass = classForName("com.ibm.hsc.common.util.CimomListener")))});
	    $method_unSubscribe_2 = (eventSubscriptionClass != null ? eventSubscriptionClass : (eventSubscriptionClass = classForName("com.ibm.hsc.common.util.EventSubscription"))).getMethod("unSubscribe", new Class[] {int.class, (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (cimomListenerClass != null ? cimomListenerClass : (cimomListenerClass = classForName("com.ibm.hsc.common.util.CimomListener")))});
	    $method_unSubscribeAll_3 = (eventSubscriptionClass != null ? eventSubscriptionClass : (eventSubscriptionClass = classForName("com.ibm.hsc.common.util.EventSubscription"))).getMethod("unSubscribeAll", new Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (cimomListenerClass != null ? cimomListenerClass : (cimomListenerClass = classForName("com.ibm.hsc.common.util.CimomListener")))});
	} catch (NoSuchMethodException ex) {
	    useNewInvoke = false;
	}
    }
    
    public CIMEventSubscription_Stub() { }
    
    /**
     * Binds the stub to the reference that every method sends through.
     */
    public CIMEventSubscription_Stub(RemoteRef ref) { super(ref); }
    
    /**
     * Converts a missing class into NoClassDefFoundError, an Error the static initializer does not
     * catch, so the stub class fails to initialize instead of falling back.
     */
    static Class classForName(String name) {
	try {
	    return java.lang.Class.forName(name);
	} catch(ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
    
    public void subscribe(int $param_int_1, java.lang.String $param_String_2, com.ibm.hsc.common.util.CimomListener $param_CimomListener_3)
	throws java.rmi.RemoteException
    {
	try {
		if (useNewInvoke) {
		    // The int is boxed because the reflective path takes its arguments as an Object array.
		    ref.invoke(this, $method_subscribe_0, new Object[] {new Integer($param_int_1), $param_String_2, $param_CimomListener_3}, 3928923607581547426L);
		} else {
		    // Index 0 selects the subscribe descriptor in operations.
		    RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		    try {
			java.io.ObjectOutput out = call.getOutputStream();
			// Arguments are written in declaration order; this order is the wire layout for
			// operation 0.
			out.writeInt($param_int_1);
			out.writeObject($param_String_2);
			out.writeObject($param_CimomListener_3);
		    } catch (java.io.IOException ex) {
			// Only write failures here become MarshalException; failures during invoke go to the
			// outer handlers.
			throw new java.rmi.MarshalException("error marshalling arguments", ex);
		    }
		    ref.invoke(call);
		    // Releases the call once the server has returned.
		    ref.done(call);
		}
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    // Any checked exception other than RemoteException, which the interface does not declare,
	    // is wrapped in UnexpectedException.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    public void subscribeAll(java.lang.String $param_String_1, com.ibm.hsc.common.util.CimomListener $param_CimomListener_2)
	throws java.rmi.RemoteException
    {
	try {
		if (useNewInvoke) {
		    // Same pattern as subscribe, with operation index 1 and no int argument to box.
		    ref.invoke(this, $method_subscribeAll_1, new Object[] {$param_String_1, $param_CimomListener_2}, 8810465121289768091L);
		} else {
		    RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		    try {
			java.io.ObjectOutput out = call.getOutputStream();
			out.writeObject($param_String_1);
			out.writeObject($param_CimomListener_2);
		    } catch (java.io.IOException ex) {
			throw new java.rmi.MarshalException("error marshalling arguments", ex);
		    }
		    ref.invoke(call);
		    ref.done(call);
		}
	    
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    public void unSubscribe(int $param_int_1, java.lang.String $param_String_2, com.ibm.hsc.common.util.CimomListener $param_CimomListener_3)
	throws java.rmi.RemoteException
    {
	try {
		if (useNewInvoke) {
		    ref.invoke(this, $method_unSubscribe_2, new Object[] {new Integer($param_int_1), $param_String_2, $param_CimomListener_3}, -3177908375670463320L);
		} else {
		    // Operation index 2; arguments marshal exactly as in subscribe.
		    RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		    try {
			java.io.ObjectOutput out = call.getOutputStream();
			out.writeInt($param_int_1);
			out.writeObject($param_String_2);
			out.writeObject($param_CimomListener_3);
		    } catch (java.io.IOException ex) {
			throw new java.rmi.MarshalException("error marshalling arguments", ex);
		    }
		    ref.invoke(call);
		    ref.done(call);
		}
	    
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    public void unSubscribeAll(java.lang.String $param_String_1, com.ibm.hsc.common.util.CimomListener $param_CimomListener_2)
	throws java.rmi.RemoteException
    {
	try {
		if (useNewInvoke) {
		    ref.invoke(this, $method_unSubscribeAll_3, new Object[] {$param_String_1, $param_CimomListener_2}, 1789741270964975644L);
		} else {
		    // Operation index 3, matching the last operations entry.
		    RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		    try {
			java.io.ObjectOutput out = call.getOutputStream();
			out.writeObject($param_String_1);
			out.writeObject($param_CimomListener_2);
		    } catch (java.io.IOException ex) {
			throw new java.rmi.MarshalException("error marshalling arguments", ex);
		    }
		    ref.invoke(call);
		    ref.done(call);
		}
	    
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
}

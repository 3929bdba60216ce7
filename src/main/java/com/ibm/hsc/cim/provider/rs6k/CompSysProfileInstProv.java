/*
 * Serves CIM instance and association requests by passing each one to CimomWrapper unchanged,
 * adding only optional console tracing. initialize must run first. It stores the broker handle
 * twice: once as given and once cast to ProviderCIMOMHandle. It also fetches the internal provider
 * through that handle. Read, query and association calls hand the wrapper the plain handle, while
 * create, set and delete hand it the cast handle; both fields refer to the same object. cleanup
 * passes shutdown on to the internal provider obtained during initialize.
 */
package com.ibm.hsc.cim.provider.rs6k;

import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.CIMProvider;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider20.AssociatorProvider;
import org.snia.wbemcfg.GlobalConfig;

public class CompSysProfileInstProv
    implements InstanceProvider, AssociatorProvider {

    /**
     * Broker handle exactly as received by initialize; it stays null until then, so any read or
     * association call made earlier passes null to the wrapper.
     */
    CIMOMHandle m_CIMOMHandle = null;
    /**
     * Same object as m_CIMOMHandle, typed so the mutating calls and getInternalProvider can use
     * the provider-specific interface.
     */
    private ProviderCIMOMHandle pch = null;
    /**
     * Internal provider fetched in initialize; cleanup calls through it, so cleanup before
     * initialize throws NullPointerException.
     */
    InstanceProvider ip = null;

    /**
     * Key passed to GlobalConfig.debugLevel; every guarded trace block prints only when the level
     * returned for this key is above zero.
     */
    private final static int LPARProviderDEBUG = 2;

    /**
     * Must be called before any other method, because it sets all three handle fields that the
     * forwarding methods and cleanup depend on.
     */
    public void initialize(CIMOMHandle ch) throws CIMException {
	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.print("********************************");
	    System.out.println("********************************");
	    System.out.println("ActivatedLparProfile InstanceProvider - initialize");
	    System.out.println("initialize - CIMOMHandle = " + ch);
	}

	m_CIMOMHandle = ch;
	// The cast throws ClassCastException if the broker supplies a plain CIMOMHandle, leaving pch
	// and ip unset.
	pch = (ProviderCIMOMHandle)ch;

	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.println("initialize - ProviderCIMOMHandle = " + pch);
	}

	// The internal provider comes from the broker rather than being created here, so its lifetime
	// ends only when cleanup forwards to it.
	ip = pch.getInternalProvider();

	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.println("initalize - InternalProvider = " + ip);
	    System.out.print("********************************");
	    System.out.println("********************************");
	}
    }

    public void cleanup() throws CIMException {
	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.print("********************************");
	    System.out.println("********************************");
	    System.out.println("ActivatedLparProfile InstanceProvider - cleanup");
	}
	((CIMProvider)ip).cleanup();

	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.print("********************************");
	    System.out.println("********************************");
	}
    }

    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance ci)
	throws CIMException {
	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.print("********************************");
	    System.out.println("********************************");
	    System.out.println("ActivatedLparProfile InstanceProvider - createInstance");
	}
	// Writes go through the provider-typed handle, unlike the enumeration and get calls below.
	return CimomWrapper.createInstance(pch, cop, ci);
    }

    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cc)
	throws CIMException {
	Vector v;

	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.print("********************************");
	    System.out.println("********************************");
	    System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
	    System.out.println("enumInstances - CIMObjectPath = " + cop);
	    System.out.println("enumInstances - boolean = " + deep);
	    System.out.println("enumInstances - CIMClass = " + cc);
	}

	// The trace that follows prints the returned Vector through its toString, so large results
	// produce long output when debugging is on.
	v = CimomWrapper.enumInstances(m_CIMOMHandle, cop, deep, cc);

	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.println("enumInstances - Return Vector = " + v);
	    System.out.print("********************************");
	    System.out.println("********************************");
	}

        return v;
    }

    /**
     * Overload with an extra shallow flag, which is passed to the wrapper after the class
     * argument, in the same position it was received.
     */
    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cc, boolean shallow) throws CIMException {
	Vector v;

	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.print("********************************");
	    System.out.println("********************************");
	    System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
	    System.out.println("enumInstances - CIMObjectPath = " + cop);
	    System.out.println("enumInstances - boolean = " + deep);
	    System.out.println("enumInstances - CIMClass = " + cc);
	    System.out.println("enumInstances - boolean = " + shallow);
	}

	v = CimomWrapper.enumInstances(m_CIMOMHandle, cop, deep, cc, shallow);

	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.println("enumInstances - Return Vector = " + v);
	    System.out.print("********************************");
	    System.out.println("********************************");
	}

        return v;
    }

    public CIMInstance getInstance(CIMObjectPath cop,CIMClass cc,boolean shallow) throws CIMException {
	CIMInstance ci;

	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.print("********************************");
	    System.out.println("********************************");
	    System.out.println("ActivatedLparProfile InstanceProvider - getInstance");
	    System.out.println("getInstance - CIMObjectPath = " + cop);
	    System.out.println("getInstance - CIMClass = " + cc);
	    System.out.println("getInstance - boolean = " + shallow);
	}

	// Whatever the wrapper returns, including null, is traced and returned unchanged.
	ci = CimomWrapper.getInstance(m_CIMOMHandle, cop, cc, shallow);

	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.println("getInstance - Return CIMInstance = " + ci);
	    System.out.print("********************************");
	    System.out.println("********************************");
	}

	return ci;
    }

    public void deleteInstance(CIMObjectPath cop) throws CIMException {
	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.print("********************************");
	    System.out.println("********************************");
	    System.out.println("DefaultLparProfile InstanceProvider - deleteInstance");
	}
	// Deletion uses the provider-typed handle, matching createInstance and setInstance.
	CimomWrapper.deleteInstance(pch, cop);
    }

    public void setInstance(CIMObjectPath cop, CIMInstance ci)
	throws CIMException {
	if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
	    System.out.print("********************************");
	    System.out.println("********************************");
	    System.out.println("ActivatedLparProfile InstanceProvider - setInstance");
	}
	// No trace is printed after the call, so a failure appears only as the CIMException thrown by
	// the wrapper.
	CimomWrapper.setInstance(pch, cop, ci);
    }

    public Vector execQuery(CIMObjectPath cop, String s1, int i, CIMClass cc) throws CIMException {
	Vector v;

	// Unlike the other methods, execQuery prints its trace lines on every call without checking
	// the debug level.
	System.out.print("********************************");
	System.out.println("********************************");

	System.out.println("LPARProfile InternalProvider - execQuery");
	System.out.println("execQuery - CIMObjectPath = " + cop);
	System.out.println("execQuery - String = " + s1);
	System.out.println("execQuery - int = " + i);
	System.out.println("execQuery - CIMClass " + cc);

	// The query string and the int argument go to the wrapper in the order received, and the
	// result is returned without filtering.
	v = CimomWrapper.execQuery(m_CIMOMHandle, cop, s1, i, cc);
	System.out.println("execQuery - Return Vector = " + v);

	System.out.print("********************************");
	System.out.println("********************************");

	return v;
    }

    public Vector associatorNames(CIMObjectPath cop, CIMObjectPath cop1, String s1, String s2) throws CIMException {
	Vector v;

        // The association methods add no tracing and pass all arguments straight through in their
        // received order.
        v = CimomWrapper.associatorNames(m_CIMOMHandle, cop, cop1, s1, s2);

        return v;
    }

    public Vector associators(CIMObjectPath cop, CIMObjectPath cop1, String s1, String s2,
			      boolean deep, boolean shallow, String[] s3) 
	throws CIMException {
	Vector v;

        // Both boolean flags and the String array are passed through without inspection, so null
        // arrays reach the wrapper as null.
        v = CimomWrapper.associators(m_CIMOMHandle, cop, cop1, s1, s2, deep, shallow, s3);

        return v;
    }

    public Vector referenceNames(CIMObjectPath cop, CIMObjectPath cop1, 
				 String s1) throws CIMException {
	Vector v;

        v = CimomWrapper.referenceNames(m_CIMOMHandle, cop, cop1, s1);

        return v;
    }

    public Vector references(CIMObjectPath cop, CIMObjectPath cop1, 
			     String s1, boolean deep, boolean shallow, 
			     String[] s2) throws CIMException {
	Vector v;

        // Like associators, references uses the plain handle, as do all read-only operations here.
        v = CimomWrapper.references(m_CIMOMHandle, cop, cop1, s1, deep, 
				    shallow, s2);

        return v;
    }
}

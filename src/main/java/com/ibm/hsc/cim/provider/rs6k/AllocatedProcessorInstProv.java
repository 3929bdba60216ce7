/*
 * Serves CIM instance and association requests for one class by forwarding each instance, query
 * and association operation to the static CimomWrapper helpers. Unlike a read-only provider, it
 * also passes create, delete and set through. Those three use the ProviderCIMOMHandle field pch,
 * while reads, queries and association calls use m_CIMOMHandle. Both fields hold the same object,
 * set in initialize, so initialize must run first. cleanup hands shutdown to the internal provider
 * fetched during initialize. Trace output is printed only when the debug level for
 * LPARProviderDEBUG is above zero, except in execQuery, which prints unconditionally.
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

public class AllocatedProcessorInstProv implements InstanceProvider, AssociatorProvider {
	/**
	 * CIMOM handle used for reads, queries and association calls; null until initialize stores it.
	 */
	CIMOMHandle m_CIMOMHandle = null;
	/**
	 * The same handle cast to ProviderCIMOMHandle; the write methods pass this field to
	 * CimomWrapper instead of m_CIMOMHandle.
	 */
	private ProviderCIMOMHandle pch = null;
	/**
	 * Internal provider fetched from pch in initialize and shut down by cleanup; no other method
	 * uses it.
	 */
	InstanceProvider ip = null;
	private static final int LPARProviderDEBUG = 2;

	/**
	 * m_CIMOMHandle is assigned before the cast, so a handle that is not a ProviderCIMOMHandle
	 * leaves it set while pch and ip stay null, and a ClassCastException propagates.
	 */
	public void initialize(CIMOMHandle h) throws CIMException {
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - initialize");
			System.out.println("initialize - CIMOMHandle = "+ h);			
		}
		m_CIMOMHandle = h;
		pch = (ProviderCIMOMHandle)h;
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.println("initialize - ProviderCIMOMHandle = "+ pch);
		}
		ip = pch.getInternalProvider();
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.println("initalize - InternalProvider = "+ ip);
			System.out.print("********************************");
			System.out.println("********************************");			
		}
	}

	public void cleanup() throws CIMException {
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
	        System.out.println("ActivatedLparProfile InstanceProvider - cleanup");
		}
        ((CIMProvider)ip).cleanup();
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
		}
	}

	public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance inst) throws CIMException {
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - createInstance");
		}

		// Creation goes through pch, and whatever object path the wrapper returns is passed back
		// to the caller unchanged.
		return CimomWrapper.createInstance(pch, path, inst);
	}



	public Vector enumInstances(CIMObjectPath path, boolean isd, CIMClass cc) throws CIMException {
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");		
			System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
			System.out.println("enumInstances - CIMObjectPath = "+ path);
			System.out.println("enumInstances - boolean = "+ isd);
			System.out.println("enumInstances - CIMClass = "+ cc);
		}
		
		Vector v = null;
		// Forwards path, isd and cc in the same order to the matching three-argument wrapper
		// overload and returns its Vector as is.
		v = CimomWrapper.enumInstances( m_CIMOMHandle, path, isd, cc);
		
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.println("enumInstances - Return Vector = "+ v);
			System.out.print("********************************");
			System.out.println("********************************");
		}
		return v;
	}

	public Vector enumInstances(CIMObjectPath path, boolean isd, CIMClass cc, boolean io) throws CIMException {
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");			
			System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");		
			System.out.println("enumInstances - CIMObjectPath = "+ path);		
			System.out.println("enumInstances - boolean = "+ isd);		
			System.out.println("enumInstances - CIMClass = "+ cc);		
			System.out.println("enumInstances - boolean = "+ io);
		}

		Vector v = null;
		// Adds io to the forwarded arguments, which selects the wrapper's five-argument overload.
		v = CimomWrapper.enumInstances( m_CIMOMHandle, path, isd, cc, io);

		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.println("enumInstances - Return Vector = "+ v);
			System.out.print("********************************");
			System.out.println("********************************");
		}

		return v;
	}

	public CIMInstance getInstance(CIMObjectPath path, CIMClass cc, boolean isd) throws CIMException {
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - getInstance");
			System.out.println("getInstance - CIMObjectPath = "+ path);
			System.out.println("getInstance - CIMClass = "+ cc);
			System.out.println("getInstance - boolean = "+ isd);
		}
		CIMInstance ci = null;
		// The lookup uses m_CIMOMHandle rather than pch, like the other read paths, and returns
		// the wrapper's result unchanged.
		ci = CimomWrapper.getInstance( m_CIMOMHandle, path, cc, isd );

		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.println("getInstance - Return CIMInstance = "+ ci);
			System.out.print("********************************");
			System.out.println("********************************");
		}

		return ci;
	}

	public void deleteInstance(CIMObjectPath path) throws CIMException {
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("DefaultLparProfile InstanceProvider - deleteInstance");
		}
		// Deletion is delegated through pch and returns nothing, so failures reach the caller only
		// as exceptions thrown by the wrapper.
		CimomWrapper.deleteInstance(pch, path);	
	}


	public void setInstance(CIMObjectPath path, CIMInstance inst) throws CIMException {
		if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - setInstance");
		}

		// Modification is delegated through pch with the caller's path and instance; as with
		// delete, no result is returned.
		CimomWrapper.setInstance(pch, path, inst);

	}

	/**
	 * The trace lines here run regardless of the debug level, so every query writes its arguments
	 * and result to standard output.
	 */
	public Vector execQuery(CIMObjectPath path, String query, int type, CIMClass cc) throws CIMException {
		System.out.print("********************************");
		System.out.println("********************************");
		System.out.println("LPARProfile InternalProvider - execQuery");
		System.out.println("execQuery - CIMObjectPath = "+ path);
		System.out.println("execQuery - String = "+ query);
		System.out.println("execQuery - int = "+ type);
		System.out.println("execQuery - CIMClass " + cc);

		Vector v = null;
		v = CimomWrapper.execQuery( m_CIMOMHandle, path, query, type, cc);

		System.out.println("execQuery - Return Vector = "+ v);
		System.out.print("********************************");
		System.out.println("********************************");

		return v;
	}

	public Vector associatorNames(CIMObjectPath path, CIMObjectPath path1, String resClass, String role)throws CIMException {
		// Association calls are plain pass-throughs with no tracing; each passes the stored handle
		// and its own arguments to the same-named CimomWrapper method.
		return CimomWrapper.associatorNames(m_CIMOMHandle, path, path1, resClass, role);
	}

	public Vector associators(CIMObjectPath path, CIMObjectPath path1, String resClass, String role, boolean flag, boolean flag0, String args[])throws CIMException {
		return CimomWrapper.associators(m_CIMOMHandle, path, path1, resClass, role, flag, flag0, args);
	}

	public Vector referenceNames(CIMObjectPath path, CIMObjectPath path1, String resClass)throws CIMException {
		return CimomWrapper.referenceNames(m_CIMOMHandle, path, path1, resClass);
	}

	public Vector references(CIMObjectPath path, CIMObjectPath path1, String resClass, boolean flag, boolean flag0, String args[])throws CIMException {
		return CimomWrapper.references(m_CIMOMHandle, path, path1, resClass, flag, flag0, args);
	}	
}

/*
 * Serves CIM instance, query and association requests by passing each one to the matching static
 * method of CimomWrapper and returning its result unchanged. initialize must run first, because it
 * stores the handle every other method uses and fetches the internal provider that cleanup later
 * shuts down. Create, set and delete pass the handle typed as ProviderCIMOMHandle, while
 * enumerate, get, query and the four association calls pass it as a plain CIMOMHandle. Most
 * methods print banner-framed traces only when GlobalConfig reports a positive level for debug
 * category 2, but execQuery prints its trace on every call.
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

public class IODrawerSlotInstProv implements InstanceProvider,AssociatorProvider{
	/**
	 * Set by initialize and passed to CimomWrapper for enumInstances, getInstance, execQuery and
	 * all association calls; null until initialize runs.
	 */
	CIMOMHandle m_CIMOMHandle=null;
	/**
	 * The same object as m_CIMOMHandle, held as ProviderCIMOMHandle; createInstance, setInstance
	 * and deleteInstance pass this one.
	 */
	private ProviderCIMOMHandle pch=null;
	/**
	 * Obtained from the handle during initialize; cleanup casts it to CIMProvider and calls its
	 * cleanup.
	 */
	InstanceProvider ip=null;	
	/**
	 * Debug category given to GlobalConfig.debugLevel; trace output appears only when that level
	 * is above zero.
	 */
	private static final int LPARProviderDEBUG=2;

	/**
	* Initializes the provider: saves the CIMOM handle and obtains
	* the internal provider from it.
	*
	* @param cimomhandle the CIMOM handle, expected to be a ProviderCIMOMHandle
	* @exception CIMException
	*/
	public void initialize(CIMOMHandle cimomhandle) throws CIMException
	{
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - initialize");
			System.out.println("initialize - CIMOMHandle = "+cimomhandle);
		}
		//save cimom handle
		m_CIMOMHandle = cimomhandle;
		// The cast throws ClassCastException if the CIMOM supplies any other handle type, and
		// initialize then stops before ip is set.
		pch = (ProviderCIMOMHandle)cimomhandle;
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.println("initialize - ProviderCIMOMHandle = "+pch);
		}
		// ip must be set here before cleanup is called, since cleanup dereferences it.
		ip=pch.getInternalProvider();
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.println("initalize - InternalProvider = "+ip);
			
			System.out.print("********************************");
			System.out.println("********************************");
		}
	}
	
	/**
	* Delegates cleanup to the internal provider.
	*/	
	public void cleanup() throws CIMException
	{
		// If initialize never ran, ip is null and the delegated cleanup throws
		// NullPointerException; the internal provider must also implement CIMProvider, or the cast
		// fails.
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - cleanup");
		}
		((CIMProvider)ip).cleanup();
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
		}

	}
	
	
	/**
	 * Write operations go through pch, not m_CIMOMHandle.
	 */
	public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance ci)
		throws CIMException
	{
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - createInstance");
		}
		return CimomWrapper.createInstance(pch,cop,ci);
	}
	
	
	/**
	 * Both enumInstances overloads forward their flags to CimomWrapper unchanged; this class gives
	 * them no meaning of its own.
	 */
	public Vector enumInstances(CIMObjectPath cop, boolean b, CIMClass cc)
		throws CIMException
	{
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
			System.out.println("enumInstances - CIMObjectPath = "+cop);
			System.out.println("enumInstances - boolean = "+b);
			System.out.println("enumInstances - CIMClass = "+cc);
									
		}
		// The Vector from CimomWrapper is logged and returned as is, with no filtering or copying
		// here.
		Vector v=CimomWrapper.enumInstances(m_CIMOMHandle,cop, b, cc);
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.println("enumInstances - Return Vector = "+v);
			
			System.out.print("********************************");
			System.out.println("********************************");
		}
		return v;
	}
	
	
	/**
	 * Same as the three-argument overload, plus a fourth flag b1 that is passed through to
	 * CimomWrapper.
	 */
	public Vector enumInstances(CIMObjectPath cop, boolean b, CIMClass cc,
		boolean b1)
		throws CIMException
	{
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
			System.out.println("enumInstances - CIMObjectPath = "+cop);
			System.out.println("enumInstances - boolean = "+b);
			System.out.println("enumInstances - CIMClass = "+cc);
			System.out.println("enumInstances - boolean = "+b1);
			
		}
		Vector v=CimomWrapper.enumInstances(m_CIMOMHandle,cop, b, cc,b1);
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.println("enumInstances - Return Vector = "+v);
			System.out.print("********************************");
			System.out.println("********************************");
		}
		return v;
	}
	
	
	/**
	 * The lookup is entirely CimomWrapper's; any CIMException it throws propagates to the caller
	 * untouched.
	 */
	public CIMInstance getInstance(CIMObjectPath cop, CIMClass cc, boolean b)
		throws CIMException
	{
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - getInstance");
			System.out.println("getInstance - CIMObjectPath = "+cop);
			System.out.println("getInstance - CIMClass = "+cc);
			System.out.println("getInstance - boolean = "+b);
		}
		CIMInstance instance = CimomWrapper.getInstance(m_CIMOMHandle,cop,cc,b);
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.println("getInstance - Return CIMInstance = "+instance);
			System.out.print("********************************");
			System.out.println("********************************");
		}
	
		return instance;
	}
	
	public void deleteInstance(CIMObjectPath cop) throws CIMException
	{
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("DefaultLparProfile InstanceProvider - deleteInstance");
		}
		CimomWrapper.deleteInstance(pch,cop);
	}
	
	public void setInstance(CIMObjectPath cop, CIMInstance ci)
		throws CIMException
	{  
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0){
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - setInstance");
		}
		CimomWrapper.setInstance(pch,cop, ci);
	}
	
	/**
	 * Unlike the other methods, this trace is not gated by the debug level, so every query writes
	 * its arguments and full result to standard output.
	 */
	public Vector execQuery(CIMObjectPath cop, String qs, int ql, CIMClass cc)
		throws CIMException
	{
		System.out.print("********************************");
		System.out.println("********************************");
		System.out.println("LPARProfile InternalProvider - execQuery");
		System.out.println("execQuery - CIMObjectPath = "+cop);			
		System.out.println("execQuery - String = "+qs);
		System.out.println("execQuery - int = "+ql);
		System.out.println("execQuery - CIMClass "+cc);
		Vector v=	
		CimomWrapper.execQuery(m_CIMOMHandle,cop, qs,ql, cc);
		System.out.println("execQuery - Return Vector = "+v);
		System.out.print("********************************");
		System.out.println("********************************");
		return v;
	}
	
	/**
	 * The association calls do no tracing and hand all their arguments, including role and
	 * result-class filters, straight to CimomWrapper.
	 */
	public Vector associatorNames(CIMObjectPath cop,CIMObjectPath assoccop,String resultClass,String role)
		throws CIMException
	{
		return CimomWrapper.associatorNames(m_CIMOMHandle,cop,assoccop,resultClass,role);
	}

	public Vector associators(CIMObjectPath cop,CIMObjectPath assoccop,String resultClass,String role,boolean includeQualifiers,
									boolean includeClassOrigin,String[] propertyList)
		throws CIMException
	{
		return CimomWrapper.associators(m_CIMOMHandle,cop,assoccop,resultClass,role,includeQualifiers,includeClassOrigin,propertyList);
	}
	
	public Vector referenceNames(CIMObjectPath cop,CIMObjectPath assoccop,String role)
		throws CIMException
	{
		
		return CimomWrapper.referenceNames(m_CIMOMHandle,cop,assoccop,role);
	}

	public Vector references(CIMObjectPath cop,CIMObjectPath assoccop,String role,boolean includeQualifiers,
									boolean includeClassOrigin,String[] propertyList)
		throws CIMException
	{
		return CimomWrapper.references(m_CIMOMHandle,cop,assoccop,role,includeQualifiers,includeClassOrigin,propertyList);
	}
	

}

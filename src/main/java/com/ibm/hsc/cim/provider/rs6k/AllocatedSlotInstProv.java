/*
 * Serves CIM instance and association requests by handing each one to the static methods of
 * CimomWrapper; it adds no logic of its own beyond optional console tracing. initialize must run
 * first: it stores the CIMOM handle twice, once as received for reads and queries and once cast to
 * ProviderCIMOMHandle for create, modify and delete, and it fetches the internal provider that
 * cleanup later shuts down. Tracing is switched on by the debug level of one category and shown by
 * banner lines around each call.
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

public class AllocatedSlotInstProv implements InstanceProvider, AssociatorProvider {

	/**
	 * Handle as passed to initialize; enumeration, getInstance, execQuery and all four association
	 * methods forward through it.
	 */
	CIMOMHandle     		    m_CIMOMHandle      		= null;	

    /**
     * The same handle object seen as a ProviderCIMOMHandle; createInstance, setInstance and
     * deleteInstance forward through this one instead.
     */
    private ProviderCIMOMHandle pch                     = null;
    /**
     * Internal provider fetched from pch during initialize; cleanup is its only user here.
     */
    InstanceProvider			ip						= null;
    
	/**
	 * Debug category passed to GlobalConfig.debugLevel; every trace block except the one in
	 * execQuery prints only when that level is above zero.
	 */
	private static final int LPARProviderDEBUG = 2;

	/* (non-Javadoc)
	 * @see org.snia.wbem.provider.CIMProvider#initialize(org.snia.wbem.client.CIMOMHandle)
	 */
	public void initialize(CIMOMHandle cimom) throws CIMException {

		
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {

			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - initialize");
			
			System.out.println("initialize - CIMOMHandle = " + cimom);
		}
		
		// Stored before the cast below, so if the cast fails this field is already set while pch
		// and ip stay null.
		this.m_CIMOMHandle = cimom;

		 
		 // The CIMOM must supply a ProviderCIMOMHandle; any other handle type makes this cast
		 // throw ClassCastException out of initialize.
		 pch = (ProviderCIMOMHandle)cimom;
		 if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
		     System.out.println("initialize - ProviderCIMOMHandle = " + pch);
		}

		 // Gets the internal provider from the handle; cleanup needs this value, so initialize
		 // must have finished before cleanup is called.
		 ip = ((ProviderCIMOMHandle)pch).getInternalProvider();
         
		 if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
             System.out.println("initalize - InternalProvider = " + ip);
             
             
             System.out.print("********************************");
 			System.out.println("********************************");
 		}

	}

	
	    
   
    
    /**
     * Precondition: initialize has completed, because the cleanup call goes through ip, which is
     * only set there. The trailing banner prints after the delegate's cleanup returns.
     */
    public void cleanup() throws CIMException {
	
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
			
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - cleanup");
		}
		
		((CIMProvider)ip).cleanup();
		
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
			
			System.out.print("********************************");
			System.out.println("********************************");
		}
	}
    
    /**
     * Create, set and delete go through pch rather than m_CIMOMHandle; both refer to the same
     * object, but CimomWrapper takes the provider handle type for these writes.
     */
    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance theInstance) throws CIMException {

		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
			
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - createInstance");
		}
		
		
		return (CimomWrapper.createInstance(pch, cop, theInstance));		
	}

	/**
	 * Overload without localOnly; the five-argument overload below does the same work but also
	 * passes that flag to CimomWrapper.
	 */
	public Vector enumInstances(CIMObjectPath path, boolean deep, CIMClass CIMClass) throws CIMException {

		
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
			
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
			System.out.println("enumInstances - CIMObjectPath = " + path);
			System.out.println("enumInstances - boolean = " + deep);
			System.out.println("enumInstances - CIMClass = " + CIMClass);
			
		}
		
		// The wrapper's result is cast to Vector and returned unchanged, so an empty or null
		// result from the wrapper reaches the caller as is.
		Vector returnVector = (Vector)CimomWrapper.enumInstances(m_CIMOMHandle, path, deep, CIMClass);
				
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {			
			System.out.println("enumInstances - Return Vector = " + returnVector);
			
			System.out.print("********************************");
			System.out.println("********************************");
		}	
		
		return(returnVector);
	}	

	/**
	 * Same as the overload above, with localOnly also forwarded to the wrapper and included in the
	 * trace.
	 */
	public Vector enumInstances(CIMObjectPath path, boolean deep, CIMClass CIMClass, boolean localOnly) throws CIMException {

		
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
			
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
			System.out.println("enumInstances - CIMObjectPath = " + path);
			System.out.println("enumInstances - boolean = " + deep);
			System.out.println("enumInstances - CIMClass = " + CIMClass);
			System.out.println("enumInstances - boolean = " + localOnly);
			
		}
		
		Vector returnVector = (Vector)CimomWrapper.enumInstances(m_CIMOMHandle, path, deep, CIMClass, localOnly);
		
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {			
			System.out.println("enumInstances - Return Vector = " + returnVector);
			
			System.out.print("********************************");
			System.out.println("********************************");
		}	
		
		return(returnVector);
	}	

	public CIMInstance getInstance(CIMObjectPath path, CIMClass CIMClass, boolean localOnly) throws CIMException {
		
		// Starts null and stays null only if the wrapper returns null; nothing here checks for a
		// missing instance.
		CIMInstance returnedInstance = null;
		
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
			
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - getInstance");
			System.out.println("getInstance - CIMObjectPath = " + path);
			System.out.println("getInstance - CIMClass = " + CIMClass);
			System.out.println("getInstance - boolean = " + localOnly);
		}
				
		returnedInstance = CimomWrapper.getInstance(m_CIMOMHandle, path, CIMClass, localOnly);		
		
		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {			
			System.out.println("getInstance - Return CIMInstance = " + returnedInstance);
			
			System.out.print("********************************");
			System.out.println("********************************");
		}	
				
		return(returnedInstance);
	}
	
    /**
     * Its debug banner carries a different label from the other methods, so filter trace output by
     * method name rather than banner text.
     */
    public void deleteInstance(CIMObjectPath cop) throws CIMException {

		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
			
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("DefaultLparProfile InstanceProvider - deleteInstance");
		}  
		CimomWrapper.deleteInstance(pch, cop);		
	}

    public void setInstance(CIMObjectPath cop, CIMInstance instance) throws CIMException {

		if(GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {			
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - setInstance");
					
	   	}
		CimomWrapper.setInstance(pch, cop, instance);		
	}

	/**
	 * Unlike the other methods, this one prints its arguments and result on every call, whatever
	 * the debug level.
	 */
	public Vector execQuery(CIMObjectPath cop, String query, int QueryLanguage, CIMClass CIMClass) throws CIMException {
			
		System.out.print("********************************");
		System.out.println("********************************");
		System.out.println("LPARProfile InternalProvider - execQuery");
		System.out.println("execQuery - CIMObjectPath = " + cop);
		System.out.println("execQuery - String = " + query);
		System.out.println("execQuery - int = " + QueryLanguage);
		System.out.println("execQuery - CIMClass " + CIMClass);
		
		// QueryLanguage is passed through untouched; the wrapper decides how to read the query
		// string.
		Vector returnVector = CimomWrapper.execQuery(m_CIMOMHandle, cop, query, QueryLanguage, CIMClass);
		
		
		System.out.println("execQuery - Return Vector = " + returnVector);
		
		System.out.print("********************************");
		System.out.println("********************************");

		return(returnVector);
	}


	/**
	 * Association calls print no trace and hand their arguments on in the order received,
	 * returning the wrapper's Vector directly.
	 */
	public Vector associatorNames(CIMObjectPath cop, CIMObjectPath assocClass, String resultClass, String role)
			throws CIMException {
		
		Vector allVec = CimomWrapper.associatorNames( m_CIMOMHandle, cop, assocClass, resultClass, role);
		
		return allVec;
	}
	
	public Vector associators(CIMObjectPath cop, CIMObjectPath assoc, String role, String resultClass, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) throws CIMException {
		
		// Here role comes before resultClass in the argument list, which is the reverse of
		// associatorNames; keep that order if CimomWrapper's signatures change.
		Vector allVec = CimomWrapper.associators( m_CIMOMHandle, cop, assoc, role, resultClass, includeQualifiers, includeClassOrigin, propertyList );
		
		return(allVec);
	}
	
	public Vector referenceNames(CIMObjectPath cop, CIMObjectPath assoc, String role) throws CIMException {
		
		Vector allVec = CimomWrapper.referenceNames( m_CIMOMHandle, cop, assoc, role );
		
		return(allVec);
	}
	

	
	/**
	 * Mirrors associators without a result-class filter; the flags and property list go to the
	 * wrapper unchanged.
	 */
	public Vector references(CIMObjectPath cop, CIMObjectPath assoc, String role, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) throws CIMException {
		
		Vector allVec = CimomWrapper.references( m_CIMOMHandle, cop, assoc, role, includeQualifiers, includeClassOrigin, propertyList );
		
		return(allVec);
		
	}

	
}

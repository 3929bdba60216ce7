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

/**
 * LparProfile Instance Provider
 */
public class PartitionProfileInstProv implements InstanceProvider, AssociatorProvider {

	/**
	 * Reads (enumerate, get, query, associations) go through this handle. Create, set and delete
	 * go through pch. Both refer to the same object, set in initialize.
	 */
	CIMOMHandle m_CIMOMHandle = null;
	private ProviderCIMOMHandle pch = null;

	InstanceProvider ip = null;

	/**
	 * This is the debug category passed to GlobalConfig.debugLevel. Every trace block below prints
	 * only when that level is above zero, except in execQuery.
	 */
	private static final int LPARProviderDEBUG = 2;

	
	/**
	 * Must run before any other method. It sets the handle fields and the internal provider the
	 * rest of the class uses; until then they are null.
	 */
	public void initialize(CIMOMHandle ch) throws CIMException {

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - initialize");
			System.out.println("initialize - CIMOMHandle = " + ch);
		}

		// This is assigned before the cast below. If the handle is not a ProviderCIMOMHandle, the
		// ClassCastException leaves this field set but pch and ip null.
		m_CIMOMHandle = ch;

		pch = (ProviderCIMOMHandle) ch;

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {
			System.out.println("initialize - ProviderCIMOMHandle = " + pch);
		}

		// The internal provider is kept only so cleanup can be forwarded to it; no other method
		// here calls it.
		ip = pch.getInternalProvider();

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {

			System.out.println("initalize - InternalProvider = " + ip);

			System.out.print("********************************");
			System.out.println("********************************");
		}

	}

	/**
	 * Forwards cleanup to the internal provider, which must also implement CIMProvider. Calling
	 * this before initialize fails because ip is still null.
	 */
	public void cleanup() throws CIMException {

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - cleanup");
		}

		((CIMProvider)ip).cleanup();

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {

			System.out.print("********************************");
			System.out.println("********************************");
		}	
	}
	

	/**
	 * Writes go through pch rather than m_CIMOMHandle. The returned path is whatever CimomWrapper
	 * gives back.
	 */
	public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance ci) throws CIMException {

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - createInstance");
		}

		return CimomWrapper.createInstance(pch, cop, ci );
	}


	/**
	 * Arguments reach CimomWrapper unchanged, and the Vector it returns is passed back as is.
	 */
	public Vector enumInstances(CIMObjectPath localCIMObjectPath, boolean deep, CIMClass associatedAssocClass) throws CIMException {

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
			System.out.println("enumInstances - CIMObjectPath = " + localCIMObjectPath);
			System.out.println("enumInstances - boolean = " + deep);
			System.out.println("enumInstances - CIMClass = " + associatedAssocClass);
		}

		Vector vec = CimomWrapper.enumInstances(m_CIMOMHandle , localCIMObjectPath, deep, associatedAssocClass); 	

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {
			System.out.println("enumInstances - Return Vector = " + vec);
			System.out.print("********************************");
			System.out.println("********************************");
		}

		return vec;
	}


	/**
	 * Same as the three-argument form with one more flag. b1 and b2 are passed in the same order
	 * they arrive.
	 */
	public Vector enumInstances(CIMObjectPath cop, boolean b1, CIMClass acl, boolean b2) throws CIMException {

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {

			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
			System.out.println("enumInstances - CIMObjectPath = " + cop);
			System.out.println("enumInstances - boolean = " + b1);
			System.out.println("enumInstances - CIMClass = " + acl);
			System.out.println("enumInstances - boolean = " + b2);
		}

		Vector vec = CimomWrapper.enumInstances(m_CIMOMHandle , cop, b1, acl, b2); 	
		
		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {
			System.out.println("enumInstances - Return Vector = " + vec);
			System.out.print("********************************");
			System.out.println("********************************");
		}

		return vec;		

	}
	

	/**
	 * The class comes before the deep flag here, unlike enumInstances. That order is kept when
	 * calling CimomWrapper.
	 */
	public CIMInstance getInstance(CIMObjectPath localCIMObjectPath, CIMClass associatedAssocClass, boolean deep) throws CIMException {

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {

			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - getInstance");
			System.out.println("getInstance - CIMObjectPath = " + localCIMObjectPath);
			System.out.println("getInstance - CIMClass = " + associatedAssocClass);
			System.out.println("getInstance - boolean = " + deep);
		}

		CIMInstance inst = CimomWrapper.getInstance(m_CIMOMHandle ,localCIMObjectPath, associatedAssocClass, deep);

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {

			System.out.println("getInstance - Return CIMInstance = " + inst);
			System.out.print("********************************");
			System.out.println("********************************");
		}

		return inst;
	}

	
	/**
	 * Like createInstance and setInstance, deletes go through pch. Nothing is traced after the
	 * call, so a failure shows only as the CIMException.
	 */
	public void deleteInstance(CIMObjectPath cop) throws CIMException {

		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {
				
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("DefaultLparProfile InstanceProvider - deleteInstance");
		}

		CimomWrapper.deleteInstance(pch , cop); 
	}


	public void setInstance(CIMObjectPath cop, CIMInstance ci) throws CIMException {
		if( GlobalConfig.debugLevel(LPARProviderDEBUG) > 0 ) {
			System.out.print("********************************");
			System.out.println("********************************");
			System.out.println("ActivatedLparProfile InstanceProvider - setInstance");
		}

		CimomWrapper.setInstance(pch , cop, ci);
	}


	/**
	 * Unlike every other method, these traces are not gated by the debug level. Each query and its
	 * full result are always written to standard output.
	 */
	public Vector execQuery(CIMObjectPath path, String query, int fmt, CIMClass cimclass) throws CIMException {

		System.out.print("********************************");
		System.out.println("********************************");
		System.out.println("LPARProfile InternalProvider - execQuery");
		System.out.println("execQuery - CIMObjectPath = " + path);
		System.out.println("execQuery - String = " + query);
		System.out.println("execQuery - int = " + fmt);
		System.out.println("execQuery - CIMClass " + cimclass);
		Vector vec = CimomWrapper.execQuery(m_CIMOMHandle , path, query, fmt, cimclass);
		System.out.println("execQuery - Return Vector = " + vec);
		System.out.print("********************************");
		System.out.println("********************************");

		return vec;
	}



    /**
     * Enumerate the names of instances that are associated to a
     * particular source instance through a named association.
     *
     * @param target        CIMObjectPath that names the source instance.
     * @param assocClass    The CIMObjectPath of the association that relates
     *                      the source object to the target instances through
     *                      which the target instances are associated with
     *                      the source path.  May be null.  If null, all
     *                      associations which relate the source object to
     *                      possible target instances are used.
     * @param resultClass   Name of the class that results must be
     *                      objects of, or may be objects of subclasses of,
     *                      in order to be included in the result.  May be
     *                      null, indicating that no class-based filtering be
     *                      done.
     * @param role          Specifies that returned objects must refer to the
     *                      source instance in the association through a
     *                      property with the indicated name.  May be
     *                      null, indicating that no role-based filtering be
     *                      done.
     * @return An array of CIMObjectPath instances.
     */
	public Vector associatorNames(CIMObjectPath target, CIMObjectPath assocClass, String resultClass, String role) throws CIMException {
		// The null filters described above are passed through unchanged; any filtering is done by
		// CimomWrapper.
		return CimomWrapper.associatorNames( m_CIMOMHandle, target, assocClass, resultClass, role);
	}

    /**
     * Retrieve the instances that are associated to a particular source 
     * instance through a named association.
     *
     * @param target        CIMObjectPath that names the source instance.
     * @param assocClass    The CIMObjectPath of the association class of the
     *                      association that relates the source object to
     *                      the target instances through which they are
     *                      associated with the source instance.  May be
     *                      null.  If null, all associations which relate the 
     *                      source object to possible target instances are
     *                      used.
     * @param resultClass   Name of the class that results must be
     *                      objects of, or may be objects of subclasses of,
     *                      in order to be included in the result.  May be
     *                      null, indicating that no class-based filtering
     *                      be done.
     * @param role          Specifies that returned objects must refer to the
     *                      source instance in the association through a
     *                      property with the indicated name.  May 
     *                      be null, indicating that no role-based filtering
     *                      be done.
     * @param includeQual   Indicates if qualifiers are to be included on the
     *                      returned instances and their properties.
     * @param includeClassOrigin
     *                      Indicates if CLASSORIGIN attributes are to be
     *                      included on the returned instances and their
     *                      properties.
     * @param propertryList The return representation must contain only the
     *                      properties reachable from the source instance
     *                      through an association path whose final property
     *                      belongs to an instance partially or totally 
     *                      constructed from one of the property names in this
     *                      list.  If null, all reachable properties must be 
     *                      included.
     * @return An array of CIMInstance instances.
     */    
	public Vector associators(CIMObjectPath target, CIMObjectPath assocClass, String resultClass, String role, boolean includeQual, boolean includeClassOrigin, String[] propertryList) throws CIMException {

		// All flags and the property list, including a null list, go to CimomWrapper unchanged.
		return CimomWrapper.associators( m_CIMOMHandle, target, assocClass, resultClass, role, includeQual, includeClassOrigin, propertryList);
	}

    /**
     * Retrieve instance paths of association instances that refer to a 
     * particular source instance.
     *
     * @param target        CIMObjectPath of the source instance.
     * @param assocClass    CIMObjectPath of the association object for which
     *                      referencing instances are desired.  May be null,
     *                      indicating all referencing objects, regardless of
     *                      their class, are returned.
     * @param role          Specifies that returned objects must refer to the
     *                      source instance in the association through a
     *                      property with the indicated name.  May 
     *                      be null, indicating that no role-based filtering
     *                      be done.
     * @return An array of CIMObjectPath instances.
     */    
	public Vector referenceNames(CIMObjectPath target, CIMObjectPath assocClass, String role) throws CIMException {
		// A null assocClass or role reaches CimomWrapper as null.
		return CimomWrapper.referenceNames( m_CIMOMHandle, target, assocClass, role);
	}

    /**
     * Retrieve instances of association classes that refer to a particular
     * source instance.
     *
     * @param target        CIMObjectPath of the source instance.
     * @param assocClass    CIMObjectPath of the association object for which
     *                      referencing instances are desired.  May be null,
     *                      indicating all referencing objects, regardless of
     *                      their class, are returned.
     * @param role          Specifies that returned objects must refer to the
     *                      source instance in the association through a
     *                      property with the indicated name.  May 
     *                      be null, indicating that no role-based filtering
     *                      be done.
     * @param includeQual   Indicates if qualifiers are to be included on the
     *                      returned instances and their properties.
     * @param includeClassOrigin
     *                      Indicates if CLASSORIGIN attributes are to be
     *                      included on the returned instances and their
     *                      properties.
     * @param propertryList The return representation must limit properties to
     *                      those whose names are in this list.  If null, all 
     *                      properties must be  included.
     * @return An array of CIMInstance instances.
     */    
	public Vector references(CIMObjectPath target, CIMObjectPath assocClass, String role, boolean includeQual, boolean includeClassOrigin, String[] propertryList) throws CIMException {
		// Arguments are passed in the same order as the method signature.
		return CimomWrapper.references( m_CIMOMHandle, target, assocClass, role, includeQual, includeClassOrigin, propertryList);
	}

}

/*
 * Serves CIM instance and association requests by forwarding each one unchanged to a static
 * CimomWrapper method and returning that method's result. initialize must be called before any
 * other method: it keeps the broker handle that later requests reuse, and it fetches the internal
 * provider that cleanup later shuts down. Create, set and delete pass the handle cast to
 * ProviderCIMOMHandle, while enumeration, lookup, query and association calls pass it as a
 * CIMOMHandle. The instance methods print trace lines only when the debug level for key 2 is
 * positive; execQuery always prints, and the association methods print nothing.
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

public class CompSysPartitionInstProv implements InstanceProvider, AssociatorProvider
{
  
  /**
   * Null until initialize stores the broker handle; all read, query and association calls pass it
   * to CimomWrapper.
   */
  CIMOMHandle      m_CIMOMHandle = null;
  /**
   * The same handle cast to ProviderCIMOMHandle, which is the type the write helpers in
   * CimomWrapper receive.
   */
  private ProviderCIMOMHandle pch = null;   
  /**
   * Internal provider taken from the broker handle; nothing but cleanup touches it.
   */
  InstanceProvider ip = null;                 
  /**
   * Debug key checked through GlobalConfig.debugLevel before each guarded trace block.
   */
  private final static int LPARProviderDEBUG = 2;  

  public void initialize(CIMOMHandle ch) throws CIMException
  {                 
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("ActivatedLparProfile InstanceProvider - initialize");
      System.out.println("initialize - CIMOMHandle = " + ch);
    }
    m_CIMOMHandle = ch;
    // Throws ClassCastException when the handle is not a ProviderCIMOMHandle, so this provider
    // cannot start with any other handle type.
    pch = (ProviderCIMOMHandle) ch;
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.println("initialize - ProviderCIMOMHandle = " + pch);
    }
    // Fetched now because cleanup relies on it and has no other way to reach the internal
    // provider.
    ip = pch.getInternalProvider();
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.println("initalize - InternalProvider = " + ip);
      System.out.print("********************************");
      System.out.println("********************************");
    }
  }

  /**
   * Forwards shutdown to the internal provider through a CIMProvider cast; because ip is only set
   * by initialize, cleanup requires that initialize has already run.
   */
  public void cleanup() throws CIMException
  {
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

  /**
   * Write path: the instance and its target path go through pch, and CimomWrapper supplies the
   * path that is returned.
   */
  public CIMObjectPath createInstance(CIMObjectPath objectPath, CIMInstance inst)
      throws CIMException
  {
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("ActivatedLparProfile InstanceProvider - createInstance");
    }
    return CimomWrapper.createInstance(pch, objectPath, inst);
  }

  /**
   * Forwards path, deep and cc unchanged; whatever vector CimomWrapper returns, empty or not, is
   * handed back as is.
   */
  public Vector enumInstances(CIMObjectPath path, boolean deep, CIMClass cc)
      throws CIMException
  {
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
      System.out.println("enumInstances - CIMObjectPath = " + path);
      System.out.println("enumInstances - boolean = " + deep);
      System.out.println("enumInstances - CIMClass = " + cc);
    }
    Vector resultVector = CimomWrapper.enumInstances(m_CIMOMHandle, path, deep, cc);
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.println("enumInstances - Return Vector = " +  resultVector);
      System.out.print("********************************");
      System.out.println("********************************");
    }
    
    return resultVector;
  }

  /**
   * Adds the localOnly flag and calls the CimomWrapper overload that accepts it; otherwise it
   * behaves like the three-argument form.
   */
  public Vector enumInstances(CIMObjectPath path, boolean deep, CIMClass cc,
      boolean localOnly) throws CIMException
  {
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("ActivatedLparProfile InstanceProvider - enumInstances");
      System.out.println("enumInstances - CIMObjectPath = " + path);
      System.out.println("enumInstances - boolean = " + deep);
      System.out.println("enumInstances - CIMClass = " + cc);
      System.out.println("enumInstances - boolean = " + localOnly);
    }			
    Vector resultVector = CimomWrapper.enumInstances(m_CIMOMHandle, path, deep, cc, localOnly);
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.println("enumInstances - Return Vector = " +  resultVector);
      System.out.print("********************************");
      System.out.println("********************************");
    }
    
    return resultVector;
  }

  public CIMInstance getInstance(CIMObjectPath path, CIMClass cc,
      boolean localOnly) throws CIMException
  {
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("ActivatedLparProfile InstanceProvider - getInstance");
      System.out.println("getInstance - CIMObjectPath = " + path);
      System.out.println("getInstance - CIMClass = " + cc);
      System.out.println("getInstance - boolean = " + localOnly);
    }     
    // A CIMException thrown here propagates to the caller immediately, so the result trace is
    // skipped on failure.
    CIMInstance retObj = CimomWrapper.getInstance(m_CIMOMHandle, path, cc, localOnly);
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.println("getInstance - Return CIMInstance = " +  retObj);
      System.out.print("********************************");
      System.out.println("********************************");
    }
    
    return retObj;
  }

  /**
   * Removal goes through pch, in line with the other write operations.
   */
  public void deleteInstance(CIMObjectPath objectPath)
      throws CIMException
  {
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("DefaultLparProfile InstanceProvider - deleteInstance");
    }
    CimomWrapper.deleteInstance(pch, objectPath);
  }
        
  /**
   * Replaces the instance at objectPath with inst via CimomWrapper; no value comes back and no
   * result is logged.
   */
  public void setInstance(CIMObjectPath objectPath, CIMInstance inst)
      throws CIMException
  {
    if (GlobalConfig.debugLevel(LPARProviderDEBUG) > 0) {
      System.out.print("********************************");
      System.out.println("********************************");
      System.out.println("ActivatedLparProfile InstanceProvider - setInstance");
    }
    CimomWrapper.setInstance(pch, objectPath, inst);
  }
        
  /**
   * Traces the path, query text, language number, class and result on every call, independent of
   * the debug level.
   */
  public Vector execQuery(CIMObjectPath path, String queryString, int queryLang,
                          CIMClass cc) throws CIMException
  {
    System.out.print("********************************");
    System.out.println("********************************");
    System.out.println("LPARProfile InternalProvider - execQuery");
    System.out.println("execQuery - CIMObjectPath = " + path);
    System.out.println("execQuery - String = " + queryString);
    System.out.println("execQuery - int = " + queryLang);
    System.out.println("execQuery - CIMClass " + cc);
    Vector resultVector = CimomWrapper.execQuery(m_CIMOMHandle, path, queryString, queryLang, cc);
    System.out.println("execQuery - Return Vector = " + resultVector);
    System.out.print("********************************");
    System.out.println("********************************");
    return resultVector;
  }
  
  /**
   * Unlike the instance methods, the association methods log nothing; aoc and ac2 are passed in
   * their given order.
   */
  public Vector associatorNames(CIMObjectPath path, CIMObjectPath assocCop,
      String aoc, String ac2) throws CIMException
  {
    return CimomWrapper.associatorNames(m_CIMOMHandle, path, assocCop, aoc, ac2);
  }

  /**
   * Arguments are forwarded by position, so someString, resultClass, the two flags and properties
   * must stay in the order CimomWrapper.associators expects.
   */
  public Vector associators(CIMObjectPath path, CIMObjectPath assocCop,
      String someString, String resultClass, boolean someBoolean1, 
      boolean someBoolean2, String[] properties) throws CIMException
  {
    return CimomWrapper.associators(m_CIMOMHandle, path, assocCop, someString, resultClass, someBoolean1, someBoolean2, properties);
  }

  /**
   * Returns CimomWrapper's reference names for path, narrowed by assocCop and resultClass as that
   * helper applies them.
   */
  public Vector referenceNames(CIMObjectPath path, CIMObjectPath assocCop,
      String resultClass) throws CIMException
  {
    return CimomWrapper.referenceNames(m_CIMOMHandle, path, assocCop, resultClass);
  }

  public Vector references(CIMObjectPath path, CIMObjectPath assocCop,
      String resultClass, boolean someBoolean1, 
      boolean someBoolean2, String[] properties) throws CIMException
  {
    // Forwards the same arguments as associators apart from the role string; any filtering of
    // properties happens inside CimomWrapper.
    return CimomWrapper.references(m_CIMOMHandle, path, assocCop, resultClass, someBoolean1, someBoolean2, properties);
  }
}

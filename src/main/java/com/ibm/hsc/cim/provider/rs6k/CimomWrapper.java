/*
 * Forwards CIM instance and association operations from a provider either to the CIMOM's internal
 * provider or to the CIMOM handle. The choice depends on the fixed CIMOM type string and, for
 * SNIA, on whether the target class carries the "provider" qualifier. Every public operation casts
 * the handle to ProviderCIMOMHandle and its internal provider to InstanceProvider or
 * AssociatorProvider, so callers must pass a handle of that kind. Under SNIA, association queries
 * are emulated: instances of the association class in the object path are enumerated, their
 * reference keys are matched to the source path with sameObjectPath, and each match yields a path,
 * the far-end instance or the association instance itself.
 */
package com.ibm.hsc.cim.provider.rs6k;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMQualifier;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMOMHandle;
import org.snia.wbem.client.ProviderCIMOMHandle;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider20.AssociatorProvider;

/**
 * Stateless holder of static helpers; the empty constructor exists, but every operation is static
 * and shares nothing beyond the constants below.
 */
public class CimomWrapper
{

    /**
     * Each operation compares this value case-insensitively with "WEBM" and "SNIA"; because it is
     * the constant "SNIA", the SNIA branches are the ones that run.
     */
    private static final String cimmomType = "SNIA";
    /**
     * Class qualifier name looked up by _getQualifier: when the target class has it, the SNIA
     * branch calls the internal provider, otherwise it calls the handle itself.
     */
    private static final String PROV_QLFR = "provider";
    public static final String objPathStr = "\\";
    /**
     * Namespace given to the association object paths that referenceNames builds, whatever
     * namespace objPath carries.
     */
    public static final String defaultNameSpace = "root/ibmhscV1_0";

    // result modes for associateOP
    private static final int GET_ASSOCIATORS = 1;
    private static final int GET_ASSOC_NAMES = 2;
    private static final int GET_REFERENCES = 3;
    private static final int GET_REF_NAMES = 4;

    public CimomWrapper()
    {
    }

    /**
     * Returns the path produced by whichever target performed the creation, or null when the type
     * string matches neither branch.
     */
    public static CIMObjectPath createInstance(CIMOMHandle handle, CIMObjectPath op, CIMInstance inst) throws CIMException
    {
        CIMObjectPath returnPath = null;
        // This cast, and the InstanceProvider cast below, throw ClassCastException before any
        // routing happens if the handle or its internal provider is of another kind.
        ProviderCIMOMHandle ph = (ProviderCIMOMHandle) handle;
        InstanceProvider cmh =
                (InstanceProvider) ph.getInternalProvider();

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            returnPath = cmh.createInstance(op, inst);
        } else if (cimmomType.equalsIgnoreCase("SNIA"))
        {
            // _getQualifier fetches the class through the handle and turns a CIMException into
            // null, so a class that cannot be read is sent to the handle route below.
            if (_getQualifier(ph, op, PROV_QLFR) != null)
            {
                returnPath = cmh.createInstance(op, inst);
            } else
            {
                returnPath = ((CIMOMHandle) ph).createInstance(op, inst);
            }
        }

        return returnPath;
    }

    /**
     * Same routing as createInstance; nothing is returned, and failures surface as CIMException
     * from the chosen target.
     */
    public static void deleteInstance(CIMOMHandle handle, CIMObjectPath op) throws CIMException
    {
        ProviderCIMOMHandle ph = (ProviderCIMOMHandle) handle;
        InstanceProvider cmh = (InstanceProvider) ph.getInternalProvider();

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            cmh.deleteInstance(op);
        } else if (cimmomType.equalsIgnoreCase("SNIA"))
        {
            if (_getQualifier(ph, op, PROV_QLFR) != null)
            {
                cmh.deleteInstance(op);
            } else
            {
                ((CIMOMHandle) ph).deleteInstance(op);
            }
        }
    }

    /**
     * Same routing as createInstance for replacing an existing instance's property values.
     */
    public static void setInstance(CIMOMHandle handle, CIMObjectPath op, CIMInstance inst) throws CIMException
    {
        ProviderCIMOMHandle ph = (ProviderCIMOMHandle) handle;
        InstanceProvider cmh = (InstanceProvider) ph.getInternalProvider();

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            cmh.setInstance(op, inst);
        } else if (cimmomType.equalsIgnoreCase("SNIA"))
        {
            if (_getQualifier(ph, op, PROV_QLFR) != null)
            {
                cmh.setInstance(op, inst);
            } else
            {
                ((CIMOMHandle) ph).setInstance(op, inst);
            }
        }
    }

    /**
     * cimClass reaches only the internal provider; the handle route looks up the instance from
     * objPath and localOnly alone.
     */
    public static CIMInstance getInstance(CIMOMHandle handle, CIMObjectPath objPath, CIMClass cimClass,
                                          boolean localOnly)
            throws CIMException
    {
        CIMInstance cimInst = null;
        ProviderCIMOMHandle ph = (ProviderCIMOMHandle) handle;
        InstanceProvider cmh = (InstanceProvider) ph.getInternalProvider();

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            cimInst = cmh.getInstance(objPath, cimClass, localOnly);
        } else if (cimmomType.equalsIgnoreCase("SNIA"))
        {

            if (_getQualifier(ph, objPath, PROV_QLFR) != null)
            {
                cimInst = cmh.getInstance(objPath, cimClass, localOnly);
            } else
            {
                // Result is null when the type string matches neither branch, since cimInst starts
                // as null.
                cimInst = ((CIMOMHandle) ph).getInstance(objPath, localOnly);
            }
        }

        return cimInst;
    }

    /**
     * Both routes return a Vector: the internal provider yields one directly, while the handle's
     * Enumeration is copied element by element into a new Vector.
     */
    public static Vector enumInstances(CIMOMHandle handle,
                                       CIMObjectPath objPath, boolean isDeep, CIMClass cimClass)
            throws CIMException
    {
        Vector vinsts = null;
        ProviderCIMOMHandle ph = (ProviderCIMOMHandle) handle;

        InstanceProvider cmh = (InstanceProvider) ph.getInternalProvider();
        Enumeration insts = null;

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            vinsts = cmh.enumInstances(objPath, isDeep, cimClass);
        } else if (cimmomType.equalsIgnoreCase("SNIA"))
        {

            if (_getQualifier(ph, objPath, PROV_QLFR) != null)
            {
                vinsts = cmh.enumInstances(objPath,
                        isDeep,
                        cimClass);
            } else
            {
                insts = ((CIMOMHandle) ph).enumInstances(objPath, isDeep);
                // A null Enumeration leaves the result null, whereas an Enumeration with no
                // elements gives an empty Vector, so callers must test for both.
                if (insts != null)
                {
                    vinsts = new Vector();
                    while (insts.hasMoreElements())
                    {
                        vinsts.add(insts.nextElement());
                    }
                }
            }
        }

        return vinsts;
    }

    /**
     * Overload that also passes incQual; the association methods in this class call it with isDeep
     * and incQual set to false.
     */
    public static Vector enumInstances(CIMOMHandle handle,
                                       CIMObjectPath objPath, boolean isDeep, CIMClass cimClass,
                                       boolean incQual) throws CIMException
    {
        Vector vinsts = null;
        ProviderCIMOMHandle ph = (ProviderCIMOMHandle) handle;

        InstanceProvider cmh =
                (InstanceProvider) ph.getInternalProvider();
        Enumeration insts = null;

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            vinsts = cmh.enumInstances(objPath,
                    isDeep,
                    cimClass,
                    incQual);
        }
        // This test is separate from the WEBM test instead of an else-if, but the type string can
        // equal only one of the two names, so at most one block fills the result.
        if (cimmomType.equalsIgnoreCase("SNIA"))
        {

            if (_getQualifier(ph, objPath, PROV_QLFR) != null)
            {
                vinsts = cmh.enumInstances(objPath, isDeep, cimClass, incQual);
            } else
            {
                // The handle's result is cast to Enumeration and then copied into a Vector exactly
                // as in the shorter overload.
                insts = (Enumeration) ((CIMOMHandle) ph).enumInstances(
                        objPath, isDeep, incQual);
                if (insts != null)
                {
                    vinsts = new Vector();
                    while (insts.hasMoreElements())
                    {
                        vinsts.add(insts.nextElement());
                    }
                }
            }
        }

        return vinsts;
    }

    /**
     * The result starts as an empty Vector, so when the WEBM branch does not run the caller
     * receives an empty, non-null result.
     */
    public static Vector execQuery(CIMOMHandle handle, CIMObjectPath objPath,
                                   String str_query, int operation, CIMClass cimClass) throws CIMException
    {
        Vector vquery = new Vector();
        ProviderCIMOMHandle ph = (ProviderCIMOMHandle) handle;
        InstanceProvider cmh =
                (InstanceProvider) ph.getInternalProvider();

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            vquery = cmh.execQuery(objPath,
                    str_query,
                    operation,
                    cimClass);
        }
        if (cimmomType.equalsIgnoreCase("SNIA"))
        {
            // queries are not supported here; an empty result is returned
        }

        return vquery;
    }

    /**
     * Under SNIA, returns the object paths at the far end of matching association instances.
     * objPath names the association class and inst_path is the source object. assoc_class is used
     * as the name of the property that refers to the source, and rclass as the name of the
     * property that refers to the result.
     */
    public static Vector associatorNames(CIMOMHandle handle,
                                         CIMObjectPath objPath,
                                         CIMObjectPath inst_path, String assoc_class,
                                         String rclass)
            throws CIMException
    {
        Vector vnames = new Vector();
        ProviderCIMOMHandle ph = (ProviderCIMOMHandle) handle;
        AssociatorProvider cmh =
                (AssociatorProvider) ph.getInternalProvider();

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            vnames = cmh.associatorNames(objPath,
                    inst_path,
                    assoc_class,
                    rclass);
        } else if (cimmomType.equalsIgnoreCase("SNIA"))
        {
            // Enumerates the association class named by objPath, not deep and without qualifiers,
            // passing the class definition read through the handle.
            Vector insArg = enumInstances(handle,
                    objPath,
                    false, handle.getClass(objPath, false), false);
            // No association instances (null or empty) give an empty result rather than null.
            if (insArg == null || insArg.size() == 0)
                return vnames;
            for (int j = 0; j < insArg.size(); j++)
            {
                CIMInstance ins = (CIMInstance) insArg.elementAt(j);
                // Without a source property name, every key property is examined to find which end
                // equals inst_path.
                if (assoc_class == null || assoc_class.trim().length() == 0)
                {
                    CIMObjectPath oldInstpath = null;
                    CIMObjectPath newInstpath = null;
                    // For instance, keys Antecedent=A and Dependent=B with inst_path equal to A
                    // record A as the matched end and B as the other end, so B is added; if
                    // neither key matches, nothing is added.
                    Vector vps = ins.getKeyValuePairs();
                    if (vps == null || vps.size() == 0)
                        continue;
                    for (int i = 0; i < vps.size(); i++)
                    {
                        CIMProperty cp = (CIMProperty) vps.elementAt(i);
                        CIMObjectPath lkkp = null;
                        try
                        {
                            // Keys whose value is not an object path raise ClassCastException and
                            // are skipped, so plain keys such as names or numbers do not count as
                            // ends.
                            lkkp = (CIMObjectPath) cp.getValue().getValue();
                        } catch (ClassCastException cce)
                        {
                            continue;
                        }
                        if (sameObjectPath(lkkp, inst_path))
                        {
                            oldInstpath = lkkp;
                        } else
                        {
                            // When several keys differ from inst_path, the last one scanned wins.
                            newInstpath = lkkp;
                        }

                    }
                    // Both ends are needed: a match proves the instance links to the source, and
                    // the other end is the answer.
                    if (oldInstpath != null && newInstpath != null)
                        vnames.add(newInstpath);
                } else
                {
                    // The property named by assoc_class must refer to inst_path; an instance
                    // without that property is passed over.
                    CIMProperty cp = ins.getProperty(assoc_class);
                    CIMObjectPath referencedPath = null;
                    if (cp != null)
                    {
                        try
                        {
                            // A property whose value is null throws NullPointerException here, and
                            // that instance is skipped.
                            referencedPath = (CIMObjectPath) cp.getValue().getValue();
                        } catch (NullPointerException npe)
                        {
                            continue;
                        }
                        if (sameObjectPath(referencedPath, inst_path))
                        {
                            // With a result property name, its value is taken as the far-end path
                            // without checking the other keys.
                            if (rclass != null && rclass.length() > 0)
                            {
                                vnames.add((CIMObjectPath) ins.getProperty(rclass).getValue().getValue());
                            } else
                            {
                                // Without a result property name, the last key path that differs
                                // from inst_path becomes the far end.
                                Vector vps = ins.getKeyValuePairs();
                                CIMProperty pc = null;
                                CIMObjectPath lkkp = null;
                                CIMObjectPath newInstpath = null;
                                if (vps == null || vps.size() == 0)
                                    continue;
                                for (int i = 0; i < vps.size(); i++)
                                {
                                    pc = (CIMProperty) vps.elementAt(i);
                                    try
                                    {
                                        lkkp = (CIMObjectPath) pc.getValue().getValue();
                                    } catch (ClassCastException cce)
                                    {
                                        continue;
                                    }
                                    if (!sameObjectPath(lkkp, inst_path))
                                    {
                                        newInstpath = lkkp;
                                    }

                                }
                                // An instance whose keys all refer to inst_path, or hold no paths,
                                // adds nothing.
                                if (newInstpath != null)
                                {
                                    vnames.add(newInstpath);
                                }
                            }
                        }
                    }
                }
            }
        }

        return vnames;
    }

    /**
     * Under SNIA, returns object paths that name matching association instances, built from
     * objPath's class name, the default namespace and each instance's key values; str is the name
     * of the property that must refer to inst_path.
     */
    public static Vector referenceNames(CIMOMHandle handle,
                                        CIMObjectPath objPath,
                                        CIMObjectPath inst_path,
                                        String str)
            throws CIMException
    {
        Vector vrefnames = new Vector();
        ProviderCIMOMHandle ph  = (ProviderCIMOMHandle) handle;
        AssociatorProvider cmh =
                (AssociatorProvider) ph.getInternalProvider();

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            vrefnames = cmh.referenceNames(objPath,
                    inst_path,
                    str);
        } else if (cimmomType.equalsIgnoreCase("SNIA"))
        {
            // Same enumeration of the association class as in associatorNames, so an empty or null
            // enumeration gives an empty result.
            Vector insArg = enumInstances(handle, objPath, false, handle.getClass(objPath, false), false);
            if (insArg == null || insArg.size() == 0)
                return vrefnames;
            for (int j = 0; j < insArg.size(); j++)
            {
                CIMInstance ins = (CIMInstance) insArg.elementAt(j);
                if (str == null || str.trim().length() == 0)
                {
                    Vector vps = ins.getKeyValuePairs();
                    CIMProperty pc = null;
                    CIMObjectPath lkkp = null;
                    if (vps == null || vps.size() == 0)
                        continue;
                    for (int i = 0; i < vps.size(); i++)
                    {
                        pc = (CIMProperty) vps.elementAt(i);
                        try
                        {
                            lkkp = (CIMObjectPath) pc.getValue().getValue();
                        } catch (ClassCastException cce)
                        {
                            continue;
                        }
                        // The break stops the scan at the first key that refers to inst_path, so
                        // each association instance adds at most one path even if several keys
                        // match.
                        if (sameObjectPath(lkkp, inst_path))
                        {
                            CIMObjectPath newop = new CIMObjectPath((String) objPath.getObjectName(), defaultNameSpace);
                            // The new path carries every key-value pair of the association
                            // instance, so it identifies that instance and not the far-end object.
                            newop.setKeys(ins.getKeyValuePairs());
                            vrefnames.add(newop);
                            break;
                        }

                    }
                } else
                {
                    // With a property name given, only that property is compared, and instances
                    // lacking it are skipped.
                    CIMProperty cp = ins.getProperty(str);
                    CIMObjectPath referencedPath = null;
                    if (cp == null) continue;
                    try
                    {
                        referencedPath = (CIMObjectPath) cp.getValue().getValue();
                    } catch (NullPointerException npe)
                    {
                        continue;
                    }
                    if (sameObjectPath(referencedPath, inst_path))
                    {
                        // Built the same way as in the no-name branch, so both branches return
                        // paths of the same shape.
                        CIMObjectPath newop = new CIMObjectPath((String) objPath.getObjectName(), defaultNameSpace);
                        newop.setKeys(ins.getKeyValuePairs());
                        vrefnames.add(newop);
                    }
                }
            }
        }

        return vrefnames;
    }

    /**
     * Same matching as associatorNames, but each far-end path is turned into a full instance
     * through getInstance. incQual, incMulti and namesList are passed on only in the WEBM branch.
     */
    public static Vector associators(CIMOMHandle handle,
                                     CIMObjectPath objPath,
                                     CIMObjectPath inst_path,
                                     String assoc_class,
                                     String rclass,
                                     boolean incQual,
                                     boolean incMulti,
                                     String[] namesList) throws CIMException
    {
        Vector vassoc = new Vector();
        ProviderCIMOMHandle ph = (ProviderCIMOMHandle) handle;
        AssociatorProvider cmh =
                (AssociatorProvider) ph.getInternalProvider();

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            vassoc = cmh.associators(objPath,
                    inst_path,
                    assoc_class,
                    rclass,
                    incQual,
                    incMulti,
                    namesList);
        } else if (cimmomType.equalsIgnoreCase("SNIA"))
        {
            // Enumerates the association class named by objPath, and an empty or missing result
            // returns the empty vector at once.
            Vector insArg = enumInstances(handle,
                    objPath,
                    false, handle.getClass(objPath, false), false);
            if (insArg == null || insArg.size() == 0)
                return vassoc;
            for (int j = 0; j < insArg.size(); j++)
            {
                CIMInstance ins = (CIMInstance) insArg.elementAt(j);
                if (assoc_class == null || assoc_class.trim().length() == 0)
                {
                    CIMObjectPath oldInstpath = null;
                    CIMObjectPath newInstpath = null;
                    Vector vps = ins.getKeyValuePairs();
                    if (vps == null || vps.size() == 0)
                        continue;
                    for (int i = 0; i < vps.size(); i++)
                    {
                        CIMProperty cp = (CIMProperty) vps.elementAt(i);
                        CIMObjectPath lkkp = null;
                        try
                        {
                            lkkp = (CIMObjectPath) cp.getValue().getValue();
                        } catch (ClassCastException cce)
                        {
                            continue;
                        }
                        // Matches by keys through sameObjectPath, so ends that name the same
                        // object with the same key values match even when their key order differs.
                        if (sameObjectPath(lkkp, inst_path))
                        {
                            oldInstpath = lkkp;
                        } else
                        {
                            newInstpath = lkkp;
                        }

                    }
                    if (oldInstpath != null && newInstpath != null)
                        vassoc.add(getInstance(handle, newInstpath, handle.getClass(newInstpath, false), false));
                } else
                {
                    CIMProperty cp = ins.getProperty(assoc_class);
                    CIMObjectPath referencedPath = null;
                    if (cp != null)
                    {
                        try
                        {
                            referencedPath = (CIMObjectPath) cp.getValue().getValue();
                        } catch (NullPointerException npe)
                        {
                            continue;
                        }
                        if (sameObjectPath(referencedPath, inst_path))
                        {
                            if (rclass != null && rclass.length() > 0)
                            {
                                // The value of the rclass property is cast directly to an object
                                // path and fetched as a full instance.
                                CIMObjectPath newop = (CIMObjectPath) ins.getProperty(rclass).getValue().getValue();
                                vassoc.add(getInstance(handle, newop, handle.getClass(newop, false), false));
                            } else
                            {
                                Vector vps = ins.getKeyValuePairs();
                                CIMProperty pc = null;
                                CIMObjectPath lkkp = null;
                                CIMObjectPath newInstpath = null;
                                if (vps == null || vps.size() == 0)
                                    continue;
                                for (int i = 0; i < vps.size(); i++)
                                {
                                    pc = (CIMProperty) vps.elementAt(i);
                                    try
                                    {
                                        lkkp = (CIMObjectPath) pc.getValue().getValue();
                                    } catch (ClassCastException cce)
                                    {
                                        continue;
                                    }
                                    if (!sameObjectPath(lkkp, inst_path))
                                    {
                                        // The last key path that differs from inst_path is kept,
                                        // as in associatorNames.
                                        newInstpath = lkkp;
                                    }

                                }
                                if (newInstpath != null)
                                {
                                    // Fetches the chosen far end with the class definition read
                                    // through the handle for that path.
                                    vassoc.add(getInstance(handle, newInstpath, handle.getClass(newInstpath, false), false));
                                }
                            }

                        }
                    }
                }
            }

        }

        return vassoc;
    }

    /**
     * Under SNIA, returns the association instances themselves that refer to inst_path. rclass
     * here names the property that must hold the source reference, and incQual, incMulti and
     * namesList are passed on only in the WEBM branch.
     */
    public static Vector references(CIMOMHandle handle,
                                    CIMObjectPath objPath,
                                    CIMObjectPath inst_path,
                                    String rclass,
                                    boolean incQual,
                                    boolean incMulti,
                                    String[] namesList)
            throws CIMException
    {
        Vector insts = new Vector();
        ProviderCIMOMHandle ph = (ProviderCIMOMHandle) handle;
        AssociatorProvider cmh =
                (AssociatorProvider) ph.getInternalProvider();

        if (cimmomType.equalsIgnoreCase("WEBM"))
        {
            insts = cmh.references(objPath,
                    inst_path,
                    rclass,
                    incQual,
                    incMulti,
                    namesList);
        } else if (cimmomType.equalsIgnoreCase("SNIA"))
        {
            // Association instances come from the same non-deep enumeration without qualifiers
            // used by the other association methods.
            Vector insArg = enumInstances(handle, objPath, false, handle.getClass(objPath, false), false);
            if (insArg == null || insArg.size() == 0)
                return insts;
            for (int j = 0; j < insArg.size(); j++)
            {
                CIMInstance ins = (CIMInstance) insArg.elementAt(j);
                if (rclass == null || rclass.trim().length() == 0)
                {
                    Vector vps = ins.getKeyValuePairs();
                    CIMProperty pc = null;
                    CIMObjectPath lkkp = null;
                    if (vps == null || vps.size() == 0)
                        continue;
                    for (int i = 0; i < vps.size(); i++)
                    {
                        pc = (CIMProperty) vps.elementAt(i);
                        try
                        {
                            lkkp = (CIMObjectPath) pc.getValue().getValue();
                        } catch (ClassCastException cce)
                        {
                            continue;
                        }
                        // The first key that refers to inst_path adds the whole instance, and the
                        // break keeps it from being added twice.
                        if (sameObjectPath(lkkp, inst_path))
                        {
                            insts.add(ins);
                            break;
                        }

                    }
                } else
                {
                    CIMProperty cp = ins.getProperty(rclass);
                    CIMObjectPath referencedPath = null;
                    if (cp == null) continue;
                    try
                    {
                        referencedPath = (CIMObjectPath) cp.getValue().getValue();
                    } catch (NullPointerException npe)
                    {
                        continue;
                    }
                    // A null property value was skipped above; any other value is compared by keys
                    // with inst_path.
                    if (sameObjectPath(referencedPath, inst_path))
                    {
                        insts.add(ins);
                    }
                }
            }

        }


        return insts;
    }

    // Mode is a param which determines the kind of results need to be returned for associate
    // invokes. If Mode == GET_ASSOCIATORS, return the complete instances;
    // If Mode == GET_ASSOC_NAMES, return only the object path of the associations asked for;
    // If Mode == GET_REFERENCES, return only the associations asked for;
    // If Mode == GET_REF_NAMES, return only the reference names for the association invoke
    private static Vector associateOP(ProviderCIMOMHandle ph, CIMObjectPath objPath, CIMObjectPath inst_path,
                                      String assoc_class, String rclass, boolean incQual, boolean incMulti, String[] plist, int mode) throws CIMException
    {
        // Unlike the public methods, this path calls the internal provider directly without
        // checking the provider qualifier, and it enumerates deep with qualifiers.
        Vector assoc_instances = null;
        String rclass2 = null;
        int count = 0;
        // cc collects the first two reference-typed properties; count advances only on a
        // reference, so a non-reference property written into the current slot is overwritten by
        // the next property.
        CIMProperty cc[] = new CIMProperty[2];
        CIMObjectPath oldInstpath = null;
        Vector final_result = new Vector();

        InstanceProvider cmh = (InstanceProvider) ph.getInternalProvider();
        assoc_instances = cmh.enumInstances(objPath, true, ph.getClass(objPath, true), true);
        // A null enumeration returns null, while an enumeration with no matches returns an empty
        // vector.
        if (assoc_instances == null)
            return null;
        for (int j = 0; j < assoc_instances.size(); j++)
        {
            CIMInstance cimi = (CIMInstance) assoc_instances.elementAt(j);
            Vector vcc = cimi.getProperties();
            if (vcc != null && vcc.size() > 0)
            {
                // Slots and the matched end are reset for each association instance, so values
                // never leak from one instance to the next.
                count = 0;
                cc[0] = cc[1] = null;
                oldInstpath = null;
                for (int i = 0; i < vcc.size(); i++)
                {
                    // Trace for properties Ref A, Name, Ref B: A goes to slot 0 and count becomes
                    // 1, Name is written to slot 1, then B replaces it, count becomes 2 and the
                    // loop stops.
                    cc[count] = (CIMProperty) vcc.elementAt(i);
                    if (cc[count].getType().isReferenceType())
                    {
                        count++;
                        if (count >= 2) break;
                    }

                }
                if (cc[0] != null && cc[1] != null)
                {
                    // Ends are compared with equals on the value object, not with sameObjectPath;
                    // whichever end matches inst_path, the other end is kept as oldInstpath.
                    if (cc[0].getValue().getValue().equals(inst_path))
                    {
                        oldInstpath = (CIMObjectPath) cc[1].getValue().getValue();
                    } else if (cc[1].getValue().getValue().equals(inst_path))
                    {
                        oldInstpath = (CIMObjectPath) cc[0].getValue().getValue();
                    }
                    if (oldInstpath != null)
                    {
                        switch (mode)
                        {
                            case GET_ASSOCIATORS:
                                // The far end is fetched with its full class definition and
                                // localOnly true, and a null result is left out.
                                CIMInstance cimi2 = (CIMInstance) cmh.getInstance(oldInstpath, ph.getClass(oldInstpath, true), true);
                                if (cimi2 != null)
                                {
                                    final_result.add(cimi2);
                                }
                                break;
                            case GET_ASSOC_NAMES:
                                final_result.add(oldInstpath);
                                break;
                            case GET_REFERENCES:
                                final_result.add(cimi);
                                break;
                            case GET_REF_NAMES:
                                // The reference name is built from the association class name and
                                // the instance's keys, with no namespace set.
                                rclass2 = objPath.getObjectName();
                                CIMObjectPath mm = new CIMObjectPath(rclass2, cimi.getKeyValuePairs());
                                final_result.add(mm);
                                break;
                            default:
                                // An unknown mode is rejected only when some instance matched,
                                // because the switch runs only for matches.
                                CIMException ce = new CIMException("CIM_ERR_INVALID_PARAMETER", "Unknown mode (" + mode + ") for associate operation");
                                throw ce;
                        }


                    }
                }
            }
        }

        // final_result is created at the start and never set to null, so this returns the
        // collected vector.
        if (final_result != null)
            return final_result;
        else
            return null;
    }

    /**
     * Reads the class through the handle with qualifiers included and returns the named qualifier,
     * or null when the class lacks it or cannot be read.
     */
    private static CIMQualifier _getQualifier(CIMOMHandle handle,
                                              CIMObjectPath classPath,
                                              String classQualifier)
    {

        CIMClass cimClass = null;
        CIMQualifier qualifier = null;

        try
        {
            cimClass = (CIMClass) handle.getClass(classPath, true);
            // instanceof is also false for a null class, so a null result from getClass leaves the
            // qualifier null instead of throwing.
            if (cimClass instanceof CIMClass)
            {
                qualifier = cimClass.getQualifier(classQualifier);
            }
        } catch (CIMException cime)
        {
            // The CIMException is printed to standard output and not rethrown, so callers see only
            // a null qualifier.
            System.out.println(" Could not find the class or qualifier.\n" +
                    cime.getMessage());
            qualifier = null;
        }

        return qualifier;
    }

    /**
     * Pauses the calling thread for slsec milliseconds, the unit Thread.sleep uses; sleep is
     * static, so calling it on currentThread affects the calling thread.
     */
    public static void ssleep(long slsec)
    {
        try
        {
            // An interrupt ends the sleep early. The exception is printed and not rethrown, and
            // the thread's interrupt flag is set again so callers can see the request.
            Thread.currentThread().sleep(slsec);
        } catch (InterruptedException ie)
        {
            ie.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Compares two object paths by their key properties only; class names and namespaces are not
     * examined. Two nulls are equal, and a null against a non-null path is unequal.
     */
    public static boolean sameObjectPath(CIMObjectPath op1, CIMObjectPath op2)
    {
        if (op1 == null || op2 == null)
        {
            if (op1 == null && op2 == null)
                return true;
            else
                return false;
        }
        Vector props1 = op1.getKeys();
        Vector props2 = op2.getKeys();
        // Paths with different key counts are unequal at once; with equal counts, looking up each
        // key of op2 in op1's map covers both sides when names are unique.
        if (props1.size() != props2.size())
            return false;

        // keymap2 is created but never filled; all lookups go through keymap1, keyed by property
        // name.
        Hashtable keymap1 = new Hashtable();
        Hashtable keymap2 = new Hashtable();

        CIMProperty p;
        for (int i = 0; i < props1.size(); i++)
        {    // store the keys of the first object path in a hashtable
            p = (CIMProperty) props1.elementAt(i);
            // If op1 has two keys with the same name, the later value replaces the earlier one in
            // the map.
            keymap1.put(p.getName(), p.getValue());
        }
        for (int i = 0; i < props2.size(); i++)
        {
            p = (CIMProperty) props2.elementAt(i);
            // Key order does not matter: op1 keys Name="x", Id=1 and op2 keys Id=1, Name="x" find
            // each other by name and compare equal.
            CIMValue mapValue = (CIMValue) keymap1.get(p.getName());
            CIMValue pValue = (CIMValue) p.getValue();
            // A key present on only one side, or null on one side and set on the other, makes the
            // paths unequal.
            if (mapValue == null && pValue != null || mapValue != null && pValue == null)
                return false;
            if (mapValue != null || pValue != null)
            {
                Object obj1 = mapValue.getValue();
                Object obj2 = pValue.getValue();
                // The wrapped values are checked for null the same way, so one null and one set
                // value count as a difference.
                if (obj1 == null && obj2 != null || obj1 != null && obj2 == null)
                    return false;
                if (obj1 != null || obj2 != null)
                {
                    Class c1 = obj1.getClass();
                    Class c2 = obj2.getClass();
                    // Reference-valued keys are detected by class name and compared recursively,
                    // so nested paths match by their own keys instead of by object identity.
                    if (c1.getName().equalsIgnoreCase("org.snia.wbem.cim.CIMObjectPath"))
                        if (!c2.getName().equalsIgnoreCase("org.snia.wbem.cim.CIMObjectPath"))
                            return false;
                        else    // objects are objectPaths
                        {
                            if (!sameObjectPath((CIMObjectPath) obj1, (CIMObjectPath) obj2))
                                return false;
                        }
                    else
                    {
                        // Any other value types are compared with their own equals method, so a
                        // string key "1" does not equal an integer key 1.
                        if (!obj1.equals(obj2))
                            return false;
                    }
                }
            }

        }
        // if we get here, it was successful
        return true;
    }

}

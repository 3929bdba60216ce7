// Part of the CIM server stand-in (see CimServer): the repository, which the server hands to the
// providers as its internal provider. It only stores instances; it never calls a provider.
package cimom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.provider.InstanceProvider;
import org.snia.wbem.provider20.AssociatorProvider;

/**
 * Instances per class, found by their keys (names in any case and order, values by value). It
 * keeps and hands out copies only. A missing instance: getInstance gives null, deleteInstance and
 * setInstance CIM_ERR_NOT_FOUND; creating one that exists gives CIM_ERR_ALREADY_EXISTS. The class
 * definition a caller passes is not needed; all properties are returned.
 */
final class Repository implements InstanceProvider, AssociatorProvider
{
	private final Map<String, Map<CIMObjectPath, CIMInstance>> _classes = new HashMap<>();
	private final String _nameSpace;

	Repository(String nameSpace)
	{
		_nameSpace = nameSpace;
	}

	private Map<CIMObjectPath, CIMInstance> of(String className)
	{
		return _classes.computeIfAbsent(Schema.lower(className), k -> new LinkedHashMap<>());
	}

	/** The full path of an instance: its class, its keys and the namespace. */
	private CIMObjectPath pathOf(CIMInstance ci)
	{
		CIMObjectPath p = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
		p.setNameSpace(_nameSpace);
		return p;
	}

	private static CIMInstance copy(CIMInstance ci)
	{
		return ci.filterProperties(null, true, true);
	}

	public void initialize(org.snia.wbem.client.CIMOMHandle handle)
	{
	}

	/** The repository stays: providers call this from their own cleanup. */
	public void cleanup()
	{
	}

	public synchronized CIMObjectPath createInstance(CIMObjectPath op, CIMInstance ci) throws CIMException
	{
		CIMObjectPath path = pathOf(ci);
		if (of(ci.getClassName()).putIfAbsent(path, copy(ci)) != null)
			throw new CIMException("CIM_ERR_ALREADY_EXISTS", path.toString());
		return pathOf(ci);
	}

	public synchronized void deleteInstance(CIMObjectPath op) throws CIMException
	{
		if (of(op.getObjectName()).remove(op) == null)
			throw new CIMException("CIM_ERR_NOT_FOUND", op.toString());
	}

	public synchronized void setInstance(CIMObjectPath op, CIMInstance ci) throws CIMException
	{
		Map<CIMObjectPath, CIMInstance> instances = of(op.getObjectName());
		if (instances.remove(op) == null)
			throw new CIMException("CIM_ERR_NOT_FOUND", op.toString());
		instances.put(pathOf(ci), copy(ci));
	}

	public synchronized CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly)
	{
		CIMInstance ci = of(op.getObjectName()).get(op);
		return ci == null ? null : copy(ci);
	}

	/** The paths of the instances of the class (deep is not needed: no class is enumerated through a parent). */
	public synchronized Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc)
	{
		Vector<CIMObjectPath> v = new Vector<>();
		for (CIMInstance ci : of(op.getObjectName()).values())
			v.add(pathOf(ci));
		return v;
	}

	public synchronized Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc, boolean localOnly)
	{
		Vector<CIMInstance> v = new Vector<>();
		for (CIMInstance ci : of(op.getObjectName()).values())
			v.add(copy(ci));
		return v;
	}

	/** Queries are not supported: always no instances. */
	public Vector execQuery(CIMObjectPath op, String query, int ql, CIMClass cc)
	{
		return new Vector();
	}

	/**
	 * The paths the instances of the association class refer to from a reference (named role,
	 * or any) to objectPath, through another reference (named resultRole, or any).
	 */
	public synchronized Vector associatorNames(CIMObjectPath assocClassPath, CIMObjectPath objectPath,
		String role, String resultRole)
	{
		Vector<CIMObjectPath> v = new Vector<>();
		for (CIMInstance a : of(assocClassPath.getObjectName()).values())
		{
			List<CIMObjectPath> far = new ArrayList<>();
			boolean refers = false;
			for (Object o : a.getProperties())
			{
				CIMProperty p = (CIMProperty) o;
				Object value = p.getValue() == null ? null : p.getValue().getValue();
				if (!(value instanceof CIMObjectPath))
					continue;
				if (!refers && value.equals(objectPath) && (role == null || role.equalsIgnoreCase(p.getName())))
					refers = true;
				else if (resultRole == null || resultRole.equalsIgnoreCase(p.getName()))
					far.add((CIMObjectPath) value);
			}
			if (refers)
				for (CIMObjectPath p : far)
					v.add(new CIMObjectPath(p.getObjectName(), p.getKeys()));
		}
		for (CIMObjectPath p : v)
			p.setNameSpace(_nameSpace);
		return v;
	}

	/** The instances associatorNames names, where they are stored. */
	public synchronized Vector associators(CIMObjectPath assocClassPath, CIMObjectPath objectPath,
		String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin,
		String[] propertyList)
	{
		Vector<CIMInstance> v = new Vector<>();
		for (Object p : associatorNames(assocClassPath, objectPath, role, resultRole))
		{
			CIMInstance ci = getInstance((CIMObjectPath) p, null, false);
			if (ci != null)
				v.add(ci);
		}
		return v;
	}

	/** Not supported (nothing asks for references). */
	public Vector referenceNames(CIMObjectPath assocClassPath, CIMObjectPath objectPath, String role)
		throws CIMException
	{
		throw new CIMException("CIM_ERR_NOT_SUPPORTED");
	}

	/** Not supported (nothing asks for references). */
	public Vector references(CIMObjectPath assocClassPath, CIMObjectPath objectPath, String role,
		boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException
	{
		throw new CIMException("CIM_ERR_NOT_SUPPORTED");
	}
}

/*
 * Stand-in for org.snia.wbem.cim.CIMInstance of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls; instances are
 * made by CIMClass.newInstance().
 */
package org.snia.wbem.cim;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

/**
 * An instance: class name and properties (kept in declaration order, names as declared,
 * looked up case-insensitively), each with its key flag from the class definition.
 */
public class CIMInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String className;
    private final Vector<CIMProperty> properties = new Vector<CIMProperty>();

    CIMInstance(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    /** The property of that name (case-insensitive), or null when absent. */
    public CIMProperty getProperty(String name) {
        return CIMElement.find(properties, name);
    }

    /**
     * Sets the value of the property of that name (case-insensitive; the declared name, type
     * and key flag stay). An unknown name adds a non-key property.
     */
    public void setProperty(String name, CIMValue value) {
        int i = CIMElement.indexOf(properties, name);
        if (i < 0) {
            properties.add(new CIMProperty(name, value));
        } else {
            properties.get(i).setValue(value);
        }
    }

    /** The key properties (name and current value), as new CIMProperty objects in declaration order. */
    public Vector getKeyValuePairs() {
        Vector<CIMProperty> v = new Vector<CIMProperty>();
        for (CIMProperty p : properties) {
            if (p.isKey()) v.add(p.copy(false));
        }
        return v;
    }

    /** The properties themselves, in a new Vector. */
    public Vector getProperties() {
        return new Vector<CIMProperty>(properties);
    }

    /**
     * An independent copy. props == null keeps every property, otherwise only the named ones
     * (case-insensitive); includeQualifiers == false drops property qualifiers. Class origin
     * is not modelled.
     */
    public CIMInstance filterProperties(String[] props, boolean includeQualifiers,
                                        boolean includeClassOrigin) {
        CIMInstance c = new CIMInstance(className);
        for (CIMProperty p : properties) {
            if (props == null || contains(props, p.getName())) {
                c.properties.add(p.copy(includeQualifiers));
            }
        }
        return c;
    }

    /** Adds a copy of a property definition (used by CIMClass.newInstance). */
    void addProperty(CIMProperty p) {
        properties.add(p.copy(true));
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (CIMElement.sameName(n, name)) return true;
        }
        return false;
    }


    /** Same class name (case-insensitive) and the same set of properties, in any order. */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CIMInstance)) return false;
        CIMInstance c = (CIMInstance) o;
        if (!CIMElement.sameName(className, c.className)
            || properties.size() != c.properties.size()) {
            return false;
        }
        for (CIMProperty p : properties) {
            if (!p.equals(c.getProperty(p.getName()))) return false;
        }
        return true;
    }

    public int hashCode() {
        int h = Objects.hashCode(CIMElement.lower(className));
        for (CIMProperty p : properties) h += p.hashCode();
        return h;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("instance of ").append(className).append(" {");
        for (CIMProperty p : properties) sb.append(' ').append(p).append(';');
        return sb.append(" }").toString();
    }
}

/*
 * Stand-in for org.snia.wbem.cim.CIMClass of the SNIA CIM client/provider API
 * (not shipped with this project). The members the project calls, plus the small setters a
 * schema reader needs (properties with type/key flag/default value, class qualifiers).
 * Methods are not modelled.
 */
package org.snia.wbem.cim;

import java.io.Serializable;
import java.util.Vector;

/**
 * A class definition: name, class-level qualifiers and property definitions (a property's value
 * is its default). new CIMClass(name) alone is a valid, empty, name-only class.
 */
public class CIMClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Vector<CIMProperty> properties = new Vector<CIMProperty>();
    private final Vector<CIMQualifier> qualifiers = new Vector<CIMQualifier>();

    public CIMClass(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A new instance: this class's name and a copy of every property (default value, type, key flag, qualifiers). */
    public CIMInstance newInstance() {
        CIMInstance inst = new CIMInstance(name);
        for (CIMProperty p : properties) inst.addProperty(p);
        return inst;
    }

    /** The class-level qualifier of that name (case-insensitive), or null. */
    public CIMQualifier getQualifier(String qualifierName) {
        return CIMElement.find(qualifiers, qualifierName);
    }

    /** Adds a class-level qualifier, replacing one of the same name. */
    public void addQualifier(CIMQualifier q) {
        CIMElement.put(qualifiers, q);
    }

    /** The property definition of that name (case-insensitive), or null. */
    public CIMProperty getProperty(String propertyName) {
        return CIMElement.find(properties, propertyName);
    }

    /** Adds a property definition (kept as given), replacing one of the same name. */
    public void addProperty(CIMProperty p) {
        CIMElement.put(properties, p);
    }

    /** A copy of the property definition list, in declaration order. */
    public Vector<CIMProperty> getProperties() {
        return new Vector<CIMProperty>(properties);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (CIMQualifier q : qualifiers) sb.append('[').append(q).append("] ");
        sb.append("class ").append(name).append(" {");
        for (CIMProperty p : properties) sb.append(' ').append(p).append(';');
        return sb.append(" }").toString();
    }
}

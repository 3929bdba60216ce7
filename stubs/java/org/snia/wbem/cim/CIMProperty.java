/*
 * Stand-in for org.snia.wbem.cim.CIMProperty of the SNIA CIM client/provider API
 * (not shipped with this project). The members the project calls, plus the small
 * constructors/setters a schema reader needs (type, key flag, value, qualifiers).
 */
package org.snia.wbem.cim;

import java.util.Objects;
import java.util.Vector;

/**
 * A named property: value (may be null for an unset property), data type, key flag and
 * qualifiers. The name is kept as declared; lookups elsewhere match it case-insensitively.
 */
public class CIMProperty extends CIMElement {

    private static final long serialVersionUID = 1L;

    private CIMValue value;
    private CIMDataType type;
    private boolean key;
    private final Vector<CIMQualifier> qualifiers = new Vector<CIMQualifier>();

    /** A property with no value (for building class definitions). */
    public CIMProperty(String name) {
        super(name);
    }

    public CIMProperty(String name, CIMValue value) {
        super(name);
        this.value = value;
    }

    public CIMValue getValue() {
        return value;
    }

    public void setValue(CIMValue value) {
        this.value = value;
    }

    /** The declared type, else the type of the value, else type code NULL; never null. */
    public CIMDataType getType() {
        if (type != null) return type;
        if (value != null) return value.getType();
        return new CIMDataType(CIMDataType.NULL);
    }

    public void setType(CIMDataType type) {
        this.type = type;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    /** The qualifier of that name (case-insensitive), or null. */
    public CIMQualifier getQualifier(String qualifierName) {
        return find(qualifiers, qualifierName);
    }

    /** Adds the qualifier, replacing one of the same name. */
    public void addQualifier(CIMQualifier q) {
        put(qualifiers, q);
    }

    /** Always null: overriding is not modelled. */
    public String getOverridingProperty() {
        return null;
    }

    /** Independent copy (value contents copied, qualifiers optional). */
    CIMProperty copy(boolean withQualifiers) {
        CIMProperty p = new CIMProperty(name, value == null ? null : value.copy());
        p.type = type;
        p.key = key;
        if (withQualifiers) p.qualifiers.addAll(qualifiers);
        return p;
    }

    /** Same name (case-insensitive), same key flag and equal values. */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CIMProperty)) return false;
        CIMProperty p = (CIMProperty) o;
        return sameName(name, p.name) && key == p.key && Objects.equals(value, p.value);
    }

    public int hashCode() {
        return Objects.hashCode(lower(name)) * 31 + Objects.hashCode(value);
    }

    public String toString() {
        return (key ? "[key] " : "") + name + "=" + value;
    }
}

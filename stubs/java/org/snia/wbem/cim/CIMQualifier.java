/*
 * Stand-in for org.snia.wbem.cim.CIMQualifier of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls, plus the constructor
 * a schema reader needs.
 */
package org.snia.wbem.cim;

import java.util.Objects;

/** A qualifier: a name and a value, e.g. Provider("fqcn") or Values{"a","b"} (a Vector of CIMValues). */
public class CIMQualifier extends CIMElement {

    private static final long serialVersionUID = 1L;

    private final CIMValue value;

    public CIMQualifier(String name, CIMValue value) {
        super(name);
        this.value = value;
    }

    public CIMValue getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CIMQualifier)) return false;
        CIMQualifier q = (CIMQualifier) o;
        return sameName(name, q.name) && Objects.equals(value, q.value);
    }

    public int hashCode() {
        return Objects.hashCode(lower(name)) * 31 + Objects.hashCode(value);
    }

    public String toString() {
        return name + "(" + value + ")";
    }
}

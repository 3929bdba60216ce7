/*
 * Stand-in for org.snia.wbem.cim.CIMValue of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls.
 */
package org.snia.wbem.cim;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.Vector;

/**
 * A CIM value: a raw Java object (String, Boolean, Integer, UnsignedInt8/16/32, CIMObjectPath,
 * byte[], or a java.util.Vector of raw elements for arrays, or null) and its CIMDataType.
 *
 * equals/hashCode compare the wrapped values only (byte[] by content), never the type, and only
 * against another CIMValue: a CIMValue never equals a raw String. toString() gives the plain
 * value text: "true" for Boolean.TRUE, the digits of a number, the string itself, "null" for no
 * value.
 */
public class CIMValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final CIMValue TRUE = new CIMValue(Boolean.TRUE);
    public static final CIMValue FALSE = new CIMValue(Boolean.FALSE);

    private final Object value;
    private final CIMDataType type;

    /** The type is inferred from the value (never null; code NULL for a null value). */
    public CIMValue(Object value) {
        this(value, null);
    }

    /** A null type is replaced by the inferred one. */
    public CIMValue(Object value, CIMDataType type) {
        this.value = value;
        this.type = type != null ? type : CIMDataType.infer(value);
    }

    /** The wrapped object itself (the same byte[] or Vector that was passed in). */
    public Object getValue() {
        return value;
    }

    public CIMDataType getType() {
        return type;
    }

    /** A copy whose mutable contents (Vector, byte[], CIMObjectPath) are not shared. */
    CIMValue copy() {
        Object v = value;
        if (v instanceof byte[]) {
            v = ((byte[]) v).clone();
        } else if (v instanceof CIMObjectPath) {
            v = ((CIMObjectPath) v).copy();
        } else if (v instanceof Vector) {
            Vector<Object> c = new Vector<Object>();
            for (Object e : (Vector<?>) v) {
                c.add(e instanceof CIMObjectPath ? ((CIMObjectPath) e).copy() : e);
            }
            v = c;
        } else {
            return this; // immutable content
        }
        return new CIMValue(v, type);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CIMValue)) return false;
        Object other = ((CIMValue) o).value;
        if (value instanceof byte[] && other instanceof byte[]) {
            return Arrays.equals((byte[]) value, (byte[]) other);
        }
        return Objects.equals(value, other);
    }

    public int hashCode() {
        if (value instanceof byte[]) return Arrays.hashCode((byte[]) value);
        return Objects.hashCode(value);
    }

    public String toString() {
        if (value instanceof byte[]) return Arrays.toString((byte[]) value);
        return String.valueOf(value);
    }
}

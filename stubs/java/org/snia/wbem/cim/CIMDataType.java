/*
 * Stand-in for org.snia.wbem.cim.CIMDataType of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls, plus the type codes.
 */
package org.snia.wbem.cim;

import java.io.Serializable;

/**
 * A CIM data type, identified by an int code. The numbering is the one the callers use
 * (1 = uint8 with a scalar UnsignedInt8, 15 = uint8 array with a Vector of UnsignedInt8,
 * 23 = string array with a Vector of String); the rest follow in the same order. Array values
 * are java.util.Vector objects of raw elements. toString() gives the MOF spelling ("uint8",
 * "string[]", "reference").
 */
public class CIMDataType implements Serializable {

    private static final long serialVersionUID = 1L;

    /** No or unknown type (e.g. a CIMValue holding null). */
    public static final int NULL = 0;
    public static final int UINT8 = 1;
    public static final int SINT8 = 2;
    public static final int UINT16 = 3;
    public static final int SINT16 = 4;
    public static final int UINT32 = 5;
    public static final int SINT32 = 6;
    public static final int UINT64 = 7;
    public static final int SINT64 = 8;
    public static final int STRING = 9;
    public static final int BOOLEAN = 10;
    public static final int REAL32 = 11;
    public static final int REAL64 = 12;
    public static final int DATETIME = 13;
    public static final int CHAR16 = 14;
    public static final int UINT8_ARRAY = 15;
    public static final int SINT8_ARRAY = 16;
    public static final int UINT16_ARRAY = 17;
    public static final int SINT16_ARRAY = 18;
    public static final int UINT32_ARRAY = 19;
    public static final int SINT32_ARRAY = 20;
    public static final int UINT64_ARRAY = 21;
    public static final int SINT64_ARRAY = 22;
    public static final int STRING_ARRAY = 23;
    public static final int BOOLEAN_ARRAY = 24;
    public static final int REAL32_ARRAY = 25;
    public static final int REAL64_ARRAY = 26;
    public static final int DATETIME_ARRAY = 27;
    public static final int CHAR16_ARRAY = 28;
    /** A CIMObjectPath value (MOF "ref"). */
    public static final int REFERENCE = 29;
    /** Any other Java object. */
    public static final int OBJECT = 30;

    private static final String[] NAMES = {
        "null", "uint8", "sint8", "uint16", "sint16", "uint32", "sint32", "uint64", "sint64",
        "string", "boolean", "real32", "real64", "datetime", "char16",
        "uint8[]", "sint8[]", "uint16[]", "sint16[]", "uint32[]", "sint32[]", "uint64[]",
        "sint64[]", "string[]", "boolean[]", "real32[]", "real64[]", "datetime[]", "char16[]",
        "reference", "object"
    };

    private final int type;

    public CIMDataType(int type) {
        this.type = type;
    }

    public boolean isReferenceType() {
        return type == REFERENCE;
    }

    public boolean equals(Object o) {
        return o instanceof CIMDataType && ((CIMDataType) o).type == type;
    }

    public int hashCode() {
        return type;
    }

    public String toString() {
        return type >= 0 && type < NAMES.length ? NAMES[type] : "type" + type;
    }

    /** The type a CIMValue(Object) infers for a raw value; never null. */
    static CIMDataType infer(Object v) {
        return new CIMDataType(code(v, false));
    }

    private static int code(Object v, boolean element) {
        if (v == null) return NULL;
        if (v instanceof UnsignedInt8) return UINT8;
        if (v instanceof UnsignedInt16) return UINT16;
        if (v instanceof UnsignedInt32) return UINT32;
        if (v instanceof Byte) return SINT8;
        if (v instanceof Short) return SINT16;
        if (v instanceof Integer) return SINT32;
        if (v instanceof Long) return SINT64;
        if (v instanceof String) return STRING;
        if (v instanceof Boolean) return BOOLEAN;
        if (v instanceof Float) return REAL32;
        if (v instanceof Double) return REAL64;
        if (v instanceof Character) return CHAR16;
        if (v instanceof CIMObjectPath) return REFERENCE;
        if (!element && v instanceof byte[]) return SINT8_ARRAY;
        if (!element && v instanceof java.util.Vector) {
            for (Object e : (java.util.Vector<?>) v) {
                int c = code(e, true);
                if (c >= UINT8 && c <= CHAR16) return c + UINT8_ARRAY - UINT8;
                if (c != NULL) return OBJECT;
            }
            return NULL; // empty, or only nulls: element type unknown
        }
        return OBJECT;
    }
}

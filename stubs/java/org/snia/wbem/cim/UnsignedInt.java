/*
 * Part of the stand-in for the CIM client/provider API: the common body of UnsignedInt8, 16
 * and 32 (not a class of that API).
 */
package org.snia.wbem.cim;

/**
 * An unsigned CIM integer of a given width. Compares by class and value; toString() gives the
 * decimal digits. No range check: the value keeps its low bits, so -1 is the largest value of
 * the width. (ConsoleInstProv passes -1 to UnsignedInt16 when the OS type is not found; that
 * must not throw.)
 */
abstract class UnsignedInt extends Number {

    private static final long serialVersionUID = 1L;

    private final long value;

    UnsignedInt(long value, long mask) {
        this.value = value & mask;
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    public float floatValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((UnsignedInt) o).value == value;
    }

    public int hashCode() {
        return Long.hashCode(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}

/*
 * Stand-in for org.snia.wbem.cim.UnsignedInt32 of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls.
 */
package org.snia.wbem.cim;

/** An unsigned 32-bit CIM integer (uint32); see UnsignedInt. */
public class UnsignedInt32 extends UnsignedInt {

    private static final long serialVersionUID = 1L;

    public UnsignedInt32(long value) {
        super(value, 0xFFFFFFFFL);
    }
}

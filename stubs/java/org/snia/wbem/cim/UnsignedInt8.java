/*
 * Stand-in for org.snia.wbem.cim.UnsignedInt8 of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls.
 */
package org.snia.wbem.cim;

/** An unsigned 8-bit CIM integer (uint8); see UnsignedInt. */
public class UnsignedInt8 extends UnsignedInt {

    private static final long serialVersionUID = 1L;

    public UnsignedInt8(short value) {
        super(value, 0xFFL);
    }
}

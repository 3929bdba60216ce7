/*
 * Stand-in for org.snia.wbem.cim.UnsignedInt16 of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls.
 */
package org.snia.wbem.cim;

/** An unsigned 16-bit CIM integer (uint16); see UnsignedInt. */
public class UnsignedInt16 extends UnsignedInt {

    private static final long serialVersionUID = 1L;

    public UnsignedInt16(int value) {
        super(value, 0xFFFFL);
    }
}
